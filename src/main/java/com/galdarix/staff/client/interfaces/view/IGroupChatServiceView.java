package com.galdarix.staff.client.interfaces.view;

/**
 * 群聊服务接口
 */
public interface IGroupChatServiceView {
}
