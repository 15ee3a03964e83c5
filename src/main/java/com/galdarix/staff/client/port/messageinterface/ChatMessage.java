/*
 * Contract for storing a received chat message using an Android context.
 */
package com.galdarix.staff.client.port.messageinterface;

import android.content.Context;

import com.galdarix.staff.client.entity.TranObject;

public interface ChatMessage {

	public void saveMsg(Context context, TranObject tranObject);

}
