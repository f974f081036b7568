/*
 * Collects a new rider's name, email, phone and password, checks with the server that the account
 * may be created, and walks the rider through the follow-up steps the response asks for before the
 * account is created and the home screen opens. Submitting reads the fields, fetches the city and
 * sends a CreateAccountRequest. Its response may lead to web verification, a consent screen, a
 * commuter benefits lookup, SMS phone verification or a payment-method step, and each of these
 * hands back into the chain through callbacks or onActivityResult request codes. When this screen
 * creates the account itself, it first fetches the last known location, then saves the account and
 * loads account and city before opening the home activity in a fresh task. Server configuration
 * decides which fields show, which are required, which are locked for an external login, and
 * whether agreements and a marketing opt-in appear.
 */
package via.rider.activities;

import javax.inject.Inject;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.text.input.PasswordVisualTransformation;
import androidx.compose.ui.text.input.VisualTransformation;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import via.analytics.events.EventType;
import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.analytics.logs.agreements.AgreementInfoClickAnalyticsEvent;
import via.rider.analytics.logs.agreements.AgreementMissingDialogImpressionAnalyticsEvent;
import via.rider.analytics.logs.agreements.BaseLegalAgreementsAnalyticsEvent;
import via.rider.analytics.logs.agreements.LegalAgreementsOpenedAnalyticsEvent;
import via.rider.analytics.logs.agreements.LegalAgreementsPrivacyOpenedAnalyticsEvent;
import via.rider.analytics.logs.authentication.GoToLoginAnalyticsEvent;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsEvent;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsEvent2;
import via.rider.analytics.logs.authentication.SignUpErrorAnalyticsEvent;
import via.rider.analytics.logs.authentication.SignUpEvent;
import via.rider.analytics.logs.authentication.SignUpProceedAnalyticsEvent;
import via.rider.analytics.logs.authentication.SignUpScreenImpressionAnalyticsEvent;
import via.rider.analytics.logs.authentication.SignUpTypeAnalyticsEvent;
import via.rider.analytics.logs.authentication.SmsVerificationSentEvent;
import via.rider.analytics.logs.billing.BillingResultAnalyticsEvent;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.configurations.Country;
import via.rider.design_system.ui.PlexCountryCodePickerView;
import via.rider.design_system.ui.PlexInputFieldView;
import via.rider.features.authentication.domain.AuthDomainUseCase;
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase;
import via.rider.features.authentication.signup.data.network.model.CreateAccountResponse;
import via.rider.features.consent_manager.activity.ConsentManagerIntroActivity;
import via.rider.features.consent_manager.model.RiderConfigurationConsentType;
import via.rider.features.payments.delegates.WebPaymentErrorDelegate;
import via.rider.features.payments.providers.PaymentClientsContainer;
import via.rider.features.signup.AddPaymentMethodOnSignupActivity;
import via.rider.features.signup.usecase.AccountAndCityResult;
import via.rider.features.signup.usecase.GetAccountAndCityAfterSignupUseCase;
import via.rider.features.signup.viemodel.AddPaymentMethodOnSignupViewModel;
import via.rider.features.signup.viemodel.SignupDataViewModel;
import via.rider.features.signup.viemodel.SignupState;
import via.rider.features.splash.usecase.SubServiceFlowType;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.features.user_engagement.core.UserEngagementTracker;
import via.rider.frontend.RiderFrontendConsts;
import via.rider.frontend.entity.location.ViaLatLng;
import via.rider.frontend.entity.payment.BillingType;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.frontend.entity.rider.DisabledAccountFields;
import via.rider.frontend.entity.rider.ExternalLoginDetails;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.entity.rider.configurations.AgreementDetailsUiData;
import via.rider.frontend.entity.rider.configurations.HiddenAccountFields;
import via.rider.frontend.entity.rider.configurations.Integration;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.error.AccountExistsError;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.frontend.error.SuspiciousEmail;
import via.rider.frontend.request.CommuterBenefitsRequest;
import via.rider.frontend.request.CreateAccountRequest;
import via.rider.frontend.request.WebVerificationDetailsRequest;
import via.rider.frontend.response.CheckNewAccountValidResponse;
import via.rider.frontend.response.GetCommuterBenefitsResponse;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.frontend.response.WebVerificationResponse;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.entity.InfraWebVerificationState;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.interfaces.ProgressCallback;
import via.rider.managers.BaseServerSettings;
import via.rider.managers.ConfigManager;
import via.rider.model.AccountInfoParcel;
import via.rider.model.LoginTypeForAnalytics;
import via.rider.model.PhoneVerificationFlow;
import via.rider.model.ProfileDeeplink;
import via.rider.model.ProposalDeeplink;
import via.rider.model.viewModel.AccountCreationViewModel;
import via.rider.model.viewModel.agreements.AgreementTextFormatter;
import via.rider.model.viewModel.agreements.AgreementsAdapter;
import via.rider.model.viewModel.agreements.AgreementsViewModel;
import via.rider.repository.AgreementsSharedPrefs;
import via.rider.repository.LocalRiderConfigurationRepositoryEntrypoint;
import via.rider.util.AnnouncementHandler;
import via.rider.util.ClientUtil;
import via.rider.util.DialogUtils;
import via.rider.util.ExternalAppLauncher;
import via.rider.util.GeoUtils;
import via.rider.util.KeyboardVisibilityUtils;
import via.rider.util.LocationHelper;
import via.rider.util.PhoneNumberUtils;
import via.rider.util.PhotoUtils;
import via.rider.util.coroutines.CollectDelegatesRunner;
import via.rider.util.login.LoginUtil;
import via.rider.util.phonenumber.PhoneNumberMaskTransformation;

/**
 * Initiate a new account in the system
 */
public class SignUpActivity extends SignUpInjectionActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private static final ViaLogger logger = ViaLogger.getLogger(SignUpActivity.class);

    /**
     * Name fields; they stay in the required list even for admin sign-up, where that list shrinks
     * to just these two.
     */
    private PlexInputFieldView firstNameInputField, lastNameInputField;

    private PlexInputFieldView emailInputField;
    /**
     * Supplies the dialling code prefixed to the typed number at submit and the ISO code used by
     * the phone mask and by PhoneDetails; tapping it opens country search with request code 2.
     */
    private PlexCountryCodePickerView countryCodePicker;
    private PlexInputFieldView phoneInputField;
    /**
     * Shown only when the marketing opt-in flag is on; the checkbox wording switches between
     * subscribe and do-not-subscribe with the opt-out flag, which getSubscribeEmailPreference
     * accounts for when reading it.
     */
    protected ViewGroup subscribeEmailContainer;
    protected CheckBox subscribeEmailCheckBox;

    /**
     * Full-screen progress overlay toggled by showProgress, setProgressVisible and the view
     * model's loading state; it is also handed to account creation and to the announcement
     * handler.
     */
    private RelativeLayout progressLayout;
    private RelativeLayout bottomSignUpLayout;

    /**
     * Scrolled by onFocusChange so the area around the focused field is brought into view.
     */
    private ScrollView signUpFormScroll;

    // Fields

    private String firstNameText, lastNameText, emailText, phoneNumberText, passwordText;

    // Buttons

    protected CustomButton nextButton;
    /**
     * goToLoginView is visible only under the condition computed in bindViews; defaultLogoView
     * swaps with compactLogoView when the header collapses.
     */
    private View goToLoginView, defaultLogoView;
    /** Small logo shown instead of the default one while the header is collapsed. */
    private View compactLogoView;
    /** Tapping the logo closes the keyboard, giving the form its full height back. */
    private final View.OnClickListener logoClickListener = v -> KeyboardUtils.hideKeyboard(this);

    // agreements

    private RecyclerView agreementsList;
    /**
     * Holds the agreement list, which agreements were ticked and which are still missing; its
     * approved agreements go into both the availability request and the RiderInfo.
     */
    private AgreementsViewModel agreementsViewModel;

    private LinearLayout accountInfoLayout, termsTalkBackLayout;
    /**
     * phoneLayout's visibility is the switch many methods read: when it is GONE the phone number
     * comes from the PHONE_DETAILS_INFO intent extra instead of the picker and input field.
     */
    private View phoneLayout, rootView;

    // profile deeplink for prefilling
    private ProfileDeeplink profileDeeplink;
    /** Set once a web verification result has been taken over by this screen. */
    private boolean webVerificationHandled;

    /**
     * Opens the login screen when the go-to-login link is tapped.
     */
    @Inject
    LoginUtil loginUtil;

    /**
     * Fields that must be non-blank for the next button to enable; built in bindViews after hidden
     * fields are removed, and only these fields get change listeners in setupInputListeners.
     */
    private List<PlexInputFieldView> inputFields;

    /**
     * Keeps the last CheckNewAccountValidResponse across the consent-screen round trip, holds
     * consent types and results and the loading state, and performs SMS sending and account
     * creation.
     */
    private SignupDataViewModel signupDataViewModel;
    /**
     * Creates the payment method through a web payment processor and exposes the web payment
     * errors collected in collectWebPaymentErrors.
     */
    private AddPaymentMethodOnSignupViewModel addPaymentViewModel;
    private CustomTextView termsOfUseButton;
    private CustomTextView privacyPolicyButton;
    /**
     * Last seen visual transformation of the password field; togglePasswordVisibility compares
     * against it to detect the moment the password turns visible.
     */
    private VisualTransformation passwordTransformation = new PasswordVisualTransformation();
    private PlexInputFieldView passwordInputField;

    /**
     * Passed to the web payment flow in continueSignUpWithBilling.
     */
    @Inject
    protected PaymentClientsContainer paymentProvider;
    /**
     * Runs after the account is saved to load account and city for the given location, then calls
     * onAccountAndCityLoaded.
     */
    @Inject
    protected GetAccountAndCityAfterSignupUseCase accountAndCityUseCase;
    /**
     * When its result is true, the go-to-login link stays hidden unless login by username is
     * enabled.
     */
    @Inject
    AuthDomainUseCase authFlowChecker;
    @Inject
    protected UserEngagementTracker userEngagementTracker;
    /**
     * Its result is reported in the sign-up impression event sent after account creation.
     */
    @Inject
    IsUserJwtAuthenticatedUseCase jwtRepository;

    /**
     * Sent in ContactDetails so the server accepts an email it flagged as suspicious; becomes TRUE
     * only when the rider confirms the email in the suspicious-email dialog, and returns to FALSE
     * whenever the email text changes or the rider chooses to edit it.
     */
    private Boolean overrideSuspiciousEmail = Boolean.FALSE;

    /**
     * Receives web verification results broadcast by WebVerificationActivity; registered in
     * onStart and removed in onStop, so results arrive this way only while the screen is started.
     */
    private BroadcastReceiver webVerificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onWebVerificationResult(intent);
        }
    };

    /**
     * Registered only when the profile footer image flag is on; removed and cleared in onDestroy.
     */
    private KeyboardVisibilityUtils.KeyboardListener keyboardListener = this::onKeyboardVisibilityChanged;

    @Override
    public void applyWindowInsets(Insets systemBarInsets) {
        // Pushes the toolbar below the status bar and lifts the form above the navigation bar so
        // neither is drawn under the system bars.
        toolbar.setPadding(0, systemBarInsets.top, 0, 0);
        rootView.setPadding(0, 0, 0, systemBarInsets.bottom);
    }

    @Override
    protected void setHeaderCollapsed(boolean collapsed) {
        super.setHeaderCollapsed(collapsed);

        // The logo views are looked up in setupLogo, so a collapse change before that leaves their
        // visibility as it is.
        if (defaultLogoView != null && compactLogoView != null) {
            defaultLogoView.setVisibility(collapsed ? View.GONE : View.VISIBLE);
            compactLogoView.setVisibility(collapsed ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Runs on every text change of a required field: resets the email override, handles the
     * password announcement and re-checks the next button.
     */
    private void onFieldChanged(PlexInputFieldView inputField, String text) {
        // A changed email has not been confirmed by the rider, so the suspicious-email override
        // must be asked for again.
        if (inputField.equals(emailInputField))
            overrideSuspiciousEmail = Boolean.FALSE;

        if (inputField.equals(passwordInputField))
            togglePasswordVisibility();

        // Passing an empty field name makes a disabled button's description name the password hint
        // as the missing field.
        updateNextButtonState(areRequiredFieldsFilled(), "");
    }

    // announces the password characters once the password becomes visible
    public void togglePasswordVisibility() {
        // Acts only on the transition: the field's transformation is now null (password shown)
        // while the remembered one was not. Splitting on the empty string yields one string per
        // character, e.g. "ab1" gives "a", "b", "1", each announced to accessibility services.
        if (passwordInputField != null && passwordInputField.getVisualTransformation() == null
                && passwordTransformation != null) {

            for (String t: passwordInputField.getText().split(""))
                passwordInputField.announceForAccessibility(t);
        }
        // Remembering the current transformation means later edits with the password still visible
        // are not announced again.
        passwordTransformation = passwordInputField.getVisualTransformation();
    }


    private void onTermsOfUseClicked(View view) {
        openTermsOfUse();
    }

    private void onPrivacyPolicyClicked(View view) {
        openPrivacyPolicy();
    }

    /**
     * Hides the keyboard and shows progress, then fetches the city before the availability
     * request, because that request carries getCityId().
     */
    private void checkAvailability() {
        KeyboardUtils.hideKeyboard(this);
        showProgress(true);

        // The overrideBlockSignup extra is passed through onCityReceived into the request's
        // boolean argument.
        boolean shouldOverrideSignupBlock = getIntent().getBooleanExtra("overrideBlockSignup", false);

        // The city result itself is only logged by onCityReceived; the request is sent whatever it
        // is.
        fetchCity(cityResponse -> onCityReceived(shouldOverrideSignupBlock, cityResponse),
                new RequestFailureInvestigation(getClass(), "checkAvailability"), false,
                RiderFrontendConsts.DEFAULT_TIMEOUT_IN_MILLIS, null);
    }

    /**
     * A field counts as missing only when its text is non-null and blank after trimming, so "  "
     * blocks the button while a null text does not; hidden fields are not in the list and never
     * block.
     */
    private boolean areRequiredFieldsFilled() {
        for (PlexInputFieldView field : inputFields) {
            if (field.getText() != null && field.getText().trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Lets the rider submit again after the web verification request failed.
     */
    private void onWebVerificationErrorDismissed(DialogInterface dialogInterface, int i) {
        nextButton.setClickable(true);
    }

    private void continueSignUpWithBilling(CheckNewAccountValidResponse checkNewAccountValidResponse, GetCommuterBenefitsResponse commuterBenefitsResponse) {
        // resolveOrElse falls back to FALSE, which sends the rider down the add-payment screen
        // path.
        boolean isWebPayment = ObjectUtils.resolveOrElse(() -> isWebPaymentProcessor(), Boolean.FALSE);
        // With a web payment processor the payment method is created here and the account follows
        // through requestLocationForAccount; otherwise progress is hidden and the add-payment
        // screen (request code 1) continues the flow from the bundle.
        if (isWebPayment) {
            // The boolean argument is true only when the billing type is OPTIONAL.
            addPaymentViewModel.createPaymentMethodForSignup(this, paymentProvider,
                    buildAccountInfoParcel(checkNewAccountValidResponse), null, null,
                    null, null,
                    checkNewAccountValidResponse.getBillingType() == BillingType.OPTIONAL,
                    (paymentMethodForInit) -> requestLocationForAccount(checkNewAccountValidResponse, paymentMethodForInit), true);
        }
        else {
            showProgress(false);
            openAddPaymentMethod(buildNextBundle(checkNewAccountValidResponse, commuterBenefitsResponse));
        }
    }

    /**
     * Phone verification is needed only when the server asks for it and the pricing model has not
     * already verified this E.164 number; the bundle then carries everything the code screen needs
     * to continue.
     */
    private void verifyPhoneOrContinue(CheckNewAccountValidResponse checkNewAccountValidResponse, GetCommuterBenefitsResponse commuterBenefitsResponse) {
        if (checkNewAccountValidResponse.isShouldVerifyPhone() && !ViaRiderApplication.getInstance2().getPricingModel().isPhoneVerified(getPhoneDetails().getE164Format()))
            verifyPhoneBySms(buildNextBundle(checkNewAccountValidResponse, commuterBenefitsResponse));
        else
            continueSignUpWithBilling(checkNewAccountValidResponse, commuterBenefitsResponse);
    }

    /**
     * Returns Unit because it serves as a Kotlin callback; the account is created asynchronously
     * once the last location arrives, with no container and isFromProfile false.
     */
    private Unit requestLocationForAccount(CheckNewAccountValidResponse checkNewAccountValidResponse, PaymentMethodForInit paymentMethodForInit) {
        LocationHelper.getInstance().fetchLastLocation((LocationHelper.AndroidLocationConsumer) location ->
                createAccountWithLocation(this, buildRiderInfo(checkNewAccountValidResponse, paymentMethodForInit),
                        GeoUtils.locationToViaLatLng(location), progressLayout, null, false));
        return Unit.INSTANCE;
    }

    /**
     * Combines the form values captured at submit with the server response, the payment method
     * (null when a later screen supplies it), external login details, approved agreements and the
     * consent types held by the view model.
     */
    private RiderInfo buildRiderInfo(CheckNewAccountValidResponse checkNewAccountValidResponse, @Nullable PaymentMethodForInit paymentMethodForInit) {
        AccountInfoParcel accountInfo = buildAccountInfoParcel(checkNewAccountValidResponse);
        signupDataViewModel.getConsentTypes();

        return new RiderInfo(new PersonName(accountInfo.getFirstName(), accountInfo.getLastName(), null),
                buildContactDetails(accountInfo.getEmail(), accountInfo.getCellPhone(), getPhoneDetails()),
                accountInfo.getPassword(), null, null, null,
                paymentMethodForInit, getExternalLoginDetails(), agreementsViewModel.getApprovedAgreements(),
                signupDataViewModel.getConsentTypes()); // consent manager
    }

    /**
     * Every ContactDetails carries the current subscribe preference (null when the opt-in is
     * hidden) and the suspicious-email override.
     */
    private ContactDetails buildContactDetails(String email, String cellPhone, PhoneDetails phoneDetails) {
        return new ContactDetails(email, cellPhone, phoneDetails, getSubscribeEmailPreference(), overrideSuspiciousEmail);
    }

    /**
     * Bundles the captured form values with the server's payment texts, Braintree key and billing
     * type for the payment and verification screens.
     */
    protected AccountInfoParcel buildAccountInfoParcel(CheckNewAccountValidResponse checkNewAccountValidResponse) {
        return new AccountInfoParcel(firstNameText, lastNameText,
                emailText, phoneNumberText, passwordText, checkNewAccountValidResponse.getAboveCreditCardText(),
                checkNewAccountValidResponse.getBelowCreditCardText(),
                checkNewAccountValidResponse.getBraintreePublicKey(),
                checkNewAccountValidResponse.getBillingType());
    }

    /**
     * Reached either directly or after the consent screen returns OK; logs the proceed event and
     * moves on to billing.
     */
    private void onAccountValid(@NonNull CheckNewAccountValidResponse checkNewAccountValidResponse) {
        AnalyticsEntryPoint.get().analyticsTracker().track(new SignUpProceedAnalyticsEvent(getAnalyticsScreenSource(),
                LoginScreenImpressionAnalyticsEvent.LoginScreenEntryPoint.SignUp));
        onSignupBillingResponse(checkNewAccountValidResponse);
    }

    /**
     * When the keyboard appears, replays onFocusChange for the focused required field so the form
     * scrolls it into view again; the listener always returns false.
     */
    private boolean onKeyboardVisibilityChanged(boolean shown, int height) {
        if (shown) {
            for (View v : inputFields) {
                if (v.hasFocus()) {
                    onFocusChange(v, true);
                }
            }
        }
        return false;
    }

    /**
     * Adapts the web payment error delegate's Kotlin progress callback to showProgress.
     */
    private Unit onProgressChanged(Boolean aBoolean) {
        showProgress(aBoolean);
        return Unit.INSTANCE;
    }

    /**
     * Starts collecting web payment errors from the payment view model in this activity's
     * lifecycle scope; the delegate shows them through dialogManager and toggles progress via
     * onProgressChanged.
     */
    private void collectWebPaymentErrors() {
        new CollectDelegatesRunner(this, LifecycleOwnerKt.getLifecycleScope(this), java.util.List.of(
            new WebPaymentErrorDelegate(this, addPaymentViewModel.getWebPaymentErrors(),
                    dialogManager,
                    this::onProgressChanged)
        )).start();
    }


    /**
     * Sends the availability check with the values captured at submit; success goes to
     * onAvailabilityChecked and failure to onAvailabilityError. The first parameter carries the
     * overrideBlockSignup flag from checkAvailability.
     */
    private void onCityReceived(boolean isFromProfile, boolean cityResponse) {
        final ContactDetails contactDetails = buildContactDetails(emailText, phoneNumberText, getPhoneDetails());

        logger.debug("SMSVerification: get city response = " + cityResponse);

        // The account details token from the intent, when present, is sent along; without one it
        // is null.
        new CreateAccountRequest(contactDetails, passwordText, new PersonName(firstNameText, lastNameText, ""),
                getClientDetails(), getCityId(), getExternalLoginDetails(), isFromProfile,
                agreementsViewModel.getApprovedAgreements(),
                this::onAvailabilityChecked,
                this::onAvailabilityError,
                getAccountDetailsToken()).send();
    }

    /**
     * With fake verification enabled in the server settings no SMS is sent and the code screen
     * opens straight away.
     */
    private void verifyPhoneBySms(Bundle bundle) {
        if (baseServerSettings.isFakeVerificationEnabled()) {
            logger.debug("SMSVerification: fake verification mechanism");
            openEnterVerificationCode(bundle, false);
            return;
        }
        // The captured phone number and the selected country's phone code are sent; success opens
        // the code screen through onSmsVerificationResponse.
        signupDataViewModel.sendVerificationCode(phoneNumberText, countryCodePicker.getSelectedCountry().getPhoneCode(), VerificationType.SMS,
                u -> onSmsVerificationResponse(bundle, u),
                this::onSmsVerificationError);

    }

    /**
     * If the rider configuration lists any consent types, the consent intro screen (request code
     * 28) runs first and onActivityResult resumes with the response stored in the view model;
     * otherwise billing continues at once.
     */
    private void proceedAfterVerification(@NonNull CheckNewAccountValidResponse response) {
        RiderConfigurationConsentType consentTypes = LocalRiderConfigurationRepositoryEntrypoint.get().getRiderConfigurationConsentType();
        if (consentTypes != null && !consentTypes.getRiderConfigurationConsentType().isEmpty()) {
            Intent consentIntent = new Intent(this, ConsentManagerIntroActivity.class);
            startActivityForResultWithAnimation(consentIntent, 28);
        } else {
            onAccountValid(response);
        }
    }

    /**
     * Binds views, then applies configuration in order: labels, agreements, marketing opt-in,
     * go-to-login link, password placeholder, required-field list, locked and hidden fields, terms
     * row, logo and change listeners. setupInputListeners must run after inputFields is final,
     * because only fields in that list get listeners.
     */
    private void bindViews(Bundle savedInstanceState) {
        rootView = findViewById(hinwech.neumunster.R.id.activityRootView);
        accountInfoLayout = findViewById(hinwech.neumunster.R.id.llAccountInfo);
        progressLayout = findViewById(hinwech.neumunster.R.id.progress_layout);
        bottomSignUpLayout = findViewById(hinwech.neumunster.R.id.rlBottomSignUpView);

        subscribeEmailContainer = findViewById(hinwech.neumunster.R.id.llSubscribeEmailContainer);
        subscribeEmailCheckBox = findViewById(hinwech.neumunster.R.id.cbSubscribeEmail);
        goToLoginView = findViewById(hinwech.neumunster.R.id.tvGoToLogin);

        nextButton = findViewById(hinwech.neumunster.R.id.toolbar_button);
        nextButton.setText(getString(hinwech.neumunster.R.string.next));
        nextButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        // Stays disabled until onFieldChanged finds every required field filled.
        nextButton.setEnabled(false);

        firstNameInputField = findViewById(hinwech.neumunster.R.id.firstNameSignupView);
        firstNameInputField.setAutofillType(PlexInputFieldView.AutofillTypePlexInputField.FIRST_NAME);
        lastNameInputField = findViewById(hinwech.neumunster.R.id.lastNameSignupView);
        lastNameInputField.setAutofillType(PlexInputFieldView.AutofillTypePlexInputField.LAST_NAME);
        emailInputField = findViewById(hinwech.neumunster.R.id.emailSignupView);
        emailInputField.setAutofillType(PlexInputFieldView.AutofillTypePlexInputField.EMAIL);
        setEmailKeyboard(emailInputField);
        phoneLayout = findViewById(hinwech.neumunster.R.id.llPhoneNumber);
        countryCodePicker = findViewById(hinwech.neumunster.R.id.countryCodePickerView);
        countryCodePicker.setOnCountryCodeClicked(this::onCountryCodeClicked);
        phoneInputField = findViewById(hinwech.neumunster.R.id.phoneNumberInputFieldView);
        phoneInputField.setKeyboardTypePlexInputField(PlexInputFieldView.KeyboardTypePlexInputField.NUMBER);
        phoneInputField.setPlaceholder(getString(hinwech.neumunster.R.string.phone_number));
        passwordInputField = findViewById(hinwech.neumunster.R.id.passwordSignupView);
        setupPasswordField(passwordInputField);

        signUpFormScroll = findViewById(hinwech.neumunster.R.id.sign_up_form);
        termsTalkBackLayout = findViewById(hinwech.neumunster.R.id.llTermsTalkBack);
        termsOfUseButton = findViewById(hinwech.neumunster.R.id.btnTermsOfUse);
        privacyPolicyButton = findViewById(hinwech.neumunster.R.id.btnPrivacyPolicy);
        agreementsList = findViewById(hinwech.neumunster.R.id.rvAgreements);

        updateFieldLabels();
        setupAgreements();

        // The default tick comes from configuration; the text switches between subscribe and
        // do-not-subscribe wording depending on the opt-out flag.
        if (ConfigManager.SignUpFlags.shouldShowMarketingOptIn2()) {
            subscribeEmailContainer.setVisibility(View.VISIBLE);
            subscribeEmailCheckBox.setChecked(ConfigManager.SignUpFlags.isMarketingOptInDefault());
            subscribeEmailCheckBox
                    .setText(ConfigManager.SignUpFlags.isMarketingOptOut2() ? hinwech.neumunster.R.string.signup_do_not_subscribe_email : hinwech.neumunster.R.string.signup_subscribe_email);
        }
        else {
            subscribeEmailContainer.setVisibility(View.GONE);
        }

        // Reads as (no auth flow and no external login and sign-up type not "otp") or
        // login-by-username enabled; each resolveOrElse falls back to FALSE, so without
        // configuration the first group alone decides.
        if (!authFlowChecker.invoke() && !getIntent().hasExtra("external_login_details_extra") &&
                !ObjectUtils.<Boolean>resolveOrElse(() -> LocalRiderConfigurationRepositoryEntrypoint.get()
                        .getSignUpConfigurations().getSignUpType().equals("otp"), Boolean.FALSE) ||
                ObjectUtils.<Boolean>resolveOrElse(() -> LocalRiderConfigurationRepositoryEntrypoint.get()
                        .getSignUpConfigurations().isEnableLoginByUsername(), Boolean.FALSE)) {
            goToLoginView.setVisibility(View.VISIBLE);
            goToLoginView.setOnClickListener(this);
        } else {
            goToLoginView.setVisibility(View.GONE);
        }

        updatePasswordPlaceholder();

        // Null when the configuration cannot supply the list; the pruning below is then skipped.
        List<HiddenAccountFields> hiddenAccountFields = ObjectUtils.<List<HiddenAccountFields>>resolveOrElse(() -> LocalRiderConfigurationRepositoryEntrypoint.get()
                .getSignUpConfigurations().getHiddenAccountFields(), null);

        // A mutable copy, so hidden fields can be removed from it.
        inputFields = new ArrayList<>(Arrays.asList(
                firstNameInputField, lastNameInputField, emailInputField,
                passwordInputField, phoneInputField));

        // Only without an external login: hidden fields leave the required list, and phone and
        // password are hidden here too; names and email are hidden later by
        // hideHiddenAccountFields. With an external login the integration decides instead.
        if (hiddenAccountFields != null && !getIntent().hasExtra("external_login_details_extra")) {
            for (HiddenAccountFields hiddenField : hiddenAccountFields) {
                if (hiddenField.getKey() != null) {
                    switch (hiddenField.getKey()) {
                        case ("first_name"):
                            inputFields.remove(firstNameInputField);
                            break;
                        case ("last_name"):
                            inputFields.remove(lastNameInputField);
                            break;
                        case ("email"):
                            inputFields.remove(emailInputField);
                            break;
                        case ("phone"):
                            phoneLayout.setVisibility(View.GONE);
                            inputFields.remove(phoneInputField);
                            break;
                        case ("password"):
                            passwordInputField.setVisibility(View.GONE);
                            inputFields.remove(passwordInputField);
                            break;
                        default:
                            break;
                    }
                }
            }
        } else if (ConfigManager.SignUpFlags.isAdminSignup2()) {
            // Admin sign-up, reached when no hidden-field list applies or an external login is
            // present, requires only the two name fields.
            inputFields = Collections.unmodifiableList(Arrays.asList(firstNameInputField, lastNameInputField));
        }

        // For an external login, the integration whose key matches the provider name can lock
        // fields through disableAccountFields and hide fields, but its hidden fields are not
        // removed from the required list.
        if (getIntent().hasExtra("external_login_details_extra")) {
            GetRiderConfigurationResponse riderConfiguration = LocalRiderConfigurationRepositoryEntrypoint.get()
                    .getRiderConfiguration();
            if (riderConfiguration != null) {
                Map<String, Integration> integrations = riderConfiguration.getIntegrations();
                if (integrations != null && integrations.size() > 0) {
                    String accountServiceName = ((ExternalLoginDetails) getIntent()
                            .getSerializableExtra("external_login_details_extra")).getProvider();
                    if (integrations.containsKey(accountServiceName)) {
                        Integration integration = integrations.get(accountServiceName);
                        if (integration != null) {
                            List<DisabledAccountFields> disabledAccountFields = integration.getDisabledAccountFields();
                            if (!ListUtils.isEmpty(disabledAccountFields)) {
                                disableAccountFields(disabledAccountFields);
                            }
                            hideHiddenAccountFields(integration.getHiddenAccountFields());
                        }
                    }
                }
            }
        } else if (ObjectUtils.<Boolean>resolveOrElse(() -> !LocalRiderConfigurationRepositoryEntrypoint.get()
                .getSignUpConfigurations().getHiddenAccountFields().isEmpty(), Boolean.FALSE)) {
            hideHiddenAccountFields(LocalRiderConfigurationRepositoryEntrypoint.get().getSignUpConfigurations().getHiddenAccountFields());
        }

        updateTermsVisibility();
        setupLogo(savedInstanceState);
        setupInputListeners();

        // The deep-link flag is still false here, because handleProfileDeeplink runs later in
        // onCreate.
        AnalyticsEntryPoint.get().analyticsTracker().track(new SignUpEvent(this.profileDeeplink != null, getAnalyticsScreenSource(), getLoginEntryPoint()));
        // Locks email and password for admin sign-up.
        updateEmailAndPasswordState();

        // A message from the opener about missing details is shown as an alert once the form is
        // set up.
        String missingDetailsMessage = (String) getIntent().getSerializableExtra("missing_details_message");

        if (!TextUtils.isEmpty(missingDetailsMessage)) {
            DialogUtils.showAlert(this, missingDetailsMessage);
        }
    }



    /**
     * Only changes visibility; unlike the loop in bindViews it leaves the required-field list
     * alone. Null and unknown keys are ignored.
     */
    private void hideHiddenAccountFields(final List<HiddenAccountFields> fields) {
        if (!ListUtils.isEmpty(fields)) {
            for (HiddenAccountFields field : fields) {
                if (field.getKey() != null) {
                    switch (field.getKey()) {
                        case ("first_name"):
                            firstNameInputField.setVisibility(View.GONE);
                            break;
                        case ("last_name"):
                            lastNameInputField.setVisibility(View.GONE);
                            break;
                        case ("email"):
                            emailInputField.setVisibility(View.GONE);
                            break;
                        case ("phone"):
                            phoneLayout.setVisibility(View.GONE);
                            break;
                        case ("password"):
                            passwordInputField.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /** The screen reported as the source of the sign-up analytics events. */
    private String getAnalyticsScreenSource() {
        return AccessFromScreenEnum.SignUp.getValue();
    }

    /**
     * Token of account details prepared elsewhere (e.g. by an invitation link), sent with the
     * account check; null when the screen was opened without one.
     */
    @Nullable
    private String getAccountDetailsToken() {
        return getIntent() != null ? getIntent().getStringExtra("account_details_token") : null;
    }

    /**
     * Falls back to Unavailable when the opener set no entry point extra.
     */
    private LoginScreenImpressionAnalyticsEvent.LoginScreenEntryPoint getLoginEntryPoint() {
        LoginScreenImpressionAnalyticsEvent.LoginScreenEntryPoint entryPoint = LoginScreenImpressionAnalyticsEvent.LoginScreenEntryPoint.Unavailable;
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT")) {
            entryPoint = (LoginScreenImpressionAnalyticsEvent.LoginScreenEntryPoint) getIntent().getSerializableExtra("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT");
        }

        return entryPoint;
    }

    @Nullable
    private ExternalLoginDetails getExternalLoginDetails() {
        // Present only when the screen was opened for an external login; several branches test
        // this extra to decide field visibility and the login link.
        return (ExternalLoginDetails) getIntent().getSerializableExtra("external_login_details_extra");
    }

    /**
     * Locks a field the external account provides, dimmed; tapping it explains why it cannot be
     * edited when the integration gives an explanation.
     */
    private void disableFieldWithExplanation(View field, @Nullable String explanation) {
        // A PlexInputFieldView is made read-only rather than disabled.
        if (field instanceof PlexInputFieldView) {
            ((PlexInputFieldView) field).setReadOnlyField(true);
        } else if (field instanceof ViewGroup) {
            // The container stays clickable for the explanation; its inputs are switched off.
            ViewGroup group = (ViewGroup) field;
            for (int i = 0; i < group.getChildCount(); i++) {
                group.getChildAt(i).setEnabled(false);
            }
        }
        // Dimming applies to both kinds of view; without an explanation no click listener is
        // added.
        field.setAlpha(0.5f);
        if (!TextUtils.isEmpty(explanation)) {
            field.setOnClickListener(v -> DialogUtils.showAlert(this, explanation));
        }
    }

    /**
     * Maps each server key to its view, with the phone key locking the whole phone row; null and
     * unknown keys are skipped.
     */
    private void disableAccountFields(final List<DisabledAccountFields> accountFields) {
        for (DisabledAccountFields disabledAccountField : accountFields) {
            if (disabledAccountField.getKey() != null) {
                switch (disabledAccountField.getKey()) {
                    case ("first_name"):
                        disableFieldWithExplanation(firstNameInputField, disabledAccountField.getExplanationText());
                        break;
                    case ("last_name"):
                        disableFieldWithExplanation(lastNameInputField, disabledAccountField.getExplanationText());
                        break;
                    case ("email"):
                        disableFieldWithExplanation(emailInputField, disabledAccountField.getExplanationText());
                        break;
                    case ("phone"):
                        disableFieldWithExplanation(phoneLayout, disabledAccountField.getExplanationText());
                        break;
                    case ("password"):
                        disableFieldWithExplanation(passwordInputField, disabledAccountField.getExplanationText());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Locking turns off focus in both modes so the field cannot take input; clickability follows
     * only when isEnabled is true, and the callers in this file pass true.
     */
    private void setViewLocked(final View view, boolean locked, boolean isEnabled) {
        view.setEnabled(!locked);
        if (isEnabled) {
            view.setClickable(!locked);
        }
        view.setFocusable(!locked);
        view.setFocusableInTouchMode(!locked);
    }

    /**
     * Also sets the accessibility description: the enabled text, or the disabled template filled
     * with the field name, falling back to the password hint text when no name is given.
     */
    private void updateNextButtonState(boolean enabled, String fieldName) {
        if (enabled) {
            nextButton.setEnabled(true);
            nextButton.setContentDescription(getString(hinwech.neumunster.R.string.talkback_signup_btn_enabled));
        } else {
            nextButton.setEnabled(false);
            if (!TextUtils.isEmpty(fieldName)) {
                nextButton.setContentDescription(String.format(getString(hinwech.neumunster.R.string
                        .talkback_signup_btn_disabled), fieldName));
            } else {
                nextButton.setContentDescription(String.format(getString(hinwech.neumunster.R.string
                        .talkback_signup_btn_disabled), getString(hinwech.neumunster.R.string.password_hint)));
            }
        }
    }

    /**
     * Final step after account creation: opens the home screen with the server's welcome text, the
     * WAV message (messageForWav when set, else wavMessage), links and email verification
     * announcement, then makes the next button clickable again.
     */
    private Unit onAccountAndCityLoaded(RiderActivity riderActivity, CreateAccountResponse createAccountResponse,
                                        View finalProgressLayout, AccountAndCityResult accountAndCityResult) {
        openMapAfterSignUp(riderActivity, createAccountResponse.getMessage(),
                TextUtils.isEmpty(createAccountResponse.getMessageForWav())
                        ? createAccountResponse.getWavMessage()
                        : createAccountResponse.getMessageForWav(),
                createAccountResponse.getWebLink(),
                createAccountResponse.getAppLink(),
                createAccountResponse.getEmailVerificationAnnouncement(),
                finalProgressLayout, null);

        if (nextButton != null) {
            nextButton.setClickable(true);
        }
        return Unit.INSTANCE;
    }

    /**
     * Passes the current country to the search screen; the choice comes back as request code 2 in
     * onActivityResult.
     */
    private void openCountrySearch() {
        Intent intent = new Intent(this, CountrySearchActivity.class);
        intent.putExtra("original.country.extra", countryCodePicker.getSelectedCountry());
        startActivityForResultWithAnimation(intent, 2);
    }


    /**
     * Logs a legacy failure event with the error message, shows the API error on the given
     * activity and makes the next button clickable so the rider can try again.
     */
    private void onCreateAccountError(RiderActivity riderActivity, APIError e, final View finalProgressLayout) {
        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("error", e.getMessage());
        analyticsLogger.logEvent(new LegacyAnalyticsEvent("Sign up failed", EventType.Other, eventParams));

        try {
            throw e;
        } catch (APIError e2) {
            logger.warning("CreditCardActivity.OnCreateAccountError APIError: " + e2.getClass() + ": + e.getMessage()");
            riderActivity.showApiError(e, null);
            if (nextButton != null) {
                nextButton.setClickable(true);
            }
            return;
        }
    }

    /**
     * Submit path for the next button and the phone field's Next action. It stops early without a
     * connection or while required agreements are unticked, and both dialogs re-enable next when
     * dismissed; otherwise it captures the field values used by every later request and starts
     * checkAvailability.
     */
    public void openTickets() {
        boolean hasConnection = ConnectivityUtils.isConnected(this);
        if (!hasConnection) {
            DialogUtils.showConnectionErrorWithListener(this, this::onDialogDismissClickable);
            return;
        }

        // Unticked required agreements block submission; confirming the dialog highlights them in
        // onAgreementsMissingConfirmed.
        List<AgreementDetailsUiData> missingAgreements = agreementsViewModel.getMissingAgreements();
        if (!missingAgreements.isEmpty()) {
            String message = agreementsViewModel.getMissingAgreementsMessage();
            if (TextUtils.isEmpty(message)) {
                message = getString(hinwech.neumunster.R.string.agreement_default_error);
            }
            DialogUtils.showAlertWithListener(this, message, (dialog, which)
                -> onAgreementsMissingConfirmed(missingAgreements, dialog, which));
            AnalyticsEntryPoint.get().analyticsTracker().track(new AgreementMissingDialogImpressionAnalyticsEvent(
                    AccessFromScreenEnum.SignUpInfo, agreementsViewModel.getMissingAgreementsForAnalytics()));
            return;
        }

        // Reports "otp" only when the configured sign-up type equals it; any other or missing
        // value reports "email_password".
        AnalyticsEntryPoint.get().analyticsTracker().track(new SignUpTypeAnalyticsEvent(
                ObjectUtils.<Boolean>resolveOrElse(() -> LocalRiderConfigurationRepositoryEntrypoint.get()
                        .getSignUpConfigurations().getSignUpType().equals("otp"), Boolean.FALSE) ? "otp" : "email_password"));

        firstNameText = firstNameInputField.getText();
        lastNameText = lastNameInputField.getText();
        emailText = emailInputField.getText();
        // Visible phone row: the picker's phone code plus the typed digits, normalized together.
        // Hidden row: the E.164 number from the PHONE_DETAILS_INFO extra, with an empty string as
        // the resolveOrElse fallback.
        if (phoneLayout.getVisibility() != View.GONE) {
            phoneNumberText = PhoneNumberUtils.normalizePhoneNumber(countryCodePicker.getSelectedCountry().getPhoneCode() + phoneInputField.getText());
        } else {
            phoneNumberText = ObjectUtils.<String>resolveOrElse(() -> getPhoneDetailsE164(), "");
        }
        passwordText = passwordInputField.getText();
        // A hidden or blank password is replaced by a random token, so the request always carries
        // a password.
        passwordText = TextUtils.isEmpty(passwordText) ? ExternalAppLauncher.generateRandomToken() : passwordText;

        checkAvailability();
    }

    /**
     * Used only when the phone row is hidden.
     */
    private String getPhoneDetailsE164() {
        return ((PhoneDetails) getIntent().getSerializableExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO")).getE164Format();
    }

    /**
     * Logs that the SMS was sent for profile creation, then opens the code screen (request code
     * 376) with triggeredByRider false.
     */
    private void onSmsVerificationResponse(Bundle bundle, Unit u) {
        logger.debug("SMSVerification: response received");
        AnalyticsEntryPoint.get().analyticsTracker().track(new SmsVerificationSentEvent(false,
                VerificationType.SMS, PhoneVerificationFlow.CREATE_PROFILE, getAnalyticsScreenSource()));
        openEnterVerificationCode(bundle, false);
    }

    /**
     * A PhoneVerificationGeneralError thrown by handleApiError gets the dedicated dialog prefilled
     * with the rider's details; any other thrown error is shown as a generic API error.
     */
    private void onSmsVerificationError(APIError error) {
        logger.debug("SMSVerification: error received");
        try {
            handleApiError(error, AccessFromScreenEnum.SignUp);
        } catch (PhoneVerificationGeneralError e) {
            showPhoneVerificationError(error);
        } catch (Throwable throwable) {
            showApiError(error, null);
        }
    }

    /**
     * Gathers what the next screens need into one bundle: photo, account info, email override,
     * commuter benefit BINs, proposal deep link, promo code, phone details, subscribe preference,
     * external login, IdM flag, RiderInfo without a payment method, billing type, payment texts
     * and consent types.
     */
    private Bundle buildNextBundle(CheckNewAccountValidResponse response, GetCommuterBenefitsResponse commuterBenefitsResponse) {
        Bundle bundle = new Bundle();
        String imageUrl = getIntent().getStringExtra("selected_image");
        // A selected_image extra from the opener wins over a photo chosen on this screen; with
        // neither, the value is null.
        bundle.putString("selected_image", TextUtils.isEmpty(imageUrl) ? (selectedPhotoUri != null ? selectedPhotoUri.toString() : null) : imageUrl);
        bundle.putSerializable("via.rider.activities.CreditCardActivity.ACCOUNT_INFO", buildAccountInfoParcel(response));
        if (overrideSuspiciousEmail != null)
            bundle.putBoolean("via.rider.activities.CreditCardActivity.OVERRIDE_SUSPICIOUS_EMAIL", overrideSuspiciousEmail);

        // BINs are added only when the response has a non-empty list, so otherwise the key is
        // absent from the bundle.
        if (commuterBenefitsResponse != null && commuterBenefitsResponse.getCBBins() != null && !commuterBenefitsResponse.getCBBins().isEmpty()) {
            bundle.putStringArrayList("via.rider.activities.CreditCardActivity.EXTRA_COMMUTER_BENEFIT_BINS", (ArrayList) commuterBenefitsResponse.getCBBins());
        }
        if (getIntent() != null && getIntent().hasExtra("proposal_deeplink_extra")) {
            bundle.putParcelable("proposal_deeplink_extra", (ProposalDeeplink) getIntent().getParcelableExtra("proposal_deeplink_extra"));
        }
        // The promo code comes from the profile deep link read in handleProfileDeeplink.
        if (this.profileDeeplink != null && !TextUtils.isEmpty(profileDeeplink.getPromoCode())) {
            bundle.putString("via.rider.activities.CreditCardActivity.EXTRA_PROMO_CODE", profileDeeplink.getPromoCode());
        }
        bundle.putSerializable("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO", getPhoneDetails());

        if (ConfigManager.SignUpFlags.shouldShowMarketingOptIn2()) {
            bundle.putBoolean("via.rider.activities.CreditCardActivity.EXTRA_SUBSCRIBE_EMAIL", getSubscribeEmailPreference());
        }

        if (getIntent().hasExtra("external_login_details_extra")) {
            bundle.putSerializable("external_login_details_extra",
                    getIntent().getSerializableExtra("external_login_details_extra"));
        }
        // Defaults to false when the opener did not set it.
        bundle.putBoolean("is_idm_login_extra", getIntent().getBooleanExtra("is_idm_login_extra", false));

        // rider info for creating the account later
        bundle.putSerializable("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT", buildRiderInfo(response, null));

        bundle.putSerializable("via.rider.activities.EnterVerificationCodeActivity.EXTRA_BILLING_TYPE", response.getBillingType());

        bundle.putString("via.rider.activities.CreditCardActivity.EXTRA_ABOVE_PM_TEXT", response.getAboveCreditCardText());
        bundle.putString("via.rider.activities.CreditCardActivity.EXTRA_BELOW_PM_TEXT", response.getBelowCreditCardText());
        bundle.putSerializable("via.rider.activities.CreditCardActivity.EXTRA_CONSENT_TYPES", signupDataViewModel.getConsentTypes());
        return bundle;
    }

    /**
     * Writes selected_image into this activity's own intent object and returns that intent for
     * saveAccountAfterSignUp.
     */
    private Intent withSelectedImage(Activity activity) {
        Intent intent = activity.getIntent();
        Bundle bundle = new Bundle();
        String imageUrl = activity.getIntent().getStringExtra("selected_image");
        bundle.putString("selected_image", TextUtils.isEmpty(imageUrl) ? (selectedPhotoUri != null ? selectedPhotoUri.toString() : null) : imageUrl);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * The result returns as request code 1, which only hides progress here.
     */
    private void openAddPaymentMethod(Bundle bundle) {
        startActivityForResultWithAnimation(AddPaymentMethodOnSignupActivity.createIntent(this, bundle), 1);
    }

    /**
     * The verification flow is fixed to CREATE_PROFILE for this screen; the result returns as
     * request code 376.
     */
    private void openEnterVerificationCode(Bundle bundle, boolean triggeredByRider) {
        Intent intent = new Intent(this, EnterVerificationCodeActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("triggered_by_rider", triggeredByRider);
        intent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW", PhoneVerificationFlow.CREATE_PROFILE);
        startActivityForResultWithAnimation(intent, 376);
    }

    /**
     * Tracks the login and sign-up impressions (plus billing success when a container is given),
     * saves the new account through AccountCreationViewModel, then loads account and city for the
     * location before the home screen opens.
     */
    private void onAccountCreated(RiderActivity activity, CreateAccountResponse response, ViaLatLng location, View progressView, String container, boolean isFromProfile) {
        if (container != null) {
            AnalyticsEntryPoint.get().analyticsTracker().track(new LoginScreenImpressionAnalyticsEvent2(container,
                    getAnalyticsScreenSource(), LoginScreenImpressionAnalyticsEvent.LoginScreenEntryPoint.SignUp));
            AnalyticsEntryPoint.get().analyticsTracker().track(new BillingResultAnalyticsEvent(isFromProfile, false, "Success", "onSuccess", "", "",
                    "", "Billing", AccessFromScreenEnum.SignUp, container, true, false, "null"));
        } else {
            AnalyticsEntryPoint.get().analyticsTracker().track(new LoginScreenImpressionAnalyticsEvent2(
                    getAnalyticsScreenSource(), LoginScreenImpressionAnalyticsEvent.LoginScreenEntryPoint.SignUp));
        }
        AnalyticsEntryPoint.get().analyticsTracker().track(new SignUpScreenImpressionAnalyticsEvent(getAnalyticsScreenSource(), LoginTypeForAnalytics.SIGNUP.getValue(), "null", jwtRepository.invoke()));

        AccountCreationViewModel accountCreationViewModel = new ViewModelProvider(activity).get(AccountCreationViewModel.class);
        accountCreationViewModel.saveAccountAfterSignUp(this, response, activity.accountRepository, activity.userHelpInfoRepository,
                activity.loginEmailRepository, withSelectedImage(activity), activity.userPhotoRepository, userEngagementTracker, activity.getUserIdUseCase);

        accountAndCityUseCase.invoke(location, (accountAndCityResult) -> onAccountAndCityLoaded(activity, response, progressView, accountAndCityResult));
    }

    /**
     * Creates the account for the given info and location; success continues in onAccountCreated
     * and failure in onCreateAccountError.
     */
    private void createAccountWithLocation(RiderActivity riderActivity, RiderInfo riderInfo, ViaLatLng location, View progressView, String container, boolean isFromProfile) {
        signupDataViewModel.createAccount(riderInfo, location,
                response -> onCreateAccountResponse(riderActivity, location, progressView, container, isFromProfile, response),
                (APIError e) -> onCreateAccountErrorListener(riderActivity, progressView, e)
                        );
    }

    private void onCreateAccountResponse(RiderActivity riderActivity, ViaLatLng location, View progressView, String container, boolean isFromProfile, CreateAccountResponse response) {
        onAccountCreated(riderActivity, response, location, progressView, container, isFromProfile);
    }

    private void onCreateAccountErrorListener(RiderActivity riderActivity, View progressView, APIError e) {
        onCreateAccountError(riderActivity, e, progressView);
    }

    /**
     * Builds the home activity intent; NEW_TASK with CLEAR_TASK drops this screen and everything
     * behind it, so back does not return to sign-up. Only non-empty messages and links become
     * extras.
     */
    private void openMapAfterSignUp(final RiderActivity riderActivity, final String userMessage,
                                    final String wavMessageFromSignup, final String wavWebLink,
                                    final String wavAppLink, final Announcement announcement, final View progressView,
                                    final SubServiceFlowType subServiceFlowType) {
        final Intent intent = new Intent(this, BaseServerSettings.getInstance(this).getHomeActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (!TextUtils.isEmpty(userMessage)) {
            intent.putExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA", userMessage);
        }
        if (!TextUtils.isEmpty(wavMessageFromSignup)) {
            intent.putExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA", wavMessageFromSignup);
        }
        if (!TextUtils.isEmpty(wavWebLink)) {
            intent.putExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA", wavWebLink);
        }
        if (!TextUtils.isEmpty(wavAppLink)) {
            intent.putExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA", wavAppLink);
        }
        if (announcement != null) {
            intent.putExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA", announcement);
        }
        intent.putExtra("subServiceFlowType", subServiceFlowType);
        intent.putExtra("via.rider.activities.MapActivity.AFTER_SIGNUP", true);
        // The link the app was opened with before sign-up opens its page on the map.
        intent.setData(getIntent().getData());

        // The home activity starts only once the last known location arrives, with it and the
        // current location put into the extras.
        LocationHelper.getInstance().fetchLastLocation((LocationHelper.AndroidLocationConsumer) location -> {
            riderActivity.startActivityWithAnimation(GeoUtils.putLocationExtras(intent, location, RiderActivity.getCurrentLocation()), true);
        });
    }

    /**
     * Asks the server for the verification page described by the response's env and stage;
     * onAvailabilityChecked only calls this when both are non-empty. Failure goes to
     * onSignupError.
     */
    private void startWebVerification(@NonNull CheckNewAccountValidResponse response) {
        via.rider.frontend.entity.payment.WebVerificationState webViewState = response.getWebViewState();
        new WebVerificationDetailsRequest(getClientDetails(), webViewState.getEnv(),
            getCityId(), webViewState.getStage(),
                LocaleUtils.getLocale(this), null, this::onSignupError,
                r -> onWebVerificationResponse(response, r)).send();
    }

    /**
     * The dialog text is filled with names, phone, email, app version, device info and city id;
     * its progress callback hides the keyboard while it works.
     */
    private void showPhoneVerificationError(APIError e) {
        DialogUtils.showPhoneVerificationError(this, getString(hinwech.neumunster.R.string.verify_phone_email_signup, firstNameText, lastNameText,
                phoneNumberText, emailText, ClientUtil.getAppVersion(this), ClientUtil.getDeviceInfo(this), getCityId()),
                (PhoneVerificationGeneralError) e,
                new ProgressCallback() {
                    @Override
                    public void onStart() {
                        KeyboardUtils.hideKeyboard(SignUpActivity.this);
                        showProgress(true);
                    }

                    @Override
                    public void onFinish() {
                        showProgress(false);
                    }
                },
                (dialog, which) -> {
                });
    }

    /**
     * Progress is hidden first and the error goes through handleApiError, whose dismissal
     * re-enables next. Errors thrown from it are routed: suspicious email gets a Yes/Edit dialog,
     * an existing account gets an error that may close the screen, other API errors first try the
     * announcement handler, anything else just re-enables next.
     */
    private void onAvailabilityError(final APIError e) {
        AnalyticsEntryPoint.get().analyticsTracker().track(new SignUpErrorAnalyticsEvent(e));
        showProgress(false);
        try {
            handleApiError(e, AccessFromScreenEnum.SignUp, this::onDialogDismissEnableNext);
        } catch (SuspiciousEmail email) {
            logger.debug("SUSPICIOUS_EMAIL_CHECK, error = " + email.getMessage());
            DialogUtils.showDialogWithButtons(this,
                    e.getMessage(),
                    getString(via.rider.infra.R.string.yes),
                    this::onSuspiciousEmailConfirmed,
                    getString(hinwech.neumunster.R.string.no_edit),
                    this::onSuspiciousEmailRejected, false);
        } catch (AccountExistsError accountExistsError) {
            logger.warning("SignUpActivity.checkAvailability.ErrorListener APIError: accountExistsError", accountExistsError);
            showApiError(accountExistsError,
                    (dialog, which) -> onAccountExistsDismissed(dialog, which));
        } catch (APIError e2) {
            // When the error carries an announcement that the handler shows, the generic error
            // dialog is skipped.
            if (AnnouncementHandler.handleAnnouncement(this, e2.getAnnouncement(),
                    new SignUpAnnouncementListener(this), progressLayout)) {
                logger.warning("SignUpActivity.checkAvailability.ErrorListener APIError announcement: " +
                        e2.getClass() + ":" + e2.getAnnouncement().getBody());
                nextButton.setClickable(true);
                return;
            }
            logger.warning("SignUpActivity.checkAvailability.ErrorListener APIError: " + e2.getClass() + ":" + e2.getMessage());
            showApiError(e2,
                    (dialog, which) -> onErrorDismissed(dialog, which));
        } catch (Throwable ignored) {
            nextButton.setClickable(true);
        }
    }

    private void onErrorDismissed(DialogInterface dialog, int which) {
        nextButton.setClickable(true);
    }

    /**
     * For admin sign-up an existing account ends this screen.
     */
    private void onAccountExistsDismissed(final DialogInterface dialog, final int which) {
        nextButton.setClickable(true);
        if (ConfigManager.SignUpFlags.isAdminSignup2()) {
            finish();
        }
    }

    /**
     * Keeps the override off and returns the rider to the email field to change it.
     */
    private void onSuspiciousEmailRejected(final DialogInterface dialog, final int which) {
        nextButton.setClickable(true);
        overrideSuspiciousEmail = Boolean.FALSE;
        emailInputField.requestFocus();
        KeyboardUtils.showKeyboard(this);
    }

    /**
     * A web view state with both env and stage set requires web verification before anything else;
     * otherwise the response is kept in the view model, which the consent screen's result depends
     * on, and the flow continues.
     */
    private void onAvailabilityChecked(CheckNewAccountValidResponse checkNewAccountValidResponse) {
        if (checkNewAccountValidResponse.getWebViewState() != null && !TextUtils.isEmpty(checkNewAccountValidResponse.getWebViewState().getEnv()) &&
                !TextUtils.isEmpty(checkNewAccountValidResponse.getWebViewState().getStage()))
            startWebVerification(checkNewAccountValidResponse);
        else {
            signupDataViewModel.setCheckNewAccountValidResponse(checkNewAccountValidResponse);
            proceedAfterVerification(checkNewAccountValidResponse);
        }
        nextButton.setClickable(true);
    }

    /**
     * Null when the opt-in is hidden. Otherwise the tick is inverted for opt-out wording: opt-out
     * and ticked gives true != true = false (no subscription); opt-in and ticked gives false !=
     * true = true.
     */
    private Boolean getSubscribeEmailPreference() {
        if (ConfigManager.SignUpFlags.shouldShowMarketingOptIn2()) {
            return ConfigManager.SignUpFlags.isMarketingOptOut2() !=
                    subscribeEmailCheckBox.isChecked();
        }

        return null;
    }

    /**
     * Both the page URL and the success redirect URL are needed; with them WebVerificationActivity
     * opens as request code 50, otherwise progress is hidden and a server error alert is shown.
     */
    private void onWebVerificationResponse(CheckNewAccountValidResponse signupResponse, WebVerificationResponse verificationResponse) {
        if (!TextUtils.isEmpty(verificationResponse.getUrl()) &&
                !TextUtils.isEmpty(verificationResponse.getSuccessRedirectUrl())) {
            logger.debug("VerificationResponse: opening web verification page");
            startActivityForResultWithAnimation(new WebVerificationIntent(this, this,
                            WebVerificationActivity.class, verificationResponse, signupResponse),
                    50);
        }
        else {
            showProgress(false);
            logger.warning("VerificationResponse: no URLs specified");
            DialogUtils.showAlert(this, getString(via.rider.infra.R.string.error_server));
        }
    }

    /**
     * Handles the verification result whether it comes by broadcast or by activity result. Only
     * data carrying the account-valid response proceeds, and setting the flag makes
     * onActivityResult skip request code 50 from then on; anything else just hides progress.
     */
    private void onWebVerificationResult(Intent data) {
        if (data != null && data.hasExtra(
                "via.rider.activities.WebVerificationActivity.EXTRA_CHECK_ACCOUNT_VALID_RESPONSE")) {
            webVerificationHandled = true;
            CheckNewAccountValidResponse checkNewAccountValidResponse = (CheckNewAccountValidResponse) data.getSerializableExtra(
                    "via.rider.activities.WebVerificationActivity.EXTRA_CHECK_ACCOUNT_VALID_RESPONSE");
            signupDataViewModel.setCheckNewAccountValidResponse(checkNewAccountValidResponse);
            proceedAfterVerification(checkNewAccountValidResponse);
        }
        else
            showProgress(false);
    }




    /**
     * Billing other than NONE first tries to load commuter benefits, skipped offline and
     * continuing with none on failure, before phone verification or billing. With NONE there is no
     * payment step: offline shows a connection error, phone verification runs when needed,
     * otherwise the account is created from the last known location.
     */
    protected void onSignupBillingResponse(CheckNewAccountValidResponse response) {
        if (!BillingType.NONE.equals(response.getBillingType())) {
            if (ConnectivityUtils.isConnected(this)) {
                new CommuterBenefitsRequest(null, getCityId(), getClientDetails(),
                        commuterBenefitsResponse -> onCommuterBenefitsLoaded(response, commuterBenefitsResponse),
                        commuterBenefitFailure -> onCommuterBenefitsFailed(response, commuterBenefitFailure)).send();
            } else {
                verifyPhoneOrContinue(response, null);
            }
        }
        else {
            nextButton.setClickable(false);
            if (!ConnectivityUtils.isConnected(this)) {
                DialogUtils.showConnectionErrorWithListener(this, (dialog, which) -> onLocationDialogDismissed(dialog, which));
                return;
            }
            // Same phone check as verifyPhoneOrContinue, but followed directly by account creation
            // instead of a billing step.
            if (response.isShouldVerifyPhone() && !ViaRiderApplication.getInstance2().getPricingModel().isPhoneVerified(getPhoneDetails().getE164Format())) {
                verifyPhoneBySms(buildNextBundle(response, null));
                return;
            }
            LocationHelper.getInstance().fetchLastLocation((LocationHelper.AndroidLocationConsumer) location ->
                    onLocationForCheck(response, location));
        }
    }

    /**
     * Creates the account without a payment method, since billing is NONE on this path.
     */
    private void onLocationForCheck(CheckNewAccountValidResponse response, Location location) {
        createAccountWithLocation(this, buildRiderInfo(response, null),
                GeoUtils.locationToViaLatLng(location), progressLayout, null, false);
    }

    private void onCommuterBenefitsLoaded(CheckNewAccountValidResponse response, GetCommuterBenefitsResponse commuterBenefitsResponse) {
        verifyPhoneOrContinue(response, commuterBenefitsResponse);
    }

    /**
     * A failed lookup continues as if there were no commuter benefits.
     */
    private void onCommuterBenefitsFailed(CheckNewAccountValidResponse response, APIError e) {
        verifyPhoneOrContinue(response, null);
    }



    /**
     * Prefills the form from a profile deep link, or without one only the phone from a
     * PHONE_DETAILS_INFO extra. The deep-link extra is removed after reading so a later call does
     * not apply it again.
     */
    private void handleProfileDeeplink() {
        if (this.getIntent().hasExtra("profile_deeplink_extra")) {
            profileDeeplink = this.getIntent().getParcelableExtra("profile_deeplink_extra");
            this.getIntent().removeExtra("profile_deeplink_extra");
            // A deep link without prefill data still supplies its promo code to buildNextBundle.
            if (profileDeeplink.hasPrefillData()) {
                firstNameInputField.setText(profileDeeplink.getFirstName());
                lastNameInputField.setText(profileDeeplink.getLastName());
                prefillPhoneNumber(profileDeeplink.getPhoneNumber(), profileDeeplink.getCountryCode());
                // Admin sign-up keeps email and password locked, so they are not prefilled.
                if (!ConfigManager.SignUpFlags.isAdminSignup2()) {
                    emailInputField.setText(profileDeeplink.getEmail());
                    passwordInputField.setText(profileDeeplink.getPassword());
                }

                // field labels need to be updated again after adding the text to the input fields
                updateFieldLabels();
            }
        } else if (this.getIntent().hasExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO")) {
            PhoneDetails phoneDetails = ObjectUtils.resolveOrElse(this::getPhoneDetailsExtra, null);
            prefillPhoneNumber(phoneDetails.getE164Format(), phoneDetails.getISOCountryCode());
        }
    }

    private PhoneDetails getPhoneDetailsExtra() {
        return (PhoneDetails) getIntent().getSerializableExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO");
    }

    /**
     * Selects the country for a prefilled number. With no number, only a given ISO hint is
     * applied. Otherwise "+" is prefixed when absent and libphonenumber parses the dial code, e.g.
     * "+33123456789" gives "+33"; an ISO hint still wins over the parsed code, and a parse failure
     * leaves the code empty.
     */
    private void prefillPhoneNumber(@Nullable final String phoneNumber, @Nullable final String countryCodeHint) {
        logger.debug("setPhoneNumber phoneNumber: " + phoneNumber + ";countryCode: " + countryCodeHint);

        if (TextUtils.isEmpty(phoneNumber)) {

            if (!TextUtils.isEmpty(countryCodeHint)) {
                setSelectedCountry(PhoneNumberUtils.getCountryByIsoCode(this, countryCodeHint));
            }
            return;
        }

        String normalizedPhoneNumber = phoneNumber.startsWith("+") ? phoneNumber : "+" + phoneNumber;
        logger.debug("setPhoneNumber normalizedNumber: " + normalizedPhoneNumber);

        String countryUnicodeDialCode = "";
        try {
            final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            final Phonenumber.PhoneNumber number = phoneUtil.parse(normalizedPhoneNumber, null);

            countryUnicodeDialCode = "+" + number.getCountryCode();
        } catch (Exception ignored) {
        }

        Country country = (TextUtils.isEmpty(countryCodeHint)) ?
                PhoneNumberUtils.getCountryByPhoneCode(this, countryUnicodeDialCode) :
                PhoneNumberUtils.getCountryByIsoCode(this, countryCodeHint);

        setSelectedCountry(country);

        phoneInputField.setText("");

        String phoneNumberWithFormatting = "";
        for (char c : phoneNumber.toCharArray()) {
            phoneNumberWithFormatting = phoneNumberWithFormatting.concat(Character.toString(c));
        }

        phoneInputField.setText("");
    }

    /**
     * Every country change also resets the phone mask to the ISO code read back from the picker.
     */
    private void setSelectedCountry(Country country) {
        logger.debug("setCountryCode getPhoneCode: " + country.getPhoneCode());
        countryCodePicker.setSelectedCountry(country);
        phoneInputField.setVisualTransformation(new PhoneNumberMaskTransformation(
            countryCodePicker.getSelectedCountry().getIso()));
    }


    /**
     * Views and configuration are bound first because navigation, listeners and prefill all use
     * them; the profile deep-link prefill runs after listeners and the default country are set, so
     * its country choice is not overwritten, and web payment error collection starts last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews(savedInstanceState);
        initializeNavigation();

        initViewModels();
        setupListeners();

        handleProfileDeeplink();

        collectWebPaymentErrors();
    }

    /**
     * Opened as the first screen of its task (e.g. from a profile deep link) there is nothing to
     * go back to, so the toolbar shows no back arrow then.
     */
    private void initializeNavigation() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(!isTaskRoot());
        }
    }

    /**
     * Both view models are scoped to this activity; the sign-up state's loading flag drives the
     * progress overlay.
     */
    private void initViewModels() {
        ViewModelProvider provider = new ViewModelProvider(this);
        signupDataViewModel = provider.get(SignupDataViewModel.class);
        addPaymentViewModel = provider.get(AddPaymentMethodOnSignupViewModel.class);
        signupDataViewModel.getSignupState().observe(this, this::onSignupStateChanged);
    }

    private void onSignupStateChanged(final SignupState state) {
        showProgress(state.isLoading());
    }


    /**
     * Admin sign-up shows inactive placeholders and locks email and password; otherwise the normal
     * prompts appear and the fields stay unlocked.
     */
    private void updateEmailAndPasswordState() {
        final boolean isAdminSignup = ConfigManager.SignUpFlags.isAdminSignup2();
        emailInputField.setPlaceholder(getString(isAdminSignup ? hinwech.neumunster.R.string.hint_email_inactive : hinwech.neumunster.R.string.prompt_email));
        passwordInputField.setPlaceholder(getString(isAdminSignup ? hinwech.neumunster.R.string.hint_password_inactive : hinwech.neumunster.R.string.password_hint));
        setViewLocked(emailInputField, isAdminSignup, true);
        setViewLocked(passwordInputField, isAdminSignup, true);

    }

    /**
     * Wires focus and click handlers, chooses the first focus (the account info block when the
     * credentials hint applies, else first name after 150 ms), sets the default country and its
     * mask, masks the password and makes the phone field's Next action submit.
     */
    private void setupListeners() {
        firstNameInputField.setOnFocusChangeListener(this);
        lastNameInputField.setOnFocusChangeListener(this);
        emailInputField.setOnFocusChangeListener(this);
        phoneInputField.setOnFocusChangeListener(this);
        passwordInputField.setOnFocusChangeListener(this);
        nextButton.setOnClickListener(this);
        termsOfUseButton.setOnClickListener(this::onTermsOfUseClicked);
        termsOfUseButton.setPaintFlags(termsOfUseButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyButton.setOnClickListener(this::onPrivacyPolicyClicked);
        privacyPolicyButton.setPaintFlags(privacyPolicyButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


        if (shouldUseCredentialsHint()) {
            focusView(accountInfoLayout);
        } else {
            focusInputWithDelay(firstNameInputField, 150L);
        }

        setSelectedCountry(PhoneNumberUtils.getDefaultCountry(this));

        passwordInputField.setVisualTransformation(new PasswordVisualTransformation());
        phoneInputField.setImeActionPlexInputField(PlexInputFieldView.ImeActionPlexInputField.NEXT);
        phoneInputField.setOnKeyEvent((keyCode) -> onPhoneKeyEvent(keyCode));

        if (ConfigManager.ProfileFlags.shouldShowProfileFooterImage()) {
            // Keyboard tracking is registered only under the footer image flag; onDestroy removes
            // it.
            KeyboardVisibilityUtils.addListener(this, keyboardListener);
        }
    }

    private void onCountryCodeClicked() {
        openCountrySearch();
    }

    /**
     * Next on the phone field's keyboard submits the form like the next button.
     */
    private void onPhoneKeyEvent(int keyCode) {
        if (keyCode == EditorInfo.IME_ACTION_NEXT) {
            openTickets();
        }
    }

    /**
     * Offline, shows a connection error with no dismissal action and returns false; used before
     * opening legal pages.
     */
    private boolean isNetworkConnected() {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionErrorWithListener(this, null);
            return false;
        }

        return true;
    }

    private Boolean isWebPaymentProcessor() {
        return getLocalRiderConfigurationRepository().getAppConfigurationMap().isWebPaymentProcessor();
    }

    /**
     * Email and password labels use the inactive wording for admin sign-up; called again after
     * prefills and on every focus change.
     */
    private void updateFieldLabels() {
        firstNameInputField.setLabel(getString(hinwech.neumunster.R.string.prompt_first_name));
        lastNameInputField.setLabel(getString(hinwech.neumunster.R.string.prompt_last_name));
        emailInputField.setLabel(getString(ConfigManager.SignUpFlags.isAdminSignup2() ? hinwech.neumunster.R.string.hint_email_inactive : hinwech.neumunster.R.string.prompt_email));
        passwordInputField.setLabel(getString(ConfigManager.SignUpFlags.isAdminSignup2() ? hinwech.neumunster.R.string.hint_password_inactive : hinwech.neumunster.R.string.password_hint));
    }

    /**
     * The accessibility terms row is shown only when there is no agreement list; called again in
     * onResume.
     */
    public void updateTermsVisibility() {
        AgreementsViewModel viewModel = this.agreementsViewModel;
        if (viewModel != null && viewModel.hasAgreementDetails()) {
            termsTalkBackLayout.setVisibility(View.GONE);
            return;
        }
        termsTalkBackLayout.setVisibility(View.VISIBLE);
    }

    protected void showProgress(boolean show) {
        progressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected String getScreenName() {
        return "signup";
    }

    @Override
    public int getLayoutRes() {
        return hinwech.neumunster.R.layout.activity_signup;
    }

    @Override
    public int getToolbarId() {
        return hinwech.neumunster.R.id.toolbar;
    }

    @Override
    protected int getNavigationIconRes() {
        return hinwech.neumunster.R.drawable.ic_back_arrow;
    }

    /**
     * Describes the back arrow for TalkBack: back to login when the screen was opened from login,
     * the sign-up variant otherwise.
     */
    @Override
    protected int getHomeDescriptionRes() {
        if (getIntent() != null && getIntent().getBooleanExtra("via.rider.activities.CommonSignUpActivity.EXTRA_START_FROM_LOGIN", false)) {
            return hinwech.neumunster.R.string.talkback_back_to_login;
        }

        return hinwech.neumunster.R.string.talkback_back_to_login_signup;
    }

    /**
     * The next button is made unclickable before submitting so repeated taps do not send parallel
     * requests; the error and dismissal callbacks make it clickable again.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case hinwech.neumunster.R.id.toolbar_button:
                nextButton.setClickable(false);
                openTickets();
                break;
            case hinwech.neumunster.R.id.tvGoToLogin:
                AnalyticsEntryPoint.get().analyticsTracker().track(new GoToLoginAnalyticsEvent(getAnalyticsScreenSource()));
                // The login screen's progress is shown on this screen's overlay.
                loginUtil.openLoginPage(this, LoginScreenImpressionAnalyticsEvent.LoginScreenEntryPoint.SignUp, this::setProgressVisible);
                break;
        }
    }



    private void setProgressVisible(boolean isVisible) {
        progressLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Without agreement details the list is hidden and nothing else is set up. Otherwise ticks
     * update the view model, taps open the agreement in a web view only when its URL is valid, and
     * the details are saved to shared preferences.
     */
    private void setupAgreements() {
        agreementsViewModel = (new ViewModelProvider(this)).get(AgreementsViewModel.class);

        if (!agreementsViewModel.hasAgreementDetails()) {
            logger.debug("No agreement details - hiding list");
            agreementsList.setVisibility(View.GONE);
            return;
        }

        int checkboxColor = ContextCompat.getColor(this, hinwech.neumunster.R.color.colorPrimary);

        AgreementsAdapter adapter = new AgreementsAdapter(agreementsViewModel.getAgreementDetails(), checkboxColor,
            new AgreementsAdapter.AgreementListener() {
                @Override
                public void onCheckedChanged(AgreementDetailsUiData details, boolean isChecked) {
                    agreementsViewModel.setAgreementChecked(details, isChecked);
                }

                @Override
                public void onItemClicked(AgreementDetailsUiData details) {
                    if (AgreementTextFormatter.hasValidUrl(details)) {
                        AnalyticsEntryPoint.get().analyticsTracker().track(new AgreementInfoClickAnalyticsEvent(AccessFromScreenEnum.SignUpInfo, details));
                        Intent intent = new Intent(SignUpActivity.this, GenericWebViewActivity.class) {{
                            putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD",
                                    details.getAgreementDetails().getUrl());
                            putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE",
                                    details.getAgreementDetails().getTitle());
                        }};
                        startActivityWithAnimation(intent);
                    } else {
                        logger.debug("Not opening agreement URL because URL is invalid");
                    }
                }
         });

        agreementsList.setAdapter(adapter);
        AgreementsSharedPrefs.Companion.getInstance(this).setAgreementsData(agreementsViewModel.getAgreementDetails());
    }

    public void openPrivacyPolicy() {
        // The open is logged even when offline; the page opens only with a connection.
        AnalyticsEntryPoint.get().analyticsTracker().track(new LegalAgreementsPrivacyOpenedAnalyticsEvent(BaseLegalAgreementsAnalyticsEvent.EntryPoint.SignUp));
        if (isNetworkConnected()) {
            startActivityWithAnimation(LegalAgreementsWebViewActivity.createPrivacyPolicyIntent(this, localRiderConfigurationRepository));
        }
    }

    public void openTermsOfUse() {
        // The open is logged even when offline; the page opens only with a connection.
        AnalyticsEntryPoint.get().analyticsTracker().track(new LegalAgreementsOpenedAnalyticsEvent(BaseLegalAgreementsAnalyticsEvent.EntryPoint.SignUp));
        if (isNetworkConnected()) {
            startActivityWithAnimation(LegalAgreementsWebViewActivity.createTermsOfUseIntent(this, localRiderConfigurationRepository));
        }
    }

    /**
     * Visible row: built from the picker's ISO and phone code and the number captured at the last
     * submit. Hidden row: the PHONE_DETAILS_INFO extra, which is null when the opener did not set
     * it.
     */
    protected PhoneDetails getPhoneDetails() {
        if (phoneLayout.getVisibility() != View.GONE) {
            Country selectedCountry = countryCodePicker.getSelectedCountry();
            return new PhoneDetails(selectedCountry.getIso(), phoneNumberText, selectedCountry.getPhoneCode());
        } else {
            return (PhoneDetails) getIntent().getSerializableExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO");
        }
    }

    @Override
    protected boolean shouldUseCredentialsHint() {
        // Offers the credentials hint only if the base class allows it and none of the name or
        // email fields has text.
        return super.shouldUseCredentialsHint() &&
                TextUtils.isEmpty(firstNameInputField.getText()) &&
                TextUtils.isEmpty(lastNameInputField.getText()) &&
                TextUtils.isEmpty(emailInputField.getText());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 376 (code verification) and 1 (add payment) only hide progress; 2 applies the chosen
        // country and focuses the phone field; 14 hides progress when canceled; 50 handles web
        // verification unless already handled; 28 continues after consent with the stored
        // response, or hides progress when not OK.
        switch (requestCode) {
            case 376:
                showProgress(false);
                break;
            case 1:
                showProgress(false);
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    final Country selectedCountry = (Country) data.getSerializableExtra(
                            "result.selected.country.extra");

                    if (selectedCountry != null) {
                        setSelectedCountry(selectedCountry);
                        phoneInputField.requestFocus();
                        KeyboardUtils.showKeyboard(this);
                    }
                }
                break;
            case 14:
                if (resultCode == RESULT_CANCELED)
                    showProgress(false);
                break;
            case 50:
                if (!webVerificationHandled)
                    onWebVerificationResult(data);
                break;
            case 28:
                if (resultCode == Activity.RESULT_OK) {
                    // Both the stored response and the result data are needed before the consent
                    // results are saved and the flow continues.
                    if (signupDataViewModel.getCheckNewAccountValidResponse() != null && data != null) {

                        HashMap consentTypeResultMap =
                                (HashMap) data.getSerializableExtra("result_consent_data");

                        signupDataViewModel.setConsentResults(consentTypeResultMap);

                        onAccountValid(signupDataViewModel.getCheckNewAccountValidResponse());
                    }
                } else {
                    showProgress(false);
                }
                break;
            default:
                break;
        }
        // The base class still receives every result after the cases above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onLocationDialogDismissed(final DialogInterface dialog, final int which) {
        nextButton.setClickable(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateTermsVisibility();
        updatePasswordPlaceholder();
    }

    /**
     * Failure of the web verification details request; dismissing the error re-enables next.
     */
    private void onSignupError(final APIError e) {
        showProgress(false);
        showApiError(e, this::onWebVerificationErrorDismissed);
    }

    /**
     * Sets the override and resends the availability check, so this time ContactDetails carries
     * TRUE.
     */
    private void onSuspiciousEmailConfirmed(DialogInterface dialog, int which) {
        nextButton.setClickable(true);
        overrideSuspiciousEmail = Boolean.TRUE;
        checkAvailability();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        super.onConnectionFailed(result);
        logger.debug("onConnectionFailed()");
        // A failure with a resolution starts it with request code 9000; without one only the error
        // code is logged.
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                logger.warning("connection failed: " + e);
            }
            return;
        }
        logger.debug("onConnectionFailed() with error: " + result.getErrorCode());
    }

    private void setupInputListeners() {
        // Only fields in inputFields get change listeners, so edits to hidden or non-required
        // fields never re-check the next button.
        for (PlexInputFieldView inputField : inputFields) {
            inputField.setOnChange((text) -> onFieldChanged(inputField, text));
        }
    }

    @Override
    protected void onCredentialReceived(@Nullable Credential credential) {
        // Fills the non-empty credential parts, then focuses the first empty field of password or
        // phone after 150 ms; a null credential focuses first name.
        if (credential != null) {
            if (!TextUtils.isEmpty(credential.getGivenName())) {
                firstNameInputField.setText(credential.getGivenName());
            }
            if (!TextUtils.isEmpty(credential.getFamilyName())) {
                lastNameInputField.setText(credential.getFamilyName());
            }
            if (!TextUtils.isEmpty(credential.getId())) {
                emailInputField.setText(credential.getId());
            }

            boolean shouldRequestFocus = TextUtils.isEmpty(passwordInputField.getText());

            if (shouldRequestFocus) {
                focusInputWithDelay(passwordInputField, 150L);
            } else {
                boolean shouldRequestFocus2 = TextUtils.isEmpty(phoneInputField.getText());
                if (shouldRequestFocus2) {
                    focusInputWithDelay(phoneInputField, 150L);
                }
            }

            updateFieldLabels();
        } else {
            focusInputWithDelay(firstNameInputField, 150L);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the keyboard listener before destruction so the utility no longer holds this
        // screen's callback.
        KeyboardVisibilityUtils.removeListener(keyboardListener);
        keyboardListener = null;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Register the result receiver so we can get results back from the WebVerificationActivity
        WebVerificationActivity.registerResultReceiver(this, webVerificationReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregister the result receiver
        WebVerificationActivity.unregisterResultReceiver(this, webVerificationReceiver);
    }

    @Override
    protected void setupLogo(Bundle savedInstanceState) {
        // Both logos are bound, and the default logo given its tap listener, before the base setup
        // runs.
        defaultLogoView = findViewById(hinwech.neumunster.R.id.ivDefaultLogo);
        compactLogoView = findViewById(hinwech.neumunster.R.id.ivCompactLogo);
        defaultLogoView.setOnClickListener(logoClickListener);
        super.setupLogo(savedInstanceState);

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Refreshes labels, then on gaining focus scrolls the form 150 ms later to an offset
        // derived from a neighbouring view's bottom, doubled for most ids, e.g. a bottom of 400 px
        // scrolls to 800; name and email fields may then request the sign-up hint.
        updateFieldLabels();
        if (hasFocus) {
            switch (v.getId()) {
                case hinwech.neumunster.R.id.lastNameSignupView:
                    scrollToView(signUpFormScroll, firstNameInputField.getBottom());
                    break;
                case hinwech.neumunster.R.id.etEmail:
                    scrollToView(signUpFormScroll, passwordInputField.getBottom() * 2);
                    break;
                case hinwech.neumunster.R.id.cell_phone:
                    scrollToView(signUpFormScroll, bottomSignUpLayout.getBottom() * 2);
                    break;
                case hinwech.neumunster.R.id.passwordSignupView:
                    scrollToView(signUpFormScroll, phoneLayout.getBottom() * 2);
                    break;
                default:
                    break;
            }
            maybeHideKeyboardOnFocus(v);
        }
    }

    private void maybeHideKeyboardOnFocus(@NonNull View view) {
        // For name and email fields that are EditTexts with showSoftInputOnFocus off, while the
        // credentials hint applies, requests the sign-up hint.
        if ((view.getId() == hinwech.neumunster.R.id.emailSignupView ||
                view.getId() == hinwech.neumunster.R.id.firstNameSignupView ||
                view.getId() == hinwech.neumunster.R.id.lastNameSignupView) &&
                shouldUseCredentialsHint() &&
                view instanceof EditText) {
            EditText editText = (EditText) view;

            if (!editText.getShowSoftInputOnFocus()) {
                requestSignupHint();
            }
        }
    }

    public void scrollToView(final ScrollView scrollView, final int bottom) {
        // Posts the scroll 150 ms later on the scroll view's queue rather than scrolling at once.
        scrollView.postDelayed(() ->
                scrollView.smoothScrollTo(0, bottom), 150L);
    }

    public void updatePasswordPlaceholder() {
        // Re-applied in onResume so the placeholder follows the admin sign-up flag.
        passwordInputField.setPlaceholder(getString(ConfigManager.SignUpFlags.isAdminSignup2() ? hinwech.neumunster.R.string.hint_password_inactive : hinwech.neumunster.R.string.password_hint));
    }

    private void onAgreementsMissingConfirmed(final List<AgreementDetailsUiData> missingAgreements,
                                              final DialogInterface listener, final int which) {
        // Re-enables next and recolours each agreement checkbox, missing ones in the negative
        // colour and the rest black, then redraws the list.
        nextButton.setClickable(true);
        for (AgreementDetailsUiData agreement : agreementsViewModel.getAgreementDetails()) {

            if (missingAgreements.contains(agreement)) {
                agreement.setCheckboxColor(ContextCompat.getColor(this,
                        hinwech.neumunster.R.color.color_variations_negative50));
            } else {
                agreement.setCheckboxColor(Color.BLACK);
            }
        }

        agreementsList.getAdapter().notifyDataSetChanged();
    }

    private void onDialogDismissEnableNext(final DialogInterface dialog, final int which) {
        nextButton.setClickable(true);
    }

    private void onDialogDismissClickable(final DialogInterface dialog, final int which) {
        nextButton.setClickable(true);
    }

}
