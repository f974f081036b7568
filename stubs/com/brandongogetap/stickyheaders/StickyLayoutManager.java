// Stand-in for StickyHeaders (com.brandongogetap:stickyheaders), which Maven Central doesn't serve.
// A vertical LinearLayoutManager whose adapter items that implement StickyHeader are headers: once the current
// section's header row scrolls off the top, a copy of it stays drawn at the top, pushed up by the next header.
package com.brandongogetap.stickyheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brandongogetap.stickyheaders.exposed.StickyHeader;
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;

import java.util.List;

public class StickyLayoutManager extends LinearLayoutManager {
    private final StickyHeaderHandler headerHandler;
    private RecyclerView.ViewHolder header;
    private int headerPosition = RecyclerView.NO_POSITION;

    /**
     * The pinned header is only painted onto the canvas over the list in this stub, so it takes no
     * touches, unlike the library, which attaches the header as a real view over the list.
     */
    private final RecyclerView.ItemDecoration pinnedHeader = new RecyclerView.ItemDecoration() {
        @Override
        public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int position = headerAtOrBefore(findFirstVisibleItemPosition());
            View row = position == RecyclerView.NO_POSITION ? null : findViewByPosition(position);
            if (position == RecyclerView.NO_POSITION || (row != null && row.getTop() >= getPaddingTop())) {
                return;
            }
            View view = bindHeader(parent, position);
            int top = getPaddingTop();
            View next = findViewByPosition(headerAfter(position));
            if (next != null && next.getTop() < top + view.getHeight()) {
                top = next.getTop() - view.getHeight();
            }
            canvas.save();
            canvas.translate(getPaddingLeft(), top);
            view.draw(canvas);
            canvas.restore();
        }
    };

    public StickyLayoutManager(Context context, StickyHeaderHandler headerHandler) {
        super(context);
        this.headerHandler = headerHandler;
    }

    private boolean isHeader(List<?> data, int position) {
        return position >= 0 && position < data.size() && data.get(position) instanceof StickyHeader;
    }

    private int headerAtOrBefore(int position) {
        List<?> data = headerHandler.getAdapterData();
        for (int i = position; data != null && i >= 0; i--) {
            if (isHeader(data, i)) return i;
        }
        return RecyclerView.NO_POSITION;
    }

    private int headerAfter(int position) {
        List<?> data = headerHandler.getAdapterData();
        for (int i = position + 1; data != null && i < data.size(); i++) {
            if (isHeader(data, i)) return i;
        }
        return RecyclerView.NO_POSITION;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private View bindHeader(RecyclerView parent, int position) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        int type = adapter.getItemViewType(position);
        if (header == null || header.getItemViewType() != type) {
            header = adapter.createViewHolder(parent, type);
            headerPosition = RecyclerView.NO_POSITION;
        }
        if (headerPosition != position) {
            adapter.bindViewHolder(header, position);
            headerPosition = position;
            View view = header.itemView;
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, width, view.getMeasuredHeight());
        }
        return header.itemView;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        headerPosition = RecyclerView.NO_POSITION;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        view.addItemDecoration(pinnedHeader);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        view.removeItemDecoration(pinnedHeader);
        super.onDetachedFromWindow(view, recycler);
    }
}
