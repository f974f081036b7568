package via.rider.components.tipping;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import java.util.Currency;

import hinwech.neumunster.R;
import via.rider.util.TextUtil;

/**
 * One tip option in the tipping scroller: a round option with a main text (the tip title or a
 * typed custom amount) and an optional secondary text, framed by two spacers the scroller widens
 * to centre the custom option while its input is open.
 */
public class TippingOptionView extends LinearLayout {
    private View leftSpace;
    private View rightSpace;
    private View optionContainer;
    private TextView mainText;
    private TextView secondaryText;
    private ProgressBar progressBar;

    private int position;
    private boolean isCustomTip;
    private boolean viewExpanded;
    private boolean optionSelected;
    @Nullable
    private Integer customTipValue;

    public TippingOptionView(Context context) {
        this(context, null);
    }

    public TippingOptionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.tipping_option_view, this, true);
        leftSpace = findViewById(R.id.tippingLeftSpace);
        rightSpace = findViewById(R.id.tippingRightSpace);
        optionContainer = findViewById(R.id.tippingOptionContainer);
        mainText = findViewById(R.id.tvTippingMainText);
        secondaryText = findViewById(R.id.tvTippingSecondaryText);
        progressBar = findViewById(R.id.pbTippingOption);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isCustomTip() {
        return isCustomTip;
    }

    public void setIsCustomTip(boolean isCustomTip) {
        this.isCustomTip = isCustomTip;
    }

    public boolean isViewExpanded() {
        return viewExpanded;
    }

    public void setViewExpanded(boolean viewExpanded) {
        this.viewExpanded = viewExpanded;
    }

    public boolean isOptionSelected() {
        return optionSelected;
    }

    /** Selection shows through the option background's selected state. */
    public void setOptionSelected(boolean selected) {
        this.optionSelected = selected;
        optionContainer.setSelected(selected);
        mainText.setSelected(selected);
        secondaryText.setSelected(selected);
    }

    public void setOptionBackground(@DrawableRes int backgroundResId) {
        optionContainer.setBackgroundResource(backgroundResId);
    }

    public void setMainText(@Nullable String text) {
        mainText.setText(text);
    }

    public void setMainTextColor(ColorStateList colors) {
        mainText.setTextColor(colors);
    }

    public void setSecondaryText(@Nullable String text) {
        secondaryText.setText(text);
    }

    public String getSecondaryText() {
        CharSequence text = secondaryText.getText();
        return text == null ? "" : text.toString();
    }

    public void setSecondaryTextColor(ColorStateList colors) {
        secondaryText.setTextColor(colors);
    }

    public void setSecondaryTippingVisibility(int visibility) {
        secondaryText.setVisibility(visibility);
    }

    public void setProgressBarVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    public void setLeftSpaceWidth(int width) {
        setSpaceWidth(leftSpace, width);
    }

    public void setRightSpaceWidth(int width) {
        setSpaceWidth(rightSpace, width);
    }

    /** The current width of the trailing spacer, in pixels. */
    public int getRightSpace() {
        return rightSpace.getLayoutParams().width;
    }

    /** Resizes the round option itself (not the spacers) to size x size pixels. */
    public void setSize(int size) {
        optionContainer.getLayoutParams().width = size;
        optionContainer.getLayoutParams().height = size;
        optionContainer.requestLayout();
    }

    private void setSpaceWidth(View space, int width) {
        space.getLayoutParams().width = width;
        space.requestLayout();
    }

    @Nullable
    public Integer getCustomTipValue() {
        return customTipValue;
    }

    /**
     * Stores the typed amount in cents and shows it as the main text, e.g. 1250 in USD as "$12.50".
     * A null amount (text that didn't parse) leaves the option as it was.
     */
    public void setCustomTipValue(@Nullable Integer cents, @Nullable String currency) {
        if (cents == null) {
            return;
        }
        customTipValue = cents;
        mainText.setText(currencySymbol(currency) + TextUtil.formatAmount(cents));
    }

    private static String currencySymbol(@Nullable String currency) {
        if (TextUtils.isEmpty(currency)) {
            return "";
        }
        try {
            return Currency.getInstance(currency).getSymbol();
        } catch (IllegalArgumentException e) {
            // Not an ISO code: the server sent the symbol itself.
            return currency;
        }
    }
}
