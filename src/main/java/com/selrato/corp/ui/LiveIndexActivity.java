/*
 * Lists live rooms in a paged grid, with pull-to-refresh and more loading when the grid is
 * scrolled to the end. onCreate asks LiveListGridPresenter for page 1. The presenter reports back
 * through this ListIndexScene via update, pageIncrement, pageDecrement and finishLoad. The page
 * field is shared state: a refresh resets it to 1, reaching the last item increments it before a
 * request, and update replaces the list on page 1 but appends on later pages. An action-bar item
 * opens LiveActivity.
 */
package com.selrato.corp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.GridView;

import com.selrato.corp.adapter.ItemLiveIndexAdapter;
import com.selrato.corp.entity.LiveListResponse;
import com.selrato.corp.ui.presenter.LiveListGridPresenter;
import com.selrato.corp.ui.views.ListIndexScene;

import java.util.ArrayList;
import java.util.List;

import net.ossrs.yasea.demo.R;

public class LiveIndexActivity extends AppCompatActivity implements ListIndexScene {

    GridView mygrid;
    ItemLiveIndexAdapter adapter;
    LiveListGridPresenter presenter;
    SwipeRefreshLayout swipe;
    Toolbar toolbar;
    /**
     * Lets the anonymous listeners reach the activity, because inside them `this` is the listener.
     */
    AppCompatActivity appCompatActivity = this;
    /**
     * The 1-based page last requested; update reads it to choose between replacing and appending.
     */
    int page = 1;
    /**
     * Rooms gathered across every loaded page; the adapter is always given this whole list.
     */
    List<LiveListResponse.LiveRoomEntity> liveRoomEntities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_index);

        mygrid = (GridView) findViewById(R.id.mygrid);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
        setSupportActionBar(toolbar);
        adapter = new ItemLiveIndexAdapter(this);
        mygrid.setAdapter(adapter);

        presenter = new LiveListGridPresenter(this);

        // Shows the refresh indicator for the first load; finishLoad hides it again.
        swipe.setRefreshing(true);
        presenter.requestLiveList(page);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull resets to page 1, so the next update clears the old rooms instead of
                // appending to them.
                page = 1;
                presenter.requestLiveList(page);
            }
        });

        mygrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // load the next page once scrolling stops at the last item
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition()==view.getCount()-1
                        ) {
                    // Example: with 20 items, last visible position 19 equals getCount()-1, so
                    // page goes from 1 to 2 and page 2 is requested.
                    pageIncrement();
                    presenter.requestLiveList(page);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds one action-bar item that is always shown with an icon; returning true makes the
        // menu appear.
        MenuItem live = menu.add("直播");
        live.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        live.setIcon(R.drawable.ic_live_cast);

        live.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Uses the stored activity reference as the Context, since `this` here is the
                // click listener.
                startActivity(new Intent(appCompatActivity, LiveActivity.class));
                return true;
            }
        });
        return true;
    }

    @Override
    public void onResultToBeHost(String result) {

    }

    @Override
    public void networkError(Throwable ex) {

    }

    @Override
    public void update(List<LiveListResponse.LiveRoomEntity> responseLiveRooms) {
        // Page 1 means a first load or a refresh, so earlier rooms are dropped. Example: page 2
        // with 10 rooms added to 20 existing ones gives 30.
        if (page == 1) {
            liveRoomEntities.clear();
        }
        liveRoomEntities.addAll(responseLiveRooms);
        // The same list instance is handed to the adapter on each update.
        adapter.setObjects(liveRoomEntities);
    }

    @Override
    public void pageIncrement() {
        page++;
    }

    @Override
    public void pageDecrement() {
        page--;
    }

    @Override
    public void finishLoad() {
        // Stops the spinner started in onCreate or by a pull-to-refresh.
        swipe.setRefreshing(false);
    }

    @Override
    public Activity getCurrActivity() {
        return this;
    }

    @Override
    public void okStartLive(String result) {

    }

    @Override
    public void okStopLive(String result) {

    }

    @Override
    public void roomNotAvailable(String msg) {

    }

    @Override
    public void isAlreadyHost() {

    }

    @Override
    public void hostNotPassed(String msg) {

    }

    @Override
    public void hostIsCensored(String msg) {

    }

}
