/*
 * Drives a camera live-stream screen. It builds a SrsPublisher over the camera view, wires the
 * bitrate, definition, encoder, camera, torch, mute and record controls to it, and publishes to an
 * RTMP URL built from the room id, or from the user id when there is no room id. onCreate binds
 * the labels and the encoder button before initPublisher runs, because initPublisher and the
 * refresh methods it calls write to them. The flags isPublishingLive, isRecording and
 * isPauseRecording are shared state that refreshBitrate, stopLiving, getOut and the lifecycle
 * methods read to decide which publisher calls to repeat. Encoder, recorder and RTMP events come
 * back through the listener methods and only change the scrolling warning text.
 */
package com.selrato.corp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.github.faucamp.simplertmp.RtmpHandler;
import com.orhanobut.logger.Logger;
import com.selrato.corp.QTVLiveApp;
import com.selrato.corp.entity.LiveListResponse;
import com.selrato.corp.ui.presenter.LiveListGridPresenter;
import com.selrato.corp.ui.views.ListIndexScene;
import com.selrato.corp.utils.QTVUtils;
import com.selrato.corp.views.AutoHorizontalScrollTextView;

import java.io.IOException;
import java.net.SocketException;
import java.util.Date;
import java.util.List;

import net.ossrs.yasea.SrsCameraView;
import net.ossrs.yasea.SrsEncodeHandler;
import net.ossrs.yasea.SrsPublisher;
import net.ossrs.yasea.SrsRecordHandler;
import net.ossrs.yasea.demo.R;

/**
 * Registered with ARouter under "/live/publish". The roomId field is filled by ARouter injection
 * in onCreate, with the plain intent extra as a fallback.
 */
@Route(path = "/live/publish")
public class LiveActivity extends AppCompatActivity implements RtmpHandler.RtmpListener, SrsRecordHandler.SrsRecordListener, SrsEncodeHandler.SrsEncodeListener
    ,ListIndexScene{
    private static final String TAG = "Live";

    /**
     * If injection leaves this zero or negative, onCreate reads the "roomId" extra with a default
     * of -1. If the value is still not positive, the stream name becomes the user id.
     */
    @Autowired(name="roomId")
    int roomId = 0;

    /**
     * Created in onCreate with this activity as its scene. startLiving and stopLiving report the
     * live state to it, and onDestroy calls stopLive again.
     */
    LiveListGridPresenter liveListGridPresenter = null;
    private Toolbar toolbar;
    private DrawerLayout drawer;
    private FrameLayout menuindrawer;
    private ConstraintLayout overlaybuttons;
    private Button publish,swCamera,swEncode,record,stop,menuotherfunctions;
    private Button mutesound, flashlightswitcher,sharelive;
    private Button lowdefinition, highdefinition, superhighdefinition;
    private TextView currentrate, currentdefinition;
    /**
     * Presets from 600 to 2500 Kbps. onCreate makes the 1200, 1800 and 2500 buttons invisible, so
     * only 600, 800 and 1000 can be tapped.
     */
    private Button rate600, rate800, rate1000, rate1200, rate1800, rate2500;
    private CheckBox recordwhenliving;
    private AutoHorizontalScrollTextView warning;
    SrsCameraView cameraView;

    PowerManager pm;
    PowerManager.WakeLock mWakeLock;

    private SrsPublisher mPublisher;

    /**
     * Assigned twice in onCreate: first from the "rtmpUrl" extra, then unconditionally from
     * QTVLiveApp.rtmpPrefix() plus a room id or uid. The extra's value is therefore always
     * replaced.
     */
    private String rtmpUrl = "";
    /**
     * Evaluated once, when the activity instance is constructed. generateRecordPath appends each
     * recording's file name to it.
     */
    private String recDirectory = Environment.getExternalStorageDirectory().getPath();
    private String recFile = "";
    /**
     * Read once in onCreate. False requests fixed landscape; true lets the sensor choose any
     * orientation.
     */
    public boolean sensor = false;
    public boolean isPublishingLive = false;
    public boolean isFrontCamera = true;
    public boolean isRecording = false;
    public boolean isPauseRecording = false;
    /**
     * Tracks which encoder the swEncode button last selected. initPublisher leaves it true, with
     * the button label "硬编".
     */
    public boolean isHardwareEncording = false;
    /**
     * Read at construction. With only one camera, the switch button asks for the back camera on
     * every tap.
     */
    int numberOfCameras = Camera.getNumberOfCameras();
    /**
     * These are the starting values initPublisher uses for the preview size. refreshDefinition
     * later overwrites the output size, and refreshBitrate pushes both bitrate and size to the
     * publisher.
     */
    int currentBitrate = 1000;
    int currentOutputWidth = 1280;
    int currentOutputHeight = 720;
    /**
     * Mirrors the checkbox, and startLiving reads it to start a recording alongside the stream.
     * The checkbox is disabled while live, so the value stays fixed until stopLiving.
     */
    boolean recordWhenLiving = false;
    /**
     * Toggled by the mute button. When true, the publisher is told to send video only.
     */
    private boolean isAudioOff = false;

    // Helper method to start this activity
    public static void start(Context context, int roomId) {
        // Uses the same "roomId" key that onCreate reads when ARouter injection leaves roomId not
        // positive.
        Intent starter = new Intent(context, LiveActivity.class);
        starter.putExtra("roomId", roomId);
        context.startActivity(starter);
    }

    /**
     * Must run after swEncode and the rate and definition labels are bound. Trace: the camera
     * first starts at 1280x720 and 1000 Kbps. refreshBitrate(800) then stops and restarts it.
     * refreshDefinition("普清") calls refreshBitrate(800) again, which restarts it once more. That
     * is three starts in all, with no publish or record, because both flags are still false.
     */
    public void initPublisher() {
        isHardwareEncording = false;
        cameraView = (SrsCameraView) findViewById(R.id.glsurfaceview_camera);
        // Init SRS Media Helper
        mPublisher = new SrsPublisher(cameraView);
        // Each handler wraps this activity, so encoder, RTMP and recorder events arrive at the
        // on... listener methods further down.
        mPublisher.setEncodeHandler(new SrsEncodeHandler(this));
        mPublisher.setRtmpHandler(new RtmpHandler(this));
        mPublisher.setRecordHandler(new SrsRecordHandler(this));
        // Preview and output start out equal. Later code changes only the output size.
        mPublisher.setPreviewResolution(currentOutputWidth, currentOutputHeight);
        mPublisher.setOutputResolution(currentOutputWidth, currentOutputHeight);
        mPublisher.setVideoBitrate(currentBitrate);
        mPublisher.switchToHardEncoder();
        mPublisher.setScreenOrientation(Configuration.ORIENTATION_LANDSCAPE);
        mPublisher.startCamera();
        refreshBitrate(800);
        // This sets currentOutputWidth to 360 and currentOutputHeight to 640, which refreshBitrate
        // passes on to mPublisher as the output size; the preview stays at the 1280x720 set above.
        refreshDefinition("普清");
        // Set after the refresh calls, so the flag, the encoder and the button label agree at the
        // end of setup.
        isHardwareEncording = true;
        mPublisher.switchToHardEncoder();
        swEncode.setText("硬编");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Init UI
        setContentView(R.layout.activity_live);
        // The window flag keeps the screen on, in addition to the wake lock held between onResume
        // and onPause.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        liveListGridPresenter = new LiveListGridPresenter(this);

        currentrate = (TextView) findViewById(R.id.current_rate);
        currentdefinition = (TextView) findViewById(R.id.current_definition);

        rate600 = (Button) findViewById(R.id.rate_600);
        rate600.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshBitrate(600);
            }
        });
        rate800 = (Button) findViewById(R.id.rate_800);
        rate800.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshBitrate(800);
            }
        });
        rate1000 = (Button) findViewById(R.id.rate_1000);
        rate1000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshBitrate(1000);
            }
        });
        rate1200 = (Button) findViewById(R.id.rate_1200);
        rate1200.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshBitrate(1200);
            }
        });
        rate1800 = (Button) findViewById(R.id.rate_1800);
        rate1800.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshBitrate(1800);
            }
        });
        rate2500 = (Button) findViewById(R.id.rate_2500);
        rate2500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshBitrate(2500);
            }
        });
        rate2500.setVisibility(View.INVISIBLE);
        rate1800.setVisibility(View.INVISIBLE);
        rate1200.setVisibility(View.INVISIBLE);

        lowdefinition = (Button) findViewById(R.id.low_definition);
        lowdefinition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshDefinition("普清");
            }
        });
        highdefinition = (Button) findViewById(R.id.high_definition);
        highdefinition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshDefinition("高清");
            }
        });
        superhighdefinition = (Button) findViewById(R.id.super_high_definition);
        superhighdefinition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshDefinition("超清");
            }
        });

        // The listener only stores the choice. Nothing is recorded until startLiving checks
        // recordWhenLiving.
        recordwhenliving = (CheckBox) findViewById(R.id.record_when_living);
        recordwhenliving.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                recordWhenLiving = isChecked;
            }
        });


        menuindrawer = (FrameLayout) findViewById(R.id.menu_in_drawer);
        overlaybuttons = (ConstraintLayout) findViewById(R.id.overlay_buttons);

        stop = (Button)findViewById(R.id.stop);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopLiving();
            }
        });

        menuotherfunctions = (Button)findViewById(R.id.menu_other_functions);


        mutesound = (Button) findViewById(R.id.mute_sound);
        mutesound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and the icon, then passes the new value to setSendVideoOnly. For
                // example, the first tap sets isAudioOff to true and the stream carries video
                // only.
                if(isAudioOff){
                    isAudioOff = false;
                    mutesound.setBackgroundResource(R.drawable.ic_live_sound_on);
                }else{
                    isAudioOff = true;
                    mutesound.setBackgroundResource(R.drawable.ic_live_sound_off);
                }

                mPublisher.setSendVideoOnly(isAudioOff);

            }
        });
        flashlightswitcher = (Button) findViewById(R.id.flash_light_switcher);
        flashlightswitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Torch state comes from the camera view itself, so the icon follows the actual
                // torch rather than a local flag.
                if (cameraView.isTorchOn()) {
                    cameraView.stopTorch();
                    flashlightswitcher.setBackgroundResource(R.drawable.ic_live_flash_light_off);
                } else {
                    cameraView.startTorch();
                    flashlightswitcher.setBackgroundResource(R.drawable.ic_live_flash_light_on);
                }
            }
        });


        sharelive = (Button)findViewById(R.id.share_live);
        // Hidden and given no listener, so sharing cannot be reached from this screen.
        sharelive.setVisibility(View.GONE);


        drawer = (DrawerLayout) findViewById(R.id.drawer);

        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Created here, but acquired only in onResume and released in onPause, so it is held only
        // while the activity is in the foreground.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");

        Intent intent = getIntent();
        rtmpUrl = intent.getStringExtra("rtmpUrl");

        // Injection runs after the "rtmpUrl" extra is read. Its roomId is kept only if positive;
        // otherwise the plain extra is tried.
        ARouter.getInstance().inject(this);
        if (roomId <= 0) {
            roomId = intent.getIntExtra("roomId", -1);
        }

        Logger.d("roomId: " + roomId);

        // For room 12 this yields rtmpPrefix() + "12". When there is no positive room id, the uid
        // from QTVUtils is appended instead.
        if(roomId>0){
            rtmpUrl = QTVLiveApp.rtmpPrefix() + roomId;
        }else{
            rtmpUrl = QTVLiveApp.rtmpPrefix() + QTVUtils.getUid();
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.getBackground().setAlpha(0);

        swEncode = (Button) findViewById(R.id.switch_encoder);
        record = (Button) findViewById(R.id.record);
        swCamera = (Button) findViewById(R.id.switch_camera);

        publish = (Button) findViewById(R.id.publish);
        warning = (AutoHorizontalScrollTextView) findViewById(R.id.warning);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Placed after every view lookup, since initPublisher and the refresh methods it calls set
        // label and button text.
        initPublisher();

        if (sensor) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        menuotherfunctions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the side drawer. The same open-or-close check appears again at the end
                // of stopLiving.
                boolean isopen = drawer.isDrawerOpen(menuindrawer);
                if(isopen){
                    drawer.closeDrawer(menuindrawer);
                }else {
                    drawer.openDrawer(menuindrawer,true);
                }
            }
        });

        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the overlay controls while live; stopLiving makes them visible again.
                overlaybuttons.setVisibility(View.GONE);
                startLiving();
            }
        });

        swEncode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Can only be tapped while not live, because startLiving disables swEncode until
                // stopLiving re-enables it.
                if (isHardwareEncording) {
                    isHardwareEncording = false;
                    mPublisher.switchToSoftEncoder();
                    swEncode.setText("软编");
                    setWarning("切换至软编码");
                } else {
                    isHardwareEncording = true;
                    mPublisher.switchToHardEncoder();
                    swEncode.setText("硬编");
                    setWarning("切换至硬编码");
                }
            }
        });

        swCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With a single camera, every tap requests the back camera and isFrontCamera is
                // left unchanged.
                if (numberOfCameras > 1) {
                    if (isFrontCamera) {
                        isFrontCamera = false;
                        mPublisher.switchCameraFace(Camera.CameraInfo.CAMERA_FACING_BACK);
                        setWarning("使用后置摄像头");
                    } else {
                        isFrontCamera = true;
                        mPublisher.switchCameraFace(Camera.CameraInfo.CAMERA_FACING_FRONT);
                        setWarning("使用前置摄像头");
                    }
                } else {
                    mPublisher.switchCameraFace(Camera.CameraInfo.CAMERA_FACING_BACK);
                    setWarning("仅能使用后置摄像头");
                }

            }
        });

        // The first tap starts a recording; later taps pause and resume it.
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPauseRecording decides the direction: a paused recording resumes, and a
                // running one pauses. The button label swaps to match.
                if (isRecording) {
                    if (isPauseRecording) {
                        isPauseRecording = false;
                        mPublisher.resumeRecord();
                        record.setText("暂停");
                        setWarning("录像恢复");
                    } else {
                        isPauseRecording = true;
                        mPublisher.pauseRecord();
                        record.setText("恢复");
                        setWarning("录像暂停");
                    }
                } else {
                    // Each recording gets a freshly generated path. isRecording takes
                    // startRecord's result, so when startRecord returns false the label and state
                    // stay idle.
                    recFile = generateRecordPath();
                    isRecording = mPublisher.startRecord(recFile);
                    if (isRecording) {
                        record.setText("暂停");
                        setWarning("正在录像");
                    }
                }

            }
        });

    }

    /**
     * Concatenates recDirectory, "/room", roomId, "_u", uid, "_", Date.toString() and ".flv". For
     * room 12 and uid 7 the name is room12_u7_ followed by the date text. Date.toString() contains
     * spaces and colons, and they end up in the file name unchanged.
     */
    public String generateRecordPath(){
        return recDirectory
                + "/room"
                + roomId
                + "_u"
                + QTVUtils.getUid()
                + "_"
                + new Date().toString()
                + ".flv";
    }

    /**
     * Recording while live writes to a fresh path from generateRecordPath.
     */
    public void startLiving() {
        Logger.d("开始推送: " + rtmpUrl);
        // Set before publishing starts, so a bitrate or definition change during the stream stops
        // and republishes to rtmpUrl.
        isPublishingLive = true;
        mPublisher.startPublish(rtmpUrl);
        mPublisher.startCamera();
        if(recordWhenLiving){
            // isRecording is left untouched here. This recording is tracked only through
            // recordWhenLiving, which stopLiving checks to stop it.
            mPublisher.startRecord(recFile = generateRecordPath());
        }
        publish.setText("停播");
        // Encoder switching and the record-while-live choice stay locked until stopLiving.
        swEncode.setEnabled(false);
        setWarning("开始直播");
        recordwhenliving.setEnabled(false);
        liveListGridPresenter.startLive();
    }

    /**
     * Stops publishing and any recording, then resets both record flags and the label. The camera
     * is restarted so the preview continues. The drawer then flips state: it closes if it was open
     * and opens otherwise.
     */
    public void stopLiving() {
        isPublishingLive = false;
        mPublisher.stopPublish();
        mPublisher.stopRecord();
        isRecording = false;
        isPauseRecording = false;
        record.setText("录像");
        if(recordWhenLiving){
            mPublisher.stopRecord();
        }
        publish.setText("发布");
        swEncode.setEnabled(true);
        setWarning("停止直播");
        mPublisher.startCamera();
        overlaybuttons.setVisibility(View.VISIBLE);
        recordwhenliving.setEnabled(true);
        liveListGridPresenter.stopLive();
        boolean isopen = drawer.isDrawerOpen(menuindrawer);
        if(isopen){
            drawer.closeDrawer(menuindrawer);
        }else {
            drawer.openDrawer(menuindrawer,true);
        }

    }

    /**
     * Maps a label to an output size and bitrate, then lets refreshBitrate apply both. "普清" gives
     * 360x640 at 800 Kbps, "高清" 720x1280 at 1000, and "超清" 720x1280 at 1200. Any other string
     * changes only the label text.
     */
    public void refreshDefinition(String defination) {
        currentdefinition.setText("当前清晰度: " + defination);
        switch (defination) {
            case "普清":
                currentOutputHeight = 640;
                currentOutputWidth = 360;
                refreshBitrate(800);
                break;
            case "高清":
                currentOutputHeight = 1280;
                currentOutputWidth = 720;
                refreshBitrate(1000);
                break;
            case "超清":
                currentOutputHeight = 1280;
                currentOutputWidth = 720;
                refreshBitrate(1200);
                break;
        }
    }

    /**
     * Applies a bitrate in Kbps, e.g. 800 shows "当前码率: 800 Kbps". A live stream is stopped, the
     * camera is restarted and the stream is republished to the same rtmpUrl, so every change costs
     * a reconnect. While isRecording, a new file is started with a fresh timestamped path and the
     * previous recording stays separate. The current output size is applied with it.
     */
    public void refreshBitrate(int targetBitrate) {
        currentBitrate = targetBitrate;
        mPublisher.setVideoBitrate(currentBitrate);
        mPublisher.setOutputResolution(currentOutputWidth, currentOutputHeight);
        currentrate.setText("当前码率: " + currentBitrate + " Kbps");
        // Recording and publishing are stopped before stopCamera and started again only after
        // startCamera, in reverse order. The camera restarts even when idle, so every preset tap
        // reopens the preview.
        if (isRecording) {
            mPublisher.stopRecord();
        }
        if (isPublishingLive) {
            mPublisher.stopPublish();
        }
        mPublisher.stopCamera();
        mPublisher.startCamera();
        if (isPublishingLive) {
            mPublisher.startPublish(rtmpUrl);
        }
        if (isRecording) {
            recFile = generateRecordPath();
            mPublisher.startRecord(recFile);
        }
    }

    /**
     * A rotation (with configChanges in the manifest) keeps the live stream, the recording, the
     * publish flag and the labels; the encoder is restarted for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The new orientation is passed on first. startCamera runs whether or not the activity is
        // live.
        mPublisher.setScreenOrientation(newConfig.orientation);
        if (isPublishingLive) {
            mPublisher.stopEncode();
            mPublisher.startEncode();
        }
        mPublisher.startCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause: the wake lock is acquired here and released there. The recorder is
        // resumed unless the user paused it with the record button.
        mWakeLock.acquire();
        Button btn = (Button) findViewById(R.id.publish);
        btn.setEnabled(true);
        if (!isPauseRecording) mPublisher.resumeRecord();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWakeLock.release();
        // Pauses the recorder every time the activity leaves the foreground. isPauseRecording is
        // not set, so onResume resumes the recording.
        mPublisher.pauseRecord();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All three cleanup calls share one try. An exception from an earlier call skips the later
        // ones and is only printed.
        try {
            mPublisher.stopPublish();
            mPublisher.stopRecord();
            liveListGridPresenter.stopLive();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every callback and user action writes here, so each message replaces the previous one rather
     * than queuing.
     */
    public void setWarning(String warning) {
        this.warning.setText(warning);
    }

    @Override
    public void onNetworkWeak() {
        setWarning("网络情况不太好");
    }

    @Override
    public void onNetworkResume() {
        setWarning("网络已恢复正常");
    }

    @Override
    public void onEncodeIllegalArgumentException(IllegalArgumentException e) {
        // The stream is not stopped. The message asks the user to leave the room and come back in.
        setWarning("编码参数错误，请退出直播间重新进入");
        e.printStackTrace();
    }

    @Override
    public void onRecordPause() {
        setWarning("录像暂停");
    }

    @Override
    public void onRecordResume() {
        setWarning("录像恢复");
    }

    @Override
    public void onRecordStarted(String msg) {
        setWarning("录像开始:" + msg);
    }

    @Override
    public void onRecordFinished(String msg) {
        setWarning("录像结束:" + msg);
    }

    @Override
    public void onRecordIllegalArgumentException(IllegalArgumentException e) {
        setWarning("录像参数错误");
        e.printStackTrace();
    }

    @Override
    public void onRecordIOException(IOException e) {
        // The recording flags are left as they were; only the message changes.
        setWarning("录像IO错误，请确认您还有足够的磁盘空间");
    }

    @Override
    public void onRtmpConnecting(String msg) {
        // This and the other connection-state callbacks replace the warning with a status line.
        // None of them changes isPublishingLive.
        setWarning("正在连接直播服务… ");
    }

    @Override
    public void onRtmpConnected(String msg) {
        setWarning("直播服务已连接");
    }

    @Override
    public void onRtmpVideoStreaming() {
        setWarning("正在直播");
    }

    @Override
    public void onRtmpAudioStreaming() {

    }

    @Override
    public void onRtmpStopped() {
        setWarning("直播服务已停止");
    }

    @Override
    public void onRtmpDisconnected() {
        setWarning("直播服务已断开连接");
    }

    /**
     * FPS and bitrate reports from the RTMP handler are ignored, as are audio-streaming notices.
     */
    @Override
    public void onRtmpVideoFpsChanged(double fps) {

    }

    @Override
    public void onRtmpVideoBitrateChanged(double bitrate) {

    }

    @Override
    public void onRtmpAudioBitrateChanged(double bitrate) {


    }

    @Override
    public void onRtmpSocketException(SocketException e) {
        // Socket and IO failures only change the message. isPublishingLive is not cleared by them.
        setWarning("直播服务连接异常，已断开");
    }

    @Override
    public void onRtmpIOException(IOException e) {
        setWarning("直播服务传输异常，可能已断开");
    }

    @Override
    public void onRtmpIllegalArgumentException(IllegalArgumentException e) {
        setWarning("直播服务参数错误");
    }

    @Override
    public void onRtmpIllegalStateException(IllegalStateException e) {
        setWarning("直播服务状态异常");
    }

    private void handleException(Exception e) {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow goes through the same confirmation as the back key.
        if (item.getItemId() == android.R.id.home) {
            getOut();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so leaving the screen by key always passes through getOut.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getOut();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void getOut() {
        // Confirmation is asked only while live or during a record-button recording; otherwise the
        // activity finishes at once. Confirming stops publishing and recording before finish, and
        // onDestroy then repeats both stops and tells the presenter.
        if (isPublishingLive || isRecording) {
            new AlertDialog.Builder(this)
                    .setMessage("您当前正在直播，退出会中止直播，确认继续？")
                    .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                mPublisher.stopPublish();
                                mPublisher.stopRecord();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            finish();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling closes the dialog and leaves the stream and recording
                            // running.
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    })
                    .show();

        } else {
            finish();
        }
    }

    /**
     * Presenter results and host-status callbacks are left empty, so server answers to startLive
     * and stopLive produce no change on this screen.
     */
    @Override
    public void okStartLive(String result) {

    }

    @Override
    public void okStopLive(String result) {

    }

    @Override
    public void update(List<LiveListResponse.LiveRoomEntity> liveRoomEntities) {

    }

    @Override
    public void networkError(Throwable ex) {

    }

    @Override
    public void finishLoad() {

    }

    @Override
    public void pageIncrement() {

    }

    @Override
    public void pageDecrement() {

    }

    @Override
    public Activity getCurrActivity() {
        // Gives the presenter this activity as the one it works with.
        return this;
    }

    @Override
    public void isAlreadyHost() {

    }

    @Override
    public void roomNotAvailable(String reason) {

    }

    @Override
    public void hostNotPassed(String msg) {

    }

    @Override
    public void hostIsCensored(String reason) {

    }

    @Override
    public void onResultToBeHost(String result) {

    }
}
