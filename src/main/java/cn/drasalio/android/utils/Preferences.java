package cn.drasalio.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences of the cloud-drive client: one common file for settings of the whole app
 * (server_ip, server_port, server_https ...) and one file per account.
 */
public class Preferences implements SharedPreferences {
    private static final String COMMON_NAME = "common";
    private static final String ACCOUNT_PREFIX = "account_";

    private final SharedPreferences mPrefs;

    private Preferences(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    public static Preferences getCommon(Context context) {
        return new Preferences(context.getSharedPreferences(COMMON_NAME, Context.MODE_PRIVATE));
    }

    /**
     * The settings of one account. A null account reads the file of no account.
     */
    public static Preferences getById(Context context, String account) {
        String name = ACCOUNT_PREFIX + (account == null ? "" : Encode.encode(account));
        return new Preferences(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    @Override
    public Map<String, ?> getAll() {
        return mPrefs.getAll();
    }

    @Override
    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defValues) {
        return mPrefs.getStringSet(key, defValues);
    }

    @Override
    public int getInt(String key, int defValue) {
        return mPrefs.getInt(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return mPrefs.getLong(key, defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return mPrefs.getFloat(key, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    @Override
    public boolean contains(String key) {
        return mPrefs.contains(key);
    }

    @Override
    public Editor edit() {
        return new CustomEditor(mPrefs.edit());
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        mPrefs.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        mPrefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Editor of a Preferences file; every put returns this editor, so calls chain.
     */
    public class CustomEditor implements Editor {
        private final Editor mEditor;

        CustomEditor(Editor editor) {
            mEditor = editor;
        }

        @Override
        public CustomEditor putString(String key, String value) {
            mEditor.putString(key, value);
            return this;
        }

        @Override
        public CustomEditor putStringSet(String key, Set<String> values) {
            mEditor.putStringSet(key, values);
            return this;
        }

        @Override
        public CustomEditor putInt(String key, int value) {
            mEditor.putInt(key, value);
            return this;
        }

        @Override
        public CustomEditor putLong(String key, long value) {
            mEditor.putLong(key, value);
            return this;
        }

        @Override
        public CustomEditor putFloat(String key, float value) {
            mEditor.putFloat(key, value);
            return this;
        }

        @Override
        public CustomEditor putBoolean(String key, boolean value) {
            mEditor.putBoolean(key, value);
            return this;
        }

        @Override
        public CustomEditor remove(String key) {
            mEditor.remove(key);
            return this;
        }

        @Override
        public CustomEditor clear() {
            mEditor.clear();
            return this;
        }

        @Override
        public boolean commit() {
            return mEditor.commit();
        }

        @Override
        public void apply() {
            mEditor.apply();
        }
    }
}
