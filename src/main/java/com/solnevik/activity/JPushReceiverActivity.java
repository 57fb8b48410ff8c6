/*
 * Shows a push message from the "jpush_content" extra as a banner that slides down from 90 pixels
 * above its place, and raises a JPushToast with the same text. After 3000 ms the banner slides
 * back up, and the activity finishes when that animation ends. Touches are reported as handled
 * while it is shown.
 */
package com.solnevik.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevik.R;
import com.solnevik.util.JPushToast;

public class JPushReceiverActivity extends Activity {
	private String jpush_content;
	private TextView tv_jpush_content;
	private RelativeLayout layout;
	public Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jpushreceiver);
		mContext = this;

		layout = (RelativeLayout) findViewById(R.id.layout);
		tv_jpush_content = (TextView) findViewById(R.id.tv_jpush_content);

		// With no extras the text stays null and the banner shows no text.
		if (getIntent().getExtras() != null) {
			jpush_content = getIntent().getExtras().getString("jpush_content");
		}
		initView();
	}

	private void initView() {
		tv_jpush_content.setText(jpush_content);
		layout.setVisibility(View.VISIBLE);
		show();
		// The delay starts with the 500 ms slide-in, so the banner rests for about 2500 ms before
		// the 500 ms slide-out.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				hide();
			}
		}, 3000);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reports every touch that reaches the activity as handled.
		return true;
	}

	public void show() {
		TranslateAnimation ta = new TranslateAnimation(0, 0, -90, 0);
		ta.setInterpolator(new LinearInterpolator());
		ta.setDuration(500);
		// fillAfter keeps the banner at its end offset once the slide stops.
		ta.setFillAfter(true);
		layout.startAnimation(ta);
		JPushToast.makeText(this, jpush_content, Toast.LENGTH_LONG);
	}

	public void hide() {
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, -90);
		ta.setInterpolator(new LinearInterpolator());
		ta.setDuration(500);
		ta.setFillAfter(true);

		layout.startAnimation(ta);
		ta.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Drops the retained offset before hiding; the activity then closes.
						layout.clearAnimation();
						layout.setVisibility(View.GONE);
						finish();
					}
				});
	}
}
