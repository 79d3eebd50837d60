/*
 * Keeps one private SharedPreferences file, opened through the application context, behind a
 * single shared instance with one long-lived editor. Each setter writes one key and commits at
 * once, returning the result of commit. Getters return fixed defaults for missing keys. Objects
 * are stored as Gson JSON strings and read back into a given class.
 */
package util;

import android.app.Activity;
import android.content.SharedPreferences;

import com.velvemex.hubtalk.MyApplication;
import com.google.gson.Gson;

public class SharedPreferenceHelper {

    public static final String LAST_CHATTING_PUSH_ID = "pref.lastpushid";
    public static final String DELETED_ALARM_LAST_ID = "DELETED_ALARM_LAST_ID";
    public static final String USER_PREF_KEY = "pref.userinfo";

    public static final String PREFERENCE_NAME = "PREF_HubTalk";
    private SharedPreferences mShared;
    private SharedPreferences.Editor mEditor;

    private static volatile SharedPreferenceHelper instance;

    /**
     * Creates the instance on first call, so MyApplication.getContext() must already return a
     * usable context by then.
     */
    public static SharedPreferenceHelper getInstance() {
        if (instance == null) {
            instance = new SharedPreferenceHelper();
        }

        return instance;
    }

    private SharedPreferenceHelper() {
        if (mShared == null) {
            mShared = MyApplication.getContext().getSharedPreferences(PREFERENCE_NAME, Activity.MODE_PRIVATE);
            // This one editor is reused by every write, and each write calls commit, so the change
            // is saved to disk before the method returns.
            mEditor = mShared.edit();
        }
    }

    public void removeSharedPreference(String name) {
        mEditor.remove(name);
        mEditor.commit();
    }

    /**
     * SharedPreference로 값을 입력해준다
     */
    synchronized public boolean setSharedPreference(String key, String value) {
        mEditor.putString(key, value);
        return mEditor.commit();
    }

    synchronized public boolean setSharedPreference(String key, boolean value) {
        mEditor.putBoolean(key, value);
        return mEditor.commit();
    }

    synchronized public boolean setSharedPreference(String key, int value) {
        mEditor.putInt(key, value);
        return mEditor.commit();
    }

    synchronized public boolean setSharedPreference(String key, long value) {
        mEditor.putLong(key, value);
        return mEditor.commit();
    }

    /**
     * A missing key yields an empty string, so callers cannot tell an absent value from a stored
     * "".
     */
    synchronized public String getStringPreference(String key) {
        return mShared.getString(key, "");
    }

    /**
     * A missing key gives 0 here and false for booleans, the same result as a stored zero or
     * false.
     */
    public long getLongPreference(String key) {
        return mShared.getLong(key, 0);
    }

    public boolean getBooleanPreference(String key) {
        return mShared.getBoolean(key, false);
    }

    public int getIntPreference(String key) {
        return mShared.getInt(key, 0);
    }

    private static Gson gson = new Gson();


    public void putObject(String key, Object object) {
        String json = "";
        // A null object is stored as an empty string rather than removing the key.
        if (object != null) {
            json = gson.toJson(object);
        }
        mEditor.putString(key, json);
        mEditor.commit();
    }

    public <T> T getObject(String key, Class<T> clazz) {
        try {
            // A missing key passes null to Gson, which returns null.
            String json = mShared.getString(key, null);
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            // Any parse failure, such as JSON that does not fit clazz, is logged and returned as
            // null.
            DebugLogger.e("getObject error : " + e.getMessage());
            return null;
        }
    }
}
