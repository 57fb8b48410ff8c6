/*
 * Builds a toast placed at the top center, 48 dp below the top edge; the caller calls show().
 */
package com.solnevik.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 推送消息的提示：显示在屏幕上方的 Toast（调用者 show()）
 */
public class JPushToast {

	public static Toast makeText(Context context, String text, int duration) {
		Toast toast = Toast.makeText(context, text, duration);
		// Converts 48 dp to pixels, e.g. 144 px at a density of 3.0.
		int offset = (int) (48 * context.getResources().getDisplayMetrics().density);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, offset);
		return toast;
	}
}
