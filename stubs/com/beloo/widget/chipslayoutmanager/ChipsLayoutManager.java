// Stand-in for ChipsLayoutManager (com.beloo.widget:ChipsLayoutManager), which Maven Central doesn't serve.
// Flows items left to right (right to left in RTL) into rows, wrapping when the width or the maximum views per row
// is reached; each item takes the child gravity vertically within its row. The default row strategy leaves rows
// as laid out, so withLastRow has nothing to change. All items are laid out; the list scrolls vertically.
package com.beloo.widget.chipslayoutmanager;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ChipsLayoutManager extends RecyclerView.LayoutManager {
    private int childGravity = Gravity.CENTER_VERTICAL;
    private boolean scrollingEnabled = true;
    private int maxViewsInRow = Integer.MAX_VALUE;
    private boolean withLastRow;
    private int scrollOffset;
    private int contentHeight;

    private ChipsLayoutManager() {}

    public static Builder newBuilder(Context context) {
        return new ChipsLayoutManager().new Builder();
    }

    public class Builder {
        public Builder setChildGravity(int gravity) {
            childGravity = gravity;
            return this;
        }

        public Builder setScrollingEnabled(boolean enabled) {
            scrollingEnabled = enabled;
            return this;
        }

        public Builder setMaxViewsInRow(int max) {
            maxViewsInRow = max;
            return this;
        }

        public Builder withLastRow(boolean withLastRow) {
            ChipsLayoutManager.this.withLastRow = withLastRow;
            return this;
        }

        public ChipsLayoutManager build() {
            return ChipsLayoutManager.this;
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        List<View> row = new ArrayList<>();
        int rowWidth = 0, rowHeight = 0, top = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int w = outerWidth(view), h = outerHeight(view);
            if (!row.isEmpty() && (rowWidth + w > width || row.size() >= maxViewsInRow)) {
                layoutRow(row, top, rowHeight, width);
                top += rowHeight;
                row.clear();
                rowWidth = rowHeight = 0;
            }
            row.add(view);
            rowWidth += w;
            rowHeight = Math.max(rowHeight, h);
        }
        layoutRow(row, top, rowHeight, width);
        contentHeight = top + rowHeight;
        int offset = scrollOffset;
        scrollOffset = 0;
        scrollVerticallyBy(offset, recycler, state);
    }

    private void layoutRow(List<View> row, int top, int rowHeight, int width) {
        boolean rtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int x = 0;
        for (View view : row) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int w = outerWidth(view), h = outerHeight(view);
            int dy;
            switch (childGravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.TOP: dy = 0; break;
                case Gravity.BOTTOM: dy = rowHeight - h; break;
                default: dy = (rowHeight - h) / 2;
            }
            int left = getPaddingLeft() + (rtl ? width - x - w : x) + lp.leftMargin;
            int y = getPaddingTop() + top + dy + lp.topMargin - scrollOffset;
            layoutDecorated(view, left, y, left + getDecoratedMeasuredWidth(view), y + getDecoratedMeasuredHeight(view));
            x += w;
        }
    }

    private int outerWidth(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
    }

    private int outerHeight(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollingEnabled && contentHeight > getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, contentHeight - (getHeight() - getPaddingTop() - getPaddingBottom()));
        int target = Math.max(0, Math.min(max, scrollOffset + dy));
        int moved = target - scrollOffset;
        scrollOffset = target;
        offsetChildrenVertical(-moved);
        return moved;
    }
}
