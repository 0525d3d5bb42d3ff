/*
 * Draws a stroked ring and a plus sign centred in the bounds, sized from the bounds' smaller side.
 * The constructor's width and height only set the intrinsic size used for layout.
 */
package com.peltatix.crm.utils;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The "+" tag of a number that is not a customer yet: a green ring with a plus sign, the size of
 * the customer's tag circle.
 */
public class PlusBac extends Drawable {

    private static final int GREEN = 0xFF2BB673;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int width;
    private final int height;

    public PlusBac(int width, int height) {
        this.width = width;
        this.height = height;
        paint.setColor(GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float size = Math.min(b.width(), b.height());
        // For a 28 px square the stroke is 2 px, the radius 12 px and each arm 7 px; the stroke
        // never drops below 1 px.
        float stroke = Math.max(1f, size / 14f);
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        // Subtracting a whole stroke keeps the ring's outer edge half a stroke inside the bounds,
        // e.g. 13 px against 14.
        float radius = size / 2f - stroke;
        float arm = size / 4f;
        paint.setStrokeWidth(stroke);
        canvas.drawCircle(cx, cy, radius, paint);
        canvas.drawLine(cx - arm, cy, cx + arm, cy, paint);
        canvas.drawLine(cx, cy - arm, cx, cy + arm, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Anti-aliased strokes leave partly transparent pixels and the rest of the bounds
        // unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
