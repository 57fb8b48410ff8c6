// Stand-in for the Umeng share SDK's com.umeng.socialize.ShareAction: builds a share and opens
// the share board. Picking a platform hands the share to that platform's app (ACTION_SEND to its
// package, for a result); when the app is not installed the listeners get an error. The last
// opened share stays readable through UMShareAPI.getLastShare().
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ShareAction {

	/** Request code of the platform app started by a share. */
	static final int REQUEST_CODE_SHARE = 0x5a7e;

	private final Activity activity;
	private List<SHARE_MEDIA> displayList = new ArrayList<SHARE_MEDIA>();
	private final Set<UMShareListener> listeners = new LinkedHashSet<UMShareListener>();
	private String text;
	private String title;
	private String targetUrl;
	private UMImage media;
	private SHARE_MEDIA platform;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		displayList = new ArrayList<SHARE_MEDIA>(Arrays.asList(list));
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		this.media = media;
		return this;
	}

	/** Each distinct listener hears the result once. */
	public ShareAction setListenerList(UMShareListener... list) {
		listeners.addAll(Arrays.asList(list));
		return this;
	}

	/** Opens the share board with the display list. */
	public void open() {
		UMShareAPI.get(activity).setLastShare(this);
		String[] names = new String[displayList.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = displayList.get(i).getShowWord();
		}
		new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				share(displayList.get(which));
			}
		}).show();
	}

	/** Shares to one platform, as picking it on the board does. */
	public void share(SHARE_MEDIA target) {
		// In this class share() takes the platform as an argument. In Umeng's ShareAction, share()
		// takes no argument and shares to the platform given to setPlatform.
		platform = target;
		PackageManager pm = activity.getPackageManager();
		try {
			pm.getPackageInfo(target.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			for (UMShareListener l : listeners) {
				l.onError(target, new Throwable("没有安装应用 " + target.getPackageName()));
			}
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(target.getPackageName());
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text + (targetUrl == null ? "" : "\n" + targetUrl));
		if (media != null && media.toUrl() != null) {
			intent.putExtra(Intent.EXTRA_STREAM, android.net.Uri.parse(media.toUrl()));
		}
		UMShareAPI.get(activity).waitFor(this);
		activity.startActivityForResult(intent, REQUEST_CODE_SHARE);
	}

	/** The platform app's answer, passed on by UMShareAPI.onActivityResult. */
	void finish(int resultCode) {
		for (UMShareListener l : listeners) {
			if (resultCode == Activity.RESULT_OK) {
				l.onResult(platform);
			} else {
				l.onCancel(platform);
			}
		}
	}

	public List<SHARE_MEDIA> getDisplayList() {
		return displayList;
	}

	public String getText() {
		return text;
	}

	public String getTitle() {
		return title;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public UMImage getMedia() {
		return media;
	}

	/** The platform picked on the board, or null while none is. */
	public SHARE_MEDIA getPlatform() {
		return platform;
	}
}
