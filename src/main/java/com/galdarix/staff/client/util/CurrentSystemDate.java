package com.galdarix.staff.client.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The current date and time as text.
 */
public class CurrentSystemDate {

    /** For example "2017-03-08 14:05:09". */
    public static String getDateEN() {
        // A new formatter on every call, because SimpleDateFormat isn't thread-safe. Locale.US
        // keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** For example "2017年03月08日 14:05:09". */
    public static String getDateCN() {
        return new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
