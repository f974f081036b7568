/*
 * Nested scroll view that can cap its own height: the cap comes from the first styleable attribute
 * at inflation or from setMaxHeight, and onMeasure turns a positive cap into an AT_MOST height
 * spec before the normal measurement.
 */
package via.rider.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import via.rider.Styleable;

public class MaxHeightNestedScrollView extends NestedScrollView {

    private int maxHeight = -1;

    public MaxHeightNestedScrollView(@NonNull Context context,
                                     @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightNestedScrollView(@NonNull Context context,
                                     @Nullable AttributeSet attrs,
                                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    private void readAttributes(@NonNull Context context,
                                @Nullable AttributeSet attrs,
                                int defStyleAttr) {
        TypedArray typedAttributes = context.obtainStyledAttributes(attrs, Styleable.MaxHeightNestedScrollView,
                defStyleAttr, 0);
        // A missing attribute yields 0, which onMeasure treats as no cap.
        maxHeight = typedAttributes.getDimensionPixelSize(0, 0);
        typedAttributes.recycle();
    }

    /**
     * @return max height value of scroll view in pixels.
     * -1 by default.
     */
    public int getMaxHeight() {
        return maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpec = heightMeasureSpec;
        // The parent's spec is replaced outright, so a cap of 500 gives at most 500 pixels even if
        // the parent allowed 800 or asked for an exact height; zero or negative caps leave the
        // spec unchanged.
        if (maxHeight > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    /**
     * @param maxHeightPx - max height value of scroll view in pixels.
     */
    public void setMaxHeight(int maxHeightPx) {
        this.maxHeight = maxHeightPx;
    }
}
