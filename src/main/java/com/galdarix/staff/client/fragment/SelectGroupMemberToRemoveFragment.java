/*
 * Reuses the friend-picker screen to list a group's current members and remove the checked ones.
 * getInfoIntoList is overridden to read the group's stored members instead of friends, turn each
 * into a friend entity with a pinyin first letter, and install a callback that keeps mSelectedUser
 * in step with the checkboxes. Confirming in the options menu sends one delete request per
 * selected member. Each successful reply broadcasts the removal, deletes the member locally and
 * writes a tip into the chat history, and whichever reply comes last, success or failure, shows a
 * toast and closes the activity. setGroupId must be called before onActivityCreated, because the
 * member list is read then.
 */
package com.galdarix.staff.client.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.galdarix.staff.client.adapter.CreateGroupAdapter;
import com.galdarix.staff.client.api.BaseApi;
import com.galdarix.staff.client.api.SocialApi;
import com.galdarix.staff.client.app.Constants;
import com.galdarix.staff.client.app.SharePreferenceUtil;
import com.galdarix.staff.client.chat.ParseToObject;
import com.galdarix.staff.client.util.SendBroadcast;
import com.galdarix.staff.client.entity.CustomGroupPushEntity;
import com.galdarix.staff.client.entity.FriendsUserInfoEntity;
import com.galdarix.staff.client.entity.GroupUserInfoEntity;
import com.galdarix.staff.client.pinnerhelper.PinyinLetterHelper;
import com.galdarix.staff.client.ui.base.BaseActivity;
import com.galdarix.staff.client.util.Functions;
import com.galdarix.staff.client.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.talleren.baselibrary.R;
import org.talleren.combine9bitmap.BitmapUtil;

public class SelectGroupMemberToRemoveFragment extends SelectCreateGroupFriendsFragment {
    private static final String TAG = "SelectGroupMemberToRemoveFragment:";
    /**
     * Stays 0 until setGroupId is called.
     */
    int groupId;
    /**
     * Checking appends an entity and unchecking removes the first matching one, so the size is the
     * count shown on the confirm item.
     */
    List<FriendsUserInfoEntity> mSelectedUser = new ArrayList<>();
    /**
     * Counts finished delete requests, starting at 1 on each confirm, so the toast shows only on
     * the last reply. With 3 selected, replies 1 and 2 are skipped and reply 3 shows the toast.
     */
    int count = 1;

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the menu callbacks below are never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    protected void getInfoIntoList(final List<FriendsUserInfoEntity> list) {
        list.clear();
        List<GroupUserInfoEntity> allGroupUserInfo = getEntityDB().getAllGroupUserInfo(groupId);
        new Functions<GroupUserInfoEntity>().each(allGroupUserInfo, new Functions.DoIterate<GroupUserInfoEntity>() {
            @Override
            public void each(GroupUserInfoEntity fe) {
                FriendsUserInfoEntity infoEntity = new FriendsUserInfoEntity();
                infoEntity.setUid(fe.getUid());
                infoEntity.setImg(fe.getAvatar());
                infoEntity.setName(fe.getName());
                // Gives each member a letter the way friend entries have one.
                String letter = PinyinLetterHelper.getPinyinFirstLetter(fe.getName());
                infoEntity.setLetter(letter);
                list.add(infoEntity);
            }
        });

        // Set inside getInfoIntoList because the base initData calls it before checking
        // onCheckCallback, so the callback is in place when the adapter is built.
        SelectGroupMemberToRemoveFragment.this.setOnCheckCallBack(new CreateGroupAdapter.OnCheckCallBack() {
            @Override
            public void onCheck(FriendsUserInfoEntity content, boolean isChecked) {
                if (isChecked) {
                    mSelectedUser.add(content);
                } else {
                    mSelectedUser.remove(content);
                }
            }
        });

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The title changes only when something is selected; with 2 selected it reads 确定(2).
        if (mSelectedUser.size() > 0) {
            menu.findItem(R.id.confirm).setTitle("确定(" + String.valueOf(mSelectedUser.size()) + ")");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_confirm, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.confirm) {
            del();
        }
        return super.onOptionsItemSelected(item);
    }

    private void del() {
        // Reset on every confirm so a second confirm counts its own replies from the start.
        count = 1;
        for (final FriendsUserInfoEntity entity : mSelectedUser) {
            SocialApi.getInstance(getActivity()).delUserCrowd(entity.getUid(), groupId, new BaseApi.JsonResponseResolverCallback() {
                @Override
                public void onDataSuccess(String jsonData, String entireJsonResponseContent, String msg) {
                    // Taken before count++ so it tells whether this reply is the last; with 2
                    // selected, the first reply sees 1 against 2 and the second sees 2 against 2.
                    boolean last = count >= mSelectedUser.size();
                    if (last)
                        ((BaseActivity) getActivity()).showToastInfo(msg);
                    count++;
                    Log.i("SelectGroupMember:", "delete group member :" + String.valueOf(entity.getUid()));
                    toSendDeleteMemberMsg(entity);
                    // The local row is removed only after the server reports success.
                    getEntityDB().deleteGroupUserInfo(groupId, entity.getUid());
                    saveThisOperationInChatHistory(entity.getName());
                    // The screen closes after the last reply, when no request is left pending.
                    if (last)
                        getActivity().finish();
                }

                @Override
                public void onDataError(int errorCode, String errorMsg, String content) {

                    // Failed replies still count toward the last one, so a failure can be what
                    // closes the screen; the member then stays in the local store.
                    if (count >= mSelectedUser.size()) {
                        ((BaseActivity) getActivity()).showToastInfo(errorMsg);
                        getActivity().finish();
                    }
                    count++;
                }

                @Override
                public void onRequestFailure(int httpErrorCode, String httpErrorMsg) {
                    // A transport failure counts the same way as a data error.
                    if (count >= mSelectedUser.size()) {
                        ((BaseActivity) getActivity()).showToastInfo(httpErrorMsg);
                        getActivity().finish();
                    }
                    count++;
                }
            });

        }
    }

    private void toSendDeleteMemberMsg(FriendsUserInfoEntity entity) {
        SharePreferenceUtil util = SharePreferenceUtil.getInstance(getActivity());
        // Built from the current user's id and name in preferences plus the removed member;
        // nothing is broadcast when no entity comes back.
        CustomGroupPushEntity objects = ParseToObject.deleteMemberObject(getActivity(), groupId, util.getId(), util.getName(), entity.getUid(), entity.getName());
        if (null != objects)
            SendBroadcast.sendBroadcastUser(getActivity(), objects);
    }

    /**
     * 群聊删除成员时，将此操作保存到群聊记录，并更新最近联系人
     *
     * @param operateUserName
     */
    private void saveThisOperationInChatHistory(String operateUserName) {
        String tip = "您将" + operateUserName + "移出了群聊";
        boolean isHasRencentInfo = getEntityDB().isRecentInfoHasId(groupId);
        long date = System.currentTimeMillis();
        // The recent-contact entry is updated only if one already exists for the group, while the
        // chat tip below is saved every time.
        if (isHasRencentInfo) {
            getEntityDB().updateRecentMsg(groupId, tip, "text", String.valueOf(date), 0);
        }
        // Stored under the fixed tip sender id with the same timestamp given to the recent entry.
        getEntityDB().saveGroupChatMsg(groupId, Constants.GROUP_CHAT_TIP_ID, "", tip, "text", date, "", "",
                1);
    }

    /**
     * 增加或者删除成员修改群聊头像
     *
     * @param groupId
     */
    private void changeGroupAvatar(int groupId) {

        // One file name per group, for example group_avatar_7 for group 7.
        String groupAvatarName = "group_avatar_" + String.valueOf(groupId);
        List<GroupUserInfoEntity> members = getEntityDB().getAllGroupUserInfo(groupId);
        // With no members left nothing is combined or saved.
        if (members.size() > 0) {
            try {
                List<String> memberAvatars = new ArrayList<>();
                for (GroupUserInfoEntity single : members) {
                    memberAvatars.add(single.getAvatar());
                }
                // Avatars are fetched in member order, combined into one image saved under the
                // group's name, and its path recorded in the store.
                List<Bitmap> bitmaps = Utils.getBitmapFromUrl(getActivity(), memberAvatars);
                Utils.getCombine9(getActivity(), getActivity().getResources(), groupAvatarName, bitmaps, null);
                getEntityDB().saveCombineGroupAvatar(SharePreferenceUtil.getInstance(getActivity()).getId(),
                        groupAvatarName, BitmapUtil.getCombine9FilePath(groupAvatarName), true);
                // The fetched bitmaps are released once the combined image is written; null or
                // already recycled ones are skipped.
                for (Bitmap temporary : bitmaps) {
                    if (temporary != null && !temporary.isRecycled()) {
                        temporary.recycle();
                        System.gc();
                    }
                }
            } catch (IOException e) {
                // If reading or writing fails here, the combined-avatar record is not saved.
                e.printStackTrace();
            }

        }
    }
}
