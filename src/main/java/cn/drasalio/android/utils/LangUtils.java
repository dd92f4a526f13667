package cn.drasalio.android.utils;

/**
 * equals and hashCode helpers that accept null.
 */
public class LangUtils {
    public static final int HASH_SEED = 17;
    public static final int HASH_OFFSET = 37;

    public static boolean equals(Object obj1, Object obj2) {
        return obj1 == null ? obj2 == null : obj1.equals(obj2);
    }

    public static int hashCode(int seed, int hashcode) {
        return seed * HASH_OFFSET + hashcode;
    }

    public static int hashCode(int seed, boolean b) {
        return hashCode(seed, b ? 1 : 0);
    }

    public static int hashCode(int seed, long l) {
        return hashCode(seed, (int) (l ^ (l >>> 32)));
    }

    public static int hashCode(int seed, Object obj) {
        return hashCode(seed, obj != null ? obj.hashCode() : 0);
    }
}
