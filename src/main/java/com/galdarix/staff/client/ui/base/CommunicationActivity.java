/*
 * Gives each screen built on it a broadcast receiver tied to its lifetime, registered in onCreate
 * and unregistered in onDestroy, and turns the TranObject carried by each broadcast into a
 * getMessage call.
 */
package com.galdarix.staff.client.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.galdarix.staff.client.app.Constants;
import com.galdarix.staff.client.entity.TranObject;

/**
 * While the screen lives, every message broadcast (Constants.ACTION) is handed to getMessage.
 */
public abstract class CommunicationActivity extends AppCompatActivity {

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without this extra gives null and is ignored.
            TranObject msg = (TranObject) intent.getSerializableExtra(Constants.MSGKEY);
            if (msg != null) {
                getMessage(msg);
            }
        }
    };

    public abstract void getMessage(TranObject msg);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(messageReceiver, new IntentFilter(Constants.ACTION));
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate; a subclass whose onCreate skips super would
        // make this call fail on a receiver never registered.
        unregisterReceiver(messageReceiver);
        super.onDestroy();
    }
}
