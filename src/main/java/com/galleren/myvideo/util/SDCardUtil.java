/*
 * Reports external storage paths and space, falling back to the app's internal files directory
 * when external storage is not mounted. Only the total-space query needs the instance, which keeps
 * the application context for that fallback.
 */
package com.galleren.myvideo.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/**
 * 外部存储（SD卡）路径与空间
 */
public class SDCardUtil {

    private static SDCardUtil sInstance;

    private Context mContext;

    private SDCardUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized SDCardUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SDCardUtil(context);
        }
        return sInstance;
    }

    public static boolean isSDcardWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getSDCardAbsolutePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getSDPath(Context context) {
        // Any state other than mounted falls back to internal storage, so callers still get a
        // path.
        return isSDcardWritable() ? getSDCardAbsolutePath() : context.getFilesDir().getAbsolutePath();
    }

    /**
     * 可用空间（字节）；SD卡不可用时为 0
     */
    public static long getAvailableBytesForSDCard() {
        if (!isSDcardWritable()) {
            return 0;
        }
        return new StatFs(getSDCardAbsolutePath()).getAvailableBytes();
    }

    /**
     * 总空间（字节）
     */
    public long getTotalBytesForSDCard() {
        // Measures whichever location getSDPath picks, so it reports internal storage when
        // external storage is not mounted.
        return new StatFs(getSDPath(mContext)).getTotalBytes();
    }
}
