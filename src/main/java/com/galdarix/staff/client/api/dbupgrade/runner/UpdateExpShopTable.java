package com.galdarix.staff.client.api.dbupgrade.runner;

import com.galdarix.staff.client.api.dbupgrade.DBUpgradeRunner;
import com.galdarix.staff.client.app.EntityDB;
import com.galdarix.staff.client.entity.ExperienceShopItem;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.util.List;

/**
 * Rebuilds the ExperienceShopItem table from the current entity mapping, keeping the existing
 * rows.
 */
public class UpdateExpShopTable implements DBUpgradeRunner {
    @Override
    public void upgrade(EntityDB entityDB, DbUtils dbUtils) {
        try {
            boolean hasTable = dbUtils.tableIsExist(ExperienceShopItem.class);
            if(hasTable){
                // Rows are read into memory before the drop because dropTable removes them.
                // Its own SQL (sorted): Android keeps a SELECT compiled for the old table, and a later
                // read with the same SQL would get the old columns.
                List<ExperienceShopItem> all = dbUtils.findAll(Selector.from(ExperienceShopItem.class).orderBy("_exp_id"));
                dbUtils.dropTable(ExperienceShopItem.class);
                // When the table was empty or the read returned null, saveAll is skipped; the
                // table is then recreated by whichever later access first needs it.
                if(all != null && !all.isEmpty()) {
                    dbUtils.saveAll(all);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the configured version is set to 7, the version this runner is queued
            // from.
            dbUtils.getDaoConfig().setDbVersion(7);
        }

    }
}
