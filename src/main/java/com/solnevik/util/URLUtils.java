/*
 * Static URL helpers. They parse external link queries with raw values and H5 prompt messages with
 * decoded values, build school API addresses from the configured domain, and decide whether a page
 * lies on the school host or a known app host.
 */
package com.solnevik.util;

import com.solnevik.entity.AppConfig;
import com.solnevik.entity.AppConfigManage;

import java.net.URI;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 解析地址的查询参数与 H5 调用原生接口的消息
 */
public class URLUtils {

	/**
	 * 取地址中 "?" 之后的部分；没有 "?" 时整串当作查询参数
	 */
	private static String queryOf(String url) {
		int index = url.indexOf('?');
		return index >= 0 ? url.substring(index + 1) : url;
	}

	/**
	 * 解析外部链接的查询参数，如 yxtapp://open?token=..&userid=..&url=..&type=..&uid=..&orgid=..&islogined=..
	 * 值保持原样（不再解码），重复的键取最后一个
	 */
	public static Map<String, Object> URLParseParam2(String url) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (url == null) {
			return map;
		}
		// Example: "a=1&b&=x&a=2" gives a="2" and b=""; "=x" is dropped because its key is empty.
		for (String pair : queryOf(url).split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			} else if (eq < 0) {
				map.put(pair, "");
			}
		}
		return map;
	}

	/**
	 * 解析 H5 的 prompt 消息：yxtapp:分组:命令?param=URL编码的JSON&CBPluginName=回调插件名
	 * 返回键 "param"（JSON 文本）与 "CBPluginName"，缺少时为 ""
	 */
	public static Map<String, String> URLParseParam3(String message) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("param", "");
		map.put("CBPluginName", "");
		if (message == null || message.indexOf('?') < 0) {
			return map;
		}
		for (String pair : queryOf(message).split("&")) {
			int eq = pair.indexOf('=');
			// Pairs without a key or "=" are skipped; keys other than the two defaults are added
			// too.
			if (eq <= 0) {
				continue;
			}
			// Values are URL-decoded, so "%7B%7D" becomes "{}" and "+" becomes a space.
			map.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
		}
		return map;
	}

	/**
	 * 学校域名上的接口地址，如 getSchoolUrl("/es/app/gettabbar")；没有设置域名时返回 null
	 */
	public static String getSchoolUrl(String path) {
		AppConfig config = AppConfigManage.getAppConfig();
		if (config == null) {
			// Falls back to the static config when getAppConfig returns null.
			config = AppConfigManage.appConfig;
		}
		if (config == null || config.getDomain() == null || "".equals(config.getDomain().trim())) {
			return null;
		}
		String domain = config.getDomain().trim();
		if (!domain.startsWith("http://") && !domain.startsWith("https://")) {
			domain = "http://" + domain;
		}
		while (domain.endsWith("/")) {
			domain = domain.substring(0, domain.length() - 1);
		}
		return domain + path;
	}

	/** 应用自己的接口主机 */
	private static final String[] APP_HOSTS = {"api.school-portal.example", "api.eduplatform.example", "api.learnhub.example",
			"api.studyhub.example", "api.learning-platform.example"};

	/**
	 * 地址是否为学校域名或应用接口主机上的 http/https 页面：只有这些页面能调用原生接口，外部链接也只打开这些页面
	 */
	public static boolean isAppPage(String url) {
		try {
			URI page = new URI(url);
			String host = page.getHost();
			String school = getSchoolUrl("/");
			// The scheme must be http or https, and the host must match the school host ignoring
			// case or be on the list in lowercase.
			return ("http".equalsIgnoreCase(page.getScheme()) || "https".equalsIgnoreCase(page.getScheme())) && host != null
					&& (school != null && host.equalsIgnoreCase(new URI(school).getHost()) || Arrays.asList(APP_HOSTS).contains(host.toLowerCase()));
		} catch (Exception e) {
			// A null or malformed URL yields false.
			return false;
		}
	}

	private static String decode(String value) {
		try {
			// The raw value is returned when decoding fails.
			return URLDecoder.decode(value, "UTF-8");
		} catch (Exception e) {
			LOGGER.info(e);
			return value;
		}
	}
}
