/*
 * Posts one replaceable new-message notification and broadcasts foreground/background changes. The
 * title and body come from string templates, and sound and vibration follow the user's stored
 * preferences. A tap opens the caller's Intent and dismisses the notification. Every post uses the
 * same tag and id, so a new message replaces the previous notification rather than stacking, and
 * cancel removes it with that same pair.
 */
package com.galdarix.staff.client.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.galdarix.staff.client.app.Constants;
import com.galdarix.staff.client.app.SharePreferenceUtil;

import org.talleren.baselibrary.R;

/**
 * Helper class for showing and canceling new message notifications.
 * <p>
 * This class makes heavy use of the {@link android.support.v4.app.NotificationCompat.Builder}
 * helper class to build notifications in a backward-compatible way.
 */
public class NewMessageNotification {
    /**
     * The unique identifier for this type of notification.
     */
    private static final String NOTIFICATION_TAG = "NewMessage";

    /**
     * Shown as the notification's number. notify raises it by one only while it is below 1, so a
     * value reset to 0 displays as 1, and a value of 1 or more is left unchanged here.
     */
    static public int newMessageCount = 1;// 新消息数量

    /**
     * Shows the notification, or updates a previously shown notification of
     * this type, with the given parameters.
     *
     * @see #cancel(Context)
     */
    public static void notify(final Context context,
                              final String ticketContent, final Intent intent) {
        // Passes an empty title name, so the title template is filled with "".
        notify(context, "", ticketContent, intent);
    }

    // 发消息没在聊天页面有新消息
    public static void notify(final Context context, String titleName,
                              final String ticketContent, final Intent intent) {
        final Resources res = context.getResources();
        final String title = res.getString(
                R.string.new_message_notification_title_template, titleName);
        final String text = res.getString(
                R.string.new_message_notification_placeholder_text_template,
                Html.fromHtml(ticketContent));
        final boolean isOpenNotifySound = SharePreferenceUtil.getInstance(
                context).getIsNotifyShowSound();
        final boolean isOpenVibration = SharePreferenceUtil.getInstance(
                context).getIsVibration();
        if (newMessageCount < 1) {
            newMessageCount++;
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for matching intents
        // and replaces its extras with this intent's, so a tap delivers the latest message's data.
        android.support.v4.app.NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context)
                .setSmallIcon(R.drawable.ic_left_info)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setTicker(ticketContent)
                .setNumber(newMessageCount)
                .setContentIntent(
                        PendingIntent.getActivity(context, 0, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true);

        // 设置是否启动震动、铃声
        if (isOpenNotifySound && isOpenVibration) {
            // With both settings on, DEFAULT_ALL is used, which also brings the default lights.
            // With neither on, no defaults are set, so the notification neither sounds nor
            // vibrates.
            builder.setDefaults(Notification.DEFAULT_ALL);
        } else if (isOpenNotifySound) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        } else if (isOpenVibration) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }

        notify(context, builder.build());

    }

    public static void intoBackground(Context context, boolean isBackground) {
        // Sends a broadcast with action Constants.BACKKEY_ACTION and a boolean "isBackground"
        // extra. The log line uses the context as its tag, so it appears under "verbose   " plus
        // the context's class name.
        Intent i = new Intent();
        i.setAction(Constants.BACKKEY_ACTION).putExtra("isBackground",
                isBackground);
        context.sendBroadcast(i);
        Logger.w(context, "broadcast is in the back?" + isBackground);
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void notify(final Context context,
                               final Notification notification) {
        final NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Tagged notify exists from API 5 on, and older releases fall back to the tag's hash as
        // the id. cancel makes the same choice, so it targets the notification posted here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.notify(NOTIFICATION_TAG, 0, notification);
        } else {
            nm.notify(NOTIFICATION_TAG.hashCode(), notification);
        }
    }

    /**
     * Cancels any notifications of this type previously shown using
     * {@link #notify(Context, String, Intent)}.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancel(final Context context) {
        final NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.cancel(NOTIFICATION_TAG, 0);
        } else {
            nm.cancel(NOTIFICATION_TAG.hashCode());
        }
    }
}
