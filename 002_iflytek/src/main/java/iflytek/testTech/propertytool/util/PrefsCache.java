/*
 * Reads and writes string, boolean and int settings in one private SharedPreferences file, keeping
 * every value read or written in a static map so later reads skip the preferences. init must run
 * before any other call, since every method uses prefs.
 */
package iflytek.testTech.propertytool.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * SharedPreferences缓存类
 */
public class PrefsCache {
    private static SharedPreferences prefs;
    private static Map<String, Object> cache = new HashMap<>();

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        prefs = context.getSharedPreferences("aptSetting", Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
        // The cache is updated alongside the asynchronous apply, so a following get returns the
        // new value at once.
        cache.put(key, value);
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        String result;
        if (cache.containsKey(key)) {
            result = (String) cache.get(key);
        } else {
            result = prefs.getString(key, defValue);
            // A missing key caches the default, so a later call with a different default still
            // returns the first one; a key cached as one type and read as another fails on the
            // cast.
            cache.put(key, result);
        }
        return result;
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
        cache.put(key, value);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        boolean result;
        if (cache.containsKey(key)) {
            result = (boolean) cache.get(key);
        } else {
            result = prefs.getBoolean(key, defValue);
            cache.put(key, result);
        }
        return result;
    }

    public static void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
        cache.put(key, value);
    }

    public static int getInt(String key, int defValue) {
        int result;
        if (cache.containsKey(key)) {
            result = (int) cache.get(key);
        } else {
            result = prefs.getInt(key, defValue);
            cache.put(key, result);
        }
        return result;
    }
}
