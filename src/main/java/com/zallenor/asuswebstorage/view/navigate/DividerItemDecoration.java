/*
 * Supplies a RecyclerView decoration that reserves space after each item and paints the theme's
 * list divider drawable into it. The constructor loads the drawable from the theme, getItemOffsets
 * reserves its height below or its width to the right of each item by orientation, and onDraw runs
 * the matching draw routine over the children currently laid out. With dividerHeight and
 * dividerWidth left at zero, the getters fall back to the drawable's intrinsic size.
 */
package com.zallenor.asuswebstorage.view.navigate;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Asks the theme for android:listDivider alone, so that drawable is at index 0 of the styled
     * attributes.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;

    /**
     * Zero or less means use the drawable's intrinsic size.
     */
    private int dividerHeight;

    private int dividerWidth;

    // 1 puts a divider below each item, 0 puts one to the right of each item
    private int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        // The TypedArray must be recycled once the drawable has been read from it.
        styledAttributes.recycle();
        setOrientation(orientation);
    }

    private int getDividerHeight() {
        if (dividerHeight <= 0) {
            return divider.getIntrinsicHeight();
        }
        return dividerHeight;
    }

    private int getDividerWidth() {
        if (dividerWidth <= 0) {
            return divider.getIntrinsicWidth();
        }
        return dividerWidth;
    }

    /**
     * The offset is added after the item, e.g. a divider 2 px high gives each item a 2 px bottom
     * gap in orientation 1.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == 1) {
            outRect.set(0, 0, 0, getDividerHeight());
        } else {
            outRect.set(0, 0, getDividerWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == 1) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    /**
     * Draws a strip spanning the padded height, starting right of each child: right edge 300,
     * right margin 8 and translationX 0.4 (rounds to 0) put left at 308.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
            final int right = left + getDividerWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * The strip spans the padded width, with its top taken from the child's top plus bottom margin
     * plus rounded translationY.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int top = child.getTop() + params.bottomMargin + Math.round(child.getTranslationY());
            final int bottom = top + getDividerHeight();
            divider.setBounds(left, top, right, bottom);
            // Alpha 0 is fully transparent, and the drawable object is shared, so the alpha stays
            // set for every later draw.
            divider.setAlpha(0);
            divider.draw(c);
        }
    }

    /**
     * Only 0 and 1 are accepted; any other value throws before the field changes.
     */
    public void setOrientation(int orientation) {
        if (orientation != 0 && orientation != 1) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

}
