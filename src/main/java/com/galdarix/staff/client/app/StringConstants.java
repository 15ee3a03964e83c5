/*
 * Command strings for logging in and out.
 */
package com.galdarix.staff.client.app;

/**
 * 各种常量
 *
 */
public class StringConstants {

    public static final String LOGIN_COMMAND = "login";
    public static final String LOGOUT_COMMAND = "logout";

}
