/*
 * Shows a profile's payment method row on top of the base profile-payment view. It binds its own
 * card views from the payment layout, fills the card info, card name and corporate card name with
 * optional accessibility descriptions, dims or disables the method icon, and switches which card
 * texts are shown. Every setter here uses fields that initViews assigns, so they work only after
 * initViews has run. The base class supplies paymentMethodNameView and paymentMethodIconView,
 * which are separate from the views bound here.
 */
package via.rider.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import hinwech.neumunster.R;

import via.rider.AppConstants;
import via.rider.components.BaseProfilePaymentView;
import via.rider.components.CustomTextView;

public class ProfilePaymentView extends BaseProfilePaymentView {

    private CustomTextView creditCardInfoView;
    private ImageView paymentMethodIcon;
    private CustomTextView corporateCCNameView;
    private CustomTextView creditCardNameView;
    private View paymentContentFrame;

    public ProfilePaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        super.initViews();
        creditCardInfoView = findViewById(R.id.tvProfileCCInfo);
        corporateCCNameView = findViewById(R.id.tvCCName);
        paymentContentFrame = findViewById(R.id.flPaymentContent);
        paymentMethodIcon = findViewById(R.id.ivProfilePaymentMethod);
        creditCardNameView = findViewById(R.id.tvProfileCCName);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.payment_component;
    }

    @Override
    public void setContentVisible(boolean visible) {
        super.setContentVisible(visible);
        // Visible content makes the frame fill the parent's width. Hidden content lets the frame
        // shrink to what it still contains.
        if (visible) {
            paymentContentFrame.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            paymentContentFrame.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * When disabled, the icon is not clickable, and both the icon and the card info text are drawn
     * at HALF_SCALE alpha. When enabled, both return to DEFAULT_SCALE. The card name views keep
     * their alpha either way.
     */
    public void setPaymentMethodEnabled(boolean enabled) {
        paymentMethodIcon.setClickable(enabled);
        paymentMethodIcon.setAlpha(enabled ? AppConstants.DEFAULT_SCALE : AppConstants.HALF_SCALE);
        creditCardInfoView.setAlpha(enabled ? AppConstants.DEFAULT_SCALE : AppConstants.HALF_SCALE);
    }

    /**
     * The text is always replaced, even with null. A null description leaves the earlier content
     * description in place instead of clearing it.
     */
    public void setCreditCardInfoText(@Nullable String ccInfoText, @Nullable String contentDescription) {
        creditCardInfoView.setText(ccInfoText);
        if (contentDescription != null) {
            creditCardInfoView.setContentDescription(contentDescription);
        }
    }

    /**
     * Follows the same null rule as the card info: the text is set every time, and the description
     * only when it is non-null.
     */
    public void setCorporateCCNameText(@Nullable String ccNameCorporateText, @Nullable String contentDescription) {
        corporateCCNameView.setText(ccNameCorporateText);
        if (contentDescription != null) {
            corporateCCNameView.setContentDescription(contentDescription);
        }
    }

    public void setCreditCardNameText(@Nullable String ccNameText, @Nullable String contentDescription) {
        creditCardNameView.setText(ccNameText);
        if (contentDescription != null) {
            creditCardNameView.setContentDescription(contentDescription);
        }
    }

    /**
     * The corporate name and the card info text exclude each other. True shows the name and
     * removes the info from the layout; false does the reverse.
     */
    public void setCorporateCCVisible(boolean visible) {
        corporateCCNameView.setVisibility(visible ? VISIBLE : GONE);
        creditCardInfoView.setVisibility(visible ? GONE : VISIBLE);
    }

    public void setCreditCardNameVisible(boolean visible) {
        creditCardNameView.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setProfileName(@Nullable String profileName) {
        super.setProfileName(profileName);
        // paymentMethodNameView belongs to the base class. It is hidden whenever a profile name is
        // set, and the check skips this when the base class has not bound it.
        if (paymentMethodNameView != null) {
            paymentMethodNameView.setVisibility(GONE);
        }
    }

    /**
     * These one-argument forms pass a null description, so any earlier description stays on the
     * view.
     */
    public void setCorporateCCName(@Nullable String ccName) {
        setCorporateCCNameText(ccName, null);
    }

    /**
     * Takes a raw View visibility constant and applies it to the base class's
     * paymentMethodIconView, not to paymentMethodIcon bound here.
     */
    public void setCreditCardIconVisibility(int visibility) {
        paymentMethodIconView.setVisibility(visibility);
    }

    public void setCreditCardInfo(@Nullable String ccInfo) {
        setCreditCardInfoText(ccInfo, null);
    }

    public void setCreditCardName(@Nullable String ccName) {
        setCreditCardNameText(ccName, null);
    }
}
