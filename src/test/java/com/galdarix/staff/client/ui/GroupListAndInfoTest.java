/*
 * Exercises the group list under the contacts header and a group's info screen, using the group
 * helpers and phone(...) set-up inherited from GroupTestSupport. The first case checks that
 * managed groups come before joined ones and have section headers, that typed text filters the
 * list without regard to case and highlights the match, and that a click opens the group chat. The
 * second reads the member grid with its add and remove tiles, saves two switches both locally and
 * on the server, and checks that a switch change the server refuses is turned back.
 */
package com.galdarix.staff.client.ui;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.staff.client.app.SharePreferenceUtil;
import com.galdarix.staff.client.entity.CrowdItem;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.talleren.baselibrary.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The group list of the contacts header, and a group's info screen. */
@RunWith(RobolectricTestRunner.class)
public class GroupListAndInfoTest extends GroupTestSupport {

    @Test
    public void groupListPutsMyGroupsFirstAndFiltersByTheTypedText() throws Exception {
        // User 2 creates the first group and user 1 the second, so from user 1's phone one group
        // is joined and the other is managed.
        int joined = newGroup(2, "Book Club", "1"), mine = newGroup(1, "Hiking Team", "3");
        phone(1, 0);
        Activity shell = groupList();
        ListView list = (ListView) shell.findViewById(R.id.crowd_list);
        for (int i = 0; i < 40 && list.getCount() < 3; i++) runServices(100);
        // ids starts with a comma and gets one after each id. Searching for ",id," then cannot
        // match a longer id, e.g. ",12," is not found in ",112,".
        StringBuilder ids = new StringBuilder(","), kinds = new StringBuilder(), headers = new StringBuilder();
        for (int p = 0; p < list.getCount(); p++) {
            CrowdItem g = (CrowdItem) list.getItemAtPosition(p);
            ids.append(g.id).append(',');
            // 'M' marks a group whose cid equals 1, the phone's user, and 'J' marks any other.
            kinds.append(g.cid == 1 ? 'M' : 'J');
            TextView header = (TextView) list.getAdapter().getView(p, null, list).findViewById(R.id.item_extra_intro);
            // A header is visible only at the start of a section. Its text and position are
            // recorded: with kinds "MMJ" the expected string is the managed header plus "0;" and
            // the joined header plus "2;".
            if (header.getVisibility() == View.VISIBLE) headers.append(header.getText()).append(p).append(';');
        }
        assertTrue(ids.indexOf("," + joined + ",") >= 0 && ids.indexOf("," + mine + ",") >= 0);
        // M+J+ requires at least one group of each kind, with every managed group before every
        // joined one.
        assertTrue(kinds.toString(), kinds.toString().matches("M+J+"));
        assertEquals("我管理的群0;我加入的群" + kinds.indexOf("J") + ";", headers.toString());

        ((EditText) shell.findViewById(R.id.search_user)).setText("bOOk");
        runServices(200);
        assertEquals(1, list.getCount());
        assertEquals(joined, ((CrowdItem) list.getItemAtPosition(0)).id);
        Spanned shown = (Spanned) ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.crowd_name)).getText();
        ForegroundColorSpan mark = shown.getSpans(0, shown.length(), ForegroundColorSpan.class)[0];
        assertEquals(Arrays.asList(0, 4), Arrays.asList(shown.getSpanStart(mark), shown.getSpanEnd(mark)));
        child(list, 0).performClick();
        assertEquals(joined, started(GroupChatActivity.class).getIntExtra("groupId", -1));
    }

    @Test
    public void groupInfoShowsTheGridAndSendsItsSwitchesTurningBackARefusal() throws Exception {
        int gid = newGroup(1, "设置群", "2");
        phone(1, gid);
        Activity info = groupInfo(gid).get();
        AdapterView<?> grid = (AdapterView<?>) info.findViewById(R.id.members);
        // The group has members 1 and 2, so the grid needs four cells: two members, then the add
        // tile at 2 and the remove tile at 3.
        for (int i = 0; i < 40 && grid.getCount() < 4; i++) runServices(100);
        ImageView add = (ImageView) child(grid, 2).findViewById(R.id.avatar_thumbnail);
        ImageView remove = (ImageView) child(grid, 3).findViewById(R.id.avatar_thumbnail);
        runServices(500);
        // getCreatedFromResId confirms that cells 2 and 3 show the add and remove drawables.
        assertEquals(R.drawable.add_grid, shadowOf(add.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.sub_grid, shadowOf(remove.getDrawable()).getCreatedFromResId());
        // Cell 1 is member 2, so clicking it opens that user's profile.
        child(grid, 1).performClick();
        assertEquals(2, started(PersonalFolderActivity.class).getIntExtra("userId", -1));

        CompoundButton mute = (CompoundButton) info.findViewById(R.id.mute_switch);
        CompoundButton nick = (CompoundButton) info.findViewById(R.id.nickname_switch);
        // One switch at a time: each answer carries the whole group, and the later one is stored.
        mute.performClick();
        for (int i = 0; i < 50 && !db().getGroupInfo(gid).onmute; i++) runServices(100);
        nick.performClick();
        // The nickname switch may start either on or off. The loop therefore waits until the
        // stored preference equals whatever the switch shows now.
        for (int i = 0; i < 50 && SharePreferenceUtil.getInstance(info).getShowNickName(gid) != nick.isChecked(); i++) runServices(100);
        assertTrue(db().getGroupInfo(gid).onmute);
        // group(1, gid) is the server's copy, so both switches are checked there as well as on the
        // phone.
        assertTrue(group(1, gid).get("onmute").getAsBoolean());
        assertEquals(nick.isChecked(), SharePreferenceUtil.getInstance(info).getShowNickName(gid));
        assertEquals(nick.isChecked(), group(1, gid).get("onnickname").getAsBoolean());

        // With user 1 removed from the group on the server, the next mute change is refused. The
        // switch, which was on, must end up on again.
        api("DelUserCrowd", "Uid=1&id=" + gid);
        mute.performClick();
        for (int i = 0; i < 50 && !mute.isChecked(); i++) runServices(100);
        assertTrue(mute.isChecked());
    }
}
