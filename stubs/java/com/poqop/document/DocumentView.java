// Stand-in for the poqop/VuDroid PDF viewer's com.poqop.document.DocumentView. Nothing renders
// page contents here (that is native MuPDF): the view lays out the document's pages as blank
// sheets under each other, each marked with its number, scrolls through them by touch (fling too),
// zooms on double tap, and marks the current page "n/N" in its corner.
package com.poqop.document;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.poqop.document.events.ZoomListener;
import com.poqop.document.models.CurrentPageModel;
import com.poqop.document.models.DecodingProgressModel;
import com.poqop.document.models.ZoomModel;

/**
 * Takes its page count from the DecodeService and its scale from the ZoomModel, puts page i at
 * margin + i × (sheet height + margin), and tells CurrentPageModel the page under the view's
 * middle as it scrolls, or the page goToPage chose; a goToPage before layout waits in pendingPage
 * until onSizeChanged. Unlike VuDroid's DocumentView, it requests no decoded pages from the
 * service.
 */
public class DocumentView extends View implements ZoomListener {

	/** Height / width of a sheet (ISO A paper). */
	private static final float SHEET_RATIO = 1.4142f;

	private final ZoomModel zoomModel;
	private final DecodingProgressModel progressModel;
	private final CurrentPageModel currentPageModel;
	private final GestureDetector gestureDetector;
	private final OverScroller scroller;
	private final Paint sheetPaint = new Paint();
	private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint badgeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int margin;
	private DecodeService decodeService;
	private boolean shown;
	private int currentPage;
	private int pendingPage = -1;
	/** True while the view itself scrolls to a page, which then is the current one. */
	private boolean scrollingToPage;

	public DocumentView(Context context, ZoomModel zoomModel, DecodingProgressModel progressModel,
			CurrentPageModel currentPageModel) {
		super(context);
		this.zoomModel = zoomModel;
		this.progressModel = progressModel;
		this.currentPageModel = currentPageModel;
		margin = dp(8);
		scroller = new OverScroller(context);
		setBackgroundColor(Color.GRAY);
		sheetPaint.setColor(Color.WHITE);
		numberPaint.setColor(Color.LTGRAY);
		numberPaint.setTextAlign(Paint.Align.CENTER);
		numberPaint.setTextSize(dp(48));
		badgePaint.setColor(0xCC000000);
		badgeTextPaint.setColor(Color.WHITE);
		badgeTextPaint.setTextAlign(Paint.Align.CENTER);
		badgeTextPaint.setTextSize(dp(14));
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				scrollTo(getScrollX() + (int) distanceX, getScrollY() + (int) distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				scroller.fling(getScrollX(), getScrollY(), (int) -velocityX, (int) -velocityY, 0, maxScrollX(), 0,
						maxScrollY());
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				DocumentView.this.zoomModel.setZoom(DocumentView.this.zoomModel.getZoom() > 1f ? 1f : 2f);
				return true;
			}
		});
	}

	public void setDecodeService(DecodeService decodeService) {
		this.decodeService = decodeService;
	}

	/** Throws when no PDF with pages is open. */
	public void checkPdf() {
		if (decodeService == null || decodeService.getPageCount() <= 0) {
			throw new IllegalStateException("no PDF document with pages is open");
		}
	}

	/** Shows the open document from its first page. */
	public void showDocument() {
		shown = true;
		progressModel.setCurrentlyDecoding(0);
		goToPage(0);
	}

	/** Scrolls to the page (0-based) and makes it the current page. */
	public void goToPage(int pageIndex) {
		int index = Math.max(0, Math.min(pageIndex, pageCount() - 1));
		currentPage = index;
		if (getWidth() == 0) {
			pendingPage = index;
		} else {
			scroller.forceFinished(true);
			scrollToPage(index);
		}
		currentPageModel.setCurrentPageIndex(index);
		invalidate();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	@Override
	public void zoomChanged(float newZoom, float oldZoom) {
		// Keeps the current page at the top and the same part of the sheet in the middle.
		int centerX = (int) ((getScrollX() + getWidth() / 2f) * newZoom / oldZoom);
		scrollingToPage = true;
		scrollTo(centerX - getWidth() / 2, pageTop(currentPage) - margin);
		scrollingToPage = false;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(Math.max(0, Math.min(x, maxScrollX())), Math.max(0, Math.min(y, maxScrollY())));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (!shown || pageCount() == 0) {
			return;
		}
		// The current page is the one under the middle of the view.
		int middle = t + getHeight() / 2 - margin;
		int page = Math.max(0, Math.min(middle / pageStride(), pageCount() - 1));
		if (page != currentPage && !scrollingToPage) {
			currentPage = page;
			currentPageModel.setCurrentPageIndex(page);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (pendingPage >= 0 && w > 0) {
			scrollToPage(pendingPage);
			pendingPage = -1;
		} else {
			scrollTo(getScrollX(), getScrollY());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = pageCount();
		if (!shown || count == 0 || getWidth() == 0) {
			return;
		}
		int stride = pageStride();
		int first = Math.max(0, (getScrollY() - margin) / stride);
		int last = Math.min(count - 1, (getScrollY() + getHeight()) / stride);
		float textOffset = (numberPaint.descent() + numberPaint.ascent()) / 2;
		for (int i = first; i <= last; i++) {
			int top = pageTop(i);
			canvas.drawRect(margin, top, margin + sheetWidth(), top + sheetHeight(), sheetPaint);
			canvas.drawText(String.valueOf(i + 1), margin + sheetWidth() / 2f, top + sheetHeight() / 2f - textOffset,
					numberPaint);
		}
		String label = (currentPage + 1) + "/" + count;
		float w = badgeTextPaint.measureText(label) + dp(16);
		float h = dp(28);
		float right = getScrollX() + getWidth() - margin;
		float top = getScrollY() + margin;
		canvas.drawRoundRect(new RectF(right - w, top, right, top + h), dp(6), dp(6), badgePaint);
		canvas.drawText(label, right - w / 2, top + h / 2 - (badgeTextPaint.descent() + badgeTextPaint.ascent()) / 2,
				badgeTextPaint);
	}

	private void scrollToPage(int index) {
		scrollingToPage = true;
		scrollTo(getScrollX(), pageTop(index) - margin);
		scrollingToPage = false;
	}

	private int pageCount() {
		return decodeService == null ? 0 : decodeService.getPageCount();
	}

	private int sheetWidth() {
		return (int) ((getWidth() - 2 * margin) * zoomModel.getZoom());
	}

	private int sheetHeight() {
		return (int) (sheetWidth() * SHEET_RATIO);
	}

	private int pageStride() {
		return Math.max(1, sheetHeight() + margin);
	}

	private int pageTop(int index) {
		return margin + index * pageStride();
	}

	private int maxScrollX() {
		return Math.max(0, sheetWidth() + 2 * margin - getWidth());
	}

	private int maxScrollY() {
		return Math.max(0, margin + pageCount() * pageStride() - getHeight());
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
