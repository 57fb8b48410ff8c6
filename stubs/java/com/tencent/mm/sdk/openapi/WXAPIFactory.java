// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (billing). Requests go
// to the WeChat app (package com.tencent.mm) only when it is installed; on this host it is not,
// so nothing is paid. WeChat's answer would come back to the app's own WXPayEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	static final String WECHAT_PACKAGE = "com.tencent.mm";
	static final int COMMAND_PAY_BY_WX = 5;

	public static IWXAPI createWXAPI(final Context context, final String appId) {
		return new IWXAPI() {
			private String registeredAppId = appId;

			@Override
			public boolean registerApp(String id) {
				if (!wechatInstalled()) {
					return false;
				}
				registeredAppId = id;
				return true;
			}

			@Override
			public boolean sendReq(PayReq req) {
				if (!wechatInstalled() || req == null || !req.checkArgs()
						|| (registeredAppId != null && !registeredAppId.equals(req.appId))) {
					return false;
				}
				Bundle bundle = new Bundle();
				req.toBundle(bundle);
				bundle.putInt("_wxapi_command_type", COMMAND_PAY_BY_WX);
				bundle.putString("_mmessage_appPackage", context.getPackageName());
				Intent intent = context.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
				if (intent == null) {
					intent = new Intent().setPackage(WECHAT_PACKAGE);
				}
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			}

			private boolean wechatInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}
		};
	}
}
