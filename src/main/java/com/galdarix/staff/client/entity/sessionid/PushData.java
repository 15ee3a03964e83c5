/*
 * Lets a payload broadcast itself by handing this object and a Context to
 * SendBroadcast.sendBroadcastUser.
 */
package com.galdarix.staff.client.entity.sessionid;

import android.content.Context;

import com.galdarix.staff.client.util.SendBroadcast;

public class PushData {

    public void pushMessage(Context context){
        SendBroadcast.sendBroadcastUser(context, this);
    }

}
