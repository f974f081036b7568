package via.rider.components.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

/**
 * A point-of-interest marker built as an ordinary view and handed to the map as a bitmap: the
 * subclass inflates its layout and fills it, then {@link #getBitmap()} measures the view at its
 * wrapped size and draws it.
 */
public abstract class PoiIconView extends FrameLayout {

    public PoiIconView(Context context) {
        this(context, null);
    }

    public PoiIconView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(getLayoutResId(), this, true);
        onViewsInflated();
    }

    @LayoutRes
    protected abstract int getLayoutResId();

    /** Looks up the child views once the layout is inflated. */
    protected abstract void onViewsInflated();

    /**
     * The view as it would be drawn at its wrapped size. A view that measures empty still gives a
     * 1x1 bitmap, since the map cannot take an empty one.
     */
    public Bitmap getBitmap() {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        int width = Math.max(1, getMeasuredWidth());
        int height = Math.max(1, getMeasuredHeight());
        layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The color for a "#RRGGBB" string, or null when it is missing or cannot be parsed. */
    @Nullable
    protected static Integer parseColor(@Nullable String color) {
        if (color == null) {
            return null;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
