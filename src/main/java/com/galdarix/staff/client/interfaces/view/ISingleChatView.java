/*
 * Callbacks a single-chat screen implements so it can be told about a missing network, receive the
 * other user's data, have file upload allowed or blocked, refresh after an upload and show or hide
 * upload progress.
 */
package com.galdarix.staff.client.interfaces.view;

import com.galdarix.staff.client.entity.ChatMsgEntity;
import com.galdarix.staff.client.entity.UserInfo;

public interface ISingleChatView extends ISingleChatServiceView {
	/**
	 * 无网络提示
	 */
	public void noNetTip();

	/**
	 * 传递对方的用户数据
	 */
	public void setUserEntity(UserInfo.DataEntity entity);

	/**
	 * 允许或禁止上传
	 */
	void setCanUploadFile(boolean result);

	/**
	 * 刷新上传界面
	 */
	void refreshUploadUI(ChatMsgEntity chatMsgEntity);
	
	/**
	 * 开始上传
	 */
	void startMaterialProgressDialog();

	/**
	 * 上传完成
	 */
	void stopMaterialProgressDialog();
}
