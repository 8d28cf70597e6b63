/*
 * Runs on Robolectric so the real SQLite helper and the application singleton work without a
 * device. It checks behaviour through the DAO, then opens the table directly to check what was
 * stored.
 */
package com.evralix.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evralix.mvp_view.application.GduApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings the screens save (unit, grid, first use) are kept in the app database and read back,
 * with the caller's default for a key never saved.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingDaoTest {

    @Test
    public void savedValuesAreReadBackAndStoredInTheDatabase() {
        SettingDao dao = SettingDao.getSingle();
        // These first reads depend on neither key having been saved yet in this test's database.
        assertEquals(2, dao.getIntValue("Label_Unit", 2));
        assertTrue(dao.getBooleanValue("Label_FirstUsed", true));

        dao.saveIntValue("Label_Unit", 1);
        // The same key is saved twice and must still leave a single row, which the row count below
        // checks.
        dao.saveIntValue("Label_Unit", 1);
        dao.saveBooleanValue("Label_FirstUsed", false);

        assertEquals(1, dao.getIntValue("Label_Unit", 2));
        assertFalse(dao.getBooleanValue("Label_FirstUsed", true));
        assertEquals(0, dao.getIntValue("Label_delayTime", 0));

        SQLiteDatabase db = new DbHelper(GduApplication.getSingleApp()).getReadableDatabase();
        Cursor cursor = db.query(SettingDao.TABLE_NAME, new String[]{"value"}, "key = ?",
                new String[]{"Label_Unit"}, null, null, null);
        try {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            // The int is stored in the value column as its text form.
            assertEquals("1", cursor.getString(0));
        } finally {
            cursor.close();
        }
    }
}
