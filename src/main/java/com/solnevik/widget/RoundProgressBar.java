/*
 * Draws a grey ring, a blue arc for progress out of 100 starting at the top and running clockwise,
 * and the percentage centred inside; geometry is recomputed from the view size on each draw.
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
 * 圆形进度：灰色圆环上画出 progress（0-100）对应的圆弧，中间写百分比。
 */
public class RoundProgressBar extends View {

	private static final int MAX = 100;
	private int progress;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public synchronized void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(MAX, progress));
		// postInvalidate lets setProgress be called off the UI thread; the value is clamped first,
		// e.g. 150 to 100.
		postInvalidate();
	}

	public synchronized int getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		// Stroke is a tenth of the shorter side, at least 2 px; a 200 px view gets stroke 20 and
		// radius 80, keeping the centred stroke inside the view.
		float stroke = Math.max(2f, size / 10f);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = size / 2f - stroke;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.parseColor("#d8d8d8"));
		canvas.drawCircle(cx, cy, r, paint);

		paint.setColor(Color.parseColor("#2d9bf0"));
		oval.set(cx - r, cy - r, cx + r, cy + r);
		// -90 degrees is twelve o'clock; progress 25 sweeps 90 degrees.
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.parseColor("#333333"));
		paint.setTextSize(r * 0.7f);
		String text = progress + "%";
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Shifting the baseline by half of ascent plus descent centres the text vertically.
		canvas.drawText(text, cx - paint.measureText(text) / 2f, cy - (fm.ascent + fm.descent) / 2f, paint);
	}
}
