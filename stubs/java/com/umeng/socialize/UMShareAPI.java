// Stand-in for the Umeng share SDK's com.umeng.socialize.UMShareAPI: receives the platform app's
// answer to a share (onActivityResult) and keeps the last opened share.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

	private static UMShareAPI instance;
	private ShareAction lastShare;
	private ShareAction pending;

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	/** Passes the answer of the platform app started by a share on to its listeners, once. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ShareAction.REQUEST_CODE_SHARE && pending != null) {
			ShareAction share = pending;
			pending = null;
			share.finish(resultCode);
		}
	}

	void setLastShare(ShareAction share) {
		lastShare = share;
	}

	/** The share whose platform app was started and has not answered yet. */
	void waitFor(ShareAction share) {
		pending = share;
	}

	/** The share last opened, or null. */
	public ShareAction getLastShare() {
		return lastShare;
	}
}
