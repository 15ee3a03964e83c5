/*
 * Runs in the background to hold the UDP link to the server, keep a heartbeat going, and act on
 * each JSON packet the server pushes. The receive thread hands every packet to OnMessageListener,
 * which queues it on a thread pool. The worker reads dataType, drops chat messages whose bookmark
 * was already seen, runs the matching PushMessage handler, acknowledges the packet, and then
 * broadcasts the result and may post a notification. Heartbeats come from two sources, an
 * AlarmHelper alarm and a Handler loop, and both fire Constants.LINE_ACTION to
 * alarmBroadcastReceiver. initTool must run before anything that touches udpController.
 */
package com.galdarix.staff.client.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.galdarix.staff.client.app.Constants;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.app.IntentActionConstants;
import com.galdarix.staff.client.app.SharePreferenceUtil;
import com.galdarix.staff.client.entity.ConfirmationLetter;
import com.galdarix.staff.client.entity.CrowdItem;
import com.galdarix.staff.client.entity.GroupUserSession;
import com.galdarix.staff.client.entity.TranObject;
import com.galdarix.staff.client.entity.UserInfo;
import com.galdarix.staff.client.entity.UserSession;
import com.galdarix.staff.client.entity.VoiceAddressMap;
import com.galdarix.staff.client.port.OnRefreshToolsHelper;
import com.galdarix.staff.client.port.messagefactory.AddFriendRequestMessage;
import com.galdarix.staff.client.port.messagefactory.AddFriendRespondMessage;
import com.galdarix.staff.client.port.messagefactory.AddMemberMessage;
import com.galdarix.staff.client.port.messagefactory.ChangeGroupNameMessage;
import com.galdarix.staff.client.port.messagefactory.ChangeOwnAvatarMessage;
import com.galdarix.staff.client.port.messagefactory.DeleteFriendMessage;
import com.galdarix.staff.client.port.messagefactory.DeleteGroupMessage;
import com.galdarix.staff.client.port.messagefactory.DeleteMemberMessage;
import com.galdarix.staff.client.port.messagefactory.DispatchGroupMessage;
import com.galdarix.staff.client.port.messagefactory.DispatchP2PMessage;
import com.galdarix.staff.client.port.messagefactory.PublishCircleMessage;
import com.galdarix.staff.client.port.messagefactory.QuitGroupMessage;
import com.galdarix.staff.client.port.messageinterface.PushMessage;
import com.galdarix.staff.client.ui.ChatActivity;
import com.galdarix.staff.client.ui.GroupChatActivity;
import com.galdarix.staff.client.util.Logger;
import com.galdarix.staff.client.util.NewMessageNotification;
import com.galdarix.staff.client.util.Utils;
import com.galdarix.staff.client.util.io.BlockingQueueThreadPoolFactory;
import com.galdarix.staff.client.util.sessionid.SessionIdUtil;
import com.talratra.socket.ClientReceiveThread;
import com.talratra.socket.JsonParser.JsonDataConversation;
import com.talratra.socket.UdpController;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMsgService extends Service {

	/**
	 * Heartbeat period in milliseconds (30 s). It is used as the alarm interval, as the Handler
	 * re-post delay, and is passed to AlarmBroadcastReceiver.
	 */
	private static final int ALARM_INTERVAL_TIME = 30000;
	
	/**
	 * Each incoming packet becomes one task on this pool, so parsing, database work and broadcasts
	 * run off the socket's receive thread.
	 */
	ExecutorService executorService = BlockingQueueThreadPoolFactory.getPool();
    private SharePreferenceUtil util;
    private Context mContext = this;
    private Gson gson;
	private EntityDB entityDB;
	private OnRefreshToolsHelper onRefreshToolsHelper;
    
    /**
     * Written by both receivers below; as a public static field it can be read without a reference
     * to the service.
     */
    public static boolean isInBackground = false;
    
	AlarmHelper alarmHelper;
	
	private UdpController udpController;
	
	/**
	 * Created during construction, so it is bound to the looper of the thread that builds the
	 * service, which for a Service is the main thread. heartBeatRunnable therefore runs there.
	 */
	Handler heartBeatHandler = new Handler();

    /**
     * Turns outgoing objects into the byte payload that sendCLetter writes to the UDP socket.
     */
    private JsonDataConversation conversation = new JsonDataConversation();

	/**
	 * Handles Constants.BACKKEY_ACTION. The flag changes only when the intent carries
	 * "isBackground". Whenever the resulting flag is false, pending new-message notifications are
	 * cancelled. Example: the extra is false, so isInBackground becomes false and
	 * NewMessageNotification.cancel runs.
	 */
	private BroadcastReceiver backKeyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("isBackground")) {
				isInBackground = intent.getBooleanExtra("isBackground", false);
			}
			if(!isInBackground) {
				NewMessageNotification.cancel(context);
			}
			Logger.w("application is in back?" + isInBackground);
		}
	};
	/**
	 * Only the reason "homekey" changes anything here: it sets the flag to true. Every other
	 * reason, "recentapps" included, leaves it as it is. Only backKeyReceiver sets it back to
	 * false.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";// home key
		String SYSTEM_HOME_KEY_LONG = "recentapps";// long home key

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					isInBackground = true;
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
				}
			}
			Logger.w("application is in back?" + isInBackground);
		}
	};

	@Override
    public void onCreate() {
        Logger.i("GetMsgService start");
        // The "saveUser" preferences supply the stored user id. Across this class, getId() > 0 is
        // treated as a signed-in user.
        this.util = new SharePreferenceUtil(this, "saveUser");
        entityDB = EntityDB.getInstance(mContext);
        gson = new Gson();
        onRefreshToolsHelper  = OnRefreshToolsHelper.getInstance();
    }

    /**
     * Creates a new session id with SessionIdUtil and stores it in this context's cache.
     */
    public void makeSessionId() {
    	    new SessionIdUtil().create().saveToCache(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any setup failure is printed and swallowed, so the service still returns the default
        // start mode from Service.
        try {
			initTool();
		} catch (Exception e) {
			e.printStackTrace();
		}
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds the link on the UdpController singleton: point it at the server, start the receive
     * thread, install the listener. The heartbeat starts here only when a user id is stored.
     * Otherwise it starts later, when a LINE_STATE_CALLBACK whose command contains "login"
     * arrives.
     */
    public void initTool() {
    	udpController = UdpController.getSingleInstance(Build.VERSION.SDK_INT);
    	udpController.init(Constants.SERVER_IP, Constants.SERVER_PORT);
        udpController.createRecieveThread();
        udpController.setRecieveStart();
        udpController.setOnDataCallBack(new OnMessageListener());
        Logger.w("TAG", udpController.getdSocket().getLocalSocketAddress().toString());
        
        if (util.getId() > 0) {
            registerHeartReceive(util.getId());
            startHeartPackage();
        }
        
//      注册退出事件监听广播
      registerReceiver(backKeyReceiver, new IntentFilter(Constants.BACKKEY_ACTION));
      registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	  // Lets callers of OnRefreshToolsHelper rebuild the UDP link through OnRefreshTools.
	  onRefreshToolsHelper.setOnRefreshToolsInterface(new OnRefreshTools());
	    register();
    }

    /**
     * Repeats initTool's connection steps on the same singleton and installs a fresh
     * OnMessageListener. It leaves the heartbeat and the receivers alone.
     */
    private class OnRefreshTools implements OnRefreshToolsHelper.OnRefreshToolsInterface{

		@Override
		public void onRefresh() {
			Logger.i(" GetMsgService refreshTool");

			udpController.init(Constants.SERVER_IP, Constants.SERVER_PORT);
	        udpController.createRecieveThread();
	        udpController.setRecieveStart();
	        udpController.setOnDataCallBack(new OnMessageListener());
		}
    	
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; returning null means no client can bind to it.
        return null;
    }
    
    /**
     * Schedules the repeating LINE_ACTION alarm to start now, every 30000 ms. It also restarts the
     * in-process loop. Removing pending callbacks before posting keeps a single chain of
     * heartBeatRunnable, so calling this again after each login callback does not double the rate.
     */
    public void startHeartPackage() {
        Logger.i("[启动心跳包]");
        alarmHelper = AlarmHelper.newInstance(mContext);
        alarmHelper
        .setAction(Constants.LINE_ACTION)
        .setStartTime(System.currentTimeMillis())
        .setIntervalTime(ALARM_INTERVAL_TIME)
        .startAlarm();
        heartBeatHandler.removeCallbacks(heartBeatRunnable);
        heartBeatHandler.post(heartBeatRunnable);
    }
    
    /**
     * Unregisters any earlier heartbeat receiver before registering, so only one receiver handles
     * LINE_ACTION. The object returned by setProps, configured with the controller, user id and
     * interval, is the one stored and registered.
     */
    public void registerHeartReceive(int id) {
        if (alarmBroadcastReceiver != null) {
            mContext.unregisterReceiver(alarmBroadcastReceiver);
        }
        alarmBroadcastReceiver = AlarmBroadcastReceiver.getInstance().setProps(
                udpController, 
                id, 
                ALARM_INTERVAL_TIME);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.LINE_ACTION);
        mContext.registerReceiver(alarmBroadcastReceiver,intentFilter);

    }
    
    /**
     * Broadcasts LINE_ACTION and then re-posts itself 30000 ms later. This gives one heartbeat
     * every 30 s until onDestroy removes the callback.
     */
    Runnable heartBeatRunnable = new Runnable() {
		
		@Override
		public void run() {
			sendBroadcast(new Intent(Constants.LINE_ACTION));
			heartBeatHandler.postDelayed(heartBeatRunnable, ALARM_INTERVAL_TIME);
		}
	};

    /**
     * Null until registerHeartReceive runs, which happens only when a user id is stored at
     * initTool.
     */
    private AlarmBroadcastReceiver alarmBroadcastReceiver;
	public void onStartRequest() {
		
	}
	
    /**
     * All unregister calls share one try block, so an exception from any of them skips the ones
     * after it. Heartbeat and UDP shutdown below the block run either way.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
        	unregisterReceiver(backKeyReceiver);
        	Logger.w("GetMsgService","注销backKeyReceiver");
        	unregisterReceiver(alarmBroadcastReceiver);
        	Logger.w("GetMsgService","注销alarmBroadcastReceive");
			unregisterReceiver(mHomeKeyEventReceiver);
			unRegister();
        	
		} catch (Exception e) {
			e.printStackTrace();
		}
        heartBeatHandler.removeCallbacks(heartBeatRunnable);
        if (alarmHelper != null) {
            alarmHelper.stopAlarm();
        }
        udpController.stopListening();
        udpController.removeExceptionCallBalk();
        
    }
  
    /**
     * Called by the receive thread with each raw JSON string. Work is queued on executorService,
     * so a slow handler does not stall receiving.
     */
    private class OnMessageListener implements ClientReceiveThread.NewMessageListener {
        @Override
        public void Message(final String session) {
        	executorService.submit(new Runnable() {
				
				@Override
				public void run() {
					Logger.e("recieve port:" + udpController.getdSocket().getLocalSocketAddress());
			    	// Cases that neither replace nor tag this object still broadcast a fresh,
			    	// empty TranObject.
			    	TranObject tranObject = new TranObject();
			        try {
			            JSONObject  jsonObject = new JSONObject(session);
			            int datatype = jsonObject.getInt("dataType");
			            switch(datatype) {
			            // Login acknowledgement: restart the heartbeat and tag tranObject with the
			            // data type so listeners see the login.
			            case Constants.LINE_STATE_CALLBACK:
			            	String command = jsonObject.getString("command");
			            	if (command.contains("login")) {
			            		onStartRequest();
			            		startHeartPackage();
			            		tranObject.setDataType(datatype);
			            	}
			            	break;
			            	
			            // A chat message with no bookmark is skipped. A bookmark already recorded
			            // marks a resend, which is not dispatched or counted again. Both still
			            // reach the acknowledgement and broadcast below.
			            case Constants.P2P_CHAT_MSG://P2P
			            case Constants.GROUP_CHAT_MSG://Group
			        		String  bookmark = getBookMark(jsonObject);
			        		if (bookmark != null) {
			        			
			            		boolean isHasReceive = temporatyBookMark(bookmark);
			            		Logger.d("need or not to save message(false--not need; true--need):  " + !isHasReceive);
			    				if (!isHasReceive) {
			    					PushMessage pushMessage = null;
			    					if (datatype == Constants.P2P_CHAT_MSG) {
			    						pushMessage = new DispatchP2PMessage(GetMsgService.this);
			    					}else if (datatype == Constants.GROUP_CHAT_MSG) {
			    						pushMessage = new DispatchGroupMessage(GetMsgService.this);
			    					}
			    					tranObject  = pushMessage.parsingJson(session);
			    					pushMessage.toDealWith(mContext, tranObject);
			    			        
			                        // One badge increment per newly handled chat message.
			                        addApplicationShortcutBadger();
		    				}
			        		}
			        		
			            	break;
			            // Forced logout or an invalid session. logout clears local user data and
			            // stops the service first. The data type is then broadcast so screens can
			            // react.
			            case Constants.COMPULSION_LOGOUT:
			            case Constants.SESSIONID_UNAVAILABLE:
			            	tranObject.setDataType(datatype);
			            	logout();
			            	
			            	Intent broadCast = new Intent();
			                broadCast.setAction(Constants.ACTION);
			                broadCast.putExtra("message", tranObject);
			                sendBroadcast(broadCast);
			            	break;
			            // The remaining push types share one pattern: parsingJson builds the
			            // TranObject from the raw packet, and toDealWith applies it.
			            case Constants.ADD_FRIEND_REQUEST:
			            	PushMessage addFriendRequestMessage = new AddFriendRequestMessage();
			            	tranObject = addFriendRequestMessage.parsingJson(session);
			            	addFriendRequestMessage.toDealWith(mContext, tranObject);
			            	break;
						case Constants.ADD_FRIEND_RESPOND:
							PushMessage addFriendRespondMessage = new AddFriendRespondMessage();
							tranObject = addFriendRespondMessage.parsingJson(session);
							addFriendRespondMessage.toDealWith(mContext, tranObject);
							break;
						case Constants.DELETED_FRIEND_RESPONSE:
							PushMessage deletedResponse = new DeleteFriendMessage();
							tranObject = deletedResponse.parsingJson(session);
							deletedResponse.toDealWith(mContext, tranObject);
							break;
						case Constants.DELETE_MEMBER_PUSH:
							PushMessage deleteMemberMessage = new DeleteMemberMessage();
							tranObject = deleteMemberMessage.parsingJson(session);
							deleteMemberMessage.toDealWith(mContext, tranObject);
							break;
						case Constants.ADD_MEMBER_PUSH:
							PushMessage addMemberMessage = new AddMemberMessage();
							tranObject = addMemberMessage.parsingJson(session);
							addMemberMessage.toDealWith(mContext, tranObject);
							break;
						case Constants.QUIT_GROUP_PUSH:
							PushMessage quitGroupMessage = new QuitGroupMessage();
							tranObject = quitGroupMessage.parsingJson(session);
							quitGroupMessage.toDealWith(mContext, tranObject);
							break;
						case Constants.DELETE_GROUP_PUSH:
							PushMessage deleteGroupMessage = new DeleteGroupMessage();
							tranObject = deleteGroupMessage.parsingJson(session);
							deleteGroupMessage.toDealWith(mContext, tranObject);
							break;
						case Constants.CHANGE_GROUP_NAME:
							PushMessage changeGroupNameMessage = new ChangeGroupNameMessage();
							tranObject = changeGroupNameMessage.parsingJson(session);
							changeGroupNameMessage.toDealWith(mContext, tranObject);
							break;
						case Constants.CHANGE_OWN_AVATAR:
							PushMessage changeOwnAvatarMessage = new ChangeOwnAvatarMessage();
							tranObject = changeOwnAvatarMessage.parsingJson(session);
							changeOwnAvatarMessage.toDealWith(mContext, tranObject);
							break;
						case Constants.PUBLISH_CIRCLE_FRIEND:
							PushMessage publishCircle = new PublishCircleMessage();
							tranObject = publishCircle.parsingJson(session);
							publishCircle.toDealWith(mContext, tranObject);
							break;
						// Unknown types get no handling but are still acknowledged and broadcast.
						default:
								break;
			            }

					// Acknowledges every packet except SESSIONID_AVAILABLE, duplicates included,
					// provided it has a bookmark.
					if (datatype != Constants.SESSIONID_AVAILABLE) {
						//客户端回传确认信息
						sendConfirmationLetter(session);
					}
					
			        } catch (JSONException e) {
			        	e.printStackTrace();
			        	// A JSONException here ends the task, so the packet is not broadcast, and
			        	// it is not acknowledged if the error came first.
			        	return;
			        }
			        // Wrapped on its own so a notification or broadcast failure stays inside this
			        // task.
			        try {
			        	broadcastOrNotify(tranObject);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
        }

    }

	private DownloadReceiver mReceiver;
	/**
	 * Maps download tag to group id. downloadGroupChatFile fills it, and DownloadReceiver reads it
	 * to tell group voice downloads from one-to-one ones. Nothing shown removes entries.
	 */
	static Map<String, Integer> groupDownLoadMap = new HashMap<>();

	/**
	 * Notifies only when settings allow it and the message is a chat message. Group messages
	 * notify only when getBooleanForGroupIsDisturb returns true for the group. Every call ends
	 * with the Constants.ACTION broadcast carrying tranObject as "message".
	 */
	private void broadcastOrNotify(TranObject tranObject) {
		
		boolean allowNewMsgNotify = util.getIsReceiveNewMsgNotifyFromSettings();
		
		if (tranObject.getDataType() == Constants.SYSTEM_INFO) {
		}
		
		boolean isMsg = tranObject.getDataType() == Constants.P2P_CHAT_MSG;
		boolean isGroupMsg = tranObject.getDataType() == Constants.GROUP_CHAT_MSG;
		
		Log.d(this.getClass().getName(), "allowNewMsgNotify:" + allowNewMsgNotify);
		if (allowNewMsgNotify) {

			if (isMsg) {
				UserSession usSession = (UserSession) tranObject.getData();
				String  tickerText = usSession.getContent();
				// Tapping the notification opens ChatActivity with the sender's id.
				Intent intent = new Intent(mContext,
						ChatActivity.class).putExtra("userId", usSession.getSenderID());
				UserInfo.DataEntity userInfo = EntityDB.getInstance(this).getUserInfo(usSession.getSenderID());


				// A first message comes before the sender's profile is stored: no name yet.
				NewMessageNotification.notify(mContext, userInfo == null ? "" : userInfo.getName(),
						tickerText, intent);
				
				Logger.i("P--单聊通知操作: " + userInfo);
				
			} else if (isGroupMsg) {
				GroupUserSession usSession = (GroupUserSession) tranObject.getData();
				boolean isShowGroupNotify = getBooleanForGroupIsDisturb(usSession.getGroupId());
				Log.d(this.getClass().getName(), "isShowGroupNotify:" + isShowGroupNotify);
				if (isShowGroupNotify) {
					// Group content is read through the shared Gson instance.
					String  tickerText = usSession.getContent(gson);
					Intent intent = new Intent(mContext,
							GroupChatActivity.class).putExtra("groupId", usSession.getGroupId());
					CrowdItem groupInfo = EntityDB.getInstance(this).getGroupInfo(usSession.getGroupId());
					
					NewMessageNotification.notify(mContext, groupInfo.name,
							tickerText, intent);
					
					Logger.i("G--群聊通知操作: " + groupInfo.toString());
				}


			}
		}
		
		Intent broadCast = new Intent();
        broadCast.setAction(Constants.ACTION);
        broadCast.putExtra("message", tranObject);
        sendBroadcast(broadCast);
	}

	//客户端回传确认信息
	private void sendConfirmationLetter(String json) {  

		try {
			JSONObject js = new JSONObject(json);
			if (js.has("bookmark")) {
				String  bookmark = js.getString("bookmark");
				sendCLetter(bookmark);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns null when "bookmark" is absent or cannot be read as a string.
	 */
	private String getBookMark(JSONObject session) {
		String bookmark = null;
		if (session.has("bookmark")) {
			try {
				bookmark = session.getString("bookmark");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return bookmark;


	}

	
	/**
	 * Returns true if the bookmark is already a value in the cache. Otherwise it stores it under
	 * the key from Utils.getTenCyclenumber() and returns false. A put on an existing key replaces
	 * the older bookmark, so the cache keeps one bookmark per distinct key. Example: "b1" seen
	 * first gives false and is stored; "b1" again gives true.
	 */
	private boolean temporatyBookMark(String  bookmark) {
		boolean hasEqual = false; 
		if (bookmarkTemporaryHash.containsValue(bookmark)) {
			hasEqual = true;
		}else {
			int index = Utils.getTenCyclenumber();
			bookmarkTemporaryHash.put(index, bookmark);
			Logger.d("temporary bookmark index:"+index);
		}
		return hasEqual;
	}
	/**
	 * Key from Utils.getTenCyclenumber(), value the bookmark. containsValue scans every entry.
	 */
	private HashMap<Integer, String> bookmarkTemporaryHash = new HashMap<Integer, String>();

	/**
	 * Builds a CONFIRMATION_LETTER with the stored user id and the bookmark, converts it to bytes
	 * and sends it on the same UDP controller.
	 */
	private void sendCLetter(String bookmark) {
		ConfirmationLetter letter = new ConfirmationLetter(Constants.CONFIRMATION_LETTER, util.getId(), bookmark);
		Logger.i("回传确认信息"+bookmark+"："+letter.toString());

		byte[] data = conversation.setConvertFromObject(letter);
		udpController.sendData(data);
	}




	/**
	 * Uses LocalBroadcastManager, so only in-process broadcasts with this action reach
	 * DownloadReceiver.
	 */
	private void register() {
		mReceiver = new DownloadReceiver(entityDB);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.example.friendcircle.service:action_download_broad_cast");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, filter);

	}
	
	/**
	 * mReceiver is null when register never ran.
	 */
	private void unRegister() {
		if (mReceiver != null) {   
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
		}
	}
	
	/**
	 * Acts only on downloads whose flag is "completed". It saves the voice address map, then sets
	 * transfer status 1 on the matching message. The group table is used when the tag is in
	 * groupDownLoadMap, the one-to-one table otherwise.
	 */
	public static class DownloadReceiver extends BroadcastReceiver {
		private EntityDB entityDB;
		
		public DownloadReceiver(EntityDB entityDB) {
			super();
			this.entityDB = entityDB;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action != null && action.equals("com.example.friendcircle.service:action_download_broad_cast")) {
				intent.getStringExtra("extra_url");
				VoiceAddressMap addressMap = (VoiceAddressMap) intent.getSerializableExtra("extra_local_file_url");
				
				Logger.i("download VoiceAddressMap:"+ addressMap.toString());
				
				if ("completed".equals(addressMap.downloadFlag)) {
					entityDB.saveVoiceAddressMap(addressMap);
					
					boolean isGroupDownLoad = groupDownLoadMap.containsKey(addressMap.tag);
					if (isGroupDownLoad) {
						int groupId = groupDownLoadMap.get(addressMap.tag);
						entityDB.updateGroupChatVoiceMessageTransferStatus(groupId, addressMap.tag, addressMap.remoteAddress, 1);
						Logger.d("update group'chat info TransferStatus: "+groupId);
					} else {
						Logger.d("update p2p'chat info TransferStatus  ");
						entityDB.updateChatVoiceMessageTransferStatus(addressMap.tag, addressMap.remoteAddress, 1);
					}
				}
			}
		}
	} 
	
	/**
	 * The tag is not put in groupDownLoadMap, so the completed download updates a one-to-one
	 * message.
	 */
	public void download(String url, String tag){
		Logger.i("download info");
		DownloadService.intentDownload(this, url, tag);
	}
	
	public void downloadGroupChatFile(int groupId, String url, String tag){
		Logger.i("download group info FileTag ->"+tag);
		DownloadService.intentDownload(this, url, tag);
		// This entry is what routes the completed download to the group chat table.
		groupDownLoadMap.put(tag, groupId);
	}
	
	public void pause(String url, String tag){
		DownloadService.intentPause(this, url, tag);
	}
	
	public void pauseAll(){
		DownloadService.intentPauseAll(mContext);
	}

	/**
	 * 为应用程序添加桌面小坐标
	 */
	private void addApplicationShortcutBadger() {
		try {
            ShortcutBadger.applyCountOrThrow(getApplicationContext(), ++ NewMessageNotification.newMessageCount);
        } catch (ShortcutBadgeException e) {
            com.orhanobut.logger.Logger.i(e.getLocalizedMessage());
        }
		Log.d(this.getClass().getName(), "badgeCount:" + NewMessageNotification.newMessageCount);
	}

	/**
	 * Returns the stored group's onmute field, or false when the group is not in the database.
	 */
	private boolean getBooleanForGroupIsDisturb(int groupId) {
		boolean onmute = false;
		CrowdItem group = entityDB.getGroupInfo(groupId);
		if(group != null){
			onmute = group.onmute;
		}
		return onmute;
	}

	/**
	 * Clears preferences and the former user's database, then opens the login screen with
	 * "showDeviceMutex" set. FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
	 * Service context. Finally it shuts down both messaging services.
	 */
	public void logout() {
		SharePreferenceUtil.getInstance(this).clear();
		EntityDB.getInstance(this).invalidateFormerUserDB();
		//跳转
		Intent intent = new Intent();
		intent.setClassName(this, IntentActionConstants.ACTION_LOGIN);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("showDeviceMutex", true);
		startActivity(intent);
		closeService();
	}

	/**
	 * Stops SendMsgService, then calls onDestroy directly to drop receivers, heartbeat and UDP
	 * listening, and then calls stopSelf.
	 */
	private void closeService() {
		stopService(new Intent(this, SendMsgService.class));
		this.onDestroy();
		this.stopSelf();
	}
}
