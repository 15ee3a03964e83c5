/*
 * Renders a chat message list, for group or private chat, as rows of three kinds: system tips, the
 * signed-in user's own messages on the right, and other senders' messages on the left. getView
 * creates or reuses a per-kind view holder, and the left and right holders pass their widgets to
 * dispatchAll. dispatchAll fills the shared parts of a row, then adds an image, text or voice
 * bubble built from the message type. Transfer callbacks call updateImageUI and updateVoiceUI to
 * change the status widgets of one visible row and write the new state back into the shared
 * message list. Voice playback goes through MediaManager, and playVoiceMedia keeps track of the
 * one row that is playing.
 */
package com.galdarix.staff.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.example.weixin_record.MediaManager;
import com.github.library.bubbleview.BubbleImageView;
import com.github.library.bubbleview.BubbleTextVew;
import com.google.gson.Gson;
import com.galdarix.staff.client.app.Constants;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.app.SharePreferenceUtil;
import com.galdarix.staff.client.entity.ChatMsgEntity;
import com.galdarix.staff.client.entity.ImageUrlsInChat;
import com.galdarix.staff.client.entity.Recorder;
import com.galdarix.staff.client.entity.VoiceAddressMap;
import com.galdarix.staff.client.service.DownloadService;
import com.galdarix.staff.client.ui.PersonalFolderActivity;
import com.galdarix.staff.client.ui.ShowAllPicturesActivity;
import com.galdarix.staff.client.ui.ShowWholeActivity;
import com.galdarix.staff.client.util.GlideImageFacade;
import com.galdarix.staff.client.util.Logger;
import com.galdarix.staff.client.util.TimeUtil;
import com.galdarix.staff.client.util.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 完成群聊界面和私聊界面的显示
 */
public class ChatMsgViewAdapter extends ArrayAdapter<ChatMsgEntity> {

    /**
     * The same list handed to the ArrayAdapter constructor; every position-based lookup in this
     * class reads it directly, and the update methods write transfer state back into it.
     */
    private List<ChatMsgEntity> coll;
    private LayoutInflater mInflater;
    /**
     * Preferences under "saveUser"; its getId() is compared with each sender id to tell own
     * messages from others, and getShowNickName(groupId) decides whether sender names are shown.
     */
    private SharePreferenceUtil util;
    /**
     * Default shared preferences; the image click handler reads "see.all.pictures" from here.
     */
    SharedPreferences settings;
    private Context context;
    /**
     * When false, sender names stay hidden whatever the nickname preference says.
     */
    private boolean isGroup;
    /**
     * Voice bubble widths are built from these two bounds in getVoiceView: 70% and 15% of the
     * screen width in pixels.
     */
    private int mMaxItemWith;
    private int mMinItemWith;
    private int groupId; //群聊ID
    private int _scaleWidth = 200; // 指定呈现的图片宽度
    private int _scaleHeight = 200; // 指定呈现的图片高度

    /**
     * Prefix of the DownloadService tag for voice downloads; downloadFile appends the current time
     * in milliseconds.
     */
    private String DOWNLOAD_VOICE_TAG = "chat_recieve_voice_";

    ExecutorService executorService = Executors.newFixedThreadPool(3);

    /**
     * Reads the screen metrics once, so the voice width bounds keep the width the screen had when
     * the adapter was created.
     */
    public ChatMsgViewAdapter(Context context, int textViewResourceId, List<ChatMsgEntity> objects, boolean isGroup) {
        super(context, textViewResourceId, objects);
        this.context = context;
        coll = objects;
        this.isGroup = isGroup;
        mInflater = LayoutInflater.from(context);
        util = new SharePreferenceUtil(context, "saveUser");
        WindowManager wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wManager.getDefaultDisplay().getMetrics(outMetrics);
        // Example: on a 1080-pixel-wide screen the maximum is 756 and the minimum is 162.
        mMaxItemWith = (int) (outMetrics.widthPixels * 0.7f);
        mMinItemWith = (int) (outMetrics.widthPixels * 0.15f);
        settings = PreferenceManager.getDefaultSharedPreferences(context);
    }


    /**
     * View type codes that getItemViewType returns; getViewTypeCount must cover all three, 0 to 2.
     */
    public interface IMsgViewType {
        int IMVT_COM_MSG = 1;
        int IMVT_TO_MSG = 0;
        int IMVT_TIP_MSG = 2;
    }

    @Override
    public int getCount() {
        // Counts the constructor's list directly, so items added to that list appear on the next
        // refresh.
        return coll.size();
    }

    @Override
    public ChatMsgEntity getItem(int position) {
        return coll.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    /**
     * 获取不同的type
     */
    @Override
    public int getItemViewType(int position) {

        ChatMsgEntity entity = coll.get(position);

        if (entity == null)
            Log.e("ChatMsgViewAdapter", "聊天消息体为空? " + (entity == null));

        // The tip check comes first, so a tip sender id wins even if it equals the user's id;
        // otherwise matching the user's id gives 0 (right side) and any other id gives 1 (left
        // side).
        boolean isTipMsg = entity.getSenderId() == Constants.GROUP_CHAT_TIP_ID;
        return isTipMsg ? IMsgViewType.IMVT_TIP_MSG : (entity.getSenderId() == util.getId() ? IMsgViewType.IMVT_TO_MSG : IMsgViewType.IMVT_COM_MSG);
    }

    /**
     * 获取总的 viewtype 种类
     */
    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, because ListView
        // keeps one recycle pool per type.
        return 3;
    }

    /**
     * 获取布局
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChatMsgEntity entity = coll.get(position);

        View rowView;

        // Fresh row: the holder class is picked with the same sender rules as getItemViewType, so
        // a holder always matches the row's view type.
        if (convertView == null) {

            ViewHolderBase viewHolder;


            // 根据entity中数据，
            // 0 代表自己发布 从右侧显示
            // 1 代表别人发布 从左侧显示
            // 2 系统提示
            if (entity.getSenderId() == Constants.GROUP_CHAT_TIP_ID) {
                viewHolder = new TipViewHolder();
            } else {
                viewHolder = (entity.getSenderId() == util.getId()) ? new RightViewHolder() : new LeftViewHolder();
            }
            // The position must be set before dispatch, because dispatch reads the entity at that
            // position.
            viewHolder.setPosition(position);
            viewHolder.dispatch();

            // 获取 convertView 而非重新生成 convertView
            rowView = viewHolder.getView();
            // Keeping the holder in the tag lets recycled rows skip inflating and looking up
            // widgets again.
            viewHolder.getView().setTag(viewHolder);

        } else {
            // ListView only passes back a convertView from a row of the same view type, so the tag
            // holds the matching holder; it is moved to the new position and filled again.
            ViewHolderBase viewHolder = (ViewHolderBase) convertView.getTag();
            rowView = viewHolder.setPosition(position).dispatch().getView();
        }

        return rowView;


    }

    /**
     * Chooses whose nickname preference dispatchAll reads; set it before rows are drawn in group
     * chat.
     */
    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }


    /**
     * 通过这片一个二次刷新的方法，防止有其余的item 处理消息，造成刷新错误。
     */
    public void updateImageUI(int position, ListView listview, int transferState, int progress) {
        // Changes only the progress text and error icon of one row, so other rows are not rebuilt
        // while a transfer reports progress.
        Logger.d(this, "refresh ImageUI  progress:" + progress + " index:" + position);
        // 先找到修改的position
        int firstVisiblePosition = listview.getFirstVisiblePosition();
        int lastVisiblePosition = listview.getLastVisiblePosition();
        // Rows outside the visible range have no child view; they pick up the new state from the
        // entity the next time getView binds them.
        if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
            // 从可见的项中找
            // 不可见不会变化
            View view = listview.getChildAt(position - firstVisiblePosition);

            // 找到tag 随后再去重新渲染
            if (view.getTag() instanceof ViewHolderBase) {

                LeftViewHolder lv;
                RightViewHolder rv;

                if (getItemViewType(position) == IMsgViewType.IMVT_COM_MSG) {
                    lv = (LeftViewHolder) view.getTag();
                } else {
                    rv = (RightViewHolder) view.getTag();
                }

                ViewHolderBase holder = (ViewHolderBase) view.getTag();
                TextView progressText = (TextView) holder.getView().findViewById(org.talleren.baselibrary.R.id.image_cover_progress);
                ImageView errorIcon = (ImageView) holder.getView().findViewById(org.talleren.baselibrary.R.id.error);
                // 判断加载中/加载失败/加载成功
                if (transferState == 0) {
                    errorIcon.setVisibility(View.GONE);
                    progressText.setVisibility(View.VISIBLE);
                    progressText.setText(String.valueOf(progress) + "%");
                } else if (transferState == 1 || progress == 100) {
                    // 下图完成
                    errorIcon.setVisibility(View.GONE);
                    progressText.setVisibility(View.GONE);
                } else if (transferState == -1) {
                    // 下图失败
                    progressText.setVisibility(View.GONE);
                    errorIcon.setVisibility(View.VISIBLE);
                }
            }
        }
        // 根据下标改变当前消息状态
        ChatMsgEntity chatMsgEntity = coll.get(position);
        // The entity is updated whether or not the row is visible, so a later getView shows the
        // latest state.
        chatMsgEntity.setTransfer_Status(transferState);
        chatMsgEntity.setProgress_rate(progress);
        coll.set(position, chatMsgEntity);
    }


    /**
     * Voice version of updateImageUI: only the error icon changes, state 1 hides it and -1 shows
     * it, and any other state leaves it as it is.
     */
    public void updateVoiceUI(int position, ListView listview, int transferState) {
        Logger.d(this, "refresh VoiceUI  transferState:" + transferState + " index:" + position);

        // Null when the row is off screen; the entity below still gets the new state.
        ViewHolderBase holder = getUpdateUIView(position, listview);
        if (holder != null) {
            ImageView errorIcon = (ImageView) holder.getView().findViewById(org.talleren.baselibrary.R.id.error);

            if (transferState == 1) {
                // 上图操作完成
                errorIcon.setVisibility(View.GONE);
            } else if (transferState == -1) {
                // 上图操作失败
                errorIcon.setVisibility(View.VISIBLE);
            }
        }
        // 根据下标改变当前消息状态
        ChatMsgEntity chatMsgEntity = coll.get(position);
        // The OnVoiceClick listener of this row keeps the status it was bound with until getView
        // binds the row again.
        chatMsgEntity.setTransfer_Status(transferState);
        coll.set(position, chatMsgEntity);
    }

    /**
     * 获取修改状态的view 避免所有的view 都会闪一下
     */
    public ViewHolderBase getUpdateUIView(int position, ListView listview) {
        // 先找到修改的position
        int firstVisiblePosition = listview.getFirstVisiblePosition();
        int lastVisiblePosition = listview.getLastVisiblePosition();
        // Returns the holder stored in the tag of the visible child for this position, or null
        // when the row is off screen, so callers change one row and not the whole list.
        ViewHolderBase holder = null;
        if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
            // 从可见的项中找
            // 不可见不会变化
            View view = listview.getChildAt(position - firstVisiblePosition);
            // 找到tag 随后再去重新渲染
            if (view.getTag() instanceof ViewHolderBase) {
                LeftViewHolder lv;
                RightViewHolder rv;

                if (getItemViewType(position) == IMsgViewType.IMVT_COM_MSG) {
                    lv = (LeftViewHolder) view.getTag();
                } else if (getItemViewType(position) == IMsgViewType.IMVT_TIP_MSG) {
                    TipViewHolder tv = (TipViewHolder) view.getTag();
                } else {
                    rv = (RightViewHolder) view.getTag();
                }
                holder = (ViewHolderBase) view.getTag();
            }
        }
        return holder;
    }


    // 渲染单一的图片表现形式
    private View getImageView(final int position, ImageView error) {
        // Builds a new image bubble for each bind, on the left for other senders and on the right
        // otherwise; the caller passes in the row's error icon.
        boolean isComMsg = getItemViewType(position) == IMsgViewType.IMVT_COM_MSG ? true : false;

        final ChatMsgEntity entity = coll.get(position);


        View convertView;
        if (isComMsg) {
            // Inflated with no parent; dispatchAll adds it to the row's message container.
            convertView = LayoutInflater.from(context).inflate(org.talleren.baselibrary.R.layout.part_left_chat_image, null);
        } else {
            convertView = LayoutInflater.from(context).inflate(org.talleren.baselibrary.R.layout.part_right_chat_image, null);
        }


        BubbleImageView iv_image = (BubbleImageView) convertView.findViewById(org.talleren.baselibrary.R.id.iv_image);
        final TextView image_cover_progress = (TextView) convertView.findViewById(org.talleren.baselibrary.R.id.image_cover_progress);

        // Transfer status values used here: 0 in progress, 1 finished, -1 failed.
        if (entity.getTransfer_Status() == 0) {
            // 正在下图
            error.setVisibility(View.GONE);
            image_cover_progress.setVisibility(View.GONE);
            // 当这个图片已经下载100% 但是在列表里显示的还是正在下载的progress_bar 显示红色的感叹号
            // 涉及到adapter 刷新image ui 的时候需要重新匹配图片
            if (entity.getProgress_rate() != 100) {
                // With status 0 the image is only loaded and the percentage shown while progress
                // is below 100; at 100 both the progress text and the image load are skipped for
                // this bind.
                image_cover_progress.setVisibility(View.VISIBLE);
                reloadingImage(iv_image, entity.getMessage());
                image_cover_progress.setText(String.valueOf(entity.getProgress_rate()) + "%");
            }
        } else if (entity.getTransfer_Status() == 1) {
            // 下图完成
            error.setVisibility(View.GONE);
            image_cover_progress.setVisibility(View.GONE);
            reloadingImage(iv_image, entity.getMessage());
        } else if (entity.getTransfer_Status() == -1) {
            // 下图失败
            image_cover_progress.setVisibility(View.GONE);
            // A failed image shows the error icon only on the user's own messages; for other
            // senders it stays hidden and the image load is still tried.
            if (!isComMsg) {
                error.setVisibility(View.VISIBLE);
            } else {
                error.setVisibility(View.GONE);
            }

            reloadingImage(iv_image, entity.getMessage());
            error.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                }
            });
        }
        //--------------------设置点击图片查看----------------------------------------------
        iv_image.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                try {
                    // Preference value 1, also the default when unset, opens the gallery of every
                    // image in the chat; any other value opens just this image.
                    int seeAllPics = settings.getInt("see.all.pictures", 1);
                    if (seeAllPics == 1) {

                        ImageUrlsInChat imageUrlsInChat = new ImageUrlsInChat();
                        // Gathers the addresses of all "image" messages in list order; location
                        // messages are left out, although they use this same bubble.
                        for (int i = 0; i < coll.size(); i++) {
                            boolean isImg = coll.get(i).getMessageType().equals("image");
                            if (isImg) {
                                imageUrlsInChat.add(coll.get(i).getMessage());
                            }
                        }
                        // The loop does not stop at the first match, so when the same address
                        // appears more than once the last index is used.
                        for (int i = 0; i < imageUrlsInChat.getImages().size(); i++) {
                            if (imageUrlsInChat.getImages().get(i).equals(entity.getMessage())) {
                                imageUrlsInChat.setCurrentImagePositionInArray(i);
                            }
                        }
                        com.orhanobut.logger.Logger.d(imageUrlsInChat);
                        // Any exception during the click, such as a message with a null type, is
                        // caught and printed so the row stays usable.
                        context.startActivity(new Intent(context, ShowAllPicturesActivity.class).putExtra("imgurls", imageUrlsInChat));
                    } else {
                        context.startActivity(new Intent(context, ShowWholeActivity.class).putExtra("img_url", entity.getMessage()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //----------------------------------------------------------------------------------
        return convertView;
    }

    /**
     * 负责分发 将坐标出获取的item 分发到对应的View中
     */
    public void dispatchAll(final int position, CircleImageView icon, TextView tv_send_states,
                            TextView tvSendTime, TextView tvUserName, LinearLayout ll_message, TextView recorderTime,
                            ImageView error) {
        // Fills the parts shared by left and right rows, then puts one message-type view into
        // ll_message; the left and right holders call it from dispatch with their own widgets.
        final ChatMsgEntity entity = coll.get(position);


        Log.i("TAG", "item data::" + entity.toString());

        // The send-state text is hidden on every bind.
        tv_send_states.setVisibility(View.GONE);
        tvUserName.setText(entity.getSenderName());

        /**
         *是否显示群昵称
         */
        boolean isShwoNickName = util.getShowNickName(groupId);
        /**
         *判断是否显示用户昵称
         */
        if (isGroup && isShwoNickName && (entity.getSenderId() != util.getId())) {
            // Names appear only in group chat, when the nickname setting for groupId is on and the
            // sender is not the user.
            tvUserName.setVisibility(View.VISIBLE);
        } else {
            tvUserName.setVisibility(View.GONE);
        }

        // The date is passed as a string to TimeUtil; if that returns null, the time text is not
        // set on this bind.
        String time = TimeUtil.convert(String.valueOf(entity.getDate()));
        if (time != null)
            tvSendTime.setText(time);


        /**
         *获取头像
         */
        GlideImageFacade.loadAvatar(icon, entity.getAvatar());


        // Location messages use the image bubble with the message string as the image address.
        boolean isImg = entity.getMessageType().equals("image");
        boolean isLocation = entity.getMessageType().equals("location");

        // Rows are recycled, so the previous bubble must be removed before a new one is added, or
        // bubbles would pile up in the row.
        ll_message.removeAllViews();
        // 判断是图片类型还是文本类型，以及之后的状态显示

        if (isImg || isLocation) {
            // 对于图片类型 可能要显示 图片 百分比（上传下图），操作结果（成功，失败）下图处理
            recorderTime.setVisibility(View.GONE);
            // Image rows hide the voice duration; the error icon is handled inside getImageView by
            // transfer status.
            ll_message.addView(getImageView(position, error));
        } else if (entity.getMessageType().equals("text")) {
            recorderTime.setVisibility(View.GONE);
            error.setVisibility(View.GONE);
            // A message type other than image, location, text or voice leaves the container empty.
            ll_message.addView(getTextView(position, entity.getMessage()));
        } else if (entity.getMessageType().equals("voice")) {
            recorderTime.setVisibility(View.VISIBLE);
            String message = entity.getMessage();
            Log.i("ChatMsgViewAdapter", "voice message:" + message);
            // 解析json
            Recorder recorder = new Gson().fromJson(message, Recorder.class);
            // The voice message body is JSON for a Recorder; the duration is rounded and followed
            // by a quote mark, so 3.6 shows as 4".
            recorderTime.setText(Math.round(recorder.time) + "\"");
            // 录音的语音状态 在控件中传递
            ll_message.addView(getVoiceView(position, recorder, error));
        }

        // Tapping the avatar opens the sender's profile, passing the sender id as "userId".
        icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转到个人档案页面
                context.startActivity(new Intent(context, PersonalFolderActivity.class).putExtra("userId", entity.getSenderId()));

            }
        });
    }// END DISPATCHALL

    /**
     * 获取文本类型的 view
     */
    private View getTextView(final int position, String messText) {
        // Picks the bubble layout from the view type; for a tip row neither branch runs and null
        // is returned.
        BubbleTextVew tvContent = null;
        if (getItemViewType(position) == IMsgViewType.IMVT_COM_MSG) {
            tvContent = (BubbleTextVew) LayoutInflater.from(context)
                    .inflate(org.talleren.baselibrary.R.layout.part_left_chat_text_view, null);
        } else if (getItemViewType(position) == IMsgViewType.IMVT_TO_MSG) {
            tvContent = (BubbleTextVew) LayoutInflater.from(context)
                    .inflate(org.talleren.baselibrary.R.layout.part_right_chat_text_view, null);
        }

        if (tvContent != null) {
            // Caps the bubble at 65% of the screen width, so on a 1080-pixel screen text wraps at
            // 702 pixels.
            tvContent.setMaxWidth(((int) (Utils.getScreenWidth(context) * ChatMsgViewAdapter.RATE)));
            tvContent.setText(messText);

        }

        return tvContent;
    }

    /**
     * 根据传输状态获取语音的播放路径
     */
    private String getVoicePlayerPath(int transfer_Status, String path) {
        String playerPath = "";
        // While downloading (0) or after a failed download (-1) the stored path is played as it
        // is; a status outside 0, 1 and -1 returns the empty string, and the click handler then
        // plays nothing.
        if (transfer_Status == 0 || transfer_Status == -1) {
            // 正在下载
            // 下载失败
            playerPath = path;
        } else if (transfer_Status == 1) {
            // 下载完成
            File localAddress = getVoiceLocalAddress(path);
            // If no local copy is there yet, the stored path is used. A download is started at
            // the same time.
            if (localAddress != null && localAddress.exists()) {
                playerPath = localAddress.getAbsolutePath();
            } else {
                playerPath = path;
            }
        }
        return playerPath;
    }

    /**
     * 每次加载图片 重新配置图片的大小
     */
    private void reloadingImage(final BubbleImageView container, String address) {

        // Loads the address as a bitmap through Glide and sizes the container from the bitmap's
        // own dimensions before showing it.
        Log.d(getClass().getName(), "load  image " + address);
        Glide.with(context).load(address).asBitmap().into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // The bitmap is shrunk by a whole-number factor, so the aspect ratio stays close
                // to the source.
                int scale = getScale(resource.getWidth(), resource.getHeight());
                Log.d(getClass().getName(), "width:" + resource.getWidth() + " height:" + resource.getHeight());
                int width = resource.getWidth() / scale;
                int height = resource.getHeight() / scale;

                // FrameLayout parameters are set, so the image view is expected to sit inside a
                // FrameLayout in the bubble layouts.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                container.setLayoutParams(params);
                Log.d(getClass().getName(), "scale:" + scale + " width:" + width + " height:" + height);
                container.setImageBitmap(resource);
            }
        });

    }

    /**
     * 按照原比例设置大小
     */
    public int getScale(int w, int h) {
        // Returns a whole-number divisor that brings the longer side near 35% of the screen width
        // or 30% of its height. Example on a 1080 by 1920 screen: limits are 378 and 576; a 2000
        // by 1000 image gives 2000 / 378 = 5.29, truncated to 5, so it shows at 400 by 200.
        int screenWidth = Utils.getScreenWidth(context);
        int screenHeight = Utils.getScreenHeight(context);
        float maxHeight = (float) (screenHeight * 0.3);// 设置高度
        float maxWidth = (float) (screenWidth * 0.35);// 设置宽度
        // 缩放比
        int scale = 1;
        // Truncation means the result can stay a little above the limit, as in the 400 wide
        // example; an 800 by 1500 image gives 1500 / 576 = 2.6, so 2 and a 400 by 750 view.
        if (w > h && w > maxWidth) {// 如果宽度大的话根据宽度固定大小缩放
            scale = (int) (w / maxWidth);
        } else if (w < h && h > maxHeight) {// 如果高度高的话根据高度固定大小缩放
            scale = (int) (h / maxHeight);
        } else if (w == h && w > maxWidth) {
            scale = (int) (w / maxWidth);
        }
        // Keeps the divisor at least 1, so small images are never enlarged or divided by zero.
        if (scale <= 0) scale = 1;
        return scale;
    }


    //做语音左右两边的区分，左右不同
    private View getVoiceView(final int position, final Recorder recorder, ImageView error) {

        // Own messages get the right layout and the right-hand idle and animation drawables;
        // others get the left ones.
        final ChatMsgEntity entity = getItem(position);
        View convertView;
        int recorderAnim, backgroundId;

        if (entity.getSenderId() == util.getId()) {
            convertView = LayoutInflater.from(context).inflate(org.talleren.baselibrary.R.layout.part_right_chat_voice, null);

            backgroundId = org.talleren.baselibrary.R.drawable.adj;
            recorderAnim = org.talleren.baselibrary.R.drawable.right_recorder_play;
        } else {
            convertView = LayoutInflater.from(context).inflate(org.talleren.baselibrary.R.layout.part_left_chat_voice, null);
            recorderAnim = org.talleren.baselibrary.R.drawable.left_recorder_play;
            backgroundId = org.talleren.baselibrary.R.drawable.left_adj;
        }


        final View viewanim = convertView.findViewById(org.talleren.baselibrary.R.id.id_recorder_anim);
        RelativeLayout voiceLayout = (RelativeLayout) convertView.findViewById(org.talleren.baselibrary.R.id.voice_layout);
        viewanim.setBackgroundResource(backgroundId);
        if (recorder != null) {
            // Width grows with the duration: minimum plus one sixtieth of the maximum per second,
            // so on a 1080-pixel screen a 10 second clip is 162 + 12.6 × 10 = 288 pixels.
            int width = (int) (mMinItemWith + (mMaxItemWith / 60f * recorder.time));
            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
            voiceLayout.setLayoutParams(lParams);
            // Without a parsed Recorder the bubble gets no size and no click handler, so it cannot
            // be played.
            convertView.setOnClickListener(new OnVoiceClick(viewanim, backgroundId, recorderAnim, recorder, entity.getTransfer_Status()));
        }
        // The error icon is shown only for a failed transfer (-1).
        if (entity.getTransfer_Status() != -1) {
            error.setVisibility(View.GONE);
        } else {
            error.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * @param remoteAddress 语音的远程地址
     */
    private File getVoiceLocalAddress(String remoteAddress) {
        // Returns the local file recorded for this remote address, or null when there is no
        // record; a download is started when there is no record or when the recorded file is
        // missing.
        File file = null;
        VoiceAddressMap voiceAddressMap = EntityDB.getInstance(context).
                getVoiceAddressMap(remoteAddress);
        if (voiceAddressMap != null) {
            // 本地存在下载 或者上传的地址
            file = new File(voiceAddressMap.getLocalAddress());
            // 但是本地文件不存在
            if (!file.exists()) {
                downloadFile(remoteAddress);
            }
        } else {
            // 开启异步下载
            downloadFile(remoteAddress);
        }
        // The returned file can be non-null but missing, so callers must check exists() as
        // getVoicePlayerPath does.
        return file;
    }

    /**
     * 文件下载
     */
    private void downloadFile(String url) {
        // The time-based tag makes each request distinct, so repeated clicks on a missing file
        // start repeated downloads.
        String tag = DOWNLOAD_VOICE_TAG + String.valueOf(System.currentTimeMillis());
        DownloadService.intentDownload(context, url, tag);
    }

    /**
     * The voice icon playing now and its idle drawable, kept so that starting another clip can
     * reset this one.
     */
    private View playingVoiceView = null;
    private int playingBackgroundId;

    /**
     * Records the playing row before playback starts; the completion callback puts back the idle
     * drawable, stops the animation and clears the record.
     */
    protected void playVoiceMedia(String path, final AnimationDrawable iv_voiceAnim, final View viewanim,
                                  final int finalBackgroundId) {
        // 播放语音
        playingVoiceView = viewanim;
        playingBackgroundId = finalBackgroundId;
        MediaManager.playSound(path, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                viewanim.setBackgroundResource(finalBackgroundId);
                iv_voiceAnim.stop();
                playingVoiceView = null;
            }
        });
    }

    /**
     * Releases the shared MediaManager player; the click handler calls this before starting or
     * after stopping a clip.
     */
    public void stopMediaPlayer() {

        MediaManager.release();
    }

    /**
     * Maximum width of a text bubble as a share of the screen width.
     */
    private static final double RATE = 0.65;


    /**
     * Play and stop toggle for one voice bubble, built in getVoiceView with the row's icon view,
     * its idle and animation drawables, the parsed Recorder and the transfer status at bind time.
     */
    class OnVoiceClick implements View.OnClickListener {
        private View viewanim;
        private int finalBackgroundId;
        private int finalAnimId;
        private Recorder recorder;
        /**
         * Captured when the row was bound, not read from the entity at click time.
         */
        private int transfer_Status;


        public OnVoiceClick(View viewanim, int finalBackgroundId, int finalAnimId, Recorder recorder, int transfer_Status) {
            this.viewanim = viewanim;
            this.finalBackgroundId = finalBackgroundId;
            this.finalAnimId = finalAnimId;
            this.recorder = recorder;
            this.transfer_Status = transfer_Status;
        }

        @Override
        public void onClick(View v) {
            // The icon's background tells the state: an AnimationDrawable means the row has played
            // before, anything else means it has not started since it was built.
            Drawable background = viewanim.getBackground();
            if (background instanceof AnimationDrawable) {
                // 自己已经获取了AnimationDrawable 刚刚启动AnimationDrawable 之后没有运行完
                AnimationDrawable anim = (AnimationDrawable) viewanim.getBackground();
                // A second tap while playing stops the animation, puts back the idle drawable and
                // releases the player.
                if (anim.isRunning()) {
                    // 正在运行 图片停止，媒体停止
                    Logger.e(this, "second: stop");
                    anim.stop();
                    viewanim.setBackgroundResource(finalBackgroundId);
                    stopMediaPlayer();
                } else {
                    // 并没有在运行，开始播放动画 停止已经在运行的动画
                    stopMediaPlayer();
                    // Any other playback is released first, so only one clip plays at a time.
                    String playerPath = getVoicePlayerPath(transfer_Status, recorder.filePathString);
                    // An empty path means the status was outside the known values, so nothing is
                    // played.
                    if (!TextUtils.isEmpty(playerPath)) {
                        viewanim.setBackgroundResource(finalAnimId);
                        anim.start();
                        playVoiceMedia(playerPath, anim, viewanim, finalBackgroundId);
                    }
                }
            } else {
                // 进来是没有背景图的，获取的为空
                //停止当前在播放的动画
                if (playingVoiceView != null) {
                    // Another row is playing: its icon gets the idle drawable stored with it and
                    // the player is released before this clip starts.
                    playingVoiceView.setBackgroundResource(playingBackgroundId);
                    stopMediaPlayer();
                }
                // 获取语音地址
                String playerPath = getVoicePlayerPath(transfer_Status, recorder.filePathString);
                Logger.e(this, "first:" + playerPath + " " + recorder.filePathString);
                // The animation drawable is set first so the background can be cast to
                // AnimationDrawable and started.
                if (!TextUtils.isEmpty(playerPath)) {
                    viewanim.setBackgroundResource(finalAnimId);
                    AnimationDrawable iv_voiceAnim = (AnimationDrawable) viewanim.getBackground();
                    iv_voiceAnim.start();
                    playVoiceMedia(playerPath, iv_voiceAnim, viewanim, finalBackgroundId);
                }
            }
        }

    }

    // =============================================================================
    // 按照viewHolder的规定 继承 ViewHolderBase
    /**
     * 对于已经生成的convertView 而言
     * 关键在于对convertView中的组件对应的改变
     * 根据 position 的不同，数据改变发生在不同的组件相应位置
     */
    public interface ViewHolderBase {
        /**
         * Returns the holder itself so getView can chain setPosition, dispatch and getView in one
         * call.
         */
        ViewHolderBase setPosition(int position);

        ViewGroup getView();

        /**
         * Fills the holder's widgets from the entity at the current position and returns the
         * holder.
         */
        ViewHolderBase dispatch();
    }

    // ============================================================================================================================================================
    public abstract class ChatMessageBubbleViewHolder implements ViewHolderBase {

    }


    /**
     * Holder for system tip rows: one text view showing the message body, with no avatar, time or
     * bubble.
     */
    class TipViewHolder extends ChatMessageBubbleViewHolder {

        View view = null;
        TextView tvtip = null;
        private int position;
        private ChatMsgEntity entity;

        public TipViewHolder() {
            view = LayoutInflater.from(context).inflate(org.talleren.baselibrary.R.layout.part_chat_tip, null);
            tvtip = (TextView) view.findViewById(org.talleren.baselibrary.R.id.tv_tip);
        }

        @Override
        public ViewHolderBase setPosition(int position) {
            this.position = position;
            return this;
        }

        @Override
        public ViewGroup getView() {
            return (ViewGroup) view;
        }

        @Override
        public ViewHolderBase dispatch() {
            // The entity is looked up at dispatch time, so a recycled tip row shows the message of
            // its new position.
            ChatMsgEntity entity = getItem(position);
            tvtip.setText(entity.getMessage());
            return this;
        }
    }

    // ============================================================================================================================================================
    class LeftViewHolder extends ChatMessageBubbleViewHolder {
        View convertView = null;
        TextView ltvSendTime = null;
        TextView ltvUserName = null;
        CircleImageView licon = null;
        LinearLayout lll_message = null;
        TextView ltv_send_states = null;
        TextView recorderTime = null;
        ImageView error = null;
        private int position;

        /**
         * Inflates the left-side row once and looks up every widget dispatchAll needs, so recycled
         * rows reuse them.
         */
        public LeftViewHolder() {
            convertView = mInflater.inflate(org.talleren.baselibrary.R.layout.chatting_item_msg_text_left, null);
            ltvSendTime = (TextView) convertView.findViewById(org.talleren.baselibrary.R.id.tv_left_sendtime);
            ltvUserName = (TextView) convertView.findViewById(org.talleren.baselibrary.R.id.tv_left_username);
            licon = (CircleImageView) convertView.findViewById(org.talleren.baselibrary.R.id.iv_left_userhead);
            lll_message = (LinearLayout) convertView.findViewById(org.talleren.baselibrary.R.id.ll_left_message);
            ltv_send_states = (TextView) convertView.findViewById(org.talleren.baselibrary.R.id.tv_left_send_states);
            recorderTime = (TextView) convertView.findViewById(org.talleren.baselibrary.R.id.recorder_time);
            error = (ImageView) convertView.findViewById(org.talleren.baselibrary.R.id.error);
        }

        @Override
        public ViewHolderBase setPosition(int position) {
            this.position = position;
            return this;
        }

        @Override
        public ViewGroup getView() {
            return (ViewGroup) convertView;
        }

        @Override
        public ViewHolderBase dispatch() {
            // Passes the left-side widgets to dispatchAll, which fills them for the current
            // position.
            dispatchAll(position, licon, ltv_send_states, ltvSendTime, ltvUserName, lll_message, recorderTime, error);
            return this;
        }
    }

    // ============================================================================================================================================================
    class RightViewHolder extends ChatMessageBubbleViewHolder {
        View convertView = null;
        TextView rtvSendTime = null;
        TextView rtvUserName = null;
        CircleImageView ricon = null;
        LinearLayout rll_message = null;
        TextView rtv_send_states = null;
        TextView recorderTime = null;
        ImageView error = null;
        private int position;

        public RightViewHolder() {
            // Same as the left holder but with the right-side row layout and widget ids.
            convertView = mInflater.inflate(org.talleren.baselibrary.R.layout.chatting_item_msg_text_right, null);
            rtvSendTime = (TextView) convertView.findViewById(org.talleren.baselibrary.R.id.tv_right_sendtime);
            rtvUserName = (TextView) convertView.findViewById(org.talleren.baselibrary.R.id.tv_right_username);
            ricon = (CircleImageView) convertView.findViewById(org.talleren.baselibrary.R.id.iv_right_userhead);
            rll_message = (LinearLayout) convertView.findViewById(org.talleren.baselibrary.R.id.ll_right_message);
            rtv_send_states = (TextView) convertView.findViewById(org.talleren.baselibrary.R.id.tv_right_send_states);
            recorderTime = (TextView) convertView.findViewById(org.talleren.baselibrary.R.id.recorder_time);
            error = (ImageView) convertView.findViewById(org.talleren.baselibrary.R.id.error);
        }

        @Override
        public ViewHolderBase setPosition(int position) {
            this.position = position;
            return this;
        }

        @Override
        public ViewGroup getView() {
            return (ViewGroup) convertView;
        }

        @Override
        public ViewHolderBase dispatch() {
            // Passes the right-side widgets to the same dispatchAll, so both sides share one
            // filling path.
            dispatchAll(position, ricon, rtv_send_states, rtvSendTime, rtvUserName, rll_message, recorderTime, error);
            return this;
        }
    }

}
