/*
 * Runs the login screen, which offers email and password sign-in, Google sign-in and a web
 * single-sign-on container, each shown only when its own feature check passes. onCreate reads the
 * analytics entry point, sets up the view models, drops stored account data and then builds the
 * views. An email login runs from a button click through the Saripaar validator,
 * onValidationSucceeded and performLogin to LoginViewModel. The view model's observed state drives
 * setLoading and handleLoginError, and its success callback saves credentials and opens the map.
 * Google sign-in goes from the account picker through onActivityResult and an
 * ExternalLoginValidateRequest, then on to either the map or sign-up.
 */
package via.rider.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;

import hinwech.neumunster.R;
import via.analytics.events.EventType;
import via.analytics.tracker.event.AnalyticsIdentityParams;
import via.rider.analytics.logs.authentication.LoginResultAnalyticsEvent;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsEvent;
import via.rider.analytics.usecase.AppsflyerFeatureToggle;
import via.rider.components.CustomButton;
import via.rider.design_system.ui.PlexInputFieldView;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.features.authentication.external.domain.sso_native.NativeSsoDomainUseCase;
import via.rider.features.authentication.external.domain.sso_native.NativeSsoHandler;
import via.rider.features.authentication.external.domain.sso_web.NonGoogleSsoChecker;
import via.rider.features.authentication.login.data.network.model.LoginResponse;
import via.rider.features.authentication.login.domain.LoginUseCase2;
import via.rider.features.authentication.login.ui.LoginScreenState;
import via.rider.features.authentication.login.ui.LoginViewModel;
import via.rider.features.authentication.signup.domain.SignupUseCase;
import via.rider.features.splash.usecase.LoadLoggedInUserDataUseCase;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.features.user_engagement.core.AnalyticsUserIdentifier;
import via.rider.features.user_engagement.core.UserEngagementTracker;
import via.rider.frontend.RiderFrontendConsts;
import via.rider.frontend.entity.location.ViaLatLng;
import via.rider.frontend.entity.weblogin.ExistingRiderAccount;
import via.rider.frontend.entity.weblogin.NewRiderAccount;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.ExternalLoginValidateRequest;
import via.rider.frontend.response.ExternalLoginValidateResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.ProfileDeeplink;
import via.rider.model.ProposalDeeplink;
import via.rider.model.SerializableUserHelpInfo;
import via.rider.model.viewModel.GoogleSignInViewModel;
import via.rider.repository.LocalRiderConfigurationRepositoryEntrypoint;
import via.rider.repository.RiderConsentStatusRepository;
import via.rider.repository.repository.RepositoriesContainer;
import via.rider.util.AnnouncementHandler;
import via.rider.util.DialogUtils;
import via.rider.util.LocationHelper;

/**
 * Acts as the Saripaar validation listener for the email form and as the focus listener for both
 * input fields.
 */
public class LoginActivity extends LoginActivityInjector
        implements Validator.ValidationListener, View.OnFocusChangeListener {

    private static final ViaLogger logger = ViaLogger.getLogger(LoginActivity.class);

    /**
     * One key serves both the launch intent extra and the saved-state bundle, so newIntent,
     * readEntryPoint, onSaveInstanceState and onRestoreInstanceState must all use it.
     */
    private static final String INTENT_EXTRA_ENTRY_POINT =
            "via.rider.activities.access_from";
    private LoginViewModel loginViewModel;
    private View rootView;
    private TextView loginStatusMessage;
    private View loginForm;
    private View signUpLink;
    private View forgotPasswordLink;
    /**
     * The inputs, validator, status message, in-form button and forgot-password link are set only
     * by initLoginForm when email login is enabled, and stay null otherwise.
     */
    private PlexInputFieldView emailInput;
    private PlexInputFieldView passwordInput;
    private Validator validator;
    private CustomButton toolbarButton;
    private CustomButton extraLoginButton;
    private LinearLayout googleSignInContainer;
    @Inject
    LoadLoggedInUserDataUseCase loadUserDataUseCase;
    /**
     * Holds the screen's entry point for the impression event sent in onStart; readEntryPoint and
     * onRestoreInstanceState replace null with Unavailable.
     */
    private LoginScreenImpressionAnalyticsEvent.LoginScreenEntryPoint entryPoint;
    @Inject
    RiderConsentStatusRepository consentStatusRepository;

    @Inject
    AppsflyerFeatureToggle analyticsUseCase;

    @Inject
    UserEngagementTracker engagementProvider;

    /**
     * Feeds isSsoEnabled, which decides whether the web login container and the in-form login
     * button are used.
     */
    @Inject
    NonGoogleSsoChecker ssoWebFeature;

    /**
     * Controls whether the Google sign-in container is shown and whether loading toggles it.
     */
    @Inject
    NativeSsoDomainUseCase googleSsoFeature;

    /**
     * When disabled, the email form, subtitle and toolbar button are hidden and most email-only
     * views are never looked up.
     */
    @Inject
    LoginUseCase2 emailLoginFeature;

    @Inject
    SignupUseCase signUpFeature;

    /**
     * Supplies the dialog text shown when Google sign-in fails with status 12500.
     */
    @Inject
    NativeSsoHandler ssoErrorMessageProvider;

    private GoogleSignInViewModel googleSignInViewModel;

    /**
     * Shared by the toolbar button, the in-form button and the password field's NEXT key. Both
     * buttons are made unclickable before validating so a second tap cannot start another login;
     * enableControls restores them on the failure paths.
     */
    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            toolbarButton.setClickable(false);
            extraLoginButton.setClickable(false);
            validator.validate();
        }
    };

    /**
     * The buttons are enabled only when both fields are non-null and non-empty. For example, email
     * "a@b" with an empty password gives false, so the toolbar button turns grey60 and both
     * buttons announce the disabled description.
     */
    private void updateLoginButtonState() {
        boolean emailAndPasswordNotEmpty = emailInput.getText() != null &&
                passwordInput.getText() != null &&
                emailInput.getText().length() > 0 &&
                passwordInput.getText().length() > 0;

        toolbarButton.setContentDescription(emailAndPasswordNotEmpty ?
                getString(R.string.next) : getString(R.string.talkback_login_btn_login_disabled));
        setNextButtonEnabled(emailAndPasswordNotEmpty);

        extraLoginButton.setEnabled(emailAndPasswordNotEmpty);
        extraLoginButton.setContentDescription(emailAndPasswordNotEmpty ?
                getString(R.string.talkback_login_btn_login_enabled) : getString(R.string.talkback_login_btn_login_disabled));
    }

    /**
     * Sets the toolbar button enabled whatever the field contents are, because it is called after
     * a submitted attempt fails and the fields were already filled.
     */
    private void enableControls() {
        toolbarButton.setClickable(true);
        setNextButtonEnabled(true);
        extraLoginButton.setClickable(true);
    }

    /**
     * Reads the entry point only when the extras actually contain the key, then falls back to
     * Unavailable, so onStart never tracks a null entry point.
     */
    private void readEntryPoint() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();

            if (bundle != null && bundle.containsKey(INTENT_EXTRA_ENTRY_POINT)) {
                entryPoint = (LoginScreenImpressionAnalyticsEvent.LoginScreenEntryPoint) getIntent()
                        .getSerializableExtra(INTENT_EXTRA_ENTRY_POINT);
            }
        }

        if (entryPoint == null) {
            entryPoint = LoginScreenImpressionAnalyticsEvent.LoginScreenEntryPoint.Unavailable;
        }
    }

    /**
     * Builds the launch intent that carries the entry point read back by readEntryPoint.
     */
    public static Intent newIntent(Context context, LoginScreenImpressionAnalyticsEvent.LoginScreenEntryPoint entryPoint) {
        Intent intent = new Intent(context, LoginActivity.class);

        intent.putExtra(INTENT_EXTRA_ENTRY_POINT, entryPoint);

        return intent;
    }

    /**
     * Joins the enabled options with ", " in a fixed order. With email and web SSO on and Google
     * off, it returns "email_password, sso"; with nothing enabled, it returns an empty string.
     */
    private String getVisibleAuthOptions() {
        StringBuilder visibleAuthOptions = new StringBuilder();

        if (emailLoginFeature.isEnabled()) visibleAuthOptions.append("email_password");
        if (googleSsoFeature.isEnabled()) visibleAuthOptions.append(visibleAuthOptions.length() > 0 ? ", " : "").append("google_sso");
        if (isSsoEnabled()) visibleAuthOptions.append(visibleAuthOptions.length() > 0 ? ", " : "").append("sso");

        return visibleAuthOptions.toString();
    }

    /**
     * Once the base client connects, fetches the last known location and asks for the city at that
     * point using the default timeout.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        super.onConnected(connectionHint);

        LocationHelper.getInstance().fetchLastLocation(new LocationHelper.ViaLatLngConsumer() {
            @Override
            public void accept(ViaLatLng viaLatLng) {
                requestCityByLocation(viaLatLng, null, new RequestFailureInvestigation(getClass(), "onApiClientConnected"),
                        true, RiderFrontendConsts.DEFAULT_TIMEOUT_IN_MILLIS, null);
            }
        });
    }

    /**
     * An existing account takes priority over a new one. A response with neither shows its own
     * error, and a null response shows the error dialog with no error object.
     */
    private void handleExternalLoginResponse(ExternalLoginValidateResponse response) {
        if (response != null) {
            if (response.getExistingRiderAccount() != null) {
                navigateToExistingUser(response.getExistingRiderAccount());
            } else if (response.getNewRiderAccount() != null) {
                navigateToNewUser(response.getNewRiderAccount());
            } else { // if error object in response
                showExternalLoginError(response.getError());
            }
        } else { // if response is null
            showExternalLoginError(null);
        }
    }

    /**
     * Pads the toolbar by the top inset and the root view by the bottom inset so content stays
     * clear of the system bars.
     */
    @Override
    public void applyWindowInsets(Insets insets) {
        toolbar.setPadding(0, insets.top, 0, 0);
        rootView.setPadding(0, 0, 0, insets.bottom);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        super.onConnectionFailed(result);

        logger.warning("onConnectionFailed()");
        // When a resolution exists, starts it with request code 9000; that result reaches
        // onActivityResult, which hands any code it doesn't match to super.
        if (result.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error by starting the intent included with the result.
                result.startResolutionForResult(LoginActivity.this, 9000);
            } catch (IntentSender.SendIntentException e) {
                logger.warning("connection failed: " + e);
            }

        } else {
            logger.warning("onConnectionFailed() with error: " + result.getErrorCode() );
        }
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    protected boolean shouldUseCredentialsHint() {
        // Offers the credentials hint only while the email field is empty, so a picked credential
        // never overwrites what the user typed.
        return super.shouldUseCredentialsHint() && isEmailEmpty();
    }

    /**
     * Example result: visible_auth_options "email_password, google_sso", access_from_screen set to
     * the Login enum's value, and flow_type from getFlowType.
     */
    @Override
    protected Map<String, String> createLoginHeaders() {
        Map<String, String> map = new ArrayMap<>();
        map.put("visible_auth_options", getVisibleAuthOptions());
        map.put("access_from_screen", AccessFromScreenEnum.Login.getValue());
        map.put("flow_type", getFlowType());
        return map;
    }

    @Override
    protected void onCredentialReceived(@Nullable Credential credential) {
        super.onCredentialReceived(credential);
        // Only a credential with a non-empty id fills the email field; a null or blank credential
        // leaves it untouched.
        if (credential != null && !TextUtils.isEmpty(credential.getId())) {
            emailInput.setText(credential.getId());
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 17 is the Google sign-in started in onGoogleSignInClicked.
        if (requestCode == 17) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        } else if (requestCode == 1) { // Forgot password
            if (resultCode == RESULT_OK) {
                getIntent().putExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT",
                        data.getBooleanExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT", false));
            }
        }
        // Runs for every request code, including the ones handled above and the 9000 resolution
        // request.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed, which sends control to the catch
            // block below.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (!TextUtils.isEmpty(account.getIdToken())) {
                // Logs only the token's length, never the token itself.
                logger.info("Login Activity: signInResult:idToken length: " + account.getIdToken().length());
                // Hides the sign-in options before the request is sent. onExternalLoginError and
                // showExternalLoginError bring them back, and the success paths leave the screen.
                setLoading(true);

                new ExternalLoginValidateRequest(null, getClientDetails(), getCityId(), "IDM_GOOGLE", account.getIdToken(),
                        this::onExternalLoginValidated, this::onExternalLoginError).send();
            } else {
                // With an empty token nothing is sent and no dialog is shown; the attempt is only
                // logged.
                logger.warning("Login Activity: signInResult:idToken is empty");
            }
        } catch (ApiException e) {
            logger.info("Login Activity: signInResult:failed code=" + e.getStatusCode());
            // Only status 12500 shows a dialog; every other failure code is logged and the screen
            // stays as it is.
            if (e.getStatusCode() == 12500) {
                showGoogleSignInError();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the entry point before onStart runs, so the impression event gets the real value.
        readEntryPoint();
        initViewModels();
        // Drops the stored account and resets the email-resent flag on every creation, before any
        // credentials from this screen are saved.
        clearSessionData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        rootView = findViewById(R.id.activityRootView);
        setupHeadingAccessibility();

        // Must run before initLoginForm, which sets this button's visibility and would fail on a
        // null button if the order were reversed.
        initToolbarButton();
        initLoginForm();
        initGoogleSignIn();
        setupWebLogin(isSsoEnabled());
        // Sign-up link setup comes last; setLoading expects signUpLink to be set.
        initSignUpLink();
    }

    private void initGoogleSignIn() {
        googleSignInContainer = (LinearLayout) findViewById(R.id.googleSignInContainer);
        if (!googleSsoFeature.isEnabled()) {
            googleSignInContainer.setVisibility(View.GONE);
        } else {
            // The container is top-aligned only in the layout with email plus Google and no web
            // SSO.
            if (emailLoginFeature.isEnabled() && googleSsoFeature.isEnabled() && !isSsoEnabled()) {
                googleSignInContainer.setGravity(Gravity.TOP);
            }
            View button = findViewById(R.id.google_sign_in_button);
            button.setOnClickListener(this::onGoogleSignInClicked);
            googleSignInContainer.setVisibility(View.VISIBLE);
        }
    }


    private void initLoginForm() {
        loginForm = findViewById(R.id.login_form);
        // Visibility is set from the feature check before the branch so the form and subtitle are
        // hidden when email login is off.
        loginForm.setVisibility(emailLoginFeature.isEnabled() ? View.VISIBLE : View.GONE);
        findViewById(R.id.tvScreenSubTitle).setVisibility(emailLoginFeature.isEnabled() ? View.VISIBLE : View.GONE);
        if (emailLoginFeature.isEnabled()) {
            RelativeLayout container = (RelativeLayout) findViewById(R.id.loginTypesContainer);
            // Top-aligns the sign-in options so the email form sits first.
            container.setGravity(Gravity.TOP);
            loginForm.setVisibility(View.VISIBLE);
            emailInput = findViewById(R.id.emailLoginView);

            emailInput.setAutofillType(PlexInputFieldView.AutofillTypePlexInputField.EMAIL);
            emailInput.setOnFocusChangeListener(this);
            // Prefills the email passed by the caller; if that leaves the field empty, the last
            // saved email is used instead.
            emailInput.setText(getIntent().getStringExtra("via.rider.account.EMAIL"));

            if (emailInput.getText() != null && emailInput.getText().isEmpty()) {
                emailInput.setText(loginEmailRepository.getLastLoginEmail());
            }
            emailInput.setOnChange(this::onEmailChanged);
            setEmailKeyboard(emailInput);

            passwordInput = findViewById(R.id.passwordLoginView);
            passwordInput.setOnChange(this::onPasswordChanged);
            passwordInput.setOnFocusChangeListener(this);
            passwordInput.setImeActionPlexInputField(PlexInputFieldView.ImeActionPlexInputField.NEXT);
            passwordInput.setOnKeyEvent(this::onPasswordKeyEvent);
            setupPasswordField(passwordInput);
            validator = new Validator(this);
            validator.setValidationListener(this);
            setFieldLabels();

            loginStatusMessage = findViewById(R.id.login_status_message);

            extraLoginButton = findViewById(R.id.btnExtraLogin);
            extraLoginButton.setOnClickListener(loginClickListener);

            // When another sign-in option is on screen, the in-form button handles login. The
            // toolbar button becomes INVISIBLE rather than GONE, so it keeps its place in the
            // toolbar.
            if (googleSsoFeature.isEnabled() || isSsoEnabled()) {
                extraLoginButton.setVisibility(View.VISIBLE);
                toolbarButton.setVisibility(View.INVISIBLE);
            } else {
                extraLoginButton.setVisibility(View.GONE);
                toolbarButton.setVisibility(View.VISIBLE);
            }

            forgotPasswordLink = findViewById(R.id.forgot_password_link);
            // Opens ForgotPasswordActivity for a result; its outcome comes back as request code 1.
            forgotPasswordLink.setOnClickListener(this::onForgotPasswordClicked);
        }
    }

    private void clearSessionData() {
        accountRepository.drop();
        RepositoriesContainer repositoriesContainer = RepositoriesContainer.getInstance();
        // Clears the email-resent flag held by the shared repository container.
        repositoriesContainer.getEmailVerificationRepository().setEmailResent(false);
    }

    private void initSignUpLink() {
        signUpLink = findViewById(R.id.dont_have_account_link);
        signUpLink.setOnClickListener(this::onSignUpClicked);
        // Visibility follows shouldShowSignUp, and setLoading re-evaluates it when loading ends.
        signUpLink.setVisibility(shouldShowSignUp() ? View.VISIBLE : View.GONE);
    }

    private void initToolbarButton() {
        toolbarButton = findViewById(R.id.toolbar_button);
        // Hidden but still laid out when email login is off, and also removed from accessibility
        // so talkback skips it.
        toolbarButton.setVisibility(emailLoginFeature.isEnabled() ? View.VISIBLE : View.INVISIBLE);
        toolbarButton.setImportantForAccessibility(emailLoginFeature.isEnabled() ?
                View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        toolbarButton.setText(getString(R.string.next));
        // Starts disabled; updateLoginButtonState enables it once both fields have text.
        setNextButtonEnabled(false);
        if(emailLoginFeature.isEnabled()) {
            toolbarButton.setOnClickListener(loginClickListener);
            toolbarButton.setClickable(true);
        }
    }

    private boolean isEmailEmpty() {
        return TextUtils.isEmpty(emailInput.getText());
    }

    private boolean wasSmsSent() {
        // Reads the flag that onActivityResult copied into this activity's intent, and is false if
        // the forgot-password flow never reported success.
        return getIntent().getBooleanExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT", false);
    }


    private boolean shouldShowSignUp() {
        // The sign-up feature check wins; when it is off, no configuration can show the link.
        if (signUpFeature.isEnabled() == false) return false;

        // Shows sign-up unless the configured sign-up type is "otp", passing Boolean.TRUE to
        // resolveOrElse as the fallback value.
        return (boolean) ObjectUtils.resolveOrElse(() -> !LocalRiderConfigurationRepositoryEntrypoint.get()
                .getSignUpConfigurations().getSignUpType().equals("otp"), Boolean.TRUE);
    }

    private void onExternalLoginValidated(ExternalLoginValidateResponse externalLoginValidateResponse) {
        logger.info("Login Activity: externalLoginValidateResponse: " + externalLoginValidateResponse);
        // handleExternalLoginResponse treats a null response as an error, so both branches end
        // there.
        if (externalLoginValidateResponse != null) {
            handleExternalLoginResponse(externalLoginValidateResponse);
        } else {
            handleExternalLoginResponse(null);
        }
    }

    private void onExternalLoginError(APIError error) {
        logger.warning("Login Activity: ExternalLoginValidateRequest error", error);
        // Restores the sign-in options before showing the error, because handleGoogleSignInResult
        // hid them.
        setLoading(false);
        showApiError(error, null);
    }

    private void onGoogleSignInClicked(View view) {
        // Request code 17 must match the branch in onActivityResult that reads the Google account.
        googleSignInViewModel.startSignIn(LoginActivity.this, 17);
    }

    private void onEmailChanged(String text) {
        updateLoginButtonState();
    }

    private void onPasswordChanged(String text) {
        updateLoginButtonState();
    }

    /**
     * NEXT from the password field submits only when the toolbar button is enabled, so keyboard
     * submission follows the same rule as tapping the button.
     */
    private void onPasswordKeyEvent(int keyCode) {
        if (keyCode == EditorInfo.IME_ACTION_NEXT) {
            if (toolbarButton.isEnabled()) {
                // Passes a null view, which the shared listener never reads.
                loginClickListener.onClick(null);
            }
        }
    }

    private void onForgotPasswordClicked(View view) {
        navigateToForgotPassword();
    }

    private void onSignUpClicked(View view) {
        // When offline, shows the connection dialog with no listener and stays on this screen.
        if (!ConnectivityUtils.isConnected(LoginActivity.this)) {
            DialogUtils.showConnectionErrorWithListener(this, null);
        } else {
            navigateToSignUp();
        }
    }

    /**
     * Runs on every state emission. It toggles loading and passes the error on; a null error does
     * nothing in handleLoginError.
     */
    private void handleLoginState(LoginScreenState state) {
        setLoading(state.isLoading());
        handleLoginError(state.getError());
    }

    private void initViewModels() {
        // Both view models are scoped to this activity, and the state observer follows its
        // lifecycle, so updates stop when the activity is destroyed.
        googleSignInViewModel = new ViewModelProvider(this).get(GoogleSignInViewModel.class);
        final LoginActivity activity = this;

        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        loginViewModel.getState().observe(activity, activity::handleLoginState);
    }

    private void onConnectionDialogRetry(DialogInterface dialog, int which) {
        // Only unlocks the buttons; the user has to submit again.
        enableControls();
    }

    /**
     * Receives the email captured in performLogin, so the saved email matches what was submitted
     * even if the field changed later.
     */
    private void handleLoginResponse(String email, LoginResponse response) {
        if (response != null) {
            if (response.getWhoAmI() != null) {
                // Credentials are saved before the user id is read on the next step.
                accountRepository.saveCredentials(
                        response.getWhoAmI().getId(),
                        response.getWhoAmI().getAuthToken());
            }

            String userId = getUserIdUseCase.getUserId();

            // Creates a help-info record only the first time a user logs in, starting with the
            // surcharge-threshold flag false.
            if (this.userHelpInfoRepository.getUserHelpInfoById(userId) == null) {
                SerializableUserHelpInfo info = new SerializableUserHelpInfo(userId);
                info.setWaiveSurchargeThresholdShown(false);
                this.userHelpInfoRepository.add(info);
            }

            // Sends the identify call only when both a user id and an analytics identifier exist.
            if (userId != null) { //track login success analytics
                AnalyticsUserIdentifier analyticsUserIdentifier = engagementProvider.getAnalyticsUserIdentifier();
                if (analyticsUserIdentifier != null) {
                    analyticsTracker.identify(new AnalyticsIdentityParams(analyticsUserIdentifier.getCustomerId(), email));
                }
            }

            analyticsLogger.logEvent(new LoginResultAnalyticsEvent("email_password", "success"));
            // Marks this as a non-IDM login and stores the email and the server message before
            // leaving the screen.
            loginEmailRepository.setIsIdmLogin(false);
            loginEmailRepository.save(email);
            loginEmailRepository.saveMessage(response.getMessage());
            navigateToMap();
            logger.warning("LoginActivity.requestLogin.success");
        } else {
            logger.warning("LoginActivity.requestLogin.onErrorResponse response.getWhoAmI() is null ");
            DialogUtils.showAlert(this, getString(via.rider.infra.R.string.error_server));
        }
    }

    /**
     * Clearing the error matters because handleLoginState passes every emission's error on, so a
     * stale error would reopen the dialog at the next state change.
     */
    private void onErrorDialogRetry(DialogInterface dialog, int which) {
        enableControls();
        loginViewModel.clearError();
    }

    /**
     * An authentication failure empties the password and puts focus and the keyboard on it so the
     * user can retype only that field.
     */
    private void onAuthErrorDialogOk(DialogInterface dialog, int which) {
        loginViewModel.clearError();
        enableControls();
        passwordInput.setText("");
        passwordInput.requestFocus();
        KeyboardUtils.showKeyboard(LoginActivity.this);
    }

    private void onApiErrorDialogOk(DialogInterface dialog, int which) {
        loginViewModel.clearError();
        enableControls();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Both null checks are needed because the email form is never set up when email login is
        // off; the saved email is what initLoginForm falls back to next time.
        if (loginEmailRepository != null && emailInput != null) {
            loginEmailRepository.save(emailInput.getText());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The saved value replaces whatever readEntryPoint took from the intent, again defaulting
        // to Unavailable.
        entryPoint = (LoginScreenImpressionAnalyticsEvent.LoginScreenEntryPoint)
                savedInstanceState.getSerializable(INTENT_EXTRA_ENTRY_POINT);

        if (entryPoint == null) {
            entryPoint = LoginScreenImpressionAnalyticsEvent.LoginScreenEntryPoint.Unavailable;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(INTENT_EXTRA_ENTRY_POINT, entryPoint);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Tracks an impression on every start, including returns from sign-up or forgot-password.
        AnalyticsEntryPoint.get()
                .analyticsTracker()
                .track(new LoginScreenImpressionAnalyticsEvent(
                        getFlowType(),
                        entryPoint));
    }

    private void setLoading(boolean isLoading) {
        // While loading, every sign-in option that is present is hidden and the status view is
        // shown; the reverse happens when loading ends.
        if (emailLoginFeature.isEnabled()) {
            findViewById(R.id.login_form).setVisibility(isLoading ? View.GONE : View.VISIBLE);
        }
        // The web container is toggled only when SSO is on and the in-form login button is
        // visible.
        if (isSsoEnabled() && findViewById(R.id.btnExtraLogin).getVisibility() == View.VISIBLE)
            webLoginContainer.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        if (googleSsoFeature.isEnabled())
            googleSignInContainer.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        // When loading ends, the sign-up link goes back to what shouldShowSignUp decides rather
        // than simply becoming visible.
        if (isLoading)
            signUpLink.setVisibility(View.GONE);
        else
            signUpLink.setVisibility(shouldShowSignUp() ? View.VISIBLE : View.GONE);

        findViewById(R.id.login_status).setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_login;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getHomeDescriptionRes() {
        return R.string.talkback_back_to_login_signup;
    }

    private void navigateToSignUp() {
        Intent signUpIntent = new Intent(this, SignUpActivity.class);
        signUpIntent.putExtra("via.rider.activities.CommonSignUpActivity.EXTRA_START_FROM_LOGIN", true);
        signUpIntent.putExtra("is_idm_login_extra", false);
        signUpIntent.putExtra("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT",
                LoginScreenImpressionAnalyticsEvent.LoginScreenEntryPoint.LoginScreen);
        // Passes on the link the app was opened with so sign-up can use it.
        signUpIntent.setData(getIntent().getData());
        startActivityWithAnimation(signUpIntent);
    }

    private void navigateToForgotPassword() {
        analyticsLogger.logEvent(new LegacyAnalyticsEvent(
                "signup_forgot_password_click",
                EventType.Other,
                new HashMap<>()));

        Intent forgotPasswordActivity = new Intent(this, ForgotPasswordActivity.class);
        // Request code 1 links this launch to the forgot-password branch in onActivityResult.
        startActivityForResultWithAnimation(forgotPasswordActivity, 1);
    }

    private void showExternalLoginError(@Nullable via.rider.frontend.entity.ride.Error error) {
        // Restores the sign-in options hidden by handleGoogleSignInResult before the view model
        // shows the error.
        setLoading(false);
        googleSignInViewModel.showLoginError(error, LoginActivity.this, null);
    }

    private void navigateToExistingUser(ExistingRiderAccount account) {
        logger.debug("LoginActivity: onExistingUser " + account);
        googleSignInViewModel.onExistingUser(LoginActivity.this, account);
        googleSignInViewModel.trackLoginSuccess(false, "manual", "IDM_GOOGLE",
                getSignUpType());

        Intent viaMapActivity = new Intent(this, MapActivityKt.class);
        // Clearing the task removes this screen, so back from the map does not return to login.
        viaMapActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

        // Passes on a proposal deep link from the launch intent when one is present.
        if(getIntent() != null && getIntent().hasExtra("proposal_deeplink_extra")){
            viaMapActivity.putExtra("proposal_deeplink_extra", (ProposalDeeplink)getIntent().getParcelableExtra("proposal_deeplink_extra"));
        }

        startActivity(viaMapActivity);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void navigateToNewUser(NewRiderAccount account) {
        logger.debug("LoginActivity: onNewUser " + account);
        // Tracks the sign-in as a new user's Google login before sign-up collects the missing
        // details.
        googleSignInViewModel.trackGoogleLoginSuccess(true, "manual", "IDM_GOOGLE",
                getSignUpType(), "sso");

        Intent signupIntent = new Intent(this, SignUpActivity.class);
        signupIntent.putExtra("external_login_details_extra", account.getExternalLoginDetails());
        signupIntent.putExtra("missing_details_message", account.getMissingDetailsMessage());
        signupIntent.putExtra("is_idm_login_extra", true);
        signupIntent.putExtra("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT",
                LoginScreenImpressionAnalyticsEvent.LoginScreenEntryPoint.LoginScreen);
        signupIntent.putExtra("overrideBlockSignup", account.getOverrideBlockSignup());
        // Prefills sign-up from the external account, with a freshly generated UUID and an empty
        // string in the sixth slot.
        signupIntent.putExtra("profile_deeplink_extra", new ProfileDeeplink(
                account.getFirstName(),
                account.getLastName(),
                account.getPhoneNumber(),
                account.getEmail(),
                UUID.randomUUID().toString(),
                "",
                account.getCountryCode()
        ));
        startActivityWithAnimation(signupIntent);
        // Finishes the login screen because, unlike the map navigation, this intent does not clear
        // the task.
        finish();
    }

    private void performLogin() {
        // Reads both fields at the moment of submission; the callback closes over this username.
        final String username = this.emailInput.getText();
        final String password = this.passwordInput.getText();
        analyticsLogger.logEvent(new LegacyAnalyticsEvent(
                "manual_login_attempt_click",
                EventType.Other,
                new HashMap<>()));

        loginViewModel.login(username, password, x -> handleLoginResponse(username, x));
    }


    private void onEmailFocused(@NonNull View view) {
        // Requests the sign-up hint only for the email field, only when the email is empty, and
        // only when the soft keyboard would open on focus.
        if (view.getId() == R.id.emailLoginView && shouldUseCredentialsHint() &&
                view instanceof EditText && ((EditText) view).getShowSoftInputOnFocus()) {
            requestSignupHint();
        }
    }

    /**
     * Both inputs share this listener, and onEmailFocused filters by view id.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            onEmailFocused(view);
        }
    }

    private void setNextButtonEnabled(boolean enabled) {
        toolbarButton.setEnabled(enabled);
        // An enabled button uses grey100 text and a disabled one grey60, so its look follows its
        // state.
        int colorValue = enabled ? R.color.color_grey100 : R.color.color_grey60;
        toolbarButton.setTextColor(ContextCompat.getColor(this, colorValue));
    }

    private void handleLoginError(APIError e) {
        if (e != null) {
            try {
                // Errors handleApiError passes on are sorted by the catch blocks below, and the
                // retry callback re-enables the buttons and clears the error.
                handleApiError(e, AccessFromScreenEnum.Login,
                        this::onErrorDialogRetry);
            } catch (AuthError authError) {
                // Shows the original error's message; its OK action clears the password for a
                // retry.
                DialogUtils.showAlertWithListener(this, e.getMessage(),
                        this::onAuthErrorDialogOk);
            } catch (APIError apiError) {
                logger.warning("LoginActivity.requestLogin.onErrorResponse APIError: " + String.valueOf(apiError.getClass()) + " + e.getMessage(): " + apiError.getMessage());
                // Tries an announcement dialog first; both of its actions clear the error and
                // unlock the buttons.
                boolean handled = AnnouncementHandler.handleApiErrorWithCallback(this, apiError, new DefaultAnnouncementDialog.AnnouncementDialogListener() {
                    @Override
                    public void onDismiss() {
                        loginViewModel.clearError();
                        enableControls();
                    }

                    @Override
                    public void onConfirm() {
                        loginViewModel.clearError();
                        enableControls();
                    }
                });

                // Falls back to the generic API error dialog only when no announcement handled the
                // error.
                if (!handled) {
                    showApiError(apiError, this::onApiErrorDialogOk);
                }
            } catch (Throwable throwable) {
                // Any other throwable just unlocks the buttons without a dialog.
                enableControls();
            }
        }
    }

    private void showGoogleSignInError() {
        DialogUtils.showAlertWithListener(this, ssoErrorMessageProvider.getErrorMessage(), null);
    }

    private boolean isSsoEnabled() {
        // Web SSO counts only when non-Google integrations exist and the sign-up type is not
        // "otp".
        return ssoWebFeature.hasOtherIntegrations() && !getSignUpType().equals("otp");
    }

    private void navigateToMap() {
        Intent mapActivityIntent = new Intent(this, MapActivityKt.class);
        mapActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

        if(getIntent() != null && getIntent().hasExtra("proposal_deeplink_extra")){
            mapActivityIntent.putExtra("proposal_deeplink_extra", (ProposalDeeplink)getIntent().getParcelableExtra("proposal_deeplink_extra"));
        }

        // Passes on the SMS-sent flag so the map can act on a completed password reset.
        mapActivityIntent.putExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT", wasSmsSent());
        // The link the app was opened with before login opens its page on the map.
        mapActivityIntent.setData(getIntent() != null ? getIntent().getData() : null);

        startActivity(mapActivityIntent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void setFieldLabels() {
        emailInput.setLabel(getString(R.string.prompt_email));
        passwordInput.setLabel(getString(R.string.prompt_password));
    }

    @Override
    public void onValidationSucceeded() {
        // When offline, the connection dialog's retry only unlocks the buttons and does not resend
        // the login.
        if (!ConnectivityUtils.isConnected(LoginActivity.this)) {
            DialogUtils.showConnectionErrorWithListener(this, this::onConnectionDialogRetry);
        } else {
            KeyboardUtils.hideKeyboard(this);
            // Sets the status text shown by setLoading while the view model performs the login.
            loginStatusMessage.setText(R.string.login_progress_logging_in);
            performLogin();
        }
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        // Unlocks the buttons that loginClickListener disabled before validating.
        enableControls();

        String message = failedRule.getFailureMessage();
        // An EditText gets focus and an inline error; any other failed view gets a short toast
        // with the same message.
        if (failedView instanceof EditText) {
            failedView.requestFocus();
            ((EditText) failedView).setError(message);
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }
}
