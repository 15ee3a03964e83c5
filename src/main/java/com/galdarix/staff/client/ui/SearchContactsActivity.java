/*
 * Searches the user's friends locally as they type, using the friend records returned by
 * EntityDB.getAllFriendsUserInfo. On each edit, reloadData fetches the full friend list again and
 * filters it by a case-insensitive name substring. It also sets the "no match" page and the clear
 * button, then the watcher hands the resulting list to SearchContactsAdapter. Because
 * getFriendsData swaps in a new list object, the watcher must call setData before notifying, or
 * the adapter would keep showing the old list.
 */
package com.galdarix.staff.client.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galdarix.staff.client.adapter.SearchContactsAdapter;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.entity.FriendsUserInfoEntity;
import com.galdarix.staff.client.entity.TranObject;
import com.galdarix.staff.client.ui.base.BaseActionBarActivity;

import java.util.ArrayList;
import java.util.List;

import org.talleren.baselibrary.R;

/**
 * 搜索联系人
 */
public class SearchContactsActivity extends BaseActionBarActivity {
    private EntityDB entityDB;
    /**
     * 清空
     */
    TextView clean;
    /**
     * 搜索框
     */
    EditText searchFriend;

    RecyclerView mContactsList;

    TextView blankPage;

    private List<FriendsUserInfoEntity> userInfosData = new ArrayList<>();

    private SearchContactsAdapter adapter;

    @Override
    public void getMessage(TranObject msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_contacts);

        clean = (TextView) findViewById(R.id.clean);
        searchFriend = (EditText) findViewById(R.id.search_friend);
        mContactsList = (RecyclerView) findViewById(R.id.recycleview);
        blankPage = (TextView) findViewById(R.id.blank_page);
        // The database handle must exist before getFriendsData runs on the next line.
        entityDB = EntityDB.getInstance(this);
        getFriendsData();

        LinearLayoutManager manager = new LinearLayoutManager(this);

        mContactsList.setLayoutManager(manager);
        // Touches are dropped while another window covers this list.
        mContactsList.setFilterTouchesWhenObscured(true);
        adapter = new SearchContactsAdapter(this, userInfosData);

        mContactsList.setAdapter(adapter);
        blankPage.setVisibility(View.VISIBLE);
        blankPage.setText("");

        searchFriend.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // reloadData runs first because it replaces userInfosData, and setData then points
                // the adapter at that new list.
                reloadData(editable);
                if (adapter != null) {
                    adapter.setData(userInfosData);
                    Log.e("TAG", userInfosData.toString());
                    adapter.notifyDataSetChanged();
                }
            }
        });
        clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires the watcher, which runs reloadData's empty branch and
                // clears the results.
                searchFriend.setText("");
                clean.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 获取所有好友信息
     */
    private void getFriendsData() {
        // Empties the list the adapter currently holds before the field is pointed at a fresh
        // database result.
        userInfosData.clear();
        userInfosData = entityDB.getAllFriendsUserInfo();
    }


    /**
     * 根据输入内容刷新数据
     */
    public void reloadData(Editable s) {
        // Empty input clears the results instead of listing every friend.
        if (!TextUtils.isEmpty(s.toString())) {
            Log.e("TAG", s.toString());
            clean.setVisibility(View.VISIBLE);
            // Every keystroke reloads the full friend list from the database before filtering, so
            // shortening the query widens the matches again.
            getFriendsData();
            List<FriendsUserInfoEntity> filterData = new ArrayList<>();
            for (FriendsUserInfoEntity entity : userInfosData) {
                // Case-insensitive substring match on the name; for example, "an" matches both
                // "Ann" and "Daniel".
                if (entity.getName().toLowerCase().contains(s.toString().toLowerCase())) {
                    filterData.add(entity);
                }
            }
            // Copies the matches back into the list object just loaded, which the watcher then
            // passes to the adapter.
            userInfosData.clear();
            userInfosData.addAll(filterData);
            if (userInfosData.size() > 0) {
                blankPage.setVisibility(View.GONE);
            } else {
                blankPage.setVisibility(View.VISIBLE);
                blankPage.setText("无匹配好友");
            }
        } else {
            blankPage.setVisibility(View.VISIBLE);
            blankPage.setText("");
            clean.setVisibility(View.GONE);
            userInfosData.clear();
        }

    }
}
