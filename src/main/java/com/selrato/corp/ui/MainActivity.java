package com.selrato.corp.ui;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.galdarix.staff.client.ui.base.MainTabBarBaseActivity;
import com.selrato.corp.capp.R;
import com.selrato.corp.consts.CommonConstants;
import com.selrato.corp.services.UpdateService;
import com.selrato.corp.ui.fragment.IMCenterFragment;
import com.selrato.corp.ui.fragment.LiveIndexFragment;
import com.selrato.corp.ui.fragment.MainWebFragment;
import com.selrato.corp.ui.views.UpdateNotifierView;
import com.selrato.corp.utils.NetworkUtils;

import java.io.File;

/**
 * The launcher's main screen: web pages, live rooms and messages in tabs. It is the update
 * service's notifier: an update found on mobile data is offered here.
 */
public class MainActivity extends MainTabBarBaseActivity implements UpdateNotifierView {
    /**
     * Titles double as tab tags. onAttachFragment matches a fragment's tag against them, so they
     * must stay unique and keep their index in URLS.
     */
    private static final String[] TITLES = {"首页", "团购", "直播", "消息", "我的"};
    /**
     * Index-aligned with TITLES and getFragmentArray. Null for the live and message tabs, which
     * are not web pages.
     */
    private static final String[] URLS = {CommonConstants.QAppWebGateway.endPoint(),
            CommonConstants.QAppWebGateway.groupOn(), null, null,
            CommonConstants.QAppWebGateway.myProfile()};
    UpdateService updateService;
    AlertDialog updateDialog;
    private final ServiceConnection updateConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Casting to the service's own binder works only while both run in one process.
            updateService = ((UpdateService.UpdateServiceBinder) service).getServiceInstance();
            updateService.setUpdateNotifierView(MainActivity.this);
            // The service's own check at its start may have been answered before this binding;
            // only mobile data needs the notifier (on Wi-Fi the service downloads by itself).
            if (!NetworkUtils.isWifiConnected(MainActivity.this)) updateService.updateQuery();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            updateService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The connection arrives later, so updateService stays null until onServiceConnected.
        bindService(new Intent(this, UpdateService.class), updateConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Detach first, so the service stops calling into an activity that is going away.
        if (updateService != null) updateService.setUpdateNotifierView(null);
        unbindService(updateConnection);
        super.onDestroy();
    }

    @Override
    public void hasUpdate(int newVersionCode, String newVersionMessage, boolean forceUpdate, String nextUrl) {
        // One dialog at a time: an answer that comes while it shows is ignored.
        if (updateDialog != null && updateDialog.isShowing()) return;
        // A forced update can't be cancelled and gets no "later" button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.update_title)
                .setMessage(newVersionMessage)
                .setCancelable(!forceUpdate)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The binding may have dropped by the time of the tap.
                        if (updateService != null) updateService.downloadApk();
                    }
                });
        if (!forceUpdate) builder.setNegativeButton(R.string.update_later, null);
        updateDialog = builder.show();
    }

    /**
     * The download's notification installs it when tapped.
     */
    @Override
    public void offlineUpdate(Integer offlineVersionCode, File file) {
    }

    @Override
    public View getTabItemView(int position) {
        TextView item = new TextView(this);
        item.setGravity(Gravity.CENTER);
        // Padding is in pixels, not dp.
        item.setPadding(0, 24, 0, 24);
        item.setText(TITLES[position]);
        return item;
    }

    @Override
    public String[] getTitleArray() {
        return TITLES;
    }

    @Override
    public Class[] getFragmentArray() {
        // Order matches TITLES. The three web tabs share one class and differ only by their URL
        // argument.
        return new Class[]{MainWebFragment.class, MainWebFragment.class, LiveIndexFragment.class,
                IMCenterFragment.class, MainWebFragment.class};
    }

    /**
     * The tab host creates its fragments with no arguments: a web tab gets the URL of its title
     * (the tab's tag) before its onCreate reads it.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // A fragment that already has arguments, as after a recreation, keeps them. A tag matching
        // no title gets an empty bundle and so no URL.
        if (fragment instanceof MainWebFragment && fragment.getArguments() == null) {
            Bundle args = new Bundle();
            for (int i = 0; i < TITLES.length; i++) {
                if (TITLES[i].equals(fragment.getTag())) {
                    args.putString(MainWebFragment.ARGUMENT_URL, URLS[i]);
                }
            }
            fragment.setArguments(args);
        }
    }

    /**
     * A page's screens are started from this activity: their results go on to the tab shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a shown web tab receives the result.
        Fragment shown = getSupportFragmentManager().findFragmentByTag(getTabhost().getCurrentTabTag());
        if (shown instanceof MainWebFragment) {
            shown.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void toggleNavibar(boolean show) {
        getTabhost().getTabWidget().setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
