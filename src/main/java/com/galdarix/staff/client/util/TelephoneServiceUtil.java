/*
 * Obtains the TelephonyManager from an Activity and reads the device id. getTelephonyManager must
 * run before getDeviceId on the same instance, because the field stays null until then.
 */
package com.galdarix.staff.client.util;

import android.app.Activity;
import android.telephony.TelephonyManager;

public class TelephoneServiceUtil {
    TelephonyManager telephonyManager;

    public TelephonyManager getTelephonyManager(Activity activity) {
        telephonyManager = (TelephonyManager) activity
                .getSystemService(Activity.TELEPHONY_SERVICE);
        return telephonyManager;
    }

    public String getDeviceId() {
        return telephonyManager.getDeviceId();
    }
}
