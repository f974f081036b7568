/*
 * Shows one flat "add payment method" button made of a background container, a logo and a text
 * label, all inflated from a layout in the constructor. The PaymentMethodInfo constructor sets up
 * the whole button. It wires a click that passes the method's type to an optional callback and
 * tags the view with that type's name. It then applies the background, logo and label that
 * PaymentMethodResources picks for the method. Last, it sets a TalkBack description that announces
 * voucher, PayPal, generic and wallet methods as links and every other type as a button.
 */
package via.rider.components.payment.addpaymentmethod;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import hinwech.neumunster.R;

import via.rider.components.CustomTextView;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.util.ImageLoader;

public class AddPaymentMethodButtonView extends LinearLayout {
    private static final ViaLogger LOG = ViaLogger.getLogger(AddPaymentMethodButtonView.class);

    private LinearLayout buttonContainer;
    private ImageView logoView;
    private CustomTextView labelView;

    /**
     * Every constructor path ends here, so the three child fields are looked up before any setter
     * can run.
     */
    public AddPaymentMethodButtonView(@NonNull Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public AddPaymentMethodButtonView(@NonNull Context context, @NonNull PaymentMethodInfo paymentMethodInfo, @Nullable ActionCallback<PaymentMethodType> onClickListener) {
        this(context, null, 0, 0);
        // The listener is always installed, even when the callback is null, so the view stays
        // clickable and a click then does nothing.
        setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.call(paymentMethodInfo.getPaymentMethodType());
            }
        });

        setTag(paymentMethodInfo.getPaymentMethodType().name());

        setPaymentMethod(paymentMethodInfo);

        // The localized template receives the method's display name, and the result becomes the
        // base of both TalkBack variants below.
        String contentDescription = String.format(context.getString(R.string.talkback_select_payment_method), paymentMethodInfo.getName());
        switch (paymentMethodInfo.getPaymentMethodType()) {

            case VOUCHER:
            case PAYPAL:
            case GENERIC_PAYMENT_METHOD:
            case WALLET: {
                // These four types take the base text wrapped in the link template, and their
                // class name is left as is.
                setContentDescription(context.getString(R.string.talkback_link, contentDescription));
                break;
            }
            default: {
                setContentDescription(contentDescription);
                // All other types keep the plain text and are reported to TalkBack as buttons.
                AccessibilityUtils.changeTalkBackViewClassNameToButton(this);
            }
        }
    }

    private void initViews() {
        inflate(getContext(), R.layout.add_payment_method_button, this);
        buttonContainer = findViewById(R.id.llAddPmButton);
        logoView = findViewById(R.id.ivAddPmLogo);
        labelView = findViewById(R.id.tvAddPmText);
    }

    /**
     * A zero resource hides the logo even when a URL is given; otherwise both the URL and the
     * resource go to ImageLoader.
     */
    public void setLogo(@DrawableRes int logoRes, String url) {
        if (logoRes != 0) {
            ImageLoader.showImage(url, logoRes, logoView);
            logoView.setVisibility(VISIBLE);
        } else {
            logoView.setVisibility(GONE);
        }
    }

    public void setLabel(@Nullable String label, @ColorRes int colorRes) {
        // The label shows only when both the text is non-empty and a color resource is given; if
        // either is missing, the label is hidden.
        if (TextUtils.isEmpty(label) || colorRes == 0) {
            labelView.setVisibility(GONE);
        } else {
            labelView.setText(label);
            labelView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
            labelView.setVisibility(VISIBLE);
        }
    }

    public void setButtonBackground(@DrawableRes int resId) {
        // A zero resource leaves whatever background the inflated layout already has.
        if (resId != 0) {
            buttonContainer.setBackgroundResource(resId);
        }
    }

    public void setPaymentMethod(@NonNull PaymentMethodInfo method) {
        setButtonBackground(PaymentMethodResources.getButtonBackground(method));
        setLogo(PaymentMethodResources.getPaymentMethodLogo(method), method.getLargeIconUrl());
        setLabel(PaymentMethodResources.getPaymentMethodName(method), PaymentMethodResources.getPaymentMethodTextColor(method));
    }
}
