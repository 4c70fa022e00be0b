/*
 * Draws the bg_distance drawable scaled to the view's full height with its aspect ratio kept,
 * centered horizontally so any excess width is cropped equally on both sides.
 */
package com.estimote.apps.main.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.estimote.apps.main.R;

public class DistanceBackgroundView extends View {
    private final Drawable drawable;

    public DistanceBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);

        drawable = context.getResources().getDrawable(R.drawable.bg_distance);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: a 400x200 canvas and a 300x100 drawable give targetWidth 600 and offsetX 100,
        // so the bounds run from -100 to 500. A narrower result makes offsetX negative and leaves
        // equal margins instead. Integer division truncates both values.
        int targetWidth = canvas.getHeight() * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
        int offsetX = (targetWidth - canvas.getWidth()) / 2;
        drawable.setBounds(-offsetX, 0, targetWidth - offsetX, canvas.getHeight());
        drawable.draw(canvas);
    }
}
