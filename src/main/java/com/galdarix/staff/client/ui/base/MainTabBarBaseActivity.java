/*
 * Base for tabbed main screens. onCreate inflates the tab layout, installs the toolbar as the
 * action bar and hides its home button. It then builds one FragmentTabHost tab per class from
 * getFragmentArray, titled from getTitleArray and drawn by getTabItemView. onStart clears the
 * unread badge, broadcasts that the app is in the foreground and, after a delay, records the
 * user's update flag and shows the changelog on first run. The back key sends the app to the home
 * screen with a background broadcast instead of finishing.
 */
package com.galdarix.staff.client.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;

import com.galdarix.staff.client.app.Constants;
import com.galdarix.staff.client.app.SharePreferenceUtil;
import com.galdarix.staff.client.entity.TranObject;
import com.galdarix.staff.client.util.NewMessageNotification;
import com.orhanobut.logger.Logger;

import de.cketti.library.changelog.ChangeLog;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.talleren.baselibrary.R;

public abstract class MainTabBarBaseActivity extends BaseActivity {
    private FragmentTabHost tabhost;

    private LayoutInflater layoutInflater;

    // Fragment数组界面
    private
            Class[] fragmentArray = {};
    private int[] mImageViewArray = {};
    private String[] mTextviewArray = {};
    Toolbar toolbar;
    private ActionBar actionBar;
    /**
     * Starts with title, up arrow and home all shown; onCreate clears the last two through
     * setCanShowHomeButton(false).
     */
    public int actionBarFlags = ActionBar.DISPLAY_SHOW_TITLE
            | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME;

    @Override
    public void getMessage(TranObject msg) {
        // 获取消息
        if (msg.getDataType() == Constants.SYSTEM_INFO) {
        }
    }

    private FrameLayout tabcontent;
    private FrameLayout realtabcontent;

    public FragmentTabHost getTabhost() {
        return tabhost;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Resets the notification count and launcher badge whenever the screen becomes
            // visible; a failure to remove the badge is only logged.
            NewMessageNotification.newMessageCount = 0;
            ShortcutBadger.removeCountOrThrow(getApplicationContext());
        } catch (Exception e) {
            Logger.v(e.getLocalizedMessage());
        }
        // Tells listeners the app is back in the foreground.
        intoBackground(false);
        // The one-second delay lets the first frame draw before the update flag and changelog
        // dialog run; getUid() here can redirect to login and finish this activity, and a
        // finishing activity shows no dialog.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // getUid() redirects to login when no user is stored; the returned flag is not
                // used.
                if (SharePreferenceUtil.setIfUserUpdatedToVersion(getBaseActivity(), getUid(), 1)) {
                }
                if (isFinishing())
                    return;

                // The full changelog dialog appears only when the library reports a first run.
                ChangeLog cl = new ChangeLog(getBaseActivity());
                if (cl.isFirstRun()) {
                    cl.getFullLogDialog().show();
                }
            }
        }, 1000);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tabhost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabcontent = (FrameLayout) findViewById(android.R.id.tabcontent);
        realtabcontent = (FrameLayout) findViewById(R.id.realtabcontent);

        // Without a toolbar, actionBar stays null while setCanShowHomeButton below still uses it,
        // so the layout must provide R.id.toolbar.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            actionBar = getSupportActionBar();
            actionBarChanged();
        }

        setCanShowHomeButton(false);

        initViews();

    }

    abstract public View getTabItemView(int position);

    abstract public String[] getTitleArray();

    abstract public
            Class[] getFragmentArray();

    private void initViews() {
        fragmentArray = getFragmentArray();
        mTextviewArray = getTitleArray();
        layoutInflater = LayoutInflater.from(this);
        // setup must come before addTab; tab fragments are placed in realtabcontent.
        tabhost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        tabhost.setBackgroundResource(R.drawable.maintab_toolbar_bg);
        // The tab count comes from the fragment array, so the title array and getTabItemView must
        // cover at least that many positions.
        int count = fragmentArray.length;

        for (int i = 0; i < count; i++) {
            TabHost.TabSpec tabSpec = tabhost.newTabSpec(mTextviewArray[i])
                    .setIndicator(getTabItemView(i));
            tabhost.addTab(tabSpec, fragmentArray[i], null);

            // Tab i's indicator is child i of the tab widget because tabs are added in order.
            tabhost.getTabWidget().getChildAt(i)
                    .setBackgroundResource(R.drawable.selector_tab_background);

        }
    }

    public
            void setCanShowHomeButton(boolean show) {
        // Example: the default flags DISPLAY_SHOW_TITLE|DISPLAY_HOME_AS_UP|DISPLAY_SHOW_HOME
        // become DISPLAY_SHOW_TITLE alone when show is false; true ORs the two bits back in.
        if (!show)
            actionBarFlags &= ~(ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_HOME);
        else actionBarFlags |= ActionBar.DISPLAY_HOME_AS_UP
                | ActionBar.DISPLAY_SHOW_HOME;
        actionBarChanged();
    }

    void actionBarChanged() {
        actionBar.setDisplayOptions(actionBarFlags);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {

            // Back broadcasts the background state and sends the app to the home screen; returning
            // true keeps this activity from finishing.
            case KeyEvent.KEYCODE_BACK:
                intoBackground(true);
                Intent intent = new Intent(Intent.ACTION_MAIN);//其中Intent.ACTION_MAIN是启动应用程序，并且默认显示widget视图
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//其中 Intent.FLAG_ACTIVITY_NEW_TASK表示在新的task中打开一个新的activity
                startActivity(intent);
                break;

            default:
                // All other keys get the default handling.
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void intoBackground(boolean isInBackGround) {
        Intent intent = new Intent();
        intent.setAction(Constants.BACKKEY_ACTION).putExtra("isBackground", isInBackGround);
        // Same broadcast as the base method, sent from this activity directly.
        sendBroadcast(intent);
        com.galdarix.staff.client.util.Logger.w(this, "broadcast is in the back?" + isInBackGround);
    }

}
