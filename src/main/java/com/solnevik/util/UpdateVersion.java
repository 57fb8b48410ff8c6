/*
 * Checks the server for a newer app version and offers to update. update() posts the platform and
 * installed version code to the school URL for PATH; the success callback parses the JSON result
 * and, when its versionCode exceeds the installed one, calls showUpdateDialog. That dialog appears
 * only on a live Activity and, on confirm, hands the package URL to the system.
 */
package com.solnevik.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.solnevik.App;
import com.solnevik.http.RequestCallBack;
import com.solnevik.http.RequestUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 检查新版本（POST /es/app/getversion）：服务器版本号大于本地时提示更新，确认后交给系统打开安装包地址
 */
public class UpdateVersion {

	public static final String PATH = "/es/app/getversion";

	private Context context;

	public UpdateVersion(Context context) {
		this.context = context;
	}

	public void update() {
		String url = URLUtils.getSchoolUrl(PATH);
		// With no school URL available nothing is requested and no dialog appears.
		if (url == null) {
			return;
		}
		final int localVersion = App.getLocalVersionCode(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("platform", "android");
		params.put("versionCode", String.valueOf(localVersion));
		final RequestUtils utils = new RequestUtils(context);
		utils.getPostRequest(RequestUtils.POST, url, params, new RequestCallBack() {
			@Override
			public void callBackSuccese() {
				// A non-zero response code is a server-side failure: it is logged and no dialog is
				// shown.
				if (utils.getCode() != 0) {
					Log.e("UpdateVersion", "版本检查失败：" + utils.getMessage());
					return;
				}
				try {
					JSONObject data = new JSONObject(utils.getResult());
					int versionCode = data.optInt("versionCode", 0);
					// Example: installed 11 and server 12 shows the dialog; server 11, or a
					// missing versionCode read as 0, does nothing.
					if (versionCode > localVersion) {
						// A missing url throws JSONException and skips the dialog, while name and
						// description fall back to empty text.
						showUpdateDialog(data.optString("versionName", ""), data.optString("desc", ""),
								data.getString("url"));
					}
				} catch (JSONException e) {
					LOGGER.info(e);
				}
			}
		});
	}

	private void showUpdateDialog(String versionName, String desc, final String apkUrl) {
		// The dialog needs an Activity window, so any other context, or an Activity already
		// finishing, skips it.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + versionName)
				.setMessage(desc)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl));
						context.startActivity(intent);
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
}
