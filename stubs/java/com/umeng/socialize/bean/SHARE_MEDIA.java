// Stand-in for the Umeng share SDK's com.umeng.socialize.bean.SHARE_MEDIA: the share platforms,
// each with the app that carries out the share on a device.
package com.umeng.socialize.bean;

/**
 * Only four platforms are listed here; Umeng's SHARE_MEDIA has more, such as SINA.
 */
public enum SHARE_MEDIA {
	WEIXIN("微信", "com.tencent.mm"),
	WEIXIN_CIRCLE("微信朋友圈", "com.tencent.mm"),
	QQ("QQ", "com.tencent.mobileqq"),
	QZONE("QQ空间", "com.tencent.mobileqq");

	private final String showWord;
	private final String packageName;

	SHARE_MEDIA(String showWord, String packageName) {
		this.showWord = showWord;
		this.packageName = packageName;
	}

	/** The name shown on the share board. */
	public String getShowWord() {
		return showWord;
	}

	/** The package of the app that shares to this platform. */
	public String getPackageName() {
		return packageName;
	}
}
