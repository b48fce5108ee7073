/*
 * Draws a progress bar in the paint's color and redraws it whenever the color or the progress
 * changes.
 */
package com.evvevia.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A thin bar filled from the left to the given progress (0 to 100).
 */
public class ProgressView extends View {
	private Paint paint = new Paint();
	private int progress;

	public ProgressView(Context context) {
		super(context);
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The width is scaled as a float, so width 200 at progress 30 fills 60 pixels. Values
		// outside 0 to 100 are not clamped.
		canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
	}
}
