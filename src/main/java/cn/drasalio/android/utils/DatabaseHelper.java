package cn.drasalio.android.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One database file whose tables are made by the given builders.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Makes and upgrades one table.
     */
    public interface DBBuilder {
        String getTableName();

        void createTable(Context context, SQLiteDatabase db);

        /**
         * @return true when the table was brought to the new version here; false lets the helper
         * drop and create it again.
         */
        boolean updateTable(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    public static abstract class AbsDBBuilder implements DBBuilder {
        private final String mTableName;

        public AbsDBBuilder(String tableName) {
            mTableName = tableName;
        }

        @Override
        public String getTableName() {
            return mTableName;
        }

        @Override
        public abstract void createTable(Context context, SQLiteDatabase db);

        @Override
        public boolean updateTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            return false;
        }
    }

    private final Context mContext;
    private final DBBuilder[] mBuilders;

    public DatabaseHelper(Context context, String name, int version, DBBuilder... builders) {
        super(context, name, null, version);
        mContext = context;
        mBuilders = builders;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (DBBuilder builder : mBuilders) {
            builder.createTable(mContext, db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (DBBuilder builder : mBuilders) {
            if (!builder.updateTable(db, oldVersion, newVersion)) {
                db.execSQL("DROP TABLE IF EXISTS " + builder.getTableName());
                builder.createTable(mContext, db);
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (DBBuilder builder : mBuilders) {
            db.execSQL("DROP TABLE IF EXISTS " + builder.getTableName());
            builder.createTable(mContext, db);
        }
    }
}
