/*
 * Arranges children in a grid whose column count comes from the available width divided by the
 * item width. Measuring and layout walk the children in the same order and skip GONE ones the same
 * way, so each child is placed in the row and column where its height was counted. Each row is as
 * tall as its tallest child. The first and last columns sit against the padding, and the leftover
 * width is split equally among the gaps between columns.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

/**
 * Lays its children out in rows of equal cells, fitting as many cells of the item width in a row as
 * the width allows and spreading the spare space between them.
 */
public class SmartGridLayout extends ViewGroup {
    private int _itemWidth;

    public SmartGridLayout(Context context) {
        this(context, null);
    }

    public SmartGridLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** The width of each cell, in pixels. */
    public void setItemWidth(int itemWidth) {
        _itemWidth = itemWidth;
        requestLayout();
    }

    private int columnCount(int width) {
        // Integer division rounds down: 1000 px with 300 px items gives 3 columns, while an unset
        // item width or a width narrower than one item still gives 1.
        return _itemWidth <= 0 ? 1 : Math.max(1, width / _itemWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int columns = columnCount(width);
        // A cell is never wider than the content, so an item wider than the layout is shrunk to
        // fit.
        int cellWidth = _itemWidth > 0 ? Math.min(_itemWidth, width) : width;
        int height = 0;
        int rowHeight = 0;
        int column = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children get the exact cell width but an unbounded height, so each one reports its
            // natural height.
            child.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            // A full row adds its tallest child to the total and starts a new row.
            if (++column == columns) {
                height += rowHeight;
                rowHeight = 0;
                column = 0;
            }
        }
        // Adds the last, partly filled row; if the last row was exactly full, rowHeight is already
        // 0.
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        // The width is taken from the spec as is, while resolveSize reconciles the height with the
        // parent's constraint.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int columns = columnCount(width);
        int cellWidth = _itemWidth > 0 ? Math.min(_itemWidth, width) : width;
        // Spare width is split among the gaps: 1000 px with 3 columns of 300 gives (1000 - 900) /
        // 2 = 50 px each; a single column has no gap.
        int gap = columns > 1 ? (width - columns * cellWidth) / (columns - 1) : 0;
        int top = getPaddingTop();
        int rowHeight = 0;
        int column = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int left = getPaddingLeft() + column * (cellWidth + gap);
            // Uses the sizes from onMeasure, so the cell width computed there must match the one
            // computed here.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            if (++column == columns) {
                top += rowHeight;
                rowHeight = 0;
                column = 0;
            }
        }
    }
}
