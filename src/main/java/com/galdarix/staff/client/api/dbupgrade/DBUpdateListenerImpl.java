/*
 * Migrates the local database when the xUtils library reports a version change. onUpgrade wraps
 * the shared EntityDB and the DbUtils being upgraded in a DBUpgradeUtility. It then queues runners
 * based on the stored version and runs them in the order they were queued. If newVersion is not
 * higher than oldVersion, nothing is queued or run.
 */
package com.galdarix.staff.client.api.dbupgrade;

import com.galdarix.staff.client.api.dbupgrade.runner.UpdateExpShopTable;
import com.galdarix.staff.client.api.dbupgrade.runner.UpdateGroupTableFor2;
import com.galdarix.staff.client.api.dbupgrade.runner.UpdateGroupTableFor3;
import com.galdarix.staff.client.app.EntityDB;
import com.lidroid.xutils.DbUtils;
import com.orhanobut.logger.Logger;

public class DBUpdateListenerImpl implements DbUtils.DbUpgradeListener {
    private EntityDB entityDB;

    public DBUpdateListenerImpl(EntityDB entityDB) {
        this.entityDB = entityDB;
    }

    @Override
    public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {
        DBUpgradeUtility dbUpgradeUtility = new DBUpgradeUtility(entityDB, dbUtils);
        Logger.w("newVersion:" + newVersion + "  >  oldVersion:" + oldVersion);
        if (newVersion > oldVersion) {
            // older versions fall through so every later runner is applied too
            switch (oldVersion) {
                // Example: upgrading from 5 to 8 enters at case 5 and queues UpdateGroupTableFor2,
                // UpdateGroupTableFor3 and UpdateExpShopTable. From 7 only UpdateExpShopTable is
                // queued. From 8 or above, default queues nothing.
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                   dbUpgradeUtility.addUpgradeRunner(new UpdateGroupTableFor2());
                   dbUpgradeUtility.addUpgradeRunner(new UpdateGroupTableFor3());
                case 7:
                    dbUpgradeUtility.addUpgradeRunner(new UpdateExpShopTable());
                default:
                    break;
            }
            dbUpgradeUtility.runUpgrade();
            Logger.w("Update over! ##" + oldVersion + " ---> " + newVersion + "##");
        }

    }

}
