/*
 * Builds an old install's databases by hand, then lets EntityDB open them and checks that the
 * newer columns were added while the rows written earlier survive. The main DB and one group DB
 * are written and closed before the test first calls EntityDB.getInstance. tearDown clears the
 * EntityDB singleton, so later tests open their own.
 */
package com.galdarix.staff.client.app;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdarix.staff.client.entity.ExperienceShopItem;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.selrato.corp.AppTestSupport.loginCookies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EntityDBUpgradeTest {
    /**
     * Matches the entity's full class name with dots turned into underscores.
     */
    private static final String MEMBERS = "com_galdarix_staff_client_entity_GroupUserInfoEntity";

    @After
    public void tearDown() {
        // Drops the cached EntityDB so the one opened on these files does not reach other tests.
        EntityDB.setEntityDBNUll(null);
    }

    private static Set<String> columns(SQLiteDatabase db, String table) {
        Set<String> names = new HashSet<>();
        Cursor c = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        while (c.moveToNext()) names.add(c.getString(c.getColumnIndex("name")));
        c.close();
        return names;
    }

    /** A version 1 DB of user 5 (groups without the mute and nickname columns, members of group 41 in
     * its own DB without nickName, shops without ContactMobile) opened by the app at version 8. */
    @Test
    public void olderDatabaseIsUpgradedKeepingItsRows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        loginCookies(5, "eve"); // the app takes the user id (and so the DB names) from the login cookie
        // Cleared after the login so the next getInstance builds an EntityDB for user 5's file
        // names instead of reusing an earlier one.
        EntityDB.setEntityDBNUll(null);
        // The file name must be the one EntityDB opens for user 5, or the row checks below would
        // find nothing.
        SQLiteDatabase old = app.openOrCreateDatabase("Haier_Chat_5.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE Groups (_recordId INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, uid INTEGER,"
                + " cid INTEGER, name TEXT, describe TEXT, img TEXT, createtime TEXT)");
        old.execSQL("INSERT INTO Groups (id, uid, cid, name) VALUES (41, 5, 5, 'walkers')");
        old.execSQL("CREATE TABLE Exp_Shop (_exp_id INTEGER PRIMARY KEY AUTOINCREMENT, _id TEXT, Name TEXT, Point TEXT)");
        old.execSQL("INSERT INTO Exp_Shop (_id, Name, Point) VALUES ('10', 'tea house', '27.01,61.39')");
        // Version 1 against the app's 8 marks this as an old database that the app's open must
        // upgrade.
        old.setVersion(1);
        old.close();
        // Group 41's members sit in a database of their own, named from the user id and the group
        // id; no version is set on it.
        SQLiteDatabase group = app.openOrCreateDatabase("5_group_chat41.db", Context.MODE_PRIVATE, null);
        group.execSQL("CREATE TABLE " + MEMBERS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, name TEXT, avatar TEXT)");
        group.execSQL("INSERT INTO " + MEMBERS + " (uid, name, avatar) VALUES (2, 'bob', 'b.png')");
        group.close();

        // The first getInstance after the reset is what opens and upgrades the files above.
        EntityDB db = EntityDB.getInstance(app);

        SQLiteDatabase main = db.getDbUtils().getDatabase();
        assertEquals(8, main.getVersion());
        assertTrue(columns(main, "Groups").containsAll(Arrays.asList("nickname", "onmute", "onnickname")));
        assertEquals("walkers", db.getAllGroupInfoList().get(0).name);
        assertTrue(columns(db.getGroupDbUtils(41).getDatabase(), MEMBERS).contains("nickName"));
        assertEquals("b.png", db.getAllGroupUserInfo(41).get(0).getAvatar());
        assertTrue(columns(main, "Exp_Shop").contains("ContactMobile"));
        List<ExperienceShopItem> shops = db.getDbUtils().findAll(ExperienceShopItem.class);
        // Point held "27.01,61.39", so a latitude of 61.39 shows the second number of the pair is
        // read as latitude after the upgrade.
        assertEquals(61.39, shops.get(0).getLatitude(), 0);
    }
}
