/*
 * Returns a stable device identifier, cached in the launch activity's private preferences under
 * the key uuid. On a cache miss it tries, in order, the Android ID, the telephony device ID, the
 * SIM serial number and finally a random UUID, storing and returning the first non-empty one. The
 * preferences and editor sit in static fields that each call reassigns.
 */
package com.branovex.FortuneCasino;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class Imei {
    static String uuid = "";
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;

    public static String getDeviceId(LaunchActivity context) {
        // Activity-scoped preferences live in a file named after the activity class, so the cache
        // is shared only among callers passing LaunchActivity.
        preferences = context.getPreferences(Context.MODE_PRIVATE);
        editor = preferences.edit();
        uuid = preferences.getString("uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            try {
                //android_id
                uuid = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (!TextUtils.isEmpty(uuid)) {
                    editor.putString("uuid", uuid);
                    // commit writes synchronously, so the id is on disk before it is returned.
                    editor.commit();
                    return uuid;
                }
                //imei
                final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                uuid = tm.getDeviceId();
                if (!TextUtils.isEmpty(uuid)) {
                    editor.putString("uuid", uuid);
                    editor.commit();
                    return uuid;
                }
                //sim
                uuid = tm.getSimSerialNumber();
                if (!TextUtils.isEmpty(uuid)) {
                    editor.putString("uuid", uuid);
                    editor.commit();
                    return uuid;
                }
                //uuid
                uuid = UUID.randomUUID().toString();
                // A random UUID is never empty, so this branch always returns; the final return
                // below is reached only when a cached value was found.
                if (!TextUtils.isEmpty(uuid)) {
                    editor.putString("uuid", uuid);
                    editor.commit();
                    return uuid;
                }
            } catch (Exception e) {
                // On an exception, such as a refused phone permission, a random UUID is stored.
                uuid = UUID.randomUUID().toString();
                editor.putString("uuid", uuid);
                editor.commit();
                return uuid;
            }
        }
        return uuid;
    }
}
