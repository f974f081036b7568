package via.rider.components.tipping;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.util.List;

import hinwech.neumunster.R;
import via.rider.frontend.entity.ride.TippingObject;
import via.rider.interfaces.TippingSelectionListener;
import via.statemachine.utils.ActionCallback;

/**
 * The tipping section of the post-ride screen: a header (driver photo, title, the chosen option's
 * note and an expand icon) over the tip options and an opt-out check box. Tapping the header
 * expands or collapses the options. Selection and amounts come from the options scroller.
 */
public class TippingView extends LinearLayout {

    private ImageView driverImage;
    private TextView headerText;
    private TextView subHeaderText;
    private ImageView expandIcon;
    private View content;
    private TippingOptionsScroller optionsScroller;
    private CheckBox optOutCheckBox;

    private boolean expanded;
    @Nullable
    private TippingSelectionListener tippingListener;

    public TippingView(Context context) {
        this(context, null);
    }

    public TippingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.tipping_view, this, true);
        driverImage = findViewById(R.id.ivTippingDriverImage);
        headerText = findViewById(R.id.tvTippingHeader);
        subHeaderText = findViewById(R.id.tvTippingSubHeader);
        expandIcon = findViewById(R.id.ivTippingExpand);
        content = findViewById(R.id.llTippingContent);
        optionsScroller = findViewById(R.id.tippingOptionsScroller);
        optOutCheckBox = findViewById(R.id.cbTippingOptOut);
        findViewById(R.id.llTippingHeader).setOnClickListener(v -> setExpanded(!expanded));
    }

    public void setParentActivity(Activity activity) {
        optionsScroller.setParentActivity(activity);
    }

    public void setTippingCurrency(@NonNull String currency) {
        optionsScroller.setTippingCurrency(currency);
    }

    public void setHeaderText(@Nullable String text) {
        headerText.setText(text);
    }

    public void setHeaderTextColor(@ColorRes int colorRes) {
        headerText.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    /** The note under the title, e.g. the chosen option's subtext; hidden when empty. */
    public void setSubHeaderText(@Nullable String text) {
        subHeaderText.setText(text);
        subHeaderText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setExpandIcon(@DrawableRes int iconRes) {
        expandIcon.setImageResource(iconRes);
    }

    public void setTippingOptions(@Nullable List<TippingObject> tippingObjects) {
        optionsScroller.setTippingOptions(tippingObjects);
    }

    /** Gets the option choices; expand and collapse of this view are reported to it as well. */
    public void setTippingListener(@Nullable TippingSelectionListener listener) {
        tippingListener = listener;
        optionsScroller.setTippingSelectionListener(listener);
    }

    public void loadDriverImage(@NonNull String url) {
        Glide.with(getContext().getApplicationContext()).load(url).into(driverImage);
    }

    public void setDriverImageVisibility(int visibility) {
        driverImage.setVisibility(visibility);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        if (this.expanded == expanded) {
            return;
        }
        this.expanded = expanded;
        content.setVisibility(expanded ? VISIBLE : GONE);
        expandIcon.setRotation(expanded ? 180f : 0f);
        if (tippingListener != null) {
            tippingListener.onExpandChanged(expanded);
        }
    }

    public void setSelectedItemPosition(int position) {
        setExpanded(true);
        optionsScroller.setSelectedPosition(position);
    }

    /** Negative (Integer.MIN_VALUE) while nothing is selected. */
    public int getSelectedItemPosition() {
        return optionsScroller.getSelectedPosition();
    }

    public void clearSelection() {
        optionsScroller.clearSelection();
    }

    @Nullable
    public String getSelectedTippingText() {
        return optionsScroller.getSelectedTippingText();
    }

    public boolean isCustomTipSelected() {
        TippingObject selectedTip = optionsScroller.getSelectedTip();
        return selectedTip != null && selectedTip.isCustom();
    }

    public boolean hasCustomTipAmount() {
        Integer customTipCents = optionsScroller.getCustomTipCents();
        return customTipCents != null && customTipCents > 0;
    }

    /** The custom amount in cents, only while the custom option is selected. */
    @Nullable
    public Integer getCustomTipCents() {
        return optionsScroller.getCustomTipCents();
    }

    /**
     * The chosen tip in currency units as plain text ("0.3" for 30 cents, "0" for none): the custom
     * amount for the custom option, otherwise the option's amount. Null while nothing is chosen.
     */
    @Nullable
    public String getTipAmount() {
        Integer customTipCents = optionsScroller.getCustomTipCents();
        if (customTipCents != null) {
            return BigDecimal.valueOf(customTipCents, 2).stripTrailingZeros().toPlainString();
        }
        TippingObject selectedTip = optionsScroller.getSelectedTip();
        if (selectedTip == null || selectedTip.getAmount() == null) {
            return null;
        }
        return BigDecimal.valueOf(selectedTip.getAmount(), 2).stripTrailingZeros().toPlainString();
    }

    /** A custom amount still being typed must be confirmed before the feedback is sent. */
    public boolean shouldValidateTip() {
        return optionsScroller.isCustomTipOpen();
    }

    /** Applies the typed custom amount (asking first for a large one); the callback gets whether to go on. */
    public void validateTip(@NonNull ActionCallback<Boolean> callback) {
        optionsScroller.submitCustomTip(callback);
    }

    /** The opt-out box is offered with the expanded options. */
    public boolean isOptOutVisible() {
        return getVisibility() == VISIBLE && expanded && optOutCheckBox.getVisibility() == VISIBLE;
    }

    public boolean isOptOutChecked() {
        return optOutCheckBox.isChecked();
    }
}
