/*
 * Returns a named subdirectory, created if missing. It sits under the app's external cache
 * directory when external storage is mounted and that directory is available, and under the
 * internal files directory otherwise.
 */
package com.solnevik.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * SD卡上的应用缓存目录
 */
public class ExternalStorage {

	/**
	 * 返回（并创建）应用外部缓存目录下的子目录；没有外部存储时用应用私有文件目录
	 */
	public static File getSDCacheDir(Context context, String dirName) {
		File base = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			base = context.getExternalCacheDir();
		}
		if (base == null) {
			base = context.getFilesDir();
		}
		File dir = new File(base, dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
