/*
 * Draws the GradientDrawable background and then a rounded overlay whose lower part is filled in
 * the level color, with the filled height following the voice level. On the first draw, a bitmap
 * the size of the bounds is painted half-filled and wrapped in a BitmapShader. Each draw then
 * scales that shader vertically to move the fill boundary and paints it through a rounded
 * rectangle matching the corner radius. setVoice stores the level and requests a redraw.
 */
package com.zalterix.sdk.live.chat.ui.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;

public class VoiceDrawable extends GradientDrawable {

    /**
     * Fill fraction baked into the shader bitmap; a scale of 1 leaves that half fill as it is.
     */
    private static final float DEFAULT_LEVEL = 0.5f;

    /**
     * Filled fraction of the height measured from the bottom; draw treats 0 specially to show no
     * fill.
     */
    private float level = 0;
    private float radius;
    private Paint levelPaint;
    private Paint viewPaint;
    private Matrix shaderMatrix;
    private BitmapShader bitmapShader;

    public VoiceDrawable() {
        init();
    }

    private void init() {
        levelPaint = new Paint();
        levelPaint.setStyle(Paint.Style.FILL);

        viewPaint = new Paint();
        shaderMatrix = new Matrix();
    }

    @Override
    public void setCornerRadius(float radius) {
        super.setCornerRadius(radius);
        // Keeps a copy so draw can round the overlay with the same radius as the background.
        this.radius = radius;
    }

    public void setVoice(float level) {
        this.level = level;
        invalidateSelf();
    }

    public void setLevelColor(int color) {
        // Only affects the shader bitmap, which is built once on the first draw, so set the color
        // before then.
        levelPaint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect rect = getBounds();

        // Built lazily because the bounds are only known at draw time, and not rebuilt if they
        // change later; createBitmap rejects a zero width or height, so the first draw needs
        // non-empty bounds.
        if (bitmapShader == null) {
            initLevel(rect);
        }

        // Scaling about the top edge moves the fill boundary to height*0.5*scale, so the filled
        // fraction equals level: level 0.75 gives scale 0.5, the boundary sits at a quarter of the
        // height, and the bottom 75% is filled. Level 0 uses 100 to push the boundary far below
        // the bounds.
        float scale = level == 0 ? 100 : (1f - level) / DEFAULT_LEVEL;
        shaderMatrix.setScale(1f, scale, 0, DEFAULT_LEVEL);
        bitmapShader.setLocalMatrix(shaderMatrix);

        // Radius is capped at half the shorter side; for example, radius 30 on 100x40 bounds draws
        // with 20.
        float rad = Math.min(radius, Math.min(rect.width(), rect.height()) * 0.5f);
        canvas.drawRoundRect(new RectF(rect), rad, rad, viewPaint);
    }

    private void initLevel(Rect rect) {
        Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Fills only the lower half; CLAMP in y repeats the edge rows when the matrix stretches
        // this past the bounds.
        canvas.drawRect(rect.left, rect.top + rect.height() * 0.5f, rect.right, rect.bottom, levelPaint);

        bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        viewPaint.setShader(bitmapShader);
    }
}
