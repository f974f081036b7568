/*
 * Collects a country code and phone number, validates the form and sends a forgot-password
 * request, then reports back to the caller once the server has answered. Typing enables the send
 * button. The button or the keyboard's Next action calls submitRequest, which blocks further
 * clicks and starts validation. onValidationSucceeded checks connectivity, builds the full number
 * and sends the request with the two inner listeners. Each way an attempt can end (validation
 * failure, no connection, server error or success) makes the button clickable again through its
 * own callback or dialog. On success the activity finishes with RESULT_OK and a flag saying the
 * SMS was sent.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.graphics.Insets;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;

import hinwech.neumunster.R;
import via.rider.components.CustomButton;
import via.rider.configurations.Country;
import via.rider.design_system.ui.PlexCountryCodePickerView;
import via.rider.design_system.ui.PlexInputFieldView;
import via.rider.frontend.error.IncorrectIdentificationDetailsError;
import via.rider.frontend.request.ForgotPasswordRequest;
import via.rider.frontend.response.ForgotPasswordResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.util.DialogUtils;
import via.rider.util.PhoneNumberUtils;
import via.rider.util.phonenumber.PhoneNumberMaskTransformation;

/**
 * Handles forgot password sending flow:
 * * User enters their phone number.
 * * Server sends the user an SMS.
 */
public class ForgotPasswordActivity extends ToolbarActivity implements Validator.ValidationListener, View.OnClickListener {
    private static final ViaLogger logger = ViaLogger.getLogger(ForgotPasswordActivity.class);
    /**
     * Results arrive through onValidationSucceeded and onValidationFailed, as wired in onCreate.
     */
    private Validator validator;
    @Required(messageResId = R.string.error_field_required, order = 1)
    private View progressLayout;
    private PlexInputFieldView phoneInput;
    private View rootView;
    private CustomButton confirmButton;
    private PlexCountryCodePickerView countryCodePicker;

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.forgot_password;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        validator = new Validator(this);
        validator.setValidationListener(this);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The confirm button is set up before the phone field, because the phone change callback reads
     * it.
     */
    private void initViews() {
        rootView = findViewById(R.id.activityRootView);

        setupHeadingAccessibility();
        setupConfirmButton();
        setupCountryAndPhone();
        bindProgressLayout();
    }

    @Override
    public void applyWindowInsets(Insets insets) {
        toolbar.setPadding(0, insets.top, 0, 0);
        rootView.setPadding(0, 0, 0, insets.bottom);
    }

    @Override
    protected int getHomeDescriptionRes() {
        return R.string.talkback_back_to_login;
    }

    private void bindProgressLayout() {
        progressLayout = findViewById(R.id.progress_layout);
    }

    private void setupConfirmButton() {
        // Reuses the shared toolbar button as Send. It starts disabled and is enabled only while
        // the phone field has text.
        confirmButton = findViewById(R.id.toolbar_button);
        confirmButton.setText(getString(R.string.forgot_password_send));
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(this);
        confirmButton.setEnabled(false);
        confirmButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    private void setupCountryAndPhone() {
        countryCodePicker = findViewById(R.id.countryCodePickerView);
        countryCodePicker.setOnCountryCodeClicked(this::onCountryCodeClicked);

        phoneInput = findViewById(R.id.phoneNumberInputFieldView);
        phoneInput.setKeyboardTypePlexInputField(PlexInputFieldView.KeyboardTypePlexInputField.NUMBER);
        phoneInput.setPlaceholder(getString(R.string.phone_number));
        phoneInput.setAutofillType(PlexInputFieldView.AutofillTypePlexInputField.PHONE_NUMBER_WITHOUT_CODE);
        phoneInput.setOnChange(this::onPhoneTextChanged);
        phoneInput.setImeActionPlexInputField(PlexInputFieldView.ImeActionPlexInputField.NEXT);
        phoneInput.setOnKeyEvent(this::onPhoneImeAction);

        // Starts from the device's default country, which also sets the input mask, then focuses
        // the phone field with the keyboard requested.
        applyCountry(PhoneNumberUtils.getDefaultCountry(this));
        focusPhoneInput();
    }

    private void onCountryCodeClicked() {
        openCountrySearch();
    }

    private void onPhoneTextChanged(String text) {
        // Only emptiness is checked here. The content description switches with the state, so
        // screen readers announce whether sending is possible.
        boolean isEnabled = phoneInput.getText().length() > 0;
        confirmButton.setContentDescription(isEnabled
                ? getString(R.string.talkback_forgot_pwd_send_btn_enabled)
                : getString(R.string.talkback_forgot_pwd_send_btn_disabled));
        confirmButton.setEnabled(isEnabled);
    }

    private void onPhoneImeAction(int actionId) {
        // The keyboard's Next action submits the form, but only while the button is enabled and
        // clickable, that is, when the field is not empty and no request is in flight.
        if (actionId == EditorInfo.IME_ACTION_NEXT && confirmButton.isEnabled() && confirmButton.isClickable()) {
            submitRequest();
        }
    }

    public void validateForm() {
        // The keyboard is hidden before validation runs, and the outcome comes back through the
        // ValidationListener methods.
        KeyboardUtils.hideKeyboard(this);
        validator.validate();
    }

    /**
     * Retry does not resend; it frees the button and returns focus and keyboard to the phone
     * field, so the rider can submit again.
     */
    private void onNoConnectionRetry(DialogInterface dialogInterface, int id) {
        confirmButton.setClickable(true);
        phoneInput.requestFocus();
        showSoftKeyboard(phoneInput);
    }

    @Override
    public void onValidationSucceeded() {
        // Without a connection nothing is sent, and the dialog's retry callback restores the
        // button.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionErrorWithListener(this, this::onNoConnectionRetry);
            return;
        }
        // The number is the selected country's phone code followed by the typed digits; for
        // example, code 1 and 5551234 give 15551234, which formatPhoneNumber then normalises
        // before sending.
        String number = countryCodePicker.getSelectedCountry().getPhoneCode() + phoneInput.getText();
        String phoneNumber = PhoneNumberUtils.formatPhoneNumber(number);
        // Send forgot password request to server
        progressLayout.setVisibility(View.VISIBLE);
        // The progress overlay shown above stays up until one of the listeners hides it; both
        // listeners get this activity to use as their dialog context.
        ForgotPasswordRequest request = new ForgotPasswordRequest(null, phoneNumber, getCityId(), getClientDetails(),
                new ForgotPasswordResponseListener(this), new ForgotPasswordErrorListener(this));
        request.send();
    }

    @Override
    public void onValidationFailed(View view, Rule<?> failedRule) {
        // Clickability comes back so the rider can correct the field and resubmit. An EditText
        // shows the message inline and any other view gets a short toast.
        confirmButton.setClickable(true);
        String message = failedRule.getFailureMessage();
        if (view instanceof EditText) {
            view.requestFocus();
            ((EditText) view).setError(message);
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_button) {
            submitRequest();
        }
    }

    private void submitRequest() {
        // Clearing clickability before validating stops a second tap or Next press from starting
        // another attempt while one is running; each ending path sets it back.
        confirmButton.setClickable(false);
        validateForm();
    }

    private void openCountrySearch() {
        // Passes the current country and a forgot-password flag; request code 2 is what
        // onActivityResult matches.
        Intent intent = new Intent(this, CountrySearchActivity.class);
        intent.putExtra("via.rider.activities.CountrySearchActivity.EXTRA_START_FROM_FORGOT_PWD", true);
        intent.putExtra("original.country.extra", countryCodePicker.getSelectedCountry());
        startActivityForResultWithAnimation(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick changes anything. A null country keeps the current one, but focus
        // still returns to the phone field.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            KeyboardUtils.showKeyboard(this);
            Country selectedCountry = (Country) data.getSerializableExtra("result.selected.country.extra");
            if (selectedCountry != null) {
                applyCountry(selectedCountry);
            }
            phoneInput.requestFocus();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void applyCountry(Country country) {
        countryCodePicker.setSelectedCountry(country);
        // The mask uses the country read back from the picker rather than the argument, so it
        // follows whatever the picker holds.
        phoneInput.setVisualTransformation(new PhoneNumberMaskTransformation(countryCodePicker.getSelectedCountry().getIso()));
    }

    private void focusPhoneInput() {
        phoneInput.requestFocus();
        // Asks for the keyboard to be visible on entry and for the window to resize around it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void showSoftKeyboard(View view) {
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    // Server communication callbacks
    private class ForgotPasswordResponseListener implements ResponseListener<ForgotPasswordResponse> {
        /**
         * Context for the result dialog.
         */
        private Activity activity;

        @Override
        public void onResponse(final ForgotPasswordResponse response) {
            // Hides the overlay and shows the server's message. Only after that dialog is
            // acknowledged is success reported and the screen closed.
            progressLayout.setVisibility(View.GONE);
            DialogUtils.showAlertWithListener(activity, response.getMessage(),
                    this::finishAfterSms);
        }

        private void finishAfterSms(DialogInterface dialogInterface, int i) {
            confirmButton.setClickable(true);
            Intent data = new Intent();
            // Tells the caller the SMS went out.
            data.putExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT", true);
            setResult(RESULT_OK, data);
            KeyboardUtils.hideKeyboard(ForgotPasswordActivity.this);
            finish();
        }

        private ForgotPasswordResponseListener(Activity activity) {
            this.activity = activity;
        }
    }

    // Server communication callbacks
    private class ForgotPasswordErrorListener implements ErrorListener {
        private Activity activity;

        // when receive errors from server
        @Override
        public void onErrorResponse(final APIError volleyError) {
            progressLayout.setVisibility(View.GONE);
            // Rethrowing the error inside try lets the catch clauses choose by runtime type. An
            // IncorrectIdentificationDetailsError shows its message and clears the field; any
            // other APIError goes to showApiError with a retry that keeps the typed number.
            try {
                throw volleyError;
            } catch (IncorrectIdentificationDetailsError error) {
                showErrorDialog(error.getMessage());
            } catch (APIError defaultError) {
                showApiError(defaultError, this::retryPhoneField);
            }
        }

        private void showErrorDialog(String sms) {
            DialogUtils.showAlertWithListener(activity, sms, this::resetPhoneField);
        }

        private void resetPhoneField(DialogInterface dialogInterface, int i) {
            confirmButton.setClickable(true);
            // Clears the number the server did not accept, then refocuses the field with the
            // keyboard for a fresh entry.
            phoneInput.setText("");
            phoneInput.requestFocus();
            showSoftKeyboard(phoneInput);
        }

        private void retryPhoneField(DialogInterface dialogInterface, int i) {
            confirmButton.setClickable(true);
            showSoftKeyboard(phoneInput);
        }

        private ForgotPasswordErrorListener(Activity activity) {
            this.activity = activity;
        }
    }
}
