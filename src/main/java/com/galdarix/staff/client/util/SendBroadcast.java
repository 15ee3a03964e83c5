/*
 * Broadcasts a user object under Constants.SEND_ACTION as the "userMessage" extra. The object must
 * implement Serializable or be null, otherwise the cast throws ClassCastException.
 */
package com.galdarix.staff.client.util;

import android.content.Context;
import android.content.Intent;

import com.galdarix.staff.client.app.Constants;

import java.io.Serializable;

public class SendBroadcast {
    public static void sendBroadcastUser(Context context, Object serializable) {
        Intent broadCast = new Intent();
        broadCast.setAction(Constants.SEND_ACTION);
        broadCast.putExtra("userMessage", (Serializable) serializable);
        context.sendBroadcast(broadCast);
    }
}
