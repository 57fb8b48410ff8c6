/*
 * Draws a pill-shaped grey track, a blue fill for currentCount out of maxCount, and at the right
 * end a percentage from current out of maxCount, which can differ from the fill. fraction clamps
 * both ratios to 0–1 and gives 0 while maxCount is not positive.
 */
package com.solnevik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 存储空间条：按 currentCount / maxCount 画出已占用的部分，并在条内写出 current 占 maxCount 的百分比。
 */
public class SpringProgressView extends View {

	private float maxCount;
	private float currentCount;
	private float current;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SpringProgressView(Context context) {
		super(context);
	}

	public SpringProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpringProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** 条的总量 */
	public void setMaxCount(float maxCount) {
		this.maxCount = maxCount;
		invalidate();
	}

	/** 条上画出的已占用量 */
	public void setCurrentCount(float currentCount) {
		this.currentCount = currentCount;
		invalidate();
	}

	/** 条内百分比文字的数值 */
	public void setCurrent(float current) {
		this.current = current;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth();
		float h = getHeight();
		float radius = h / 2f;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.parseColor("#e0e0e0"));
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, radius, radius, paint);

		float fraction = fraction(currentCount);
		if (fraction > 0) {
			paint.setColor(Color.parseColor("#2d9bf0"));
			// The fill is at least h wide so a tiny fraction still draws a round cap: w 300, h 20,
			// fraction 0.02 gives 6, widened to 20.
			rect.set(0, 0, Math.max(w * fraction, h), h);
			canvas.drawRoundRect(rect, radius, radius, paint);
		}

		paint.setColor(Color.parseColor("#333333"));
		paint.setTextSize(h * 0.6f);
		// Example: current 3.5 with maxCount 16 gives 0.21875, shown as 22%.
		String text = Math.round(fraction(current) * 100) + "%";
		float textWidth = paint.measureText(text);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Right-aligned with a one-radius margin; the baseline term centres the text vertically.
		canvas.drawText(text, w - textWidth - radius, (h - fm.ascent - fm.descent) / 2f, paint);
	}

	private float fraction(float value) {
		if (maxCount <= 0) {
			return 0;
		}
		return Math.max(0f, Math.min(1f, value / maxCount));
	}
}
