/*
 * Rebuilds the GroupUserInfoEntity table in each group's own database. It reads every group id
 * from the CrowdItem table of the main database and asks EntityDB for that group's DbUtils.
 * Wherever the table exists, it loads all rows into memory, drops the table and saves the rows
 * back through saveAll.
 */
package com.galdarix.staff.client.api.dbupgrade.runner;

import com.galdarix.staff.client.api.dbupgrade.DBUpgradeRunner;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.entity.CrowdItem;
import com.galdarix.staff.client.entity.GroupUserInfoEntity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.orhanobut.logger.Logger;

import java.util.List;

public class UpdateGroupTableFor3 implements DBUpgradeRunner {
    @Override
    public void upgrade(EntityDB entityDB, DbUtils dbUtils) {
        try {
            if (dbUtils.tableIsExist(CrowdItem.class)) {
                // Only the id column is selected. Each row yields one int group id, and each id
                // opens a separate database.
                List<DbModel> ids = dbUtils.findDbModelAll(Selector.from(CrowdItem.class).select("id"));
                for (int i = 0; i < ids.size(); i++) {
                    int gid = ids.get(i).getInt("id");
                    DbUtils groupUtils = entityDB.getGroupDbUtils(gid);
                    Logger.v(" updateDb 3 :gid ---->" + gid + " table:--> UserInfo: " + groupUtils.tableIsExist(GroupUserInfoEntity.class));
                    if (groupUtils.tableIsExist(GroupUserInfoEntity.class)) {
                        // Its own SQL (sorted): Android keeps a SELECT compiled for the old table, and a later
                        // read with the same SQL would get the old columns.
                        List<GroupUserInfoEntity> groupUtilsAll = groupUtils.findAll(Selector.from(GroupUserInfoEntity.class).orderBy("id"));
                        // The drop comes only after the rows are held in memory. If saveAll then
                        // fails, those rows exist only in the local list.
                        groupUtils.dropTable(GroupUserInfoEntity.class);
                        if (groupUtilsAll != null) {
                            groupUtils.saveAll(groupUtilsAll);
                        }
                    }
                }
            }
        } catch (DbException e) {
            // The catch sits outside the loop, so a DbException for one group skips every group
            // after it. The version is reset to 2, and a later onUpgrade from 2 would queue all
            // three runners again.
            e.printStackTrace();
            dbUtils.getDatabase().setVersion(2);
        }
    }
}
