/*
 * Stores one row per download URL in a single SQLite table, so a download's sizes, progress and
 * report flag outlive the process. getInstance hands out one process-wide helper built on the
 * application context. query reads COLUMNS by position into DownloadInfo's constructor, so the two
 * orders must match. saveInfo replaces a whole row, while updataInfos changes only the progress
 * and timestamp of an existing row.
 */
package center.helps.sdk.android.common.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载信息持久化，每个下载地址一条记录
 */
public class DownloadDBHelper extends SQLiteOpenHelper {

  private static final String TABLE = "download_info";
  /**
   * query reads these by index, so their order is the constructor's argument order; for example,
   * index 5 is total_size, which becomes the sixth argument. Each name must match the CREATE TABLE
   * text exactly, including compelete_size.
   */
  private static final String[] COLUMNS = {"app_name", "package_name", "version_code",
      "version_name", "download_url", "total_size", "compelete_size", "last_modified", "user_id",
      "is_send"};
  /**
   * 单例
   */
  private static DownloadDBHelper instance = null;

  private DownloadDBHelper(Context context) {
    super(context, "download.db", null, 1);
  }

  /**
   * synchronized so two threads calling at once cannot each build a helper.
   */
  public static synchronized DownloadDBHelper getInstance(Context context) {
    if (instance == null) {
      // Keeping the application context stops the singleton from holding an Activity.
      instance = new DownloadDBHelper(context.getApplicationContext());
    }
    return instance;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // download_url is the primary key, which is what lets saveInfo's CONFLICT_REPLACE overwrite a
    // record instead of adding a second one.
    db.execSQL("CREATE TABLE " + TABLE + " (download_url TEXT PRIMARY KEY, app_name TEXT,"
        + " package_name TEXT, version_code TEXT, version_name TEXT, total_size INTEGER,"
        + " compelete_size INTEGER, last_modified INTEGER, user_id TEXT, is_send INTEGER)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  /**
   * 按下载地址查询
   */
  public DownloadInfo getInfo(String url) {
    return query("download_url = ?", url);
  }

  /**
   * 按包名查询，同一包名有多条时取最后保存的一条
   */
  public DownloadInfo getInfoByPackage(String packageName) {
    return query("package_name = ?", packageName);
  }

  private DownloadInfo query(String selection, String arg) {
    // Newest rowid first with a limit of 1. A REPLACE deletes the old row and inserts a new one
    // with a higher rowid, so for a package the last saved record wins.
    Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, selection, new String[]{arg},
        null, null, "rowid DESC", "1");
    try {
      // No matching row gives null rather than an empty DownloadInfo.
      if (!cursor.moveToFirst()) {
        return null;
      }
      return new DownloadInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2),
          cursor.getString(3), cursor.getString(4), cursor.getLong(5), cursor.getLong(6),
          cursor.getLong(7), cursor.getString(8), cursor.getInt(9));
    } finally {
      // The cursor is closed on both the null path and the mapped path.
      cursor.close();
    }
  }

  /**
   * 保存下载信息，已有同一地址的记录时替换
   */
  public void saveInfo(DownloadInfo info) {
    ContentValues values = new ContentValues();
    values.put("app_name", info.getAppName());
    values.put("package_name", info.getPackageName());
    values.put("version_code", info.getVersionCode());
    values.put("version_name", info.getVersionName());
    values.put("download_url", info.getDownloadUrl());
    values.put("total_size", info.getTotalSize());
    values.put("compelete_size", info.getCompeleteSize());
    values.put("last_modified", info.getLastModified());
    values.put("user_id", info.getUserId());
    values.put("is_send", info.getIsSend());
    getWritableDatabase().insertWithOnConflict(TABLE, null, values,
        SQLiteDatabase.CONFLICT_REPLACE);
  }

  /**
   * 更新下载进度
   */
  public void updataInfos(long compeleteSize, long lastModified, String url) {
    ContentValues values = new ContentValues();
    values.put("compelete_size", compeleteSize);
    values.put("last_modified", lastModified);
    // If no row has this URL, nothing is changed or created; saveInfo must have stored the record
    // first.
    getWritableDatabase().update(TABLE, values, "download_url = ?", new String[]{url});
  }

  /**
   * 删除下载记录
   */
  public void delete(String url) {
    // Deleting a URL that has no row is a no-op.
    getWritableDatabase().delete(TABLE, "download_url = ?", new String[]{url});
  }
}
