/*
 * Chooses the point-to-point message product for a JSON message by its messageType field. Each
 * create method returns a new instance. chooseCreateType matches "text", "image" or "voice"
 * exactly and case-sensitively; for {"messageType":"voice"} it returns a P2PChatVoiceMessage. Any
 * other value, a missing field or bad JSON gives null.
 */
package com.galdarix.staff.client.port.messagefactory;

import com.galdarix.staff.client.port.messageinterface.ChatMessage;
import com.galdarix.staff.client.port.messageinterface.ChatMessageFactory;
import com.galdarix.staff.client.port.messageproduct.P2PChatImageMessage;
import com.galdarix.staff.client.port.messageproduct.P2PChatTextMessage;
import com.galdarix.staff.client.port.messageproduct.P2PChatVoiceMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：点对点消息工厂
 */
public class P2PMessageFactory implements ChatMessageFactory {

    @Override
    public ChatMessage createTextMessage() {
        return new P2PChatTextMessage();
    }

    @Override
    public ChatMessage createImageMessage() {
        return new P2PChatImageMessage();
    }

    @Override
    public ChatMessage createVoiceMessage() {
        return new P2PChatVoiceMessage();
    }

    @Override
    public ChatMessage chooseCreateType(String json) {
        // Null is the result for every input that matches none of the three types.
        ChatMessage message = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Without this check, a missing messageType would throw and be caught; with it, that
            // case returns null directly.
            if (jsonObject.has("messageType")) {
                String type = jsonObject.getString("messageType");
                if (type.equals("text")) {
                    message = createTextMessage();
                } else if (type.equals("image")) {
                    message = createImageMessage();
                } else if (type.equals("voice")) {
                    message = createVoiceMessage();
                }
            }
        } catch (JSONException e) {
            // Parse failures are printed, and null is returned.
            e.printStackTrace();
        }
        return message;
    }
}
