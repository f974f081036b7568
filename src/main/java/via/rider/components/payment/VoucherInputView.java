package via.rider.components.payment;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

import hinwech.neumunster.R;

import via.rider.components.TextWatcherAdapter;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.utils.KeyboardUtils;

/**
 * Inline form for redeeming a voucher: the voucher code input and, when the voucher method comes with a
 * purchase link (a dynamic field of type "link": its value is the url, its name the link text), a link
 * to the page where a voucher can be bought.
 */
public class VoucherInputView extends LinearLayout {

    private static final String FIELD_TYPE_LINK = "link";

    private EditText codeInput;
    private TextView voucherLink;
    @Nullable
    private String voucherLinkUrl;
    @Nullable
    private ActionCallback<String> codeChangeListener;
    @Nullable
    private ActionCallback<String> voucherLinkClickListener;

    public VoucherInputView(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inflate(context, R.layout.voucher_input_view, this);
        codeInput = findViewById(R.id.etVoucherCode);
        voucherLink = findViewById(R.id.tvVoucherLink);
        codeInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                if (codeChangeListener != null) {
                    codeChangeListener.call(getVoucherCode());
                }
            }
        });
        voucherLink.setOnClickListener(v -> {
            if (voucherLinkClickListener != null) {
                voucherLinkClickListener.call(voucherLinkUrl);
            }
        });
    }

    /** Sets the code hint from the method's name and shows the purchase link when the method has one. */
    public VoucherInputView applyPaymentMethod(@Nullable PaymentMethodInfo paymentMethod) {
        if (paymentMethod != null && !TextUtils.isEmpty(paymentMethod.getName())) {
            codeInput.setHint(getContext().getString(R.string.edit_cards_redeem_voucher, paymentMethod.getName()));
        }
        voucherLinkUrl = null;
        String linkText = null;
        List<Map<String, Object>> fields = paymentMethod != null ? paymentMethod.getDynamicFields() : null;
        if (fields != null) {
            for (Map<String, Object> field : fields) {
                if (field != null && FIELD_TYPE_LINK.equals(field.get("type")) && field.get("value") != null) {
                    voucherLinkUrl = String.valueOf(field.get("value"));
                    linkText = field.get("name") != null ? String.valueOf(field.get("name")) : voucherLinkUrl;
                    break;
                }
            }
        }
        voucherLink.setText(linkText);
        voucherLink.setVisibility(TextUtils.isEmpty(voucherLinkUrl) ? GONE : VISIBLE);
        return this;
    }

    /** The trimmed code the rider entered. */
    public String getVoucherCode() {
        return codeInput.getText() != null ? codeInput.getText().toString().trim() : "";
    }

    @Nullable
    public CharSequence getVoucherLinkText() {
        return voucherLink.getText();
    }

    /** Focuses the code input without opening the keyboard (for screen readers). */
    public void focusCodeInput() {
        codeInput.requestFocus();
    }

    public void focusCodeInputWithKeyboard() {
        KeyboardUtils.forceShowKeyboard(codeInput, getContext());
    }

    /** Called with the current code after every edit; null detaches it. */
    public void setCodeChangeListener(@Nullable ActionCallback<String> codeChangeListener) {
        this.codeChangeListener = codeChangeListener;
    }

    /** Called with the purchase link's url when the rider taps it. */
    public void setVoucherLinkClickListener(@Nullable ActionCallback<String> voucherLinkClickListener) {
        this.voucherLinkClickListener = voucherLinkClickListener;
    }

    public void setOnEditorActionListener(@Nullable TextView.OnEditorActionListener listener) {
        codeInput.setOnEditorActionListener(listener);
    }
}
