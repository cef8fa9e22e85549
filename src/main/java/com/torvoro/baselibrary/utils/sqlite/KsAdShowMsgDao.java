/*
 * Reads and writes the two tables defined by MySQLite: per-ad show counts in ks_showMsg and
 * package status records in local_apkMsg. insert and insertLocalApk are upserts. Each first looks
 * a row up, by adType plus codeId or by packageName, and then either inserts a new row or updates
 * the found one by id. Every method gets a database from the shared helper. All except the two
 * clear methods close it before returning. Lookups read only the first matching row, so any
 * further duplicates are left unchanged.
 */
package com.torvoro.baselibrary.utils.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvoro.baselibrary.base.BaseApplication;
import com.torvoro.baselibrary.remote.bean.LocalApkBean;
import com.torvoro.baselibrary.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取激励广告播放数据的dao类
 */

public class KsAdShowMsgDao {
    /**
     * The process-wide helper from MySQLite.getInstance; every method opens its database through
     * it.
     */
    private MySQLite mySQLite;

    private static KsAdShowMsgDao playVideoDao;

    //  -------------------激励视频表数据
    public static synchronized KsAdShowMsgDao getInstance() {
        if (playVideoDao == null) {
            playVideoDao = new KsAdShowMsgDao();
        }
        return playVideoDao;
    }

    private KsAdShowMsgDao() {
        mySQLite = MySQLite.getInstance(BaseApplication.instance());
    }

    /**
     * The count is stored as given and replaces the old value rather than adding to it. For
     * example, insert(1, "c", 3) on an empty table creates a row with showCount 3, and a later
     * insert(1, "c", 5) updates that same row to 5.
     */
    public void insert(int adType, String codeId, int showCount) {
        //步骤：查询条件、 （若结果为0）则插入新数据，  （若结果不为0）则更新查询出来的那条symbol对应的数据
        KsAdShowMsgBean videoPlayMsgBean = queryItem(adType, codeId);
        //如果结果为空 ，则执行插入
        if (videoPlayMsgBean == null) {
            SQLiteDatabase db = mySQLite.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(MySQLite.adType, adType);
            values.put(MySQLite.showCount, showCount);
            values.put(MySQLite.codeID, codeId);
            db.insert(MySQLite.tableName, null, values);
            db.close();
        } else {
            // The lookup's id selects the row, so only the first row matching adType and codeId is
            // changed.
            updateById(videoPlayMsgBean.id, showCount);
        }
    }

    private void updateById(int id, int showCount) {
        SQLiteDatabase db = mySQLite.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MySQLite.showCount, showCount);
        db.update(MySQLite.tableName, values, "id = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * Sets showCount on every row matching both adType and codeId. Unlike insert, it adds no row
     * when nothing matches.
     */
    public void updateByAdType(int adType, String codeId, int showCount) {
        SQLiteDatabase db = mySQLite.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MySQLite.showCount, showCount);

        // Both values are bound as strings, so a null codeId throws when the statement binds it.
        db.update(MySQLite.tableName, values, "adType = ? and codeId = ? ", new String[]{String.valueOf(adType), codeId});

        db.close();
    }

    /**
     * Returns null when no row matches. The adType and codeId parameters are overwritten with the
     * row's own values before the bean is built.
     */
    private KsAdShowMsgBean queryItem(int adType, String codeId) {
        KsAdShowMsgBean playVideoMsgBean = null;
        int id = 0, showCount = 0;

        SQLiteDatabase db = mySQLite.getReadableDatabase();
        String sql = "select * from " + MySQLite.tableName + " where adType=? and codeId=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(adType), codeId});
        // moveToFirst reads just the first match; any later matching rows are ignored.
        if (cursor.moveToFirst()) {
            id = cursor.getInt(cursor.getColumnIndex("id"));
            adType = cursor.getInt(cursor.getColumnIndex("adType"));
            showCount = cursor.getInt(cursor.getColumnIndex("showCount"));
            codeId = cursor.getString(cursor.getColumnIndex("codeId"));

            playVideoMsgBean = new KsAdShowMsgBean(id, adType, showCount, codeId);
        }
        db.close();
        cursor.close();
        return playVideoMsgBean;
    }


    /*
     * @description: 主要是激励视频的
     */
    public List<KsAdShowMsgBean> queryAll() {

        // Returns every row of ks_showMsg in cursor order, or an empty list when the table is
        // empty.
        List<KsAdShowMsgBean> datas = new ArrayList<>();
        SQLiteDatabase db = mySQLite.getWritableDatabase();

        String sql = "select * from " + MySQLite.tableName;
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            int adType = cursor.getInt(cursor.getColumnIndex("adType"));
            int showCount = cursor.getInt(cursor.getColumnIndex("showCount"));
            String codeId = cursor.getString(cursor.getColumnIndex("codeId"));

            datas.add(new KsAdShowMsgBean(id, adType, showCount, codeId));
        }
        db.close();
        cursor.close();
        return datas;
    }

    /**
     * Deletes every row; this method does not close the database afterwards.
     */
    public void clearTable() {
        LogUtil.langGe("快手广告展示信息 clearTable ");
        SQLiteDatabase db = mySQLite.getWritableDatabase();
        db.delete(MySQLite.tableName, null, null);
    }




    /* 记录已下载的数据信息
    *
    *
    * */
    public List<LocalApkBean> getAllLocalApk() {

        List<LocalApkBean> datas = new ArrayList<>();
        SQLiteDatabase db = mySQLite.getWritableDatabase();

        //查询操作   获得结果集
        String sql = "select * from " + MySQLite.apkTableName + " where appStatue != -1";
        // Rows whose appStatue is -1 are left out of the result.
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
            int appStatue = cursor.getInt(cursor.getColumnIndex("appStatue"));
            LocalApkBean localApkBean = new LocalApkBean();
            localApkBean.packageName = packageName;
            localApkBean.status = appStatue;
            localApkBean.id = id;
            datas.add(localApkBean);
        }
        db.close();
        cursor.close();
        return datas;
    }

    /**
     * Sets the appStatue of the row with this id.
     */
    public void updateLocalAPkStatue(int id, int appStatue) {
        SQLiteDatabase db = mySQLite.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(MySQLite.appStatue, appStatue);

        // An id with no row updates nothing and raises no error.
        db.update(MySQLite.apkTableName, values, "id = ?", new String[]{String.valueOf(id)});

        db.close();
    }

    /**
     * Upsert keyed on packageName, storing appStatue. A null packageName throws when the lookup
     * binds it.
     */
    public void insertLocalApk(int appStatue, String packageName) {
        //步骤：查询条件、 （若结果为0）则插入新数据，  （若结果不为0）则更新查询出来的那条symbol对应的数据
        LocalApkBean localApkBean = queryLocalApkByPackageName(packageName);
        //如果结果为空 ，则执行插入
        if (localApkBean == null) {
            SQLiteDatabase db = mySQLite.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(MySQLite.appStatue, appStatue);
            values.put(MySQLite.packageName, packageName);
            db.insert(MySQLite.apkTableName, null, values);
            db.close();
        } else {
            // Updates only the status; the packageName already stored stays as it is.
            updateLocalApkById(localApkBean.id, appStatue);
        }
    }

    private void updateLocalApkById(int id, int statue) {
        SQLiteDatabase db = mySQLite.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MySQLite.appStatue, statue);
        db.update(MySQLite.apkTableName, values, "id = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * Package-private lookup that returns null when no row has this packageName; when several rows
     * match, only the first is returned.
     */
    LocalApkBean queryLocalApkByPackageName(String packageName) {
        LocalApkBean localApkBean = null;
        int id = 0, appStatue = 0;
        String rowPackageName = "";

        SQLiteDatabase db = mySQLite.getReadableDatabase();
        String sql = "select * from " + MySQLite.apkTableName + " where packageName=?";
        Cursor cursor = db.rawQuery(sql, new String[]{packageName});
        if (cursor.moveToFirst()) {
            id = cursor.getInt(cursor.getColumnIndex("id"));
            appStatue = cursor.getInt(cursor.getColumnIndex("appStatue"));
            rowPackageName = cursor.getString(cursor.getColumnIndex("packageName"));

            localApkBean = new LocalApkBean();
            localApkBean.id = id;
            localApkBean.status = appStatue;
            localApkBean.packageName = rowPackageName;
        }
        db.close();
        cursor.close();
        return localApkBean;
    }


    /**
     * Deletes every row of local_apkMsg and, like clearTable, leaves the database open.
     */
    public void clearLocalApkTable() {
        SQLiteDatabase db = mySQLite.getWritableDatabase();
        db.delete(MySQLite.apkTableName, null, null);
    }


}
