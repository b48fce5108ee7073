/*
 * Draws the letter index in equal slices of the view's height and maps the height of a touch to a
 * slice index. The listener hears only when the slice changes during a gesture, and the choice
 * resets when the finger lifts.
 */
package com.evvevia.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A column of the letters A to Z and "#"; touching it reports the letter under the finger.
 */
public class SideBar extends View {
	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	public interface OnLetterChangedListener {
		void onLetterChanged(String letter);
	}

	private OnLetterChangedListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The index reported last in the current gesture, or -1 when none has been reported.
	 */
	private int chosen = -1;

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
	}

	public void setOnTouchingLetterChangedListener(OnLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float letterHeight = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			// Each letter's baseline sits at the bottom of its slice, raised by the descent, so
			// the letters stay inside their own slices.
			canvas.drawText(LETTERS[i], getWidth() / 2f, letterHeight * (i + 1) - paint.descent(), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// For example, height 540 and y 110 give 110 / 540 * 27 = 5.5, which is cut to 5, the
		// letter F. A touch slightly above the top casts to 0 and reports A.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Resetting lets the same letter be reported again on the next touch.
			chosen = -1;
		} else if (index != chosen && index >= 0 && index < LETTERS.length) {
			chosen = index;
			if (listener != null) {
				listener.onLetterChanged(LETTERS[index]);
			}
		}
		// Returning true keeps the later move events of the gesture coming to this view.
		return true;
	}
}
