/*
 * A text view that applies a named typeface, caps the size of its compound drawables and can
 * rebalance its words across lines. The constructor reads the drawable-size attributes first, then
 * the font name and split flag, and falls back to the thin typeface when no font is given.
 * Drawable scaling runs once after the attributes are read and again whenever drawables are set
 * with intrinsic bounds, so drawables set both from XML and from code end up capped. When
 * splitting is enabled, onMeasure counts the lines the text needs at the measured width and
 * rewrites the text with the same number of words on each line.
 */
package via.rider.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;
import androidx.emoji2.viewsintegration.EmojiTextViewHelper;

import hinwech.neumunster.R;

import java.util.Objects;

import via.rider.AttributeIds;
import via.rider.interfaces.SizeChangeListener;
import via.rider.util.FontUtils;

public class CustomTextView extends AppCompatTextView {

    /**
     * Created on first use by getEmojiTextViewHelper, so overrides such as setFilters and
     * setAllCaps that can run before this constructor's body still find a helper.
     */
    private EmojiTextViewHelper emojiTextViewHelper;

    /**
     * Maximum drawable size in pixels: -1 when the attribute is absent, and any value of zero or
     * below leaves that dimension uncapped.
     */
    private int maxDrawableWidth;
    private int maxDrawableHeight;
    /**
     * Newline-free copy of the text last split in onMeasure; text equal to it is not split again.
     */
    private CharSequence lastMeasuredText;
    private boolean emojiHelperInitialized;
    private boolean splitTextEnabled;

    public CustomTextView(Context context) {
        this(context, null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Runs after super so the styled values are applied on top of the base setup; drawable
        // calls made by the base constructor see zero limits and scale nothing.
        readStyledAttributes(context, attrs, defStyle, 0);
        String fontName = null;

        if (attrs != null) {
            // Index 0 of fontAttrs holds the font name and index 2 the split flag, which defaults
            // to off.
            TypedArray arr = getContext().obtainStyledAttributes(attrs, AttributeIds.fontAttrs);
            fontName = (String) arr.getText(0);
            splitTextEnabled = arr.getBoolean(2, false);
            arr.recycle();
        }

        if (TextUtils.isEmpty(fontName)) {
            fontName = context.getString(R.string.typeface_thin);
        }

        applyFont(fontName);
    }

    public void applyFont(String name) {
        // Skipped in the layout editor preview, where isInEditMode is true.
        if (name != null && !isInEditMode()) {
            FontUtils.applyTypeface(getContext(), name, this);
        }
    }

    protected void readStyledAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // The guard installs the emoji transformation method only once, even if this method is
        // called again.
        if (!emojiHelperInitialized) {
            emojiHelperInitialized = true;
            getEmojiTextViewHelper().updateTransformationMethod();
        }

        TypedArray arr = context.obtainStyledAttributes(attrs, AttributeIds.drawableSizeAttrs, defStyle, defStyleRes);

        try {
            // Index 1 of drawableSizeAttrs is the width and index 0 is the height.
            maxDrawableWidth = arr.getDimensionPixelSize(1, -1);
            maxDrawableHeight = arr.getDimensionPixelSize(0, -1);
        } finally {
            arr.recycle();
        }

        if (maxDrawableWidth > 0 || maxDrawableHeight > 0) {
            scaleCompoundDrawables();
        }
    }

    /**
     * Shrinks the compound drawables' bounds to the configured maximum width and height,
     * keeping their aspect ratio.
     */
    private void scaleCompoundDrawables() {

        final Drawable[] drawables = getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable != null) {

                final Rect origBounds = drawable.copyBounds();

                // Height over width is kept so that capping one side scales the other: a 100x50
                // drawable with a width cap of 40 becomes 40x20, and a further height cap of 15
                // turns it into 30x15.
                final float height2WidthRatio = (float)origBounds.height() / (float) origBounds.width();

                float dWidth = origBounds.width();
                float dHeight = origBounds.height();

                if (maxDrawableWidth > 0 && dWidth > maxDrawableWidth) {
                    dWidth = maxDrawableWidth;
                    dHeight = dWidth * height2WidthRatio;
                }

                // The height cap is checked after the width cap, so when both apply the result
                // fits inside both.
                if (maxDrawableHeight > 0 && dHeight > maxDrawableHeight) {
                    dHeight = maxDrawableHeight;
                    dWidth = dHeight / height2WidthRatio;
                }

                // Only right and bottom move; the top-left corner of the existing bounds stays
                // fixed.
                origBounds.right = origBounds.left + Math.round(dWidth);
                origBounds.bottom = origBounds.top + Math.round(dHeight);

                drawable.setBounds(origBounds);
            }
        }

        // sets Drawable bounds to them
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    private EmojiTextViewHelper getEmojiTextViewHelper() {
        if (emojiTextViewHelper == null) {
            emojiTextViewHelper = new EmojiTextViewHelper(this);
        }
        return emojiTextViewHelper;
    }

    public void setSizeChangeListener(final SizeChangeListener sizeChangeListener) {
    }

    private int viewState = 0;

    public int getViewState() {
        return viewState;
    }

    public void setViewState(int state) {
        viewState = state;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Splitting runs after the base measure because it needs the measured width; it is skipped
        // when disabled, when the text equals the last split text, or while the width is still
        // zero.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CharSequence text = getText();
        if (splitTextEnabled &&
                text != null &&
                !Objects.equals(lastMeasuredText, text.toString().replace("\n", ""))) {
            int initial = getMeasuredWidth();
            if (initial > 0) {
                // Existing line breaks are removed so the count below reflects only soft wrapping.
                lastMeasuredText = text.toString().replace("\n", "");
                int i = 0;
                double line = 0;
                // Each breakText call returns how many characters fit in the width left after
                // padding, and the loop advances by that amount (at least one), so line ends as the number of
                // lines the unbroken text needs.
                while (i < lastMeasuredText.toString().length()) {
                    i += Math.max(1, getPaint().breakText(lastMeasuredText.toString().substring(i, lastMeasuredText.toString().length()), true,
                            getMeasuredWidth() - getPaddingStart() - getPaddingEnd(),
                            null));
                    line++;
                }
                String[] splitWords = lastMeasuredText.toString().trim().split("\\s+");
                if (line > 0) {
                    // line is a double, so the division keeps its fraction before rounding up: 7
                    // words on 3 lines gives ceil(2.33) = 3, producing lines of 3, 3 and 1 words.
                    int WordsForLine = (int) Math.ceil(splitWords.length / line);
                    if (WordsForLine > 0) {
                        StringBuilder stringBuilder = new StringBuilder();
                        int wordsLineInserted = 0;
                        for (String word : splitWords) {
                            if (wordsLineInserted == WordsForLine) {
                                wordsLineInserted = 0;
                                stringBuilder.append("\n");
                            }
                            // A space goes before every word, so each new line starts with one;
                            // the final trim removes only the space before the first word.
                            stringBuilder.append(" ");
                            stringBuilder.append(word);
                            wordsLineInserted++;
                        }
                        // setText triggers a new layout and measure pass, which reaches this
                        // method again with the rebuilt text.
                        setText(stringBuilder.toString().trim());
                    }
                }
            }
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void setAllCaps(boolean allCaps) {
        super.setAllCaps(allCaps);
        // The emoji helper is told as well, so its transformation method follows the caps setting.
        getEmojiTextViewHelper().setAllCaps(allCaps);
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        // The base call sets the bounds to the intrinsic sizes, then scaling shrinks them to the
        // configured limits.
        scaleCompoundDrawables();
    }

    public void setContentDescription(@StringRes final int contentDescriptionId) {
        setContentDescription(getContext().getString(contentDescriptionId));
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        // Incoming filters are passed through the emoji helper, which adds its own emoji filter to
        // the array.
        super.setFilters(getEmojiTextViewHelper().getFilters(filters));
    }

    /**
     * @param minFontSize The minimum allowed size in pixel
     */
    public void setMinAutoTextSize(int minFontSize) {

        // Auto-sizing shrinks text from the current text size down to minFontSize in one-pixel
        // steps, all in pixels; the upper bound is fixed at this call and does not follow later
        // text-size changes.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                this,
                minFontSize,
                (int) getTextSize(),
                1, // Step granularity in pixels
                TypedValue.COMPLEX_UNIT_PX);

    }
}
