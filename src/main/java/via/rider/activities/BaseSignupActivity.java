/*
 * Provides the shared behaviour of the sign-up and login screens. It shows or hides the web SSO
 * login entry and opens SSO login with headers that subclasses may supply. It also sets up
 * password and email input fields. It asks the Google hint picker for an account credential, whose
 * result returns through onActivityResult with request code 768 and reaches onCredentialReceived.
 * A location API client is built in onCreate, connected in onStart and disconnected in onStop.
 * City lookups by location can store the found city and report back. The collapsed state of the
 * header survives recreation through the saved instance state.
 */
package via.rider.activities;

import javax.inject.Inject;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.text.input.PasswordVisualTransformation;
import androidx.compose.ui.text.input.VisualTransformation;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.auth.api.credentials.CredentialsOptions;
import com.google.android.gms.auth.api.credentials.HintRequest;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import java.util.Map;

import hinwech.neumunster.R;
import kotlin.Unit;
import via.rider.design_system.ui.PlexInputFieldView;
import via.rider.frontend.entity.location.ViaLatLng;
import via.rider.frontend.request.GetCityRequest;
import via.rider.frontend.response.GetCityResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.LocalRiderConfigurationRepositoryEntrypoint;
import via.rider.util.LocationHelper;
import via.rider.util.RiderUtil;
import via.rider.util.login.LoginUtil;

public abstract class BaseSignupActivity extends ToolbarActivity implements GoogleApiClient.ConnectionCallbacks {
    private static final ViaLogger LOGGER = ViaLogger.getLogger(BaseSignupActivity.class);

    /**
     * Bundle key under which onSaveInstanceState stores the header flag and setupLogo reads it
     * back.
     */
    private static final String STATE_HEADER_COLLAPSED = "via.rider.activities.BaseSignupActivity.STATE_HEADER_COLLAPSED";

    /**
     * Created in onCreate, so onStart and onStop depend on onCreate having run first.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Only setHeaderCollapsed writes this; it defaults to false, the expanded header.
     */
    private boolean headerCollapsed;
    /**
     * Set only when setupWebLogin runs with isEnabled true; otherwise it stays null.
     */
    protected LinearLayout webLoginButton;
    protected LinearLayout webLoginContainer;

    /**
     * Filled by LoginUtilMembersInjector. onWebLoginClicked uses it, so it must be injected before
     * the button can be tapped.
     */
    @Inject
    protected LoginUtil loginUtil;

    /**
     * Can throw or fail when the configuration is unavailable; shouldUseCredentialsHint wraps the
     * call so that such a failure counts as false.
     */
    private Boolean isCredentialsAutofillEnabled() {
        return getLocalRiderConfigurationRepository().getAppConfigurationMap().shouldEnableCredentialsAutofill();
    }

    /**
     * True only when the configuration enables credentials autofill and the app is the rider
     * flavor. An unreadable configuration gives false.
     */
    protected boolean shouldUseCredentialsHint() {
        boolean isCredentialsAutofillEnabled = ((Boolean) ObjectUtils.resolveOrElse(() -> isCredentialsAutofillEnabled(), Boolean.FALSE)).booleanValue();
        return isCredentialsAutofillEnabled && RiderUtil.isRiderFlavor(this);
    }

    /**
     * The sign-up type configured for the tenant (e.g. "otp"); empty when the configuration cannot
     * be read.
     */
    protected String getSignUpType() {
        return ObjectUtils.resolveOrElse(() -> LocalRiderConfigurationRepositoryEntrypoint.get().getSignUpConfigurations().getSignUpType(), "");
    }

    /**
     * The login flow reported with the login screens' analytics: the configured sign-up type.
     */
    protected String getFlowType() {
        return getSignUpType();
    }

    /**
     * Empty by default. Subclasses override it to add headers to the SSO login opened by
     * onWebLoginClicked, and a new map is built on every click.
     */
    protected Map<String, String> createLoginHeaders() {
        return new ArrayMap<>();
    }

    /**
     * Calls findViewById, so it must run after the content view containing llWebLoginContainer is
     * set. When disabled, only the container is looked up and hidden.
     */
    protected void setupWebLogin(boolean isEnabled) {
        this.webLoginContainer = (LinearLayout) findViewById(R.id.llWebLoginContainer);
        if (isEnabled) {
            // 0 is View.VISIBLE; the hidden branch below uses 8, View.GONE, so the collapsed
            // container takes no space.
            this.webLoginContainer.setVisibility(0);
            this.webLoginButton = (LinearLayout) findViewById(R.id.llWebLoginBtn);
            // The progress view is looked up once, at setup; a layout without login_progress gives
            // null, which the click handler tolerates.
            final View progressBar = findViewById(R.id.login_progress);
            this.webLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    BaseSignupActivity.this.onWebLoginClicked(progressBar, view);
                }
            });
            return;
        }
        this.webLoginContainer.setVisibility(8);
    }

    /**
     * Each tap opens SSO login again with freshly built headers, and LoginUtil drives the progress
     * view through the callback.
     */
    private void onWebLoginClicked(final View progressBar, View view) {
        // Shows the progress indicator while the login button is enabled
        this.loginUtil.openSSOLogin(this, createLoginHeaders(), enabled -> {
            if (progressBar != null) {
                // 8 is View.GONE, so the spinner is taken out of the layout rather than just made
                // invisible.
                progressBar.setVisibility(enabled ? 0 : 8);
            }
        });
    }

    /**
     * The base version only logs. The credential is null when the picker returns anything but a
     * success result.
     */
    protected void onCredentialReceived(@Nullable Credential credential) {
        LOGGER.debug("Signup Hint: user credentials received");
    }

    protected void requestSignupHint() {
        // The picker offers only Google accounts, turns off phone and email identifiers, requests
        // an ID token and shows a cancel button.
        final HintRequest hintRequest = new HintRequest.Builder().setHintPickerConfig(new CredentialPickerConfig.Builder().setPrompt(3).setShowCancelButton(true).build()).setPhoneNumberIdentifierSupported(false).setEmailAddressIdentifierSupported(false).setIdTokenRequested(true).setAccountTypes("https://accounts.google.com").build();
        CredentialsClient client = Credentials.getClient(this, new CredentialsOptions.Builder().forceEnableSaveDialog().build());
        PendingIntent intent = client.getHintPickerIntent(hintRequest);
        try {
            // 768 is the request code handled in onActivityResult
            startIntentSenderForResult(intent.getIntentSender(), 768, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Either failure is only logged; no result then comes back, so onCredentialReceived is
            // not called for this attempt.
            LOGGER.warning("Signup Hint.SendIntentException: could not start hint picker Intent", e);
        } catch (ActivityNotFoundException e2) {
            LOGGER.warning("Signup Hint.Activity Not Found: could not start hint picker Intent", e2);
        }
    }

    /**
     * Focus moves at once, but the soft keyboard opens only after the given delay, from the main
     * thread.
     */
    protected void focusInputWithDelay(@NonNull final PlexInputFieldView input, long delay) {
        input.requestFocus();
        ActivityUtil.scheduleOnMainThread(new Runnable() {
            @Override
            public final void run() {
                BaseSignupActivity.this.showSoftKeyboard(input);
            }
        }, delay);
    }

    /**
     * Makes the view focusable by touch as well as by keys before requesting focus, so
     * requestFocus can take effect on views that were not focusable.
     */
    protected void focusView(@NonNull View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setFocusedByDefault(true);
        view.requestFocus();
    }

    protected void setEmailKeyboard(PlexInputFieldView targetEmailInputField) {
        targetEmailInputField.setKeyboardTypePlexInputField(PlexInputFieldView.KeyboardTypePlexInputField.EMAIL);
    }

    /**
     * The field starts hidden, with the closed-eye icon and no clear icon. Each tap on the
     * trailing icon flips visibility through togglePasswordVisibility.
     */
    protected void setupPasswordField(final PlexInputFieldView targetPasswordInputField) {
        targetPasswordInputField.setVisualTransformation(new PasswordVisualTransformation());
        targetPasswordInputField.setShowClearIcon(false);
        targetPasswordInputField.setTrailingIcon(R.drawable.ic_eye_off);
        targetPasswordInputField.setTrailingIconContentDescription(getString(R.string.talkback_show_password));
        targetPasswordInputField.setKeyboardTypePlexInputField(PlexInputFieldView.KeyboardTypePlexInputField.PASSWORD);
        targetPasswordInputField.setTrailingIconOnClick(() -> {
            togglePasswordVisibility(targetPasswordInputField);
        });
    }

    private void togglePasswordVisibility(PlexInputFieldView targetPasswordInputField) {
        // Any transformation other than None counts as hidden. In both branches the icon and
        // TalkBack label describe what the next tap does: shown text gets "hide password", masked
        // text gets "show password".
        if (targetPasswordInputField.getVisualTransformation() != VisualTransformation.Companion.getNone()) {
            targetPasswordInputField.setVisualTransformation(VisualTransformation.Companion.getNone());
            targetPasswordInputField.setTrailingIconContentDescription(getString(R.string.talkback_hide_password));
            targetPasswordInputField.setTrailingIcon(R.drawable.ic_eye);
            return;
        }
        targetPasswordInputField.setVisualTransformation(new PasswordVisualTransformation());
        targetPasswordInputField.setTrailingIconContentDescription(getString(R.string.talkback_show_password));
        targetPasswordInputField.setTrailingIcon(R.drawable.ic_eye_off);
    }

    @Override
    @CallSuper
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only the hint picker's request code is handled here; every result still passes on to
        // super afterwards.
        if (requestCode == 768) {
            // -1 is Activity.RESULT_OK. Any other result, including a cancel, reports a null
            // credential.
            if (resultCode == -1) {
                Credential credential = (Credential) data.getParcelableExtra(Credential.EXTRA_KEY);
                onCredentialReceived(credential);
            } else {
                onCredentialReceived(null);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showSoftKeyboard(PlexInputFieldView view) {
        // "input_method" is the system service name for the InputMethodManager.
        InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
        imm.showSoftInput(view, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keyboard hidden for the rider flavor, visible otherwise; layout always resizes
        getWindow().setSoftInputMode((RiderUtil.isRiderFlavor(this) ? 3 : 4) | 0x10);
        // The location API client tells the sign-up screens when the last known location can be
        // read, so they can look up the rider's city.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    protected void onStart() {
        // The client is connected while the screen is visible and disconnected in onStop before
        // super.onStop, so the two calls stay paired.
        super.onStart();
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        googleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnected(@Nullable Bundle connectionHint) {
        // The base version only logs the connection.
        LOGGER.debug("Location API client connected");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        LOGGER.debug("Location API client suspended: " + cause);
    }

    /**
     * Looks up the city serving location (currentLocation is where the device is, when known).
     * With saveCity the found city is stored as the current one; listener, when given, receives the
     * response. A failure is only logged with the place it was requested from.
     */
    protected void requestCityByLocation(@Nullable ViaLatLng location, @Nullable ViaLatLng currentLocation,
                                         @NonNull RequestFailureInvestigation investigation, boolean saveCity,
                                         long timeoutMillis, @Nullable ResponseListener<GetCityResponse> listener) {
        // Passes no error listener, so a failed lookup is only logged by sendCityRequest and the
        // listener is never called.
        sendCityRequest(location, currentLocation, investigation, saveCity, timeoutMillis, listener, null);
    }

    /**
     * Looks up the city at location, or at the last known location when location is null, and
     * tells listener whether one was found. A failed lookup counts as not found, so the listener is
     * always called once.
     */
    protected void fetchCity(@NonNull CityFetchListener listener, @NonNull RequestFailureInvestigation investigation,
                             boolean saveCity, long timeoutMillis, @Nullable ViaLatLng location) {
        // An explicit location wins; the last known location is always sent as the current
        // location. For example, fetchCity(listener, inv, true, t, null) sends the last known
        // location as both values.
        LocationHelper.getInstance().fetchLastLocation((LocationHelper.ViaLatLngConsumer) lastLocation ->
                sendCityRequest(location != null ? location : lastLocation, lastLocation, investigation, saveCity, timeoutMillis,
                        response -> listener.onCityFetched(response != null && response.getCityInfo() != null),
                        error -> listener.onCityFetched(false)));
    }

    private void sendCityRequest(@Nullable ViaLatLng location, @Nullable ViaLatLng currentLocation,
                                 @NonNull RequestFailureInvestigation investigation, boolean saveCity, long timeoutMillis,
                                 @Nullable ResponseListener<GetCityResponse> listener, @Nullable ErrorListener errorListener) {
        // When saveCity is set and the response carries city info, the city is saved before the
        // listener runs. A response without city info is not saved but still reaches the listener.
        new GetCityRequest(location, currentLocation, getClientDetails(), getCredentials(), timeoutMillis,
                response -> {
                    if (saveCity && response != null && response.getCityInfo() != null) {
                        cityManager.saveCity(response.getCityInfo());
                    }
                    if (listener != null) {
                        listener.onResponse(response);
                    }
                },
                error -> {
                    // The investigation only labels this log line with its analytics parameters;
                    // it does not change the request.
                    LOGGER.warning("City lookup failed, requested from " + investigation.getAnalyticsParams(), error);
                    if (errorListener != null) {
                        errorListener.onErrorResponse(error);
                    }
                })
                .send();
    }

    /**
     * Records whether the screen header (the logo area) is collapsed; subclasses swap their logo
     * views and call through.
     */
    protected void setHeaderCollapsed(boolean collapsed) {
        headerCollapsed = collapsed;
    }

    protected boolean isHeaderCollapsed() {
        return headerCollapsed;
    }

    /**
     * Called once the logo views are bound: restores the header state saved with the instance
     * (expanded on a fresh start).
     */
    protected void setupLogo(@Nullable Bundle savedInstanceState) {
        // A missing bundle or missing key gives false, so the header starts expanded.
        setHeaderCollapsed(savedInstanceState != null && savedInstanceState.getBoolean(STATE_HEADER_COLLAPSED, false));
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written after super so that setupLogo can read this flag back when the activity is
        // recreated.
        outState.putBoolean(STATE_HEADER_COLLAPSED, headerCollapsed);
    }

    /** Receives whether a city lookup found a city serving the location. */
    public interface CityFetchListener {
        void onCityFetched(boolean found);
    }
}
