/*
 * Sends three image files plus five text fields (token, orgid, timestamp, compress, type) as one
 * multipart POST on a new background thread. upload builds and sends the request, then parses the
 * reply. It posts one success message per returned picture and returns null, or returns a reason
 * string on failure. sendFile turns a non-null reason into a failure message and a toast, both
 * delivered through the caller's Handler. No state is shared between calls, so each call is
 * independent.
 */
package cn.galleren.xzt.app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.solnevik.http.RequestResult;
import com.solnevik.http.RequestUtils;
import com.solnevik.util.LOGGER;
import com.solnevik.util.URLUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 头像上传：三种尺寸的图片在一个 multipart 请求中发到学校服务器（POST /es/user/uploadphoto），
 * 每个上传成功的文件给 Handler 发一条 what=FILE_UP_SUCCESS、obj="时间戳#pictureUrl#picUrl" 的消息（按文件顺序）；
 * 失败时发 what=FILE_UP_FAILED、obj="时间戳#原因"，并提示
 */
public class FileUpLoad {

	/**
	 * Appended to the school base URL by URLUtils.getSchoolUrl; a null URL there means no domain
	 * is set, and upload fails before any connection is opened.
	 */
	public static final String PATH = "/es/user/uploadphoto";
	public static final int FILE_UP_SUCCESS = 3537;
	public static final int FILE_UP_FAILED = 3538;

	/**
	 * Each part starts with "--" plus this value and the body ends with "--" plus this value plus
	 * "--", so the value must not occur inside any field value or file bytes.
	 */
	private static final String BOUNDARY = "----solnevikFormBoundary7MA4YWxkTrZu0gW";
	private static final String LINE_END = "\r\n";

	private static volatile FileUpLoad instance;

	/**
	 * Double-checked locking on the volatile field gives one shared instance; the object keeps no
	 * per-upload state, so concurrent sendFile calls run independently.
	 */
	public static FileUpLoad getInstance() {
		if (instance == null) {
			synchronized (FileUpLoad.class) {
				if (instance == null) {
					instance = new FileUpLoad();
				}
			}
		}
		return instance;
	}

	/**
	 * @param compress 是否要求服务器再压缩（表单字段 compress）
	 * @param type     图片用途，1 为头像（表单字段 type）
	 */
	public void sendFile(final Context context, final Handler handler, final File file1, final File file2,
			final File file3, final boolean compress, final int type, final long timestamp, final String token,
			final String orgid) {
		// Only the application context is captured by the worker thread and the posted toast, so
		// the caller's Activity is not held while the upload runs.
		final Context appContext = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String error = upload(handler, new File[] { file1, file2, file3 }, compress, type, timestamp, token,
						orgid);
				if (error != null) {
					Log.e("FileUpLoad", "头像上传失败：" + error);
					// Both the failure message and the toast go through the Handler, so the toast
					// is shown on the Handler's thread rather than on this worker thread.
					handler.sendMessage(handler.obtainMessage(FILE_UP_FAILED, timestamp + "#" + error));
					final String reason = error;
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(appContext, "头像上传失败：" + reason, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/** 上传并发送成功消息；返回失败原因，成功返回 null */
	private String upload(Handler handler, File[] files, boolean compress, int type, long timestamp, String token,
			String orgid) {
		String url = URLUtils.getSchoolUrl(PATH);
		if (url == null) {
			return "没有设置域名";
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting times out after 15 s and each read after 60 s; a timeout surfaces as an
			// IOException and becomes the network-failure reason.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			writeField(out, "token", token);
			writeField(out, "orgid", orgid);
			writeField(out, "timestamp", String.valueOf(timestamp));
			writeField(out, "compress", String.valueOf(compress));
			writeField(out, "type", String.valueOf(type));
			// Files become parts file1, file2 and file3 in array order, after the text fields; a
			// null or missing file closes the stream midway and returns its path (empty for null)
			// without reading any response.
			for (int i = 0; i < files.length; i++) {
				if (files[i] == null || !files[i].exists()) {
					out.close();
					return "找不到图片文件 " + (files[i] == null ? "" : files[i].getPath());
				}
				writeFile(out, "file" + (i + 1), files[i]);
			}
			out.writeBytes("--" + BOUNDARY + "--" + LINE_END);
			out.flush();
			out.close();

			// Reading the status sends the finished body; any code outside 200–299, e.g. 404, is
			// returned as the server-error reason with that number appended.
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300) {
				return "服务器错误：" + status;
			}
			String response = RequestUtils.readAll(conn.getInputStream());
			Log.e("FileUpLoad", response);
			RequestResult result = RequestResult.getRequestResultBean(response);
			if (result == null) {
				return "数据格式错误";
			}
			if (result.getCode() != 0) {
				return result.getMessage();
			}
			JSONArray array = new JSONArray(result.getData());
			if (array.length() == 0) {
				return "服务器没有返回图片地址";
			}
			// One FILE_UP_SUCCESS message per array element, in array order; if a later element
			// lacks pictureUrl or picUrl, getString throws and a format error is returned even
			// though earlier success messages were already sent.
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				String obj = timestamp + "#" + item.getString("pictureUrl") + "#" + item.getString("picUrl");
				handler.sendMessage(handler.obtainMessage(FILE_UP_SUCCESS, obj));
			}
			return null;
		} catch (IOException e) {
			LOGGER.info(e);
			return "网络连接失败";
		} catch (JSONException e) {
			LOGGER.info(e);
			return "数据格式错误";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Header lines use writeBytes, which keeps only the low byte of each char, so they must stay
	 * ASCII; the value is encoded as UTF-8 so non-ASCII text survives, and null is sent as an
	 * empty value.
	 */
	private static void writeField(DataOutputStream out, String name, String value) throws IOException {
		out.writeBytes("--" + BOUNDARY + LINE_END);
		out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END);
		out.writeBytes("Content-Type: text/plain; charset=UTF-8" + LINE_END);
		out.writeBytes(LINE_END);
		out.write((value == null ? "" : value).getBytes("UTF-8"));
		out.writeBytes(LINE_END);
	}

	private static void writeFile(DataOutputStream out, String name, File file) throws IOException {
		out.writeBytes("--" + BOUNDARY + LINE_END);
		// This header carries the file name, so it is written as UTF-8 bytes rather than with
		// writeBytes to keep non-ASCII names intact.
		out.write(("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\""
				+ LINE_END).getBytes("UTF-8"));
		// Every file part is declared as PNG regardless of the file's actual content.
		out.writeBytes("Content-Type: image/png" + LINE_END);
		out.writeBytes(LINE_END);
		// File bytes are copied in 8 KB chunks straight into the request stream; the input is
		// closed even if a read or write fails.
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		out.writeBytes(LINE_END);
	}
}
