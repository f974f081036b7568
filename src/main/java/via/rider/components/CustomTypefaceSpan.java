/*
 * Drawing and measuring both go through one helper that swaps the paint's typeface, so the spanned
 * text is measured with the same font it is drawn with.
 */
package via.rider.components;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import androidx.annotation.NonNull;

/** Draws and measures the spanned text in the given typeface, keeping the style (bold/italic) the paint asks for. */
public class CustomTypefaceSpan extends MetricAffectingSpan {
    private final Typeface typeface;

    public CustomTypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint paint) {
        apply(paint, typeface);
    }

    @Override
    public void updateMeasureState(@NonNull TextPaint paint) {
        apply(paint, typeface);
    }

    private static void apply(Paint paint, Typeface typeface) {
        Typeface old = paint.getTypeface();
        int oldStyle = old == null ? 0 : old.getStyle();
        // Style bits the paint asks for that the new typeface lacks are faked. For example, paint
        // BOLD_ITALIC (3) with typeface ITALIC (2) gives 3 & ~2 = 1, so only bold is synthesized.
        // A null typeface counts as style 0.
        int fake = oldStyle & ~(typeface == null ? 0 : typeface.getStyle());
        if ((fake & Typeface.BOLD) != 0) paint.setFakeBoldText(true);
        // A negative skew slants the glyphs to the right, imitating italic.
        if ((fake & Typeface.ITALIC) != 0) paint.setTextSkewX(-0.25f);
        paint.setTypeface(typeface);
    }
}
