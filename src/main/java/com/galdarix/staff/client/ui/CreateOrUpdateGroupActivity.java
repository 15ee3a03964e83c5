/*
 * Lets the user pick friends, either to start a new group chat or, when the launching intent
 * carries a "groupId" extra, to add them to that group. Two fragments take turns in one container:
 * the full selection list, and a filtered search list that replaces it while the search box holds
 * text. Both fragments report each check through the same steps, which resize the thumbnail strip,
 * update checkUserInfoList and refresh the confirm title. Confirming a new group combines the
 * avatars into one image, uploads it, and sends addCrowd with the returned URL and the joined
 * uids; it then stores the group locally and opens its chat. Confirming an addition sends one
 * invite request per chosen friend and uses count to spot the last reply.
 */
package com.galdarix.staff.client.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.staff.client.adapter.AddUserThumbAdapter;
import com.galdarix.staff.client.adapter.CreateGroupAdapter;
import com.galdarix.staff.client.adapter.SearchCreateGroupAdapter;
import com.galdarix.staff.client.api.BaseApi;
import com.galdarix.staff.client.api.SocialApi;
import com.galdarix.staff.client.app.Constants;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.app.SharePreferenceUtil;
import com.galdarix.staff.client.chat.ParseToObject;
import com.galdarix.staff.client.util.SendBroadcast;
import com.galdarix.staff.client.chat.util.CombinationGroupName;
import com.galdarix.staff.client.chat.util.EnumGroupOperation;
import com.galdarix.staff.client.entity.CrowdItem;
import com.galdarix.staff.client.entity.CustomGroupPushEntity;
import com.galdarix.staff.client.entity.FriendsUserInfoEntity;
import com.galdarix.staff.client.entity.GroupUserInfoEntity;
import com.galdarix.staff.client.entity.TranObject;
import com.galdarix.staff.client.fragment.SearchCreateGroupFriendsFragment;
import com.galdarix.staff.client.fragment.SelectCreateGroupFriendsFragment;
import com.galdarix.staff.client.pinnerhelper.SideBar;
import com.galdarix.staff.client.port.OperationType;
import com.galdarix.staff.client.ui.base.BaseActionBarActivity;
import com.galdarix.staff.client.util.CurrentSystemDate;
import com.galdarix.staff.client.util.Logger;
import com.galdarix.staff.client.util.Utils;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.talleren.baselibrary.R;
import org.talleren.combine9bitmap.BitmapUtil;

/**
 * <p/>
 * 选择联系人，可创建和更新群
 */
public class CreateOrUpdateGroupActivity extends BaseActionBarActivity implements OperationType {
    /**
     * Tag for most of this class's log lines; reMeasureThumbListWidth logs under the literal "TAG"
     * instead.
     */
    private final String TAG = "CreateGroup";

    private EditText mSearchFriend;
    private RecyclerView mThumbnails;

    private SideBar indexBar;
    private ListView mListView;
    private TextView mDialogText;
    private WindowManager mWindowManager;

    /**
     * Pixel form of searchEditTextMinWidth (80 dp), set in onCreate; refreshCheckThumbView rejects
     * any layout that would leave the search box narrower than this.
     */
    private int editTextMinWdithPix;
    /**
     * Selected friends in the order they were checked. thumbAdapter holds this same list, so each
     * change shows once notifyDataSetChanged runs. Its size also drives the strip width, the
     * confirm title and the uids sent to the server.
     */
    private List<FriendsUserInfoEntity> checkUserInfoList = new ArrayList<>();

    private AddUserThumbAdapter thumbAdapter;
    private EntityDB entityDB;
    private SocialApi socialApi;
    /**
     * Set in onCreate only from whether the "groupId" extra is present. It chooses submitAdd over
     * submit on confirm and ADDMEMBER over NORMAL in type().
     */
    private boolean isUpdateGroup = false;
    /**
     * Maps each current member uid to itself; it is filled only in update mode, from the local
     * member table.
     */
    private HashMap<Integer, Integer> alreadyHadMembers = new HashMap<>();
    /**
     * UNSPECIFIED specs with size 0 let the inflated thumbnail item report its natural size when
     * measured in reMeasureThumbListWidth.
     */
    int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    private int searchEditTextMinWidth = 80;

    private SelectCreateGroupFriendsFragment selectCreateGroupFriendsFragment = new SelectCreateGroupFriendsFragment();
    private SearchCreateGroupFriendsFragment searchCreateGroupFriendsFragment = new SearchCreateGroupFriendsFragment();

    /**
     * Checked flags keyed by int, written by putCreateGroupMaps and read by getCreateGroupMaps.
     */
    private HashMap<Integer, Boolean> createGroupHasChecked = new HashMap<>();


    /**
     * Empty: this screen does nothing with incoming TranObject messages.
     */
    @Override
    public void getMessage(TranObject msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);

        entityDB = EntityDB.getInstance(this);
        socialApi = new SocialApi(this);

        if (getIntent().hasExtra("groupId"))
            isUpdateGroup = true;

        // Has to run after entityDB is assigned above, because getAllGroupHadMembers reads from
        // it.
        if (isUpdateGroup)//更新群聊， 群聊的所有成员均不能再被选择
            getAllGroupHadMembers();

        setTitle("选择添加的好友");

        editTextMinWdithPix = Utils.dip2px(this, searchEditTextMinWidth);

        // initView must come first: it finds mThumbnails, which initData then gives thumbAdapter,
        // and it sets the starting layout while the list is still empty.
        initView();
        initData();

        // The selection fragment is the first content; afterTextChanged later swaps the two
        // fragments in this same container.
        getSupportFragmentManager().beginTransaction().add(R.id.content_fragment, selectCreateGroupFriendsFragment).commit();
    }

    private void initView() {
        mSearchFriend = (EditText) findViewById(R.id.search_friend);
        mThumbnails = (RecyclerView) findViewById(R.id.avatar_thumbnails);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mThumbnails.setLayoutManager(linearLayoutManager);

        // With an empty list, (0 - 1) * imgWidth is negative and is clamped to 0. The strip starts
        // at zero width and the search box gets the full screen width.
        refreshCheckThumbView(false);

    }

    private void initData() {
        // Both callbacks run the same three steps, and their order matters. refreshCheckThumbView
        // reads the list size before updateCheckData changes it, which is why
        // reMeasureThumbListWidth adds or subtracts one. invalidateOptionsMenu comes last so the
        // title sees the new count.
        selectCreateGroupFriendsFragment.setOnCheckCallBack(new CreateGroupAdapter.OnCheckCallBack() {
            @Override
            public void onCheck(FriendsUserInfoEntity content, boolean isChecked) {
                refreshCheckThumbView(isChecked);
                updateCheckData(content, isChecked);
                invalidateOptionsMenu();
            }
        });
        searchCreateGroupFriendsFragment.setOnCheckCallBack(new SearchCreateGroupAdapter.OnCheckCallBack() {
            @Override
            public void onCheck(FriendsUserInfoEntity content, boolean isChecked) {
                refreshCheckThumbView(isChecked);
                updateCheckData(content, isChecked);
                invalidateOptionsMenu();
            }
        });

        thumbAdapter = new AddUserThumbAdapter(this, checkUserInfoList);
        mThumbnails.setAdapter(thumbAdapter);

        mSearchFriend.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Any non-empty text filters the search fragment and shows it; clearing the box
                // brings back the selection fragment. Every edit commits a new replace
                // transaction.
                if (!TextUtils.isEmpty(s.toString())) {
                    searchCreateGroupFriendsFragment.filter(s.toString());
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, searchCreateGroupFriendsFragment).commit();
                } else
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, selectCreateGroupFriendsFragment).commit();
            }
        });
    }

    /**
     * Splits the screen width between the thumbnail strip and the search box, both 40 dp high.
     * Example: screen 1080 px, item 120 px, 3 checked and a fourth being checked: the strip gets
     * 480 px and the box 600 px. If the box would fall below editTextMinWdithPix, the method
     * returns early and both views keep their previous widths.
     */
    private void refreshCheckThumbView(boolean isChecked) {
        int total = Utils.getScreenWidth(this);
        int targetThumbListWidth = reMeasureThumbListWidth(isChecked);

        int editTextWidth = total - targetThumbListWidth;

        if (targetThumbListWidth < 0 || editTextWidth < editTextMinWdithPix)
            return;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                targetThumbListWidth, Utils.dip2px(this, 40));
        mThumbnails.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(
                editTextWidth, Utils.dip2px(this, 40));
        mSearchFriend.setLayoutParams(searchParams);

        Log.e(TAG, "targetThumbListWidth:" + String.valueOf(targetThumbListWidth));
        Log.e(TAG, "editTextWidth:" + String.valueOf(editTextWidth));
    }

    /**
     * Adding does not check for duplicates, so each friend should be reported as checked only
     * once. List.remove uses equals and drops only the first matching element.
     */
    private void updateCheckData(FriendsUserInfoEntity content, boolean isChecked) {
        if (isChecked)
            checkUserInfoList.add(content);
        else {
            checkUserInfoList.remove(content);
        }

        thumbAdapter.notifyDataSetChanged();

        Log.i(TAG, "checked list:" + checkUserInfoList.toString());
    }

    /**
     * Works out the strip width for the change about to happen, since the list has not yet been
     * updated. A check gives (size + 1) items; an uncheck gives (size - 1), clamped at 0. Example:
     * 2 checked, imgWidth 120, uncheck gives 120. The item layout is inflated and measured again
     * on every call.
     */
    private int reMeasureThumbListWidth(boolean isChecked) {
        int checkedSize = checkUserInfoList.size();
        int targetThumbListWidth;
        View itemThumbView = LayoutInflater.from(this).inflate(R.layout.imageview, null);
        Log.i("TAG", itemThumbView == null ? "itemThumbView null" : "itemThumbView not null");
        Log.i("TAG", String.valueOf(widthMeasureSpec));
        Log.i("TAG", String.valueOf(heightMeasureSpec));
        itemThumbView.measure(widthMeasureSpec, heightMeasureSpec);
        int imgWidth = itemThumbView.getMeasuredWidth();

        Log.i(TAG, "imgWidth:" + String.valueOf(imgWidth));

        if (isChecked)
            targetThumbListWidth = (checkedSize + 1) * imgWidth;
        else
            targetThumbListWidth = (checkedSize - 1) * imgWidth < 0 ? 0 : (checkedSize - 1) * imgWidth;

        return targetThumbListWidth;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm, menu);
        return true;
    }

    /**
     * Every item, confirm included, is still passed on to super afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.confirm) {
            if (!isUpdateGroup)// 是否为更新群
                submit();
            else
                submitAdd();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after each invalidateOptionsMenu from the check callbacks. With 3 selected, the title
     * becomes "确定(3)"; the title is set only when the list is non-empty.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        /**
         * 当确定时，自动显示已选择的好友数量
         */
        if (checkUserInfoList.size() > 0)
            menu.findItem(R.id.confirm).setTitle("确定(" + String.valueOf(checkUserInfoList.size()) + ")");
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Stores the flag in createGroupHasChecked, replacing any earlier value for the same key.
     */
    public void putCreateGroupMaps(int key, boolean value) {
        Log.i("checked", " putCreateGroupMaps is called, key" + key + " := value:" + value + "   current checked map: " + createGroupHasChecked);
        createGroupHasChecked.put(key, value);
    }

    /**
     * A key that was never stored reads as false.
     */
    public boolean getCreateGroupMaps(int key) {
        Log.i("checked", " getCreateGroupMaps is called, key" + key + "   current checked map: " + createGroupHasChecked);
        return createGroupHasChecked.containsKey(key) ? createGroupHasChecked.get(key).booleanValue() : false;
    }

    /**
     * The progress dialog opens before the empty check, so that branch has to close it again.
     */
    private void submit() {
        startMaterialProgressDialog("发起群聊");
        if (checkUserInfoList.size() < 1) {
            Toast.makeText(this, "您还没有选择好友", Toast.LENGTH_SHORT).show();
            stopMaterialProgressDialog();
        } else {
            createGroupAvatarAndPostFile();
        }

    }

    /**
     * The avatar list starts with the owner's image, then adds one entry per selected friend, so n
     * friends give n + 1 entries. Empty images and the literal string "null" become "default". The
     * name includes currentTimeMillis, so each attempt writes a different file. If no bitmaps come
     * back, nothing is uploaded.
     */
    private void createGroupAvatarAndPostFile() {
        String groupAvatarName = "group_avatar_" + System.currentTimeMillis();
        List<String> memberAvatars = new ArrayList<>();
        memberAvatars.add(SharePreferenceUtil.getInstance(this).getImg());

        for (FriendsUserInfoEntity single : checkUserInfoList) {
            if (!TextUtils.isEmpty(single.getImg()) && !"null".equals(single.getImg()))
                memberAvatars.add(single.getImg());
            else
                memberAvatars.add("default");
        }

        List<Bitmap> memberBitmaps = Utils.getBitmapFromUrl(getBaseActivity(), memberAvatars);

        Logger.i(this == null ? "context null" : "context not null");
        if (memberBitmaps.size() > 0) {
            File file = combine9(memberBitmaps, groupAvatarName, new ImageView(this));
            postImage(file);
        }
    }

    /**
     * Utils.getCombine9 writes the combined image under groupAvatarName. The file is looked up at
     * BitmapUtil's path, falling back to getFilesDir()/name.png when that path does not exist; the
     * fallback itself is not checked for existence. The result is null only after an IOException,
     * which postImage treats as a failure.
     */
    private File combine9(List<Bitmap> memberBitmaps, String groupAvatarName, ImageView mImageView) {
        File file = null;
        try {
            Utils.getCombine9(this, getResources(),
                    groupAvatarName,
                    memberBitmaps, mImageView);

            file = new File(BitmapUtil.getCombine9FilePath(groupAvatarName));

            if (!file.exists())
                file = new File(getFilesDir(), groupAvatarName + ".png");

        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;
    }

    private void postImage(File imageFile) {
        // A null file closes the dialog at once, without any request.
        if (imageFile != null)
            SocialApi.getInstance(this).uploadImage(imageFile, new BaseApi.JsonResponseResolverCallback() {
                @Override
                public void onDataSuccess(String jsonData, String entireJsonResponseContent, String msg) {
                    try {
                        JSONObject jsonObject = new JSONObject(entireJsonResponseContent);

                        // Without "imgurl" in the full response, nothing further happens.
                        if (jsonObject.has("imgurl")) {
                            String imgurl = jsonObject.getString("imgurl");
                            // uids is built with a trailing comma, which the substring later
                            // strips. Example: uids 12 and 15 give "12,15," and then "12,15". The
                            // submit check guarantees at least one uid.
                            String uids = "";
                            List<FriendsUserInfoEntity> list = new ArrayList<>();
                            for (FriendsUserInfoEntity en : checkUserInfoList) {
                                // Uses the local friend record when one exists, so the group name
                                // and uids come from stored friend data rather than the picker's
                                // copy.
                                if (entityDB.getFriendsUserInfo(en.getUid()) != null)
                                    en = entityDB.getFriendsUserInfo(en.getUid());
                                uids += en.getUid() + ",";
                                list.add(en);
                            }

                            String groupName = CombinationGroupName.getGroupName(list);

                            // The new group's name and image URL go into CreateGroupCallBack so
                            // the local record can use the same values.
                            socialApi.addCrowd(getUid(), groupName, "", imgurl, uids.substring(0, uids.length() - 1),
                                    new CreateGroupCallBack(groupName, imgurl));

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDataError(int errorCode, String errorMsg, String content) {
                    stopMaterialProgressDialog();
                    showToastInfo(errorMsg);
                }

                @Override
                public void onRequestFailure(int httpErrorCode, String httpErrorMsg) {
                    stopMaterialProgressDialog();
                    showToastInfo("网络异常");
                }
            });
        else
            stopMaterialProgressDialog();

    }

    /**
     * Handles the addCrowd reply. It reads the new group id from "id" in jsonData rather than in
     * the full response. If "id" is missing or parsing fails, no group is saved and the dialog
     * stays open.
     */
    class CreateGroupCallBack extends BaseApi.JsonResponseResolverCallback {
        private String groupName;
        private String groupAvatar;

        public CreateGroupCallBack(String groupName, String groupAvatar) {
            this.groupName = groupName;
            this.groupAvatar = groupAvatar;
        }

        @Override
        public void onDataSuccess(String jsonData, String entireJsonResponseContent, String msg) {
            try {
                JSONObject js = new JSONObject(jsonData);
                int groupId;
                if (js.has("id")) {
                    groupId = js.getInt("id");

                    // The group is stored locally before the chat screen opens; createGroup closes
                    // the dialog.
                    createGroup(groupId, groupName, groupAvatar);

                    toJump(groupId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onDataError(int errorCode, String errorMsg, String content) {
            stopMaterialProgressDialog();
            showToastInfo(errorMsg);
        }

        @Override
        public void onRequestFailure(int httpErrorCode, String httpErrorMsg) {
            stopMaterialProgressDialog();
            showToastInfo(httpErrorMsg);
        }
    }

    /**
     * Order: create the group's chat storage, save the owner and members, save the group record,
     * then close the progress dialog.
     */
    private void createGroup(int groupId, String groupName, String groupAvatar) {

        createGroupDB(groupId);

        saveGroupUserInfo(groupId);

        createAndSaveGroupInfo(groupId, groupName, groupAvatar);
        stopMaterialProgressDialog();
    }

    private void toJump(int groupId) {
        startActivity(new Intent(this, GroupChatActivity.class).putExtra("groupId", groupId));
    }

    private void createGroupDB(int groupId) {
        entityDB.createGroupChatDB(groupId);
    }

    /**
     * The owner comes first, using ids from preferences. Each selected friend follows as picked,
     * without the friend-table lookup that postImage does.
     */
    private void saveGroupUserInfo(int groupId) {
        SharePreferenceUtil util = SharePreferenceUtil.getInstance(this);
        entityDB.saveOrUpdateGroupUserInfo(
                groupId, new GroupUserInfoEntity(
                        util.getId(),
                        util.getName(),
                        util.getImg()
                ));

        for (FriendsUserInfoEntity en : checkUserInfoList) {
            entityDB.saveOrUpdateGroupUserInfo(
                    groupId,
                    new GroupUserInfoEntity(en.getUid(), en.getName(), en.getImg())
            );
        }
    }

    /**
     * A DbException is only printed, so toJump still opens the chat after a failed save.
     */
    private void createAndSaveGroupInfo(int groupId, String groupName, String groupAvatar) {
        SharePreferenceUtil util = SharePreferenceUtil.getInstance(this);
        CrowdItem group = new CrowdItem(
                getUid(),
                CurrentSystemDate.getDateEN(),
                "",
                groupId,
                groupAvatar,// 发送默认头像
                groupName,// 默认群聊名称
                util.getInviterId(),
                util.getStoreId(),
                getUid()
        );

        Log.i(TAG, group.toString());
        try {
            entityDB.saveOrUpdateGroupInfo(group);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public boolean getIsUpdateGroup() {
        return isUpdateGroup;
    }

    private void getAllGroupHadMembers() {
        // The -1 default does not occur in practice, because this runs only when the extra exists.
        // A null result leaves the map empty.
        List<GroupUserInfoEntity> members = entityDB.getAllGroupUserInfo(getIntent().getIntExtra("groupId", -1));

        if (members != null)
            for (GroupUserInfoEntity entity : members) {
                alreadyHadMembers.put(entity.getUid(), entity.getUid());
            }
    }

    public HashMap<Integer, Integer> getAlreadyHadMembers() {
        return alreadyHadMembers;
    }

    /**
     * Resets count and sends one toApplyCrowdEn per selected friend. Each request gets its own
     * callback carrying the group id and the member record. The requests do not wait for one
     * another.
     */
    private void submitAdd() {
        int groupId = getIntent().getIntExtra("groupId", -1);

        startMaterialProgressDialog("发起群聊");
        if (checkUserInfoList.size() < 1) {
            Toast.makeText(this, "您还没有选择好友", Toast.LENGTH_SHORT).show();
            stopMaterialProgressDialog();
        }
        count = 1;

        for (FriendsUserInfoEntity entity : checkUserInfoList) {//当选择的用户存在于通信录中， 就使用通信录的引用（会缺失一些手机号等非共有信息）
            GroupUserInfoEntity member;

            if (entityDB.getFriendsUserInfo(entity.getUid()) != null)
                entity = entityDB.getFriendsUserInfo(entity.getUid());

            member = new GroupUserInfoEntity(entity.getUid(), entity.getName(), entity.getImg());
            socialApi.toApplyCrowdEn(entity.getUid(), getUid(), groupId, new AddNewMemberCallBack(groupId, member));
        }

    }

    /**
     * Counts finished add-member replies starting from 1, so the reply whose count equals the list
     * size is taken as the last. Replies can arrive in any order; each confirm starts again at 1.
     */
    int count = 1;

    @Override
    public EnumGroupOperation type() {
        return isUpdateGroup ? EnumGroupOperation.ADDMEMBER : EnumGroupOperation.NORMAL;
    }

    /**
     * Runs once per invite reply, and every outcome adds one to count. Example with 3 invites:
     * count goes 1, 2, 3, and whichever reply sees 3 closes the dialog. If that reply is a
     * success, it also opens the chat and finishes; if it is an error, it shows a toast and the
     * screen stays.
     */
    class AddNewMemberCallBack extends BaseApi.JsonResponseResolverCallback {
        private int groupId;
        private GroupUserInfoEntity entity;

        public AddNewMemberCallBack(int groupId, GroupUserInfoEntity entity) {
            this.groupId = groupId;
            this.entity = entity;
        }

        @Override
        public void onDataSuccess(String jsonData, String entireJsonResponseContent, String msg) {
            // Only a successful reply saves the member, broadcasts the addition and records the
            // chat tip.
            entityDB.saveOrUpdateGroupUserInfo(groupId, entity);

            toSendAddMemberMsg(entity);
            saveThisOperationInChatHistory(groupId, entity.getName());

            // The screen closes after the last reply, when no invite is left pending.
            if (count >= checkUserInfoList.size()) {
                stopMaterialProgressDialog();
                toJump(groupId);
                finish();
            }
            count++;
        }

        @Override
        public void onDataError(int errorCode, String errorMsg, String content) {
            if (count >= checkUserInfoList.size()) {
                showToastInfo(errorMsg);
                stopMaterialProgressDialog();
            }
            count++;
        }

        @Override
        public void onRequestFailure(int httpErrorCode, String httpErrorMsg) {
            if (count >= checkUserInfoList.size()) {
                showToastInfo(httpErrorMsg);
                stopMaterialProgressDialog();
            }
            count++;
        }
    }

    /**
     * Reads the group id from the intent again rather than from the callback. The broadcast is
     * sent only when addMemberObject returns a non-null entity.
     */
    private void toSendAddMemberMsg(GroupUserInfoEntity entity) {
        SharePreferenceUtil util = SharePreferenceUtil.getInstance(this);
        int groupId = getIntent().getIntExtra("groupId", -1);
        CustomGroupPushEntity pushEntity = ParseToObject.addMemberObject(this, groupId,
                util.getId(), util.getName(), entity.getUid(), entity.getName());

        if (pushEntity != null)
            SendBroadcast.sendBroadcastUser(this, pushEntity);
    }

    /**
     * Writes an invite tip into the group's history with one shared timestamp. The
     * recent-conversation row is updated only if one already exists for the group, while the tip
     * message is always appended with GROUP_CHAT_TIP_ID as sender.
     */
    private void saveThisOperationInChatHistory(int groupId, String operateUserName) {
        String tip = "您邀请了" + operateUserName + "进入了群聊";
        boolean isHasRencentInfo = entityDB.isRecentInfoHasId(groupId);
        long date = System.currentTimeMillis();
        if (isHasRencentInfo)
            entityDB.updateRecentMsg(groupId, tip, "text", String.valueOf(date), 0);

        entityDB.saveGroupChatMsg(groupId, Constants.GROUP_CHAT_TIP_ID, "", tip, "text", date, "", "", 1);
    }
}
