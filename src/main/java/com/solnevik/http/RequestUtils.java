/*
 * Sends a form POST on a new thread and reports back on the main thread. getPostRequest starts a
 * thread that runs request, which sets the shared code, message and result fields, and then posts
 * callBackSuccese to the main looper. The callback runs for failures too, so it must check getCode
 * to tell success from failure. Every request on one instance overwrites the same three fields, so
 * read them in that request's callback before another request on the same instance finishes.
 */
package com.solnevik.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solnevik.util.LOGGER;
import com.solnevik.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 表单请求：在工作线程中发送，结束后在主线程回调 RequestCallBack。
 * 服务器的信封 {"code","message","data"} 拆成 code、message 与 result（data 的 JSON 文本）。
 * 网络或解析失败时 code 为 -1，message 为失败原因，result 为 ""。
 */
public class RequestUtils {

	public static final int POST = 1;

	/**
	 * Timeouts are in milliseconds: 15 s to connect and 30 s for reads.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private Context context;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * volatile, so the main thread sees values written by the worker thread.
	 */
	private volatile int code = -1;
	private volatile String message = "";
	private volatile String result = "";

	public RequestUtils(Context context) {
		this.context = context;
	}

	/**
	 * @param method 1 POST（表单）
	 */
	public void getPostRequest(final int method, final String url, final Map<String, String> params,
			final RequestCallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				request(url, params);
				// Posting only after request returns means the callback runs after the fields are
				// set, on the main thread, where views may be touched.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (callBack != null) {
							callBack.callBackSuccese();
						}
					}
				});
			}
		}).start();
	}

	private void request(String url, Map<String, String> params) {
		// With a null context the connectivity check is skipped and the request is tried anyway.
		if (context != null && !new Utils(context).isNetworkConnected(context)) {
			setFailure("当前没有网络连接，请连接网络后重新尝试！");
			return;
		}
		HttpURLConnection conn = null;
		try {
			// The body is encoded before the connection opens, so its exact byte count is known
			// for fixed-length streaming.
			byte[] bytes = encodeParams(params).getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Fixed-length mode sends the byte count as Content-Length and streams the body
			// without buffering it all; the bytes written must match bytes.length.
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			int status = conn.getResponseCode();
			// Any status outside 200 to 299, such as 404 or 500, gives code -1 with the status in
			// the message, and the body is not read.
			if (status < 200 || status >= 300) {
				setFailure("服务器错误：" + status);
				return;
			}
			String response = readAll(conn.getInputStream());
			Log.e("RequestUtils", url + " --> " + response);
			RequestResult bean = RequestResult.getRequestResultBean(response);
			if (bean == null) {
				setFailure("数据格式错误");
				return;
			}
			// Null message or data become "", so on this path the getters never return null.
			message = bean.getMessage() == null ? "" : bean.getMessage();
			result = bean.getData() == null ? "" : bean.getData();
			code = bean.getCode();
		} catch (IOException e) {
			LOGGER.info(e);
			setFailure("网络连接失败，请稍后再试");
		} finally {
			// Runs on every path, including the early returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void setFailure(String reason) {
		code = -1;
		message = reason;
		result = "";
	}

	/**
	 * Joins key=value pairs with &, both URL-encoded as UTF-8, in the map's iteration order.
	 * Entries with a null key are skipped and a null value becomes empty, so {"name":"a
	 * b","x":null} gives name=a+b&x=; a null or empty map gives "".
	 */
	static String encodeParams(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getKey() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	/**
	 * Reads the stream to its end in 4096-byte chunks and decodes the whole buffer as UTF-8 at
	 * once, so a multi-byte character split across chunks is not broken. The stream is closed even
	 * when reading throws.
	 */
	public static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	/** 服务器返回的 code，0 为成功 */
	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	/** data 的 JSON 文本（字符串 data 为其本身），没有时为 "" */
	public String getResult() {
		return result;
	}
}
