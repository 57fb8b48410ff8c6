/*
 * Turns two push broadcasts into an Activity launch and ignores every other action. A custom
 * message goes to the player screen when App still holds a player that is neither finishing nor
 * destroyed. Otherwise it goes to the message screen, with the text passed as "jpush_content".
 */
package com.solnevik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solnevik.activity.BaiduPlayerViewActivity;
import com.solnevik.activity.JPushReceiverActivity;
import com.solnevik.activity.PushHtmlBackActivity;
import com.solnevik.util.LOGGER;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送的接收：自定义消息在播放页上提示（正在播放时），否则显示推送横幅；打开的通知带页面地址（附加字段 url）时打开该页面
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent open;
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			BaiduPlayerViewActivity player = App.getInstance().getInstanceBaidu();
			boolean playing = player != null && !player.isFinishing() && !player.isDestroyed();
			open = new Intent(context, playing ? BaiduPlayerViewActivity.class : JPushReceiverActivity.class)
					.putExtra("jpush_content", intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
			String url = "";
			try {
				// A missing extra, invalid JSON or an absent url key all leave an empty url, and
				// the receiver then does nothing.
				url = extra == null ? "" : new JSONObject(extra).optString("url");
			} catch (JSONException e) {
				LOGGER.info(e);
			}
			if ("".equals(url)) {
				return;
			}
			open = new Intent(context, PushHtmlBackActivity.class).putExtra("webview_url", url);
		} else {
			return;
		}
		// A receiver's context is not an Activity, so the launch needs FLAG_ACTIVITY_NEW_TASK.
		context.startActivity(open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
