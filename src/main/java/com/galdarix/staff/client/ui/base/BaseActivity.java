/*
 * Common base for the app's screens. onCreate creates the slf4j logger, a MaterialProgressDialog
 * and the shared database handle, and setContentView injects ButterKnife bindings right after the
 * layout is set. Subclasses then use its helpers for the logged-in user id, intent extras, toasts
 * and dialogs, the progress dialog, view visibility, the soft keyboard and background broadcasts.
 * The logger and the dialog exist only once onCreate has run, so the logging and progress helpers
 * depend on it. Each startActivity call, including the ones these helpers make, is logged as a
 * warning.
 */
package com.galdarix.staff.client.ui.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.galdarix.staff.client.app.Constants;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.app.IntentActionConstants;
import com.galdarix.staff.client.app.SharePreferenceUtil;
import com.galdarix.staff.client.cipher.AESCipher;
import com.galdarix.staff.client.util.TelephoneServiceUtil;
import com.galdarix.staff.client.views.MaterialProgressDialog;
import com.lidroid.xutils.DbUtils;
import com.umeng.analytics.MobclickAgent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseActivity extends CommunicationActivity {
    /**
     * Uses the runtime class name, so each subclass gets its own tag.
     */
    public String TAG = this.getClass().getName();

    public MaterialProgressDialog materialProgressDialog = null;
    /**
     * Static, so all instances share one handle; each onCreate reassigns it from EntityDB, and it
     * is null until the first onCreate.
     */
    static DbUtils dbUtils = null;
    Logger logger = null;
    /**
     * Lets the anonymous listeners below reach the activity without a qualified this.
     */
    BaseActivity baseActivity = this;

    public int getUid() {
        return getUid(true);
    }

    /**
     * Reads the stored user id, and any value below 1 (for example 0) counts as logged out. In
     * that case the login screen is started by class name with extra "in" set to true, and this
     * activity finishes when finish is true. The invalid id is still returned, so callers must
     * check it themselves.
     */
    public int getUid(boolean finish) {
        int uid = SharePreferenceUtil.getInstance(this).getId();
        if (uid < 1) {
            Intent intent = new Intent();
            intent.setClassName(getBaseActivity(), IntentActionConstants.ACTION_LOGIN);
            startActivity(intent.putExtra("in", true));
            if (finish)
                finish();
        }
        return uid;
    }

    public BaseActivity getBaseActivity() {
        return baseActivity;
    }

    public static DbUtils getDbUtils() {
        return dbUtils;
    }

    public int extractIntentIntExtra(String key) {
        // Returns -1 when the intent has no such extra.
        return getIntent().getIntExtra(key, -1);
    }

    public String extractIntentStringExtra(String key) {
        // Stays null when the intent has no such key.
        String value = null;
        if (getIntent().hasExtra(key))
            value = getIntent().getStringExtra(key);
        return value;
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Injection runs after the layout is inflated so ButterKnife can find the annotated views;
        // subclasses get it just by calling setContentView.
        inject();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The logger is named after BaseActivity rather than the subclass; the entry message below
        // carries the subclass name instead.
        logger = LoggerFactory.getLogger(BaseActivity.class);
        logWarn("Entry : " + this.getClass().getCanonicalName());
        materialProgressDialog = new MaterialProgressDialog(this);
        initDB();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void inject() {
        ButterKnife.inject(this);
    }

    public Logger getLogger() {
        return logger;
    }

    private void initDB() {
        dbUtils = EntityDB.getInstance(this).getDbUtils();

    }

    public void logInfo(String infoString) {
        logger.info(infoString);
    }

    public void logWarn(String warnString) {
        logger.warn(warnString);
    }

    public void logError(String errorString) {
        logger.error(errorString);
    }

    public void showToastInfo(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    public void showToastInfoLong(String content) {
        Toast.makeText(this, content, Toast.LENGTH_LONG).show();

    }

    public void showDialogToastInfo(String title, String content) {
        obtainAlertDialogBuilder().setTitle(title).setMessage(content).show();
    }

    public AlertDialog.Builder obtainAlertDialogBuilder() {
        return new AlertDialog.Builder(this);
    }

    public void askForExit() {
        obtainAlertDialogBuilder()
                .setTitle("退出")
                .setMessage("是否退出？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the user to the home screen, reports the process end to the
                        // analytics agent, then kills this process.
                        final Intent i = new Intent(Intent.ACTION_MAIN);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addCategory(Intent.CATEGORY_HOME);
                        startActivity(i);
                        MobclickAgent.onKillProcess(getBaseActivity());
                        android.os.Process.killProcess(android.os.Process
                                .myPid());
                        finish();
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                dialog.dismiss();
            }
        }).show();
    }

    public void askForExit(final Clicked clicked) {
        obtainAlertDialogBuilder()
                .setTitle("退出")
                .setMessage("是否退出？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The caller's callback runs first, while the process is still alive; a
                        // null callback is skipped.
                        if (clicked != null)
                            clicked.onYesClicked();
                        final Intent i = new Intent(Intent.ACTION_MAIN);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addCategory(Intent.CATEGORY_HOME);
                        startActivity(i);
                        MobclickAgent.onKillProcess(getBaseActivity());
                        android.os.Process.killProcess(android.os.Process.myPid());
                        finish();
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Hook for askForExit, called when the user confirms and before the process is killed.
     */
    public interface Clicked {
        public void onYesClicked();
    }

    public void startMaterialProgressDialog() {
        // Showing only when hidden keeps repeated calls from re-showing the same dialog.
        if (!materialProgressDialog.isShowing()) {
            materialProgressDialog.show();
        }
    }

    public void startMaterialProgressDialog(String infomation) {
        try {
            if (!materialProgressDialog.isShowing()) {
                materialProgressDialog.show();
                // The label is set after show because setMaterialLabel only changes a showing
                // dialog; any exception in this block is swallowed.
                setMaterialLabel(infomation);
            }
        } catch (Exception e) {
        }
    }

    public void stopMaterialProgressDialog() {
        try {
            if (materialProgressDialog.isShowing()) {
                materialProgressDialog.stop();
                // Resets the label to the default loading text, so a later start without a label
                // does not show the last custom text.
                materialProgressDialog.setProgressLabelText("正在加载...");
            }
        } catch (Exception e) {
        }

    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        materialProgressDialog.setOnDismissListener(listener);
    }

    public void setMaterialLabel(String labelStr) {
        if (materialProgressDialog != null && materialProgressDialog
                .isShowing())
            materialProgressDialog.setProgressLabelText(labelStr);

    }

    public void setEnableViews(boolean enabled, View... views) {
        for (View view : views)
            view.setEnabled(enabled);
    }

    public void setVisibleViews(boolean visible, View... views) {
        for (View view : views)
            view.setVisibility(visible ? View.VISIBLE
                    : View.GONE);
    }


    public String getEncryptedDeviceId() {
        String deviceId = null;
        try {
            TelephoneServiceUtil telephony = new TelephoneServiceUtil();
            telephony.getTelephonyManager(getBaseActivity());
            // Encrypts the telephony device id with AESCipher under a fixed key; the result stays
            // null when any step throws.
            deviceId = AESCipher.encrypt("AES_KEY_PLACEHOLDER", telephony.getDeviceId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Logs after launching, so each launch from this class and its subclasses is recorded
        // together with its intent.
        logWarn(this.getClass().getName() + ":  " + intent.toString());
    }

    public void hideSoft(IBinder windowToken) {
        // A null token is ignored; HIDE_NOT_ALWAYS leaves the keyboard up when the user opened it
        // explicitly.
        if (windowToken != null) {
            Log.d("InputMethod", "hide soft");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showSoft(View v) {
        Log.d("InputMethod", "hide soft");
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks this as an implicit show request rather than one the user forced.
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    public void intoBackground(boolean isInBackGround) {
        Intent intent = new Intent();
        // Receivers of BACKKEY_ACTION learn from the isBackground extra whether the app went to
        // the background (true) or came back (false).
        intent.setAction(Constants.BACKKEY_ACTION).putExtra("isBackground", isInBackGround);
        getBaseActivity().sendBroadcast(intent);
        com.galdarix.staff.client.util.Logger.w(this, "broadcast is in the back?" + isInBackGround);
    }

    public void finish(IBinder windowToken) {
        // The keyboard is hidden before finishing so it does not stay open over the next screen.
        hideSoft(windowToken);
        super.finish();
    }
}
