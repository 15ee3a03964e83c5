/*
 * Contract to parse pushed JSON into a transfer object and then handle it.
 */
package com.galdarix.staff.client.port.messageinterface;

import android.content.Context;

import com.google.gson.Gson;
import com.galdarix.staff.client.entity.TranObject;

public interface PushMessage {

    public TranObject parsingJson(String json);

    public void toDealWith(Context context,TranObject tranObject);
    
    /**
     * Interface fields are implicitly static and final, so every implementer shares this one Gson.
     */
    public Gson gson = new Gson();

}
