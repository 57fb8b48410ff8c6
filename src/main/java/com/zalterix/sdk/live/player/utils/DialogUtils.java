/*
 * Static helpers that keep at most one loading dialog and one two-button flow prompt, each held in
 * a static field. Each show call first dismisses the dialog it replaces, so repeated calls replace
 * dialogs rather than stack them. The loading dialog pairs a spinning icon with a message. The
 * prompt closes itself before it forwards a button click to the caller's listener.
 */
package com.zalterix.sdk.live.player.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.zalterix.sdk.live.player.R;

public class DialogUtils {

	private final static String TAG = DialogUtils.class.getSimpleName();

	private DialogUtils() {
	}

	/**
	 * Volatile so a dialog set on one thread is seen by dismiss calls from another; the reference
	 * is kept after dismissal and replaced on the next show.
	 */
	private volatile static Dialog loadingDialog;

	public static void showProgressDialog(Context context, String msg) {
		// Closes any earlier loading dialog first, or it would stay on screen with its reference
		// lost.
		dismissProgressDialog();
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.ly_loading_dialog, null);
		ImageView iv_rotation_icon = (ImageView) v.findViewById(R.id.iv_rotation_icon);
		TextView tv_progress_dialog_content = (TextView) v.findViewById(R.id.tv_progress_dialog_content);
		tv_progress_dialog_content.setText(msg);
		Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.ly_anim);
		iv_rotation_icon.startAnimation(rotateAnimation);

		loadingDialog = new Dialog(context, R.style.loading_dialog_style);
		loadingDialog.setCancelable(true);
		loadingDialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		show();
	}

	public static void showProgressDialog(Context context) {
		// Falls back to the SDK's default loading text.
		showProgressDialog(context, context.getString(R.string.sdk_live_loading));
	}

	private static void show() {
		try {
			if (loadingDialog != null && (!loadingDialog.isShowing())) {
				loadingDialog.show();
			}
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Dismissing a dialog whose window is already detached throws IllegalArgumentException, which
	 * is swallowed here.
	 */
	public static void dismissProgressDialog() {
		try {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		} catch (IllegalArgumentException e) {
		}
	}

	private static volatile AlertDialog flowPromptDialog;


	private static volatile AlertDialog upgradeDialog;

	public static synchronized void showFlowPromptDialog(final Activity activity, final View.OnClickListener leftListener,
			final View.OnClickListener rightListener) {
		dismissFlowPromptDialog();
		flowPromptDialog = new AlertDialog.Builder(activity).create();
		// show() must come before setContentView on the window, since the AlertDialog sets up its
		// own content when first shown and would replace a layout set earlier.
		flowPromptDialog.show();
		Window window = flowPromptDialog.getWindow();
		window.setContentView(R.layout.ly_flow_prompt_dialog);
		final Button btn_left = (Button) window.findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The enter and exit calls bracket the handler body for click tracing.
				NBSEventTraceEngine.onClickEventEnter(v, this);
				flowPromptDialog.dismiss();
				// Called without a null check, so a non-null leftListener is required;
				// rightListener may be null.
				leftListener.onClick(v);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		Button btn_right = (Button) window.findViewById(R.id.btn_right);
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				flowPromptDialog.dismiss();
				if (rightListener != null) {
					rightListener.onClick(v);
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

	public synchronized static void dismissUpgradeDialog() {
		if (upgradeDialog != null && upgradeDialog.isShowing()) {
			upgradeDialog.dismiss();
		}
	}

	/**
	 * Not synchronized, unlike showFlowPromptDialog; any exception from dismiss is swallowed.
	 */
	public static void dismissFlowPromptDialog() {
		if (flowPromptDialog != null && flowPromptDialog.isShowing()) {
			try {
				flowPromptDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

}
