/*
 * Collects a country and a phone number, then either asks OtpLoginViewModel to send an SMS login
 * code and opens the code-entry screen, or opens the sign-up screen when the pricing model asks
 * for a sign-up. The hasOtherIntegrations answer picks which submit control is live: the body
 * continue button with an "or" divider and web login, or the toolbar next button. Typing enables
 * that control and submitting disables it; the SMS-sent callback, the fake-verification path, the
 * sign-up path or an error in the view-model state enables it again. The view-model state also
 * drives the loading view and the error dialogs, and analytics events record the visible auth
 * options, screen impressions and sent codes.
 */
package via.rider.activities;

import javax.inject.Inject;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.common.ConnectionResult;

import java.util.Map;

import hinwech.neumunster.R;

import kotlin.Unit;

import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsEvent;
import via.rider.analytics.logs.authentication.LoginVisibleAuthOptionsEvent;
import via.rider.analytics.logs.authentication.SmsVerificationSentEvent;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.configurations.Country;
import via.rider.design_system.ui.PlexCountryCodePickerView;
import via.rider.design_system.ui.PlexInputFieldView;
import via.rider.features.support.GetSupportEmailUseCase;
import via.rider.features.authentication.external.domain.sso_web.NonGoogleSsoChecker;
import via.rider.features.authentication.otp.ui.OtpLoginScreenState;
import via.rider.features.authentication.otp.ui.OtpLoginViewModel;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.frontend.RiderFrontendConsts;
import via.rider.frontend.entity.google.Location;
import via.rider.frontend.entity.location.ViaLatLng;
import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.interfaces.ProgressCallback;
import via.rider.managers.ConfigManager;
import via.rider.model.PhoneVerificationFlow;
import via.rider.repository.LocalRiderConfigurationRepositoryEntrypoint;
import via.rider.util.ClientUtil;
import via.rider.util.DialogUtils;
import via.rider.util.LocationHelper;
import via.rider.util.PhoneNumberUtils;
import via.rider.util.login.LoginUtil;
import via.rider.util.phonenumber.PhoneNumberMaskTransformation;

public class LoginPhoneActivity extends LoginPhoneActivityInjector implements View.OnClickListener {

    private static final ViaLogger logger = ViaLogger.getLogger(LoginPhoneActivity.class);

    private PlexCountryCodePickerView countryCodePicker;
    private PlexInputFieldView phoneNumberInput;

    private CustomButton continueButton;
    private CustomButton loginWithPasswordButton;
    private View rootView;
    private View loginStatusView;
    private CustomButton toolbarButton;

    /**
     * Created in observeViewModel, which onCreate runs before initViews, so the click and IME
     * handlers registered in initViews find it set.
     */
    private OtpLoginViewModel otpLoginViewModel;
    @Inject
    LoginUtil loginUtil;

    /**
     * Its hasOtherIntegrations answer is read again on every button update, IME action, header
     * build and init step, so those spots must agree on which control is active.
     */
    @Inject
    NonGoogleSsoChecker ssoAuthenticator;


    private void initLoginStatusView() {
        loginStatusView = findViewById(R.id.login_status);
    }

    /**
     * With other integrations the toolbar button is hidden, disabled and kept from accessibility
     * services; otherwise it shows "next" and starts disabled until a number is typed.
     */
    private void initToolbarButton() {
        toolbarButton = findViewById(R.id.toolbar_button);
        if (ssoAuthenticator.hasOtherIntegrations()) {
            toolbarButton.setVisibility(View.GONE);
            toolbarButton.setEnabled(false);
            toolbarButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            toolbarButton.setText(getString(R.string.next));
            toolbarButton.setVisibility(View.VISIBLE);
            toolbarButton.setEnabled(false);
            toolbarButton.setOnClickListener(this);
            toolbarButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }
    private void onCountryCodeClicked() {
        otpLoginViewModel.openCountrySearch(LoginPhoneActivity.this, countryCodePicker.getSelectedCountry());
    }

    /**
     * The text argument is not used; the field's own text decides. Empty text disables the submit
     * control, and anything else enables it, including a null text: "" gives false, "5" gives
     * true.
     */
    private void onPhoneNumberChanged(String text) {
        if (phoneNumberInput.getText() != null && phoneNumberInput.getText().length() <= 0) {
            updateContinueButton(false);
        } else {
            updateContinueButton(true);
        }
    }

    /**
     * Only the NEXT action submits, and only while the active control is enabled, so the keyboard
     * follows the same gate as a tap.
     */
    private void onPhoneImeAction(int actionId) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            // Checks whichever submit control the current layout shows.
            CustomButton activeButton = ssoAuthenticator.hasOtherIntegrations() ? continueButton : toolbarButton;
            if (activeButton.isEnabled()) {
                continueWithPhone();
            }
        }
    }

    /**
     * Each state emission syncs the loading view with isLoading and passes the state's error,
     * which may be null, to showSendError.
     */
    private void onOtpLoginStateChanged(OtpLoginScreenState st) {
        setLoginStatus (st.isLoading());
        showSendError(st.getError());
    }

    private void setLoginStatusVisible(boolean isVisible) {
        loginStatusView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The callback bundle already holds the PhoneDetails that continueWithPhone put in it.
     */
    private void onSmsVerificationSent(Bundle bundle, Unit u) {
        logger.debug("SMSVerification: response received");
        // With false passed as the fallback, the event reports email_password unless the
        // configured sign-up type is exactly "otp".
        String loginMethod = (boolean) ObjectUtils.resolveOrElse(() -> LocalRiderConfigurationRepositoryEntrypoint.get().getSignUpConfigurations().getSignUpType().equals("otp"), false)
                ? "otp"
                : "email_password";
        AnalyticsEntryPoint.get().analyticsTracker().track(new SmsVerificationSentEvent(
                false, VerificationType.SMS, PhoneVerificationFlow.PHONE_NUMBER_SCREEN,
                loginMethod));
        // Re-enabled before the code screen opens, so the control is usable when the rider comes
        // back.
        updateContinueButton(true);
        openVerificationCode(bundle, false);
    }

    /**
     * Closing the verification dialog brings the keyboard back and clears the loading state
     * through hideLoading.
     */
    private void onEnterCodeDialogConfirmed(DialogInterface dialog, int which) {
        KeyboardUtils.showKeyboard(LoginPhoneActivity.this);
        otpLoginViewModel.hideLoading();
    }

    /**
     * Same handling as the verification dialog, for the generic API error dialog.
     */
    private void onErrorDialogConfirmed(DialogInterface dialog, int which) {
        KeyboardUtils.showKeyboard(LoginPhoneActivity.this);
        otpLoginViewModel.hideLoading();
    }

    /**
     * Disables the active control first, so a second tap can't start a second request. Each branch
     * below then either re-enables it or leaves that to the SMS response.
     */
    private void continueWithPhone() {
        updateContinueButton(false);
        KeyboardUtils.hideKeyboard(LoginPhoneActivity.this);

        // Built only for the E.164 check below; the SMS path builds its own copy from the same
        // inputs.
        PhoneDetails phoneDetails = buildPhoneDetails(countryCodePicker.getSelectedCountry(), phoneNumberInput.getText());
        // Numbers that need a sign-up go to the sign-up screen instead of the SMS flow
        boolean shouldSkip = ViaRiderApplication.getInstance2().getPricingModel().shouldOpenSignUp(phoneDetails.getE164Format());
        if (!shouldSkip) {
            Bundle bundle = new Bundle();
            Country country = countryCodePicker.getSelectedCountry();
            String phone = phoneNumberInput.getText();

            // Reaches the code screen because openVerificationCode copies every extra of this
            // bundle into its intent.
            bundle.putSerializable("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO", buildPhoneDetails(country, phone));

            // With fake verification on, no SMS is requested. The code screen opens at once, and
            // the control is re-enabled here because no response will arrive to do it.
            if (baseServerSettings.isFakeVerificationEnabled()) {
                logger.debug("SMSVerification: fake verification mechanism");
                openVerificationCode(bundle, false);
                updateContinueButton(true);
                return;
            }

            // The full number is the phone code followed by the typed digits, e.g. code 49 and
            // 1701234 give 491701234. The callback below runs on success.
            otpLoginViewModel.requestSmsLogin(
                    country.getPhoneCode() + phone,
                    country.getPhoneCode(),
                    VerificationType.SMS,
                    u -> {
                        onSmsVerificationSent(bundle, u);
                    }
            );
        } else {
            // No request is pending on this path, so the control is enabled again right away.
            openSignUp();
            updateContinueButton(true);
        }
    }

    /**
     * Passes the phone details, two false flags, the phone-number-screen entry point and the
     * launching intent's data to SignUpActivity. It does not wait for a result.
     */
    private void openSignUp() {
        Intent intent = new Intent(LoginPhoneActivity.this, SignUpActivity.class);
        intent.putExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO", buildPhoneDetails(countryCodePicker.getSelectedCountry(), phoneNumberInput.getText()));
        intent.putExtra("via.rider.activities.CommonSignUpActivity.EXTRA_START_FROM_LOGIN", false);
        intent.putExtra("is_idm_login_extra", false);
        intent.putExtra("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT", LoginScreenImpressionAnalyticsEvent.LoginScreenEntryPoint.PhoneNumberScreen);
        intent.setData(getIntent().getData());
        startActivityWithAnimation(intent);
    }

    /**
     * Started for a result with request code 376. This class handles only code 2 itself and passes
     * every result on to the superclass.
     */
    private void openVerificationCode(Bundle bundle, boolean triggeredByRider) {
        Intent intent = new Intent(LoginPhoneActivity.this, EnterVerificationCodeActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("triggered_by_rider", triggeredByRider);
        intent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW", PhoneVerificationFlow.PHONE_NUMBER_SCREEN);
        // The link the app was opened with goes on to the screen after the login.
        intent.setData(getIntent().getData());
        startActivityForResultWithAnimation(intent, 376);
    }

    /**
     * The mask is built from the picker's selection after it is set, so the number formatting
     * follows the country shown.
     */
    private void applyCountry(Country country) {
        countryCodePicker.setSelectedCountry(country);
        phoneNumberInput.setVisualTransformation(new PhoneNumberMaskTransformation(countryCodePicker.getSelectedCountry().getIso()));
    }

    private void noOp() {
    }

    private void initLoginWithPasswordButton() {
        loginWithPasswordButton = findViewById(R.id.tvLoginWithPassword);
        // Passes true as the fallback, so the password link is shown unless the configuration
        // turns off username login.
        if ((boolean) ObjectUtils.resolveOrElse(() -> LocalRiderConfigurationRepositoryEntrypoint.get().getSignUpConfigurations().isEnableLoginByUsername(), true)) {
            loginWithPasswordButton.setVisibility(View.VISIBLE);
            loginWithPasswordButton.setOnClickListener(LoginPhoneActivity.this);
        } else {
            loginWithPasswordButton.setVisibility(View.GONE);
        }
    }

    /**
     * A null error means the state has nothing to report. Otherwise the control is re-enabled so
     * the rider can try again once the error is shown.
     */
    private void showSendError(APIError error) {
        if (error != null) {
            logger.debug("SMSVerification: error received");
            updateContinueButton(true);

            try {
                // If handleApiError returns normally, nothing more happens here. A
                // PhoneVerificationGeneralError leads to the verification dialog with the full
                // number, and any other throwable falls back to the generic API error dialog.
                handleApiError(error, AccessFromScreenEnum.Login);
            } catch (PhoneVerificationGeneralError ignored) {
                Country country = countryCodePicker.getSelectedCountry();
                String phone = phoneNumberInput.getText();

                showVerificationErrorDialog(error, country.getPhoneCode() + phone, (dialog, which) -> onEnterCodeDialogConfirmed(dialog, which));
            } catch (Throwable throwable) {
                showApiError(error, (dialog, which) -> onErrorDialogConfirmed(dialog, which));
            }
        }
    }

    /**
     * Focus is requested only when isVoiceOverEnabled reports false. The soft input mode is set
     * either way: the window resizes for the keyboard and asks for it to be shown.
     */
    private void setupPhoneInputFocus() {
        if (!AccessibilityUtils.isVoiceOverEnabled())
        {
            phoneNumberInput.setFocusableInTouchMode(true);
            phoneNumberInput.requestFocus();
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /** The tenant's support e-mail address, or an empty string when none is configured. */
    private String getSupportContact() {
        String supportEmail = new GetSupportEmailUseCase(localRiderConfigurationRepository).getSupportEmail();
        // A null address becomes "", so the dialog's format string still gets its fourth argument.
        return supportEmail != null ? supportEmail : "";
    }

    /**
     * The message is formatted from the number, the client name, the client support info and the
     * support contact. The progress callback hides the keyboard and shows the loading view on
     * start, and hides that view on finish.
     */
    private void showVerificationErrorDialog(final APIError apiError, String phoneNumber, DialogInterface.OnClickListener onClickListener) {
        final String message = getString(R.string.verify_phone_enter_verification_code,
                phoneNumber,
                ClientUtil.getClientName(LoginPhoneActivity.this),
                ClientUtil.getClientSupportInfo(LoginPhoneActivity.this),
                getSupportContact());
        DialogUtils.showPhoneVerificationError(LoginPhoneActivity.this, message, (PhoneVerificationGeneralError) apiError, new ProgressCallback() {
            @Override
            public void onStart() {
                KeyboardUtils.hideKeyboard(LoginPhoneActivity.this);
                if (loginStatusView != null) {
                    loginStatusView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {
                if (loginStatusView != null) {
                    loginStatusView.setVisibility(View.GONE);
                }
            }
        }, onClickListener);
    }

    private void observeViewModel() {
        // The view model is scoped to this activity, and the observer is bound to its lifecycle,
        // so states arrive only while the activity is active.
        otpLoginViewModel = new ViewModelProvider(this).get(OtpLoginViewModel.class);
        otpLoginViewModel.getStateLiveData().observe(this, state ->
                onOtpLoginStateChanged(state));
    }

    @Override
    protected Map<String, String> createLoginHeaders() {
        Map<String, String> params = new ArrayMap<>();
        params.put("visible_auth_options", buildVisibleAuthOptions());
        params.put("access_from_screen", AccessFromScreenEnum.PhoneNumberScreen.getValue());
        params.put("flow_type", getFlowType());
        return params;
    }

    /**
     * Does nothing while loginStatusView is unbound.
     */
    private void setLoginStatus(boolean isVisible) {
        if (loginStatusView != null) {
            if (isVisible) {
                loginStatusView.setVisibility(View.VISIBLE);
            } else {
                loginStatusView.setVisibility(View.GONE);
            }
        }
    }

    private void initViews() {
        rootView = findViewById(R.id.activityRootView);
        setupToolbar();
        initToolbarButton();
        initLoginStatusView();
        initPhoneInput();
        initContinueButton();
        initLoginWithPasswordButton();
        noOp();
    }

    /**
     * Only the control that the current mode shows is changed. The continue button also swaps its
     * background drawable, and the toolbar button swaps its accessibility description.
     */
    private void updateContinueButton(boolean isEnabled) {
        if (ssoAuthenticator.hasOtherIntegrations()) {
            if (isEnabled) {
                continueButton.setBackground(getDrawable(R.drawable.btn_background_enabled));
                continueButton.setEnabled(true);
            } else {
                continueButton.setBackground(getDrawable(R.drawable.btn_background_disabled));
                continueButton.setEnabled(false);
            }
        } else {
            if (isEnabled) {
                toolbarButton.setEnabled(true);
                toolbarButton.setContentDescription(getString(R.string.talkback_login_phone_button_enabled));
            } else {
                toolbarButton.setEnabled(false);
                // The disabled description embeds the placeholder text, and it is left as it was
                // when the placeholder is empty.
                if (!TextUtils.isEmpty(phoneNumberInput.getPlaceholder())) {
                    toolbarButton.setContentDescription(String.format(getString(R.string.talkback_signup_btn_disabled), phoneNumberInput.getPlaceholder()));
                }
            }
        }
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginPhoneActivity.class);
    }

    private PhoneDetails buildPhoneDetails(Country country, String phoneNumber) {
        // The phone code and the typed digits are joined before normalizing, e.g. 49 and 1701234
        // become "491701234" for normalizePhoneNumber. The country's ISO code and phone code are
        // stored alongside.
        return new PhoneDetails(country.getIso(), PhoneNumberUtils.normalizePhoneNumber(country.getPhoneCode() + phoneNumber), country.getPhoneCode());
    }

    /**
     * Gives "otp", or "otp, sso" when other integrations exist. The same string goes into the
     * login headers and the visible-options event.
     */
    private String buildVisibleAuthOptions() {
        StringBuilder authOptions = new StringBuilder();
        authOptions.append("otp");
        if (ssoAuthenticator.hasOtherIntegrations()) {
            authOptions.append(", ");
            authOptions.append("sso");
        }
        return authOptions.toString();
    }

    private void initContinueButton() {
        continueButton = findViewById(R.id.btnContinue);
        View rlOrContainer = findViewById(R.id.rlOrContainer);
        TextView orText = (CustomTextView) findViewById(R.id.orText);

        // In this mode the continue button starts disabled until text is typed, and the "or"
        // divider shows the lowercased text. Otherwise both are hidden. setupWebLogin gets the
        // same flag.
        if (ssoAuthenticator.hasOtherIntegrations()) {
            continueButton.setEnabled(false);
            continueButton.setVisibility(View.VISIBLE);
            continueButton.setOnClickListener(this);
            orText.setText(getString(R.string.add_payment_or).toLowerCase());
            rlOrContainer.setVisibility(View.VISIBLE);
        } else {
            continueButton.setVisibility(View.GONE);
            rlOrContainer.setVisibility(View.GONE);
        }
        setupWebLogin(ssoAuthenticator.hasOtherIntegrations());
    }

    private void initPhoneInput() {
        countryCodePicker = findViewById(R.id.countryCodePickerView);
        countryCodePicker.setOnCountryCodeClicked(this::onCountryCodeClicked);

        phoneNumberInput = findViewById(R.id.phoneNumberInputFieldView);
        phoneNumberInput.setKeyboardTypePlexInputField(PlexInputFieldView.KeyboardTypePlexInputField.NUMBER);
        phoneNumberInput.setPlaceholder(getString(R.string.phone_number));
        phoneNumberInput.setAutofillType(PlexInputFieldView.AutofillTypePlexInputField.PHONE_NUMBER_WITHOUT_CODE);
        phoneNumberInput.setOnChange(this::onPhoneNumberChanged);
        phoneNumberInput.setImeActionPlexInputField(PlexInputFieldView.ImeActionPlexInputField.NEXT);
        phoneNumberInput.setOnKeyEvent(this::onPhoneImeAction);

        // Auto-focus runs only when the phone number is the sole sign-in option on screen.
        if (!ssoAuthenticator.hasOtherIntegrations())
            setupPhoneInputFocus();

        // The default country is applied before the rider types, so the mask is in place from the
        // first digit.
        Country defaultCountry = PhoneNumberUtils.getDefaultCountry(this);
        applyCountry(defaultCountry);
    }

    @Override
    public void onConnected(Bundle bundle) {
        super.onConnected(bundle);

        // Uses the last known location, or the configured default when there is none, so the city
        // request runs in both cases with the default timeout.
        LocationHelper.getInstance().fetchLastLocation(new LocationHelper.ViaLatLngConsumer() {
            @Override
            public void accept(final ViaLatLng viaLatLng) {
                ViaLatLng viaLatLngToUse = viaLatLng;
                if (viaLatLng == null) {
                    final Location defaultLocation = ConfigManager.LocationConfigs.getDefaultLocation();
                    viaLatLngToUse = new ViaLatLng(defaultLocation.getLatitude(), defaultLocation.getLongitude());
                }

                requestCityByLocation(viaLatLngToUse, null, new RequestFailureInvestigation(getClass(), "onApiClientConnected"), true, RiderFrontendConsts.DEFAULT_TIMEOUT_IN_MILLIS, null);
            }
        });
    }

    @Override
    public void applyWindowInsets(Insets insets) {
        // The top inset pads the toolbar and the bottom inset pads the root view, so content stays
        // clear of the system bars.
        toolbar.setPadding(0, insets.top, 0, 0);
        rootView.setPadding(0, 0, 0, insets.bottom);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        super.onConnectionFailed(connectionResult);
        logger.warning("onConnectionFailed()");
        // A resolvable failure is started with request code 9000, and a SendIntentException is
        // only logged. A failure with no resolution just logs its error code.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                logger.warning("connection failed: " + e);
            }
        } else {
            logger.warning("onConnectionFailed() with error: " + connectionResult.getErrorCode());
        }

    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_login_with_phone;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 2, RESULT_OK and a non-null Country extra applies that
        // country and moves focus back to the picker. Any other result changes nothing here.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            Country country = (Country) data.getSerializableExtra("result.selected.country.extra");
            if (country != null) {
                KeyboardUtils.showKeyboard(this);
                applyCountry(country);
                countryCodePicker.requestFocus();
            }
        }
        // Every result, code 2 included, is still passed on to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the pending data sync flag after the superclass has handled the back navigation.
        ViaRiderApplication.getInstance2().setDataSyncPending(true);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The continue button and the toolbar button share one path, because only one of them is
        // live in each mode.
        if (id == R.id.btnContinue || id == R.id.toolbar_button) {
            continueWithPhone();
        } else if (id == R.id.tvLoginWithPassword) {
            // The password login page reports its loading state through setLoginStatusVisible.
            loginUtil.openLoginPage(LoginPhoneActivity.this, LoginScreenImpressionAnalyticsEvent.LoginScreenEntryPoint.PhoneNumberScreen, LoginPhoneActivity.this::setLoginStatusVisible);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        observeViewModel();
        initViews();
        // The visible-options event is sent once per creation, while onStart sends an impression
        // on every start.
        AnalyticsEntryPoint.get().analyticsTracker().track(new LoginVisibleAuthOptionsEvent(buildVisibleAuthOptions()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back from another screen sends another impression.
        AnalyticsEntryPoint.get().analyticsTracker().track(new LoginScreenImpressionAnalyticsEvent(getFlowType(), LoginScreenImpressionAnalyticsEvent.LoginScreenEntryPoint.WelcomeScreen));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
