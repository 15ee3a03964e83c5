/*
 * Shows the recent conversations stored in the local database in a RecyclerView, with a blank-page
 * text when there are none. onCreate gets the database, builds the adapter over the shared lists
 * field, registers msgReceiver for Constants.ACTION and makes the presenter; onDestroy unregisters
 * the receiver, so the two calls stay paired. Each onResume reloads the list, and msgReceiver runs
 * the same reload whenever a one-to-one chat, group chat or system message arrives.
 */
package com.galdarix.staff.client.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galdarix.staff.client.adapter.RecentMsgViewAdapter;
import com.galdarix.staff.client.app.Constants;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.entity.RecentChatEntity;
import com.galdarix.staff.client.entity.TranObject;
import com.galdarix.staff.client.fragment.base.BaseFragment;
import com.galdarix.staff.client.fragment.presenter.RecentInfoPresenter;
import com.galdarix.staff.client.fragment.view.RecentInfoView;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.talleren.baselibrary.R;

public class RecentInfoFragment extends BaseFragment implements RecentInfoView{
    private RecyclerView mRecentInfoList;
    private RecentMsgViewAdapter adapter;
    /**
     * The single list the adapter reads; every reload clears and refills it in place rather than
     * replacing it, so the adapter keeps seeing the same object.
     */
    private List<RecentChatEntity> lists = new ArrayList<>();
    private TextView blank_page;
    private Button start_talk;
    private int headViewId = R.layout.item_recent_info;
    private EntityDB entityDB;
    RecentInfoPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entityDB = EntityDB.getInstance(getActivity());
        Log.i("RecentInfoFragment:",  "id:" + toString());
        Log.i("HAIER_ASSIST", entityDB == null ? "entityDB null" : "entityDB not null");
        adapter = new RecentMsgViewAdapter(getActivity(), lists);
        getActivity().registerReceiver(msgReceiver,new IntentFilter(Constants.ACTION));
        presenter = new RecentInfoPresenter(getBaseActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle(getString(R.string.app_name));
        View rootView = inflater.inflate(R.layout.recycle_view, container, false);
        mRecentInfoList = (RecyclerView) rootView.findViewById(R.id.recycleview);
        blank_page = (TextView) rootView.findViewById(R.id.blank_page);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecentInfoList.setLayoutManager(layoutManager);
        // The divider has zero size and margin, so rows are drawn with no gap between them.
        mRecentInfoList.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getContext()).margin(0).size(0).build());

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("onResume:", "id:" + toString());
        Log.i("HAIER_ASSIST", entityDB == null ? "db null" : "db not null");
        long time1 = System.nanoTime();
        if (entityDB != null) {
            // The list is read twice. The task starts first, but its onPostExecute runs on the
            // main thread after this method returns, so its result replaces the synchronous read
            // just below.
            new GetDataFromDBAsyncTask().execute();
            lists.clear();
            lists.addAll(entityDB.getRecentList());
            Log.i("HAIER_ASSIST", lists.toString());
            // The adapter is attached again on every resume.
            mRecentInfoList.setAdapter(adapter);

            // The blank page follows the synchronous read; the later result from the task does not
            // change it.
            if (lists.size() ==0) {
                blank_page.setVisibility(View.VISIBLE);
            } else {
                blank_page.setVisibility(View.GONE);
            }

        }
        long time2 = System.nanoTime();
        Log.d(getClass().getName(), "the cost Time is " + (time2 - time1));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(msgReceiver);
    }

    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TranObject msg = (TranObject) intent.getSerializableExtra("message");
            if (msg != null) {
                switch (msg.getDataType()) {
                    case Constants.P2P_CHAT_MSG:
                    case Constants.GROUP_CHAT_MSG:
                    case Constants.SYSTEM_INFO:
                        // Reuses the resume path to reload the list and the blank page.
                        onResume();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * 在后台从数据库读取最近会话列表，完成后刷新列表。
     */
    class GetDataFromDBAsyncTask extends AsyncTask {
        /**
         * Filled on the worker thread and read in onPostExecute on the main thread, so lists is
         * only changed on the main thread.
         */
        private List<RecentChatEntity> recentChatEntityList = new ArrayList<RecentChatEntity>();

        @Override
        protected Object doInBackground(Object[] params) {
            recentChatEntityList = entityDB.getRecentList();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            lists.clear();
            lists.addAll(recentChatEntityList);
            adapter.notifyDataSetChanged();
        }
    }
}
