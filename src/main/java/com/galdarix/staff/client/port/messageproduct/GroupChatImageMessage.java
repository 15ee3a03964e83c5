/*
 * Group image handler: casts the transfer data to a group session and saves it through the image
 * path of the base class.
 */
package com.galdarix.staff.client.port.messageproduct;

import com.galdarix.staff.client.entity.GroupUserSession;
import com.galdarix.staff.client.entity.TranObject;

public class GroupChatImageMessage extends BaseSaveGroupMsg {

    @Override
    public void toSave(TranObject tranObject) {
        GroupUserSession userSession = (GroupUserSession) tranObject.getData();
        saveImageMsgData(userSession);
    }

}
