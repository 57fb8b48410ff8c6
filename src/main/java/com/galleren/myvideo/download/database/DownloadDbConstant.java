/*
 * Defines the download database's file name and schema version, the downloadItem table's column
 * names and SQL strings, and helpers that create that table and build its on-disk paths.
 * DownloadDbHelper uses DB_NAME, DB_VERSION and TableCreateFactory to open and create the
 * database. DownloadDbManager uses the column names and query strings to read and write rows
 * matched by download URL. Both path helpers start from the SD card root, then add
 * Constants.OFFLINE_BASE_PATH and the database folder; getDownloadDbName also appends DB_NAME.
 */
package com.galleren.myvideo.download.database;

import android.database.sqlite.SQLiteDatabase;

import com.galleren.myvideo.download.config.Constants;
import com.galleren.myvideo.util.FileUtil;
import com.galleren.myvideo.util.SDCardUtil;

import java.io.File;

/**
 * 数据库表定义
 * 
 */
public class DownloadDbConstant {

    public static final String TAG = DownloadDbConstant.class.getSimpleName();

    /** db name */
    public static final String DB_NAME = "download.db";

    /** db version */
    public static final int DB_VERSION_1 = 2;

    /** db version current */
    public static final int DB_VERSION = DB_VERSION_1 ;

    // Boolean
    public static final int VALUE_FALSE = 0;
    /**
     * Integer form of a boolean for INTEGER columns; only VALUE_TRUE maps back to true in
     * intToBoolean.
     */
    public static final int VALUE_TRUE = 1;

    /**
     * Column names for downloadItem
     */
    public static final String TABLE_DOWNLOAD_ITEM = "downloadItem";
    /**
     * With AUTOINCREMENT, SQLite assigns each new row an id larger than any it has issued before,
     * so ids of deleted rows are not reused; the manager never writes this column on insert.
     */
    public static final String downloadItem_id = "downloadItem_id";
    /**
     * This column has no UNIQUE constraint, so one row per URL holds only because
     * DownloadDbManager checks before inserting.
     */
    public static final String downloadItem_downloadUrl = "downloadItem_downloadUrl";
    public static final String downloadItem_downloadedSize = "downloadItem_downloadedSize";
    public static final String downloadItem_totalSize = "downloadItem_totalSize";
    public static final String downloadItem_downloadStatus = "downloadItem_downloadStatus";
    /**
     * Stored under the column name flag_id, without the downloadItem_ prefix the other columns
     * carry.
     */
    public static final String downloadItem_flag_id = "flag_id";
    /**
     * utime and ctime are DATETIME columns with no default, so rows written through
     * DownloadDbManager leave both NULL.
     */
    public static final String downloadItem_utime = "downloadItem_utime";
    public static final String downloadItem_ctime = "downloadItem_ctime";

    /**
     * drop Table existed
     */
    // downloadItem
    public static final String SQL_DROP_TABLE_DOWNLOAD_ITEM = "DROP TABLE IF EXISTS " + TABLE_DOWNLOAD_ITEM;

    // query ProgramItem by downloadUrl
    public static final String SQL_QUERY_PROGRAM_ITEM_BY_DOWNLOADURL = "SELECT * FROM " + TABLE_DOWNLOAD_ITEM + " WHERE " + downloadItem_downloadUrl + "=?";

    // get downloadItem downloadUrl
    public static final String SQL_QUERY_DOWNLOADURL_FROM_PROGRAM_ITEM = "SELECT " + downloadItem_downloadUrl + " FROM " + TABLE_DOWNLOAD_ITEM + " WHERE " + downloadItem_downloadUrl + "=?";

    // query all download program item
    public static final String SQL_QUERY_ALL_DOWNLOAD_PROGRAM_ITEM = "SELECT * FROM " + TABLE_DOWNLOAD_ITEM;



    /**
     * Integer to Boolean, 1:true, otherwise false
     * 
     * @param value Integer
     * @return Boolean
     */
    public static Boolean intToBoolean(int value) {
        // Only exactly 1 gives true; 0, 2 and -1 all give false.
        return value == VALUE_TRUE ? true : false;
    }

    /**
     * Boolean to Integer,false:0
     * 
     * @param value Boolean
     * @return Integer
     */
    public static int booleanToInt(Boolean value) {
        // The Boolean is unboxed for the comparison, so a null argument throws
        // NullPointerException instead of returning VALUE_FALSE.
        return value == true ? VALUE_TRUE : VALUE_FALSE;
    }

    /**
     * Table Create Factory
     * 
     */
    public static class TableCreateFactory {

        /**
         * Dispatches by table name; any name other than TABLE_DOWNLOAD_ITEM creates nothing and
         * raises no error.
         */
        public static void createTable(final SQLiteDatabase db, String table) {
            if (TABLE_DOWNLOAD_ITEM.equals(table)) {
                createTableCourseItem(db);
            }
        }


        /**
         * create table downloadItem
         * 
         * @param db
         */
        private static void createTableCourseItem(final SQLiteDatabase db) {
            StringBuffer sqlPlayItem = new StringBuffer();
            // IF NOT EXISTS turns this into a no-op when the table is already present, so calling
            // it twice on one database is harmless.
            sqlPlayItem.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_DOWNLOAD_ITEM).append("(")
                    .append(DownloadDbConstant.downloadItem_id).append(" INTEGER").append(" PRIMARY KEY").append(" AUTOINCREMENT, ")
                    .append(downloadItem_downloadUrl).append(" TEXT,")
                    .append(downloadItem_downloadedSize).append(" INTEGER,")
                    .append(downloadItem_totalSize).append(" INTEGER,")
                    .append(downloadItem_downloadStatus).append(" INTEGER,")
                    .append(downloadItem_flag_id).append(" TEXT,")
                    .append(downloadItem_utime).append(" DATETIME,")
                    .append(downloadItem_ctime).append(" DATETIME  )");
            // execSQL runs the statement directly and throws SQLException if it is malformed.
            db.execSQL(sqlPlayItem.toString());
        }
    }

    /**
     * create download database folders
     */
    public static void createDownloadDatabaseFolders(){
        // Uses the SD card root from SDCardUtil; the folder is only as valid as that root.
        String sdcardAbsolutePath = SDCardUtil.getSDCardAbsolutePath();
        String databaseFilePath = new StringBuffer()
                .append(sdcardAbsolutePath)
                .append(File.separator)
                .append(Constants.OFFLINE_BASE_PATH)
                .append(File.separator)
                .append(Constants.OFFLINE_DATABASE_FOLDER)
                .toString();

        // Creates <root>/<OFFLINE_BASE_PATH>/database, the same directory that getDownloadDbName
        // places DB_NAME in.
        FileUtil.createFolder(new File(databaseFilePath));

    }


    /**
     * get download database full name
     * @return download database full name
     */
    public static String getDownloadDbName() {
        // Builds the same prefix as createDownloadDatabaseFolders, then appends DB_NAME, giving
        // <root>/<OFFLINE_BASE_PATH>/database/download.db.
        String sdcardAbsolutePath = SDCardUtil.getSDCardAbsolutePath();
        String downloadDbFilePath = new StringBuffer()
                .append(sdcardAbsolutePath)
                .append(File.separator)
                .append(Constants.OFFLINE_BASE_PATH)
                .append(File.separator)
                .append(Constants.OFFLINE_DATABASE_FOLDER)
                .append(File.separator)
                .append(DownloadDbConstant.DB_NAME)
                .toString();

        // Returns the path string only; neither the folder nor the file is created here.
        return downloadDbFilePath;
    }
}
