/*
 * Builds a SEPA bank details form by inflating its layout into itself and wiring one text watcher
 * to all eight fields. Each edit re-checks isValid and reports the result to the listener, if one
 * is set. applyColors can prefill the owner name and email, and getPaymentMethodInfo reads the
 * trimmed field texts into a SepaPaymentMethod.
 */
package via.rider.components.payment;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hinwech.neumunster.R;

import via.rider.components.TextWatcherAdapter;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.model.payments.SepaPaymentMethod;

/**
 * Inline SEPA form: IBAN, account owner, email and the owner's billing address. IBAN, owner, email, street
 * and city are required; apartment, postal code and country are taken as entered.
 */
public class BankInfoInputView extends LinearLayout {

    /** Told after every edit whether the bank details are complete. */
    public interface BankInfoFilledListener {
        void onBankInfoChanged(boolean isValid);
    }

    /**
     * Only stored and returned by getPaymentProviderType; it plays no part in validation or in the
     * built payment method.
     */
    private final PaymentProviderType paymentProviderType;
    private final EditText ibanInput;
    private final EditText ownerNameInput;
    private final EditText emailInput;
    private final EditText streetInput;
    private final EditText apartmentInput;
    private final EditText cityInput;
    private final EditText postalCodeInput;
    private final EditText countryInput;
    @Nullable
    private BankInfoFilledListener bankInfoFilledListener;

    public BankInfoInputView(@NonNull Context context, @Nullable PaymentProviderType paymentProviderType) {
        super(context);
        this.paymentProviderType = paymentProviderType;
        setOrientation(VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inflate(context, R.layout.bank_info_input_view, this);
        ibanInput = findViewById(R.id.etIban);
        ownerNameInput = findViewById(R.id.etAccountOwnerName);
        emailInput = findViewById(R.id.etAccountOwnerEmail);
        streetInput = findViewById(R.id.etBillingStreet);
        apartmentInput = findViewById(R.id.etBillingApartment);
        cityInput = findViewById(R.id.etBillingCity);
        postalCodeInput = findViewById(R.id.etBillingPostalCode);
        countryInput = findViewById(R.id.etBillingCountry);
        // A single shared watcher, so an edit in an optional field also reports validity.
        TextWatcherAdapter watcher = new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // Edits made before a listener is set are not reported; a new listener hears of
                // the state only at the next edit.
                if (bankInfoFilledListener != null) {
                    bankInfoFilledListener.onBankInfoChanged(isValid());
                }
            }
        };
        for (EditText input : new EditText[]{ibanInput, ownerNameInput, emailInput, streetInput, apartmentInput, cityInput, postalCodeInput, countryInput}) {
            input.addTextChangedListener(watcher);
        }
    }

    /**
     * Prefills the owner fields with the two values the payment methods list passes on to the SEPA form
     * (the rider's full name and contact email); fields the rider already filled are kept.
     */
    public BankInfoInputView applyColors(@Nullable String ownerName, @Nullable String email) {
        // setText fires the watcher, so prefilling also reports validity to a listener that is
        // already set.
        if (!TextUtils.isEmpty(ownerName) && TextUtils.isEmpty(ownerNameInput.getText())) {
            ownerNameInput.setText(ownerName);
        }
        if (!TextUtils.isEmpty(email) && TextUtils.isEmpty(emailInput.getText())) {
            emailInput.setText(email);
        }
        // Returns this so the call can be chained after construction.
        return this;
    }

    @Nullable
    public PaymentProviderType getPaymentProviderType() {
        return paymentProviderType;
    }

    public void setBankInfoFilledListener(@Nullable BankInfoFilledListener bankInfoFilledListener) {
        this.bankInfoFilledListener = bankInfoFilledListener;
    }

    public boolean isValid() {
        return !textOf(ibanInput).isEmpty()
                && !textOf(ownerNameInput).isEmpty()
                && Patterns.EMAIL_ADDRESS.matcher(textOf(emailInput)).matches()
                && !textOf(streetInput).isEmpty()
                && !textOf(cityInput).isEmpty();
    }

    /** The entered bank details; the IBAN is sent without spaces and in upper case. */
    public SepaPaymentMethod getPaymentMethodInfo() {
        // An empty country is sent as null, whereas an empty apartment or postal code is sent as
        // an empty string.
        String country = textOf(countryInput);
        // For example, "ab12 cd34" becomes "AB12CD34"; Locale.ROOT keeps the upper-casing the same
        // whatever the device locale.
        return new SepaPaymentMethod(
                textOf(ibanInput).replace(" ", "").toUpperCase(java.util.Locale.ROOT),
                textOf(ownerNameInput),
                textOf(emailInput),
                textOf(streetInput),
                textOf(apartmentInput),
                textOf(cityInput),
                country.isEmpty() ? null : country,
                textOf(postalCodeInput));
    }

    @NonNull
    private static String textOf(EditText input) {
        // A null text reads as an empty string and surrounding whitespace is dropped, so a field
        // holding only spaces counts as empty.
        return input.getText() != null ? input.getText().toString().trim() : "";
    }
}
