/*
 * Starts the player screen for one lesson, passing title, URL, uid, sp, ep, tracking flags and the
 * web page URL as extras, with ISLOCAL set to false. isBaidu picks the launch path: single-top
 * reuses an open player, an Activity context waits for a result, and any other context starts a
 * new task.
 */
package com.solnevik.play.excutor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solnevik.activity.BaiduPlayerViewActivity;

/**
 * 在 BaiduPlayerViewActivity 里播放一个视频/音频课时。
 * <p>
 * 从播放页自己的网页发起时（isBaidu 为 true），课时以 FLAG_ACTIVITY_SINGLE_TOP 交给已打开的播放页，
 * 由它的 onNewIntent 切换视频；从其他页面发起时，用请求码 1 打开新的播放页，
 * 播放页返回 RESULT_OK 时 BaseWebViewActivity.onActivityResult 会让网页播放下一个课时。
 */
public class ExcutorVideoPlayer implements PlayExcutor {

	/** BaseWebViewActivity.onActivityResult 里“播放下一个视频”的请求码 */
	public static final int REQUEST_PLAY_VIDEO = 1;

	private final Context context;
	private final String title;
	private final String url;
	private final String uid;
	private final int sp;
	private final int ep;
	private final String istrack;
	private final String webUrl;
	private final String iscb;
	private final boolean isBaidu;

	public ExcutorVideoPlayer(Context context, String title, String url, String uid, int sp, int ep, String istrack,
			String webUrl, String iscb, boolean isBaidu) {
		this.context = context;
		this.title = title;
		this.url = url;
		this.uid = uid;
		this.sp = sp;
		this.ep = ep;
		this.istrack = istrack;
		this.webUrl = webUrl;
		this.iscb = iscb;
		this.isBaidu = isBaidu;
	}

	@Override
	public void play() {
		Intent intent = new Intent(context, BaiduPlayerViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("web_url", webUrl);
		bundle.putString("title", title);
		bundle.putString("url", url);
		bundle.putString("uid", uid);
		bundle.putInt("sp", sp);
		bundle.putInt("ep", ep);
		bundle.putString("istrack", istrack);
		bundle.putString("iscb", iscb);
		bundle.putBoolean("isBaidu", isBaidu);
		// Lessons started through this executor are always marked as not local.
		bundle.putBoolean("ISLOCAL", false);
		intent.putExtras(bundle);
		// SINGLE_TOP delivers the intent to a player already on top instead of stacking a second
		// one, and no result is requested.
		if (isBaidu) {
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(intent);
		} else if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, REQUEST_PLAY_VIDEO);
		} else {
			// A non-Activity context has no task to start into, so NEW_TASK is required, and no
			// result comes back on this path.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
