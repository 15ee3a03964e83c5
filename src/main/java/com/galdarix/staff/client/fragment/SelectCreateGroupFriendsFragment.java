/*
 * Shows a pinyin-sorted, letter-indexed list of friends for picking group members. onCreateView
 * finds the list and the side index bar, then onActivityCreated opens the local store, adds a
 * floating letter overlay to the window manager and fills an adapter through getInfoIntoList,
 * which subclasses override to change the source. A check callback reaches the adapter only if
 * setOnCheckCallBack was called before initData runs, since initData is the one place it is handed
 * over. The overlay added in initView is removed again in onDestroyView.
 */
package com.galdarix.staff.client.fragment;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.staff.client.adapter.CreateGroupAdapter;
import com.galdarix.staff.client.api.SocialApi;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.callback.GetMyFriendsDataCallBack;
import com.galdarix.staff.client.entity.FriendsUserInfoEntity;
import com.galdarix.staff.client.pinnerhelper.PinyinComparator;
import com.galdarix.staff.client.pinnerhelper.SideBar;
import com.galdarix.staff.client.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.talleren.baselibrary.R;

public class SelectCreateGroupFriendsFragment extends Fragment {
    /**
     * Set in onActivityCreated, so getEntityDB returns null before that point.
     */
    private EntityDB entityDB;
    private ListView mListView;
    private CreateGroupAdapter adapter;
    private SideBar indexBar;
    private WindowManager mWindowManager;
    private TextView mDialogText;
    private SocialApi socialApi;
    /**
     * Read once, in initData; setting it later does not reach an adapter that already exists.
     */
    private CreateGroupAdapter.OnCheckCallBack onCheckCallback = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used only when the local store holds no friends, to pull them from the server.
        socialApi = new SocialApi(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_select_pinner, container, false);
        indexBar = (SideBar) rootView.findViewById(R.id.sideBar);
        mListView = (ListView) rootView.findViewById(R.id.list);
        return rootView;
    }

    /**
     * Activity创建完成后回调,进行初始化视图和数据
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        entityDB = EntityDB.getInstance(getActivity());
        initView();
        initData();
    }

    /**
     * 初始化视图
     */

    private void initView() {
        // Inflated with no parent because it is shown in its own window, not inside this
        // fragment's layout.
        mDialogText = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.list_position, null);

        //添加一个空的headerview
        TextView emptyHeader = new TextView(getActivity());
        // A zero-size header takes list position 0, so every list position is one ahead of its
        // adapter position.
        emptyHeader.setLayoutParams(new AbsListView.LayoutParams(0, 0));
        mListView.addHeaderView(emptyHeader);

        mDialogText.setVisibility(View.INVISIBLE);
        mWindowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // Not focusable and not touchable, so the overlay takes no key focus or touches from the
        // list beneath it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        // Added once per created view; without the matching removal in onDestroyView the window
        // manager would keep the overlay after the view is gone.
        mWindowManager.addView(mDialogText, lp);
        indexBar.setTextView(mDialogText);
    }

    private void detachViewFromWindowsManager() {
        mWindowManager.removeView(mDialogText);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each view made adds its own overlay in onActivityCreated, so it goes with the view.
        detachViewFromWindowsManager();
    }

    public EntityDB getEntityDB() {
        return entityDB;
    }

    public void setOnCheckCallBack(CreateGroupAdapter.OnCheckCallBack callBack) {
        onCheckCallback = callBack;
    }

    /**
     * 初始化视图的数据
     */
    private void initData() {
        List<FriendsUserInfoEntity> list = new ArrayList<>();
        getInfoIntoList(list);

        // The adapter wraps the same list instance that getInfoIntoList fills, so a later refill
        // from onEnd changes what it shows in place.
        adapter = new CreateGroupAdapter(getActivity(), list);
        mListView.setAdapter(adapter);
        indexBar.setListView(mListView, adapter);
        if (null != onCheckCallback) {
            adapter.setOnCheckCallBack(onCheckCallback);
        }

    }

    private void toSort(List<FriendsUserInfoEntity> data) {
        Collections.sort(data, new PinyinComparator());
    }

    /**
     * Fills the given list in place. When the local store has no friends, it pulls them from the
     * server and calls itself again from onEnd if the pull stored any.
     */
    protected void getInfoIntoList(final List<FriendsUserInfoEntity> list) {
        // Clearing first makes a repeated call replace the contents instead of appending
        // duplicates.
        list.clear();
        list.addAll(entityDB.getAllFriendsUserInfo());// 取出通讯录人员信息

        if (list.size() != 0) {
            toSort(list);
            // On the first call from initData the adapter is still null, since it is built after
            // the list is filled; only later refills need a notify.
            if (adapter != null)
                adapter.notifyDataSetChanged();
        } else {
            // If the pull still stores no friends, onEnd stops there, so an empty friend list asks
            // the server once.
            socialApi.pullAllFriends(((BaseActivity) getActivity()).getUid(),
                    new GetMyFriendsDataCallBack(getActivity(), entityDB) {

                        @Override
                        public void onEnd() {
                            if (!entityDB.getAllFriendsUserInfo().isEmpty())
                                getInfoIntoList(list);
                        }

                    });
        }
    }
}
