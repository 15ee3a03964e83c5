/*
 * Holds migration runners in a list and runs them one after another against the EntityDB and
 * DbUtils given to the constructor.
 */
package com.galdarix.staff.client.api.dbupgrade;

import com.galdarix.staff.client.app.EntityDB;
import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.List;

public class DBUpgradeUtility {

    List<DBUpgradeRunner> dbUpgradeRunners = new ArrayList<>();
    private final EntityDB entityDB;
    private final DbUtils dbUtils;

    public DBUpgradeUtility(EntityDB entityDB, DbUtils dbUtils) {
        this.entityDB = entityDB;
        this.dbUtils = dbUtils;
    }

    public void addUpgradeRunner(DBUpgradeRunner runner) {
        dbUpgradeRunners.add(runner);
    }

    /**
     * Runners run in the order they were added. An exception thrown out of one ends the loop, so
     * the runners after it are skipped.
     */
    public void runUpgrade() {
        for (DBUpgradeRunner dbUpgradeRunner : dbUpgradeRunners) {
            dbUpgradeRunner.upgrade(entityDB, dbUtils);
        }
    }
}
