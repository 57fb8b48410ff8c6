/*
 * Parses a server response string into a code, a message and the data as text.
 * getRequestResultBean is the only code here that fills an instance; it returns null for null
 * input or text that is not a JSON object, and each getter then returns the parsed value.
 */
package com.solnevik.http;

import org.json.JSONException;
import org.json.JSONObject;

import com.solnevik.util.LOGGER;

/**
 * 服务器返回的信封 {"code":0,"message":"...","data":...}
 */
public class RequestResult {

	private int code;
	private String message;
	/** data 为字符串时是该字符串，为对象或数组时是其 JSON 文本，没有时为 null */
	private String data;

	/**
	 * 解析服务器返回的 JSON；不是 JSON 对象时返回 null
	 */
	public static RequestResult getRequestResultBean(String json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(json);
			RequestResult result = new RequestResult();
			// A missing or non-numeric code becomes -1, the same code RequestUtils uses for its
			// own failures.
			result.code = object.optInt("code", -1);
			// If "message" is present it is used, even when empty; otherwise "msg" is used,
			// defaulting to "".
			result.message = object.has("message") ? object.optString("message") : object.optString("msg", "");
			Object data = object.opt("data");
			// A missing key and JSON null both give null.
			if (data == null || data == JSONObject.NULL) {
				result.data = null;
			} else {
				// An object such as {"a":1} is kept as its JSON text, while a string value "abc"
				// becomes abc with no quotes.
				result.data = data.toString();
			}
			return result;
		} catch (JSONException e) {
			LOGGER.info(e);
			return null;
		}
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getData() {
		return data;
	}
}
