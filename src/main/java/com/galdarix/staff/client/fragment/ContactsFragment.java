/*
 * Shows the user's friends as a list sorted with PinyinComparator, topped by a header with search,
 * add-friend and group-chat entries, and a side index bar whose letter bubble floats in its own
 * window. Each load first copies the rows cached in EntityDB, then asks SocialApi for all friends;
 * when that request ends, the list is read again from the database rather than from the response.
 * The views must exist before onActivityCreated, which attaches the adapter and starts the first
 * load. The one list object is shared with the adapter, so every load clears and refills it in
 * place, then calls notifyDataSetChanged.
 */
package com.galdarix.staff.client.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galdarix.staff.client.adapter.ContactsAdapter;
import com.galdarix.staff.client.api.SocialApi;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.app.SharePreferenceUtil;
import com.galdarix.staff.client.callback.GetMyFriendsDataCallBack;
import com.galdarix.staff.client.entity.FriendsUserInfoEntity;
import com.galdarix.staff.client.fragment.base.BaseFragment;
import com.galdarix.staff.client.pinnerhelper.PinyinComparator;
import com.galdarix.staff.client.pinnerhelper.SideBar;
import com.galdarix.staff.client.ui.FriendRequestActivity;
import com.galdarix.staff.client.ui.MultiSeparateFragmentShellActivity;
import com.galdarix.staff.client.ui.SearchContactsActivity;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.talleren.baselibrary.R;

public class ContactsFragment extends BaseFragment {
    /**
     * Given to ContactsAdapter in onActivityCreated and never replaced, so changes made here show
     * after notifyDataSetChanged.
     */
    List<FriendsUserInfoEntity> list = new ArrayList<>();

    private View head;
    private ListView mListView;
    private LinearLayout mAddFriend, mGroupChat;
    private Button mSearchFriend;
    private TextView mDialogText;
    private WindowManager mWindowManager;
    private SideBar indexBar;

    private EntityDB entityDB;
    private ContactsAdapter adapter;
    private SocialApi socialApi;
    ProgressWheel progress;
    RelativeLayout progressFace;
    TextView loadingLabel;
    FrameLayout listBlock;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists; onResume checks it for null before reloading.
        socialApi = new SocialApi(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle("通讯录");
        View rootView = inflater.inflate(R.layout.fragment_contacts_main, container, false);
        mListView = (ListView) rootView.findViewById(R.id.list);
        listBlock = (FrameLayout) rootView.findViewById(R.id.list_block);
        indexBar = (SideBar) rootView.findViewById(R.id.sideBar);
        progress = (ProgressWheel) rootView.findViewById(R.id.progress_wheel);
        progressFace = (RelativeLayout) rootView.findViewById(R.id.progress_face);
        loadingLabel = (TextView) rootView.findViewById(R.id.loading_label);
        // Inflated with no parent because it goes into the WindowManager, not into this fragment's
        // layout.
        mDialogText = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.list_position, null);
        head = LayoutInflater.from(getActivity()).inflate(R.layout.head, null);
        mSearchFriend = (Button)head.findViewById(R.id.search_friend);
        mAddFriend    = (LinearLayout) head.findViewById(R.id.add_friend);
        mGroupChat    = (LinearLayout) head.findViewById(R.id.group_chat);
        // The header goes in before onActivityCreated sets the adapter, the order older ListView
        // versions require.
        mListView.addHeaderView(head);
        mDialogText.setVisibility(View.INVISIBLE);
        mWindowManager = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
        // The bubble window wraps its text and takes neither touches nor focus, so the list
        // beneath keeps getting input.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // A window added here must be removed in onDestroyView, or the activity leaks it.
        mWindowManager.addView(mDialogText, lp);
        indexBar.setTextView(mDialogText);
        ButterKnife.inject(this, rootView);
        // The list starts visible and the spinner hidden until a load decides which to show.
        hideProgress();
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Until this runs, entityDB is null and onResume skips its reload.
        entityDB = EntityDB.getInstance(getActivity());
        adapter = new ContactsAdapter(getActivity(), list);
        mListView.setAdapter(adapter);
        // The side bar gets both the list and the adapter so a touched letter can scroll the list
        // to its section.
        indexBar.setListView(mListView, adapter);

        mSearchFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchContactsActivity.class));
            }
        });

        mAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FriendRequestActivity.class));
            }
        });
        mGroupChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menuId extra chooses which screen the shell activity opens.
                startActivity(new Intent(getBaseActivity(), MultiSeparateFragmentShellActivity.class).putExtra("menuId", MultiSeparateFragmentShellActivity.MENU_MY_CROWD_LIST));
            }
        });
        getContactListToFill();
    }

    /**
     * 获取通讯录
     * 首先从数据库中获取一部分
     * 然后再向服务器端请求
     */
    private void getContactListToFill() {
        // Clearing first keeps a retry or a resume from adding every friend a second time.
        list.clear();
        //从数据库中获取
        List<FriendsUserInfoEntity> allFriendsUserInfo = entityDB.getAllFriendsUserInfo();

        // A null result from the database skips sorting and leads to the spinner below.
        if (allFriendsUserInfo != null)
            toSort(allFriendsUserInfo);
        // Cached rows are shown at once; only a null or empty cache hides the list behind the
        // spinner while the request runs.
        if (allFriendsUserInfo != null && !allFriendsUserInfo.isEmpty()) {
            list.addAll(allFriendsUserInfo);
            adapter.notifyDataSetChanged();

        } else {
            showProgress();
        }
        //从网络上拉取通讯录
        SharePreferenceUtil util = new SharePreferenceUtil(getActivity());
        // The request is sent whether or not the cache had rows.
        socialApi.pullAllFriends(util.getId(), new GetMyFriendsDataCallBack(getActivity(), entityDB) {
            @Override
            public void onEnd() {
                // Reads the list back from the database, then shows the list.
                getDataFromDBIntoList();
                hideProgress();
            }

            @Override
            public void onDataError(int errorCode, String errorMsg, String content) {
                // The base handling runs first, then the list is shown with a retry message.
                super.onDataError(errorCode, errorMsg, content);
                hideProgress();
                dataErrorTip();
            }

            @Override
            public void onRequestFailure(int httpErrorCode, String httpErrorMsg) {
                super.onRequestFailure(httpErrorCode, httpErrorMsg);
                hideProgress();
                networkErrorTip();
            }
        });

    }


    public void hideProgress() {
        loadingLabel.setText("");
        progressFace.setVisibility(View.GONE);
        listBlock.setVisibility(View.VISIBLE);
    }

    public void showProgress() {
        // A load again after an error shows the spinner, not the error's text.
        loadingLabel.setText("");
        progress.setVisibility(View.VISIBLE);
        progressFace.setVisibility(View.VISIBLE);
        listBlock.setVisibility(View.GONE);
    }

    /**
     * Clicking the label restarts the whole load through getContactListToFill, which clears and
     * refills the list.
     */
    public void dataErrorTip() {
        progressFace.setVisibility(View.GONE);
        loadingLabel.setText("服务器暂时忙，点击重试");
        loadingLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContactListToFill();
            }
        });
        progress.setVisibility(View.GONE);
        listBlock.setVisibility(View.VISIBLE);
    }

    /**
     * The loading area stays visible with only the message, and the list is hidden; INVISIBLE
     * keeps the spinner's space in the layout.
     */
    public void networkErrorTip() {
        progressFace.setVisibility(View.VISIBLE);
        loadingLabel.setText("无法获取通讯录\n请检查网络");
        progress.setVisibility(View.INVISIBLE);
        listBlock.setVisibility(View.GONE);
    }

    /**
     * A null adapter skips the refresh; the list is still filled and sorted.
     */
    private void getDataFromDBIntoList() {
        list.clear();
        list.addAll(entityDB.getAllFriendsUserInfo());
        Log.e("ContactsFragment:", list.toString());
        toSort(list);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    private void toSort(List<FriendsUserInfoEntity> data) {
        // Sorts in place; callers pass either the fresh database result or the shared list itself.
        Collections.sort(data, new PinyinComparator());
    }

    @Override
    public void onResume() {
        super.onResume();
        // All three are set once onActivityCreated has run, so every resume after it, including
        // the first, loads the list again.
        if (entityDB != null && adapter != null && socialApi != null)
            getContactListToFill();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView adds a bubble window for each view it makes, so each goes with its view.
        mWindowManager.removeView(mDialogText);
        // Clears the views ButterKnife injected, which no longer belong to a live layout.
        ButterKnife.reset(this);
    }
}
