/*
 * Intent action names for the login and main screens; neither is final.
 */
package com.galdarix.staff.client.app;

public class IntentActionConstants {
    public static String ACTION_LOGIN = "com.selrato.corp.ui.LoginWebActivity";
    public static String ACTION_MAIN_DRAWER_INDEX = "com.selrato.corp.ui.MainActivity";

}
