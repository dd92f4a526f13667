package cn.drasalio.android.utils;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

/**
 * Helpers to build selections and tables.
 */
public class SQLUtility {

    /**
     * "column=?"
     */
    public static String getSelection(String column) {
        return column + "=?";
    }

    /**
     * "c1=? AND c2=? ..."
     */
    public static String getSelectionAnd(String... columns) {
        StringBuilder sb = new StringBuilder();
        for (String column : columns) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append(getSelection(column));
        }
        return sb.toString();
    }

    /**
     * Both selections joined with AND; an empty one is left out.
     */
    public static String and(String selection1, String selection2) {
        return join(selection1, selection2, " AND ");
    }

    /**
     * Both selections joined with OR; an empty one is left out.
     */
    public static String or(String selection1, String selection2) {
        return join(selection1, selection2, " OR ");
    }

    private static String join(String selection1, String selection2, String op) {
        if (TextUtils.isEmpty(selection1)) {
            return selection2;
        }
        if (TextUtils.isEmpty(selection2)) {
            return selection1;
        }
        return "(" + selection1 + ")" + op + "(" + selection2 + ")";
    }

    /**
     * The arguments of both selections, in the order the selections were joined.
     */
    public static String[] mergeSelectionArg(String[] args1, String[] args2) {
        if (args1 == null || args1.length == 0) {
            return args2;
        }
        if (args2 == null || args2.length == 0) {
            return args1;
        }
        String[] result = new String[args1.length + args2.length];
        System.arraycopy(args1, 0, result, 0, args1.length);
        System.arraycopy(args2, 0, result, args1.length, args2.length);
        return result;
    }

    public static void createTable(SQLiteDatabase db, String table, String columns) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + columns + ")");
    }

    public static long insertWithOnConflict(SQLiteDatabase db, String table, String nullColumnHack,
            ContentValues values, int conflictAlgorithm) {
        return db.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
    }
}
