/*
 * Shows a group's member grid and two settings, and keeps them in step with the local database and
 * the server. onCreate wires the views, reads the stored group for the mute state and the
 * preferences for the nickname state, then asks the server for the members. showMembers rebuilds
 * the shared cells list from the database, both on that reply and in onResume. Both switches share
 * one listener that sends the change and, when the request is refused or fails, turns the switch
 * back without sending again.
 */
package com.galdarix.staff.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.galdarix.staff.client.adapter.GroupMembersAdapter;
import com.galdarix.staff.client.api.BaseApi;
import com.galdarix.staff.client.api.SocialApi;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.app.SharePreferenceUtil;
import com.galdarix.staff.client.callback.GetAllGroupMembers;
import com.galdarix.staff.client.entity.CrowdItem;
import com.galdarix.staff.client.entity.GroupUserInfoEntity;
import com.galdarix.staff.client.entity.TranObject;
import com.galdarix.staff.client.ui.base.BaseActionBarActivity;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

import org.talleren.baselibrary.R;

/**
 * A group's info (extra "groupId"): the members in a grid with an add and a remove cell, the
 * group's name (opens ChangeGroupNameActivity) and the "mute" and "show nicknames" settings.
 */
public class GroupInfoActity extends BaseActionBarActivity {
    private static final int REQUEST_CHANGE_NAME = 1;
    private int groupId;
    private EntityDB entityDB;
    private SocialApi socialApi;
    /**
     * Backing list of the adapter built in onCreate; showMembers clears and refills this same
     * instance instead of replacing it, then notifies the adapter.
     */
    private List<GroupUserInfoEntity> cells = new ArrayList<>();
    private GroupMembersAdapter adapter;
    private TextView groupName;
    private CompoundButton muteSwitch;
    private CompoundButton nickNameSwitch;

    @Override
    public void getMessage(TranObject msg) {
    }

    public int getGroupId() {
        return groupId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);
        setTitle(getString(R.string.group_info_title));
        groupId = extractIntentIntExtra("groupId");
        entityDB = EntityDB.getInstance(this);
        socialApi = new SocialApi(this);
        groupName = (TextView) findViewById(R.id.group_name);
        muteSwitch = (CompoundButton) findViewById(R.id.mute_switch);
        nickNameSwitch = (CompoundButton) findViewById(R.id.nickname_switch);
        // The adapter must exist before showMembers runs, which happens first in onResume, right
        // after onCreate.
        adapter = new GroupMembersAdapter(this, R.layout.item_grid_avatar, cells);
        ((GridView) findViewById(R.id.members)).setAdapter(adapter);
        findViewById(R.id.group_name_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(GroupInfoActity.this, ChangeGroupNameActivity.class)
                        .putExtra("groupId", groupId), REQUEST_CHANGE_NAME);
            }
        });
        // The group is null when it is not stored locally, and the mute switch then starts off.
        CrowdItem group = entityDB.getGroupInfo(groupId);
        muteSwitch.setChecked(group != null && group.onmute);
        nickNameSwitch.setChecked(SharePreferenceUtil.getInstance(this).getShowNickName(groupId));
        // Listeners are attached only after both setChecked calls, so setting the stored values
        // does not send requests to the server.
        muteSwitch.setOnCheckedChangeListener(onSwitch);
        nickNameSwitch.setOnCheckedChangeListener(onSwitch);
        // The members argument is not used; showMembers reads the database again, so the grid
        // shows what is stored after the pull.
        socialApi.pullCrowdUserListByGid(groupId, new GetAllGroupMembers(entityDB, groupId) {
            @Override
            public void onEnd(List<GroupUserInfoEntity> members) {
                showMembers();
            }
        });
    }

    /** Members and the group's name from the database, so added, removed or renamed show on return. */
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the grid first shows the stored members,
        // before the server's reply arrives.
        showMembers();
        CrowdItem group = entityDB.getGroupInfo(groupId);
        groupName.setText(group == null ? "" : group.name);
    }

    private void showMembers() {
        // After the stored members come two extra cells told apart by the adapter's sign ids, with
        // empty texts; for example three stored members give five cells, the last two being add
        // and remove.
        cells.clear();
        cells.addAll(entityDB.getAllGroupUserInfo(groupId));
        cells.add(new GroupUserInfoEntity(GroupMembersAdapter.PLUS_SIGN_ID, "", ""));
        cells.add(new GroupUserInfoEntity(GroupMembersAdapter.SUBTRACTION_SIGN_ID, "", ""));
        adapter.notifyDataSetChanged();
    }

    /** Sends the setting; the answer's group is stored, and a refused change is turned back. */
    private final CompoundButton.OnCheckedChangeListener onSwitch = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton button, final boolean checked) {
            BaseApi.JsonResponseResolverCallback callback = new BaseApi.JsonResponseResolverCallback() {
                @Override
                public void onDataSuccess(String jsonData, String entireJsonResponseContent, String msg) {
                    // The nickname preference is saved only on success; for either switch the
                    // group in the reply's data is parsed and stored.
                    if (button == nickNameSwitch)
                        SharePreferenceUtil.getInstance(GroupInfoActity.this).setShowNickName(groupId, checked);
                    try {
                        entityDB.saveOrUpdateGroupInfo(CrowdItem.objectFromData(jsonData));
                    } catch (DbException e) {
                        // A database failure is only printed; the switch keeps its new state.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDataError(int errorCode, String errorMsg, String content) {
                    undo(button, checked, errorMsg);
                }

                @Override
                public void onRequestFailure(int httpErrorCode, String httpErrorMsg) {
                    undo(button, checked, httpErrorMsg);
                }
            };
            // Any button other than the mute switch is treated as the nickname switch.
            if (button == muteSwitch)
                socialApi.setGroupIfMute(getUid(), groupId, checked, callback);
            else
                socialApi.setGroupShowNickName(getUid(), groupId, checked, callback);
        }
    };

    private void undo(CompoundButton button, boolean checked, String msg) {
        showToastInfo(msg);
        // The listener is removed while the switch is set back, so the revert sends no new
        // request; for example a refused mute-on shows the message, turns the switch off and
        // leaves it off.
        button.setOnCheckedChangeListener(null);
        button.setChecked(!checked);
        button.setOnCheckedChangeListener(onSwitch);
    }
}
