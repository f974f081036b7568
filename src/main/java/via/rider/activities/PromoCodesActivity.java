/*
 * Redeems a promo code with the server. Done, hardware Enter or the keyboard's Done action
 * disables the button, hides the keyboard and runs Saripaar validation on the required code field.
 * If validation passes, the code checks connectivity and authentication, logs an analytics event
 * and sends a PromoCodeRequest. The response listener updates the stored rider account, returns
 * the new ride credit balance with RESULT_OK and shows the server's message. The error listener
 * handles invalid codes, auth errors and other API errors separately. The Done button's enabled
 * state is what blocks duplicate submissions, so each exit path decides whether to turn it back
 * on.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;

import java.util.HashMap;

import hinwech.neumunster.R;

import via.analytics.events.EventType;
import via.rider.account.data_manager.AccountManager;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.analytics.logs.wav.WavCodeAnalyticsEvent;
import via.rider.components.CustomButton;
import via.rider.components.CustomEditText;
import via.rider.components.TextWatcherAdapter;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.InvalidPromoCode;
import via.rider.frontend.request.PromoCodeRequest;
import via.rider.frontend.response.UsePromoCodeResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.util.DialogUtils;
import via.rider.util.ExternalAppLauncher;
import via.rider.util.MapIconUtil;

public class PromoCodesActivity extends ToolbarActivity implements Validator.ValidationListener, View.OnClickListener {

    private static final ViaLogger logger = ViaLogger.getLogger(PromoCodesActivity.class);
    /**
     * Saripaar reads this annotation when validate runs. An empty field fails with
     * error_field_required and reaches onValidationFailed.
     */
    @Required(order = 1, messageResId = R.string.error_field_required)
    private CustomEditText promoCodeEditText;
    private RelativeLayout promoCodeContainer;
    private Validator validator;
    private RelativeLayout progressLayout;
    private CustomButton doneButton;
    private View rootView;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_promo_code;
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void applyWindowInsets(Insets statusBars) {
        toolbar.setPadding(0, statusBars.top, 0, 0);
        rootView.setPadding(0, 0, 0, statusBars.bottom);
    }

    @Override
    protected String getToolbarTitleKey() {
        return "via.rider.repository.PROMO_CODES_TOOLBAR_TITLE";
    }

    /**
     * Launches only when at least one of the app link or web link is non-empty. launchAppOrUrl
     * always receives both, even if one of them is empty.
     */
    protected void openPromoLink(UsePromoCodeResponse usePromoCodeResponse) {
        if (!TextUtils.isEmpty(usePromoCodeResponse.getAppLink()) || !TextUtils.isEmpty(usePromoCodeResponse.getWebLink())) {
            ExternalAppLauncher.launchAppOrUrl(this, usePromoCodeResponse.getAppLink(), usePromoCodeResponse.getWebLink());
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.toolbarDone) {
            submitPromoCode();
        }
    }

    /**
     * Handles both hardware Enter (non-null event) and the IME Done action. The action is
     * consumed, returning true, even when Done is disabled, so Enter on an empty field or during a
     * request does nothing instead of submitting.
     */
    private boolean handleEditorAction(TextView view,  int actionId, KeyEvent event) {
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
                actionId == EditorInfo.IME_ACTION_DONE) {
            if (doneButton != null && doneButton.isEnabled()) {
                submitPromoCode();
            }
            return true;
        }
        return false;
    }

    /**
     * Changes only the enabled flag and the text colour; the content description is left as it is
     * here.
     */
    private void setDoneButtonEnabled(boolean enabled) {
        doneButton.setEnabled(enabled);
        doneButton.setTextColor(ContextCompat.getColor(this, enabled ? R.color.color_grey100 : R.color.color_grey60));
    }

    private void submitPromoCode() {
        // Disabling first blocks a second submit during validation and the request. Done is
        // re-enabled on validation failure, when offline, on retry, on a general error, or on a
        // successful response.
        setDoneButtonEnabled(false);

        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(promoCodeEditText.getWindowToken(), 0);

        validateForm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = findViewById(R.id.activityRootView);
        promoCodeContainer = findViewById(R.id.promo_code_container);
        validator = new Validator(this);
        validator.setValidationListener(this);

        doneButton = findViewById(R.id.toolbarDone);
        doneButton.setOnClickListener(this);

        progressLayout = findViewById(R.id.progress_layout);

        promoCodeEditText = findViewById(R.id.promo_code_et);

        // Done starts disabled; the watcher below turns it on once there is text.
        setDoneButtonEnabled(false);

        promoCodeEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables Done; the Required rule then decides whether the code
                // can be submitted.
                setDoneButtonEnabled(s.length() > 0);
            }
        });

        promoCodeEditText.setOnEditorActionListener(this::handleEditorAction);

        // Pre-fill promo code if provided via intent
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("promo_code")) {
            String promoCode = intent.getStringExtra("promo_code");
            // setText fires the watcher added above, so a non-empty pre-filled code enables Done.
            promoCodeEditText.setText(promoCode);
            promoCodeEditText.setSelection(promoCode.length());
        }

        promoCodeContainer.setVisibility(View.VISIBLE);
    }

    private void validateForm() {
        validator.validate();
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        // Done is re-enabled so the user can edit and submit again. This method shows no message
        // itself.
        setDoneButtonEnabled(true);
    }

    @Override
    public void onValidationSucceeded() {
        // When offline, Done is re-enabled and a connection error dialog appears. The progress
        // layout is never shown on this path.
        if (!ConnectivityUtils.isConnected(this)) {
            setDoneButtonEnabled(true);
            DialogUtils.showConnectionErrorWithListener(this, null);
            return;
        }

        setProgressVisible(true);
        // An unauthenticated user is logged out. The progress layout stays visible and Done stays
        // disabled.
        if (!isUserAuthenticatedUseCase.isAuthenticated()) {
            MapIconUtil.logout(this);
            return;
        }

        String promoCode = promoCodeEditText.getText().toString();

        final HashMap<String, String> analyticsProperties = new HashMap<>();
        analyticsProperties.put("code", promoCode);
        analyticsLogger.log(new LegacyAnalyticsEvent("Entered promo code", EventType.Other, analyticsProperties));

        // With JWT authentication, the request sends no WhoAmI (null). Otherwise it sends the
        // stored credentials cast to WhoAmI, or null when there are none. The outcome arrives on
        // one of the two inner listeners.
        new PromoCodeRequest(isUserJwtAuthenticatedUseCase.isAuthenticated() ? null : (WhoAmI) accountRepository.getCredentials().orElse(null),
                getClientDetails(), promoCode, getCityId(),
                new UsePromoCodeResponseListener(this),
                new PromoCodeErrorListener(this)).send();
    }

    private void setProgressVisible(boolean visible) {
        if (visible) {
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handles a failed request by changing the activity's views directly. The Activity passed in
     * is used only as the host for the dialog.
     */
    private class PromoCodeErrorListener implements ErrorListener {

        final Activity activity;

        PromoCodeErrorListener(Activity activity) {
            // Logs when the listener is built, which is once per request, not when an error
            // arrives.
            logger.debug("OnUsePromoCodeError");
            this.activity = activity;
        }

        /**
         * Retry on the invalid-code dialog re-enables Done and brings the keyboard back so the
         * user can correct the code.
         */
        private void onRetryClicked(DialogInterface dialog, int i) {
            setDoneButtonEnabled(true);
            KeyboardUtils.showKeyboard(PromoCodesActivity.this);
        }

        private void showInvalidCodeError(String message) {
            promoCodeEditText.requestFocus();
            DialogUtils.showAlertWithListener(activity, message, (dialog, i) -> onRetryClicked(dialog, i));
        }


        @Override
        public void onErrorResponse(APIError error) {
            setProgressVisible(false);

            try {
                // Rethrowing lets the catch clauses pick a branch by error type. The more specific
                // catches come first, so InvalidPromoCode and AuthError each reach their own
                // branch, and every other APIError falls to the last one.
                throw error;
            } catch (InvalidPromoCode e) {
                showInvalidCodeError(e.getMessage());
            } catch (AuthError e) {
                // Done stays disabled here; AuthErrorHandler takes over the logout.
                AuthErrorHandler.handleLogout(PromoCodesActivity.this, e);
            } catch (APIError e) {
                setDoneButtonEnabled(true);
                // Other errors re-enable Done and show the API error with no extra dismiss action.
                showApiError(e, null);
            }
        }
    }

    private class UsePromoCodeResponseListener implements ResponseListener<UsePromoCodeResponse> {
        private final Activity activity;

        private void onOkClicked(UsePromoCodeResponse response, DialogInterface n, int dialogId) {
            openPromoLink(response);
            finish();
        }

        private void onCancelClicked(DialogInterface n, int dialogId) {
            finish();
        }

        private void onMessageDismissed(DialogInterface n, int dialogId) {
            finish();
        }

        @Override
        public void onResponse(UsePromoCodeResponse usePromoCodeResponse) {
            // The stored account is updated from the response before the result is built. The
            // balance placed in the result comes from that same account.
            AccountManager.get().updateRiderAccount(usePromoCodeResponse.getRiderAccount());

            setDoneButtonEnabled(true);
            setProgressVisible(false);

            Intent intent = new Intent();
            // RESULT_OK and the balance string are set before any dialog appears, so the caller
            // gets them however the dialog is closed.
            intent.putExtra("via.rider.activities.RideCreditActivity.EXTRA_RIDE_CREDIT_BALANCE", usePromoCodeResponse.getRiderAccount().getAccountBalance().getBalanceAsString());
            setResult(RESULT_OK, intent);

            // A WAV code logs an analytics event and offers OK, which opens the promo link and
            // then finishes, or Cancel, which just finishes. Other codes show a single alert that
            // finishes when dismissed.
            if (usePromoCodeResponse.isWavCode()) {
                AnalyticsEntryPoint.get().analyticsTracker().track(new WavCodeAnalyticsEvent(true, true));
                DialogUtils.showDialogWithButtons(PromoCodesActivity.this, usePromoCodeResponse.getMessage(), getString(R.string.ok), (n, dialogId) -> onOkClicked(usePromoCodeResponse, n, dialogId),
                        getString(R.string.cancel), (n, dialogId) -> onCancelClicked(n, dialogId), false);
            } else {
                DialogUtils.showAlertWithListener(activity, usePromoCodeResponse.getMessage(), (n, dialogId) -> onMessageDismissed(n, dialogId));
            }
        }

        private UsePromoCodeResponseListener(Activity activity) {
            this.activity = activity;
        }
    }
}
