package com.solnevik;

import android.os.Environment;

import java.io.File;

/**
 * 全局常量
 */
public class Constant {

	/** 拍照与裁剪头像的图片目录（以分隔符结尾，直接拼文件名） */
	public static final String DEFAULT_IMAGE_FOLDER = Environment.getExternalStorageDirectory().getPath()
			+ File.separator + "Android" + File.separator + "data" + File.separator + "com.solnevik"
			+ File.separator + "images" + File.separator;
}
