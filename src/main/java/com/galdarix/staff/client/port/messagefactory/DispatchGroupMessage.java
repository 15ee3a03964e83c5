/*
 * Routes an incoming group chat push to a saver chosen by message kind. parsingJson wraps the
 * parsed GroupUserSession in a TranObject. toDealWith gets a ChatMessage from a new
 * GroupMessageFactory, based on the session's messageData JSON, and casts it to BaseSaveGroupMsg.
 * It hands that saver the GetMsgService given at construction and calls saveMsg with the whole
 * TranObject. A null TranObject, null data or unrecognised message type drops the push without
 * error.
 */
package com.galdarix.staff.client.port.messagefactory;

import android.content.Context;

import com.galdarix.staff.client.entity.GroupUserSession;
import com.galdarix.staff.client.entity.TranObject;
import com.galdarix.staff.client.port.messageinterface.ChatMessageFactory;
import com.galdarix.staff.client.port.messageinterface.PushMessage;
import com.galdarix.staff.client.port.messageproduct.BaseSaveGroupMsg;
import com.galdarix.staff.client.service.GetMsgService;
import com.galdarix.staff.client.util.JsonParser.JSONObjectMutualParser;

/**
 * 类描述：分发接收到的群消息到本地保存
 */
public class DispatchGroupMessage implements PushMessage {
    /**
     * Fixed at construction and passed to every saver this dispatcher creates.
     */
    private GetMsgService getMsgService;

    public DispatchGroupMessage(GetMsgService getMsgService) {
        super();
        this.getMsgService = getMsgService;
    }

    @Override
    public TranObject parsingJson(String json) {
        TranObject<GroupUserSession> translate = new TranObject<>();
        // The anonymous subclass keeps GroupUserSession in the generic superclass signature at
        // runtime.
        JSONObjectMutualParser<GroupUserSession> parser = new JSONObjectMutualParser<GroupUserSession>() {
        };
        GroupUserSession groupUserSession = parser.parseToObject(json);
        translate.setDataType(groupUserSession.getDataType());
        translate.setData(groupUserSession);
        return translate;
    }

    @Override
    public void toDealWith(Context context, TranObject translateObject) {
        if (translateObject != null) {
            GroupUserSession groupUserSession = (GroupUserSession) translateObject.getData();
            if (groupUserSession != null) {
                ChatMessageFactory groupMessageFactory = new GroupMessageFactory();
                // chooseCreateType returns null for bad JSON or a missing or unknown messageType.
                // The cast assumes every product of GroupMessageFactory is a BaseSaveGroupMsg.
                BaseSaveGroupMsg groupMessage = (BaseSaveGroupMsg) groupMessageFactory.chooseCreateType(groupUserSession.getMessageData());
                if (groupMessage != null) {
                    // The service is set before saveMsg, so the saver already has it while saving.
                    groupMessage.setGetMsgService(getMsgService);
                    // The whole TranObject is passed, not only the session, so the saver gets the
                    // data type as well.
                    groupMessage.saveMsg(context, translateObject);
                }
            }
        }
    }
}
