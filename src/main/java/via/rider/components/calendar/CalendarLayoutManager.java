package via.rider.components.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays out the rides calendar's months one per page: every month is exactly as wide (or, laid out
 * vertically, as tall) as the list itself, so a snap always shows one whole month.
 */
public class CalendarLayoutManager extends LinearLayoutManager {

    public CalendarLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return toPageSize(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context context, AttributeSet attrs) {
        return toPageSize(super.generateLayoutParams(context, attrs));
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return toPageSize(super.generateLayoutParams(lp));
    }

    /**
     * Params of another size are generated again, so the pages follow the list when it is resized.
     */
    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        if (!super.checkLayoutParams(lp)) {
            return false;
        }
        return getOrientation() == HORIZONTAL ? lp.width == getPageWidth() : lp.height == getPageHeight();
    }

    private RecyclerView.LayoutParams toPageSize(RecyclerView.LayoutParams lp) {
        if (getOrientation() == HORIZONTAL) {
            lp.width = getPageWidth();
        } else {
            lp.height = getPageHeight();
        }
        return lp;
    }

    private int getPageWidth() {
        return getWidth() - getPaddingStart() - getPaddingEnd();
    }

    private int getPageHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }
}
