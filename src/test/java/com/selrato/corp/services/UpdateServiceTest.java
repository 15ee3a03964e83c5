/*
 * Exercises UpdateService's check for a newer APK against the seeded server, both on mobile data
 * and on Wi-Fi. The network helper sets the active connection type. On mobile data, MainActivity
 * offers the update in a dialog and the download waits for the user. On Wi-Fi, the service
 * downloads with no dialog. The tests read the APK written under Download, the "Update"
 * notification and the dialogs Robolectric saw shown. A downloaded APK is identified by the
 * version.txt inside it.
 */
package com.selrato.corp.services;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.selrato.corp.AppTestSupport;
import com.selrato.corp.ui.MainActivity;

import java.io.File;
import java.util.Scanner;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app is version 1392 (UpdateService); the seed offers version 1400, "1.4.0", not forced. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest extends AppTestSupport {
    private Application app;
    private File apk;

    @Before
    public void setUp() throws Exception {
        install();
        app = RuntimeEnvironment.getApplication();
        // The expected file name carries the offered version code, 1400. Deleting it first keeps
        // an earlier run's download from satisfying the exists checks.
        apk = new File(Environment.getExternalStorageDirectory(), "Download/QTV4App1400.apk");
        apk.delete();
    }

    @After
    public void tearDown() {
        stopServices();
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is reported as connected and available, with the given type and subtype 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private Notification notification() {
        // The notification is looked up by the tag "Update" and UpdateService's id. It returns
        // null once the notification is cancelled.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("Update", UpdateService.NOTIFY_ID_CODE);
    }

    /** The update dialog showing (the first start also shows the change log, a platform dialog), or null. */
    private static AlertDialog updateDialog() {
        AlertDialog showing = null;
        // If several update dialogs are still showing, the last one in the shown list wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog && d.isShowing()) showing = (AlertDialog) d;
        return showing;
    }

    /** The version the downloaded APK holds (the server's APK is a zip with a version.txt). */
    private static String downloadedVersion(File file) throws Exception {
        ZipFile zip = new ZipFile(file);
        try {
            // Only the first line of version.txt is returned, for example "versionCode=1400".
            return new Scanner(zip.getInputStream(zip.getEntry("version.txt")), "UTF-8").nextLine();
        } finally {
            zip.close();
        }
    }

    @Test
    public void updateFoundOnMobileDataIsOfferedByMainActivity() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        loginCookies(1, "张伟");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting 1500 lets the check reach the server and the dialog appear.
        runServices(1500);

        AlertDialog dialog = updateDialog();
        // The dialog's message is the offered version name. It has a visible negative button and
        // can be cancelled, because the seed's update is not forced.
        assertEquals("1.4.0", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertTrue(shadowOf(dialog).isCancelable());
        // On mobile data nothing is downloaded until the user accepts.
        assertFalse(apk.exists());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button starts the download. Afterwards the APK holds the expected version
        // and the notification says the download finished.
        runServices(1500);
        assertEquals("versionCode=1400", downloadedVersion(apk));
        assertEquals("下载更新完成，点击完成安装更新", shadowOf(notification()).getContentText().toString());

        // The call is hasUpdate(code, name, forced = true, ...). A forced offer builds a new
        // dialog with no negative button that cannot be cancelled.
        main.hasUpdate(1400, "1.4.0", true, "");
        AlertDialog forced = updateDialog();
        assertTrue(forced != dialog);
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(forced).isCancelable());
    }

    @Test
    public void onWifiTheServiceDownloadsWithANotificationThatInstallsOrCancels() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        // On Wi-Fi the service downloads by itself. No activity or dialog is built in this test.
        runServices(2000);

        assertEquals("versionCode=1400", downloadedVersion(apk));
        Notification done = notification();
        assertEquals("下载更新完成，点击完成安装更新", shadowOf(done).getContentText().toString());
        // Sending the content intent, then running services, makes the app start the package
        // installer for the downloaded file.
        done.contentIntent.send();
        runServices(200);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(apk), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());

        assertEquals("取消", done.actions[0].title.toString());
        // The first notification action is "取消". Sending it removes the notification, so the
        // lookup returns null.
        done.actions[0].actionIntent.send();
        runServices(200);
        assertNull(notification());
    }
}
