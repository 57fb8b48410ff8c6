/*
 * Parses the string returned by a payment call into its resultStatus, result and memo parts, each
 * written as key={value} and joined by semicolons. The constructor calls getValue once per key.
 * getValue uses indexOfKey to find where a key starts and where the next known key begins, so
 * braces or semicolons inside a value do not cut it short. An empty or null input leaves all three
 * fields null.
 */
package com.solnevik.pay;

import android.text.TextUtils;

/**
 * 解析支付宝 PayTask.pay 返回的字符串：resultStatus={9000};result={...};memo={...}
 */
public class PayResult {

	private static final String[] KEYS = { "resultStatus", "result", "memo" };

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
		memo = getValue(rawResult, "memo");
	}

	/**
	 * 取 key={...} 的值：到下一个 ";其它key={" 之前的 "}" 为止，没有下一个 key 时到最后一个 "}" 为止
	 */
	private static String getValue(String content, String key) {
		int start = indexOfKey(content, key, 0);
		if (start < 0) {
			return null;
		}
		// Skips the key name plus the two characters "={", so "memo" found at 0 gives a value
		// start of 6.
		int valueStart = start + key.length() + 2;
		int next = -1;
		for (String other : KEYS) {
			int index = indexOfKey(content, other, valueStart);
			if (index >= 0 && (next < 0 || index < next)) {
				next = index;
			}
		}
		int end;
		if (next >= 0) {
			// Example: in "resultStatus={9000};memo={x}" the value starts at 14 and the next key
			// starts at 20, so the last "}" before 20 is at 18 and the value is "9000".
			end = content.lastIndexOf('}', next);
		} else {
			end = content.lastIndexOf('}');
		}
		// With no closing brace after the value start, the value runs unbraced up to the next key
		// or to the end of the string.
		if (end < valueStart) {
			return content.substring(valueStart, next >= 0 ? next : content.length());
		}
		return content.substring(valueStart, end);
	}

	/** key={ 出现在开头或紧跟在 ";" 之后的位置 */
	private static int indexOfKey(String content, String key, int from) {
		String prefix = key + "={";
		int index = content.indexOf(prefix, from);
		while (index >= 0) {
			if (index == 0 || content.charAt(index - 1) == ';') {
				return index;
			}
			index = content.indexOf(prefix, index + 1);
		}
		return -1;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
