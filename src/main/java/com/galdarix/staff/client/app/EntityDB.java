/*
 * Stores and reads all local chat data for the signed-in user through xUtils DbUtils. One main
 * database file, named from the user id held in the "saveUser" preferences, holds user profiles,
 * one-to-one messages, the recent-chat list, friends, groups, media address maps, combined group
 * avatars and remark names. Each group's messages and members live in a separate database file,
 * opened on first use and cached in daoMap by group id. When the stored user id changes,
 * invalidateFormerUserDB must run before the next getInstance so the new user's files are opened.
 * All but two public methods (saveOrUpdateGroupInfo and getAllGroupInfoList) catch DbException,
 * print it and fall back to null, false, an empty list or no write.
 */
package com.galdarix.staff.client.app;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.galdarix.staff.client.api.dbupgrade.DBUpdateListenerImpl;
import com.galdarix.staff.client.chat.util.ChatUtils;
import com.galdarix.staff.client.entity.ChatMsgEntity;
import com.galdarix.staff.client.entity.CombineGroupAvatar;
import com.galdarix.staff.client.entity.CrowdItem;
import com.galdarix.staff.client.entity.FriendsUserInfoEntity;
import com.galdarix.staff.client.entity.GroupUserInfoEntity;
import com.galdarix.staff.client.entity.ImageAddressMap;
import com.galdarix.staff.client.entity.RecentChatEntity;
import com.galdarix.staff.client.entity.Recorder;
import com.galdarix.staff.client.entity.UserInfo;
import com.galdarix.staff.client.entity.UserRemarkListEntity;
import com.galdarix.staff.client.entity.VoiceAddressMap;
import com.galdarix.staff.client.util.Logger;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Read methods that return names lay remark names from ChatUtils.remarkNameHashMap over the loaded
 * objects only; the overlay is never written back to the tables.
 */
public class EntityDB {
    /**
     * Process-wide singleton; set by getInstance and cleared by invalidateFormerUserDB or
     * setEntityDBNUll.
     */
    private static EntityDB entityDB;
    /**
     * Handle on the current user's main database, fixed for the life of this instance; group data
     * never goes through it.
     */
    private final DbUtils dbUtils;
    /**
     * Preference store whose getId() supplies the current user id for file names, for "not me"
     * filters and for remark merging.
     */
    private final SharePreferenceUtil util;
    private Context context;
    /** Group databases of the current user, emptied by invalidateFormerUserDB(). */
    private static Map<Integer, DbUtils> daoMap = Collections.synchronizedMap(new HashMap<Integer, DbUtils>());
    private String TAG = "EntityDB";
    /**
     * Taken only by the field-by-field saveP2PMsg overload; a direct call to
     * saveP2PMsg(ChatMsgEntity) writes without it.
     */
    Object p2pmsgLock = new Object();


    /**
     * The file name and version are fixed here, so a later change of user id has no effect until a
     * new instance is built. Upgrades from an older DB_Version go through DBUpdateListenerImpl,
     * which receives this instance.
     */
    private EntityDB(Context context) {
        this.context = context;
        util = new SharePreferenceUtil(context, "saveUser");
        // Logs the user id whose database is about to be opened.
        Log.e("DB", String.valueOf(util.getId()));
        int DB_VERSION = Constants.DB_Version;
        int userId = util.getId();
        DbUtils.DaoConfig daoConfig = new DbUtils.DaoConfig(context);
        // One main database file per user id, so different accounts on the same device keep
        // separate data.
        daoConfig.setDbName(String.format("Haier_Chat_%s.db", userId));// 此处是数据的文件名称
        daoConfig.setDbVersion(DB_VERSION);

        // update listener
        daoConfig.setDbUpgradeListener(new DBUpdateListenerImpl(this));

        dbUtils = DbUtils.create(daoConfig);// 创建的数据库
        // Debug logging and transactions are switched on for the main database only; group
        // databases keep the library defaults.
        dbUtils.configDebug(true).configAllowTransaction(true);
    }

    /**
     * Synchronized, so concurrent first calls build one instance. Only the first caller's Context
     * is kept; later arguments are ignored until the singleton is cleared.
     */
    public static synchronized EntityDB getInstance(Context context) {
        if (entityDB == null) {
            entityDB = new EntityDB(context);
        }
        return entityDB;
    }


    /**
     * Exposes the main database for callers that need queries not wrapped here.
     */
    public DbUtils getDbUtils() {
        return dbUtils;
    }

    /**
     * Drops the singleton so the next getInstance opens the database of the currently stored user
     * id, and forgets the former user's group databases. The old DbUtils is not closed here.
     */
    public void invalidateFormerUserDB() {
        entityDB = null;
        daoMap.clear();
    }


    /* ====================Save or Add UserInfo =============================== */
    /**
     * 开放注册： 存边个人的详细信息到数据库
     */
    public void saveUserInfo(UserInfo.DataEntity postDataEntity) {
        try {
            UserInfo.DataEntity dataEntity = dbUtils.findFirst(Selector.from(UserInfo.DataEntity.class).where("uid", "=", postDataEntity.uid));
            if (dataEntity != null) {
                dbUtils.delete(UserInfo.DataEntity.class,WhereBuilder.b("_id", "=", dataEntity._id));
            }
            dbUtils.save(postDataEntity);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开放注册： 获取个人的详细信息
     */
    public UserInfo.DataEntity getUserInfo(int uid) {
        UserInfo.DataEntity dataEntity = null;
        try {
            dataEntity = dbUtils.findFirst(Selector.from(UserInfo.DataEntity.class).where("uid", "=", uid));
            /*****    合并备注的时候需要    ******/
            if (dataEntity != null) {
                // The displayed name is rebuilt from the remark set by the current user and the
                // stored nickname; the merged value exists only on the returned object.
                dataEntity.setName(ChatUtils.mergeRemarkAndNickName(context,util.getId(), uid, dataEntity.Name));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return dataEntity;
    }

    /**
     * Writes only the Name and Img columns of the first row with this uid; when no row exists
     * nothing is created.
     */
    public void updateUserInfo(int uid, String nickName, String faceUrl) {
        try {
            UserInfo.DataEntity dataEntity = dbUtils.findFirst(Selector.from(UserInfo.DataEntity.class).where("uid", "=", uid));
            if (dataEntity != null) {
                dataEntity.setName(nickName);
                dataEntity.setImg(faceUrl);
                dbUtils.update(dataEntity, "Name", "Img");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /******* =================Add message ==================== *****/
    /**
     * 开放注册： 保存PTP 数据
     */
    public void saveP2PMsg(int senderId, int receiverId, String senderName,
                           String receiverName, String message, String messageType, long date,
                           String faceUrl, String tag, int transfer_Status) {
        // Logs the avatar URL and message text at error level on every save.
        Log.e("TAG", "add text: message:" + faceUrl + "    " + message);
        ChatMsgEntity msgEntity = new ChatMsgEntity(senderId, receiverId, senderName,
                receiverName, message, messageType, date, faceUrl,
                tag, transfer_Status);
        synchronized (p2pmsgLock) {
            saveP2PMsg(msgEntity);
        }
    }

    /**
     * Inserts a new row on every call; there is no duplicate check by tag or date.
     */
    public void saveP2PMsg(ChatMsgEntity msgEntity) {
        try {
            dbUtils.save(msgEntity);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开放注册： 更新图形发生是消息信息
     */
    public ChatMsgEntity updateChatPhotoMessage(int senderId, String tag, String message, int transferState, int progress) {
        ChatMsgEntity msgEntity = null;
        try {
            msgEntity = dbUtils.findFirst(Selector.from(ChatMsgEntity.class)
                    .where("senderId", "=", senderId).and("tag", "=", tag));
            if (msgEntity != null) {
                msgEntity.setProgress_rate(progress);
                msgEntity.setTransfer_Status(transferState);
                if (transferState == 1) {
                    msgEntity.setMessage(message);
                    Logger.d(this, "add upload success record db : " + msgEntity);
                } else if (transferState == -1) {
                    Logger.d(this, "add upload failure record db " + msgEntity);
                }
                dbUtils.saveOrUpdate(msgEntity);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return msgEntity;
    }

    /**
     * 开放注册： 更新语音数据
     */
    public ChatMsgEntity updateChatVoiceMessageTransferStatus(int senderId,
                                                              String tag, String remoteAddress, int transferStatus) {
        ChatMsgEntity msgEntity = null;
        try {
            msgEntity = dbUtils.findFirst(Selector.from(ChatMsgEntity.class)
                    .where("senderId", "=", senderId).and("tag", "=", tag));
            if (msgEntity != null) {
                msgEntity.setTransfer_Status(transferStatus);
                if (transferStatus == 1) {
                    String oldMessage = msgEntity.getMessage();
                    Recorder entity = new Gson().fromJson(oldMessage,
                            Recorder.class);
                    entity.setFilePathString(remoteAddress);
                    msgEntity.setMessage(new Gson().toJson(entity));
                }
                dbUtils.saveOrUpdate(msgEntity);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return msgEntity;
    }

    /**
     * Matches by tag alone, from any sender, and then also requires the stored Recorder path to
     * equal remoteAddress. Returns the updated entity, or null without writing when the tag is
     * unknown or the path differs.
     */
    public ChatMsgEntity updateChatVoiceMessageTransferStatus(String tag,
                                                              String remoteAddress, int transfer_Status) {
        ChatMsgEntity msgEntity = null;
        try {
            msgEntity = dbUtils.findFirst(Selector.from(ChatMsgEntity.class)
                    .where("tag", "=", tag));
            if (msgEntity != null) {
                String oldMessage = msgEntity.getMessage();
                Recorder entity = new Gson().fromJson(oldMessage,
                        Recorder.class);
                // 使用消息标识符和地址一同判断
                if (entity.filePathString.equals(remoteAddress)) {
                    msgEntity.setTransfer_Status(transfer_Status);
                    dbUtils.saveOrUpdate(msgEntity);
                } else {
                    msgEntity = null;
                }
            } else {
                msgEntity = null;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return msgEntity;
    }

    /***************************
     * Get All message by uid
     ***********************************************/
    /**
     * 获取所有聊天信息
     *
     * @param page   : page
     * @param isDesc : isDesc
     * @return list
     */
    public List<ChatMsgEntity> getP2PMsg(int uid, int page, boolean isDesc) {
        List<ChatMsgEntity> mChatMsgList = new ArrayList<ChatMsgEntity>();
        try {
            // Both sides of the OR use the same uid, so messages in either direction for this peer
            // are found.
            List<ChatMsgEntity> list = dbUtils.findAll(
                    Selector.from(ChatMsgEntity.class)
                            .where("senderId", "=", uid)
                            .or("receiverId", "=", uid)
                            .orderBy("id", isDesc).limit(Constants.ONE_PAGE_COUNT)
                            .offset(page * Constants.ONE_PAGE_COUNT));
            if (list != null) {
                mChatMsgList = list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return mChatMsgList;
    }

    /**
     * Deletes the whole one-to-one history with this peer, messages in both directions.
     */
    public void deleteP2PChatMsg(int uid) {
        try {
            dbUtils.delete(
                    ChatMsgEntity.class,
                    WhereBuilder.b("senderId", "=", uid).or("receiverId", "=", uid));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**********************************************************
     * ============================RecentChatEntity ================================
     *******************************************************/
    /**
     * 开放注册： 保存最近信息
     */
    public void saveRecentMsg(int type, int senderId, String senderName,
                              String faceUrl, String message, String date, String messageType,
                              int newsCount) {
        RecentChatEntity recentChatEntity = new RecentChatEntity(type,
                senderId, senderName, faceUrl, message, date, messageType,
                newsCount);
        boolean isHasRecentInfo = isRecentInfoHasId(senderId);
        if (isHasRecentInfo) {
            try {
                dbUtils.update(recentChatEntity, WhereBuilder.b("senderId", "=", senderId));
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {
            saveRecentMsg(recentChatEntity);
        }
    }

    /**
     * Upsert keyed by senderId: existence is checked first, then an update of all matching rows or
     * an insert.
     */
    public void saveRecentMsg(RecentChatEntity recentChatEntity) {
        boolean isHasRecentInfo = isRecentInfoHasId(recentChatEntity.getSenderId());
        try {
            if (isHasRecentInfo) {
                dbUtils.update(
                        recentChatEntity,
                        WhereBuilder.b("senderId", "=",
                                recentChatEntity.getSenderId()));
            } else {
                dbUtils.save(recentChatEntity);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取所有最近的消息
     * @return mRecentChatList
     */
    public List<RecentChatEntity> getRecentList() {
        /****   don't put system info data to recent info. if have yet please delete it. ****/
        deleteSystemInfoAbnormalDataInRecentInfo();

        List<RecentChatEntity> mRecentChatList = new ArrayList<RecentChatEntity>();
        long beginTime = System.nanoTime();
        try {
            RecentChatEntity systemRecentInfo = dbUtils.findFirst(
                    Selector.from(RecentChatEntity.class).where("senderId", "==", Constants.SYSTEM_ID)
                            .and("dataType", "==", Constants.SYSTEM_INFO));
            if (systemRecentInfo != null) {
                mRecentChatList.add(0, systemRecentInfo);
            }

            // Both conditions must hold, so rows whose dataType is SYSTEM_INFO are left out even
            // when their sender is not SYSTEM_ID.
            List<RecentChatEntity> list = dbUtils.findAll(Selector.from(
                    RecentChatEntity.class).where("senderId", "!=", Constants.SYSTEM_ID)
                    .and("dataType", "!=", Constants.SYSTEM_INFO)
                    .orderBy("date", true));
            if (list != null && list.size() > 0) {
                for (RecentChatEntity recentChatEntity : list) {
                    if (ChatUtils.remarkNameHashMap.containsKey(recentChatEntity
                            .getSenderId())) {
                        String remarkName = ChatUtils.remarkNameHashMap
                                .get(recentChatEntity.getSenderId());
                        if (!TextUtils.isEmpty(remarkName)) {
                            recentChatEntity.setSenderName(remarkName);
                        }
                    }
                }
                mRecentChatList.addAll(list);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        long endTime = System.nanoTime();
        Log.d(this.getClass().getName(), "the cost Time of get data and merge remark's data(nest loop) " +
                         + (endTime - beginTime));
        return mRecentChatList;
    }

    /**
     * Removes the first row carrying SYSTEM_ID as sender but a dataType other than SYSTEM_INFO,
     * one row per call; getRecentList runs it before reading.
     */
    public void deleteSystemInfoAbnormalDataInRecentInfo() {
        try {
            RecentChatEntity recentChatEntity = dbUtils.findFirst(Selector.from(
                    RecentChatEntity.class).where("senderId", "=", Constants.SYSTEM_ID)
                    .and("dataType", "!=", Constants.SYSTEM_INFO)
            );
            // delete system info abnormal data
            if (recentChatEntity != null) {
                dbUtils.delete(recentChatEntity);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * 开放注册： 更新最近列表的数据详情
     */
    public void updateRecentMsgUserInfo(int senderId, String senderName, String faceUrl) {
        try {
            RecentChatEntity recentChatEntity = dbUtils.findFirst(Selector.from(RecentChatEntity.class).where("senderId", "=", senderId));
            if (recentChatEntity != null) {
                recentChatEntity.setAvatar(faceUrl);
                recentChatEntity.setSenderName(senderName);
                dbUtils.update(recentChatEntity, "senderName", "avatar");
            } else {
                Logger.e(TAG, "Don't have this peer");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开放注册： 更新列表当前消息
     */
    public void updateRecentMsg(int senderId, String message, String messageType,
                                String date, int newsCount) {
        try {
            RecentChatEntity recentChatEntity = dbUtils.findFirst(Selector.from(RecentChatEntity.class).where("senderId", "=", senderId));
            if (recentChatEntity != null) {
                recentChatEntity.setMessage(message);
                recentChatEntity.setMessageType(messageType);
                recentChatEntity.setDate(date);
                recentChatEntity.setNewsCount(recentChatEntity.getNewsCount() + newsCount);
                dbUtils.update(
                        recentChatEntity,
                        WhereBuilder.b("senderId", "=", senderId),
                        "message", "messageType", "date", "newsCount");
            } else {
                Logger.e(TAG, "Don't have this peer");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开放注册： 判断最近列表上是否已经存在这条消息
     */
    public boolean isRecentInfoHasId(int senderId) {
        try {
            RecentChatEntity recentChatEntity = dbUtils.findFirst(Selector
                    .from(RecentChatEntity.class).where("senderId", "=",
                            senderId));
            if (recentChatEntity != null)
                return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 对系统消息的判断接口
     */
    public boolean isRecentInfoHasSystemInfo() {
        RecentChatEntity recentChatEntity = null;
        try {
            recentChatEntity = dbUtils.findFirst(Selector
                    .from(RecentChatEntity.class).where("senderId", "=", Constants.SYSTEM_ID)
                    .and("dataType", "=", Constants.SYSTEM_INFO));
            if (recentChatEntity != null)
                return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * 对健康消息的判断接口
     */
    public boolean isRecentInfoHasHealthyInfo() {
    	RecentChatEntity recentChatEntity = null;
    	try {
    		recentChatEntity = dbUtils.findFirst(Selector
    				.from(RecentChatEntity.class).where("senderId", "=", Constants.HEALTHY_KNOWLEDGE_ID)
    				.and("dataType", "=", Constants.SYSTEM_INFO));
    		if (recentChatEntity != null)
    			return true;
    	} catch (DbException e) {
    		e.printStackTrace();
    	}
    	return false;
    }
    
    /**
     * Same test for the ASSISTS_ONLINE_ID sender with the SYSTEM_INFO data type.
     */
    public boolean ifRecentInfoHasAssistOnline(){
        RecentChatEntity recentChatEntity = null;
        try {
            recentChatEntity = dbUtils.findFirst(Selector
                    .from(RecentChatEntity.class).where("senderId", "=", Constants.ASSISTS_ONLINE_ID)
                    .and("dataType", "=", Constants.SYSTEM_INFO));
            if (recentChatEntity != null)
                return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 开放注册： 清除列表的新消息提示
     * @param uid : uid
     */
    public void cleanNewsCount(int uid) {
        try {
            RecentChatEntity recentChatEntity = dbUtils.findFirst(Selector
                    .from(RecentChatEntity.class).where("senderId", "=", uid));
            if (recentChatEntity != null) {
                recentChatEntity.setNewsCount(0);
                dbUtils.update(recentChatEntity, WhereBuilder.b("senderId", "=", uid), "newsCount");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * @param uid : uid 根据uid 进行
     * @param newsCount : 新消息的数量
     */
    public void clearUnreadMessagesCounts(int uid, int newsCount) {
        try {
            RecentChatEntity recentChatEntity = dbUtils.findFirst(Selector
                    .from(RecentChatEntity.class).where("senderId", "=", uid));
            if (recentChatEntity != null) {
                int counts = recentChatEntity.getNewsCount();
                counts += newsCount;
                recentChatEntity.setNewsCount(counts);
                dbUtils.update(recentChatEntity, WhereBuilder.b("senderId", "=", uid), "newsCount");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开放注册： 删除最近聊天信息
     * @param senderId : senderId
     */
    public void deleteRecentlyChat(int senderId) {
        try {
            dbUtils.delete(RecentChatEntity.class, WhereBuilder.b("senderId", "=", senderId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**********************************************************
     * ==============RecentChatEntity end================
     ******************************************************/

    /****************************************************************
     * ************************ GROUP SECTION *********************************
     *******************************************************/

    /**
     * 开放注册： 创建一个群聊的数据库
     */
    public void createGroupChatDB(int gid) {
        DbUtils.DaoConfig daoConfig = new DbUtils.DaoConfig(context);
        daoConfig.setDbName(util.getId() + "_group_chat" + String.valueOf(gid)
                + ".db");// 此处是数据的文件名称
        DbUtils groupChatDbUtils = DbUtils.create(daoConfig);
        daoMap.put(gid, groupChatDbUtils);
    }

    /**
     * 获取群聊的数据库引用（数据库的跟起点）
     */
    public DbUtils getGroupDbUtils(int gid) {
        if (daoMap.containsKey(gid)) {
            return daoMap.get(gid);
        } else {
            createGroupChatDB(gid);
            return getGroupDbUtils(gid);
        }
    }

    /********************************
     * Add message
     ******************************/

    /**
     * 开放注册： 存储群组聊天的数据信息
     */
    public void saveGroupChatMsg(int gid, ChatMsgEntity entity) {
        DbUtils dbUtils = getGroupDbUtils(gid);
        try {
            dbUtils.save(entity);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开放注册： 存储群组聊天的数据信息
     */
    public void saveGroupChatMsg(int gid, int senderId, String senderName,
                                 String message, String messageType, long date, String faceUrl,
                                 String tag, int transfer_Status) {
        Log.e("TAG", "add group text: message:" + faceUrl + "    " + message);
        saveGroupChatMsg(gid, new ChatMsgEntity(senderId, 0, senderName, "", message,
                messageType, date, faceUrl, tag, transfer_Status));
    }

    /**
     * 开放注册： 查询所有群聊信息
     */
    public List<ChatMsgEntity> getAllGroupChatMsg(int gid, int page, boolean isDesc) {
        DbUtils dbUtils = getGroupDbUtils(gid);
        List<ChatMsgEntity> mChatMsgList = new ArrayList<ChatMsgEntity>();
        try {
            List<ChatMsgEntity> list = dbUtils
                    .findAll(Selector
                            .from(ChatMsgEntity.class)
                            .orderBy("date", isDesc)
                            .limit(Constants.ONE_PAGE_COUNT)
                            .offset(page * Constants.ONE_PAGE_COUNT));
            if (list != null && list.size() > 0) {
                for (ChatMsgEntity chatMsgEntity : list) {
                    if (ChatUtils.remarkNameHashMap.containsKey(chatMsgEntity
                            .getSenderId())) {
                        String remarkName = ChatUtils.remarkNameHashMap
                                .get(chatMsgEntity.getSenderId());
                        if (!TextUtils.isEmpty(remarkName)) {
                            chatMsgEntity.setSenderName(remarkName);
                        }
                    }
                }
                mChatMsgList = list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return mChatMsgList;
    }

    /**
     * 开放注册： 精确查找某条群服聊天记录
     */
    public ChatMsgEntity getGroupChatMsg(int gid, long date) {
        DbUtils dbUtils = getGroupDbUtils(gid);
        ChatMsgEntity msg = null;
        try {
            msg = dbUtils.findFirst(Selector.from(ChatMsgEntity.class).where("date", "=", date));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * 开放注册： 更新图片发送时的数据状态
     */
    public ChatMsgEntity updateGroupChatPhotoMessage(int gid, int senderId,
                                                     String tag, String message, int transferState, int progress) {
        DbUtils dbUtils = getGroupDbUtils(gid);
        ChatMsgEntity msgEntity = null;
        try {
            msgEntity = dbUtils.findFirst(Selector.from(ChatMsgEntity.class)
                    .where("senderId", "=", senderId).and("tag", "=", tag));
            if (msgEntity != null) {
                msgEntity.setProgress_rate(progress);
                msgEntity.setTransfer_Status(transferState);
                if (transferState == 1) {
                    msgEntity.setMessage(message);
                    Logger.d(this,
                            "add upload success record db : " + msgEntity);
                } else if (transferState == -1) {
                    Logger.d(this, "add upload failure record db " + msgEntity);
                }
                dbUtils.saveOrUpdate(msgEntity);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return msgEntity;
    }

    /**
     * 开放注册： 更新群组收发语音时的数据状态
     */
    public ChatMsgEntity updateGroupChatVoiceMessageTransferStatus(int gid,
                                                                   int senderId, String tag, String remoteAddress, int transferStatus) {
        DbUtils dbUtils = getGroupDbUtils(gid);
        ChatMsgEntity msgEntity = null;
        try {
            msgEntity = dbUtils.findFirst(Selector.from(ChatMsgEntity.class)
                    .where("senderId", "=", senderId).and("tag", "=", tag));
            if (msgEntity != null) {
                msgEntity.setTransfer_Status(transferStatus);
                if (transferStatus == 1) {
                    String oldMessage = msgEntity.getMessage();
                    Recorder entity = new Gson().fromJson(oldMessage, Recorder.class);
                    entity.setFilePathString(remoteAddress);
                    msgEntity.setMessage(new Gson().toJson(entity));
                }
                dbUtils.saveOrUpdate(msgEntity);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return msgEntity;
    }

    /**
     * Tag lookup within the group's file; writes and returns the entity only when the stored
     * Recorder path equals remoteAddress, otherwise returns null.
     */
    public ChatMsgEntity updateGroupChatVoiceMessageTransferStatus(int gid,
                                                                   String tag, String remoteAddress, int transfer_Status) {
        DbUtils dbUtils = getGroupDbUtils(gid);
        ChatMsgEntity msgEntity = null;
        try {
            msgEntity = dbUtils.findFirst(Selector.from(ChatMsgEntity.class).where("tag", "=", tag));
            if (msgEntity != null) {
                String oldMessage = msgEntity.getMessage();
                Recorder entity = new Gson().fromJson(oldMessage, Recorder.class);
                // 使用消息标识符和地址一同判断
                if (entity.filePathString.equals(remoteAddress)) {
                    msgEntity.setTransfer_Status(transfer_Status);
                    dbUtils.saveOrUpdate(msgEntity);
                } else {
                    msgEntity = null;
                }
            } else {
                msgEntity = null;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return msgEntity;
    }

    /**
     * 开放注册： 清空某个群组的消息记录
     */
    public void deleteGroupChatMsg(int gid) {
        DbUtils dbUtils = getGroupDbUtils(gid);
        try {
            dbUtils.deleteAll(ChatMsgEntity.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /*********************************
     * 群组人员表格信息
     *********************************/

    /**
     * 开放注册： 添加群组或者更新群组中人员列表的信息
     */
    public void saveOrUpdateGroupUserInfo(int gid,
                                          GroupUserInfoEntity groupUserInfoEntity) {
        Log.e(this.getClass().getName(), "groupInfo " + groupUserInfoEntity.toString());
        DbUtils dbUtils = getGroupDbUtils(gid);
        try {
            GroupUserInfoEntity info = dbUtils
                    .findFirst(Selector.from(GroupUserInfoEntity.class).where("uid", "=", groupUserInfoEntity.getUid()));
            if (info != null) {
                dbUtils.delete(info);
            }
            dbUtils.save(groupUserInfoEntity);
        } catch (DbException e) {
            e.printStackTrace();
            getGroupDbUtils(gid);
        }
    }

    //仅仅更新用户备注
    public void updateLocalUserGroupName(int gid, int uid, String name){
        Log.d(this.getClass().getName(), "gid:" + gid + " uid" + uid + " name" + name);
        DbUtils dbUtils = getGroupDbUtils(gid);
        try{
            GroupUserInfoEntity info = dbUtils.findFirst(Selector.from(GroupUserInfoEntity.class)
                    .where("uid", "=", uid));
            if(info!=null){
                info.setName(name);
                dbUtils.update(info,"name");
            }
        } catch (DbException e) {
            e.printStackTrace();
            getGroupDbUtils(gid);
        }
    }


    /**
     * 开放注册： 获取群组每一个人员信息
     */
    public GroupUserInfoEntity getGroupUserInfo(int gid, int uid) {
        DbUtils dbUtils = getGroupDbUtils(gid);
        GroupUserInfoEntity userInfo = null;
        try {
            userInfo = dbUtils.findFirst(Selector
                    .from(GroupUserInfoEntity.class).where("uid", "=", uid));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * Returns all members of the group with remark names laid over their names; empty list when
     * there are none or on error.
     */
    public List<GroupUserInfoEntity> getAllGroupUserInfo(int gid) {
        DbUtils dbUtils = getGroupDbUtils(gid);
        List<GroupUserInfoEntity> list = new ArrayList<GroupUserInfoEntity>();
        try {
            List<GroupUserInfoEntity> listUser = dbUtils
                    .findAll(Selector.from(GroupUserInfoEntity.class));
            if (listUser != null && listUser.size() > 0) {
                for (GroupUserInfoEntity groupUserInfoEntity : listUser) {
                    if (ChatUtils.remarkNameHashMap
                            .containsKey(groupUserInfoEntity.getUid())) {
                        String remarkName = ChatUtils.remarkNameHashMap
                                .get(groupUserInfoEntity.getUid());
                        if (!TextUtils.isEmpty(remarkName)) {
                            groupUserInfoEntity.setName(remarkName);
                        }
                    }
                }
                list = listUser;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 开放注册： 获取群组的人员的列表排除自己
     */
    public List<GroupUserInfoEntity> getAllGroupUserInfoNoLocalUser(int gid) {
        DbUtils dbUtils = getGroupDbUtils(gid);
        List<GroupUserInfoEntity> list = new ArrayList<GroupUserInfoEntity>();
        try {
            list = dbUtils
                    .findAll(Selector.from(GroupUserInfoEntity.class));
            if (list != null) {
                GroupUserInfoEntity localUser = getGroupUserInfo(gid,
                        util.getId());
                if (localUser != null) {
                    list.remove(localUser);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (list == null)
            list = new ArrayList<GroupUserInfoEntity>();
        return list;
    }

    /**
     * 开放注册： 获取群组所有人员ID
     */
    public List<DbModel> getGroupAllMemberIdNoLocalUser(int gid) {
        DbUtils dbUtils = getGroupDbUtils(gid);
        List<DbModel> dbModels = null;
        try {
            dbModels = dbUtils.findDbModelAll(Selector
                    .from(GroupUserInfoEntity.class).select("uid")
                    .where("uid", "!=", util.getId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return dbModels;
    }

    /**
     * 开放注册： 获取群组所有人员的头像地址
     */
    public List<DbModel> getGroupAllMemberAvatar(int gid) {
        DbUtils dbUtils = getGroupDbUtils(gid);
        List<DbModel> dbModels = null;
        try {
            dbModels = dbUtils.findDbModelAll(Selector
                    .from(GroupUserInfoEntity.class).select("avatar"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return dbModels;
    }

    /**
     * 开放注册： 获取好友表格的所有好友ID
     */
    public List<DbModel> getAllFriendsIdNoLocalUser() {
        List<DbModel> dbModels = null;
        try {
            dbModels = dbUtils.findDbModelAll(Selector
                    .from(FriendsUserInfoEntity.class).select("Uid")
                    .where("Uid", "!=", util.getId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return dbModels;
    }

    /**
     * 开放注册： 删除群组指定的人员信息
     */
    public void deleteGroupUserInfo(int gid, int uid) {
        DbUtils dbUtils = getGroupDbUtils(gid);
        try {
            GroupUserInfoEntity info = dbUtils.findFirst(Selector.from(GroupUserInfoEntity.class).where("uid", "=", uid));
            if (info != null) {
                dbUtils.delete(info);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开放注册： 删除群组所有数据，包括聊天数据和群组人员数据列表
     */
    public void deleteGroupData(int gid) {
        DbUtils dbUtils = getGroupDbUtils(gid);
        try {
            dbUtils.deleteAll(GroupUserInfoEntity.class);
            deleteGroupChatMsg(gid);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /*********************************
     * 好友列表
     *********************************/

    /**
     * 开放注册： 获取所有好友表格的信息
     */
    public List<FriendsUserInfoEntity> getAllFriendsUserInfo() {
        List<FriendsUserInfoEntity> list = new ArrayList<FriendsUserInfoEntity>();
        try {
            List<FriendsUserInfoEntity> friendslist = dbUtils
                    .findAll(Selector.from(FriendsUserInfoEntity.class));
            if (friendslist != null && friendslist.size() > 0) {
                for (FriendsUserInfoEntity friendsUserInfoEntity : friendslist) {
                    if (ChatUtils.remarkNameHashMap
                            .containsKey(friendsUserInfoEntity.getUid())) {
                        String remarkName = ChatUtils.remarkNameHashMap
                                .get(friendsUserInfoEntity.getUid());
                        if (!TextUtils.isEmpty(remarkName)) {
                            friendsUserInfoEntity.setName(remarkName);
                        }
                    }
                }
                list = friendslist;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 开放注册： 由于没开放注册： 经过注册添加好友
     */
    public void saveOrUpdateFriendsUserInfo(FriendsUserInfoEntity entity) {
        try {
            FriendsUserInfoEntity dataEntity = dbUtils.findFirst(Selector.from(FriendsUserInfoEntity.class).where("Uid", "=", entity.getUid()));
            if (dataEntity != null) {
                dbUtils.delete(dataEntity);
            }
            dbUtils.save(entity);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开放注册： 看看是否已经有好友
     */
    public boolean isHasFriends(int uid) {
        try {
            FriendsUserInfoEntity dataEntity = dbUtils.findFirst(Selector
                    .from(FriendsUserInfoEntity.class).where("uid", "=", uid));
            if (dataEntity != null) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Raw friend row by uid with no remark overlay, or null.
     */
    public FriendsUserInfoEntity getFriendsUserInfo(int uid) {
        FriendsUserInfoEntity dataEntity = null;
        try {
            dataEntity = dbUtils.findFirst(Selector.from(FriendsUserInfoEntity.class).where("uid", "=", uid));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return dataEntity;
    }

    /**
     * 开放注册： 获取好友的昵称和头像信息
     */
    public DbModel getFriendUserNickname(int uid) {
        DbModel dataEntity = null;
        try {
            dataEntity = dbUtils.findDbModelFirst(Selector
                    .from(FriendsUserInfoEntity.class).select("Name", "Img")
                    .where("uid", "=", uid));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return dataEntity;
    }

    /**
     * Finds the first friend whose Mobile column equals the argument.
     */
    public FriendsUserInfoEntity getFriendsUserInfo(String mobile) {
        FriendsUserInfoEntity dataEntity = null;
        try {
            dataEntity = dbUtils.findFirst(Selector
                    .from(FriendsUserInfoEntity.class)
                    .where("Mobile", "=", mobile));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return dataEntity;
    }

    /**
     * 开放注册： 删除好友信息
     */
    public void deleteFriend(int uid) {
        FriendsUserInfoEntity info = getFriendsUserInfo(uid);
        if (info != null) {
            try {
                dbUtils.delete(info);
                deleteRecentlyChat(uid);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empties the friends table; recent-chat rows and message history are kept.
     */
    public void deleteAllFriends() {
        try {
            dbUtils.deleteAll(FriendsUserInfoEntity.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /************************************************************
     * 群组列表信息
     ********************************************************/

    /**
     * 开放注册： 保存群组信息
     */
    public void saveOrUpdateGroupInfo(CrowdItem byResultEnity) throws DbException {
        CrowdItem info = dbUtils.findFirst(Selector.from(CrowdItem.class)
                .where("id", "=", byResultEnity.id));
        if (info != null) {
            dbUtils.delete(CrowdItem.class, WhereBuilder.b("id", "=", byResultEnity.id));
        }
        dbUtils.save(byResultEnity);
    }

    /**
     * 开放注册： 删除全部群组信息
     */
    public void deleteAllGroupInfo() {
        try {
            dbUtils.deleteAll(CrowdItem.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开放注册： 改变群组群名称
     */

    public void changeGroupName(int gid, String name){
        try{
            CrowdItem crowdItem = dbUtils.findFirst(Selector.from(CrowdItem.class).where("id","=",gid));
            if (crowdItem != null) {
                crowdItem.name = name;
                dbUtils.saveOrUpdate(crowdItem);
            }
        } catch (DbException e){
            e.printStackTrace();
        }
    }

    /**
     * 开放注册： 获取所有的群组信息
     */
    public List<CrowdItem> getAllGroupInfoList() throws DbException {
        List<CrowdItem> CrowedList = new ArrayList<CrowdItem>();
        // 分别设置为我群和其它群
        List<CrowdItem> cidList = new ArrayList<CrowdItem>();
        List<CrowdItem> nocidList = new ArrayList<CrowdItem>();
        try {
            List<CrowdItem> groupList = dbUtils
                    .findAll(Selector.from(CrowdItem.class));
            if (groupList != null) {
                for (CrowdItem crowedItem : groupList) {
                    if (crowedItem.cid == util.getId()) {
                        cidList.add(crowedItem);
                    } else {
                        nocidList.add(crowedItem);
                    }
                }
                CrowedList.addAll(cidList);
                CrowedList.addAll(nocidList);
            }
        } catch (DbException e) {
            e.printStackTrace();
            throw e;
        }
        Log.i("TAG", "crowedList" + CrowedList.toString());
        return CrowedList;
    }

    /**
     * 开放注册： 获取群组信息
     */
    public CrowdItem getGroupInfo(int gid) {
        CrowdItem info = null;
        try {
            info = dbUtils.findFirst(Selector.from(CrowdItem.class).where("id", "=", gid));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 开放注册： 删除群组信息
     */
    public void deleteGroupInfo(int groupId) {
        try {
            CrowdItem info = dbUtils.findFirst(Selector.from(CrowdItem.class).where("id", "=", groupId));
            if (info != null) {
                dbUtils.delete(info);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开放注册： 过滤人IDgroupID群和非群ID
     */
    public boolean isGroupId(int id) {
        try {
            CrowdItem info = dbUtils
                    .findFirst(Selector.from(CrowdItem.class).where("id", "=", id));
            if (info != null)
                return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Group databases are closed before the main one because closeGroupDB reads the group list
     * through the main handle.
     */
    public void close() {
        closeGroupDB();
        dbUtils.close();
    }

    /**
     * @param entityDB the entityDB to set
     */
    public static void setEntityDBNUll(EntityDB entityDB) {
        EntityDB.entityDB = entityDB;
    }


    /****
     * 私方函数
     ****************/
    private DbUtils getGroupDb(int gid) {
        DbUtils.DaoConfig daoConfig = new DbUtils.DaoConfig(context);
        daoConfig.setDbName(util.getId() + "_group_chat" + String.valueOf(gid) + ".db");// 此处是数据的文件名称
        return DbUtils.create(daoConfig);
    }

    /**
     * 关闭群聊数据库
     */
    private void closeGroupDB() {
        try {
            List<CrowdItem> crowdsItems = getAllGroupInfoList();
            if (crowdsItems != null) {
                for (CrowdItem crowdItem : crowdsItems) {
                    DbUtils dbUtils = getGroupDb(crowdItem.id);
                    dbUtils.close();
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the saved mapping for a remote voice address; null when none is stored.
     */
    public VoiceAddressMap getVoiceAddressMap(String remoteAddress){
        VoiceAddressMap voiceAddressMap = null;
        try{
            voiceAddressMap = dbUtils.findFirst(Selector.from(VoiceAddressMap.class)
                    .where("remoteAddress", "=", remoteAddress));
        } catch (DbException e){
            e.printStackTrace();
        }
        return voiceAddressMap;
    }

    /**
     * Inserts or updates the mapping through saveOrUpdate, depending on whether the entity's id is
     * already stored.
     */
    public void saveVoiceAddressMap(VoiceAddressMap voiceAddressMap){
        try{
            dbUtils.saveOrUpdate(voiceAddressMap);
        } catch (DbException e){
            e.printStackTrace();
        }
    }

    /**
     * Finds the saved mapping for a remote image address; null when none is stored.
     */
    public ImageAddressMap getImageAddressMap(String remoteAddress){
        ImageAddressMap imageAddressMap = null;
        try{
            imageAddressMap = dbUtils.findFirst(Selector.from(ImageAddressMap.class)
                    .where("remoteAddress", "=", remoteAddress));
        } catch (DbException e){
            e.printStackTrace();
        }
        return imageAddressMap;
    }

    /**
     * Inserts or updates the image mapping through saveOrUpdate.
     */
    public void saveImageAddressMap(ImageAddressMap imageAddressMap){
        try{
            dbUtils.saveOrUpdate(imageAddressMap);
        } catch (DbException e){
            e.printStackTrace();
        }
    }

    /**
     * Rows are keyed by user id and group avatar name. A new row stores both filepath and faceUrl;
     * an existing row gets faceUrl as its avatar file path plus the new change flag.
     */
    public void saveCombineGroupAvatar(int uid, String filepath, String faceUrl, boolean isChange){
        try{
            CombineGroupAvatar combineGroupAvatar = getCombineGroupAvatar(uid, filepath);
            if(combineGroupAvatar == null){
                combineGroupAvatar = new CombineGroupAvatar(uid, filepath, faceUrl, isChange);
                dbUtils.save(combineGroupAvatar);
            } else {
                combineGroupAvatar.setAvatarFilePath(faceUrl);
                combineGroupAvatar.setChange(isChange);
                dbUtils.saveOrUpdate(combineGroupAvatar);
            }
        } catch (DbException e){
            e.printStackTrace();
        }
    }

    /**
     * Match requires both userId and groupAvatarName; null when absent or on error.
     */
    public CombineGroupAvatar getCombineGroupAvatar(int uid, String filepath){
        CombineGroupAvatar combineGroupAvatar = null;
        try{
            combineGroupAvatar = dbUtils.findFirst(Selector.from(CombineGroupAvatar.class)
                    .where("userId", "=", uid)
                    .and("groupAvatarName", "=", filepath));
        } catch (DbException e){
            e.printStackTrace();
        }
        return combineGroupAvatar;
    }

    /**
     * Updates only the change flag of an existing row; nothing is created when the row is missing.
     */
    public void setGroupAvatarChanged(int uid, String filepath, boolean isChange){
        CombineGroupAvatar combineGroupAvatar = getCombineGroupAvatar(uid, filepath);
        if(combineGroupAvatar!=null){
            combineGroupAvatar.setChange(isChange);
            try{
                dbUtils.saveOrUpdate(combineGroupAvatar);
            } catch (DbException e){
                e.printStackTrace();
            }
        }
    }


    /**
     * save remark name
     * @param dataEntity : user remark info
     */
    public void saveUserRemark(UserRemarkListEntity.DataEntity dataEntity){
        try {
            UserRemarkListEntity.DataEntity userRemark = getUserRemark(dataEntity.Muid, dataEntity.Fuid);
            if (userRemark != null) {
                dbUtils.delete(userRemark);
            }
            dbUtils.save(dataEntity);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns all remarks owned by the given user (Muid); null on error.
     */
    public List<UserRemarkListEntity.DataEntity> getAllUserRemark(int uid){
        List<UserRemarkListEntity.DataEntity> dataEntityList = null;
        try {
            dataEntityList = dbUtils.findAll(Selector.from(UserRemarkListEntity.DataEntity.class)
                    .where("Muid", "=", uid));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return dataEntityList;
    }

    /**
     * Looks up the single remark that user uid gave to user fuid.
     */
    public UserRemarkListEntity.DataEntity getUserRemark(int uid, int fuid) {
        UserRemarkListEntity.DataEntity dataEntity = null;
        try {
            dataEntity = dbUtils.findFirst(Selector.from(UserRemarkListEntity.DataEntity.class)
                    .where("Muid", "=", uid)
                    .and("Fuid", "=", fuid));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return dataEntity;
    }

    /**
     * Deletes the remark for the Muid and Fuid pair when one exists; otherwise nothing happens.
     */
    public void deleteUserRemark(int uid, int fuid){
        UserRemarkListEntity.DataEntity dataEntity = getUserRemark(uid, fuid);
        if(dataEntity!=null) {
            try {
                dbUtils.delete(dataEntity);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

}
