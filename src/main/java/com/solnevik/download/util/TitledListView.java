/*
 * Paints a fixed chapter header over a list whose adapter items are CourseWare. After the rows are
 * drawn, dispatchDraw asks chapterAt for the chapter name at the first visible position and draws
 * a bar with that text at the top. If the next row has a different chapter and its top has entered
 * the bar, the bar is moved up by the overlap.
 */
package com.solnevik.download.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solnevik.download.entity.CourseWare;

/**
 * 按章分组的课件列表：列表顶部固定显示第一条可见课件所属章的标题；
 * 下一章的第一条滚到顶部时，把当前标题向上推出。
 */
public class TitledListView extends ListView {

	private final Paint barPaint = new Paint();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Bar height and text inset are converted from dp to pixels once in the constructor, using the
	 * display density at that time.
	 */
	private final float barHeight;
	private final float padding;

	public TitledListView(Context context) {
		this(context, null);
	}

	public TitledListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		barHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
		padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		barPaint.setColor(Color.parseColor("#eeeeee"));
		textPaint.setColor(Color.parseColor("#555555"));
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Calling super first means the header is drawn on top of the rows, not under them.
		super.dispatchDraw(canvas);
		int first = getFirstVisiblePosition();
		String title = chapterAt(first);
		// No adapter, an out-of-range position, a non-CourseWare item or no child views all mean
		// no header is drawn.
		if (title == null || getChildCount() == 0) {
			return;
		}
		float offset = 0;
		String next = chapterAt(first + 1);
		// Child 1 is the row at first + 1. With a bar height of 90 px and that row's top at 60,
		// offset becomes -30 and the bar slides 30 px up; at a top of 90 or more the bar stays in
		// place.
		if (getChildCount() > 1 && next != null && !next.equals(title)) {
			float nextTop = getChildAt(1).getTop();
			if (nextTop < barHeight) {
				offset = nextTop - barHeight;
			}
		}
		// save and restore keep the translate from affecting later drawing on this canvas.
		canvas.save();
		canvas.translate(0, offset);
		canvas.drawRect(0, 0, getWidth(), barHeight, barPaint);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Font ascent is negative, so (barHeight - ascent - descent) / 2 centers the text box
		// vertically; with bar 90, ascent -30 and descent 8, the baseline is 56 and the text spans
		// 26 to 64, centered on 45.
		canvas.drawText(title, padding, (barHeight - fm.ascent - fm.descent) / 2f, textPaint);
		canvas.restore();
	}

	/**
	 * Returns the chapter name at position, or null when there is no adapter, position is outside
	 * 0 to count - 1, or the item is not a CourseWare.
	 */
	private String chapterAt(int position) {
		ListAdapter adapter = getAdapter();
		if (adapter == null || position < 0 || position >= adapter.getCount()) {
			return null;
		}
		Object item = adapter.getItem(position);
		return item instanceof CourseWare ? ((CourseWare) item).getChapterName() : null;
	}
}
