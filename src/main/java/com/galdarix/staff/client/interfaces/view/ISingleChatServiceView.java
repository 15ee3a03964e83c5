package com.galdarix.staff.client.interfaces.view;

/**
 * 单聊服务接口
 */
public interface ISingleChatServiceView {
}
