/*
 * Names for the main preferences store and the database; HAIER_DB_WITH_CHAT_SOCIAL is a pattern
 * with one %s placeholder.
 */
package com.galdarix.staff.client.app;

/**
 * 各种常量
 *
 */
public class HaierConsts {

    public static final String HAIER_PERSISTANT = "haier_main_repo";

    public static final String HAIER_DB_NAME = "HaierOxygen_StaffUser";

    public static final String HAIER_DB_WITH_CHAT_SOCIAL = "Haier_Chat_%s.db";


}
