package com.galdarix.staff.client.api.dbupgrade.runner;

import com.galdarix.staff.client.api.dbupgrade.DBUpgradeRunner;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.entity.CrowdItem;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.orhanobut.logger.Logger;

import java.util.List;

/**
 * Rebuilds the CrowdItem table by reading every row, dropping the table and saving the rows back.
 */
public class UpdateGroupTableFor2 implements DBUpgradeRunner {
    @Override
    public void upgrade(EntityDB entityDB, DbUtils dbUtils) {
        try {
            boolean isHasTable = dbUtils.tableIsExist(CrowdItem.class);
            if (isHasTable) {
                // Its own SQL (sorted): Android keeps a SELECT compiled for the old table, and a later
                // read with the same SQL would get the old columns.
                List<CrowdItem> groupInfoList = dbUtils.findAll(Selector.from(CrowdItem.class).orderBy("_recordId"));
                // groupInfoList is dereferenced here before its null check below, so a null result
                // throws a NullPointerException at this line. This is not a DbException, so the
                // catch block does not handle it.
                Logger.v(" updateDb 2 : ------>" + groupInfoList.toString());
                dbUtils.dropTable(CrowdItem.class);
                if (groupInfoList != null) {
                    dbUtils.saveAll(groupInfoList);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
            // On failure the SQLite user_version is set to 1.
            dbUtils.getDatabase().setVersion(1);
        }
    }
}
