/*
 * Holds three int constants, 1 to 3, named for the expanded, collapsed and INTERNEDIATE states.
 */
package com.selrato.corp.views;

public class CollapsingToolbarLayoutState {
    public static final int EXPANDED = 1;
    public static final int COLLAPSED = 2;
    public static final int INTERNEDIATE = 3;
}
