/*
 * Payment methods screen used to change a ride's payment method and, in new business profile
 * flows, to create a profile (persona) with the chosen method. onCreate sets the title and
 * description from profilesFlow and shows the create button for new business flows. It also reads
 * the profile email and shows ride credit and ViaPass rows only for a personal profile opened from
 * a ride-related screen, then starts the add-payment error delegate. Selecting a method enables
 * the create button; tapping it sends AddPersonaRequest. On success the stored personas are
 * updated and the new persona id and announcement return as RESULT_OK; on failure an AuthError
 * logs out and other errors are shown.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;

import java.util.HashMap;

import hinwech.neumunster.R;
import via.analytics.events.EventType;
import via.rider.account.data_manager.AccountManager;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.components.CustomTextView;
import via.rider.components.PaymentMethodItem;
import via.rider.features.payments.activity.BasePaymentMethodsActivityKT;
import via.rider.features.payments.delegates.AddPaymentErrorDelegate;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.AddPersonaRequest;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.frontend.response.AddPersonaResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.util.DialogUtils;
import via.rider.util.ProfileUtils;
import via.rider.util.ViapassNameProvider;
import via.rider.util.coroutines.CollectDelegatesRunner;

/**
 * An activity for changing payment method of ride.
 */
public class ChangePaymentMethodActivity extends BasePaymentMethodsActivityKT {

    /**
     * An extra to get email for Business profile.
     */
    public static final String PROFILE_EMAIL_EXTRA = "via.rider.activities.ChangePaymentMethodActivity.PROFILE_EMAIL_EXTRA";
    /**
     * Result extra keys that onAddProfileSuccess puts on the RESULT_OK intent, each only when the
     * response has that value.
     */
    public static final String PROFILE_NEW_PERSONA_ID_EXTRA = "via.rider.activities.ChangePaymentMethodActivity.PROFILE_NEW_PERSONA_ID_EXTRA";
    public static final String PROFILE_ANNOUNCEMENT_EXTRA = "via.rider.activities.ChangePaymentMethodActivity.PROFILE_ANNOUNCEMENT_EXTRA";
    /**
     * Taken from AccountManager.get() in onCreate. bindRideCreditAndViaPass and
     * onAddProfileSuccess rely on it.
     */
    private AccountManager accountDataManager2;
    private CustomTextView editCcToolbarTitle;
    private CustomTextView descriptionView;
    private String profileEmail;
    private View newProfileHeader;
    private PaymentMethodItem rideCreditButton;
    private PaymentMethodItem viaPassButton;

    private void setupErrorDelegate() {

        // Collects add-payment errors from the view model in the activity's lifecycle scope and
        // shows them through dialogManager.
        new CollectDelegatesRunner(
                this,
                LifecycleOwnerKt.getLifecycleScope(this),
                java.util.List.of(new AddPaymentErrorDelegate(this, addPaymentViewModel.getAddPaymentErrors(), dialogManager))
        ).start();

    }

    private boolean isFromPickupOrRideScreen() {
        // Screens from which, for a personal profile, the ride credit and ViaPass rows are shown.
        return fromScreen == AccessFromScreenEnum.SetPickup ||
                fromScreen == AccessFromScreenEnum.SetDropoff ||
                fromScreen == AccessFromScreenEnum.WaitForRide ||
                fromScreen == AccessFromScreenEnum.InRide ||
                fromScreen == AccessFromScreenEnum.Proposal;
    }

    private void onAddProfileSuccess(AddPersonaResponse response) {
        progressLayout.setVisibility(View.GONE);
        // Personas are updated before the screen finishes, so the stored account already holds the
        // new profile when the caller resumes.
        accountDataManager2.updatePersonas(response.getPersonas());

        eventTracker.trackEvent(new LegacyAnalyticsEvent("add_profile_success", EventType.Other, new HashMap<String, String>() {
        }));
        Intent dataIntent = new Intent();
        // Each extra is added only when present, so callers have to check for it.
        if (response.getAnnouncement() != null) {
            dataIntent.putExtra(PROFILE_ANNOUNCEMENT_EXTRA, response.getAnnouncement());
        }
        if (response.getNewPersonaId() != null) {
            dataIntent.putExtra(PROFILE_NEW_PERSONA_ID_EXTRA, response.getNewPersonaId());
        }
        setResult(RESULT_OK, dataIntent);
        finish();
    }

    private void onAddProfileFailure(APIError error) {
        eventTracker.trackEvent(new LegacyAnalyticsEvent("add_profile_failure", EventType.Other, new HashMap<String, String>() {
        }));
        progressLayout.setVisibility(View.GONE);
        // Rethrowing lets the catch clauses pick a handler by the error's runtime type: an
        // AuthError logs the rider out, and any other APIError is shown.
        try {
            throw error;
        } catch (AuthError authError) {
            AuthErrorHandler.handleLogout(this, authError);
        } catch (APIError apiError) {
            showApiError(error, null);
        }
    }

    private void onProfileHeaderClicked(View v) {
        // A submit needs both a profile email and a selected method; -1 means no method is
        // selected.
        if (!TextUtils.isEmpty(profileEmail) && selectedPaymentMethodId != -1L) {
            submitPersona();
        }
    }

    private void onRideCreditClicked(View v) {
        startActivity(RideCreditActivity.createIntent(this));
    }

    private void onViaPassClicked(View v) {
        startActivity(ViaPassActivity.createIntent(this));
    }

    private void bindRideCreditAndViaPass() {
        // Reads the loaded account. The ViaPass row is hidden when the rider has no active
        // subscription.
        final RiderAccount account = accountDataManager2.getData().getAccountResponse().getRiderAccount();
        rideCreditButton.setTitle(R.string.ride_credit_balance);
        rideCreditButton.setText(account.getAccountBalance().getBalanceWithoutPassAsString());
        if (account.getActiveSubscription() != null) {
            viaPassButton.setText(account.getActiveSubscription().getExpirationTerm());
        } else {
            viaPassButton.setVisibility(View.GONE);
        }
        rideCreditButton.setOnClickListener(this::onRideCreditClicked);
        viaPassButton.setOnClickListener(this::onViaPassClicked);
    }

    @Override
    public void onSelectedPaymentMethodChanged(long paymentMethodId) {
        selectedPaymentMethodId = paymentMethodId;
        // Only enables the button. Selecting -1 stores it but leaves the button as it was.
        if (paymentMethodId != -1L && createButton != null) {
            createButton.setEnabled(true);
        }
    }

    @Override
    protected void onEditCardResult(Intent data, AddEditCreditCardResponse result) {
        super.onEditCardResult(data, result);
        // Only a newly added card, not an edited one, is auto-selected, and only in the new self
        // or corporate business profile flows.
        if (!data.getBooleanExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_IS_EDIT", false) && result.getPaymentMethodDetails() != null &&
                (ProfileUtils.ProfilesFlow.NEW_SELF_BUSINESS_PROFILE.equals(profilesFlow)
                        || ProfileUtils.ProfilesFlow.NEW_CORPORATE_BUSINESS_PROFILE.equals(profilesFlow))) {
            updateSelectedCard(result.getPaymentMethodDetails());
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.edit_payment_method_activity;
    }

    @Override
    public void onPromoCodesClick() {
        startActivityWithAnimation(new Intent(this, PromoCodesActivity.class));
    }

    @Override
    protected void bindAccount(GetAccountResponse data) {
        super.bindAccount(data);
        if (data != null) {
            // The new-profile header shows only in new business flows and stays as it is when no
            // account data arrives.
            newProfileHeader.setVisibility(ProfileUtils.isNewBusinessFlow(profilesFlow) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void refreshPaymentView() {
    }

    @Override
    public ProfileUtils.ProfilesFlow getProfilesFlow() {
        return profilesFlow;
    }

    @Override
    public boolean shouldShowDefaults() {
        return true;
    }

    public void submitPersona() {
        // Offline, a connection error is shown and no request is sent.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionError(this);
            return;
        }

        // Without a profile flow nothing is sent and progress is not shown.
        if (profilesFlow != null) {
            progressLayout.setVisibility(View.VISIBLE);
            // Sends the email, the selected method id and the flow's persona type; the other
            // persona fields are null.
            PersonaInfo info = new PersonaInfo(null, profileEmail, selectedPaymentMethodId, profilesFlow.getPersonalType(), null, null);
            new AddPersonaRequest(getCredentials(), info, getCityId(), getClientDetails(), this::onAddProfileSuccess, this::onAddProfileFailure).send();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        accountDataManager2 = AccountManager.get();

        editCcToolbarTitle = findViewById(R.id.edit_cc_toolbar_title);
        descriptionView = findViewById(R.id.tvPaymentMethodsDescription);
        newProfileHeader = findViewById(R.id.llNewProfileHeader);
        rideCreditButton = findViewById(R.id.ride_credit_button);
        viaPassButton = findViewById(R.id.via_pass_button);

        cardsRecyclerView.setNestedScrollingEnabled(false);

        // The ViaPass title is built from the name taken from the current account response.
        viaPassButton.setTitle(getString(R.string.viapass_title,
                ViapassNameProvider.getViapassName(accountDataManager2.getData().getAccountResponse())));
        if (profilesFlow != null) {
            // New business flows get the generic new-profile title; other flows use their persona
            // type's label.
            editCcToolbarTitle.setText(getString(
                    ProfileUtils.isNewBusinessFlow(profilesFlow) ? R.string.profile_new_title : profilesFlow.getPersonalType().getTextId()));

            if (ProfileUtils.isNewBusinessFlow(profilesFlow) && createButton != null) {
                createButton.setVisibility(View.VISIBLE);
                createButton.setOnClickListener(this::onProfileHeaderClicked);
            }

            descriptionView.setText(getString(profilesFlow.getDescriptionId()));
        }

        // Without this extra profileEmail stays null, so onProfileHeaderClicked never submits.
        if (getIntent().hasExtra(PROFILE_EMAIL_EXTRA)) {
            profileEmail = getIntent().getStringExtra(PROFILE_EMAIL_EXTRA);
        }

        // Outside a personal flow opened from a ride-related screen, the whole ride credit and
        // ViaPass section is hidden.
        if (profilesFlow != null &&
                profilesFlow.getPersonalType().equals(PersonaType.PERSONAL) &&
                isFromPickupOrRideScreen()) {
            bindRideCreditAndViaPass();
        } else {
            findViewById(R.id.viaPaymentMethods).setVisibility(View.GONE);
        }

        setupErrorDelegate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
