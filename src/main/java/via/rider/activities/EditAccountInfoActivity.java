/*
 * Edits one part of the rider profile (name, email or phone), chosen by an intent extra that also
 * carries the stored profile. onCreate fills every field from that profile, shows only the
 * containers for the chosen type, and wires each text change to updateSaveButtonState, which
 * enables Save only when the edited value differs from the stored one. Save runs submitForm, then
 * proceedWithSave: name and email edits go straight to sendProfileUpdate. A phone edit is first
 * checked locally, then validated by the server, which may require an SMS code screen whose result
 * becomes this screen's result. buildRiderProfile merges edited fields with stored ones, and
 * riderProfile plus triggeredByRider are state shared across these steps.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.core.graphics.Insets;
import androidx.lifecycle.ViewModelProvider;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.Serializable;
import java.util.Arrays;

import javax.inject.Inject;

import hinwech.neumunster.R;
import kotlin.Unit;

import via.analytics.tracker.event.AnalyticsIdentityParams;
import via.rider.account.data_manager.AccountManager;
import via.rider.account.viewmodel.AccountViewState;
import via.rider.account.viewmodel.EditAccountInfoViewModel;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.authentication.SmsVerificationSentEvent;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.configurations.Country;
import via.rider.design_system.ui.PlexCountryCodePickerView;
import via.rider.design_system.ui.PlexInputFieldView;
import via.rider.features.support.GetSupportEmailUseCase;
import via.rider.features.support.SupportEmailSender;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.entity.rider.RiderProfileBuilder;
import via.rider.frontend.entity.verification.VerificationState;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.frontend.error.SuspiciousEmail;
import via.rider.frontend.request.PhoneValidationRequest;
import via.rider.frontend.request.UpdateProfileRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.NewPhoneValidResponse;
import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.interfaces.ProgressCallback;
import via.rider.model.PhoneVerificationFlow;
import via.rider.repository.LoginEmailRepository;
import via.rider.util.ClientUtil;
import via.rider.util.DialogUtils;
import via.rider.util.MapIconUtil;
import via.rider.util.PhoneNumberUtils;
import via.rider.util.ProfileUtils;
import via.rider.util.TextUtil;
import via.rider.util.phonenumber.PhoneNumberMaskTransformation;

/**
 * Most steps dereference riderProfile without a check, so the screen relies on the caller passing
 * the profile extra; onCreate and updateSaveButtonState are the only places that handle its
 * absence.
 */
public class EditAccountInfoActivity extends EditAccountInfoBaseActivity {

    /**
     * Set from the intent in onCreate and replaced by the server's profile after a successful
     * update; it is the baseline for Save comparisons and the source of every field not being
     * edited.
     */
    private RiderProfile riderProfile;

    /**
     * Stays NAME when the intent has no edit-type extra, which decides the visible containers, the
     * toolbar title and which fields buildRiderProfile reads from the screen.
     */
    private EditFieldsType editFieldsType = EditFieldsType.NAME;

    /**
     * Gives the cached GetAccountResponse used for the email notice and resolveEmail, and receives
     * the updated profile after a save.
     */
    private AccountManager dataManager = AccountManager.get();

    private static final ViaLogger LOGGER = ViaLogger.getLogger(EditAccountInfoActivity.class);

    /**
     * Created in setupViewModel before any other onCreate step; phone validity checks and SMS code
     * requests go through it, and its loading state drives progressLayout.
     */
    protected EditAccountInfoViewModel viewModel;

    /**
     * Becomes true only when the rider answers Yes to the suspicious email dialog, and false on
     * No; buildContactDetails copies it into every later profile build, including the one sent to
     * the verification screen.
     */
    private boolean triggeredByRider = false;

    /**
     * Serializable so the chosen type can travel as an intent extra; each constant carries the
     * string resource shown as the toolbar title.
     */
    public enum EditFieldsType implements Serializable {
        NAME(R.string.profile_edit_name),
        PHONE(R.string.profile_edit_phone),
        EMAIL(R.string.profile_edit_email);

        int toolbarTitleId;

        EditFieldsType(int toolbarTitleId) {
            this.toolbarTitleId = toolbarTitleId;
        }

        public int getToolbarTitle() {
            return toolbarTitleId;
        }
    }

    private View rootView;
    private View firstNameContainer;
    private PlexInputFieldView firstNameField;

    private View lastNameContainer;
    private PlexInputFieldView lastNameField;

    private View emailContainer;
    private PlexInputFieldView emailField;

    private View phoneContainer;
    private PlexCountryCodePickerView countryCodePicker;
    private PlexInputFieldView phoneNumberField;

    private View progressLayout;

    private CustomTextView emailNotificationView;
    private CustomButton saveButton;
    private CustomTextView toolbarTitleView;

    @Inject
    GetSupportEmailUseCase supportLauncher;
    @Inject
    SupportEmailSender supportManager;

    @Override
    public void applyWindowInsets(Insets insets) {
        // The top inset pads only the toolbar and the bottom inset pads only the root view, so
        // content is not drawn under either edge.
        toolbar.setPadding(0, insets.top, 0, 0);
        rootView.setPadding(0, 0, 0, insets.bottom);
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.edit_account_activity;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar_edit_account;
    }

    protected void openCountryPicker() {
        LOGGER.info("onSelectCountryCode");
        // The current selection is passed along so the picker can start from it; the pick comes
        // back through onActivityResult under the same request code given here.
        Intent intent = new Intent(EditAccountInfoActivity.this, CountrySearchActivity.class);
        intent.putExtra("original.country.extra", countryCodePicker.getSelectedCountry());
        startActivityForResultWithAnimation(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOGGER.debug("onActivityResult()");
        // Any non-OK result is only forwarded to super, so cancelling the picker keeps the earlier
        // country and mask.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 2:
                LOGGER.info("Country code is selected");
                Country country = (Country) data.getSerializableExtra("result.selected.country.extra");
                // A missing country extra leaves the selection unchanged; otherwise focus moves to
                // the phone field and applyCountry swaps the input mask to the new country.
                if (country != null) {
                    phoneNumberField.requestFocus();
                    applyCountry(country);
                }
                break;
            // Request code used by openVerificationScreen: a successful verification hands its
            // result data on as this screen's result and closes it.
            case 376: {
                setResult(RESULT_OK, data);
                finish();
                break;
            }
        }
        // OK results also reach super after being handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model must exist before anything can trigger it, so it is set up ahead of
        // reading extras and views.
        setupViewModel();
        if (getIntent().hasExtra("via.rider.activities.EditAccountActivity.EXTRA_EDIT_TYPE")) {
            editFieldsType = (EditFieldsType) getIntent().getSerializableExtra("via.rider.activities.EditAccountActivity.EXTRA_EDIT_TYPE");
        }
        if (getIntent().hasExtra("via.rider.activities.EditAccountActivity.EXTRA_RIDER_PROFILE")) {
            riderProfile = (RiderProfile) getIntent().getSerializableExtra("via.rider.activities.EditAccountActivity.EXTRA_RIDER_PROFILE");
        }
        rootView = findViewById(R.id.activityRootView);
        firstNameContainer = findViewById(R.id.firstName);
        firstNameField = findViewById(R.id.firstNameView);
        lastNameContainer = findViewById(R.id.lastName);
        lastNameField = findViewById(R.id.lastNameView);
        // Only last name, email and phone get the NEXT action and the key handler that can submit
        // the form.
        configureInputField(lastNameField);
        emailContainer = findViewById(R.id.email);
        emailField = findViewById(R.id.emailView);
        configureInputField(emailField);
        phoneContainer = findViewById(R.id.phoneNumber);
        countryCodePicker = findViewById(R.id.countryCodePickerView);
        phoneNumberField = findViewById(R.id.phoneNumberInputFieldView);
        phoneNumberField.setPlaceholder(getString(R.string.profile_phone_number));
        configureInputField(phoneNumberField);
        progressLayout = findViewById(R.id.progress_layout);
        saveButton = findViewById(R.id.btnAction);
        toolbarTitleView = findViewById(R.id.toolbar_title);
        if (saveButton != null) {
            saveButton.setOnClickListener(this::onActionClicked);
        }
        toolbarTitleView.setText(getString(editFieldsType.getToolbarTitle()));

        // All fields are filled whatever the edit type, because hidden fields still take part in
        // the non-blank checks of updateSaveButtonState.
        if (riderProfile != null) {
            PersonName personName = riderProfile.getName();
            firstNameField.setText(personName.getFirstName());
            lastNameField.setText(personName.getLastName());
            emailField.setText(riderProfile.getContact().getEmail());
            ContactDetails contactDetails = riderProfile.getContact();
            // Yields the national part of the stored number, which is then shown through
            // PhoneNumberUtils formatting.
            String phoneNumber = extractPhoneNumber(contactDetails);
            if (phoneNumberField.getText() != null && !phoneNumberField.getText().equals(phoneNumber)) {
                phoneNumberField.setText(PhoneNumberUtils.formatPhoneNumber(phoneNumber));
            }
            phoneNumberField.setKeyboardTypePlexInputField(PlexInputFieldView.KeyboardTypePlexInputField.NUMBER);
            // The country comes from the stored ISO code, and applyCountry also installs the
            // matching mask.
            applyCountry(PhoneNumberUtils.getCountryByIso(this, contactDetails.getPhoneDetails().getISOCountryCode()));
            // Save starts disabled; the first text change that differs from the profile enables
            // it.
            saveButton.setEnabled(false);
        }

        countryCodePicker.setOnCountryCodeClicked(this::onCountryCodeClicked);
        // Every keystroke in any of the four fields reruns updateSaveButtonState.
        for (PlexInputFieldView t : Arrays.asList(firstNameField, lastNameField, emailField, phoneNumberField)) {
            t.setOnChange(this::onInputChanged);
        }

        firstNameField.setOnFocusChangeListener(this::onFirstNameFocusChanged);
        lastNameField.setOnFocusChangeListener(this::onLastNameFocusChanged);
        emailField.setOnFocusChangeListener(this::onEmailFocusChanged);

        firstNameField.setAutofillType(PlexInputFieldView.AutofillTypePlexInputField.FIRST_NAME);
        lastNameField.setAutofillType(PlexInputFieldView.AutofillTypePlexInputField.LAST_NAME);
        emailField.setAutofillType(PlexInputFieldView.AutofillTypePlexInputField.EMAIL);
        phoneNumberField.setAutofillType(PlexInputFieldView.AutofillTypePlexInputField.PHONE_NUMBER_WITHOUT_CODE);

        phoneNumberField.setOnFocusChangeListener(this::onPhoneFocusChanged);
        // Autofilled numbers may include the country code. Only a leading occurrence of the
        // selected code is removed.
        phoneNumberField.setAutofillConverter(this::stripCountryCode);

        emailNotificationView = findViewById(R.id.tvEmailNotification);
        emailNotificationView.setVisibility(View.GONE);

        switch (editFieldsType) {
            case NAME:
                firstNameContainer.setVisibility(View.VISIBLE);
                lastNameContainer.setVisibility(View.VISIBLE);
                phoneContainer.setVisibility(View.GONE);
                emailContainer.setVisibility(View.GONE);
                break;
            case EMAIL:
                firstNameContainer.setVisibility(View.GONE);
                lastNameContainer.setVisibility(View.GONE);
                phoneContainer.setVisibility(View.GONE);
                emailContainer.setVisibility(View.VISIBLE);
                GetAccountResponse getAccountResponse = getAccountResponse();
                // The notice shows only when the cached account reports the email as VERIFIED; a
                // missing response or state hides it.
                if (getAccountResponse != null && getAccountResponse.getRiderAccount().getEmailVerificationState() != null &&
                        VerificationState.VERIFIED.equals(getAccountResponse.getRiderAccount().getEmailVerificationState().getState())) {
                    emailNotificationView.setVisibility(View.VISIBLE);
                } else {
                    emailNotificationView.setVisibility(View.GONE);
                }
                break;
            case PHONE:
                firstNameContainer.setVisibility(View.GONE);
                lastNameContainer.setVisibility(View.GONE);
                phoneContainer.setVisibility(View.VISIBLE);
                emailContainer.setVisibility(View.GONE);
                break;
        }
        updateFieldLabels();
    }

    private void applyCountry(Country country) {
        // The mask is built from what the picker reports after setting, so field formatting always
        // follows the picker's selection.
        countryCodePicker.setSelectedCountry(country);
        phoneNumberField.setVisualTransformation(new PhoneNumberMaskTransformation(countryCodePicker.getSelectedCountry().getIso()));
    }

    private void configureInputField(PlexInputFieldView field) {
        field.setImeActionPlexInputField(PlexInputFieldView.ImeActionPlexInputField.NEXT);
        // Key events reach onImeAction, which treats NEXT as a submit when Save is already
        // enabled.
        field.setOnKeyEvent(this::onImeAction);
    }

    public void updateSaveButtonState() {
        if (riderProfile != null) {
            // Each clause applies to one edit type only. For NAME, stored first name "Ann" against
            // field text "Anne" makes the first clause true. For PHONE, a change counts when the
            // field, parsed and formatted as NATIONAL, differs from the stored phone, or when the
            // picked country's code differs from the stored one. For EMAIL, a change counts only
            // while personas cannot be switched.
            boolean canSave = (!riderProfile.getName().getFirstName().equals(firstNameField.getText()) && editFieldsType == EditFieldsType.NAME) ||
                    (!riderProfile.getName().getLastName().equals(lastNameField.getText()) && editFieldsType == EditFieldsType.NAME) ||
                    (editFieldsType == EditFieldsType.PHONE
                            && !String.valueOf(riderProfile.getContact().getPhone()).trim().equals(formatNationalNumber(PhoneNumberUtil.PhoneNumberFormat.NATIONAL))) ||
                    (editFieldsType == EditFieldsType.PHONE
                            && !countryCodePicker.getSelectedCountry().getPhoneCode().equals(riderProfile.getContact().getPhoneDetails().getCountryPhoneCode())) ||
                    (!ProfileUtils.canSwitchPersonas() && !riderProfile.getContact().getEmail().equals(emailField.getText()) && editFieldsType == EditFieldsType.EMAIL);
            // The name and email fields must be non-blank, hidden ones included, and the phone when
            // it is edited. Hidden fields hold the stored profile values, so an empty stored name
            // or email keeps Save disabled for every edit type; a rider without a phone can save.
            saveButton.setEnabled(canSave && firstNameField.getText().trim().length() > 0
                    && lastNameField.getText().trim().length() > 0
                    && (editFieldsType != EditFieldsType.PHONE || phoneNumberField.getText().trim().length() > 0)
                    && emailField.getText().trim().length() > 0);
        }
        // Labels are refreshed even when there is no profile and the button is left as it was.
        updateFieldLabels();
    }

    private void updateLoadingState(AccountViewState state) {
        // Tied to the view model's state, while the request-based steps show and hide the same
        // layout directly.
        progressLayout.setVisibility(state.isLoading() ? View.VISIBLE : View.GONE);
    }

    private void onActionClicked(View v) {
        submitForm();
    }

    private void onCountryCodeClicked() {
        openCountryPicker();
    }

    private void onInputChanged(String ignored) {
        // The new text itself is unused; the whole button state is recomputed from all fields.
        updateSaveButtonState();
    }

    private void onFirstNameFocusChanged(View view, boolean hasFocus) {
        // Any focus change, gained or lost, refreshes every label.
        updateFieldLabels();
    }

    private void onLastNameFocusChanged(View view, boolean hasFocus) {
        updateFieldLabels();
    }

    private void onEmailFocusChanged(View view, boolean hasFocus) {
        updateFieldLabels();
    }

    private void onPhoneFocusChanged(View view, boolean hasFocus) {
        updateFieldLabels();
    }

    private String stripCountryCode(String input) {
        Country selectedCountry = countryCodePicker.getSelectedCountry();
        String code = selectedCountry.getPhoneCode();
        // If getPhoneCode returns "12", input "12555" becomes "555" and "555" stays "555"; a later
        // "12" inside the number is kept.
        return input.startsWith(code) ? input.substring(code.length()) : input;
    }

    private void onImeAction(int actionId) {
        // Other actions are ignored, and NEXT does nothing while Save is disabled.
        if (actionId == EditorInfo.IME_ACTION_NEXT && saveButton.isEnabled()) {
            submitForm();
        }
    }

    private void onCancelDialog(DialogInterface dialog, int which) {
        // Runs when the connection error dialog is closed and makes Save tappable again.
        saveButton.setEnabled(true);
    }

    private void onRetryDialog(DialogInterface dialog, int which) {
        // After the empty phone alert, the rider is taken back to the phone field with the
        // keyboard open.
        saveButton.setEnabled(true);
        phoneNumberField.requestFocus();
        KeyboardUtils.showKeyboard(this);
    }

    private void onVerificationCodeRequested(PhoneDetails phoneDetails, Unit unused) {
        LOGGER.debug("SMSVerification: verification code requested");
        // The SMS-sent event is logged before the code screen opens, tagged with the edit-profile
        // flow and the Account screen as source.
        AnalyticsEntryPoint.get().analyticsTracker().track(new SmsVerificationSentEvent(false, VerificationType.SMS,
                PhoneVerificationFlow.EDIT_PROFILE, getAnalyticsSource()));
        openVerificationScreen(phoneDetails, false);
    }

    private void onVerificationCodeError(PhoneDetails phoneDetails, APIError result) {
        LOGGER.debug("SMSVerification: request verification code error");
        // handleApiError either deals with the error and returns, ending here, or throws; a
        // PhoneVerificationGeneralError gets the verification dialog and any other throwable the
        // generic error dialog. The specific catch must stay above the Throwable one.
        try {
            handleApiError(result, AccessFromScreenEnum.SmsVerification);
            return;
        } catch (PhoneVerificationGeneralError e) {
            showVerificationError(getRiderName(), phoneDetails, result);
        } catch (Throwable e) {
            showApiError(result, null);
        }
    }

    /**
     * Checks run in order: connectivity, then, when the phone is edited, a non-empty phone field.
     */
    private void submitForm() {
        // The keyboard is hidden first through the first name field, which stays in the layout
        // even when its container is hidden.
        KeyboardUtils.hideKeyboard(EditAccountInfoActivity.this, firstNameField);
        if (!ConnectivityUtils.isConnected(this)) {
            // Being offline stops the save; the dialog's close listener re-enables Save.
            DialogUtils.showConnectionErrorWithListener(this, this::onCancelDialog);
        } else if (editFieldsType == EditFieldsType.PHONE && TextUtils.isEmpty(phoneNumberField.getText())) {
            DialogUtils.showAlertWithListener(this,
                    getString(R.string.phone_verification_error),
                    this::onRetryDialog);
        } else {
            proceedWithSave();
        }
    }

    private void requestVerificationCode(PhoneDetails phoneDetails) {
        // With the server's fake verification setting on, no code is requested and the code screen
        // opens at once.
        if (baseServerSettings.isFakeVerificationEnabled()) {
            LOGGER.debug("SMSVerification: fake verification mechanism");
            openVerificationScreen(phoneDetails, false);
            return;
        }
        // Both callbacks capture phoneDetails so the code screen or error dialog refers to the
        // number that was validated.
        viewModel.requestVerificationCode(
                phoneDetails.getE164Format(),
                phoneDetails.getCountryPhoneCode(),
                VerificationType.SMS,
                unused -> onVerificationCodeRequested(phoneDetails, unused),
                error -> onVerificationCodeError(phoneDetails, error)
        );
    }

    private void onPhoneValidated(PhoneDetails phoneDetails, NewPhoneValidResponse result) {
        LOGGER.debug("SMSVerification: new phone number is valid");
        // The server's optional message is only logged and never shown.
        if (!TextUtils.isEmpty(result.getMessage())) {
            LOGGER.debug("SMSVerification: optional message is not empty: " + result.getMessage());
        }
        // The server decides whether the new number needs an SMS code; if it does not, the profile
        // is sent straight away.
        if (result.isShouldVerifyPhone()) {
            requestVerificationCode(phoneDetails);
        } else {
            sendProfileUpdate();
        }
    }

    private void onPhoneInvalid(APIError result) {
        LOGGER.debug("SMSVerification: new phone number is not valid");
        // Hides the progress that validatePhoneWithServer showed before sending.
        progressLayout.setVisibility(View.GONE);
        showApiError(result, null);
    }

    private void openVerificationScreen(PhoneDetails phoneDetails, boolean triggeredByRider) {
        Intent intent = new Intent(this, EnterVerificationCodeActivity.class);
        intent.putExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO", phoneDetails);
        // The merged profile is built now, so the code screen receives the edited phone together
        // with the stored name and email.
        intent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_UPDATED_RIDER_INFO", buildRiderProfile());
        intent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW", PhoneVerificationFlow.EDIT_PROFILE);
        intent.putExtra("triggered_by_rider", triggeredByRider);
        // Its result returns to onActivityResult, which passes it on and closes this screen.
        startActivityForResultWithAnimation(intent, 376);
    }

    private class ProfileUpdateResponseListener implements ResponseListener<UpdateProfileResponse> {
        @Override
        public void onResponse(UpdateProfileResponse response) {
            // The server's profile replaces the local one before it is stored, saved as the login
            // email source and used for analytics, so all three see the same values.
            riderProfile = response.getRiderProfile();
            dataManager.updateRiderProfile(riderProfile);
            new LoginEmailRepository(EditAccountInfoActivity.this).save(riderProfile.getContact().getEmail());
            onRiderProfileUpdated(response.getRiderProfile());
            progressLayout.setVisibility(View.GONE);
            Intent intent = new Intent();
            // The message and announcement extras are added only when present, so the caller can
            // tell when there is nothing to show.
            if (!TextUtils.isEmpty(response.getMessage())) {
                intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_MESSAGE", response.getMessage());
            }
            if (response.getAnnouncement() != null) {
                intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_ANNOUNCEMENT", response.getAnnouncement());
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private class ProfileUpdateErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            progressLayout.setVisibility(View.GONE);
            try {
                // Rethrowing lets the catch clauses pick a branch by type; they are tested in
                // order, and any APIError not matched above reaches the last one.
                throw error;
            } catch (SuspiciousEmail e) {
                LOGGER.debug("SUSPICIOUS_EMAIL_CHECK, error = " + e.getMessage());
                DialogUtils.showDialogWithButtons(EditAccountInfoActivity.this, error.getMessage(),
                        getString(via.rider.infra.R.string.yes), (dialogInterface, i) -> {
                            saveButton.setEnabled(true);
                            triggeredByRider = true;
                            sendProfileUpdate();
                        }, getString(R.string.no_edit), (dialogInterface, i) -> {
                            saveButton.setEnabled(true);
                            triggeredByRider = false;
                            emailField.requestFocus();
                            KeyboardUtils.showKeyboard(EditAccountInfoActivity.this);
                        }, false);
            } catch (AuthError e) {
                // Save is re-enabled before the handler deals with the auth error through logout.
                saveButton.setEnabled(true);
                AuthErrorHandler.handleLogout(EditAccountInfoActivity.this, e);
            } catch (APIError e) {
                // Save becomes tappable again when the generic error dialog is closed.
                showApiError(error, (dialogInterface, i) -> saveButton.setEnabled(true));
            }
        }
    }

    /**
     * For each part, the screen's field is used only when it matches the edit type and the stored
     * profile supplies the rest; for EMAIL, names and phone come from riderProfile and the email
     * from resolveEmail. The middle name slot is always null.
     */
    private RiderProfile buildRiderProfile() {
        String firstName, lastName;
        String email, phone;
        PhoneDetails phoneDetails;

        if (editFieldsType == EditFieldsType.NAME) {
            firstName = firstNameField.getText();
        } else {
            firstName = riderProfile.getName().getFirstName();
        }
        if (editFieldsType == EditFieldsType.NAME) {
            lastName = lastNameField.getText();
        } else {
            lastName = riderProfile.getName().getLastName();
        }
        if (editFieldsType == EditFieldsType.EMAIL) {
            email = resolveEmail();
        } else {
            email = riderProfile.getContact().getEmail();
        }
        if (editFieldsType == EditFieldsType.PHONE) {
            // formatNationalNumber returns an empty string when the field text cannot be parsed
            // for the picked country.
            phone = formatNationalNumber(PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        } else {
            phone = riderProfile.getContact().getPhone();
        }
        if (editFieldsType == EditFieldsType.PHONE) {
            phoneDetails = buildPhoneDetails();
        } else {
            phoneDetails = riderProfile.getContact().getPhoneDetails();
        }

        return RiderProfileBuilder.build(
                new PersonName(firstName, lastName, null),
                buildContactDetails(email, phone, phoneDetails));
    }

    public String resolveEmail() {
        final GetAccountResponse getAccountResponse = getAccountResponse();
        // While personas cannot be switched, the trimmed field text is used. Otherwise the email
        // comes from the cached account, so field edits are not sent, and any missing link in the
        // chain gives null.
        if (!ProfileUtils.canSwitchPersonas()) {
            return emailField.getText().trim();
        } else if (getAccountResponse == null ||
                getAccountResponse.getRiderAccount() == null ||
                getAccountResponse.getRiderAccount().getRiderProfile() == null ||
                getAccountResponse.getRiderAccount().getRiderProfile().getContact() == null) {
            return null;
        } else {
            return getAccountResponse.getRiderAccount().getRiderProfile().getContact().getEmail();
        }
    }

    protected ContactDetails buildContactDetails(String email, String phone, PhoneDetails phoneDetails) {
        // The stored subscription choice is always kept, and the current triggeredByRider value
        // goes with every build.
        return new ContactDetails(email, phone, phoneDetails,
                riderProfile.getContact().getSubscribeEmail(), triggeredByRider);
    }


    private GetAccountResponse getAccountResponse() {
        // May return null, and callers check for it.
        return dataManager.getData().getAccountResponse();
    }

    private boolean isPhoneValid() {
        Country selectedCountry = countryCodePicker.getSelectedCountry();
        String nationalNumber = phoneNumberField.getText();
        // The raw field text is checked against the picked country's ISO code through the view
        // model.
        return viewModel.isPhoneNumberValid(nationalNumber, selectedCountry.getIso());
    }

    /**
     * Used for the Save comparison, the profile build and the validation request. With
     * PhoneNumberUtil, text "2025550123" with region "US" in NATIONAL format gives "(202)
     * 555-0123"; text that cannot be parsed gives "" after the stack trace is printed.
     */
    private String formatNationalNumber(PhoneNumberUtil.PhoneNumberFormat format) {
        Country selectedCountry = countryCodePicker.getSelectedCountry();
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(phoneNumberField.getText(), selectedCountry.getIso());
            return phoneUtil.format(phoneNumber, format);
        } catch (NumberParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    private PhoneDetails buildPhoneDetails() {
        Country selectedCountry = countryCodePicker.getSelectedCountry();
        // The number is the picked country's phone code followed by the field text, passed through
        // normalizePhoneNumber, with the ISO and country code stored next to it.
        return new PhoneDetails(selectedCountry.getIso(),
                PhoneNumberUtils.normalizePhoneNumber(selectedCountry.getPhoneCode() + phoneNumberField.getText().toString()),
                selectedCountry.getPhoneCode());
    }

    private void showInvalidPhoneError() {
        String defaultError = getString(R.string.invalidPhoneNumberErrorMessage);
        String formatExample = getExamplePhoneFormat();
        // The example-format message is used only when getExamplePhoneFormat found an example;
        // otherwise the plain invalid-number text is shown.
        String title = TextUtils.isEmpty(formatExample)
                ? defaultError
                : getString(R.string.invalidPhoneNumberWithExpectedFormatErrorMessage, formatExample);
        DialogUtils.showAlertWithListener(this, title, null);
    }

    /**
     * Gets a phone format example for the selected country
     */
    private String getExamplePhoneFormat() {
        try {
            Country selectedCountry = countryCodePicker.getSelectedCountry();
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            // Example mobile number for this region
            Phonenumber.PhoneNumber exampleNumber = phoneUtil.getExampleNumberForType(
                    selectedCountry.getIso(),
                    PhoneNumberUtil.PhoneNumberType.MOBILE);
            if (exampleNumber != null) {
                // Format it internationally to show the pattern
                return phoneUtil.format(exampleNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            }
        } catch (Exception e) {
            LOGGER.warning("Failed to get phone format example: " + e.getMessage());
        }
        // Reached when the library has no mobile example for the region or throws, which makes
        // showInvalidPhoneError fall back to its default text.
        return null;
    }

    private void sendProfileUpdate() {
        // Both listeners hide this progress layout; the profile is built at send time, so a resend
        // after the suspicious email dialog carries the updated flag.
        progressLayout.setVisibility(View.VISIBLE);
        new UpdateProfileRequest(getCredentials(), getCityId(), buildRiderProfile(),
                getClientDetails(), new ProfileUpdateResponseListener(), new ProfileUpdateErrorListener()).send();
    }

    private void validatePhoneWithServer(PhoneDetails phoneDetails) {
        // An unauthenticated rider is logged out and nothing is sent.
        if (!isUserAuthenticatedUseCase.isAuthenticated()) {
            MapIconUtil.logout(this);
            return;
        }
        if (ConnectivityUtils.isConnected(this)) {
            progressLayout.setVisibility(View.VISIBLE);
            new PhoneValidationRequest(
                    isUserJwtAuthenticatedUseCase.invoke() ? null : accountRepository.getCredentials().orElse(null),
                    getCityId(),
                    getClientDetails(),
                    formatNationalNumber(PhoneNumberUtil.PhoneNumberFormat.NATIONAL),
                    phoneDetails,
                    response -> onPhoneValidated(phoneDetails, response),
                    error -> onPhoneInvalid(error)
            ).send();
        } else {
            // Offline, a connection dialog with no listener is shown and nothing is sent.
            DialogUtils.showConnectionErrorWithListener(this, null);
        }
    }

    private void proceedWithSave() {
        if (EditFieldsType.PHONE.equals(editFieldsType)) {
            // An invalid number is rejected locally with an example format, before any server
            // call.
            if (!isPhoneValid()) {
                showInvalidPhoneError();
            } else {
                PhoneDetails phoneDetails = buildPhoneDetails();
                validatePhoneWithServer(phoneDetails);
            }
        } else {
            sendProfileUpdate();
        }
    }

    /** The stored rider's "first last" name, or null when there is no profile. */
    private String getRiderName() {
        if (riderProfile == null || riderProfile.getName() == null) {
            return null;
        }
        // Trimming drops the joining space when one part is empty, so first name "Ann" with an
        // empty last name gives "Ann".
        return (riderProfile.getName().getFirstName() + " " + riderProfile.getName().getLastName()).trim();
    }

    /** The screen the phone verification is started from, reported with its analytics. */
    private String getAnalyticsSource() {
        return AccessFromScreenEnum.Account.getValue();
    }

    /** Keeps the analytics identity on the rider's current email after the profile changed. */
    private void onRiderProfileUpdated(RiderProfile updatedProfile) {
        String userId = getUserIdUseCase.getUserId();
        // Identity is updated only when both a user id and contact details exist.
        if (userId != null && updatedProfile != null && updatedProfile.getContact() != null) {
            analyticsTracker.identify(new AnalyticsIdentityParams(userId, updatedProfile.getContact().getEmail()));
        }
    }

    private void showVerificationError(String errorMessage, PhoneDetails phoneDetails, APIError apiError) {
        // The first argument is Base64-encoded into the message, with the unknown string used when
        // it is null, together with the E.164 number, app version, device model and city id. The
        // cast holds because this is called only from the PhoneVerificationGeneralError branch.
        DialogUtils.showPhoneVerificationError(this,
                getString(R.string.verify_phone_email_edit,
                        TextUtil.base64Encode(errorMessage != null ? errorMessage : getString(R.string.unknown)),
                        phoneDetails.getE164Format(),
                        ClientUtil.getAppVersion(this),
                        ClientUtil.getDeviceModel(this),
                        getCityId()),
                (PhoneVerificationGeneralError) apiError,
                new ProgressCallback() {
                    @Override
                    public void onFinish() {
                        // The callback lets the dialog's own work show and hide this screen's
                        // progress layout.
                        progressLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onStart() {
                        progressLayout.setVisibility(View.VISIBLE);
                    }
                },
                (dialogInterface, i) -> {
                });    // nothing to do on dismiss
    }

    private String extractPhoneNumber(ContactDetails contactDetails) {
        // Falls back to the plain phone field when details are missing, either part is empty, or
        // the E.164 string does not contain the country code.
        if (contactDetails.getPhoneDetails() == null ||
                TextUtils.isEmpty(contactDetails.getPhoneDetails().getE164Format()) ||
                TextUtils.isEmpty(contactDetails.getPhoneDetails().getCountryPhoneCode()) ||
                !contactDetails.getPhoneDetails().getE164Format().contains(contactDetails.getPhoneDetails().getCountryPhoneCode())) {
            LOGGER.debug("getPhoneNumber fallback to the phone param" + contactDetails.getPhone());
            return contactDetails.getPhone();
        }
        String e164Format = contactDetails.getPhoneDetails().getE164Format();
        String countryCode = contactDetails.getPhoneDetails().getCountryPhoneCode();
        LOGGER.debug("getPhoneNumber e164Format: " + e164Format + "; countryCode" + countryCode);
        // Cuts after the first occurrence of the code: E.164 "+12025550123" with code "1" finds
        // "1" at index 1 and returns "2025550123".
        return e164Format.substring(e164Format.indexOf(countryCode) +
                countryCode.length());
    }

    private void updateFieldLabels() {
        // The labels are fixed strings set again on each call; the phone field's label is not set
        // here.
        firstNameField.setLabel(getString(R.string.prompt_first_name));
        lastNameField.setLabel(getString(R.string.prompt_last_name));
        emailField.setLabel(getString(R.string.prompt_email));
    }

    private void setupViewModel() {
        // The provider ties the view model to this activity, and the observer only receives
        // updates while the activity is active in its lifecycle.
        viewModel = new ViewModelProvider(this).get(EditAccountInfoViewModel.class);
        viewModel.getViewState().observe(this, this::updateLoadingState);
    }
}
