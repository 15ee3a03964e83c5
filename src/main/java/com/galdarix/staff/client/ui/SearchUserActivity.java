/*
 * Looks up a user by phone number when the confirm menu item is tapped and shows the result as a
 * one-row list. The trimmed input is checked first. The local friend database is consulted next,
 * and only numbers that are not already friends go to SocialApi.referUserprofileByPhone.
 * GetUserListInfoCallBack updates the shared userInfosData list in place and refreshes the
 * adapter. Each callback path closes the progress dialog that reloadInfo opened. Tapping a result
 * opens PersonalFolderActivity with that user's uid.
 */
package com.galdarix.staff.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galdarix.staff.client.adapter.SearchContactsAdapter;
import com.galdarix.staff.client.api.BaseApi;
import com.galdarix.staff.client.api.SocialApi;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.entity.FriendsUserInfoEntity;
import com.galdarix.staff.client.entity.TranObject;
import com.galdarix.staff.client.ui.base.BaseActionBarActivity;

import java.util.ArrayList;
import java.util.List;

import org.talleren.baselibrary.R;

public class SearchUserActivity extends BaseActionBarActivity {

    EntityDB entityDB;
    SocialApi socialApi;
    /**
     * 清空
     */
    TextView clean;
    /**
     * 搜索框
     */
    EditText searchUser;

    RecyclerView mUserInfoList;

    TextView blankPage;

    /**
     * Shared with the adapter from construction; the callbacks only clear and add to this same
     * list, never replace it, so notifyDataSetChanged is enough to redraw.
     */
    private List<FriendsUserInfoEntity> userInfosData = new ArrayList<>();

    private SearchUserListAdapter adapter;

    @Override
    public void getMessage(TranObject msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);

        clean = (TextView) findViewById(R.id.clean);
        searchUser = (EditText) findViewById(R.id.search_user);
        mUserInfoList = (RecyclerView) findViewById(R.id.recycleview);
        blankPage = (TextView) findViewById(R.id.blank_page);
        entityDB = EntityDB.getInstance(SearchUserActivity.this);
        socialApi = new SocialApi(SearchUserActivity.this);

        LinearLayoutManager manager = new LinearLayoutManager(this);

        mUserInfoList.setLayoutManager(manager);
        mUserInfoList.setFilterTouchesWhenObscured(true);
        adapter = new SearchUserListAdapter(this, userInfosData);

        mUserInfoList.setAdapter(adapter);
        // Before any search the blank page is shown with no text.
        blankPage.setVisibility(View.VISIBLE);
        blankPage.setText("");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.confirm) {
            // Input is trimmed, so a field of only spaces counts as empty and triggers the prompt
            // toast.
            toSearch(searchUser.getText().toString().trim());
        }
        return super.onOptionsItemSelected(item);
    }

    private void toSearch(String mobile) {
        if (!TextUtils.isEmpty(mobile)) {
            reloadInfo(mobile);
        } else {
            showToastInfo("请输入手机号");
        }
    }

    /**
     * 按手机号搜索用户
     *
     * @param mobile 手机号
     */
    private void reloadInfo(final String mobile) {
        // The dialog opened here is closed in every callback path, or at once when the number is
        // already a friend.
        startMaterialProgressDialog();
        setMaterialLabel("正在检索...");
        // Hides the soft keyboard so the result list is not covered.
        hideSoft(searchUser.getWindowToken());
        // A non-null local record means this number is already a friend, so no network request is
        // made.
        FriendsUserInfoEntity friendsUserInfoEntity = entityDB.getFriendsUserInfo(mobile);
        if (friendsUserInfoEntity == null) {
            socialApi.referUserprofileByPhone(mobile, new GetUserListInfoCallBack());
        } else {
            showToastInfo("此用户已经是你的好友。");
            stopMaterialProgressDialog();
        }
    }



    /**
     * Handles the phone lookup response; data is parsed as a single user profile.
     */
    class GetUserListInfoCallBack extends BaseApi.JsonResponseResolverCallback {

        @Override
        public void onDataSuccess(String data, String content, String msg) {
            FriendsUserInfoEntity user = FriendsUserInfoEntity.objectFromData(data);
            userInfosData.clear();
            // The list always holds exactly one entry after this add, so the blank page is hidden
            // on success.
            userInfosData.add(user);
            if (userInfosData.size() > 0) {
                blankPage.setVisibility(View.GONE);
            } else {
                blankPage.setVisibility(View.VISIBLE);
                blankPage.setText("无结果");
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            stopMaterialProgressDialog();
        }

        @Override
        public void onDataError(int errCode, String msg, String content) {
            // On an error reported in the response, the old result is removed and the response
            // message is shown in the blank page.
            userInfosData.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            blankPage.setVisibility(View.VISIBLE);
            blankPage.setText(msg);
            stopMaterialProgressDialog();
        }

        @Override
        public void onRequestFailure(int code, String error) {
            // On a request failure only a toast appears; any previous result stays in the list.
            showToastInfo(error);
            stopMaterialProgressDialog();
        }
    }

    /**
     * Reuses the contacts row layout but opens the profile screen instead of the base class's
     * click behaviour.
     */
    class SearchUserListAdapter extends SearchContactsAdapter {

        public SearchUserListAdapter(Activity context, List<FriendsUserInfoEntity> data) {
            super(context, data);
        }

        @Override
        public void onItemClick(View view,FriendsUserInfoEntity entity){
            // The uid is passed under the "userId" extra.
            startActivity(new Intent(getBaseActivity(), PersonalFolderActivity.class).putExtra("userId", entity.getUid()));
        }
    }
}
