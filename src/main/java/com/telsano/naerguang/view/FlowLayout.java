/*
 * Arranges visible children left to right in rows and wraps to a new row when the next child would
 * pass the right padding edge. onMeasure and onLayout apply the same wrap rule, so the measured
 * size and the placement agree. onLayout also records the row count that getLines returns. setItem
 * replaces all children with tappable text items. Each item's click handler scans its siblings to
 * keep a single item checked.
 */
package com.telsano.naerguang.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out side by side and starts a new row when the width runs out. setItem fills
 * it with single-choice CheckableTextViews.
 */
public class FlowLayout extends ViewGroup {
    /**
     * Number of rows placed by the last onLayout; it is 0 before the first layout or when every
     * child is GONE.
     */
    private int lines;//上次布局的行数

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One item per title, the first one checked. A tap checks only the tapped item and reports it.
     */
    public void setItem(Context context, String[] titles, final OnItemClickListener listener) {
        // The old items are removed first, so calling setItem again replaces the list rather than
        // adding to it.
        removeAllViews();
        // 选中时红色，其他灰色
        ColorStateList colors = new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{0xFFFF4040, 0xFF666666});
        // Padding is given in dp and turned into pixels: at density 2, 12 dp becomes 24 px and 6
        // dp becomes 12 px.
        float density = context.getResources().getDisplayMetrics().density;
        int padH = (int) (12 * density);
        int padV = (int) (6 * density);
        for (int i = 0; i < titles.length; i++) {
            // The index is copied into a final local because the listener needs this item's own
            // index after the loop has moved on.
            final int pos = i;
            final CheckableTextView tv = new CheckableTextView(context);
            tv.setText(titles[i]);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setTextColor(colors);
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setPadding(padH, padV, padH, padV);
            // Only the first item starts checked; an empty titles array leaves the layout with no
            // children.
            tv.setChecked(i == 0);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap unchecks every other CheckableTextView and checks the tapped one,
                    // so one item stays checked however many taps come.
                    for (int j = 0; j < getChildCount(); j++) {
                        View child = getChildAt(j);
                        if (child instanceof CheckableTextView) {
                            ((CheckableTextView) child).setChecked(child == tv);
                        }
                    }
                    if (listener != null) {
                        listener.onItemClick(pos, tv);
                    }
                }
            });
            addView(tv);
        }
    }

    public int getLines() {
        return lines;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width gives no limit, so every child stays on one row.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int usedWidth = 0;
        int lineHeight = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            // Each child's width follows its layout params within this view's spec minus the
            // padding. The height is left unbounded, so the child takes its natural height.
            child.measure(getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int cw = child.getMeasuredWidth();
            // The x > 0 check keeps a child wider than the row on a row of its own instead of
            // wrapping before it. Example: with a max width of 300 and widths 120, 120 and 100,
            // the third child would need 340, so it starts row two, and usedWidth stays 240.
            if (x > 0 && x + cw > maxWidth) {//换行
                height += lineHeight;
                x = 0;
                lineHeight = 0;
            }
            x += cw;
            usedWidth = Math.max(usedWidth, x);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The last row has no wrap after it, so its height is added here.
        height += lineHeight;
        setMeasuredDimension(
                resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right edge in this view's own coordinates, inside the padding.
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // The first visible child opens row one without the wrap test, so lines is 1 as soon
            // as one child is placed.
            if (count == 0) {
                count = 1;
            } else if (x > getPaddingLeft() && x + cw > right) {//换行
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
                count++;
            }
            child.layout(x, y, x + cw, y + ch);
            x += cw;
            lineHeight = Math.max(lineHeight, ch);
        }
        lines = count;
    }

    public interface OnItemClickListener {
        void onItemClick(int pos, CheckableTextView view);
    }
}
