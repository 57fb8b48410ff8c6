// Stand-in for the JPush (Jiguang push) SDK's cn.jpush.android.api.JPushInterface.
// The push service itself is not reachable here: this keeps what the SDK keeps on the device
// (the alias and tags this app registered, its page statistics) and answers alias calls through
// the callback on the main thread, with JPush's result codes.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class JPushInterface {

	/** The broadcasts that JPush sends to the app's receiver, and their extras. */
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	/** JPush result codes of setAliasAndTags. */
	static final int SUCCESS = 0;
	static final int ALIAS_INVALID = 6003;
	static final int ALIAS_TOO_LONG = 6004;
	static final int TAG_INVALID = 6005;
	static final int TAG_TOO_LONG = 6006;

	private static final int MAX_BYTES = 40;
	private static final Pattern ALIAS_CHARS = Pattern.compile("[0-9A-Za-z_\\u4e00-\\u9fa5]*");
	private static final Pattern TAG_CHARS = Pattern.compile("[0-9A-Za-z_@!#$&*+=.|\\u4e00-\\u9fa5]+");
	private static final String PREFS = "jpush_stand_in";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static final Map<String, Long> resumedAt = new HashMap<String, Long>();

	/** Starts timing the page (the Activity) for JPush's statistics. */
	public static void onResume(Context context) {
		synchronized (resumedAt) {
			resumedAt.put(context.getClass().getName(), System.currentTimeMillis());
		}
	}

	/** Ends timing the page started by {@link #onResume(Context)}. */
	public static void onPause(Context context) {
		String page = context.getClass().getName();
		Long start;
		synchronized (resumedAt) {
			start = resumedAt.remove(page);
		}
		if (start != null) {
			SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			long total = prefs.getLong("millis:" + page, 0L) + System.currentTimeMillis() - start;
			prefs.edit().putLong("millis:" + page, total).apply();
		}
	}

	/**
	 * Sets the alias and the tags of this device. A null alias or null tags leave the stored
	 * value unchanged; "" clears the alias, an empty set clears the tags.
	 */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		final int code = check(alias, tags);
		if (code == SUCCESS) {
			SharedPreferences.Editor editor = context.getApplicationContext()
					.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
			if (alias != null) {
				editor.putString("alias", alias);
			}
			if (tags != null) {
				editor.putStringSet("tags", new LinkedHashSet<String>(tags));
			}
			editor.apply();
		}
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(code, alias, tags);
				}
			});
		}
	}

	private static int check(String alias, Set<String> tags) {
		if (alias != null) {
			if (!ALIAS_CHARS.matcher(alias).matches()) {
				return ALIAS_INVALID;
			}
			if (alias.getBytes(UTF8).length > MAX_BYTES) {
				return ALIAS_TOO_LONG;
			}
		}
		if (tags != null) {
			for (String tag : tags) {
				if (tag == null || !TAG_CHARS.matcher(tag).matches()) {
					return TAG_INVALID;
				}
				if (tag.getBytes(UTF8).length > MAX_BYTES) {
					return TAG_TOO_LONG;
				}
			}
		}
		return SUCCESS;
	}
}
