/*
 * Thin wrapper over the private "GDULIVE" SharedPreferences file that stores and reads int values
 * by key. Each save commits synchronously, and a key never saved reads as 0.
 */
package com.evralix.gdulive;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveInfoUtil {

    private SharedPreferences sharedPreferences;
    public final String HadLOGIN_DOYU = "DOYU_HADLOGIN";

    public SaveInfoUtil(Context context) {
        sharedPreferences = context.getSharedPreferences("GDULIVE", Context.MODE_PRIVATE);
    }

    public void saveIntValue(String key, int value) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public int getIntValue(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    public static int testIndex = 0;
}
