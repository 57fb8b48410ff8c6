/*
 * Exchanges a token brought by an external link for a fresh one, then opens the linked page.
 * updateToken posts token, userid and orgid. On code 0 with a non-empty token it stores TOKEN,
 * USERID, ISLOGIN and TOKENPASSTIME. openTarget then starts PlayFromH5Activity with the resulting
 * login flag. With no domain it opens the page as logged out without any request, and a null url
 * opens nothing.
 */
package com.solnevik.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.solnevik.activity.PlayFromH5Activity;
import com.solnevik.http.RequestCallBack;
import com.solnevik.http.RequestUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 外部链接带来令牌时：用链接的令牌与用户向学校服务器换取新令牌（POST /es/user/refreshtoken），成功才保存登录信息，
 * 然后打开链接的页面并播放其学习项（与不带令牌的链接相同）；换取成功即按已登录打开，
 * 失败时不保存链接带来的令牌、原有登录不变，并按未登录打开（链接自带的 islogined 不再采用）
 */
public class RefreshToken {

	public static final String PATH = "/es/user/refreshtoken";

	private Context context;
	private SharedPreferencesUtil spf;
	private String token, userid, url, type, uid, orgid;

	public RefreshToken(Context context, String token, String userid, String url, String type, String uid, String orgid, boolean islogined) {
		this.context = context.getApplicationContext();
		this.spf = new SharedPreferencesUtil(this.context);
		this.token = token;
		this.userid = userid;
		this.url = url;
		this.type = type;
		this.uid = uid;
		this.orgid = orgid;
	}

	public void updateToken() {
		String api = URLUtils.getSchoolUrl(PATH);
		if (api == null) {
			Log.e("RefreshToken", "没有设置域名，无法刷新令牌");
			openTarget(false);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		// A null userid or orgid is sent as an empty string.
		params.put("userid", userid == null ? "" : userid);
		params.put("orgid", orgid == null ? "" : orgid);
		final RequestUtils utils = new RequestUtils(context);
		utils.getPostRequest(RequestUtils.POST, api, params, new RequestCallBack() {
			@Override
			public void callBackSuccese() {
				boolean ok = false;
				if (utils.getCode() == 0) {
					try {
						JSONObject data = new JSONObject(utils.getResult());
						// getString throws when "token" is absent; the catch then leaves ok false.
						String token = data.getString("token");
						if (!"".equals(token)) {
							spf.putString("TOKEN", token);
							// The server's userid is preferred; the link's userid is used when the
							// server's is empty or absent.
							spf.putString("USERID", "".equals(data.optString("userid", "")) ? userid : data.optString("userid"));
							spf.putBoolean("ISLOGIN", true);
							// Wall-clock milliseconds at which the token was stored.
							spf.putLong("TOKENPASSTIME", System.currentTimeMillis());
							ok = true;
						}
					} catch (JSONException e) {
						LOGGER.info(e);
					}
				}
				if (!ok) {
					// 令牌无效：链接带来的登录信息未保存，原有登录不变
					Toast.makeText(context, "登录已失效：" + utils.getMessage(), Toast.LENGTH_SHORT).show();
				}
				// The page opens in both outcomes; only the login flag differs.
				openTarget(ok);
			}
		});
	}

	private void openTarget(boolean logined) {
		if (url == null) {
			return;
		}
		Intent intent = new Intent(context, PlayFromH5Activity.class);
		intent.putExtra("webview_url", url);
		intent.putExtra("orgid", orgid);
		intent.putExtra("uid", uid);
		intent.putExtra("type", type);
		intent.putExtra("islogin", logined);
		intent.putExtra("isfromH5", true);
		// NEW_TASK is required because context is the application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
