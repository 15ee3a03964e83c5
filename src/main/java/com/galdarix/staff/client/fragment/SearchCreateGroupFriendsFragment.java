/*
 * Lists the user's friends for choosing group members and narrows them by a query passed in
 * through filter. userInfosData holds every friend from the local database, and
 * filterUserInfosData, the list the adapter shows, is rebuilt from it on each filter call.
 * onActivityCreated sets up the list and loads the friends, pulling them from the server when the
 * database has none. setOnCheckCallBack must be called before onActivityCreated, because initView
 * is the only place that hands the callback to the adapter.
 */
package com.galdarix.staff.client.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdarix.staff.client.adapter.SearchCreateGroupAdapter;
import com.galdarix.staff.client.api.SocialApi;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.callback.GetMyFriendsDataCallBack;
import com.galdarix.staff.client.entity.FriendsUserInfoEntity;
import com.galdarix.staff.client.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.talleren.baselibrary.R;

public class SearchCreateGroupFriendsFragment extends Fragment {
    private RecyclerView mUserInfoList;
    private SearchCreateGroupAdapter adapter;
    private List<FriendsUserInfoEntity> userInfosData = new ArrayList<>();
    private List<FriendsUserInfoEntity> filterUserInfosData = new ArrayList<>();
    private SocialApi socialApi;
    private EntityDB entityDB;
    private TextView blankPage;
    private SearchCreateGroupAdapter.OnCheckCallBack onCheckCallback = null;
    /**
     * The last query, kept so the list can be filtered again after friends load; the empty default
     * matches every friend.
     */
    private String query = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        socialApi=new SocialApi(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_create_group_friends, container, false);
        mUserInfoList = (RecyclerView) rootView.findViewById(R.id.recycleview);
        blankPage = (TextView) rootView.findViewById(R.id.blank_page);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        entityDB = EntityDB.getInstance(getActivity());
        initView();
        getInfoIntoList(userInfosData);
    }

    public void initView() {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mUserInfoList.setLayoutManager(manager);
        // Touches are dropped while another visible window covers this list.
        mUserInfoList.setFilterTouchesWhenObscured(true);
        adapter = new SearchCreateGroupAdapter(getActivity(), filterUserInfosData);
        mUserInfoList.setAdapter(adapter);
        if (onCheckCallback != null) {
            adapter.setOnCheckCallBack(onCheckCallback);
        }
        blankPage.setVisibility(View.GONE);
    }

    /**
     * Can be called before the view exists; the null checks skip UI updates until then, and the
     * text is filtered again once the friends are loaded.
     */
    public void filter(String s) {
        Log.e("TAG", "filter s:" + s);
        query = s;
        // filterUserInfosData is refilled in place because the adapter holds that list.
        filterUserInfosData.clear();
        filterUserInfosData.addAll(getFilterData(s));
        Log.e("TAG", "filterUserInfosData :" + filterUserInfosData.toString());
        // The blank page shows the no-results text whenever nothing matches, including before
        // friends have loaded.
        if (filterUserInfosData.size() > 0 && blankPage != null) {
            blankPage.setVisibility(View.GONE);
        } else {
            if (blankPage != null) {
                blankPage.setVisibility(View.VISIBLE);
                blankPage.setText("无结果");
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private List<FriendsUserInfoEntity> getFilterData(String s) {
        List<FriendsUserInfoEntity> filterData = new ArrayList<>();
        for (FriendsUserInfoEntity entity : userInfosData) {
            // This is a case-sensitive substring test: for s "Anna" a friend named "Anna K"
            // matches but "anna" does not. A null s throws.
            if (entity.getName().contains(s)) {
                filterData.add(entity);
            }
        }
        return filterData;
    }

    public void setOnCheckCallBack(SearchCreateGroupAdapter.OnCheckCallBack onCheckCallBack) {
        this.onCheckCallback = onCheckCallBack;
    }

    /**
     * Fills the list from the local database. If it is empty, friends are pulled from the server
     * and the method runs again once the callback has stored some.
     */
    private void getInfoIntoList(final List<FriendsUserInfoEntity> finalList) {
        finalList.clear();
        finalList.addAll(entityDB.getAllFriendsUserInfo());
        // If the server also returns no friends, the pull is not repeated.
        if (finalList.size() == 0) {
            socialApi.pullAllFriends(((BaseActivity)getActivity()).getUid(), new GetMyFriendsDataCallBack(getActivity(),entityDB) {
                @Override
                public void onEnd() {
                    // The re-run finds the stored friends and takes the else branch, which applies
                    // the current query.
                    if (!entityDB.getAllFriendsUserInfo().isEmpty())
                        getInfoIntoList(finalList);
                }
            });
        } else {
            filter(query);
        }
    }
}
