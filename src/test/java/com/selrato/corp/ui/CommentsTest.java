/*
 * Exercises the comment list of a live room's PlayingLiveActivity and the CommentReplyActivity of
 * one comment against the seeded server, switching between users. Helpers find a list row by its
 * comment_text. They send through the comment_edit and submit_comment views and delete through the
 * menu a long press opens. Each step waits on runServices(800) for the server round trip. Tests
 * check nicknames, like and reply counts, the like icon's resource, and that only a user's own
 * entries can be deleted. Other tests cover paging with twelve comments posted straight to the
 * server, deleting the same comment twice, and parsing a failed answer.
 */
package com.selrato.corp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selrato.corp.AppTestSupport;
import com.selrato.corp.capp.R;
import com.selrato.corp.entity.ReplyResponse;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Comments on host 1's room and a comment's replies, as two users see them (seed comment 1 by user 2,
 * with reply 2 by user 1). */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest extends AppTestSupport {

    @Before
    public void setUp() throws Exception {
        install();
    }


    @After
    public void tearDown() {
        stopServices();
    }

    private static ActivityController<PlayingLiveActivity> openRoom(int host) throws Exception {
        // The room is chosen by the host's user id in the "userId" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayingLiveActivity.class).putExtra("userId", host);
        ActivityController<PlayingLiveActivity> room = Robolectric.buildActivity(PlayingLiveActivity.class, intent).setup();
        // 800 gives the first page of comments time to load before a test reads the list.
        runServices(800);
        return room;
    }

    private static ViewGroup comments(PlayingLiveActivity room) {
        // The scroll view's only child is the list, whose children are the rows.
        return (ViewGroup) ((ViewGroup) room.findViewById(R.id.content_scroll_field)).getChildAt(0);
    }

    /** The row of a list whose text is the given one, or null. */
    private static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without a comment_text view are skipped. contentEquals compares the text to
            // the view's CharSequence. The first matching row is returned.
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.comment_text);
            if (t != null && text.contentEquals(t.getText())) return list.getChildAt(i);
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int thumb(View row) {
        // The like icon is the left compound drawable. Its source resource tells a liked thumb
        // (blue) from an unliked one (black).
        return shadowOf(((TextView) row.findViewById(R.id.likes_count)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    private static void send(Activity screen, String text) throws Exception {
        ((EditText) screen.findViewById(R.id.comment_edit)).setText(text);
        screen.findViewById(R.id.submit_comment).performClick();
        runServices(800);
    }

    /** Long-presses a row: the delete menu it opens, or null. */
    private static AlertDialog longPress(View row) {
        // A long press that opens nothing leaves the latest dialog unchanged, so the result is
        // null. A new dialog that is not showing also gives null.
        Dialog before = ShadowDialog.getLatestDialog();
        row.performLongClick();
        Dialog after = ShadowDialog.getLatestDialog();
        return after != before && after.isShowing() ? (AlertDialog) after : null;
    }

    private static void delete(View row) throws Exception {
        AlertDialog menu = longPress(row);
        assertNotNull(menu);
        // Item 0 of the menu is clicked, and it is taken as the delete entry.
        menu.getListView().performItemClick(null, 0, 0);
        runServices(800);
    }

    @Test
    public void twoUsersCommentLikeReplyAndDeleteInARoom() throws Exception {
        // nanoTime makes each text unique, so row() finds this test's comment and no other with
        // the same words.
        String mine = "第一条评论 " + System.nanoTime(), other = "我也来了 " + System.nanoTime();
        loginAs(2, "李娜");
        ActivityController<PlayingLiveActivity> room2 = openRoom(1);
        assertNotNull(row(comments(room2.get()), "主播晚上好！"));
        send(room2.get(), mine);
        View row = row(comments(room2.get()), mine);
        assertEquals("李娜", text(row, R.id.nickname));
        assertEquals("0", text(row, R.id.likes_count));
        // Sending clears the edit field.
        assertEquals("", ((TextView) room2.get().findViewById(R.id.comment_edit)).getText().toString());

        loginAs(3, "王芳");
        PlayingLiveActivity room3 = openRoom(1).get();
        row = row(comments(room3), mine);
        // User 3 gets no delete menu on user 2's comment.
        assertNull(longPress(row));
        row.findViewById(R.id.likes_count).performClick();
        // The thumb turns blue at once on the click, before the server has answered. The count
        // changes only after the wait.
        assertEquals(R.drawable.ic_thumb_up_blue_wrapper, thumb(row));
        runServices(800);
        // The row is looked up again after the wait rather than reusing the old view.
        row = row(comments(room3), mine);
        assertEquals("1", text(row, R.id.likes_count));
        assertEquals(R.drawable.ic_thumb_up_blue_wrapper, thumb(row));
        row.findViewById(R.id.comment_count).performClick();
        // Tapping a row's comment count puts the edit field in reply mode, as its hint shows.
        // After sending, the hint returns to the comment hint and the reply count reads 1.
        assertEquals(room3.getString(R.string.comment_reply_hint), ((EditText) room3.findViewById(R.id.comment_edit)).getHint().toString());
        send(room3, "回复一下");
        assertEquals("1", text(row(comments(room3), mine), R.id.comment_count));
        assertEquals(room3.getString(R.string.comment_hint), ((EditText) room3.findViewById(R.id.comment_edit)).getHint().toString());
        send(room3, other);

        // User 2 comes back to the room: a row now holding user 3's comment offers no delete.
        loginAs(2, "李娜");
        // The room is taken through stop, restart and resume after the login changes so it loads
        // the list again as user 2.
        room2.pause().stop().restart().start().resume();
        runServices(800);
        ViewGroup list = comments(room2.get());
        assertNull(longPress(row(list, other)));
        row = row(list, mine);
        assertEquals("1", text(row, R.id.likes_count));
        assertEquals("1", text(row, R.id.comment_count));
        // User 2 did not like the comment, so the thumb is black even though its count is 1.
        assertEquals(R.drawable.ic_thumb_up_black_24dp, thumb(row));
        delete(row);
        assertNull(row(comments(room2.get()), mine));
        // A freshly opened room no longer has the comment, so the delete reached the server.
        assertNull(row(comments(openRoom(1).get()), mine));
    }

    /** Another phone's comment on a host's room, sent straight to the server. */
    private static void commentFromPeer(int uid, int host, String content) throws Exception {
        // The parameters are the sender (uid), the host's room (id) and the URL-encoded content,
        // with buid and commentid set to 0.
        HttpURLConnection http = (HttpURLConnection) new URL("http://api.tvstation.example/Mobile/Api/addComment?type=live&buid=0&commentid=0&uid="
                + uid + "&id=" + host + "&content=" + URLEncoder.encode(content, "UTF-8")).openConnection();
        assertEquals(200, http.getResponseCode());
        http.disconnect();
    }

    @Test
    public void theListLoadsTheNextPageAtItsEnd() throws Exception {
        // Twelve comments are posted on host 4's room, "第1条" being the oldest.
        for (int i = 1; i <= 12; i++) commentFromPeer(2, 4, "第" + i + "条");
        loginCookies(3, "王芳");
        PlayingLiveActivity room = openRoom(4).get();
        ViewGroup list = comments(room);
        NestedScrollView scroll = (NestedScrollView) room.findViewById(R.id.content_scroll_field);
        // The first page shows 10 comments plus one child that has no comment_text. The newest
        // come first, so "第12条" through "第3条" are shown and "第2条" is not.
        assertEquals(1 + 10, list.getChildCount());
        assertNotNull(row(list, "第12条"));
        assertNull(row(list, "第2条"));

        // Scrolling to the list's height reaches its end and loads the next page, which holds the
        // remaining 2 comments.
        scroll.scrollTo(0, list.getHeight());
        runServices(800);
        assertEquals(1 + 12, list.getChildCount());
        assertNotNull(row(list, "第1条"));
        // Reaching the end again, with no more pages, adds nothing, so the count stays at 1 + 12.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, list.getHeight());
        runServices(800);
        assertEquals(1 + 12, list.getChildCount());
    }

    @Test
    public void aTappedCommentOpensItsRepliesWhereOnlyOwnRepliesAreDeleted() throws Exception {
        String mine = "谢谢 " + System.nanoTime(), other = "同感 " + System.nanoTime();
        loginAs(1, "张伟");
        row(comments(openRoom(1).get()), "主播晚上好！").performClick();
        // Tapping seed comment 1 starts CommentReplyActivity with that comment's id in
        // "commentId".
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommentReplyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("commentId", 0));
        CommentReplyActivity replies = Robolectric.buildActivity(CommentReplyActivity.class, next).setup().get();
        runServices(800);
        ViewGroup list = (ViewGroup) replies.findViewById(R.id.reply_list);
        // The reply screen lists the comment itself (by user 2) next to its seeded reply (by user
        // 1).
        assertEquals("李娜", text(row(list, "主播晚上好！"), R.id.nickname));
        assertEquals("张伟", text(row(list, "欢迎欢迎"), R.id.nickname));

        send(replies, mine);
        assertEquals("张伟", text(row(list, mine), R.id.nickname));
        // User 1 deletes the seeded reply, which is user 1's own.
        delete(row(list, "欢迎欢迎"));
        assertNull(row(list, "欢迎欢迎"));

        // The login changes while the reply screen stays open. The reply user 3 sends shows up,
        // but user 3 gets no delete menu on user 1's reply, and that reply stays in the list.
        loginAs(3, "王芳");
        send(replies, other);
        assertNotNull(row(list, other));
        assertNull(longPress(row(list, mine)));
        assertNotNull(row(list, mine));
    }

    @Test
    public void deletingACommentThatAnotherScreenDeletedShowsTheServersAnswer() throws Exception {
        String mine = "删两次 " + System.nanoTime();
        loginCookies(2, "李娜");
        PlayingLiveActivity first = openRoom(1).get();
        send(first, mine);
        // The second screen opens after the send, so both screens show the comment.
        PlayingLiveActivity second = openRoom(1).get();
        delete(row(comments(first), mine));
        // The first delete removes the comment on the server. The second screen still shows it, so
        // its delete gets the server's failure message, which is shown as a toast.
        delete(row(comments(second), mine));
        assertEquals("评论不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theServersAnswerForAMissingCommentIsLeftUnwired() {
        // A failed answer has a result of 0 and a message but no data. autoWireUsers must run on
        // it without throwing and leave data null.
        ReplyResponse answer = ReplyResponse.objectFromData("{\"result\":0,\"msg\":\"评论不存在\"}");
        answer.autoWireUsers();
        assertNull(answer.data);
    }
}
