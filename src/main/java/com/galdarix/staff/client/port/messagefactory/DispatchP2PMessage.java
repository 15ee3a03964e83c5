/*
 * Routes an incoming point-to-point chat push to a saver chosen by message kind. parsingJson wraps
 * the parsed UserSession in a TranObject. toDealWith gets a ChatMessage from a new
 * P2PMessageFactory, based on the session's messageData, and casts it to BaseSaveP2PMsg. It gives
 * that saver the GetMsgService held since construction and calls saveMsg. A null TranObject, null
 * data or unrecognised type skips saving.
 */
package com.galdarix.staff.client.port.messagefactory;

import android.content.Context;

import com.galdarix.staff.client.entity.TranObject;
import com.galdarix.staff.client.entity.UserSession;
import com.galdarix.staff.client.port.messageinterface.ChatMessageFactory;
import com.galdarix.staff.client.port.messageinterface.PushMessage;
import com.galdarix.staff.client.port.messageproduct.BaseSaveP2PMsg;
import com.galdarix.staff.client.service.GetMsgService;
import com.galdarix.staff.client.util.JsonParser.JSONObjectMutualParser;

/**
 * 类描述：分发接收到的点对点消息到本地保存
 */
public class DispatchP2PMessage implements PushMessage {
    /**
     * Passed to every saver this dispatcher creates.
     */
    private GetMsgService getMsgService;

    public DispatchP2PMessage(GetMsgService getMsgService) {
        super();
        this.getMsgService = getMsgService;
    }

    @Override
    public TranObject parsingJson(String json) {
        TranObject<UserSession> translate = new TranObject<>();
        JSONObjectMutualParser<UserSession> parser = new JSONObjectMutualParser<UserSession>() {
        };
        UserSession usersession = parser.parseToObject(json);
        translate.setDataType(usersession.getDataType());
        translate.setData(usersession);
        return translate;
    }

    @Override
    public void toDealWith(Context context, TranObject tranObject) {
        if (tranObject != null) {
            UserSession usersession = (UserSession) tranObject.getData();
            if (usersession != null) {
                ChatMessageFactory p2pMessageFactory = new P2PMessageFactory();
                // A null result from chooseCreateType covers bad JSON and missing or unknown
                // types. The cast assumes every P2PMessageFactory product is a BaseSaveP2PMsg.
                BaseSaveP2PMsg p2pMessage = (BaseSaveP2PMsg) p2pMessageFactory.chooseCreateType(usersession.getMessageData());
                if (p2pMessage != null) {
                    // The service must be set before saveMsg runs.
                    p2pMessage.setGetMsgService(getMsgService);
                    p2pMessage.saveMsg(context, tranObject);
                }
            }
        }
    }
}
