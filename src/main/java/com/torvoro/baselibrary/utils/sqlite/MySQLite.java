/*
 * Opens the ks_showMsg.db SQLite database at schema version 1 through a process-wide singleton. On
 * first creation it adds two tables: ks_showMsg for ad show counts and local_apkMsg for package
 * status. KsAdShowMsgDao uses the public static name constants in its queries and ContentValues.
 * onUpgrade is empty, so raising VERSION would run it without changing any table.
 */
package com.torvoro.baselibrary.utils.sqlite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

public class MySQLite extends SQLiteOpenHelper {
    /**
     * Holds the Context passed to the first getInstance call; later calls ignore their argument.
     */
    @SuppressLint("StaticFieldLeak")
    public static MySQLite mySQLiteOpenHelper;

    private static final String DB_NAME = "ks_showMsg.db";
    private static final int VERSION = 1;
    Context ctx;

    private MySQLite(@Nullable Context context) {
        // SQLiteOpenHelper opens or creates the file lazily, on the first getReadableDatabase or
        // getWritableDatabase call, and that is when onCreate runs.
        super(context, DB_NAME, null, VERSION);
        this.ctx = context;

    }


    /**
     * These table and column names must match tableName, apkTableName and the column constants
     * below, which the DAO uses in its queries.
     */
    private final String create_show_msg = "create table ks_showMsg ("
            + "id integer primary key autoincrement, "
            + "adType integer, "
            + "showCount integer, "
            + "codeId text)";

    private final String create_apk = "create table local_apkMsg ("
            + "id integer primary key autoincrement, "
            + "packageName text, "
            + "appStatue integer)";

    public static synchronized MySQLite getInstance(Context context) {
        if (mySQLiteOpenHelper == null) {
            mySQLiteOpenHelper = new MySQLite(context);
        }
        return mySQLiteOpenHelper;
    }

    /**
     * Runs only when the database file does not exist yet, and creates both tables in the same
     * pass.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建表
        db.execSQL(create_show_msg);
        db.execSQL(create_apk);


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    //    ------------------以下不同类型的数据   统一维护成为一张表
    //当然也可以一种类型维护成一张表
    public static final String tableName = "ks_showMsg";
    public static final String apkTableName = "local_apkMsg";
//   ----------------------------

    public static final String adType = "adType";
    public static final String showCount = "showCount";
    /**
     * The constant's name differs in case from its value, "codeId", which is also written
     * literally in the DAO's raw queries.
     */
    public static final String codeID = "codeId";

    //    -------------------------------
    public static final String packageName = "packageName";
    public static final String appStatue = "appStatue";
}
