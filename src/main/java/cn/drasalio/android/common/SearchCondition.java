/*
 * Mutable search options whose defaults are the current directory, children included, any suffix,
 * and a modified-time range from zero to the moment the object is created.
 */
package cn.drasalio.android.common;

public class SearchCondition {
    public static final String DIR_ALL = "";
    public static final String DIR_CURRENT = "current";
    public static final String DIR_PERSON = "person";
    public static final String DIR_GROUP = "group";

    public boolean isFullTextSearch = false;

    public String type = DIR_CURRENT;

    public long currentDirFid = 0;

    public boolean isSearchChild = true;

    public long mtimeStart = 0;

    public long mtimeEnd = System.currentTimeMillis();

    public String suffix = DIR_ALL;
}
