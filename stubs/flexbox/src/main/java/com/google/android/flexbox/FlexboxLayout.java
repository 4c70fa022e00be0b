package com.google.android.flexbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for flexbox's FlexboxLayout: the versions of flexbox that are served need AndroidX,
 * which cannot sit beside support library 28 in this app. It keeps only what the app uses: a
 * layout, inflated from XML, that places its children left to right in rows and
 * starts a new row when the next child does not fit in the remaining width. Children keep their
 * own measured size and margins.
 */
public class FlexboxLayout extends ViewGroup {

  public FlexboxLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int horizontalPadding = getPaddingLeft() + getPaddingRight();
    int verticalPadding = getPaddingTop() + getPaddingBottom();
    int maxRowWidth = widthMode == MeasureSpec.UNSPECIFIED
        ? Integer.MAX_VALUE
        : MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding;

    int rowWidth = 0;
    int rowHeight = 0;
    int widestRow = 0;
    int totalHeight = 0;
    int childState = 0;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child.getVisibility() == GONE) {
        continue;
      }
      measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
      MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
      int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
      int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
      // A child that does not fit goes to a new row, unless it is the first of its row.
      if (rowWidth > 0 && rowWidth + childWidth > maxRowWidth) {
        widestRow = Math.max(widestRow, rowWidth);
        totalHeight += rowHeight;
        rowWidth = 0;
        rowHeight = 0;
      }
      rowWidth += childWidth;
      rowHeight = Math.max(rowHeight, childHeight);
      childState = combineMeasuredStates(childState, child.getMeasuredState());
    }
    widestRow = Math.max(widestRow, rowWidth);
    totalHeight += rowHeight;

    int width = Math.max(widestRow + horizontalPadding, getSuggestedMinimumWidth());
    int height = Math.max(totalHeight + verticalPadding, getSuggestedMinimumHeight());
    setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, childState),
        resolveSizeAndState(height, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    int rowStart = getPaddingLeft();
    int rowEnd = right - left - getPaddingRight();
    int x = rowStart;
    int y = getPaddingTop();
    int rowHeight = 0;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child.getVisibility() == GONE) {
        continue;
      }
      MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
      int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
      int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
      if (x > rowStart && x + childWidth > rowEnd) {
        x = rowStart;
        y += rowHeight;
        rowHeight = 0;
      }
      int childLeft = x + lp.leftMargin;
      int childTop = y + lp.topMargin;
      child.layout(childLeft, childTop,
          childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
      x += childWidth;
      rowHeight = Math.max(rowHeight, childHeight);
    }
  }

  @Override
  public LayoutParams generateLayoutParams(AttributeSet attrs) {
    return new MarginLayoutParams(getContext(), attrs);
  }

  @Override
  protected LayoutParams generateDefaultLayoutParams() {
    return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  }

  @Override
  protected LayoutParams generateLayoutParams(LayoutParams p) {
    if (p instanceof MarginLayoutParams) {
      return new MarginLayoutParams((MarginLayoutParams) p);
    }
    return new MarginLayoutParams(p);
  }

  @Override
  protected boolean checkLayoutParams(LayoutParams p) {
    return p instanceof MarginLayoutParams;
  }
}
