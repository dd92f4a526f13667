package com.jalnedex.settings;

import android.content.Context;

import com.jalnedex.R;
import com.jalnedex.bean.SafeBoxBackUpType;
import com.jalnedex.util.FileUtil2;
import com.jalnedex.util.SharedPrefsHelper;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.util.UserSafeboxUtil.SafeType;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the safebox categories with the file count and size that SafeboxStatistics last stored
 * for each one ("BoxSizeNum" / "BoxSizeFile", keyed by the category's path).
 */
public class SafeBoxBackUpTypeLoader {

    public static List<SafeBoxBackUpType> loadTypes(Context context) {
        List<SafeBoxBackUpType> types = new ArrayList<SafeBoxBackUpType>();
        types.add(load(context, 0, SafeType.PHOTO, R.drawable.yun_icon_file_picture, R.string.str_private_picture_album));
        types.add(load(context, 1, SafeType.VIDEO, R.drawable.yun_icon_file_video, R.string.str_private_video_album));
        types.add(load(context, 2, SafeType.RECORD, R.drawable.ic_recorder, R.string.str_private_audio_album));
        types.add(load(context, 3, SafeType.DOCS, R.drawable.file_ic_doc2, R.string.str_private_doc));
        types.add(load(context, 4, SafeType.FILES, R.drawable.icon_file_other, R.string.str_private_file));
        return types;
    }

    private static SafeBoxBackUpType load(Context context, int type, SafeType safeType, int icon, int title) {
        SharedPrefsHelper prefs = new SharedPrefsHelper(context);
        String path = UserSafeboxUtil.getTypePath(safeType);
        String num = prefs.getString("BoxSizeNum", path);
        String size = prefs.getString("BoxSizeFile", path);
        long bytes = 0;
        try {
            bytes = Long.parseLong(size);
        } catch (NumberFormatException e) {
            // nothing counted yet
        }
        String details = context.getString(R.string.safebox_type_details,
                num.length() == 0 ? "0" : num, FileUtil2.formatFileSize(bytes));
        return new SafeBoxBackUpType(type, icon, context.getString(title), details);
    }
}
