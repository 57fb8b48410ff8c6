/*
 * Splits touches between list scrolling and row swiping. On each down, onDown finds the SlideView
 * under the finger, collapses any other open row and forwards the event to it. Once movement
 * passes the touch slop and is more horizontal than vertical, the rest of the gesture goes to that
 * row until up or cancel. A DataSetObserver on the current adapter collapses the open row whenever
 * data changes.
 */
package com.solnevik.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 行是 {@link SlideView} 的列表：横向滑动交给手指下的那一行（露出删除按钮），纵向滑动照常滚动列表。
 * 一次只展开一行；数据变化时收起展开的行。
 */
public class ListViewCompat extends ListView {

	private final int touchSlop;
	/**
	 * Row under the latest down; null when the down missed every SlideView, which disables swiping
	 * for that gesture.
	 */
	private SlideView focusedItemView;
	private float downX;
	private float downY;
	/**
	 * Set once a gesture is judged a horizontal swipe; cleared on down and on up or cancel.
	 */
	private boolean swiping;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			shrinkFocused();
		}

		@Override
		public void onInvalidated() {
			shrinkFocused();
		}
	};
	private ListAdapter observedAdapter;

	public ListViewCompat(Context context) {
		this(context, null);
	}

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered so its changes no longer collapse rows here.
		if (observedAdapter != null) {
			observedAdapter.unregisterDataSetObserver(observer);
		}
		super.setAdapter(adapter);
		observedAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
	}

	private void shrinkFocused() {
		if (focusedItemView != null) {
			focusedItemView.shrink();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (isHorizontalSwipe(ev)) {
				swiping = true;
				// Returning true sends ACTION_CANCEL to the child under the finger and routes the
				// rest of the gesture to onTouchEvent.
				return true;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// Also catches swipes when no child took the down, since interception is then not
		// consulted for later moves.
		if (!swiping && action == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
			swiping = true;
		}
		if (swiping && focusedItemView != null) {
			focusedItemView.onRequireTouchEvent(ev);
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				swiping = false;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void onDown(MotionEvent ev) {
		swiping = false;
		downX = ev.getX();
		downY = ev.getY();
		SlideView touched = null;
		int position = pointToPosition((int) downX, (int) downY);
		if (position != INVALID_POSITION) {
			// pointToPosition gives an adapter position; subtracting the first visible one gives
			// the child index.
			View child = getChildAt(position - getFirstVisiblePosition());
			if (child instanceof SlideView) {
				touched = (SlideView) child;
			}
		}
		// Touching another row or outside any row collapses the open one; touching the same row
		// keeps it.
		if (focusedItemView != null && focusedItemView != touched) {
			focusedItemView.shrink();
		}
		focusedItemView = touched;
		if (focusedItemView != null) {
			focusedItemView.onRequireTouchEvent(ev);
		}
	}

	private boolean isHorizontalSwipe(MotionEvent ev) {
		if (focusedItemView == null) {
			return false;
		}
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		// Example with slop 16: dx 20, dy 5 starts a swipe; dx 20, dy 25 leaves it to vertical
		// scrolling.
		return dx > touchSlop && dx > dy;
	}
}
