/*
 * Runs the phone verification code screen: the rider types the one-time code, or it is filled in
 * from an SMS read by the SMS Retriever, and OtpLoginVerifyViewModel checks it with the server. A
 * verified code goes first to a web verification page when the response carries a web view state
 * with both env and stage. Otherwise it goes straight to handleVerifiedCode. From there the rider
 * moves on to a profile update, account creation with or without a payment step, the sign-up
 * screen, or loading an existing rider's account and opening the home screen. The view model's UI
 * state LiveData drives the loading overlay and the error dialogs. A 30-second countdown gates the
 * bottom sheet's resend-by-SMS and call-me options, and two broadcast receivers feed SMS codes and
 * web verification results back into the same handlers.
 */
package via.rider.activities;

import javax.inject.Inject;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import hinwech.neumunster.R;
import kotlin.Unit;

import via.analytics.tracker.event.AnalyticsIdentityParams;
import via.rider.ViaRiderApplication;
import via.rider.account.data_manager.AccountManager;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsEvent;
import via.rider.analytics.logs.authentication.PhoneVerificationResultEvent;
import via.rider.analytics.logs.authentication.SmsVerificationSentEvent;
import via.rider.analytics.logs.authentication.VerificationCodeActionEvent;
import via.rider.analytics.logs.billing.BillingResultEvent;
import via.rider.builders.WebPaymentsIntentBuilder;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.CustomTypefaceSpan;
import via.rider.components.support.EnterVerificationBottomSupportSheet;
import via.rider.components.verification.InputCodeView;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase;
import via.rider.features.authentication.otp.data.network.model.CheckVerificationResponse;
import via.rider.features.authentication.otp.ui.OtpLoginVerifyScreenState;
import via.rider.features.authentication.otp.ui.OtpLoginVerifyViewModel;
import via.rider.features.authentication.signup.data.network.model.CreateAccountResponse;
import via.rider.features.signup.AddPaymentMethodOnSignupActivity;
import via.rider.features.signup.usecase.GetAccountAndCityAfterSignupUseCase;
import via.rider.features.splash.usecase.SubServiceFlowType;
import via.rider.features.support.GetSupportEmailUseCase;
import via.rider.features.support.SupportEmailSender;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.features.user_engagement.core.AnalyticsUserIdentifier;
import via.rider.features.user_engagement.core.UserEngagementTracker;
import via.rider.frontend.entity.location.ViaLatLng;
import via.rider.frontend.entity.payment.BillingType;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.model.PhoneVerificationFlow;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.entity.weblogin.ExistingRiderAccount;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.frontend.error.PhoneVerificationUserError;
import via.rider.frontend.request.UpdateProfileRequest;
import via.rider.frontend.request.WebVerificationDetailsRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.frontend.response.WebVerificationResponse;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.RetryPolicy;
import via.rider.infra.frontend.entity.InfraWebVerificationState;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.interfaces.MapActionListener;
import via.rider.interfaces.ProgressCallback;
import via.rider.managers.BaseServerSettings;
import via.rider.managers.ServiceLocator;
import via.rider.model.LoginTypeForAnalytics;
import via.rider.model.viewModel.AccountCreationViewModel;
import via.rider.model.viewModel.GoogleSignInViewModel;
import via.rider.repository.LocalRiderConfigurationRepositoryEntrypoint;
import via.rider.util.AnnouncementHandler;
import via.rider.util.CitySynchronizer;
import via.rider.util.ClientUtil;
import via.rider.util.DialogUtils;
import via.rider.util.FontUtils;
import via.rider.util.GeoUtils;
import via.rider.util.LocationHelper;
import via.rider.util.RtlUtils;
import via.rider.util.TextUtil;
import via.rider.util.login.LoginUtil;

/**
 * Screen activity that also serves as its own click listener and as the code view's listener, so
 * all button clicks and code changes arrive through onClick and onCodeChanged below.
 */
public class EnterVerificationCodeActivity extends InjectableActivity
        implements View.OnClickListener, InputCodeView.CodeEnteredListener {
    private static final ViaLogger logger = ViaLogger.getLogger(EnterVerificationCodeActivity.class);

    private View rootView;
    private InputCodeView codeInputView;
    private RelativeLayout progressLayout;
    private EnterVerificationBottomSupportSheet bottomSupportSheet;
    private LinearLayout resendCodeLayout;
    /**
     * The only countdown this screen runs. startResendTimer cancels the previous one before
     * replacing it, and onDestroy cancels it so no tick writes to the sheet after the screen is
     * gone.
     */
    private CountDownTimer resendTimer;

    /**
     * Created in setupViewModel at the very start of onCreate, before any setup step reads the
     * phone details, flow type or rider info from it.
     */
    protected OtpLoginVerifyViewModel otpLoginVerifyViewModel;

    /**
     * Used only after a new account is created, to load the account and city before the home
     * screen is opened.
     */
    @Inject
    protected GetAccountAndCityAfterSignupUseCase getAccountAndCityUseCase;
    @Inject
    protected UserEngagementTracker userEngagementManager;
    /**
     * Its invoke result decides, together with the response's WhoAmI, whether an OTP sign-up goes
     * to the existing-rider path in handleVerifiedCode.
     */
    @Inject
    protected IsUserJwtAuthenticatedUseCase jwtManager;

    @Inject
    LoginUtil loginUtil;
    /**
     * A non-null result in onStart shows the contact support group in the bottom sheet; null hides
     * it.
     */
    @Inject
    GetSupportEmailUseCase supportAvailability;
    /**
     * Sends the support email, with logs, when the rider taps contact support in the sheet.
     */
    @Inject
    SupportEmailSender supportHelper;
    private CustomButton loginWithPasswordButton;
    /** Set once WebVerificationActivity has delivered its result to this screen. */
    private boolean webVerificationReturned;

    /**
     * Registered in onStart and unregistered in onStop, and also called directly from
     * onActivityResult with the returned intent. Both extras must be present, otherwise the intent
     * is ignored, so handleVerifiedCode never runs with only half of the result.
     */
    private BroadcastReceiver webVerificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            if (!intent.hasExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_VERIFICATION_RESPONSE")
                    || !intent.hasExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS")) {
                return;
            }

            webVerificationReturned = true;
            CheckVerificationResponse verificationResponse =
                    (CheckVerificationResponse) intent.getSerializableExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_VERIFICATION_RESPONSE");
            PhoneDetails phoneDetails =
                    (PhoneDetails) intent.getSerializableExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS");

            handleVerifiedCode(verificationResponse, phoneDetails);
        }
    };

    /**
     * Receives SMS messages delivered by the SMS Retriever API and fills in
     * the verification code found in them.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("mSMSBroadcastReceiver called with intent.getAction():" + intent.getAction());
            // Other actions are ignored; only SMS Retriever deliveries carry the status and
            // message extras read below.
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    final Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                    logger.debug("mSMSBroadcastReceiver called with status.getStatusCode():" + status.getStatusCode());
                    switch (status.getStatusCode()) {
                        case CommonStatusCodes.SUCCESS:
                            // Get SMS message contents
                            String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
                            logger.debug("mSMSBroadcastReceiver called with message, present:" + (message != null));
                            // Matching needs both the code view, which is bound in
                            // setupInputCodeView, and a message body; if either is missing the SMS
                            // is skipped.
                            boolean needCheckMessage = codeInputView != null & message != null;
                            if (needCheckMessage) {
                                try {
                                    // The pattern asks for exactly resolveCodeLength() consecutive
                                    // digits, so with the default length of 6 it is \d{6}. find()
                                    // takes the first such run anywhere in the message, so a run
                                    // of seven digits "1234567" yields "123456".
                                    Pattern pattern = Pattern.compile("\\d{" + resolveCodeLength() + "}");
                                    logger.debug("mSMSBroadcastReceiver called with pattern:" + pattern);
                                    Matcher matcher = pattern.matcher(message);
                                    logger.debug("mSMSBroadcastReceiver called with matcher:" + matcher);
                                    if (matcher.find()) {
                                        String code = matcher.group(0);
                                        logger.debug("mSMSBroadcastReceiver called with code of length:" + code.length());
                                        if (!TextUtils.isEmpty(code)) {
                                            // The receiver is removed after the first code is
                                            // filled in, so later SMS messages can't overwrite it.
                                            codeInputView.setCode(code);
                                            unregisterSmsReceiver();
                                        }
                                    }
                                } catch (PatternSyntaxException e) {
                                    logger.warning("PatternSyntaxException " + e);
                                }
                            }
                            break;
                        // A timeout is only logged; the receiver stays registered until onDestroy
                        // removes it.
                        case CommonStatusCodes.TIMEOUT:
                            logger.warning("mSMSBroadcastReceiver CommonStatusCodes.TIMEOUT status: " + status);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * Order matters. The view model must exist before setupInputCodeView reads the phone number
     * for the header. setupSupportSheet starts the resend timer, which writes to the sheet, so it
     * runs after the sheet is found. The SMS retriever starts early, but its receiver is
     * registered only once the retriever's task succeeds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViewModel();
        startSmsRetriever2();
        bindViews();
        setupInputCodeView();
        setupSupportSheet();
        setupLoginWithPasswordButton();

        ViewCompat.setAccessibilityHeading(findViewById(R.id.tvScreenTitle), true);
    }

    /**
     * unregisterSmsReceiver copes with a receiver that was never registered, because the retriever
     * failed, or was already removed after a code was read.
     */
    @Override
    protected void onDestroy() {
        unregisterSmsReceiver();

        if (resendTimer != null) {
            resendTimer.cancel();
        }

        super.onDestroy();
    }

    /**
     * The web verification receiver is bound only between onStart and onStop. Support availability
     * is checked again on each start, so the contact group follows the current configuration.
     */
    @Override
    protected void onStart() {
        super.onStart();
        WebVerificationActivity.registerResultReceiver(this, webVerificationReceiver);
        if (supportAvailability.invoke() != null) {
            bottomSupportSheet.showContactSupportGroup();
        } else {
            bottomSupportSheet.hideContactSupportGroup();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        WebVerificationActivity.unregisterResultReceiver(this, webVerificationReceiver);
    }

    /**
     * The address comes from the phone verification configuration, or is an empty string when it
     * can't be resolved. A missing email app is reported with a long toast instead of an uncaught
     * exception.
     */
    private void sendSupportEmail() {
        try {
            String supportMail = ObjectUtils.resolveOrElse(() -> LocalRiderConfigurationRepositoryEntrypoint.get().getPhoneVerificationConfigurations().getSupportMail(), "");
            supportHelper.sendEmailWithLogs(supportMail, null);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(EnterVerificationCodeActivity.this,
                    getString(R.string.couldnt_start_email_app),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The button is shown only when the sign-up configuration allows login by username and the
     * local toggle does not hide it. When the configuration can't be read, login by username
     * counts as allowed. Only a visible button gets the click listener.
     */
    private void setupLoginWithPasswordButton() {
        loginWithPasswordButton = findViewById(R.id.tvLoginWithPassword);
        boolean isVisible = ObjectUtils.resolveOrElse(() ->
                LocalRiderConfigurationRepositoryEntrypoint.get().getSignUpConfigurations().isEnableLoginByUsername(), true);
        if (isVisible && !localFeatureToggleRepository.isLoginWithPasswordHidden()) {
            loginWithPasswordButton.setVisibility(View.VISIBLE);
            loginWithPasswordButton.setOnClickListener(this);
        } else {
            loginWithPasswordButton.setVisibility(View.GONE);
        }
    }

    /**
     * Stores a MapActionListener on the shared ServiceLocator before the web payments screen
     * starts with request code 14. When that listener's showLocationPicker is called, the account
     * is created at the device's last known location, with the calling activity and progress view
     * passed through.
     */
    private void startWebSignUp(WebVerificationResponse response) {
        MapActionListener listener = new MapActionListener() {
            @Override
            public void showLocationPicker(RiderActivity countryPickerActivity, String country, String region, boolean isIOS, View progressDialog, String noPaymentOption) {
                RiderInfo riderInfo = otpLoginVerifyViewModel.getRiderInfoForInit();
                // When isIOS is false, region is parsed into a PaymentMethodType and paired with
                // country as the payment method. The same isIOS value is then passed to
                // createAccount as its isNewUI flag.
                if (!isIOS) {
                    riderInfo.setPaymentMethodForInit(new PaymentMethodForInit(PaymentMethodType.forValue(region), country));
                }
                LocationHelper.getInstance().fetchLastLocation((LocationHelper.AndroidLocationConsumer) location -> {
                    ViaLatLng latlng = GeoUtils.locationToViaLatLng(location);
                    createAccount(countryPickerActivity, riderInfo, latlng, progressDialog, noPaymentOption,
                            isIOS, true);
                });
            }

            @Override
            public void onCancel() {
            }
        };
        ServiceLocator.getInstance().setMapActionListener(listener);

        startActivityForResultWithAnimation(new WebPaymentsIntentBuilder()
                .setActivity(this)
                .setVerificationResponse(response)
                .setBillingType(otpLoginVerifyViewModel.getBillingType())
                .setRiderInfo(otpLoginVerifyViewModel.getRiderInfoForInit())
                .setAccessFromScreen(AccessFromScreenEnum.SignUp)
                .buildIntent(), 14);
    }

    /**
     * The response decides the route only when the sign-up type is "otp". If it is anything else,
     * or the configuration can't be read, verification always continues through
     * proceedAfterVerification. In OTP mode the edit-profile flow continues as well. A rider who
     * is not JWT-authenticated and whose WhoAmI lacks an account type or auth token counts as new.
     * Such a rider continues when the intent carries external login details and is sent to sign-up
     * otherwise. Every other case is treated as an existing rider.
     */
    private void handleVerifiedCode(@NonNull CheckVerificationResponse response, @NonNull PhoneDetails phoneToVerify) {
        logger.debug("SMSVerification: code verified");

        boolean isSignUpOtpLogin = ObjectUtils.resolveOrElse(() ->
                LocalRiderConfigurationRepositoryEntrypoint.get().getSignUpConfigurations().getSignUpType().equals("otp"), false);
        if (isSignUpOtpLogin) {
            if (otpLoginVerifyViewModel.isEditProfileFlow()) {
                proceedAfterVerification();
            } else if (!jwtManager.invoke() && (response.getWhoAmI() == null || response.getWhoAmI().getAccountType() == null || response.getWhoAmI().getAuthToken() == null)) {
                if (getIntent().getSerializableExtra("external_login_details_extra") != null) {
                    proceedAfterVerification();
                } else {
                    openSignUpActivity();
                }
            } else {
                onExistingRider(new ExistingRiderAccount(response.getWhoAmI(), response.getRiderTokens()));
            }
        } else {
            proceedAfterVerification();
        }
    }

    /**
     * With fake verification enabled no request is sent: the input is cleared and the 30-second
     * countdown restarts locally. That matches what onNewCodeRequested does after a real request,
     * except that no analytics event is tracked.
     */
    private void requestNewCode(VerificationType type) {
        if (baseServerSettings.isFakeVerificationEnabled()) {
            logger.debug("SMSVerification: fake verification mechanism");
            clearCodeInput();
            startResendTimer(30000L);
            return;
        }

        // The view model sends the request; on success it calls back with Unit, which
        // onNewCodeRequested ignores.
        otpLoginVerifyViewModel.requestNewVerification(type, ignored ->
                onNewCodeRequested(type, ignored)
        );
    }

    /**
     * Tracks a bottom-sheet action, such as "cancel", "resend_code", "call_me" or
     * "contact_support", with the current flow and analytics origin.
     */
    private void logCodeAction(String action) {
        AnalyticsEntryPoint.get().analyticsTracker().track(new VerificationCodeActionEvent(
                action, otpLoginVerifyViewModel.getVerificationFlow(),
                getAnalyticsOrigin()));
    }

    /**
     * Only the hash of the number is logged, so its digits are not written out. In RTL layouts the
     * first character moves to the end, so "+123" becomes "123+" and the plus shows on the reading
     * side.
     */
    private void setPhoneNumberHeader(String phoneNumber) {
        logger.debug("SMSVerification: setPhoneNumber: " + phoneNumber.hashCode());
        if (RtlUtils.isRtlEnabled(getBaseContext())) {
            phoneNumber = phoneNumber.substring(1) + "+";
        }
        String headerText = getString(R.string.enter_code_header_text, phoneNumber);
        ((CustomTextView) findViewById(R.id.tvScreenSubTitle)).setText(headerText);

    }

    /**
     * Applies three typeface spans: light before the seconds value, medium on the seconds value
     * and light after it. The medium span is placed at the first occurrence of the seconds text in
     * the formatted string, so the bounds depend on how enter_code_timer_text is laid out.
     */
    private void setTimerText(long timeRemainingInSeconds) {
        logger.debug("SMSVerification: setTimerText: " + timeRemainingInSeconds);
        String timeRemaining = String.valueOf(timeRemainingInSeconds);
        String str = getString(R.string.enter_code_timer_text,
                timeRemaining);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);

        spannableStringBuilder.setSpan(
                new CustomTypefaceSpan(FontUtils.getTypeface(this, R.string.typeface_light)
                ), 0, str.length() - timeRemaining.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        spannableStringBuilder.setSpan(new CustomTypefaceSpan(
                FontUtils.getTypeface(this, R.string.typeface_medium)
        ), str.indexOf(timeRemaining), str.indexOf(timeRemaining) + timeRemaining.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        spannableStringBuilder.setSpan(new CustomTypefaceSpan(
                FontUtils.getTypeface(this, R.string.typeface_light)
        ), str.indexOf(timeRemaining) + timeRemaining.length() + 1, str.length() - 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        bottomSupportSheet.setTimerText(spannableStringBuilder);

    }

    /**
     * Runs for every UI state the view model emits; a null error means the state has none, and
     * nothing is shown.
     */
    private void handleVerificationError(APIError error) {
        if (error == null) {
            return;
        }

        // Verification-specific errors are thrown back and handled here; anything else falls back to the generic dialogs
        try {
            handleApiError(error, AccessFromScreenEnum.SmsVerification,
                    (dialog, id) -> onErrorDismissed(dialog, id));
        } catch (PhoneVerificationGeneralError e) {
            showGeneralVerificationError(otpLoginVerifyViewModel.getPhoneDetails(), e);
        } catch (PhoneVerificationUserError e) {
            showApiError(error,
                (dialog, id) -> onUserErrorAction(e, dialog, id));
        } catch (Throwable exception) {
            boolean wasErrorHandled = AnnouncementHandler.handleApiErrorWithCallback(this, error, new DefaultAnnouncementDialog.
                    AnnouncementDialogListener() {
                @Override
                public void onConfirm() {
                    clearCodeInput();
                    otpLoginVerifyViewModel.resetUiState();
                }

                @Override
                public void onDismiss() {
                    clearCodeInput();
                    otpLoginVerifyViewModel.resetUiState();
                }
            });
            if (!wasErrorHandled) {
                showApiError(error,
                        (dialog, id) -> onErrorRetry(dialog, id));
            }
        }
    }

    /**
     * The cast holds because the only caller passes the PhoneVerificationGeneralError it caught.
     * phoneDetails must be non-null, since its E.164 form goes into the message. The progress
     * callback shows the overlay while the dialog's action runs, then hides it and clears the
     * code.
     */
    private void showGeneralVerificationError(PhoneDetails phoneDetails, APIError error) {
        DialogUtils.showPhoneVerificationError(this,
                buildVerificationMessage(phoneDetails.getE164Format()),
                (PhoneVerificationGeneralError) error, new ProgressCallback() {
                    @Override
                    public void onFinish() {
                        clearCodeInput();
                        setLoading(false);
                    }

                    @Override
                    public void onStart() {
                        setLoading(true);
                    }
                },
                (dialog, id) -> onGeneralErrorDismissed(dialog, id));
    }

    /**
     * isIllegalPhone is a nullable Boolean, and only an explicit true closes the screen. Null or
     * false just clears the code. The UI state is reset in both cases.
     */
    private void onUserErrorAction(PhoneVerificationUserError userError, DialogInterface dialog, int id) {
        if (userError.isIllegalPhone() != null && userError.isIllegalPhone()) {
            EnterVerificationCodeActivity.this.finish();
        } else {
            clearCodeInput();
        }
        otpLoginVerifyViewModel.resetUiState();
    }

    /**
     * Same reset as onErrorDismissed and onGeneralErrorDismissed: an empty code field and a reset
     * view model UI state, ready for a new attempt.
     */
    private void onErrorRetry(DialogInterface dialog, int id) {
        clearCodeInput();
        otpLoginVerifyViewModel.resetUiState();
    }

    private void onErrorDismissed(DialogInterface dialog, int id) {
        clearCodeInput();
        otpLoginVerifyViewModel.resetUiState();
    }

    private void onGeneralErrorDismissed(DialogInterface dialog, int which) {
        clearCodeInput();
        otpLoginVerifyViewModel.resetUiState();
    }

    /**
     * Builds an intent for the configured home activity with NEW_TASK and CLEAR_TASK, so back
     * can't return to the sign-up or verification screens. Each message, link and announcement
     * extra is added only when present, while the after-signup flag and sub-service flow type are
     * always set. The home screen starts only once the last known location arrives, in
     * finishWithIntent.
     */
    private void openMapActivity(String welcomeMessage,
                                 String wavMessage,
                                 String wavAppWebUrl,
                                 String wavAppPackage,
                                 Announcement emailVerificationAnnouncement,
                                 RiderActivity activity,
                                 SubServiceFlowType subServiceFlowType) {
        Intent intent = new Intent(this, BaseServerSettings.getInstance(this).getHomeActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (!TextUtils.isEmpty(welcomeMessage)) {
            intent.putExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA", welcomeMessage);
        }
        if (!TextUtils.isEmpty(wavMessage)) {
            intent.putExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA", wavMessage);
        }
        if (!TextUtils.isEmpty(wavAppWebUrl)) {
            intent.putExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA", wavAppWebUrl);
        }
        if (!TextUtils.isEmpty(wavAppPackage)) {
            intent.putExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA", wavAppPackage);
        }
        if (emailVerificationAnnouncement != null) {
            intent.putExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA", emailVerificationAnnouncement);
        }
        intent.putExtra("via.rider.activities.MapActivity.AFTER_SIGNUP", true);
        intent.putExtra("subServiceFlowType", subServiceFlowType);
        // The link the app was opened with before login opens its page on the map.
        intent.setData(getIntent().getData());
        LocationHelper.getInstance().fetchLastLocation((LocationHelper.AndroidLocationConsumer) location -> finishWithIntent(activity, intent, location));
    }

    /**
     * Starts the home screen from the given activity with fade animations, adding extras built
     * from the fetched and the current location. It then finishes this screen and the given
     * activity, skipping any that is already finishing. When the given activity is this screen,
     * the second check finds it already finishing.
     */
    private void finishWithIntent(RiderActivity activity, Intent intent, Location loc) {
        activity.startActivityWithAnimation(GeoUtils.putLocationExtras(intent, loc, RiderActivity.getCurrentLocation()),
                android.R.anim.fade_in, android.R.anim.fade_out, true);
        if (!isFinishing()) {
            finish();
        }
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    private void onDialogDismissed(DialogInterface dialog, int which) {
        clearCodeInput();
    }

    /**
     * Failure of the web verification details request: the overlay is hidden and the API error is
     * shown. Dismissing it only clears the code and leaves the view model state as it is.
     */
    private void onWebViewStateError(APIError error) {
        setLoading(false);
        showApiError(error,
            (dialog, id) -> onDialogDismissed(dialog, id));
    }

    /**
     * Both the page URL and the success redirect URL must be non-empty; otherwise a generic server
     * error is shown and the rider stays on this screen. The web page starts with request code 50,
     * which onActivityResult checks. Its intent carries the same two extras that
     * webVerificationReceiver requires.
     */
    private void onWebUrlResponse(CheckVerificationResponse verificationResponse, PhoneDetails phoneToVerify, WebVerificationResponse webResponse) {
        setLoading(false);
        if (TextUtils.isEmpty(webResponse.getUrl()) || TextUtils.isEmpty(webResponse.getSuccessRedirectUrl())) {
            logger.warning("VerificationResponse: no URLs specified");
            DialogUtils.showAlert(EnterVerificationCodeActivity.this, getString(via.rider.infra.R.string.error_server));
        } else {
            logger.debug("VerificationResponse: opening web verification page");

            startActivityForResultWithAnimation(new WebVerificationActivityStarter(this, WebVerificationActivity.class) {
                @Override
                protected void addExtras(Intent intent) {
                    intent.putExtra(WebVerificationActivity.EXTRA_REDIRECT_RESULT, webResponse);
                    intent.putExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_VERIFICATION_RESPONSE", verificationResponse);
                    intent.putExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS", phoneToVerify);
                }
            }, 50);
        }
    }

    /**
     * Edit-profile success: the new profile is stored through the account manager. The server
     * message, and the announcement when present, go back to the calling screen with RESULT_OK,
     * and this screen closes.
     */
    private void onProfileUpdated(UpdateProfileResponse response) {
        logger.debug("SMSVerification: phone number updated");
        accountDataManager.updateRiderProfile(response.getRiderProfile());

        Intent intent = new Intent();
        intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_MESSAGE", response.getMessage());
        if (response.getAnnouncement() != null) {
            intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_ANNOUNCEMENT", response.getAnnouncement());
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The API error is shown with no dismiss listener, so the overlay is hidden but the typed code
     * stays in the field.
     */
    private void onProfileUpdateFailed(APIError error) {
        logger.debug("SMSVerification: phone number was not updated");
        setLoading(false);
        showApiError(error, null);
    }

    private void onFakeErrorDismissed(DialogInterface dialog, int which) {
        clearCodeInput();
    }

    /**
     * The rider counts as existing when the response carries a WhoAmI. The result is tracked and
     * logged, and the verified phone is stored on the pricing model before routing. A web view
     * state with non-empty env and stage sends the rider through web verification first; otherwise
     * the code is handled directly.
     */
    private void onVerificationResponse(PhoneDetails phoneToVerify, CheckVerificationResponse response) {
        logVerificationResult(isExistingRider(response.getWhoAmI()));
        otpLoginVerifyViewModel.trackVerification(true, codeInputView.getCode(),
                isExistingRider(response.getWhoAmI()));
        ViaRiderApplication.getInstance().getPricingModel()
                .setLastVerifiedPhone(phoneToVerify.getE164Format());
        if (response.getWebViewState() != null && !TextUtils.isEmpty(response.getWebViewState().getEnv()) && !TextUtils.isEmpty(response.getWebViewState().getStage())) {
            sendWebVerification(response, phoneToVerify);
        } else {
            handleVerifiedCode(response, phoneToVerify);
        }
    }

    /**
     * The billing zip values are resolved defensively. If any step from the payment method down to
     * the viewable card details is missing, the zip flag is false and the zip is the string
     * "null". The source is always "signup" and the screen is Billing.
     */
    private void logBillingEvent(boolean isNewUI, boolean isCommuterBenefit, String state, String restApiAction, String sfType, String errorType, boolean isUserViewPress, String cardCountry, PaymentMethodForInit paymentMethodForInit) {
        AnalyticsEntryPoint.get().analyticsTracker().track(
                new BillingResultEvent(isNewUI, isCommuterBenefit, state, restApiAction, sfType,
                        errorType, "", "signup",
                        AccessFromScreenEnum.Billing, cardCountry, isUserViewPress,
                        ObjectUtils.resolveOrElse(() -> !TextUtils.isEmpty(paymentMethodForInit.getCreditCardDetails().getViewableCardDetails().getBillingZip()), false),
                        ObjectUtils.resolveOrElse(() -> paymentMethodForInit.getCreditCardDetails().getViewableCardDetails().getBillingZip(), "null")
                ));
    }

    /**
     * Identifies the user to analytics with the customer id and the profile email. This happens
     * only when the engagement manager has an identifier. The email is read through the full
     * account, profile and contact chain of the response.
     */
    private void trackLogin(GetAccountResponse accountWithConfigResponse) {
        String userEmail = accountWithConfigResponse.getRiderAccount().getRiderProfile().getContact().getEmail();
        AnalyticsUserIdentifier userIdentifier = userEngagementManager.getAnalyticsUserIdentifier();
        if (userIdentifier != null) {
            analyticsTracker.identify(new AnalyticsIdentityParams(userIdentifier.getCustomerId(), userEmail));

        }
    }

    /**
     * Without a connection only a dialog is shown and nothing is sent. On success the view model
     * calls onAccountCreated with the same activity, location, progress view and flags, so
     * tracking and navigation know which flow created the account.
     */
    private void createAccount(RiderActivity activity,
                               RiderInfo riderInfo,
                               ViaLatLng latLng,
                               View progressDialog,
                               String noPaymentOption,
                               boolean isNewUI,
                               boolean updatedFlowReceivesVoucher) {
        if (!ConnectivityUtils.isConnected(activity)) {
            DialogUtils.showConnectionErrorWithListener(activity, null);
            return;
        }
        otpLoginVerifyViewModel.createAccount(riderInfo, latLng, isNewUI, updatedFlowReceivesVoucher,
                response -> onAccountCreated(activity, latLng, response, progressDialog, noPaymentOption,
                        isNewUI, updatedFlowReceivesVoucher));
    }

    /**
     * After a successful sign-up: tracks the billing result, saves the new account into the local
     * repositories, then loads account and city before opening the home screen.
     */
    private void onAccountCreated(RiderActivity activity,
                                  ViaLatLng latLng,
                                  CreateAccountResponse response,
                                  View progressDialog,
                                  String noPaymentOption,
                                  boolean isNewUI,
                                  boolean updatedFlowReceivesVoucher) {
        RiderInfo riderInfo = otpLoginVerifyViewModel.getRiderInfoForInit();

        // True only when the payment method has card details whose viewable details are marked
        // commuter benefit. Any missing step, including null rider info, gives false.
        Boolean isCommuterBenefit = ObjectUtils.resolveOrElse(() -> riderInfo.getPaymentMethodForInit().getCreditCardDetails() != null &&
               riderInfo.getPaymentMethodForInit().getCreditCardDetails().getViewableCardDetails() != null &&
                        riderInfo.getPaymentMethodForInit().getCreditCardDetails().getViewableCardDetails().isCommuterBenefit(), false);

        // An empty noPaymentOption means the rider chose a payment method, and billing is tracked
        // through the view model only when rider info has one. Otherwise a billing event is logged
        // with noPaymentOption in its card country field and updatedFlowReceivesVoucher as its
        // view-press flag.
        if (TextUtils.isEmpty(noPaymentOption)) {
            if (riderInfo != null && riderInfo.getPaymentMethodForInit() != null) {
                // A non-empty voucher code is reported as the error type; otherwise the error type
                // is an empty string.
                otpLoginVerifyViewModel.trackBillingFailure(isNewUI, ObjectUtils.resolveOrNull(() -> {
                    String errorType = "";
                    if (!TextUtils.isEmpty(riderInfo.getPaymentMethodForInit().getVoucherCode())) {
                        errorType = riderInfo.getPaymentMethodForInit().getVoucherCode();
                    }
                    return errorType;
                }), isCommuterBenefit, "Success",
                        ObjectUtils.resolveOrElse(() -> riderInfo.getPaymentMethodForInit(), null),
                        "onSuccess", "",
                        "", updatedFlowReceivesVoucher);
            }
        } else {
            logBillingEvent(isNewUI, isCommuterBenefit, "Success", "onSuccess",
                    "", "", updatedFlowReceivesVoucher,
                    noPaymentOption, ObjectUtils.resolveOrNull(riderInfo::getPaymentMethodForInit));
        }

        // AccountCreationViewModel is scoped to this activity, and it receives the base class's
        // repositories and this screen's intent to store the new account.
        AccountCreationViewModel accountCreationViewModel =
                new ViewModelProvider(this).get(AccountCreationViewModel.class);

        accountCreationViewModel.saveAccountAfterSignUp(this, response,
                accountRepository,
                userHelpInfoRepository,
                loginEmailRepository,
                getIntent(),
                userPhotoRepository,
                userEngagementManager,
                getUserIdUseCase);

        // Home opens only after account and city load. The WAV message prefers messageForWav and
        // falls back to wavMessage when that is empty. The progress view passed in is hidden after
        // the home screen is requested.
        getAccountAndCityUseCase.execute(latLng, accountAndCityResult -> {
            openMapActivity(response.getMessage(),
                    TextUtils.isEmpty(response.getMessageForWav()) ?
                            response.getWavMessage() : response.getMessageForWav(),
                    response.getWebLink(), response.getAppLink(), response.getEmailVerificationAnnouncement(),
                    activity, null);
            progressDialog.setVisibility(View.GONE);
            return Unit.INSTANCE;
        });
    }

    /**
     * Hands the account to GoogleSignInViewModel and tracks a sign-in from the phone number
     * screen. It then fetches the full account with retries; feature toggles load before
     * onAccountLoaded tracks the login and opens home.
     */
    private void onExistingRider(ExistingRiderAccount existingRiderAccount) {
        logger.debug("LoginActivity: onExistingUser " + existingRiderAccount);

        GoogleSignInViewModel googleSignInViewModel = new ViewModelProvider(this).get(GoogleSignInViewModel.class);
        googleSignInViewModel.onExistingUser(this, existingRiderAccount);
        googleSignInViewModel.trackGoogleLoginSuccess(false, LoginTypeForAnalytics.SIGNIN.getValue(), "IDM_GOOGLE", getLoginEntryPoint().getValue(), "phone_number_screen");

        fetchExistingUserAccount(getAccountWithConfigResponse -> CitySynchronizer.loadFeatureTogglesThen(getApplication(), () -> onAccountLoaded(getAccountWithConfigResponse)));
    }

    private void onAccountLoaded(GetAccountResponse getAccountWithConfigResponse) {
        trackLogin(getAccountWithConfigResponse);
        completeAfterSignup();
    }

    /**
     * Refreshes the pickup-first setting, then opens home with no messages or announcement.
     * Because this screen is also the activity passed in, only this screen is finished.
     */
    private void completeAfterSignup() {
        getLocalRiderConfigurationRepository().checkIfPickupFirstEnabled();

        BaseServerSettings.getInstance(EnterVerificationCodeActivity.this).getHomeActivityClass();
        openMapActivity(null, null, null, null, null, EnterVerificationCodeActivity.this, null);
    }

    /**
     * Sends the edited profile with the current credentials, city and client details. The result
     * arrives in onProfileUpdated or onProfileUpdateFailed, and either one ends the loading state
     * set here.
     */
    private void requestProfileUpdate(RiderProfile updatedRiderProfile) {
        setLoading(true);
        new UpdateProfileRequest(getCredentials(),
                getCityId(),
                updatedRiderProfile,
                getClientDetails(), this::onProfileUpdated, this::onProfileUpdateFailed).
                send();
    }

    /**
     * Create-profile flow with no billing type, or NONE: the account is created at the last known
     * location, with progressLayout as the progress view. With a billing type, a web payment
     * processor configuration requests web details for "add_payment_method", and any other
     * configuration opens the native add-payment screen. In the edit-profile flow the update is
     * sent only when an updated profile exists; in any other flow nothing happens here.
     */
    private void proceedAfterVerification() {
        if (otpLoginVerifyViewModel.isCreateProfileFlow()) {
            if (otpLoginVerifyViewModel.getBillingType() == null || otpLoginVerifyViewModel.getBillingType().equals(BillingType.NONE)) {
                LocationHelper.getInstance().fetchLastLocation((LocationHelper.AndroidLocationConsumer) location -> {
                    createAccount(EnterVerificationCodeActivity.this, otpLoginVerifyViewModel.getRiderInfoForInit(),
                            GeoUtils.locationToViaLatLng(location),
                            progressLayout, null,
                            false, false);
                });
            } else {
                // A configuration that can't be read counts as no web payment processor.
                Boolean isWebPaymentProcessor3 = ObjectUtils.resolveOrElse(() -> isWebPaymentProcessor3(),false);
                if (isWebPaymentProcessor3) {
                    setLoading(true);
                    new WebVerificationDetailsRequest(getClientDetails(),
                            null, getCityId(),
                            "add_payment_method",
                            LocaleUtils.getLocale(this),
                            null,
                            this::onPhoneVerifiedError,
                            this::onWebVerificationResponse).send();
                } else {
                    openAddPaymentMethod();
                }
            }
        } else {
            if (otpLoginVerifyViewModel.isEditProfileFlow() && (otpLoginVerifyViewModel.getUpdatedRiderProfile() != null)) {
                requestProfileUpdate(otpLoginVerifyViewModel.getUpdatedRiderProfile());
            }
        }
    }

    private Boolean isWebPaymentProcessor3() {
        return getLocalRiderConfigurationRepository().getAppConfigurationMap().isWebPaymentProcessor();
    }

    /**
     * A failed web details request falls back to the native add-payment screen, and the error is
     * only logged.
     */
    private void onPhoneVerifiedError(APIError error) {
        setLoading(false);
        openAddPaymentMethod();
        logger.warning(EnterVerificationCodeActivity.class.getSimpleName() + "onPhoneVerified.onError", error);
    }

    /**
     * Only the page URL is checked here, while onWebUrlResponse also needs a success redirect URL.
     */
    private void onWebVerificationResponse(WebVerificationResponse webResponse) {
        setLoading(false);
        if (!TextUtils.isEmpty(webResponse.getUrl())) {
            startWebSignUp(webResponse);
        } else {
            DialogUtils.showAlert(this, getString(via.rider.infra.R.string.error_server));
        }
    }

    /**
     * Forwards the extras this screen was started with to the add-payment screen, then closes this
     * screen.
     */
    private void openAddPaymentMethod() {
        startActivityWithAnimation(AddPaymentMethodOnSignupActivity.createIntent(this, getIntent().getExtras()));
        finish();
    }

    /**
     * The observer is tied to this activity's lifecycle, so LiveData delivers states to
     * handleOtpState only while the activity is started or resumed.
     */
    private void setupViewModel() {
        otpLoginVerifyViewModel = new ViewModelProvider(this).get(OtpLoginVerifyViewModel.class);
        otpLoginVerifyViewModel.getUiStateLiveData().observe(this, this::handleOtpState);
    }

    private void bindViews() {
        rootView = findViewById(R.id.activityRootView);
        progressLayout = findViewById(R.id.progress_layout);
    }

    public void setLoading(boolean loading) {
        progressLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * The receiver is registered only when the retriever task succeeds. On failure the message is
     * logged and the rider must type the code.
     */
    private void startSmsRetriever2() {
        SmsRetrieverClient smsRetrieverClient = SmsRetriever.getClient(getApplicationContext());
        Task<Void> task = smsRetrieverClient.startSmsRetriever();
        task.addOnSuccessListener(this::registerSmsReceiver);
        task.addOnFailureListener(e -> {
            logger.warning("mSMSBroadcastReceiver Failed to start retriever, exception " + e.getMessage());
        });
    }

    /**
     * The Void parameter exists only so the method fits the success listener's signature.
     */
    private void registerSmsReceiver(Void aVoid) {
        registerReceiver(smsReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION), Context.RECEIVER_NOT_EXPORTED);
        logger.debug("mSMSBroadcastReceiver SmsRetrieverClient OnSuccessListener called");
    }

    /**
     * Each state sets the overlay from its loading flag and shows its error, if it has one.
     */
    private void handleOtpState(OtpLoginVerifyScreenState screenState) {
        setLoading(screenState.isLoading());
        handleVerificationError(screenState.getError());
    }

    /**
     * The length comes from resolveCodeLength, and the numeric mode from the configuration,
     * defaulting to numeric when it can't be read. The header shows the E.164 number, or an empty
     * string when the view model has no phone details.
     */
    private void setupInputCodeView() {
        codeInputView = findViewById(R.id.inputCodeView);
        codeInputView.setCodeEnteredListener(this);
        codeInputView.updateCodeLength(resolveCodeLength(), ObjectUtils.resolveOrElse(() -> LocalRiderConfigurationRepositoryEntrypoint.get().getPhoneVerificationConfigurations().isNumericCode(), true));
        codeInputView.requestCodeFocus();

        resendCodeLayout = findViewById(R.id.llResendCode);
        resendCodeLayout.setOnClickListener(this);

        setPhoneNumberHeader(getPhoneNumber());
    }

    private void clearCodeInput() {
        codeInputView.clearCode2();
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * here that case is only logged.
     */
    private void unregisterSmsReceiver() {
        try {
            unregisterReceiver(smsReceiver);
        } catch (IllegalArgumentException e) {
            logger.warning("mSMSBroadcastReceiver receiver is already unregistered");
        }
    }

    /** An existing rider is one the verification response already identifies. */
    private boolean isExistingRider(@Nullable WhoAmI whoAmI) {
        return whoAmI != null;
    }

    /** The name in the profile being edited, "first last", or null when there is none. */
    @Nullable
    private String getRiderName() {
        RiderProfile profile = otpLoginVerifyViewModel.getUpdatedRiderProfile();
        if (profile == null || profile.getName() == null) {
            return null;
        }
        // trim removes the edge space when the first or last name is empty, so a first name of
        // "Ana" with an empty last name gives "Ana".
        return (profile.getName().getFirstName() + " " + profile.getName().getLastName()).trim();
    }

    /** The screen the verification was started from, reported with the verification events. */
    private String getAnalyticsOrigin() {
        PhoneVerificationFlow flow = otpLoginVerifyViewModel.getVerificationFlow();
        if (flow == PhoneVerificationFlow.CREATE_PROFILE) {
            return AccessFromScreenEnum.SignUp.getValue();
        } else if (flow == PhoneVerificationFlow.EDIT_PROFILE) {
            return AccessFromScreenEnum.Account.getValue();
        }
        // Any other flow, including null, is reported as the phone number screen.
        return AccessFromScreenEnum.PhoneNumberScreen.getValue();
    }

    /** Where the login flow was opened from, as passed on by the screen that started this one. */
    private LoginScreenImpressionAnalyticsEvent.LoginScreenEntryPoint getLoginEntryPoint() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT")) {
            return (LoginScreenImpressionAnalyticsEvent.LoginScreenEntryPoint) intent.getSerializableExtra("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT");
        }
        return LoginScreenImpressionAnalyticsEvent.LoginScreenEntryPoint.SmsVerification;
    }

    /**
     * A configuration that can't be read gives 6, and a configured 0 is replaced by 6 as well. So
     * 4 stays 4, while 0 becomes 6.
     */
    private int resolveCodeLength() {
        int length = ObjectUtils.resolveOrElse(() ->
                LocalRiderConfigurationRepositoryEntrypoint.get().getPhoneVerificationConfigurations().getCodeLength(), 6);
        return length != 0 ? length : 6;
    }

    /**
     * The sheet handles its own button clicks through this activity, and the first 30-second
     * resend countdown starts as soon as it is bound.
     */
    private void setupSupportSheet() {
        bottomSupportSheet = findViewById(R.id.bottomSupportSheetContainer);
        bottomSupportSheet.setOnClickListener(this);
        startResendTimer(30000L);
    }

    private void showResendSheet() {
        bottomSupportSheet.showContainer();
    }

    /**
     * Partial codes are ignored; a fully entered code is submitted at once.
     */
    @Override
    public void onCodeChanged(String code, boolean isCodeFullyEntered) {
        if (isCodeFullyEntered) {
            submitCode();
        }
    }

    /**
     * Without a connection only a dialog is shown. In fake mode with phone details present, only
     * the code 123456 passes, and it goes straight to proceedAfterVerification without a server
     * call; any other code shows an alert. With no phone details, fake mode does nothing. In real
     * mode a request is sent only while the loading overlay is hidden, so a second submission
     * during a pending check is dropped.
     */
    private void submitCode() {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionErrorWithListener(this, null);
            return;
        }

        KeyboardUtils.hideKeyboard(this);
        PhoneDetails phoneToVerify = otpLoginVerifyViewModel.getPhoneDetails();

        if (baseServerSettings.isFakeVerificationEnabled()) {
            logger.debug("SMSVerification: fake verification mechanism");

            if (phoneToVerify != null) {
                if (codeInputView.getCode().equals("123456")) {
                    ViaRiderApplication.getInstance().getPricingModel().setLastVerifiedPhone(phoneToVerify.getE164Format());

                    otpLoginVerifyViewModel.trackVerification(true, codeInputView.getCode(), true);
                    logVerificationResult(true);
                    proceedAfterVerification();
                } else {
                    DialogUtils.showAlertWithListener(this, getString(R.string.verify_phone_fake_error_msg),
                            (dialog, which) -> onFakeErrorDismissed(dialog, which));
                }
            }

        } else if (progressLayout.getVisibility() != View.VISIBLE) {
            otpLoginVerifyViewModel.verifySmsLogin(codeInputView.getCode(), response -> onVerificationResponse(phoneToVerify, response));
        }
    }

    /**
     * The caller has already checked that env and stage are non-empty. Errors go to
     * onWebViewStateError. Success goes to onWebUrlResponse together with the original
     * verification response and phone.
     */
    private void sendWebVerification(@NonNull CheckVerificationResponse verificationResponse, @NonNull PhoneDetails phoneToVerify) {
        InfraWebVerificationState verificationState = verificationResponse.getWebViewState();
        new WebVerificationDetailsRequest(getClientDetails(),
                verificationState.getEnv(),
                getCityId(),
                verificationState.getStage(),
                LocaleUtils.getLocale(this),
                null,
                this::onWebViewStateError,
                webResponse -> onWebUrlResponse(verificationResponse, phoneToVerify, webResponse)).send();
    }

    /**
     * Returns an empty string, not null, when the view model has no phone details.
     */
    private String getPhoneNumber() {
        PhoneDetails phone = otpLoginVerifyViewModel.getPhoneDetails();
        return phone != null ? phone.getE164Format() : "";
    }

    /**
     * Back first closes an open resend or support sheet and leaves the screen only when the sheet
     * is hidden.
     */
    @Override
    public void onBackPressed() {
        if (bottomSupportSheet.isContainerVisible()) {
            bottomSupportSheet.hideContainer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request code 50 is the one used to launch WebVerificationActivity in onWebUrlResponse.
        // If the user cancels that web step, this screen closes as well instead of going back to
        // an empty code field. A verified page returns its starting intent, which the receiver reads.
        if (requestCode == 50 && resultCode == RESULT_CANCELED) {
            finish();
        } else if (requestCode == 50 && resultCode == RESULT_OK) {
            webVerificationReceiver.onReceive(this, data);
        }
        // Every result, including request code 14 from the web payments screen that is not checked
        // here, is also passed to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One listener serves the toolbar button, the resend row, the sheet's cancel, resend, call and
     * support buttons, and the password login button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_button:
                logger.debug("SMSVerification: click next btn");
                submitCode();
                break;
            case R.id.llResendCode:
                KeyboardUtils.hideKeyboard(EnterVerificationCodeActivity.this);
                logger.debug("SMSVerification: show resend bottom popup");
                // The sheet opens 200 ms after the keyboard is asked to hide, on the main thread's
                // handler.
                new Handler().postDelayed(this::showResendSheet, 200);
                break;
            case R.id.cancelButton:
                logger.debug("SMSVerification: click on cancel btn ");
                logCodeAction("cancel");
                bottomSupportSheet.hideContainer();
                break;
            case R.id.resendCode:
                logger.debug("SMSVerification: click on resend code btn");
                logCodeAction("resend_code");
                bottomSupportSheet.hideContainer();
                // Each sheet action logs its name first and closes the sheet before acting; resend
                // and call differ only in the verification type they request.
                requestNewCode(VerificationType.SMS);
                break;
            case R.id.callMe:
                logger.debug("SMSVerification: click on give a call btn");
                logCodeAction("call_me");
                bottomSupportSheet.hideContainer();
                requestNewCode(VerificationType.CALL);
                break;
            case R.id.contactSupport:
                logger.debug("SMSVerification: click contact support btn");
                logCodeAction("contact_support");
                bottomSupportSheet.hideContainer();
                sendSupportEmail();
                break;
            case R.id.tvLoginWithPassword:
                logger.debug("SMSVerification: click on login");
                // The callback shows or hides the loading overlay as the login page reports its
                // state.
                loginUtil.openLoginPage(this, LoginScreenImpressionAnalyticsEvent.LoginScreenEntryPoint.SmsVerification, visible -> progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE));
                break;
            default:
                break;
        }
    }

    /**
     * Reports the verification outcome with the current flow, the analytics origin and whether
     * password login is hidden.
     */
    private void logVerificationResult(boolean isSuccess) {
        AnalyticsEntryPoint.get().analyticsTracker().track(new PhoneVerificationResultEvent(
                otpLoginVerifyViewModel.getVerificationFlow(),
                getAnalyticsOrigin(), isSuccess, localFeatureToggleRepository.isLoginWithPasswordHidden()));
    }

    // Timer before sending additional sms/call
    private void startResendTimer(long millis) {
        // Resend is disabled right away and any running countdown is cancelled, so only one timer
        // ever writes to the sheet.
        logger.debug("SMSVerification: startProgress()");
        bottomSupportSheet.setEnabledResend(false);

        if (resendTimer != null) {
            resendTimer.cancel();
        }

        // Ticks every 1000 ms for the given duration. With 30000 ms the first tick shows about 30
        // seconds, and the text counts down from there.
        resendTimer = new CountDownTimer(millis, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                logger.debug("SMSVerification: timer onTick " + millisUntilFinished);
                // The last tick's interval is less than 1 sec
                if (millisUntilFinished < 1000) {
                    bottomSupportSheet.setEnabledResend(true);
                } else {
                    // Integer division drops the fraction, so 12 400 ms left shows 12 seconds.
                    setTimerText(millisUntilFinished / 1000);
                    bottomSupportSheet.setEnabledResend(false);
                }
            }

            @Override
            public void onFinish() {
                logger.debug("SMSVerification: timer onFinish()");
                // Resend is enabled at the end whether or not a tick under one second ran.
                bottomSupportSheet.setEnabledResend(true);
            }
        };

        resendTimer.start();
    }

    /**
     * Runs after the view model's new-code request succeeds. It clears the old code, reports the
     * SMS or call as sent for the current flow, and restarts the 30-second countdown.
     */
    private void onNewCodeRequested(VerificationType requestedType, Unit ignored) {
        logger.debug("SMSVerification: request new code response received");
        clearCodeInput();
        AnalyticsEntryPoint.get().analyticsTracker().track(new SmsVerificationSentEvent(true, requestedType, otpLoginVerifyViewModel.getVerificationFlow(), getAnalyticsOrigin()));
        startResendTimer(30000L);
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_verification_code;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * The top inset pads the toolbar and the bottom inset pads the root view, so content stays
     * clear of the system bars.
     */
    @Override
    public void applyWindowInsets(Insets insets) {
        toolbar.setPadding(0, insets.top, 0, 0);
        rootView.setPadding(0, 0, 0, insets.bottom);
    }

    /**
     * Lets fetchExistingUserAccount hand the loaded account back to onExistingRider.
     */
    interface AccountResponseCallback {
        void onResponse(GetAccountResponse response);
    }

    /**
     * Fetches the account with a retry policy of initial delay 4, multiplier 2 and at most 7
     * retries, labelled for failure investigation. On error the overlay is hidden and a server
     * error alert is shown; the callback is not called then.
     */
    private void fetchExistingUserAccount(AccountResponseCallback callback) {
        RetryPolicy retryPolicy = RetryPolicy.newBuilder()
                .withInitialDelay(4)
                .withMaxRetries(7)
                .withRetryMultiplier(2)
                .build();

        AccountManager.get().getNetworkAsync(true, null, null, retryPolicy, new RequestFailureInvestigation(
                EnterVerificationCodeActivity.class, "EnterVerificationCodeActivity.onExistingUser"
        ), accountResult -> {
            callback.onResponse(accountResult.getResponse());
            return Unit.INSTANCE;
        }, error -> {
            logger.warning("getAccountRequest onErrorResponse", error.getException());
            setLoading(false);
            DialogUtils.showAlert(EnterVerificationCodeActivity.this, getString(via.rider.infra.R.string.error_server));
            return Unit.INSTANCE;
        });
    }

    /**
     * Forwards all of this screen's extras and its data link, marks the entry point as SMS
     * verification, and closes this screen so back does not return to the code entry.
     */
    private void openSignUpActivity() {
        Intent intent = new Intent(this, SignUpActivity.class);
        intent.putExtras(getIntent());
        intent.setData(getIntent().getData());
        intent.putExtra("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT", LoginScreenImpressionAnalyticsEvent.LoginScreenEntryPoint.SmsVerification);

        startActivityWithAnimation(intent);
        finish();
    }

    /**
     * The create-profile flow with rider info fills in name, phone, email, app version, device and
     * city. The edit-profile flow fills in the base64-encoded rider name, or the unknown string
     * when there is none, plus phone, app version, device and city. Any other flow yields an empty
     * message.
     */
    private String buildVerificationMessage(@NonNull String phoneToVerify) {
        RiderInfo riderInfo = otpLoginVerifyViewModel.getRiderInfoForInit();
        String message = "";
        if (otpLoginVerifyViewModel.isCreateProfileFlow() && (riderInfo != null)) {
            message = getString(R.string.verify_phone_email_signup,
                    riderInfo.getPersonName().getFirstName(),
                    riderInfo.getPersonName().getLastName(),
                    phoneToVerify,
                    riderInfo.getContactDetails().getEmail(),
                    ClientUtil.getAppVersion(this),
                    ClientUtil.getDeviceDescription(this),
                    getCityId());

        } else if (otpLoginVerifyViewModel.isEditProfileFlow()) {
            String riderName = getRiderName();
            if (riderName == null) {
                riderName = getString(R.string.unknown);
            }
            message = getString(R.string.verify_phone_email_edit,
                    TextUtil.base64Encode(riderName),
                    phoneToVerify,
                    ClientUtil.getAppVersion(this),
                    ClientUtil.getDeviceDescription(this),
                    getCityId());
        }
        return message;
    }
}
