/*
 * Runs the form for adding a self business profile: the rider enters an email, and Next is enabled
 * only while the trimmed text is non-empty. Next shows the progress layout and sends a
 * ValidateEmailForPersonaRequest. On success, accounts with a billing account go on to
 * ChangePaymentMethodActivity with request code 21, and its OK result is passed back as this
 * screen's own result. Other accounts send an AddPersonaRequest directly, store the returned
 * personas and finish with RESULT_OK. Each request callback hides the progress layout, and
 * failures split into logout for auth errors or an error dialog for the rest.
 */
package via.rider.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import androidx.core.graphics.Insets;

import java.util.HashMap;

import hinwech.neumunster.R;
import via.analytics.events.EventType;
import via.rider.account.data_manager.AccountManager;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.components.CustomEditText;
import via.rider.components.TextWatcherAdapter;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.AddPersonaRequest;
import via.rider.frontend.request.ValidateEmailForPersonaRequest;
import via.rider.frontend.response.AddPersonaResponse;
import via.rider.frontend.response.ValidateEmailForPersonaResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.managers.ConfigManager;
import via.rider.util.ProfileUtils;

public class AddProfileActivity extends ToolbarActivity {
    private CustomEditText emailInput;
    private final AccountManager accountManager = AccountManager.get();
    /**
     * Stays false unless the launching intent carries the from-account extra; it picks Account or
     * Billing as the source screen passed to the payment method screen.
     */
    private boolean fromAccount;
    /**
     * Made visible by startEmailValidation and hidden again in every success and error callback of
     * both requests.
     */
    private View progressLayout;
    private View nextButton;
    private View rootView;

    /**
     * No email format check happens here; the validation request decides. For example "  " trims
     * to length 0 and disables Next, while "a" enables it.
     */
    private TextWatcherAdapter emailWatcher = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            String email = emailInput.getText().toString().trim();
            boolean isValidEmail = email.length() > 0;
            // Mirrors the null check in onCreate, where the layout may lack the Next button.
            if (nextButton != null)
                nextButton.setEnabled(isValidEmail);
        }
    };

    /**
     * Only the email and the personal type of NEW_SELF_BUSINESS_PROFILE are filled in; the other
     * persona fields are null. The email is sent as typed, without the trim used by the watcher.
     */
    private void addPersona() {
        AddPersonaRequest addPersonaRequest = new AddPersonaRequest(getCredentials(), new PersonaInfo(
                null,
                emailInput.getText().toString(),
                null,
                ProfileUtils.ProfilesFlow.NEW_SELF_BUSINESS_PROFILE.getPersonalType(),
                null,
                null),
                getCityId(),
                getClientDetails(),
                response -> this.onAddPersonaSuccess(response),
                error -> this.onAddPersonaError(error)
        );
        addPersonaRequest.send();
    }

    /**
     * Result extras are added only when the response has them, so the caller must treat both the
     * announcement and the new persona id as optional.
     */
    private void onAddPersonaSuccess(AddPersonaResponse response) {
        progressLayout.setVisibility(View.GONE);
        accountManager.updatePersonas(response.getPersonas());
        AnalyticsEntryPoint.get().analyticsTracker().track(
                new LegacyAnalyticsEvent("add_profile_success", EventType.Other, new HashMap<String, String>() {{
                    put("screen", "add_profile");
                }}));
        Intent returnIntent = new Intent();
        if (response.getAnnouncement() != null)
            returnIntent.putExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_ANNOUNCEMENT_EXTRA", response.getAnnouncement());
        if (response.getNewPersonaId() != null)
            returnIntent.putExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_NEW_PERSONA_ID_EXTRA", response.getNewPersonaId());
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    private void onAddPersonaError(APIError error) {
        AnalyticsEntryPoint.get().analyticsTracker().track(
                new LegacyAnalyticsEvent("add_profile_failure", EventType.Other, new HashMap<String, String>() {{
                    put("screen", "add_profile");
                }}));
        progressLayout.setVisibility(View.GONE);
        // Rethrowing the error and catching it picks a handler by runtime type. AuthError is
        // caught first so it takes the logout path, and any other APIError falls through to the
        // error dialog.
        try {
            throw error;
        } catch (AuthError authError) {
            AuthErrorHandler.handleLogout(this, authError);
        } catch (APIError apiError) {
            showApiError(error, null);
        }
    }

    private void onNextClicked(View view) {
        startEmailValidation();
    }

    /**
     * Success is tracked under the same event name as the error path, but without an error
     * attribute.
     */
    private void onValidateEmailSuccess(ValidateEmailForPersonaResponse response) {
        AnalyticsEntryPoint.get().analyticsTracker().track(
                new LegacyAnalyticsEvent("add_profile_save_email_click", EventType.Other, new HashMap<String, String>() {{
                    put("screen", "add_profile");
                }}));
        progressLayout.setVisibility(View.GONE);
        // The progress layout is already hidden before the else branch, so no progress is shown
        // while the add persona request runs.
        if (ConfigManager.BillingFlags.hasBillingAccount()) {
            Intent intent = new Intent(this, ChangePaymentMethodActivity.class);
            // The flow type is passed as an enum ordinal, so the receiving screen must read it
            // back against the same ProfilesFlow order.
            intent.putExtra("via.rider.activities.BasePaymentMethodsActivity.PROFILE_FLOW_TYPE_EXTRA", ProfileUtils.ProfilesFlow.NEW_SELF_BUSINESS_PROFILE.ordinal());
            intent.putExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_EMAIL_EXTRA", emailInput.getText().toString());
            intent.putExtra("via.rider.activities.BasePaymentMethodsActivity.FROM_SCREEN_EXTRA", fromAccount ? AccessFromScreenEnum.Account :
                    AccessFromScreenEnum.Billing);
            // Request code 21 must match the check in onActivityResult, which forwards this
            // screen's result.
            startActivityForResultWithAnimation(intent, 21);
        } else {
            addPersona();
        }
    }

    private void onValidateEmailError(APIError error) {
        AnalyticsEntryPoint.get().analyticsTracker().track(
                new LegacyAnalyticsEvent("add_profile_save_email_click", EventType.Other, new HashMap<String, String>() {{
                    put("screen", "add_profile");
                    // The error message becomes an attribute, which tells this event apart from
                    // the success event of the same name.
                    put("error", error.getMessage());
                }}));
        progressLayout.setVisibility(View.GONE);
        try {
            throw error;
        } catch (AuthError authError) {
            AuthErrorHandler.handleLogout(this, authError);
        } catch (APIError apiError) {
            showApiError(error, null);
        }
    }

    private void validateEmail() {
        ValidateEmailForPersonaRequest validateEmailRequest = new ValidateEmailForPersonaRequest(getCredentials(), emailInput.getText().toString(), getCityId(), getClientDetails(),
                response -> this.onValidateEmailSuccess(response),
                error -> this.onValidateEmailError(error)
        );
        validateEmailRequest.send();
    }

    @Override
    public void applyWindowInsets(Insets windowInsets) {
        // The top inset goes to the toolbar and the bottom inset to the root view, so content
        // clears both system bars.
        toolbar.setPadding(0, windowInsets.top, 0, 0);
        rootView.setPadding(0, 0, 0, windowInsets.bottom);
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.profile_new_layout;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * The progress layout is shown before the request is sent; the matching callback hides it when
     * the response arrives.
     */
    public void startEmailValidation() {
        progressLayout.setVisibility(View.VISIBLE);
        validateEmail();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled payment method screen leaves this screen open, so the rider can edit the
        // email and retry.
        if ((requestCode == 21) && (resultCode == RESULT_OK)) {
            setResult(RESULT_OK, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = findViewById(R.id.activityRootView);
        progressLayout = findViewById(R.id.progress_layout);

        // Next is not disabled here; its state changes only after the first text change, so until
        // then it follows the layout.
        nextButton = findViewById(R.id.tvNext);
        if (nextButton != null)
            nextButton.setOnClickListener(this::onNextClicked);

        emailInput = findViewById(R.id.etEmail);
        emailInput.addTextChangedListener(emailWatcher);
        emailInput.observeKeyboard(getWindow(), findViewById(com.appsflyer.R.id.scrollView));
        // Without the extra, fromAccount keeps its default false, which maps to the Billing source
        // screen.
        if (getIntent().hasExtra("via.rider.activities.AddProfileActivity.EXTRA_FROM_ACCOUNT"))
            fromAccount = getIntent().getBooleanExtra("via.rider.activities.AddProfileActivity.EXTRA_FROM_ACCOUNT", false);
    }

}
