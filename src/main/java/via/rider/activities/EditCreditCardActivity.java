/*
 * Base of the billing screen, which lists the rider's profiles with their default payment methods.
 * Tapping a profile either starts adding a payment method or opens the profile editor; the choice
 * depends on whether payment is required and which cards the personal profile has. Results come
 * back through onActivityResult. Request 14, from the payment-method editor, refreshes the
 * account. Request 23, from the profile flow, rebinds the account and can switch persona, which
 * sends a ChoosePersonaRequest behind the progress overlay. With fewer than two personas the
 * screen opens card entry at once.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import hinwech.neumunster.R;
import kotlin.Unit;

import via.rider.account.data_manager.AccountManager;
import via.rider.adapters.ProfilePaymentAdapter;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.features.heartbeat.HeartbeatInfoRepository;
import via.rider.features.payments.activity.BasePaymentMethodsActivityKT;
import via.rider.features.payments.activity.EditCreditCardActivityKT;
import via.rider.features.payments.delegates.WebPaymentErrorDelegate;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.ChoosePersonaRequest;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.frontend.response.ChoosePersonaResponse;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.ProfileItem;
import via.rider.util.DialogUtils;
import via.rider.util.ProfileUtils;
import via.rider.util.coroutines.CollectDelegatesRunner;

public abstract class EditCreditCardActivity extends BasePaymentMethodsActivityKT{


    private static final ViaLogger LOGGER = ViaLogger.getLogger(EditCreditCardActivity.class);

    /**
     * Assigned in onCreate; onResume, openEditPaymentMethods, onActivityResult and
     * onPaymentItemSelected read the account from it.
     */
    protected AccountManager accountDataManager3;

    private RecyclerView recyclerView;

    /**
     * Set in the constructor and handed to every adapter that refreshPaymentView builds.
     */
    private ProfilePaymentAdapter.ProfileSelectionListener itemClickListener;

    /**
     * fetchPaymentMethods reads the current ride status from it for the profile-switch log, so it
     * must be set before that call.
     */
    protected HeartbeatInfoRepository heartbeatManager;

    /** Set when the rider has fewer than two profiles and card entry opens directly. */
    protected boolean isSingleProfileMode;


    public EditCreditCardActivity() {
        itemClickListener = this::onPaymentItemSelected;
    }


    @Override
    protected String getToolbarTitleKey() {
        return "via.rider.repository.BILLING_TOOLBAR_TITLE";
    }

    @Override
    public void refreshPaymentView() {

        // A null or empty profile list leaves the current adapter unchanged.
        ArrayList<ProfileItem> profiles = ProfileUtils.getProfileItems(false);

        if (profiles != null && !profiles.isEmpty()) {

            setDefaultsAdapter(new ProfilePaymentAdapter(this, profiles, false,
                    itemClickListener));
        }
    }

    @Override
    public void onSelectedPaymentMethodChanged(long selectedPaymentMethodId) {

    }

    @Override
    public ProfileUtils.ProfilesFlow getProfilesFlow() {

        return null;
    }

    private void setLoadingVisible(boolean isVisible) {

        progressLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void collectWebPaymentErrors() {

        // Runs a single WebPaymentErrorDelegate on the lifecycle scope, watching the view model's
        // last error; its callback toggles the progress overlay.
        new CollectDelegatesRunner(
                this,
                LifecycleOwnerKt.getLifecycleScope(this),
                java.util.List.of(new WebPaymentErrorDelegate(
                        this,
                        addPaymentViewModel.getLastError(),
                        dialogManager,
                        this::onWebPaymentError))
        ).start();
    }

    private Unit onWebPaymentError(Boolean isLoading) {

        setLoadingVisible(isLoading);

        // The callback is a Kotlin function type, so it must return Unit.
        return Unit.INSTANCE;
    }

    @Override
    public boolean shouldShowDefaults() {

        return ProfileUtils.hasMultiplePersonas();
    }


    protected void startAddPaymentMethod(ProfileItem item) {
        PersonaInfo personaInfo = ProfileUtils.getActivePersona();
        // Without an active persona nothing is added; only an error is logged.
        if (null == personaInfo) {
            LOGGER.error("mustn't attempt to add payment method without persona");
            return;
        }

        // Boolean.FALSE is the fallback given to resolveOrElse, so the non-web path is the
        // default.
        boolean isWebPaymentProcessor =
                (Boolean) ObjectUtils.resolveOrElse(
                        this::isWebPaymentProcessor2,
                        Boolean.FALSE);

        if (isWebPaymentProcessor) {

            Long personaId = personaInfo.getPersonaId();

            // Web processors save the payment method for the active persona through the view model
            // instead of opening the editor screen.
            addPaymentViewModel.savePaymentMethodInfo(
                    this,
                    false,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    personaId,
                    paymentProvider,
                    true
            );

        } else {
            openEditPaymentMethods(item);
        }

    }

    public void openEditPaymentMethods(ProfileItem item) {
        Intent intent = EditPaymentMethodsActivity.createIntent(this, accountDataManager3.getData().getAccount(), item.getPaymentMethodDetails(),
                item.getPersonaInfo().getPersonaId());
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PERSONA_TYPE", PersonaType.PERSONAL);
        // Request code 14 is matched in onActivityResult, which refreshes the account on success.
        startActivityForResultWithAnimation(intent, 14);
    }

    private Boolean isWebPaymentProcessor2() {
        return getLocalRiderConfigurationRepository()
                .getAppConfigurationMap()
                .isWebPaymentProcessor();
    }


    public void setDefaultsAdapter(ProfilePaymentAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public static Intent createIntent(Context context) {
        // Targets the Kotlin subclass, since this class is abstract.
        Intent intent = new Intent(context, EditCreditCardActivityKT.class);
        return intent;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAddCard runs before accountDataManager3 and recyclerView are assigned below.
        if (!ProfileUtils.hasMultiplePersonas()) {
            isSingleProfileMode = true;
            onAddCard();
        }

        accountDataManager3 = AccountManager.get();

        recyclerView = findViewById(R.id.rvPaymentDefaults);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.payment_items_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);

        cardsRecyclerView.setNestedScrollingEnabled(false);

        collectWebPaymentErrors();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // In single-profile mode the account is bound again on every resume.
        if (!ProfileUtils.hasMultiplePersonas()) {
            bindAccount(accountDataManager3.getData().getAccount());
        }
    }

    private void onPersonasChosen(ChoosePersonaResponse personaResponse) {
        ProfileUtils.setPersonas(personaResponse.getPersonas());

        progressLayout.setVisibility(View.GONE);
    }

    private void handleApiError(APIError apiError) {
        progressLayout.setVisibility(View.GONE);

        // Rethrowing sorts the error by type: an AuthError leads to logout handling, and any other
        // APIError to the generic error display.
        try {
            throw apiError;
        } catch (AuthError authError) {
            AuthErrorHandler.handleLogout(this, authError);
        } catch (APIError e) {
            showApiError(apiError, null);
        }
    }

    public void fetchPaymentMethods(Long personaIdSelected) {

        // The overlay shown here is hidden again by both onPersonasChosen and handleApiError.
        progressLayout.setVisibility(View.VISIBLE);
        ProfileUtils.logProfileSwitch(ProfileUtils.getActivePersona(),
                ProfileUtils.findPersonaById(personaIdSelected), AccessFromScreenEnum.Billing,
                heartbeatManager.getHeartbeatInfo().getRideStatus());

        new ChoosePersonaRequest(getCredentials(), getCityId(), getClientDetails(), personaIdSelected,
                this::onPersonasChosen,
                this::handleApiError).send();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 14:
                if (resultCode == Activity.RESULT_OK) {
                    refreshAccount(true, new RequestFailureInvestigation(getClass(), "onActivityResult"));
                    // A card response in the result carries a message, which is shown as an alert.
                    if (data != null && data.hasExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD")) {
                        DialogUtils.showAlert(this, ((AddEditCreditCardResponse) data.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD")).getMessage());
                    }
                }
                break;
            case 23: {
                // The added profile is in the account's personas now (the profile screens stored
                // them): the list shows it, as it does when the screen opens.
                if (resultCode == Activity.RESULT_OK) {
                    bindAccount(accountDataManager3.getData().getAccount());
                }
                if (resultCode == Activity.RESULT_OK &&
                        data != null &&
                        data.hasExtra(
                                "via.rider.activities.ChangePaymentMethodActivity.PROFILE_ANNOUNCEMENT_EXTRA") &&
                        data.hasExtra(
                                "via.rider.activities.ChangePaymentMethodActivity.PROFILE_NEW_PERSONA_ID_EXTRA")) {

                    // The -1 default is never used, since hasExtra was checked above.
                    long personaId = data.getLongExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_NEW_PERSONA_ID_EXTRA", -1);
                    Announcement announcement = (Announcement) data.getSerializableExtra(
                            "via.rider.activities.ChangePaymentMethodActivity.PROFILE_ANNOUNCEMENT_EXTRA");

                    // The persona switch and payment fetch wait until the announcement dialog's
                    // callback runs.
                    ProfileUtils.showAnnouncementDialog(this, announcement, () ->
                            onPersonaSwitched(personaId)
                    );
                }
                break;
            }
        }
        // super runs for every request code, after the cases above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onPersonaSwitched(long personaId) {
        fetchPaymentMethods(personaId);
    }

    private void onPaymentItemSelected(ProfileItem profileItem) {

        // Only a personal profile with a required payment method gets the usable-card check; every
        // other case opens the editor.
        if (!ProfileUtils.isPaymentMethodOptional() && PersonaType.PERSONAL.equals(profileItem.getPersonaInfo().getPersonaType())) {

            int count = 0;

            for (PaymentMethodDetails item : accountDataManager3.getData().getAccount().getRiderAccount().getPaymentMethodDetails()) {

                // Corporate-only cards are skipped. Example: two cards that are both
                // corporate-only give count 0, which starts the add flow.
                if (item.getViewableCardDetails() != null && item.getViewableCardDetails().isCorporateOnly()) {
                    continue;
                }

                count++;
            }

            if (count == 0) {

                startAddPaymentMethod(profileItem);
                return;
            }

            ProfileUtils.openProfileEditor(this, profileItem, false);
            return;
        }

        ProfileUtils.openProfileEditor(this, profileItem, false);
    }
}
