/*
 * Shows a pull-to-refresh, paged grid of live rooms and adapts the title bar's right button to the
 * user's host status. onResume, pull-to-refresh and scrolling to the last item each request a page
 * of rooms from the presenter. For a user with a positive id, they also ask it to check host
 * status. The presenter is handed this fragment as its ListIndexScene, and the scene methods below
 * update the room list, the page counter, the tip bar and the title-bar button. Each host-status
 * method replaces the title-bar listener, so the last one called decides what the right button
 * does.
 */
package com.selrato.corp.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.orhanobut.logger.Logger;
import com.selrato.corp.adapter.ItemLiveIndexAdapter;
import com.selrato.corp.entity.LiveListResponse;
import com.selrato.corp.ui.PlayingLiveActivity;
import com.selrato.corp.ui.presenter.LiveListGridPresenter;
import com.selrato.corp.ui.views.ListIndexScene;
import com.selrato.corp.utils.QTVUtils;
import com.selrato.corp.views.AutoHorizontalScrollTextView;

import java.util.ArrayList;
import java.util.List;

import net.ossrs.yasea.demo.R;

import razerdp.github.com.baselibrary.base.BaseFragment;
import razerdp.github.com.baseuilib.widget.common.TitleBar;

public class LiveIndexFragment extends BaseFragment implements
        ListIndexScene, AdapterView.OnItemClickListener {

    ItemLiveIndexAdapter adapter;
    GridView mygrid;
    LiveListGridPresenter presenter;
    SwipeRefreshLayout swipe;
    TitleBar titlebar;
    AutoHorizontalScrollTextView warning;
    Activity activity = null;
    /**
     * Page counter shared by the request paths and update. Page 1 means the next result replaces
     * the list, and any higher page means the result is appended.
     */
    int page = 1;
    /**
     * Backing list for both the adapter and onItemClick, so grid positions map directly to indexes
     * here.
     */
    List<LiveListResponse.LiveRoomEntity> liveRoomEntities = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached in onCreate so onInitView can use it to construct the adapter.
        activity = getActivity();
    }

    /**
     * A null or empty tip hides the warning bar, and any other text shows it. The text is set in
     * both cases.
     */
    public void setTipText(String tip) {
        if (!TextUtils.isEmpty(tip)) {
            warning.setVisibility(View.VISIBLE);
        } else {
            warning.setVisibility(View.GONE);
        }

        warning.setText(tip);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_live_index;
    }

    @Override
    protected void onInitData() {
    }

    @Override
    protected void onInitView(View rootView) {
        mygrid = (GridView) rootView.findViewById(R.id.mygrid);
        swipe = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        titlebar = (TitleBar) rootView.findViewById(R.id.titlebar);
        warning = (AutoHorizontalScrollTextView) rootView.findViewById(R.id.warning);
        swipe.setColorSchemeResources(R.color.colorPrimary);
        adapter = new ItemLiveIndexAdapter<LiveListResponse.LiveRoomEntity>(activity);
        mygrid.setAdapter(adapter);
        presenter = new LiveListGridPresenter(this);
        // A pull resets the counter to page 1, so the next update clears the list before adding
        // rooms.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                presenter.requestLiveList(page);
                // Host status is checked only when getUid returns a positive id. With a
                // non-positive id, the default right button routes to login instead.
                if(QTVUtils.getUid() > 0) {
                    presenter.requestHostIsLegalOrNot(QTVUtils.getUid());
                }
            }
        });
        mygrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Reacts only when scrolling stops at the last item. For example, with 20 items
                // loaded and index 19 visible last, page goes from 1 to 2 and page 2 is requested.
                if (scrollState == SCROLL_STATE_IDLE) {
                    // 判断是否滚动到底部
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        // The page is raised before the request, so the resulting update appends
                        // rather than clears.
                        pageIncrement();
                        presenter.requestLiveList(page);
                        if(QTVUtils.getUid() > 0) {
                            presenter.requestHostIsLegalOrNot(QTVUtils.getUid());
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        titlebar.setTitle("直播");
        titlebar.setTitleBarMode(TitleBar.MODE_BOTH);
        titlebar.setShowLeftIcon(false);
        titlebar.setRightText("\u6765\u5406\u559d");
        titlebar.setShowRightIcon(true);
        // Default right button: a user whose id is not positive is sent to the login route.
        // Otherwise the click is consumed with no action until a host-status method replaces this
        // listener.
        titlebar.setOnTitleBarClickListener(new TitleBar.OnTitleBarClickListener() {
            @Override
            public boolean onLeftClick(View v, boolean isLongClick) {
                return false;
            }

            @Override
            public boolean onRightClick(View v, boolean isLongClick) {
                if(QTVUtils.getUid() <= 0) {
                    ARouter.getInstance().build("/user/login").navigation();
                    return true;
                }
                return true;
            }
        });
        mygrid.setOnItemClickListener(this);
        // Starts with the tip bar hidden.
        setTipText(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes liveRoomEntities directly, because that list is what the adapter was
        // last given.
        LiveListResponse.LiveRoomEntity roomEntity = liveRoomEntities.get(position);
        PlayingLiveActivity.start(getCurrActivity(), roomEntity.userid);
    }

    @Override
    public void isAlreadyHost() {
        Logger.d("当前用户已是主播");
        // A confirmed host gets a right button that opens the publish screen for its own room.
        titlebar.setOnTitleBarClickListener(new TitleBar.OnTitleBarClickListener() {
            @Override
            public boolean onLeftClick(View v, boolean isLongClick) {
                return false;
            }

            @Override
            public boolean onRightClick(View v, boolean isLongClick) {
                // The user id doubles as the room id passed to the publish route.
                ARouter.getInstance().build("/live/publish").withInt("roomId", QTVUtils.getUid()).navigation();
                return true;
            }
        });
    }

    /**
     * Not-yet-host state: the right button opens a dialog whose positive choice asks the presenter
     * to apply for host status. msg is not shown in this state.
     */
    @Override
    public void roomNotAvailable(final String msg){
        titlebar.setOnTitleBarClickListener(new TitleBar.OnTitleBarClickListener() {
            @Override
            public boolean onLeftClick(View v, boolean isLongClick) {
                return false;
            }

            @Override
            public boolean onRightClick(View v, boolean isLongClick) {
                new AlertDialog.Builder(getCurrActivity())
                        .setMessage("您当前不是主播")
                        .setPositiveButton("成为主播", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                presenter.applyToBeHost();
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        })
                        .show();
                return true;
            }
        });

    }

    /**
     * Shows msg in the tip bar and also, on a right-button click, in a dialog that can only be
     * dismissed.
     */
    @Override
    public void hostNotPassed(final String msg){
        setTipText(msg);
        titlebar.setOnTitleBarClickListener(new TitleBar.OnTitleBarClickListener() {
            @Override
            public boolean onLeftClick(View v, boolean isLongClick) {
                return false;
            }

            @Override
            public boolean onRightClick(View v, boolean isLongClick) {
                new AlertDialog.Builder(getCurrActivity())
                        .setMessage(msg)
                        .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        })
                        .show();
                return true;
            }
        });

    }

    /**
     * Handled the same way as hostNotPassed: the message appears in the tip bar and in the dialog
     * behind the right button.
     */
    @Override
    public void hostIsCensored(final String msg) {
        setTipText(msg);
        titlebar.setOnTitleBarClickListener(new TitleBar.OnTitleBarClickListener() {
            @Override
            public boolean onLeftClick(View v, boolean isLongClick) {
                return false;
            }

            @Override
            public boolean onRightClick(View v, boolean isLongClick) {
                new AlertDialog.Builder(getCurrActivity())
                        .setMessage(msg)
                        .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        })
                        .show();
                return true;
            }
        });

    }

    @Override
    public void networkError(Throwable ex) {
        // Every failure shows the same fixed network hint in the tip bar, and the exception is not
        // inspected.
        setTipText("请检查您的网络");
    }

    @Override
    public void onResultToBeHost(String result) {
        // Shows whatever result string it is given as a short toast.
        Toast.makeText(getCurrActivity(), result, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume restarts from page 1 and shows the refresh spinner until finishLoad clears
        // it.
        page = 1;
        swipe.setRefreshing(true);
        presenter.requestLiveList(page);
        if(QTVUtils.getUid() > 0) {
            presenter.requestHostIsLegalOrNot(QTVUtils.getUid());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void update(List<LiveListResponse.LiveRoomEntity> responseLiveRooms) {
        // Page 1 replaces the list and later pages append. For example, page 1 with 10 rooms
        // followed by page 2 with 10 rooms leaves 20 entries.
        if(page == 1) {
            liveRoomEntities.clear();
        }
        liveRoomEntities.addAll(responseLiveRooms);
        // The same list instance is passed to the adapter each time.
        adapter.setObjects(liveRoomEntities);
    }

    @Override
    public void pageIncrement() {
        page ++;
    }

    @Override
    public void pageDecrement() {
        page --;
    }

    @Override
    public void finishLoad() {
        // Stops the refresh spinner started in onResume or by a pull.
        swipe.setRefreshing(false);
    }

    @Override
    public Activity getCurrActivity() {
        return getActivity();
    }

    /**
     * okStartLive and okStopLive take no action in this fragment.
     */
    @Override
    public void okStartLive(String result) {

    }

    @Override
    public void okStopLive(String result) {

    }
}
