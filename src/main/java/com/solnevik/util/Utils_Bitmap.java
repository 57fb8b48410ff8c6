/*
 * Reads image orientation and size and transforms bitmaps. Rotation and scaling go through a
 * Matrix, and decodeSampledBitmapFromFile first reads only the bounds, decodes with a power-of-two
 * sample size from calculateInSampleSize, then scales exactly to fit the requested box.
 */
package com.solnevik.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 图片的读取、旋转与缩放
 */
public class Utils_Bitmap {

	/**
	 * 照片 EXIF 中记录的旋转角度（0、90、180、270）
	 */
	public static int readPictureDegree(String path) {
		// Stays 0 for the normal or any other orientation tag, such as a flip, and when the file
		// cannot be read.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			LOGGER.info(e);
		}
		return degree;
	}

	/** 按角度旋转图片 */
	public static Bitmap toturn(Bitmap bitmap, int degree) {
		// Null and multiples of 360 return the input itself, not a copy.
		if (bitmap == null || degree % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 按比例缩放图片 */
	public static Bitmap boost(Bitmap bitmap, float scale) {
		// Zero or negative scales return the input unchanged.
		if (bitmap == null || scale <= 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 图片文件的宽和高（只读文件头） */
	public static int[] getFileBitmapWidthAndHeight(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Only the header is parsed; both values are -1 when the file cannot be decoded.
		return new int[] { options.outWidth, options.outHeight };
	}

	/**
	 * 读取图片并缩到不超过 reqWidth x reqHeight（保持比例；正方形图片正好是该尺寸），
	 * 先用采样率减小读入的内存
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		// Example: a 500×375 decode for a 200×200 box gives scale min(0.4, 0.533) = 0.4, so
		// 200×150.
		float scale = Math.min((float) reqWidth / bitmap.getWidth(), (float) reqHeight / bitmap.getHeight());
		if (scale >= 1f) {
			return bitmap;
		}
		// At least 1 pixel each way, since a very thin image could otherwise round to 0.
		int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			// Doubles while both halved sides stay at or above the request, so the decode is still
			// at least that big; e.g. 2000×1500 for 200×200: halves 1000×750 divided by 1 and by 2
			// pass, divided by 4 give 187 < 200, so 4 is returned and the decode is 500×375.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
