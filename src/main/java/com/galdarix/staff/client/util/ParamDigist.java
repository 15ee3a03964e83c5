/*
 * Builds a request signature: the MD5 of phone + timestamp + the MD5 of the date formatted as
 * yyyyMMdd, joined as strings, with the date taken in the default time zone.
 */
package com.galdarix.staff.client.util;

import com.galdarix.staff.client.cipher.MD5Digist;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ParamDigist {

    public static String customHash(String phone, long timestamp, Date date) {
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("yyyyMMdd");
        String formatDate = sdf.format(date);
        String hashCode = phone + timestamp + MD5Digist.getMD5Hash(formatDate);
        return MD5Digist.getMD5Hash(hashCode);
    }
}
