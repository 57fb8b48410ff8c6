// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshUIWebView, the app's fork of the
// handmark (chrisbanes) Android-PullToRefresh WebView, which no registry serves. A vertical
// layout holding a header and the WebView: pulling down while the page is at its top and
// releasing past the header's height reloads the page, as the library's WebView does. As the
// app's callers expect, setRefreshing(true) shows the refreshing header and
// setRefreshing(false) / onRefreshComplete() end it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PullToRefreshUIWebView extends LinearLayout {

	private static final String PULL_LABEL = "下拉刷新";
	private static final String RELEASE_LABEL = "松开刷新";
	private static final String REFRESHING_LABEL = "正在刷新...";

	private TextView header;
	private WebView webView;
	private int headerHeight;
	private int touchSlop;
	private boolean pullEnabled = true;
	private boolean refreshing;
	private boolean pulling;
	private float downY;

	public PullToRefreshUIWebView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshUIWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
				context.getResources().getDisplayMetrics());
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextColor(Color.DKGRAY);
		header.setText(PULL_LABEL);
		addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		webView = new WebView(context);
		addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
	}

	/** The WebView that this layout refreshes. */
	public WebView getRefreshableView() {
		return webView;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/** true shows the refreshing header; false ends a refresh. */
	public void setRefreshing(boolean doRefresh) {
		if (!doRefresh) {
			onRefreshComplete();
			return;
		}
		refreshing = true;
		pulling = false;
		header.setText(REFRESHING_LABEL);
		setHeaderHeight(headerHeight);
	}

	/** Ends the refresh and hides the header. */
	public void onRefreshComplete() {
		refreshing = false;
		pulling = false;
		header.setText(PULL_LABEL);
		setHeaderHeight(0);
	}

	public void setPullToRefreshEnabled(boolean enable) {
		pullEnabled = enable;
		if (!enable && pulling) {
			pulling = false;
			setHeaderHeight(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!pullEnabled || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (ev.getY() - downY > touchSlop && webView.getScrollY() == 0) {
				pulling = true;
			}
			break;
		default:
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Reached when the WebView did not take the touch.
			downY = ev.getY();
			return pullEnabled && !refreshing;
		}
		if (!pulling && onInterceptTouchEvent(ev)) {
			return true;
		}
		if (!pulling) {
			return super.onTouchEvent(ev);
		}
		// Half the finger's travel, as the library's friction does.
		int pull = Math.max(0, (int) ((ev.getY() - downY) / 2));
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			header.setText(pull >= headerHeight ? RELEASE_LABEL : PULL_LABEL);
			setHeaderHeight(pull);
			return true;
		case MotionEvent.ACTION_UP:
			pulling = false;
			if (pull >= headerHeight) {
				setRefreshing(true);
				webView.reload();
			} else {
				setHeaderHeight(0);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			setHeaderHeight(0);
			return true;
		default:
			return true;
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		lp.height = height;
		header.setLayoutParams(lp);
	}
}
