/*
 * A list row whose content fills the width while the holder view waits to its right, revealed by
 * scrolling this layout's content left. ListViewCompat feeds touches to onRequireTouchEvent, which
 * drags scrollX within 0 to the holder width and on release settles open or closed through the
 * Scroller that computeScroll steps.
 */
package com.solnevik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.solnevik.R;

/**
 * 可左滑的列表行：内容占满整行，右侧隐藏着 R.id.holder（删除按钮），向左滑动时露出。
 * 触摸由 {@link ListViewCompat} 转交给 {@link #onRequireTouchEvent(MotionEvent)}。
 */
public class SlideView extends LinearLayout {

	/**
	 * Statuses sent to OnSlideListener: OFF after collapsing, START_SCROLL on each drag step that
	 * moves, ON after a release past half.
	 */
	public static final int SLIDE_STATUS_OFF = 0;
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	public static final int SLIDE_STATUS_ON = 2;

	public interface OnSlideListener {
		void onSlide(View view, int status);
	}

	private final Scroller scroller;
	private final ViewGroup contentHolder;
	private final View holder;
	private OnSlideListener onSlideListener;
	/**
	 * X of the previous event; updated after every event, including down, so the first move is
	 * measured from the down.
	 */
	private float lastX;

	public SlideView(Context context) {
		this(context, null);
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		scroller = new Scroller(context);
		LayoutInflater.from(context).inflate(R.layout.slide_view_merge, this);
		contentHolder = (ViewGroup) findViewById(R.id.view_content);
		holder = findViewById(R.id.holder);
	}

	public void setContentView(View view) {
		contentHolder.removeAllViews();
		contentHolder.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}

	/** 收起删除按钮 */
	public void shrink() {
		// An already closed row does nothing, so the listener is not told OFF again.
		if (getScrollX() != 0) {
			smoothScrollTo(0);
			notifySlide(SLIDE_STATUS_OFF);
		}
	}

	/**
	 * 处理一次触摸：按下记录位置，移动时跟手横向滚动，抬起时按已滑出的距离展开或收起。
	 */
	public void onRequireTouchEvent(MotionEvent event) {
		float x = event.getX();
		int holderWidth = holder.getWidth();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A touch during the settle animation stops it so dragging continues from where the
			// content is.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left raises scrollX: at scroll 0, lastX 300 and x 260 give 40,
			// then clamped to the holder width, e.g. 120.
			int target = (int) (getScrollX() + lastX - x);
			target = Math.max(0, Math.min(holderWidth, target));
			if (target != getScrollX()) {
				scrollTo(target, 0);
				notifySlide(SLIDE_STATUS_START_SCROLL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// With a 120 px holder a release at 61 opens and at 60 closes; a zero-width holder
			// never opens.
			boolean open = holderWidth > 0 && getScrollX() > holderWidth / 2;
			smoothScrollTo(open ? holderWidth : 0);
			notifySlide(open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF);
			break;
		default:
			break;
		}
		lastX = x;
	}

	private void notifySlide(int status) {
		if (onSlideListener != null) {
			onSlideListener.onSlide(this, status);
		}
	}

	private void smoothScrollTo(int destX) {
		int scrollX = getScrollX();
		// Duration is 2 ms per pixel, e.g. 120 px takes 240 ms.
		scroller.startScroll(scrollX, 0, destX - scrollX, 0, Math.abs(destX - scrollX) * 2);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// While the Scroller runs, each frame applies its position and schedules the next frame.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}
}
