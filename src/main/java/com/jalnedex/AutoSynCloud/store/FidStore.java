package com.jalnedex.AutoSynCloud.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Name to cloud file id map kept in a SharedPreferences file (e.g. "cloud" for the thumbnail
 * folder). Puts are collected in one editor and written by commit().
 */
public class FidStore {

    private final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public FidStore(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name, mode);
    }

    public void put(String name, long fid) {
        if (editor == null) {
            editor = preferences.edit();
        }
        editor.putLong(name, fid);
    }

    /**
     * The stored fid, or -1 when the name is not known.
     */
    public long get(String name) {
        return preferences.getLong(name, -1L);
    }

    public boolean commit() {
        if (editor == null) {
            return true;
        }
        boolean ok = editor.commit();
        editor = null;
        return ok;
    }
}
