// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent.
// The analytics service is not reachable here: this keeps on the device what the SDK counts
// before it uploads (sessions and the time spent on each page), in the app's preferences.
package com.umeng.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

	private static final String PREFS = "umeng_analytics_stand_in";
	private static final Map<String, Long> resumedAt = new HashMap<String, Long>();

	/** A page (the Activity) comes to the front: counts a launch and starts timing it. */
	public static void onResume(Context context) {
		String page = context.getClass().getName();
		synchronized (resumedAt) {
			resumedAt.put(page, System.currentTimeMillis());
		}
		SharedPreferences prefs = prefs(context);
		prefs.edit().putInt("launches:" + page, prefs.getInt("launches:" + page, 0) + 1).apply();
	}

	/** The page leaves the front: adds the time since {@link #onResume(Context)} to its total. */
	public static void onPause(Context context) {
		String page = context.getClass().getName();
		Long start;
		synchronized (resumedAt) {
			start = resumedAt.remove(page);
		}
		if (start != null) {
			SharedPreferences prefs = prefs(context);
			long total = prefs.getLong("millis:" + page, 0L) + System.currentTimeMillis() - start;
			prefs.edit().putLong("millis:" + page, total).apply();
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
