/*
 * One migration step, run against the shared EntityDB and the DbUtils being upgraded.
 */
package com.galdarix.staff.client.api.dbupgrade;

import com.galdarix.staff.client.app.EntityDB;
import com.lidroid.xutils.DbUtils;

public interface DBUpgradeRunner {
    public void upgrade(EntityDB entityDB, DbUtils dbUtils);
}
