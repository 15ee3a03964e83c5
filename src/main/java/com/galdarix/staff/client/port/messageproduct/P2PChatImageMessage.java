/*
 * One-to-one image handler: casts the transfer data to a user session and saves it through the
 * base image path.
 */
package com.galdarix.staff.client.port.messageproduct;

import com.galdarix.staff.client.entity.TranObject;
import com.galdarix.staff.client.entity.UserSession;

public class P2PChatImageMessage extends BaseSaveP2PMsg {

    @Override
    public void toSave(TranObject tranObject) {
        UserSession userSession = (UserSession) tranObject.getData();
        saveImageMsgData(userSession);
    }

}
