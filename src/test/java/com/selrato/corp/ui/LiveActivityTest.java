/*
 * Exercises LiveActivity's broadcast and record controls and PlayingLiveActivity's player, with
 * the seeded server holding each room's state. open() builds LiveActivity for a room and swaps the
 * SrsPublisher's RTMP and record handlers for subclasses. Those subclasses append an entry to
 * events and then call the original behaviour. Tests click buttons, run services or idle the main
 * looper, and then compare the events list, the button texts and the server's room record.
 * Playback relies on ShadowMediaPlayer being told about the room's RTMP URL before the viewer
 * starts. publisherSetting reads private publisher fields by reflection.
 */
package com.selrato.corp.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;

import com.github.faucamp.simplertmp.RtmpHandler;
import com.google.gson.JsonObject;
import com.selrato.corp.AppTestSupport;
import com.selrato.corp.QTVLiveApp;
import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.ossrs.yasea.SrsPublisher;
import net.ossrs.yasea.SrsRecordHandler;
import net.ossrs.yasea.demo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Broadcasting (LiveActivity, /live/publish) and watching a room (PlayingLiveActivity). */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest extends AppTestSupport {
    /** What the publisher was asked to do, as its handlers heard it. */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        install();
        loginCookies(1, "zhangwei");
    }

    @After
    public void tearDown() {
        stopServices();
    }

    @Test
    public void hostPublishesAndStopsAndAViewerPlaysTheRoom() throws Exception {
        // The room's start time is kept to show that publishing writes a new one.
        String startedBefore = server.room(1).get("starttime").getAsString();
        LiveActivity live = open(1).get();
        Button publish = (Button) live.findViewById(R.id.publish);
        publish.performClick();
        runServices(1000);
        // A room's stream URL is the app's RTMP prefix followed by the room id, 1 here.
        String url = QTVLiveApp.rtmpPrefix() + 1;
        // Publishing gives exactly one event, the connect to the room's URL.
        assertEquals(Arrays.asList("publish " + url), events);
        JsonObject room = server.room(1);
        // While live, the room's state on the server is 1 and the button reads "停播".
        assertEquals(1, room.get("state").getAsInt());
        assertNotEquals(startedBefore, room.get("starttime").getAsString());
        assertEquals("停播", publish.getText().toString());

        // The Intent PlayingLiveActivity.start sends is captured and used to build the viewer.
        PlayingLiveActivity.start(live, 1);
        Intent watch = shadowOf(live).getNextStartedActivity();
        // the player can only open what it is asked for: the host's room
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        PlayingLiveActivity viewer = Robolectric.buildActivity(PlayingLiveActivity.class, watch).setup().get();
        runServices(500);
        assertEquals(NormalGSYVideoPlayer.CURRENT_STATE_PLAYING, viewer.mVideoView.getCurrentState());

        live.findViewById(R.id.stop).performClick();
        runServices(1000);
        // Stopping adds "stop". The server sets state 0 and a non-empty stop time, and the button
        // reverts to "发布".
        assertEquals(Arrays.asList("publish " + url, "stop"), events);
        room = server.room(1);
        assertEquals(0, room.get("state").getAsInt());
        assertNotEquals("", room.get("stoptime").getAsString());
        assertEquals("发布", publish.getText().toString());
    }

    @Test
    public void recordButtonStartsPausesAndResumesOneRecording() throws Exception {
        ActivityController<LiveActivity> controller = open(1);
        Button record = (Button) controller.get().findViewById(R.id.record);
        record.performClick();
        // Idling the main looper lets the button text and the handler event catch up with the
        // click.
        ShadowLooper.idleMainLooper();
        assertEquals("暂停", record.getText().toString());
        assertEquals(1, events.size());
        // The recorded path names a file that exists once recording starts.
        assertTrue(new File(events.get(0).substring("record ".length())).isFile());

        record.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("恢复", record.getText().toString());
        // The second click pauses recording, adding "pause", and the button offers "恢复".
        assertEquals(Arrays.asList(events.get(0), "pause"), events);
        controller.pause().resume(); // leaving and coming back keeps the recording paused
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(events.get(0), "pause"), events);

        record.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("暂停", record.getText().toString());
        // The third click resumes the same recording. No new "record" entry appears and the list
        // ends with "resume".
        assertEquals(Arrays.asList(events.get(0), "pause", "resume"), events);
    }

    @Test
    public void stoppingTheLiveEndsItsRecordingSoBackClosesAndANewRecordingStarts() throws Exception {
        LiveActivity live = open(1).get();
        live.findViewById(R.id.publish).performClick();
        runServices(500);
        Button record = (Button) live.findViewById(R.id.record);
        record.performClick();
        live.findViewById(R.id.stop).performClick();
        runServices(500);
        // Entries 0 and 1 are the publish and the record start. Stopping the live ends both, in
        // the order stop then finish, and the record button is reset to "录像".
        assertEquals(Arrays.asList("stop", "finish"), events.subList(2, 4));
        assertEquals("录像", record.getText().toString());

        live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With nothing live, back asks for no confirmation and finishes the screen.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(live.isFinishing());

        // Recording again starts a new file, seen as a fifth entry starting with "record ".
        record.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("暂停", record.getText().toString());
        assertEquals(5, events.size());
        assertTrue(events.get(4).startsWith("record "));
    }

    @Test
    public void aRotationKeepsTheLiveAndItsRecordingGoing() throws Exception {
        ActivityController<LiveActivity> controller = open(1);
        LiveActivity live = controller.get();
        ((CheckBox) live.findViewById(R.id.record_when_living)).setChecked(true);
        live.findViewById(R.id.publish).performClick();
        runServices(500);
        // With record_when_living checked, publishing also starts a recording, so there are two
        // entries: the publish and the record start.
        assertEquals(2, events.size());
        assertTrue(new File(events.get(1).substring("record ".length())).isFile());

        Configuration portrait = new Configuration(live.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        // Changing the orientation to portrait leaves the same activity instance in place. Live
        // and recording continue and no handler event is added.
        controller.configurationChange(portrait);
        ShadowLooper.idleMainLooper();
        assertSame(live, controller.get());
        assertTrue(live.isPublishingLive);
        assertEquals("停播", ((Button) live.findViewById(R.id.publish)).getText().toString());
        assertEquals(2, events.size());

        live.findViewById(R.id.stop).performClick();
        runServices(500);
        // Stopping ends both the live and the recording, adding "stop" then "finish".
        assertEquals(Arrays.asList(events.get(0), events.get(1), "stop", "finish"), events);
    }

    @Test
    public void aDefinitionButtonSetsThePublishersOutputSize() throws Exception {
        LiveActivity live = open(1).get();
        live.findViewById(R.id.high_definition).performClick();
        // The high definition button sets the publisher's output size to 720 wide by 1280 high.
        assertEquals("720x1280", publisherSetting(live, "outputWidth") + "x" + publisherSetting(live, "outputHeight"));
    }

    @Test
    public void theTitleBarsPlayButtonPlaysAPausedRoomAndClosingReleasesThePlayer() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(QTVLiveApp.rtmpPrefix() + 1), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent watch = new Intent(RuntimeEnvironment.getApplication(), PlayingLiveActivity.class).putExtra("userId", 1);
        ActivityController<PlayingLiveActivity> controller = Robolectric.buildActivity(PlayingLiveActivity.class, watch).setup();
        PlayingLiveActivity viewer = controller.get();
        runServices(500);
        // The player's start button pauses the playing room.
        viewer.mVideoView.getStartButton().performClick();
        assertEquals(NormalGSYVideoPlayer.CURRENT_STATE_PAUSE, viewer.mVideoView.getCurrentState());
        // The title bar's playButton resumes it.
        viewer.findViewById(R.id.playButton).performClick();
        runServices(500);
        assertEquals(NormalGSYVideoPlayer.CURRENT_STATE_PLAYING, viewer.mVideoView.getCurrentState());

        controller.pause().stop().destroy();
        // Destroying the screen returns the player to its normal (idle) state.
        assertEquals(NormalGSYVideoPlayer.CURRENT_STATE_NORMAL, viewer.mVideoView.getCurrentState());
    }

    /** A setting the publisher keeps, as its stand-in holds it. */
    private static Object publisherSetting(LiveActivity live, String name) throws Exception {
        // mPublisher is private to LiveActivity, and the size settings are private to
        // SrsPublisher, so both are reached by reflection.
        Field publisher = LiveActivity.class.getDeclaredField("mPublisher");
        publisher.setAccessible(true);
        Field setting = SrsPublisher.class.getDeclaredField(name);
        setting.setAccessible(true);
        return setting.get(publisher.get(live));
    }

    /** The broadcast screen for a room, as the host's title bar button opens it, with the publisher's
     * handlers heard by this test. */
    private ActivityController<LiveActivity> open(int roomId) throws Exception {
        // LiveActivity takes its room from the "roomId" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class).putExtra("roomId", roomId);
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        LiveActivity live = controller.get();
        Field field = LiveActivity.class.getDeclaredField("mPublisher");
        field.setAccessible(true);
        SrsPublisher publisher = (SrsPublisher) field.get(live);
        // The handlers are replaced after setup, so events starts empty. Each override records its
        // event before calling super, so LiveActivity still gets every callback.
        publisher.setRtmpHandler(new RtmpHandler(live) {
            @Override
            public void notifyRtmpConnecting(String url) {
                // A connect attempt is recorded as "publish" followed by the URL.
                events.add("publish " + url);
                super.notifyRtmpConnecting(url);
            }

            @Override
            public void notifyRtmpStopped() {
                events.add("stop");
                super.notifyRtmpStopped();
            }
        });
        publisher.setRecordHandler(new SrsRecordHandler(live) {
            @Override
            public void notifyRecordStarted(String path) {
                // A started recording is recorded with its file path, which the tests turn back
                // into a File.
                events.add("record " + path);
                super.notifyRecordStarted(path);
            }

            @Override
            public void notifyRecordPause() {
                events.add("pause");
                super.notifyRecordPause();
            }

            @Override
            public void notifyRecordResume() {
                events.add("resume");
                super.notifyRecordResume();
            }

            @Override
            public void notifyRecordFinished(String path) {
                events.add("finish");
                super.notifyRecordFinished(path);
            }
        });
        return controller;
    }
}
