/*
 * Lays out children left to right in rows, wrapping to a new row when the next child no longer
 * fits the remaining width. onMeasure does all the placement work: it measures each child, stores
 * the child's size and position in its BrickLayoutParams, and adds up row heights up to maxLines.
 * onLayout then only places children at those stored positions. brickGap and maxLines come from
 * the uik_brickGap and uik_brickMaxLines attributes.
 */
package com.evvevia.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evvevia.sdk.R;

public class BrickLayout extends ViewGroup {

    /**
     * Pixels added after every child horizontally and to every row's height.
     */
    private int brickGap = 0;
    /**
     * Rows beyond this count are still positioned but are not counted in the measured height.
     */
    private int maxLines = Integer.MAX_VALUE;

    public BrickLayout(Context context) {
        this(context, null);
    }

    public BrickLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrickLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BrickLayout, defStyle, 0);
        if (null != array) {
            maxLines = array.getInt(R.styleable.BrickLayout_uik_brickMaxLines, maxLines);
            brickGap = array.getDimensionPixelSize(R.styleable.BrickLayout_uik_brickGap, brickGap);
            array.recycle();
        }
    }

    /**
     * Every child gets fresh BrickLayoutParams built from its params, so the casts in onMeasure
     * and onLayout always succeed.
     */
    @Override
    public void addView(View child, int index, LayoutParams params) {
        super.addView(child, index, new BrickLayoutParams(params));

    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new BrickLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns plain LayoutParams that read width and height from XML; addView then converts them.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams lp) {
        return new LayoutParams(lp);
    }

    /**
     * Uses positionX and positionY from the last onMeasure, relative to this view's top-left
     * corner with no padding added, and the measured size stored in lp.width and lp.height.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            if (v.getVisibility() == GONE) continue;

            BrickLayoutParams lp = (BrickLayoutParams) v.getLayoutParams();
            int left = lp.positionX;
            int top = lp.positionY;
            v.layout(left, top, left + lp.width, top + lp.height);
        }
    }

    /**
     * Each child is measured with at most the parent's width, and the parent's height spec is
     * passed through unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidthParent = MeasureSpec.getSize(widthMeasureSpec);
        int childMeasureSpec = MeasureSpec.makeMeasureSpec(
                sizeWidthParent, MeasureSpec.AT_MOST);

        int childCount = getChildCount();

        int width = 0;
        int totalHeight = 0;
        int height = 0;
        int lineHeight = 0;

        int totalLine = 1;

        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() == GONE) continue;
            childView.measure(childMeasureSpec, heightMeasureSpec);

            BrickLayoutParams lp = (BrickLayoutParams) childView.getLayoutParams();
            lp.height = childView.getMeasuredHeight();
            lp.width = childView.getMeasuredWidth();

            // 如果不够，则换行，累加所占高度
            if (sizeWidthParent - width < lp.width) {
                // Example with width 300, gap 10 and three children of 100x40. The first two sit
                // at x 0 and x 110, and width reaches 220, leaving 80. The third child needs 100,
                // so it wraps to x 0, y 50, because a row is 40 plus the gap. The gap after a
                // row's last child counts against the remaining space.
                height += lineHeight;
                width = 0;
                lineHeight = 0;
                totalLine++;
            }
            // 设置在容器中的位置
            lp.positionX = width;
            // Only the top margin moves the child; positionX ignores the left margin.
            lp.positionY = height + lp.topMargin;

            lineHeight = Math.max(lineHeight, lp.height + lp.topMargin + lp.bottomMargin + brickGap);// 计算最大行高
            width += lp.width + brickGap;// 累加宽度

            // 只计入不超过最大行数的行高
            if (totalLine <= maxLines) {
                // In the example above the height is 100 for two rows. With maxLines 1 it stays
                // 50, and the third child lies below the measured bottom.
                totalHeight = height + lineHeight;
            }
        }
        // The width is always the spec size, whatever the mode. With no visible children the
        // height is 0.
        setMeasuredDimension(sizeWidthParent, totalHeight);
    }

    /**
     * Carries the position computed in onMeasure over to onLayout.
     */
    public static class BrickLayoutParams extends MarginLayoutParams {

        int positionX = 0;
        int positionY = 0;

        public BrickLayoutParams(int width, int height) {
            super(width, height);
        }

        public BrickLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public BrickLayoutParams(LayoutParams source) {
            super(source);
        }
    }
}
