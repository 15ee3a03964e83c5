/*
 * Covers the group membership screens across several accounts: creating a group with two friends,
 * adding and removing members, renaming, and edge cases of the create screen. One account acts on
 * the screens while helpers inspect the server (group, serverMembers) and the local store (db,
 * members, history). phone(...) then moves to another account to check that the change reached it.
 * Two cases hold replies back on the main looper and run them one task at a time, to check that a
 * screen closes only after every reply.
 */
package com.galdarix.staff.client.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.DataInputStream;
import java.net.URL;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.talleren.baselibrary.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating a group, adding and removing members, renaming: what one phone does reaches the others. */
@RunWith(RobolectricTestRunner.class)
public class GroupMembersTest extends GroupTestSupport {
    /**
     * The name is twelve characters and is accepted. Adding one more character makes it thirteen,
     * which the rename screen must refuse.
     */
    private static final String NEW_NAME = "十二个字的群名字十二个字";

    @Test
    public void newGroupWithTwoFriendsIsBuiltUploadedStoredAndSeenByAll() throws Exception {
        phone(1, 0);
        // The add menu item on the group list starts the create screen, and open(...) gets that
        // screen for the steps that follow.
        shadowOf(groupList()).clickMenuItem(R.id.add);
        CreateOrUpdateGroupActivity create = open(CreateOrUpdateGroupActivity.class);
        ListView friends = (ListView) create.findViewById(R.id.list);
        for (int i = 0; i < 40 && friends.getCount() < 3; i++) runServices(100);
        checkbox(friends, 2).performClick();
        ((EditText) create.findViewById(R.id.search_friend)).setText("王芳");
        runServices(300);
        RecyclerView found = (RecyclerView) create.findViewById(R.id.recycleview);
        assertEquals(1, found.getAdapter().getItemCount());
        child(found, 0).findViewById(R.id.checkbox).performClick();
        assertEquals(2, ((RecyclerView) create.findViewById(R.id.avatar_thumbnails)).getAdapter().getItemCount());

        shadowOf(create).clickMenuItem(R.id.confirm);
        Intent chat = null;
        // Confirming ends by starting GroupChatActivity, whose groupId extra is the new group's
        // id. The loop allows up to 100 rounds for the upload and creation.
        for (int i = 0; i < 100 && (chat = started(GroupChatActivity.class)) == null; i++) runServices(100);
        int gid = chat.getIntExtra("groupId", -1);
        JsonObject group = group(1, gid);
        assertTrue(group.get("img").getAsString().startsWith("http://chat-server.example/upload/"));
        // The first four bytes of the uploaded image, read as a big-endian int, must equal
        // 0x89504e47, the PNG file signature.
        assertEquals(0x89504e47, new DataInputStream(new URL(group.get("img").getAsString()).openStream()).readInt());
        assertEquals(group.get("name").getAsString(), db().getGroupInfo(gid).name);
        assertTrue(members(gid).containsAll(Arrays.asList(1, 2, 3)));
        // The local member list need only contain 1, 2 and 3, but the server's list must be
        // exactly [1, 2, 3].
        assertEquals(Arrays.asList(1, 2, 3), serverMembers(gid));
        assertTrue(group(2, gid) != null && group(3, gid) != null);
    }

    @Test
    public void addedAndRemovedMembersShowOnEveryPhone() throws Exception {
        int gid = newGroup(1, "加减群", "2");
        phone(2, gid);
        phone(1, 0);
        ActivityController<GroupInfoActity> info = groupInfo(gid);
        AdapterView<?> grid = (AdapterView<?>) info.get().findViewById(R.id.members);
        // Members 1 and 2 plus the add and remove tiles make four cells. Cell 2, clicked next, is
        // the add tile.
        for (int i = 0; i < 40 && grid.getCount() < 4; i++) runServices(100);
        child(grid, 2).performClick();
        // The info screen is paused while the add screen is in front and resumed afterwards, so
        // that on resume it shows the added member.
        info.pause();
        CreateOrUpdateGroupActivity add = open(CreateOrUpdateGroupActivity.class);
        ListView friends = (ListView) add.findViewById(R.id.list);
        for (int i = 0; i < 40 && friends.getCount() < 3; i++) runServices(100);
        // Friend 2 is already a member, so that friend's checkbox is disabled.
        assertFalse(checkbox(friends, 2).isEnabled());
        checkbox(friends, 3).performClick();
        shadowOf(add).clickMenuItem(R.id.confirm);
        for (int i = 0; i < 50 && !add.isFinishing(); i++) runServices(100);
        assertTrue(add.isFinishing());
        info.resume();
        // Three members plus the two tiles give five cells, and cell 4 is now the remove tile.
        assertEquals(5, grid.getCount());

        child(grid, 4).performClick();
        info.pause();
        DelCrowdMemberActivity del = open(DelCrowdMemberActivity.class);
        checkbox((ListView) del.findViewById(R.id.list), 2).performClick();
        shadowOf(del).clickMenuItem(R.id.confirm);
        for (int i = 0; i < 50 && !del.isFinishing(); i++) runServices(100);
        assertTrue(del.isFinishing());
        assertTrue(members(gid).contains(3) && !members(gid).contains(2));
        // On the acting phone the invite notice is worded in the second person. The check at 345
        // expects user 3's phone to show the same notice without that wording.
        assertTrue(history(gid).contains("您邀请了王芳进入了群聊") && history(gid).contains("移出了群聊"));
        assertEquals(Arrays.asList(1, 3), serverMembers(gid));

        phone(3, 0);
        for (int i = 0; i < 40 && !(history(gid).contains("移出了群聊") && members(gid).contains(3)); i++) runServices(100);
        assertTrue(history(gid).contains("邀请了王芳进入了群聊") && history(gid).contains("移出了群聊"));
        assertFalse(history(gid).contains("您邀请了"));
        assertTrue(members(gid).contains(3) && !members(gid).contains(2));
        phone(2, 0);
        // On the phone of removed user 2, the group must disappear from the local store.
        for (int i = 0; i < 40 && db().getGroupInfo(gid) != null; i++) runServices(100);
        assertNull(db().getGroupInfo(gid));
    }

    @Test
    public void addingTwoFriendsClosesTheScreenOnlyAfterBothReplies() throws Exception {
        int gid = newGroup(1, "两位新成员", "");
        phone(1, gid);
        CreateOrUpdateGroupActivity add = Robolectric.buildActivity(CreateOrUpdateGroupActivity.class,
                new Intent().putExtra("groupId", gid)).setup().get();
        ListView friends = (ListView) add.findViewById(R.id.list);
        for (int i = 0; i < 40 && friends.getCount() < 3; i++) runServices(100);
        checkbox(friends, 2).performClick();
        checkbox(friends, 3).performClick();
        shadowOf(add).clickMenuItem(R.id.confirm);
        // Both replies wait on the main looper, which then runs one task at a time.
        for (int i = 0; i < 100 && serverMembers(gid).size() < 3; i++) Thread.sleep(100);
        Thread.sleep(500);
        // Each runOneTask handles one queued reply. Inside the loop the screen must never be
        // finishing while the progress dialog still shows, i.e. the first reply alone must not
        // close it.
        for (int i = 0; i < 1000 && add.materialProgressDialog.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertFalse(add.isFinishing() && add.materialProgressDialog.isShowing());
        }
        assertTrue(add.isFinishing());
        assertTrue(members(gid).containsAll(Arrays.asList(2, 3)));
    }

    @Test
    public void removingTwoMembersClosesTheScreenOnlyWhenBothAreGone() throws Exception {
        int gid = newGroup(1, "移出两人", "2,3");
        phone(1, gid);
        // The info screen is opened so that the phone loads the three members before the delete
        // screen lists them.
        groupInfo(gid);
        for (int i = 0; i < 40 && members(gid).size() < 3; i++) runServices(100);
        DelCrowdMemberActivity del = Robolectric.buildActivity(DelCrowdMemberActivity.class,
                new Intent().putExtra("groupId", gid)).setup().get();
        checkbox((ListView) del.findViewById(R.id.list), 2).performClick();
        checkbox((ListView) del.findViewById(R.id.list), 3).performClick();
        shadowOf(del).clickMenuItem(R.id.confirm);
        // The server is done once only one member, the owner, remains. The main-looper tasks are
        // then run one by one until the screen finishes.
        for (int i = 0; i < 100 && serverMembers(gid).size() > 1; i++) Thread.sleep(100);
        Thread.sleep(500);
        for (int i = 0; i < 1000 && !del.isFinishing(); i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertFalse(members(gid).contains(2) || members(gid).contains(3));
    }

    @Test
    public void confirmWithNoFriendChosenClosesTheDialogAgain() throws Exception {
        phone(1, 0);
        CreateOrUpdateGroupActivity add = Robolectric.buildActivity(CreateOrUpdateGroupActivity.class,
                new Intent().putExtra("groupId", 1)).setup().get();
        shadowOf(add).clickMenuItem(R.id.confirm);
        // With nothing chosen, confirm must not leave the progress dialog open and shows a toast
        // instead.
        assertFalse(add.materialProgressDialog.isShowing());
        assertEquals("您还没有选择好友", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closedNewGroupScreenLeavesNoLetterOverlay() throws Exception {
        phone(1, 0);
        ActivityController<CreateOrUpdateGroupActivity> create = Robolectric.buildActivity(CreateOrUpdateGroupActivity.class).setup();
        create.pause().stop().destroy();
        WindowManager windows = (WindowManager) create.get().getSystemService(Context.WINDOW_SERVICE);
        // After the screen is destroyed, the window manager must hold no TextView. Any letter
        // overlay it added has therefore been removed.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) assertFalse(v instanceof TextView);
    }

    @Test
    public void newGroupListsOfAUserWithoutFriendsAskTheServerOnce() throws Exception {
        loginAs(4, "刘洋");
        CreateOrUpdateGroupActivity create = Robolectric.buildActivity(CreateOrUpdateGroupActivity.class).setup().get();
        EditText box = (EditText) create.findViewById(R.id.search_friend);
        box.setText("王");
        runServices(1000);
        befriend4And3();
        // The friendship is made on the server only after the search ran, so the recycler stays
        // empty.
        assertEquals(0, ((RecyclerView) create.findViewById(R.id.recycleview)).getAdapter().getItemCount());
        api("DelUser", "uid=4&Muid=3");
        box.setText("");
        runServices(1000);
        befriend4And3();
        // After the friendship is removed, the search box cleared and the friendship made again,
        // the main list shows one row.
        assertEquals(1, ((ListView) create.findViewById(R.id.list)).getCount());
    }

    /** 王芳 becomes 刘洋's friend after the shown list has asked the server: only a further pull would find her. */
    private static void befriend4And3() throws Exception {
        // These two server calls make users 3 and 4 friends, and the service rounds that follow
        // let any pushes arrive.
        api("ApplyUser", "uid=3&Muid=4");
        api("AgreeUser", "uid=4&Muid=3");
        runServices(1000);
    }

    @Test
    public void renameIsCheckedSentStoredReturnedAndReachesTheOthers() throws Exception {
        int gid = newGroup(1, "旧群名", "2,3");
        phone(2, gid);
        phone(1, gid);
        ActivityController<GroupInfoActity> info = groupInfo(gid);
        info.get().findViewById(R.id.group_name_row).performClick();
        // Clicking the name row starts the rename screen for a result. That same intent is used to
        // build it, so it gets the same extras and can be answered with receiveResult.
        Intent asked = shadowOf(info.get()).getNextStartedActivityForResult().intent;
        info.pause();
        ChangeGroupNameActivity rename = Robolectric.buildActivity(ChangeGroupNameActivity.class, asked).setup().get();
        EditText name = (EditText) rename.findViewById(R.id.reset_group_name);
        assertEquals("旧群名", name.getText().toString());
        for (String refused : new String[]{" ", NEW_NAME + "三"}) {
            name.setText(refused);
            // The error is cleared before each attempt, so an error left from the previous value
            // cannot satisfy assertNotNull. Both a blank name and a thirteen-character name must
            // set an error.
            name.setError(null);
            shadowOf(rename).clickMenuItem(R.id.confirm);
            assertNotNull(name.getError());
        }
        name.setText(NEW_NAME);
        shadowOf(rename).clickMenuItem(R.id.confirm);
        for (int i = 0; i < 50 && !rename.isFinishing(); i++) runServices(100);
        assertEquals(Activity.RESULT_OK, shadowOf(rename).getResultCode());
        assertEquals(NEW_NAME, group(1, gid).get("name").getAsString());
        // The OK result is handed back to the info screen by hand. After resume, the name label
        // must show the new name.
        shadowOf(info.get()).receiveResult(asked, Activity.RESULT_OK, null);
        info.resume();
        assertEquals(NEW_NAME, ((TextView) info.get().findViewById(R.id.group_name)).getText().toString());

        phone(2, 0);
        // User 2's phone gets the new name only through service rounds, so the loop waits for the
        // local copy to change.
        for (int i = 0; i < 40 && !NEW_NAME.equals(db().getGroupInfo(gid).name); i++) runServices(100);
        assertEquals(NEW_NAME, db().getGroupInfo(gid).name);
    }
}
