/*
 * Factory contract that returns the storage handler for text, image or voice messages, or one
 * picked by a type string.
 */
package com.galdarix.staff.client.port.messageinterface;

public interface ChatMessageFactory {

    public ChatMessage createTextMessage();

    public ChatMessage createImageMessage();

    public ChatMessage createVoiceMessage();
    
    /**
     * 根据消息类型选择要创建的消息处理类
     * 
     * @param type
     * @return
     */
    public ChatMessage chooseCreateType(String type);

}
