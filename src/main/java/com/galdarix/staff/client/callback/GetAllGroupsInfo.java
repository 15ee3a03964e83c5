/*
 * Turns the reply's data into CrowdItem objects, deletes every stored group, saves each parsed
 * group and passes the list to onEnd. A parse failure becomes an empty list, which still clears
 * the stored groups. Server errors and failed requests are only logged, and onEnd does not run for
 * them.
 */
package com.galdarix.staff.client.callback;

import android.util.Log;

import com.galdarix.staff.client.api.BaseApi;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.entity.CrowdItem;
import com.google.gson.JsonParseException;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of SocialApi.pullAllCrowdList: the user's groups replace the stored ones, then onEnd gets
 * them.
 */
public abstract class GetAllGroupsInfo extends BaseApi.JsonResponseResolverCallback {
    private final EntityDB entityDB;

    public GetAllGroupsInfo(EntityDB entityDB) {
        this.entityDB = entityDB;
    }

    @Override
    public void onDataSuccess(String data, String json, String msg) {
        List<CrowdItem> groups = null;
        try {
            groups = CrowdItem.arrayCrowdItemFromData(data);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        if (groups == null) groups = new ArrayList<>();
        // Clearing before saving drops groups that are no longer in the reply.
        entityDB.deleteAllGroupInfo();
        for (CrowdItem group : groups) {
            // Each save is caught on its own, so one failing row only logs and the rest are still
            // saved.
            try {
                entityDB.saveOrUpdateGroupInfo(group);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        onEnd(groups);
    }

    @Override
    public void onDataError(int result, String msg, String json) {
        Log.w("GetAllGroupsInfo", "groups: " + result + " " + msg);
    }

    @Override
    public void onRequestFailure(int httpStatusCode, String failMsg) {
        Log.w("GetAllGroupsInfo", "groups request failed: " + httpStatusCode + " " + failMsg);
    }

    public abstract void onEnd(List<CrowdItem> crowdList);
}
