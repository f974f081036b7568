/*
 * Builds a card entry form with four fields: number, expiry, security code and an optional zip.
 * Each field reports its edits back to this view through onAfterTextChanged and onFieldEmpty. Each
 * edit is validated by the shared CreditCard model, and the field text is replaced by the model's
 * formatted version with the cursor restored. Field limits and the card icon are then refreshed
 * and the CardFilledListener is told. Focus moves on to the next field that still needs input, and
 * backspace on an empty field steps focus back. Whether zip is validated, focused or stepped back
 * from depends on its container's visibility, so setZipCodeVisible keeps that visibility and the
 * model's zip flag together.
 */
package via.rider.components.payment.creditcard;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.braintreepayments.cardform.utils.CardType;

import hinwech.neumunster.R;

import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.TextWatcherAdapter;
import via.rider.features.payments.CreditCardScanRequestUseCase;
import via.rider.features.payments.providers.PaymentCardScanner;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.KeyboardUtils;

/**
 * Acts as the delegate and edit listener for its own fields, so all focus moves and validation for
 * the form run through this class.
 */
public class CreditCardFormView extends LinearLayout implements CreditEntryDelegate, CreditEntryEditText.AfterTextChangeListener {

    final int initialFocusIndex = 2;
    private CreditCard creditCard = new CreditCard();
    private CreditEntryEditText cardNumberField;
    private CreditEntryEditText expDateField;
    private CreditEntryEditText cvvField;
    private CreditEntryEditText zipField;
    private LinearLayout zipContainer;
    private List<CreditEntryEditText> editFields;
    private CardFilledListener cardFilledListener;
    private View labelCardNumber;
    private CustomTextView labelExpDate;
    private View labelCvv;
    private View labelZip;
    private CustomButton scanButton;

    /**
     * Consumes the Enter key and the Done action so their default handling does not run; since &&
     * binds before ||, Done is consumed even when the event is null.
     */
    TextView.OnEditorActionListener editorActionListener = (v, actionId, event) -> {
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
            return true;
        }
        return false;
    };

    public CreditCardFormView(Context context) {
        super(context);
        initViews(context, null /* attrs */,0 /* defStyleAttr */, 0 /* defStyleRes */);
    }

    /**
     * Static accessor used by the accessibility delegate built in setExpDateAccessibility to reach
     * the expiry field of this form.
     */
    static CreditEntryEditText getExpDateField(CreditCardFormView form) {
        return form.expDateField;
    }

    private void initViews(Context context, AttributeSet attributeSet,
                           int defStyleAttr, int defStyleRes) {
        inflate(context, R.layout.custom_credit_card_entry, this);
        cardNumberField = findViewById(R.id.custom_card_number_tv);
        scanButton = (CustomButton) findViewById(R.id.btnScanCard);
        expDateField = findViewById(R.id.custom_exp_date_tv);
        cvvField = findViewById(R.id.custom_security_tv);
        labelCardNumber = findViewById(R.id.tvLabelCreditCardNumber);
        labelExpDate = findViewById(R.id.tvLabelExpirationDate);
        labelCvv = findViewById(R.id.tvLabelCVV);
        labelZip = findViewById(R.id.tvLabelZipCode);
        zipField = findViewById(R.id.custom_zip_tv);
        zipContainer = findViewById(R.id.llCcZipCodeContainer);

        // All four fields send their edits to onAfterTextChanged, which tells them apart only by
        // content description.
        cardNumberField.setAfterTextChangeListener(this);
        expDateField.setAfterTextChangeListener(this);
        cvvField.setAfterTextChangeListener(this);
        zipField.setAfterTextChangeListener(this);

        // The zip field accepts at most 8 characters; the number and CVV limits are set later by
        // updateFieldLimits and focusField, as the card type becomes known.
        zipField.setMaxLength(8);
        updateCardNumberHint();
        expDateField.setHint(R.string.credit_card_expire);
        cvvField.setHint(R.string.credit_card_cvv);
        zipField.setHint(R.string.zip_code);
        setExpDateAccessibility(context);

        // The list must exist before attachDelegates runs; hasFocus and setOnFocusChangeListener
        // also walk it.
        editFields = Arrays.asList(cardNumberField, expDateField, cvvField, zipField);
        attachDelegates();

        // Zip is left out here, so its Enter and Done handling comes only from
        // setOnEditListenerToZip.
        cardNumberField.setOnEditorActionListener(editorActionListener);
        expDateField.setOnEditorActionListener(editorActionListener);
        cvvField.setOnEditorActionListener(editorActionListener);
    }

    private void setDefaultTextColor(EditText editText) {
        editText.setTextColor(ContextCompat.getColor(getContext(), R.color.profile_info_text_color));
    }

    private Unit setScanButtonVisible(Boolean isVisible) {
        scanButton.setVisibility(isVisible ? VISIBLE : GONE);
        return null;
    }


    /**
     * Starts with a spoken label of just the expiration-date string. After each text change it
     * installs a new delegate that appends the field's text when that change inserted characters
     * (count above 0), so after a deletion only the label is read.
     */
    private void setExpDateAccessibility(final Context context) {
        expDateField.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, final int count) {
                TextWatcherAdapter.super.onTextChanged(s, start, before, count);

                ViewCompat.setAccessibilityDelegate(getExpDateField(CreditCardFormView.this), new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);

                        StringBuilder label = new StringBuilder()
                                .append(context.getString(R.string.expiration_date));

                        if (count > 0) {
                            label.append(" ").append(info.getText());
                        }

                        info.setText(label);
                    }
                });
            }
        });

        ViewCompat.setAccessibilityDelegate(expDateField, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                StringBuilder label = new StringBuilder()
                        .append(context.getString(R.string.expiration_date));

                info.setText(label);
            }
        });
    }

    private void attachDelegates() {
        for (CreditEntryEditText ee : editFields) {
            ee.setDelegate(this);
        }
    }

    @Override
    public void onFieldEmpty(CreditEntryEditText field) {
        // Backspace on an empty field steps focus back one field; the card number has no field
        // before it, and zip only counts while its container is shown.
        if (field.hasSameContentDescription(expDateField)) {
            focusField(cardNumberField);
        } else if (field.hasSameContentDescription(cvvField)) {
            focusField(expDateField);
        } else if (zipContainer.getVisibility() == VISIBLE && field.hasSameContentDescription(zipField)) {
            focusField(cvvField);
        }
    }

    @Override
    public void onAfterTextChanged(CreditEntryEditText field, Editable editable, boolean isDeletion) {
        CardValidationResult result = null;

        // Each branch validates the new text through the shared CreditCard model and may move
        // focus; matching is by content description, so every field needs a distinct one.
        if (field.hasSameContentDescription(cardNumberField)) {
            result = creditCard.validateCardNumber(editable.toString());
            if (result.isComplete()) {
                focusNextEmptyField();
            }
        } else if (field.hasSameContentDescription(expDateField)) {
            result = creditCard.validateExpirationDate(editable.toString(), isDeletion);
            if (result.isValid()) {
                focusCvvIfNeeded();
            } else if (result.getFormattedText().length() < result.toString().length()) {
                shakeField(field);
            }
        } else if (field.hasSameContentDescription(cvvField)) {
            result = creditCard.validateSecurityCode(editable.toString());
            if (result.isValid()) {
                focusZipIfNeeded(false);
            }
        } else if (zipContainer.getVisibility() == VISIBLE && field.hasSameContentDescription(zipField)) {
            result = creditCard.validateZipCode(editable.toString());
            if (result.isValid()) {
                focusFirstInvalid();
            }
        }

        // Replaces the text with the formatted version. The cursor goes back after the character
        // just typed, found by searching from its old index. The rewrite calls afterTextChanged
        // again, where the field's isUpdating flag stops the loop. Example: if '41111' with the
        // cursor at 5 becomes '4111 1', the typed '1' was at index 4; the scan skips the space
        // there and sets the cursor to 6.
        if (editable.length() > 0) {
            int chosenPosition = field.getSelectionStart() > 0 ? field.getSelectionStart() - 1 : 0;
            char chosenChar = editable.charAt(chosenPosition);
            String display = result.getFormattedText();
            editable.clear();
            editable.append(display);
            // Put the cursor back after the typed character, unless a "/" delimiter was just appended
            if (result.toString().length() >= display.length() || !display.endsWith("/")) {
                // This search is skipped when a trailing slash was just added. Otherwise it would
                // find the typed digit before the slash ('01' becoming '01/' gives index 1, cursor
                // 2) and leave the cursor in front of the delimiter.
                for (int index = 0; index < editable.length(); index++) {
                    if (editable.charAt(index) == chosenChar && index >= chosenPosition) {
                        field.setSelection(index + 1);
                        break;
                    }
                }
            }
        }

        // Number and CVV limits and the number field's icon follow the card type the model detects
        // after this edit.
        updateFieldLimits(creditCard.getCardType());

        // A complete entry that still fails validation shakes even when the branch above did not.
        if (result != null && result.isComplete() && !result.isValid()) {
            shakeField(field);
        }

        // The listener hears about every edit, including ones that were rejected or shaken.
        if (cardFilledListener != null) {
            cardFilledListener.onCardInfoChanged(creditCard);
        }
    }

    @Override
    public void focusField(CreditEntryEditText field) {
        // The field is focusable in touch mode only for the moment of the request; switching it
        // back off leaves touch focus to the field's own click handler.
        field.setFocusableInTouchMode(true);
        field.requestFocus();
        field.setFocusableInTouchMode(false);
        if (field.hasSameContentDescription(cvvField)) {
            // The CVV length is reapplied on each focus because the detected card type, and so its
            // security code length, may have changed since the last edit.
            cvvField.setMaxLength(creditCard.getCardType().getSecurityCodeLength());
        }
    }

    public CardFilledListener getCardInfoFilledListener() {
        return cardFilledListener;
    }

    /**
     * Set listener to be notified when card info changes or an input is invalid.
     *
     * @param cardFilledListener Listener.
     */
    public void setCardFilledListener(CardFilledListener cardFilledListener) {
        this.cardFilledListener = cardFilledListener;
    }

    public CreditCard getCreditCard() {
        return creditCard;
    }

    /**
     * Commuter benefit status, based on the bins given to setCommuterBenefitBins, takes priority
     * over the brand icon; Mastercard and Maestro share one icon, and any other type gets the
     * default.
     */
    public int getImage() {
        if (creditCard.isCommuterBenefitCard()) {
            return R.drawable.ic_card_cb_dark;
        }
        switch (creditCard.getCardType()) {
            case AMEX:
                return R.drawable.ic_card_amex_dark;
            case DISCOVER:
                return R.drawable.ic_card_discover_dark;
            case MASTERCARD:
            case MAESTRO:
                return R.drawable.ic_card_master_dark;
            case VISA:
                return R.drawable.ic_card_visa_dark;
            case JCB:
                return R.drawable.ic_card_jcb_dark;
            default:
                return R.drawable.ic_card_default_dark;
        }
    }

    /**
     * Reports focus for the whole form when any one of its four fields holds it.
     */
    @Override
    public boolean hasFocus() {
        for (CreditEntryEditText ee : editFields) {
            if (ee.hasFocus()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Focus the card number field and show the keyboard on it.
     */
    public void showCardNumberKeyboard() {
        // A disabled number field gets neither focus nor the keyboard.
        if (cardNumberField.isEnabled()) {
            focusField(cardNumberField);
            KeyboardUtils.forceShowKeyboard(cardNumberField, getContext());
        }
    }

    /**
     * Apply payment method information to the form state.
     *
     * @param paymentMethod PaymentMethod info set to modify card form view state.
     */
    public CreditCardFormView applyPaymentMethod(@Nullable PaymentMethodInfo paymentMethod) {

        // A null payment method leaves the zip state as it was; returning this allows chained
        // calls.
        if (paymentMethod != null) {
            setZipCodeVisible(paymentMethod.isZipRequired());
        }
        return this;
    }

    /**
     * Checked in order: an empty or invalid expiry first. With zip shown, Maestro cards go
     * straight to zip without checking CVV; other cards go to an invalid CVV, then an invalid zip.
     * With zip hidden, CVV is checked only when the card requires one. If every checked field is
     * valid, focus stays where it is.
     */
    public void focusNextEmptyField() {
        // Move focus to next empty or invalid field.
        if (TextUtils.isEmpty(expDateField.getText()) || !creditCard.getExpirationDate().isValid()) {
            focusField(expDateField);
        } else if (zipContainer.getVisibility() == VISIBLE) {
            if (creditCard.getCardType().equals(CardType.MAESTRO)) {
                focusField(zipField);
            } else if (!creditCard.getSecurityCode().isValid()) {
                focusField(cvvField);
            } else if (!creditCard.getZipCode().isValid()) {
                focusField(zipField);
            }
        } else if (creditCard.isSecurityCodeRequired() && (TextUtils.isEmpty(cvvField.getText()) || !creditCard.getSecurityCode().isValid())) {
            focusField(cvvField);
        }
    }

    /**
     * Both limits come from the model's current state; the number field's left drawable is
     * refreshed from getImage.
     */
    public void updateFieldLimits(CardType type) {
        cardNumberField.setMaxLength(creditCard.getCardNumber().getMaxLength());
        cvvField.setMaxLength(creditCard.getCardType().getSecurityCodeLength());
        cardNumberField.setCompoundDrawablesWithIntrinsicBounds(getImage(), 0, 0, 0);
    }

    /**
     * The listener hears onInvalidInput before the animation starts. The text turns red, and a
     * Handler on the calling thread's looper restores the default colour after 1000 ms, so each
     * shake posts its own reset.
     */
    public void shakeField(EditText field) {
        if (cardFilledListener != null) {
            cardFilledListener.onInvalidInput();
        }

        field.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.cc_shake));
        field.setTextColor(Color.RED);

        Handler resetColorHandler = new Handler();
        resetColorHandler.postDelayed(() -> setDefaultTextColor(field), 1000);
    }

    public void focusCvvIfNeeded() {
        if (creditCard.isSecurityCodeRequired()) {
            focusField(cvvField);
        }
    }

    public void focusZipIfNeeded(boolean isDeletion) {
        // Focus the zip code field if it is shown, unless the change was a deletion
        if (!isDeletion && zipContainer.getVisibility() == VISIBLE) {
            focusField(zipField);
        }
    }

    /**
     * Zip is not checked here, so after a valid zip, focus goes to the first invalid of number,
     * expiry and (when required) CVV, or stays where it is.
     */
    public void focusFirstInvalid() {
        // Focus to first invalid field
        if (TextUtils.isEmpty(cardNumberField.getText()) || !creditCard.getCardNumber().isValid()) {
            focusField(cardNumberField);
        } else if (TextUtils.isEmpty(expDateField.getText()) || !creditCard.getExpirationDate().isValid()) {
            focusField(expDateField);
        } else if (creditCard.isSecurityCodeRequired() && (TextUtils.isEmpty(cvvField.getText())
                || !creditCard.getSecurityCode().isValid())) {
            focusField(cvvField);
        }
    }

    /**
     * These bins decide isCommuterBenefitCard, which getImage checks before the card brand.
     */
    public void setCommuterBenefitBins(List<String> bins) {
        creditCard.setCommuterBenefitBins(bins);
    }

    public void setCreditCardScanRequestUseCase(@NonNull CreditCardScanRequestUseCase scanCardUC) {
        // The button starts a scan, and its visibility follows the availability the use case
        // reports through setScanButtonVisible.
        scanButton.setOnClickListener(v -> scanCardUC.startCardScan());
        scanCardUC.observeCardRecognitionAvailability(this::setScanButtonVisible);
    }

    /**
     * Setting the text runs the same validation, formatting and focus path as typing. The year is
     * cut to two digits by subtracting 2000, so month 3 and year 2027 give '03/27'. A null result,
     * an empty number or a missing month or year leaves the matching field untouched.
     */
    public void setGooglePayScanResults(PaymentCardScanner.ScanResult.ScanSuccess googleScanResult) {
        if (googleScanResult != null) {
            if (!TextUtils.isEmpty(googleScanResult.getCardNumber())) {
                cardNumberField.setText(googleScanResult.getCardNumber());
            }

            if (googleScanResult.getExpiryMonth() != null && googleScanResult.getExpiryYear() != null) {
                int year = googleScanResult.getExpiryYear() - 2000;
                expDateField.setText(String.format("%02d/%02d", googleScanResult.getExpiryMonth(), year));
            }
        }
    }

    /**
     * Replaces the listener set in initViews that consumed Enter and Done for the CVV field.
     */
    public void setOnEditListenerToCvv(TextView.OnEditorActionListener onEditorActionListener) {
        cvvField.setOnEditorActionListener(onEditorActionListener);
    }

    public void setOnEditListenerToZip(TextView.OnEditorActionListener onEditorActionListener) {
        zipField.setOnEditorActionListener(onEditorActionListener);
    }

    /**
     * Sets the provided listener on all the individual fields within the form.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        // The listener is not passed to super, so the form container itself gets none; only its
        // four fields do.
        for (CreditEntryEditText field : editFields) {
            field.setOnFocusChangeListener(onFocusChangeListener);
        }
    }

    /**
     * Show or hide zip-code field item in credit card form.
     *
     * @param isVisible indicates if zip-code field should be visible.
     */
    public void setZipCodeVisible(boolean isVisible) {
        // The model's zip requirement and the container's visibility are set together, since
        // validation and focus checks read the visibility.
        creditCard.setZipCodeRequired(isVisible);
        zipContainer.setVisibility(isVisible ? VISIBLE : GONE);
    }

    /**
     * The hint is cleared first; a spoken label is used when voice-over accessibility is on, and
     * the visual placeholder otherwise.
     */
    public void updateCardNumberHint() {
        cardNumberField.setHint("");
        if (AccessibilityUtils.isVoiceOverEnabled()) {
            cardNumberField.setHint(R.string.credit_card_number);
        } else {
            cardNumberField.setHint(R.string.card_number_hint);
        }
    }

    /**
     * onCardInfoChanged fires after every edit handled by onAfterTextChanged, and onInvalidInput
     * fires on every shake.
     */
    public interface CardFilledListener {
        void onInvalidInput();

        void onCardInfoChanged(CreditCard creditCard);
    }
}
