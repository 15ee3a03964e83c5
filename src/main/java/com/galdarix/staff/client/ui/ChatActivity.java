package com.galdarix.staff.client.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.galdarix.staff.client.adapter.ChatMsgViewAdapter;
import com.galdarix.staff.client.app.Constants;
import com.galdarix.staff.client.chat.util.GvViewPager;
import com.galdarix.staff.client.entity.ChatMsgEntity;
import com.galdarix.staff.client.entity.Recorder;
import com.galdarix.staff.client.entity.TranObject;
import com.galdarix.staff.client.entity.UserInfo;
import com.galdarix.staff.client.entity.UserSession;
import com.galdarix.staff.client.interfaces.model.SingleChatModel;
import com.galdarix.staff.client.interfaces.presenter.SingleChatPresenter;
import com.galdarix.staff.client.interfaces.view.ISingleChatView;
import com.galdarix.staff.client.ui.base.BaseActionBarActivity;
import com.galdarix.staff.client.ui.base.BaseActivity;
import com.galdarix.staff.client.views.TipTextView;
import com.google.gson.Gson;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.talleren.baselibrary.R;
import org.talleren.uploadlibrary.UploadServiceDelegate;

/**
 * One-to-one chat with the user in the "userId" extra: the history a page at a time (pull down for
 * older pages), text with the emoji keyboard, an image picked from the phone and a voice note
 * recorded while the button is held. The input bar's helpers below serve GroupChatActivity too.
 */
public class ChatActivity extends BaseActionBarActivity implements ISingleChatView {

    static final int REQUEST_IMAGE = 1;

    private int userId;
    private int pages = 1;
    private UserInfo.DataEntity peer = new UserInfo.DataEntity();
    private SingleChatPresenter presenter;
    private UploadServiceDelegate uploadServiceDelegate;
    private List<ChatMsgEntity> messages = new ArrayList<>();
    private ChatMsgViewAdapter adapter;
    private ListView lvChat;

    // SingleChatModel reports each upload step with this broadcast.
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            presenter.refreshUploadUI((ChatMsgEntity) intent.getSerializableExtra("entity"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        userId = getIntent().getIntExtra("userId", -1);
        peer.setUid(userId);
        presenter = new SingleChatPresenter(this);
        lvChat = (ListView) findViewById(R.id.lv_chat);
        adapter = new ChatMsgViewAdapter(this, 0, messages, false);
        lvChat.setAdapter(adapter);
        bindInput(this, new Sender() {
            @Override
            public void sendText(String text) {
                ChatActivity.this.sendText(text);
            }

            @Override
            public void sendImage(Uri uri) {
                ChatActivity.this.sendImage(uri);
            }

            @Override
            public void sendVoice(String path, float seconds) {
                ChatActivity.this.sendVoice(path, seconds);
            }

            @Override
            public void loadOlder() {
                ChatActivity.this.loadOlder();
            }
        });
        uploadServiceDelegate = presenter.initUploadService(userId);
        registerReceiver(refreshReceiver, new IntentFilter(SingleChatModel.ACTION_REFRESH_UI));
        reload(true);
        presenter.getPeerInfo(userId);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(refreshReceiver);
        uploadServiceDelegate.onDestroy();
        adapter.stopMediaPlayer();
        super.onDestroy();
    }

    @Override
    public void getMessage(TranObject msg) {
        // The service has stored the message before it broadcasts; the data is the peer's session.
        if (msg.getDataType() == Constants.P2P_CHAT_MSG && msg.getData() instanceof UserSession
                && ((UserSession) msg.getData()).getSenderID() == userId)
            reload(true);
    }

    /** Shows the newest pages of history, oldest at the top, and clears the unread count. */
    private void reload(boolean toBottom) {
        int before = messages.size();
        messages.clear();
        for (int p = pages - 1; p >= 0; p--) {
            List<ChatMsgEntity> page = presenter.getP2PMsg(userId, p, true);
            Collections.reverse(page);
            messages.addAll(page);
        }
        // Received messages are stored without the sender's avatar.
        for (ChatMsgEntity m : messages)
            if (m.getSenderId() == userId) m.setAvatar(peer.getImg());
        adapter.notifyDataSetChanged();
        lvChat.setSelection(toBottom ? messages.size() - 1 : messages.size() - before);
        presenter.cleanNewCount(userId);
    }

    public void loadOlder() {
        if (messages.size() == pages * Constants.ONE_PAGE_COUNT) {
            pages++;
            reload(false);
        }
    }

    public void sendText(String text) {
        ChatMsgEntity entity = presenter.makeChatMsgEntity("text", "chat_send_text_", text, peer);
        presenter.save(userId, entity, peer);
        presenter.send(userId, "text", text, entity.getDate());
        reload(true);
    }

    /** The image is copied to the cache as tag.jpg, shown, then uploaded (PostImg) and sent. */
    public void sendImage(Uri uri) {
        ChatMsgEntity entity = presenter.makeChatMsgEntity("image", "chat_send_image_", "", peer);
        String path = copyToCache(this, uri, entity.getTag());
        if (path == null) return;
        entity.setMessage(path);
        presenter.save(userId, entity, peer);
        reload(true);
        presenter.uploadImages(new ArrayList<>(Collections.singletonList(path)),
                Collections.singletonList(entity.getTag()), uploadServiceDelegate);
    }

    /** The note is shown with its local path, then uploaded (PostFile) and sent. */
    public void sendVoice(String path, float seconds) {
        String json = new Gson().toJson(new Recorder(seconds, path));
        ChatMsgEntity entity = presenter.makeChatMsgEntity("voice", "chat_send_voice_", json, peer);
        presenter.save(userId, entity, peer);
        reload(true);
        presenter.uploadFile(uploadServiceDelegate, new ArrayList<>(Collections.singletonList(path)),
                Collections.singletonList(entity.getTag()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null)
            sendImage(data.getData());
    }

    @Override
    public void noNetTip() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            ((TipTextView) findViewById(R.id.tip)).showErrorTip(getString(R.string.chat_no_net));
    }

    @Override
    public void setUserEntity(UserInfo.DataEntity entity) {
        peer = entity;
        setTitle(entity.getName());
        reload(true);
    }

    @Override
    public void setCanUploadFile(boolean result) {
        findViewById(R.id.btn_image).setEnabled(result);
        findViewById(R.id.btn_voice).setEnabled(result);
    }

    @Override
    public void refreshUploadUI(ChatMsgEntity chatMsgEntity) {
        showUpload(messages, adapter, lvChat, chatMsgEntity);
    }

    // ============================== shared with GroupChatActivity ==============================

    /** What a chat screen does with its input bar. */
    public interface Sender {
        void sendText(String text);

        void sendImage(Uri uri);

        void sendVoice(String path, float seconds);

        void loadOlder();
    }

    /** Wires activity_chat's input bar: send, emoji pages, image picker, hold-to-talk, pull for older. */
    static void bindInput(final BaseActivity activity, final Sender sender) {
        final EmojiconEditText text = (EmojiconEditText) activity.findViewById(R.id.et_message);
        final GvViewPager emoji = (GvViewPager) activity.findViewById(R.id.vp_emoji);
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_chat);
        emoji.setEditText(text);
        activity.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = text.getText().toString();
                if (!TextUtils.isEmpty(s.trim())) {
                    sender.sendText(s);
                    text.setText("");
                }
            }
        });
        activity.findViewById(R.id.btn_emoji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean show = emoji.getVisibility() != View.VISIBLE;
                emoji.setVisibility(show ? View.VISIBLE : View.GONE);
                if (show) activity.hideSoft(text.getWindowToken());
            }
        });
        activity.findViewById(R.id.btn_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE);
            }
        });
        activity.findViewById(R.id.btn_voice).setOnTouchListener(new HoldToTalk(sender));
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sender.loadOlder();
                swipe.setRefreshing(false);
            }
        });
    }

    /** Copies a picked image to the photo cache as tag.jpg (the models delete it after upload). */
    static String copyToCache(Context context, Uri uri, String tag) {
        File file = new File(Constants.PHOTO_CACHE_DIR_PATH, tag + ".jpg");
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            in.close();
            out.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.chat_image_failed, Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    /** Shows an upload step (progress, done, failed) on the row with the same tag. */
    static void showUpload(List<ChatMsgEntity> messages, ChatMsgViewAdapter adapter, ListView list, ChatMsgEntity entity) {
        if (entity == null) return;
        for (int i = 0; i < messages.size(); i++) {
            if (entity.getTag().equals(messages.get(i).getTag())) {
                messages.get(i).setMessage(entity.getMessage());
                if ("voice".equals(entity.getMessageType()))
                    adapter.updateVoiceUI(i, list, entity.getTransfer_Status());
                else
                    adapter.updateImageUI(i, list, entity.getTransfer_Status(), entity.getProgress_rate());
            }
        }
    }

    /** Records while the button is held (AMR into the app's files) and hands the note on release. */
    static class HoldToTalk implements View.OnTouchListener {
        private Sender sender;
        private MediaRecorder recorder;
        private File file;
        private long start;

        HoldToTalk(Sender sender) {
            this.sender = sender;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                file = new File(v.getContext().getFilesDir(), "voice_" + System.currentTimeMillis() + ".amr");
                recorder = new MediaRecorder();
                try {
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    recorder.setOutputFile(file.getAbsolutePath());
                    recorder.prepare();
                    recorder.start();
                    start = System.currentTimeMillis();
                    ((Button) v).setText(R.string.chat_release_to_send);
                } catch (Exception e) {
                    e.printStackTrace();
                    recorder.release();
                    recorder = null;
                    Toast.makeText(v.getContext(), R.string.chat_record_failed, Toast.LENGTH_SHORT).show();
                }
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && recorder != null) {
                ((Button) v).setText(R.string.chat_hold_to_talk);
                boolean recorded = true;
                try {
                    recorder.stop();
                } catch (RuntimeException e) {
                    // stop() fails when nothing was recorded, as after a tap.
                    recorded = false;
                    file.delete();
                }
                recorder.release();
                recorder = null;
                if (recorded)
                    sender.sendVoice(file.getAbsolutePath(), (System.currentTimeMillis() - start) / 1000f);
            }
            return true;
        }
    }
}
