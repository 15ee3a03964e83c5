package com.selrato.corp;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part for tabs under Robolectric: its own TabHost shadow puts the tab indicators
 * outside the TabWidget; these empty shadows replace it, so Android's own TabHost code runs.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

    /** Its tab specs likewise. */
    @Implements(TabHost.TabSpec.class)
    public static class ShadowRealTabSpec {
    }
}
