/*
 * Opens the download database through SQLiteOpenHelper under DownloadDbConstant.DB_NAME and
 * DB_VERSION. It builds the schema on creation and runs stepwise upgrades or a full reset on
 * downgrade. SQLiteOpenHelper calls onCreate, onUpgrade or onDowngrade the first time
 * getWritableDatabase runs, depending on the version stored in the file.
 */
package com.galleren.myvideo.download.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 数据库创建及其更新
 *
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

    public static final String TAG = DownloadDbHelper.class.getSimpleName();

    public DownloadDbHelper(Context context) {
        // The bare DB_NAME is passed with a null CursorFactory, so SQLiteOpenHelper resolves the
        // file in the context's default database location.
        super(context, DownloadDbConstant.DB_NAME, null, DownloadDbConstant.DB_VERSION);
    }

    @Override
    public synchronized void onCreate(SQLiteDatabase db) {
        Log.e("TAG","--000-DownloadDbHelper---onCreate()-: ");
        db.getVersion();
        //create table
        DownloadDbConstant.TableCreateFactory.createTable(db, DownloadDbConstant.TABLE_DOWNLOAD_ITEM);
    }

    @Override
    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        boolean upgradeResullt = false;
            try {
                db.beginTransaction();
                // Each version from oldVersion through DB_VERSION is visited, oldVersion included.
                // With old 1 and DB_VERSION 2, i=1 hits default and i=2 runs updateToVersion2.
                for (int i = oldVersion; i<= DownloadDbConstant.DB_VERSION; i++){
                    switch (i) {
                        // version-2
                        case 2:
                            upgradeResullt = updateToVersion2(db);
                            break;

                        default:
                            break;
                    }
                }

                // The version is set and the transaction marked successful only when the last step
                // that ran reported true. Otherwise endTransaction in the finally block rolls back
                // every change made in this loop.
                if(upgradeResullt) {
                    db.setVersion(DownloadDbConstant.DB_VERSION);
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                // Exceptions are printed and swallowed, so the transaction ends without being
                // marked successful and is rolled back.
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public synchronized void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops the table and recreates it empty, so every stored download row is lost on a
            // downgrade.
            dropAllTable(db);
            this.onCreate(db);
        }


    /**
     * update version 2
     *
     * @param db database
     * @return success or failed(true/false)
     */
    private boolean updateToVersion2(final SQLiteDatabase db) {
        // Returns false, so with the loop above a version 1 to 2 upgrade never reaches
        // setTransactionSuccessful.
        return false;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    private void dropAllTable(SQLiteDatabase db) {
        db.execSQL(DownloadDbConstant.SQL_DROP_TABLE_DOWNLOAD_ITEM);
    }

}
