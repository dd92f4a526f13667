/*
 * Remembers which file ids were marked deleted. Each id is stored as a key in the private
 * "PhotoDelete" preferences, and presence is checked later. One editor, made in the constructor,
 * is reused for every write.
 */
package cn.drasalio.android.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PhotoDeleteUtils {
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;
    public Context context;

    public PhotoDeleteUtils(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("PhotoDelete", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * Only the key's presence counts, not its stored value. A null id is looked up under the key
     * "null".
     */
    public boolean IsDelete(Long fid) {
        boolean isdelete = false;
        if (sharedPreferences.contains(String.valueOf(fid))) {
            isdelete = true;
        }
        return isdelete;
    }

    public void saveFid(Long fid) {
        editor.putBoolean(String.valueOf(fid), true);
        // commit writes synchronously, so the mark is on disk when this returns.
        editor.commit();
    }


}
