/*
 * Static helpers show and dismiss three kinds of app-wide dialogs: a loading dialog with a
 * spinning icon, a two-button prompt, and a three-button picker pinned to the bottom of the
 * screen. Each kind is kept in its own static field, so the next call can close the previous
 * instance before it builds a new one. The two AlertDialog kinds are shown first, and then their
 * window content is replaced with a custom layout. Their buttons close the dialog before passing
 * the click to the caller's listener.
 */
package com.solnevik.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import galleren.com.bplayermodulely.R;

public class Utils_Dialog {

	private static final String TAG = Utils_Dialog.class.getName();

	private static Dialog loadingDialog;
	private static AlertDialog upgradeDialog;
	private static AlertDialog flowPromptDialog;
	private static AlertDialog takeHeadImageDialog;

	/**
	 * 自定义全局加载对话框
	 */
	public static void showProgressDialog(Context mContext, String content) {
		// The field is overwritten below, so any loading dialog still showing is closed first
		// rather than left on screen with no reference.
		dismissProgressDialog();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// The view is inflated without a parent; its layout params are supplied when it is set as
		// the dialog content.
		View v = inflater.inflate(R.layout.ly_loading_dialog, null);
		ImageView iv_rotation_icon = (ImageView) v.findViewById(R.id.iv_rotation_icon);
		TextView tv_progress_dialog_content = (TextView)v.findViewById(R.id.tv_progress_dialog_content);
		tv_progress_dialog_content.setText(content);
		Animation rotateAnimation = AnimationUtils.loadAnimation(
				mContext, R.anim.ly_anim);
		// The rotation starts on the icon before the dialog exists, so it is already running when
		// the dialog appears.
		iv_rotation_icon.startAnimation(rotateAnimation);
		loadingDialog = new Dialog(mContext, R.style.loading_dialog_style);
		loadingDialog.setCancelable(true);// 可以用“返回键”取消
		loadingDialog.setContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		show();
	}

	public static void showProgressDialog(Context mContext) {
		showProgressDialog(mContext,mContext.getString(R.string.loading_dialog_content_ly));
	}

	/**
	 * Does nothing when no loading dialog has been built or it is already visible. An
	 * IllegalArgumentException from show() is swallowed, and the call returns without showing
	 * anything.
	 */
	private static void show() {
		try {
			if (null != loadingDialog && !loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Can be called at any time: it does nothing when no loading dialog exists or it is hidden. An
	 * IllegalArgumentException from dismiss() is swallowed.
	 */
	public static void dismissProgressDialog() {
		try {
			if (null != loadingDialog && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * 流量提示对话框
	 */
	public static void showFlowPromptDialog(Activity instance,
                                            final View.OnClickListener leftListener,
                                            final View.OnClickListener rightListener) {
		dismissFlowPromptDialog();
		// The layout is set only after show(), so it replaces the alert's standard content in the
		// window created by showing.
		flowPromptDialog = new AlertDialog.Builder(instance).create();
		flowPromptDialog.show();
		Window window = flowPromptDialog.getWindow();
		window.setContentView(R.layout.ly_flow_prompt_dialog);
		//按键处理
		Button btn_left = (Button) window.findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the caller's code runs. Both listeners must be
				// non-null, because they are called without a check.
				flowPromptDialog.dismiss();
				leftListener.onClick(v);
			}
		});
		Button btn_right = (Button) window.findViewById(R.id.btn_right);
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flowPromptDialog.dismiss();
				rightListener.onClick(v);
			}
		});
	}

	/**
	 * 流量提示对话框，按钮文字由调用者给出
	 */
	public static void showFlowPromptDialog(Activity instance,
                                            final View.OnClickListener leftListener,
                                            final View.OnClickListener rightListener,
                                            String leftText, String rightText) {
		// The overload above assigns and shows flowPromptDialog, so the texts set next overwrite
		// the labels from the layout.
		showFlowPromptDialog(instance, leftListener, rightListener);
		Window window = flowPromptDialog.getWindow();
		((Button) window.findViewById(R.id.btn_left)).setText(leftText);
		((Button) window.findViewById(R.id.btn_right)).setText(rightText);
	}

	/**
	 * 选择头像来源：拍照、相册或取消
	 */
	public static void showTakeHeadImage(Activity instance,
                                         final View.OnClickListener cameraListener,
                                         final View.OnClickListener albumListener,
                                         final View.OnClickListener cancelListener,
                                         String cameraText, String albumText) {
		// Replaces any picker still on screen, so only one is visible at a time.
		if (takeHeadImageDialog != null && takeHeadImageDialog.isShowing()) {
			takeHeadImageDialog.dismiss();
		}
		takeHeadImageDialog = new AlertDialog.Builder(instance).create();
		takeHeadImageDialog.show();
		Window window = takeHeadImageDialog.getWindow();
		window.setContentView(R.layout.ly_take_head_image_dialog);
		window.setGravity(Gravity.BOTTOM);
		bindTakeHeadButton(window, R.id.btn_take_camera, cameraText, cameraListener);
		bindTakeHeadButton(window, R.id.btn_take_album, albumText, albumListener);
		// A null text keeps the label that the layout gives the cancel button.
		bindTakeHeadButton(window, R.id.btn_take_cancel, null, cancelListener);
	}

	/**
	 * Looks up the button in the window, sets its label only when text is non-null, and makes a
	 * click dismiss the picker. The listener is optional: a null one just closes the dialog.
	 */
	private static void bindTakeHeadButton(Window window, int id, String text,
                                           final View.OnClickListener listener) {
		Button button = (Button) window.findViewById(id);
		if (text != null) {
			button.setText(text);
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takeHeadImageDialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}

	public static void dismissUpgradeDialog() {
		if (upgradeDialog != null && upgradeDialog.isShowing()) {
			upgradeDialog.dismiss();
		}
	}

	/**
	 * Catches Exception and also Error from dismiss() and prints their stack traces, so closing
	 * the prompt never propagates a failure.
	 */
	public static void dismissFlowPromptDialog() {
		if (flowPromptDialog != null && flowPromptDialog.isShowing()) {
			try {
				flowPromptDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}
	}
}
