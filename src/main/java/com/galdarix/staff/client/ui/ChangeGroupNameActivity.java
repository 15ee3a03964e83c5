/*
 * Screen for renaming a group: it reads the group id from the intent, loads the group from the
 * local database and shows its current name. The confirm menu item validates the trimmed text and
 * sends it to the server. Only after the server accepts does it rename the group locally, update
 * any recent-chat entry, broadcast the change to members and finish with RESULT_OK.
 */
package com.galdarix.staff.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.galdarix.staff.client.api.BaseApi;
import com.galdarix.staff.client.api.SocialApi;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.chat.ParseToObject;
import com.galdarix.staff.client.util.SendBroadcast;
import com.galdarix.staff.client.entity.CrowdItem;
import com.galdarix.staff.client.entity.CustomGroupPushEntity;
import com.galdarix.staff.client.entity.TranObject;
import com.galdarix.staff.client.ui.base.BaseActionBarActivity;

import org.talleren.baselibrary.R;

/**
 * 群名称修改界面
 */
public class ChangeGroupNameActivity extends BaseActionBarActivity {

    EditText resetGroupName;

    /**
     * The value -1 marks an unknown group; the group record is loaded only for other values.
     */
    int groupId;

    private SocialApi socialApi;

    private EntityDB entityDB;
    /**
     * Its describe and img are sent unchanged with the new name, so the update changes only the
     * name.
     */
    private CrowdItem group;

    /**
     * Incoming messages are ignored on this screen.
     */
    @Override
    public void getMessage(TranObject msg) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_group_name);
        resetGroupName = (EditText) findViewById(R.id.reset_group_name);
        entityDB = EntityDB.getInstance(this);
        socialApi = new SocialApi(this);

        Intent intent = getIntent();
        if (intent.hasExtra("groupId")) {
            groupId = intent.getIntExtra("groupId", -1);
        }
        if (groupId != -1) {
            group = entityDB.getGroupInfo(groupId);
            resetGroupName.setText(group.name);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.confirm) {
            // Trimmed first, so "  Team " submits "Team" and text made only of spaces counts as
            // empty.
            submit(resetGroupName.getText().toString().trim());
        }
        // Other items, such as the home button, are still handled by the superclass.
        return super.onOptionsItemSelected(item);
    }

    // 修改群名称
    private void submit(final String resetName) {
        if (TextUtils.isEmpty(resetName)) {
            resetGroupName.setError("要修改的名称不能为空");
        } else if (resetName.length() > 12) {
            resetGroupName.setError("群名称不能超过12位");
        } else {
            startMaterialProgressDialog("正在提交...");
            socialApi.updateCrowd(getUid(), resetName, group.describe,
                    group.img, groupId,
                    new BaseApi.JsonResponseResolverCallback() {
                        @Override
                        public void onDataSuccess(String jsonData,
                                                  String entireJsonResponseContent, String msg) {
                            Log.i("change name:", "group:" + group.toString());
                            // The local database changes only after the server confirms, so a
                            // failed request leaves the stored name as it was.
                            entityDB.changeGroupName(group.id, resetName);
                            Log.i("change name:", "group:" + group.toString());
                            boolean isHasRencentInfo = entityDB
                                    .isRecentInfoHasId(groupId);
                            // Only an existing recent-chat entry is updated; none is created here.
                            if (isHasRencentInfo) {
                                entityDB.updateRecentMsgUserInfo(groupId,
                                        resetName, group.img);
                            }
                            // Members are notified before the dialog closes and the screen
                            // finishes.
                            sendThisChangeToMembers(resetName);
                            stopMaterialProgressDialog();
                            showToastInfo(msg);
                            closeActivity();
                        }

                        @Override
                        public void onDataError(int errorCode,
                                                String errorMsg, String entireResultStr) {
                            // On either failure the dialog is dismissed but the screen stays open,
                            // so the user can edit the name and retry.
                            showToastInfo(errorMsg);
                            stopMaterialProgressDialog();
                        }

                        @Override
                        public void onRequestFailure(int httpErrorCode,
                                                     String httpErrorMsg) {
                            showToastInfo(httpErrorMsg);
                            stopMaterialProgressDialog();
                        }
                    });
        }

    }

    // 关闭当前Activity
    private void closeActivity() {
        // 以RESULT_OK返回上层
        setResult(RESULT_OK);
        // The caller receives RESULT_OK and can refresh its own view of the group.
        finish();
    }

    // 发送群信息改变的广播
    private void sendThisChangeToMembers(String groupName) {
        CustomGroupPushEntity customGroupPushEntity = ParseToObject
                .changeGroupNameObject(this, groupId, getBaseActivity().getUid(),
                        groupName);
        // When no push entity is built, no broadcast is sent.
        if (customGroupPushEntity != null) {
            SendBroadcast.sendBroadcastUser(this, customGroupPushEntity);
        }
    }

}
