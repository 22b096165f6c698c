/*
 * Keeps one random UUID per app install in private SharedPreferences, creating it on the first
 * call.
 */
package org.cocos2dx.javascript.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class SystemUtil {
    private static final String PREFS = "system_util";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * An id for this app on this device: made once, then read back from SharedPreferences.
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        // synchronized keeps two first calls from creating and storing different ids.
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply saves in the background; the id returned here is already the one later reads
            // in this process get.
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
