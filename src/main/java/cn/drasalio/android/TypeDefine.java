/*
 * Classifies files by extension into numeric type ids and holds per-type names, preview names,
 * size limits and extension lists in arrays indexed by those ids. A static block builds two
 * lookups from the extension strings: extension to id group, and id to the same group. Photo
 * extensions belong to both TYPE_PHOTO and TYPE_PHOTO_SIZE_LIMIT. Lookups lowercase with the
 * default locale, matching how the keys were stored.
 */
package cn.drasalio.android;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class TypeDefine {

    /**
     * Ids double as indexes into the arrays below, so TYPE_PHOTO_SIZE_LIMIT takes index 1 and each
     * array lists it second.
     */
    public static final int TYPE_PHOTO = 0;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_PHOTO_SIZE_LIMIT = 1;
    public static final int TYPE_DOCUMENT = 4;

    public static final String TYPE_PHOTO_EXT = "png,jpg,bmp,jpeg";
    public static final String TYPE_AUDIO_EXT = "mp3,wma,aac,lpcm,ac3,wav,ra";
    public static final String TYPE_VIDEO_EXT = "wmv,mpg,mpeg,vob,ts,mov,"
            + "mkv,mp4,avi,3gp,rmvb,rm,flv";
    public static final String TYPE_DOCUMENT_EXT = "pdf,doc,wps,csv,prn,xls,et,ppt,dps,txt,rtf";

    private static final String TYPE_NAME_PHOTO = "type_photo";
    private static final String TYPE_NAME_AUDIO = "type_audio";
    private static final String TYPE_NAME_VIDEO = "type_video";
    private static final String TYPE_NAME_PHOTO_SIZE_LIMIT = "type_photo_limit";
    private static final String TYPE_NAME_DOCUMENT = "type_doc";
    private static final String[] TYPE_NAMES = {
            TYPE_NAME_PHOTO, TYPE_NAME_PHOTO_SIZE_LIMIT, TYPE_NAME_AUDIO,
            TYPE_NAME_VIDEO, TYPE_NAME_DOCUMENT
    };

    private static final String[] TYPE_PREVIEW_NAMES = {
            "img_pre", "img_limit_pre", "aud_pre", "mov_pre", "doc_pre"
    };
    /**
     * Size limit per type id; only the limited photo type has one, 100 * 1024 = 102400.
     */
    private static final int[] TYPE_SIZE_LIMIT = {
            0, 100 * 1024, 0, 0, 0
    };

    private static final String[] TYPE_EXTS = {
            TYPE_PHOTO_EXT, TYPE_PHOTO_EXT, TYPE_AUDIO_EXT,
            TYPE_VIDEO_EXT, TYPE_DOCUMENT_EXT
    };
    /**
     * Both maps hold the same array instance per group, so every extension of a group and
     * getTypes(int) return one shared array; changes made by a caller show up in later lookups.
     */
    private static final HashMap<String, int[]> TYPE_INDEX = new HashMap<>();
    private static final SparseArray<int[]> TYPE_INDEX_GROUP = new SparseArray<>();

    private static TypeDefine sInstance;

    private TypeDefine() {

    }

    static {
        insertTypes(TYPE_PHOTO_EXT, new int[]{TYPE_PHOTO, TYPE_PHOTO_SIZE_LIMIT});
        insertTypes(TYPE_AUDIO_EXT, new int[]{TYPE_AUDIO});
        insertTypes(TYPE_VIDEO_EXT, new int[]{TYPE_VIDEO});
        insertTypes(TYPE_DOCUMENT_EXT, new int[]{TYPE_DOCUMENT});
    }

    /**
     * Lazily created on first call; the instance has no state of its own, all data being static.
     */
    public static TypeDefine getDefine(){
        if(sInstance == null) {
            sInstance = new TypeDefine();
        }
        return sInstance;
    }

    /**
     * Every extension key and every id of a group maps to the one ids array passed in.
     */
    private static void insertTypes(String ext, int[] ids) {
        for (String key : ext.toLowerCase(Locale.getDefault()).split(",")) {
            TYPE_INDEX.put(key, ids);
        }
        for (int id : ids) {
            TYPE_INDEX_GROUP.put(id, ids);
        }
    }

    /**
     * Out-of-range ids give null; ids 0 and 1 both give the photo list.
     */
    public String getExts(int type) {
        return type >= 0 && type < TYPE_EXTS.length
                ? TYPE_EXTS[type] : null;
    }

    public int[] getThumbable() {
        return new int[]{
                TypeDefine.TYPE_PHOTO,
        };
    }

    /**
     * Case-insensitive: "JPG" becomes "jpg" and yields {TYPE_PHOTO, TYPE_PHOTO_SIZE_LIMIT}; empty
     * or unknown extensions give an empty array, never null.
     */
    public int[] getType(String ext) {
        if (TextUtils.isEmpty(ext)) {
            return new int[0];
        }
        int[] index = TYPE_INDEX.get(ext.toLowerCase(Locale.getDefault()));
        if (index == null) {
            index = new int[0];
        }
        return index;
    }

    public int getTypeCount() {
        return TYPE_NAMES.length;
    }

    public String[] getTypeNames() {

        return TYPE_NAMES;
    }

    public String[] getTypePrivewNames() {
        return TYPE_PREVIEW_NAMES;
    }

    public int[] getTypeSizeLimit() {
        return TYPE_SIZE_LIMIT;
    }

    /**
     * Returns the group containing type, e.g. 1 gives {0, 1}; an id never inserted gives null.
     */
    int[] getTypes(int type) {
        return TYPE_INDEX_GROUP.get(type);
    }

    /**
     * Accepts comma or slash separators: "jpg/mp3" gives ids 0, 1 and 2 without duplicates, in
     * HashSet order. Returns null, not an empty array, when the input is empty or no extension is
     * known.
     */
    int[] getTypes(String exts) {
        if (TextUtils.isEmpty(exts)) return null;
        String[] extnames = exts.replaceAll(",", "/").split("/");
        int i = 0;
        int[] types, ret;
        Set<Integer> typeSet = new HashSet<>();
        for (String ext : extnames) {
            types = getType(ext);
            for (int type : types) {
                typeSet.add(type);
            }
        }
        ret = new int[typeSet.size()];
        for (int type : typeSet) {
            ret[i++] = type;
        }
        if (typeSet.size() <= 0) ret = null;
        return ret;
    }
}
