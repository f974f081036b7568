/*
 * Draws one row or one column of equal filled circles, centered along the view's length, with as
 * many circles as fit. The constructor reads spacing, radius, color and orientation from styled
 * attributes once and builds the paint. onDraw works out the count and start offset from the
 * current size on every draw. setDotsColorResource changes the paint color and asks for a redraw.
 */
package via.rider.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import via.rider.AttributeIds;

public class CirclesView extends View {

    /**
     * This orientation value lays the circles out as a row and is also the fallback when the
     * attribute is absent; as an uninitialized static int it is 0.
     */
    public static int defaultOrientation;

    private int orientation;

    private int color;

    private float radius;
    private float spacing;

    private Paint paint;

    public CirclesView(Context context, AttributeSet set) {
        super(context, set);

        TypedArray ta = context.getTheme().obtainStyledAttributes(set, AttributeIds.attrSetUpperW, 0, 0);

        try {
            // If the attribute is unset, spacing and radius both fall back to 5 pixels.
            spacing = ta.getDimensionPixelSize(1, 5);
            radius = ta.getDimensionPixelOffset(3, 5);
            color = ta.getColor(0, Color.BLACK);
            orientation = ta.getInt(2, defaultOrientation);
        } finally {
            ta.recycle();
        }

        paint = new Paint();
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float diameter = radius * 2;

        // The default orientation lays the dots out horizontally
        if (orientation == defaultOrientation) {
            // n circles fit when n*diameter + (n-1)*spacing <= width; e.g. width 110, radius 5 and
            // spacing 5 give (110+5)/(10+5) = 7.67, which truncates to 7.
            int count = (int) ((getWidth() + spacing) / (diameter + spacing));

            // Half of the leftover space, so the row is centered: 110 - 70 - 30 = 10, giving an
            // offset of 5 and a first center at 10.
            float offset = (getWidth() - count * diameter - (count - 1) * spacing) * 0.5f;

            for (int i = 0; i < count; i++) {
                canvas.drawCircle(
                        offset + diameter * i + spacing * i + radius,
                        getHeight() * 0.5f, radius, paint);
            }
        } else {
            // The same fit and centering as the row, using height along a column centered
            // horizontally.
            int count = (int) ((getHeight() + spacing) / (diameter + spacing));

            float offset = (getHeight() - count * diameter - (count - 1) * spacing) * 0.5f;

            for (int i = 0; i < count; i++) {
                canvas.drawCircle(
                        getWidth() * 0.5f, offset + diameter * i + spacing * i + radius,
                        radius, paint);
            }
        }
    }

    public void setDotsColorResource(int preferredColor) {
        this.color = ContextCompat.getColor(getContext(),preferredColor);
        paint.setColor(color);
        invalidate();
    }
}
