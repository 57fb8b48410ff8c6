// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (billing). No payment can be made
// here: every pay answers as Alipay does when the user leaves the cashier without paying
// (resultStatus 6001), or 4000 for an empty order. Only a test's own call to
// answerNextPay(...) makes the next pay answer otherwise (e.g. "9000", paid).
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.alipay.sdk.util.H5PayResultModel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class PayTask {

	static final String PAID = "9000";
	static final String FAILED = "4000";
	static final String CANCELLED = "6001";

	/** Hosts of Alipay's H5 cashier and gateway, whose pay URLs the SDK takes over. */
	private static final String[] PAY_HOSTS = { "mclient.alipay.com", "wappaygw.alipay.com",
			"openapi.alipay.com", "mapi.alipay.com" };

	private static String nextAnswer;

	/** The activity would host Alipay's cashier; no cashier opens here. */
	public PayTask(Activity activity) {
	}

	/** For tests only: the resultStatus the next pay (app or H5) answers with, once. */
	public static synchronized void answerNextPay(String resultStatus) {
		nextAnswer = resultStatus;
	}

	private static synchronized String takeAnswer() {
		String answer = nextAnswer;
		nextAnswer = null;
		return answer == null ? CANCELLED : answer;
	}

	/**
	 * Pays an app order ("key=value&..." order string). Answers Alipay's result string
	 * {@code resultStatus={..};memo={..};result={..}}.
	 */
	public String pay(String orderInfo, boolean showLoading) {
		String status = TextUtils.isEmpty(orderInfo) ? FAILED : takeAnswer();
		String result = PAID.equals(status) ? orderInfo + "&success=\"true\"" : "";
		return "resultStatus={" + status + "};memo={" + memo(status) + "};result={" + result + "}";
	}

	/**
	 * The order of an Alipay H5 pay URL (its query), or "" when the URL is no Alipay pay page.
	 */
	public String fetchOrderInfoFromH5PayUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		String query = uri.getEncodedQuery();
		if (host == null || TextUtils.isEmpty(query)) {
			return "";
		}
		for (String payHost : PAY_HOSTS) {
			if (payHost.equalsIgnoreCase(host)) {
				return query;
			}
		}
		return "";
	}

	/** Pays an H5 order; when paid, the answer carries the order's return_url. */
	public H5PayResultModel h5Pay(String orderInfo, boolean showLoading) {
		H5PayResultModel model = new H5PayResultModel();
		String status = TextUtils.isEmpty(orderInfo) ? FAILED : takeAnswer();
		model.setResultCode(status);
		if (PAID.equals(status)) {
			model.setReturnUrl(param(orderInfo, "return_url"));
		}
		return model;
	}

	private static String param(String query, String name) {
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(name)) {
				try {
					return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					return pair.substring(eq + 1);
				}
			}
		}
		return "";
	}

	private static String memo(String status) {
		if (PAID.equals(status)) {
			return "";
		}
		if (CANCELLED.equals(status)) {
			return "用户中途取消";
		}
		if ("6002".equals(status)) {
			return "网络连接出错";
		}
		if ("8000".equals(status)) {
			return "正在处理中";
		}
		return "订单支付失败";
	}
}
