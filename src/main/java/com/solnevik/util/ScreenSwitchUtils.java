/*
 * Singleton that follows device rotation through an OrientationEventListener and requests portrait
 * or landscape on the attached activity. start attaches the activity and enables the listener;
 * stop disables it and detaches. Events are ignored while no activity is attached. isPortrait
 * holds the last orientation set, so each crossing into the other range makes one request.
 */
package com.solnevik.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.OrientationEventListener;

/**
 * 随手机方向（重力传感器）切换横竖屏
 */
public class ScreenSwitchUtils {

	private static volatile ScreenSwitchUtils instance;

	private Activity activity;
	private boolean isPortrait = true;
	private OrientationEventListener listener;

	private ScreenSwitchUtils(Context context) {
		isPortrait = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
		listener = new OrientationEventListener(context) {
			@Override
			public void onOrientationChanged(int orientation) {
				if (orientation == ORIENTATION_UNKNOWN || activity == null) {
					return;
				}
				// Within 45 degrees of 0 or 180 counts as upright. The exact values 45, 135, 225
				// and 315 match neither branch and change nothing.
				if (orientation > 315 || orientation < 45 || (orientation > 135 && orientation < 225)) {
					// 竖直方向
					if (!isPortrait) {
						isPortrait = true;
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				} else if ((orientation > 45 && orientation < 135) || (orientation > 225 && orientation < 315)) {
					// 水平方向
					if (isPortrait) {
						isPortrait = false;
						// Example: 90 degrees requests reverse landscape and 270 requests
						// landscape.
						activity.setRequestedOrientation(orientation < 180
								? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
								: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				}
			}
		};
	}

	public static ScreenSwitchUtils init(Context context) {
		if (instance == null) {
			synchronized (ScreenSwitchUtils.class) {
				if (instance == null) {
					instance = new ScreenSwitchUtils(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	/** 开始监听方向 */
	public void start(Activity activity) {
		this.activity = activity;
		// Re-reads the activity's real orientation, since it may already be landscape when
		// attached.
		isPortrait = activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
		// Without an orientation sensor the listener is not enabled and the screen never switches.
		if (listener.canDetectOrientation()) {
			listener.enable();
		}
	}

	/** 停止监听方向 */
	public void stop() {
		listener.disable();
		activity = null;
	}

	public boolean isPortrait() {
		return isPortrait;
	}
}
