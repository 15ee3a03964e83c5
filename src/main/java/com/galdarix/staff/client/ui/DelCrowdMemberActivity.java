/*
 * Hosts the screen for choosing group members to remove. onCreate puts a new
 * SelectGroupMemberToRemoveFragment into the content container and gives it the "groupId" extra,
 * read through extractIntentIntExtra. type() always reports REMOVEMEMBER, and incoming TranObject
 * messages are ignored.
 */
package com.galdarix.staff.client.ui;

import android.os.Bundle;

import com.galdarix.staff.client.chat.util.EnumGroupOperation;
import com.galdarix.staff.client.entity.TranObject;
import com.galdarix.staff.client.fragment.SelectGroupMemberToRemoveFragment;
import com.galdarix.staff.client.port.OperationType;
import com.galdarix.staff.client.ui.base.BaseActionBarActivity;

import org.talleren.baselibrary.R;

public class DelCrowdMemberActivity extends BaseActionBarActivity implements OperationType {

    SelectGroupMemberToRemoveFragment removeMembersFragment = null;

    @Override
    public void getMessage(TranObject msg) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_del_crowd_member);

        removeMembersFragment = new SelectGroupMemberToRemoveFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content, removeMembersFragment)
                .commit();

        // commit() schedules the transaction rather than running it at once, so the id is set on
        // the fragment before it is attached.
        removeMembersFragment.setGroupId(extractIntentIntExtra("groupId"));
    }


    @Override
    public EnumGroupOperation type() {
        return EnumGroupOperation.REMOVEMEMBER;
    }
}
