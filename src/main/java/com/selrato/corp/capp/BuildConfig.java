package com.selrato.corp.capp;

/**
 * The build's facts about the app, as an Android build writes them; the version matches the manifest.
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "1.0";
}
