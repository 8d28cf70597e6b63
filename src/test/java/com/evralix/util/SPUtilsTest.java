/*
 * Writes values of several types through SPUtils.put and reads them back both with SPUtils getters
 * and straight from the SharedPreferences file. It also checks the getters' defaults before
 * anything is stored. Finally it shows that the getters convert between text and numbers and that
 * putting null removes a key.
 */
package com.evralix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Settings kept in SharedPreferences through SPUtils, as the settings screens store and read them.
 * SPUtils needs only a Context, so a plain Application stands for the app here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SPUtilsTest {

    @Test
    public void valuesAreKeptByTypeAndReadWithTheCallersDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        // nothing stored yet
        assertEquals("", SPUtils.getString(context, "md5String"));
        assertEquals(0, SPUtils.getInt(context, SPUtils.MAPTYPE));
        assertFalse(SPUtils.getBoolean(context, SPUtils.CONTROLMODEL));
        assertTrue(SPUtils.getTrueBoolean(context, "voice"));
        assertTrue(SPUtils.getCustomBoolean(context, SPUtils.TestServerMode, true));

        SPUtils.put(context, SPUtils.MAPTYPE, 2);
        SPUtils.put(context, SPUtils.CONTROLMODEL, true);
        SPUtils.put(context, "voice", false);
        SPUtils.put(context, "LAST_DRONE_TIME", 1528000000123L);
        SPUtils.put(context, "nfz_version_code", "17");
        // SeniorSetActivity stores a TextView's text (a CharSequence)
        SPUtils.put(context, "delayed", new SpannableString("10"));

        // stored in the preferences file with their own types
        SharedPreferences sp = context.getSharedPreferences(SPUtils.FILE_NAME, Context.MODE_PRIVATE);
        assertEquals(2, sp.getInt(SPUtils.MAPTYPE, -1));
        assertTrue(sp.getBoolean(SPUtils.CONTROLMODEL, false));
        assertEquals("10", sp.getString("delayed", null));

        assertEquals(2, SPUtils.getInt(context, SPUtils.MAPTYPE));
        assertTrue(SPUtils.getBoolean(context, SPUtils.CONTROLMODEL));
        assertFalse(SPUtils.getTrueBoolean(context, "voice"));
        assertEquals(1528000000123L, SPUtils.getLong(context, "LAST_DRONE_TIME"));
        // a number kept as text reads as a number too (NoFlyZoneHelper parses it itself)
        assertEquals("17", SPUtils.getString(context, "nfz_version_code"));
        // getInt parses the stored text "17", and getString turns the stored int 2 into "2".
        assertEquals(17, SPUtils.getInt(context, "nfz_version_code"));
        assertEquals("2", SPUtils.getString(context, SPUtils.MAPTYPE));

        // null removes the value (the firmware info is cleared this way)
        SPUtils.put(context, "nfz_version_code", null);
        assertEquals("", SPUtils.getString(context, "nfz_version_code"));
    }
}
