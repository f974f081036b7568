/*
 * Fills a text view with a row of dots as long as its current width allows. The dot count is the
 * view width divided by the measured width of one "." drawn with the app's regular typeface at the
 * small text size. The row is rebuilt whenever the window gains focus, which happens after layout,
 * so the width is known.
 */
package via.rider.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import hinwech.neumunster.R;

import via.rider.ViaRiderApplication;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.FontUtils;

public class DotsTextView extends CustomTextView {
    private static final ViaLogger logger = ViaLogger.getLogger(DotsTextView.class);

    /**
     * Measures with a fresh Paint using typeface_regular and small_text_size, not this view's own
     * paint, so the count fits only when the view uses that same font and size.
     */
    private int measureTextWidth(String text) {
        Typeface tfLatoRegular = FontUtils.getTypeface(ViaRiderApplication.getInstance(), R.string.typeface_regular);
        Paint measurePaint = new Paint();
        measurePaint.setTypeface(tfLatoRegular);
        measurePaint.setTextSize(ViaRiderApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.small_text_size));
        return (int)measurePaint.measureText(text, 0, text.length());
    }

    private int getRequiredDotsNumber() {
        // Integer division drops any partial dot: a 300 px width with a 7 px dot gives 42 dots.
        return this.getWidth() / getWidthOfOneDot();
    }

    private int getWidthOfOneDot() {
        String oneLetter = ".";
        return measureTextWidth(oneLetter);
    }

    public void updateDots() {
        logger.debug("DOTS, updateDots");
        // Before the first layout there is no Layout yet, so no meaningful width exists and
        // nothing is changed.
        if (getLayout() == null) return;
        logger.debug("DOTS, updateDots OK");

        int requiredDotsNumber = getRequiredDotsNumber();

        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < requiredDotsNumber; i++) {
            dots.append(".");
        }

        setText(dots.toString());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            updateDots();
        }
    }

    protected DotsTextView() {
        super(ViaRiderApplication.getInstance());
    }

    public DotsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
