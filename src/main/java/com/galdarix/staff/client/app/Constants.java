/*
 * Holds app-wide constants: server hosts and URLs, broadcast actions, message, push and result
 * codes, paging size and storage paths. The static initializer runs when the class is first
 * loaded. It creates the camera, photo cache and download directories under external storage,
 * logging for each whether it was created or already there.
 */
package com.galdarix.staff.client.app;

import android.os.Environment;

import com.orhanobut.logger.Logger;

import java.io.File;

public class Constants {

	//客户端检查异常代码
	public static final int NETWORK_ANOMALY = 404;
	/**
	 * Key under which message text is passed.
	 */
	public static final String MSGKEY = "message";

	/**
	 * Not final, so code can reassign it at runtime. It starts as the same host as REMOTE_IM_HOST.
	 */
	public static String SERVER_IP = "chat-server.example";

	/**
	 * Format pattern with two %s placeholders, filled in order for the center and markers query
	 * parameters of a static map image.
	 */
	public static final String Baidu_Loc_Img_Url = "http://api.map.baidu.com/staticimage?width=240&height=180&markerStyles=l,,0x2197DB&zoom=16&center=%s&markers=%s";

	/**
	 * These four action strings are not final and can be reassigned, unlike most constants here.
	 */
	public static String ACTION = "com.way.message";
	public static String SEND_ACTION = "com.way.sendmessage";
	public static String LINE_ACTION = "com.way.line";
	public static String BACKKEY_ACTION = "com.way.backKey";
	public static final int LOGIN_OR_LOGOUT = 7;

	public static final String FILE_SERVER = "files.example";

	/**
	 * Prefix for APK download URLs; a file name is appended after the trailing slash.
	 */
	public static final String downloadApkPrefixUrl = "http://files.example:9119/update/";

	//上传图片地址
	public static final String url = "http://files.example:8080/IMFileServer/uploadfile";
	/**
	 * Intent extra keys, paired with a URL and a tag value.
	 */
	public static final String EXTRA_URL = "extra_url";
	public static final String EXTRA_TAG = "extra_tag";
	/**
	 * Lies in the same 9000 range as the group push codes below.
	 */
	public static final int PUBLISH_CIRCLE_FRIEND = 9014;

	// 服务器下载图片地址
	public static final String image_Url = "http://files.example:8080/IMFileServer/getfile?fileSig=";

	//远程地址
	public static final String REMOTE_IM_HOST = "chat-server.example";

	//本地地址
	public static final String LOCAL_IM_HOST = "192.168.1.50";

	// 连接端口
	public static final int SERVER_PORT = 25058;

	//心跳包
    public static final int HEART_BEAT_PACKAGE = 8;

	// 区分消息
	public static final int CONFIRMATION_LETTER = 2000;

	public static final int GROUP_CHAT_TIP_ID = -1000;//群聊时的系统提示的id 根据此id进行判断

	// 系统通知固定id
	public static final int SYSTEM_ID = 0;

	//小助手在线   小助手离线
	public static final int ASSISTS_ONLINE_ID = -48;

	//健康小知识
	public static final int HEALTHY_KNOWLEDGE_ID = -49;

	// 连接成功
	public static final int LINE_SUCCESS = 1000;

	// 连接
	public static final int CONNECT = 49;

	// 未连接
	public static final int UNCONNECT = 50;

	/**
	 * Codes 2000 and 2007 sit apart from the connection codes 1000, 49 and 50.
	 */
	public static final int LINE_STATE_CALLBACK = 2007;

	// 1 在线 0离线
	public static final int ONLINE = 1;

	// 操作成功
	public static final int RESULT_SUCCESS = 1;

	/**
	 * RESULT_SUCCESS is 1 and RESULT_FAILED is 0, so an int result can be compared against either.
	 */
	public static final int RESULT_FAILED = 0;

	// 单聊
	public static final int P2P_CHAT_MSG = 2;

	// 群聊
	public static final int GROUP_CHAT_MSG = 3;

	// 系统消息
	public static final int SYSTEM_INFO = 50;

	// 端口
	public static final int CLIENT_PORT = 8081;

    // 调试输出信息
	public static final boolean DEBUG = false;
    // 自定义组件地图调试信息
	public static final boolean SECOND_DEBUG_MODE = false;
	// 定位的隔时执行的indent action
	public static final String LOCATION_INTERVAL_EXECUTION = "com.galdarix.staff.client.LOCATION_INTERVAL_EXECUTION";
    // 是否调试Handler机制
	public static final boolean HEALTH_DEBUG = false;

    /**
     * Two thumbnail forms: a path suffix appended to a URL, and a file-name suffix ending in .jpg.
     */
    public static class ImageUrlConstants{
		public static final String DYNAMIC_THUMBNAIL_SUFFIX = "/200/200";
		public static final String THUMBNAIL_SUFFIX = "_200x200.jpg";
		//定义动态缩略图后缀
    }
    /**
     * Action string used to start or tag the download service.
     */
    public static final String ACTION_DOWNLOAD = "com.galdarix.staff.client.service:action_download";

    public static final String LOG = "HAIER_ASSIST";

    /**
     * SharePreferenceUtil's one-argument constructor, and therefore getInstance, uses this as the
     * preferences file name.
     */
    public static final String SAVE_USER = "saveUser";

    /**
     * ***************************************
     **                   group
     ** **************************************
     */
    public static final int DELETE_MEMBER_PUSH = 9001;

    /**
     * Group push codes take values 9001 to 9004, plus 9010 and 9011.
     */
    public static final int ADD_MEMBER_PUSH = 9002;

    public static final int QUIT_GROUP_PUSH = 9003;

    public static final int DELETE_GROUP_PUSH = 9004;

    public static final int CHANGE_GROUP_NAME = 9010;

    public static final int CHANGE_OWN_AVATAR = 9011;


    /**
     * ***************************************
     **                 friend
     ** **************************************
     */
    public static final int ADD_FRIEND_REQUEST = 8001;
    /**
     * Friend codes take the values 8001 to 8003.
     */
    public static final int ADD_FRIEND_RESPOND = 8002;
    public static final int DELETED_FRIEND_RESPONSE = 8003;

    /**
     * Message type tags carried as strings.
     */
    public static final String MESSAGE_TYPE_TEXT = "text";
    public static final String MESSAGE_TYPE_IMAGE = "image";
    public static final String MESSAGE_TYPE_LOCATION = "location";
    public static final String MESSAGE_TYPE_FILE = "file";
    public static final String MESSAGE_TYPE_VOICE = "voice";

    public static final String USER_MSG = "userMessage";

    /**
     * JSON field name that holds a response's result.
     */
    public static final String JSON_RESULT_SYMBOL = "result";

	/**
	 * The DB_Version constant that follows is 8. DBUpdateListenerImpl queues runners only for
	 * stored versions 1 to 7.
	 */
	public static final int _Version = 1;
	// 数据库版本控制
	public static final int DB_Version = 8;

	/**
	 * Switches friend-circle commenting off.
	 */
	public static final boolean FRIEND_CIRCLE_COMMENT_AVAILABLE = false;

	/**
	 * Built by joining the external storage path with a relative path, so each of these three
	 * paths ends in a slash.
	 */
	public static final String CAMERA_DIR_PATH = Environment.getExternalStorageDirectory() +"/HelpAssissIM/cache/Camera/";

	public static final String PHOTO_CACHE_DIR_PATH = Environment.getExternalStorageDirectory() +"/HelpAssissIM/cache/photo/";

	public static final String PHOTO_DOWNLOAD_DIR = Environment.getExternalStorageDirectory() +"/HelpAssissIM/Download/";

	/**
	 * Number of items per page when loading in pages.
	 */
	public static final int ONE_PAGE_COUNT = 10;

	/**
	 * Session codes run 1009, 1010, 1011 for unavailable, available and forced logout.
	 */
	public static final int COMPULSION_LOGOUT = 1011;

	public static final int SESSIONID_AVAILABLE = 1010;

	public static final int SESSIONID_UNAVAILABLE = 1009;

	static {
		//初始化目录
		{
			// This block runs after the static fields above are set, so the three path constants
			// already hold their values here.
			File cameraDirPath = new File(CAMERA_DIR_PATH);
			File photoCameraPath = new File(PHOTO_CACHE_DIR_PATH);
			File photoDownloadDirPath = new File(PHOTO_DOWNLOAD_DIR);
			createDirs(cameraDirPath, photoCameraPath, photoDownloadDirPath);
		}
	}

	/**
	 * Takes any number of directories. mkdirs also creates missing parents, and its result is only
	 * logged, so a failure does not stop the loop. A path that already exists, even as a plain
	 * file, is skipped.
	 */
	public static final void createDirs(File... files){
		for (File file : files) {
			if(!file.exists()){
				boolean mkdirs = file.mkdirs();
				Logger.d("Constants static File init: "+file.getAbsolutePath()+" mkdirs success? ->"+mkdirs);
			}else{
				Logger.d("Constants static File init: "+file.getAbsolutePath()+" exists. Not created.");
			}
		}
	}



}
