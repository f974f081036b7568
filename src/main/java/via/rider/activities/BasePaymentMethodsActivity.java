/*
 * Shows a rider's payment methods and lets the rider choose the default for a persona, add
 * methods, edit them and remove them through backend requests. onCreate wires the views and view
 * models, reads the intent extras and starts a commuter-benefit request. When the Google API
 * client first connects or fails, the account is fetched and bindAccount rebuilds the list
 * adapter. Adapter callbacks go through confirmation dialogs to UpdatePersonaRequest or
 * RemovePaymentMethodRequest; on success the account is fetched again and rebound, and the rider
 * may be asked about auto-refill and auto-renew. All flows share the progress overlay, and
 * finish() is refused while the overlay is visible.
 */
package via.rider.activities;

import javax.inject.Inject;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import hinwech.neumunster.R;
import kotlin.Unit;

import via.analytics.events.EventType;
import via.analytics.tracker.base.AnalyticsTracker;
import via.rider.ViaRiderApplication;
import via.rider.account.data_manager.AccountManager;
import via.rider.adapters.CreditCardsAdapter;
import via.rider.analytics.UserEngagementTracking;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.enums.PaymentMethodActionType;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.analytics.logs.billing.AddPaymentCardAnalyticsEvent;
import via.rider.analytics.logs.billing.BillingAnalyticsEvent;
import via.rider.analytics.logs.billing.CardActionEvent;
import via.rider.analytics.logs.billing.DefaultCardChangeAnalyticsEvent;
import via.rider.common.custom_toaster.CustomToaster;
import via.rider.common.custom_toaster.CustomToasterProvider;
import via.rider.features.payments.providers.PaymentClientsContainer;
import via.rider.features.payments.ui.PaymentMethodAddedToastKt;
import via.rider.features.payments.viewmodel.AddPaymentMethodViewModel;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.frontend.entity.payment.NonceDetails;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.CannotDeleteCreditCardError;
import via.rider.frontend.error.CardDoesNotBelongToRiderError;
import via.rider.frontend.error.TException;
import via.rider.frontend.network.NetworkResult;
import via.rider.frontend.request.AutoRenewRequest;
import via.rider.frontend.request.CommuterBenefitsRequest;
import via.rider.frontend.request.RemovePaymentMethodRequest;
import via.rider.frontend.request.SetAutoRefillRequest;
import via.rider.frontend.request.UpdatePersonaRequest;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.frontend.response.DefaultCreditCardResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetCommuterBenefitsResponse;
import via.rider.frontend.response.SetAutoRefillResponse;
import via.rider.frontend.response.SetAutoRenewResponse;
import via.rider.frontend.response.UpdatePersonaResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.interfaces.PaymentMethodActions;
import via.rider.model.viewModel.BillingViewModel;
import via.rider.util.DialogUtils;
import via.rider.util.ProfileUtils;
import via.rider.util.ViapassNameProvider;

/**
 * Implements PaymentMethodActions and passes itself into CreditCardsAdapter, so taps on list items
 * come back into the select, remove, add and promo handlers below. Subclasses supply the selection
 * callback, their own view refresh, the profile flow given to the adapter and whether defaults are
 * editable.
 */
public abstract class BasePaymentMethodsActivity extends PaymentMethodsInjectedActivity implements PaymentMethodActions {
    private static final ViaLogger logger = ViaLogger.getLogger(BasePaymentMethodsActivity.class);

    /**
     * Guards the page-impression report so it is sent at most once per activity instance;
     * reportPageImpressionEventIfNeeded sets it after reporting.
     */
    private boolean kitInitialized = false;

    /**
     * True until the first Google API callback arrives. Both the connected and the failed handler
     * clear it, so only the first callback, whichever it is, triggers the account refresh.
     */
    private boolean connectPending = true;
    /**
     * Set after an add or edit result comes back; the next bindAccount shows the "payment method
     * added" toast once and clears it.
     */
    private boolean resultPending = false;

    /**
     * -1 means no explicit selection. resolveSelectedPersonaId then falls back to the persona's
     * default in edit or new-business flows, and performCardRemoval resets it to -1 when the
     * selected method is removed.
     */
    protected long selectedPaymentMethodId = -1;



    /**
     * Previous default for the persona, captured in updatePersonaDefaultPaymentMethod before the
     * request is sent; reported in DefaultCardChangeAnalyticsEvent on both success and failure.
     */
    protected long updatedProfileId = -1;
    /**
     * Id of the method requested as the new default, captured together with updatedProfileId for
     * the same analytics events.
     */
    protected long updatedPaymentMethodId = -1;



    protected RecyclerView cardsRecyclerView;
    private CreditCardsAdapter creditCardsAdapter;
    private View cardShortInfoContainer;
    protected View createButton;

    /**
     * Nullable because the inflated layout may not contain includePaymentDefaultsLayout; onCreate
     * null-checks it before changing visibility.
     */
    @Nullable
    protected View paymentDefaultsLayout;

    /**
     * Shared account source. Its LiveData value is read when tracking remove clicks and when
     * building the auto-renew prompt text, and its getNetworkAsync reloads the account after a
     * removal.
     */
    protected final AccountManager accountDataManager = AccountManager.get();
    protected RelativeLayout progressLayout;
    /**
     * Last account passed to bindAccount. updateRiderAccount replaces its rider account in place,
     * and openEditPaymentMethod hands it to the edit screen, where it is null if no account has
     * been bound yet.
     */
    protected GetAccountResponse accountResponse;
    protected ProfileUtils.ProfilesFlow profilesFlow;
    protected PersonaInfo personaInfo;
    /**
     * Null until CommuterBenefitsRequest succeeds, so the edit screen can receive null when opened
     * offline or before the response arrives.
     */
    protected ArrayList<String> commuterBenefitBins;
    @Inject
    protected AnalyticsTracker eventTracker;
    protected AddPaymentMethodViewModel addPaymentViewModel;
    @Inject
    protected PaymentClientsContainer paymentProvider;

    private BillingViewModel paymentViewModel;
    private CustomToaster toaster;

    /**
     * onCreate always overwrites this, with the intent extra or with Billing, so NotAvailable only
     * holds before onCreate runs.
     */
    protected AccessFromScreenEnum fromScreen = AccessFromScreenEnum.NotAvailable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toaster = CustomToasterProvider.get(this);


        // Both view models are scoped to this activity through the same provider, so they survive
        // configuration changes along with it.
        ViewModelProvider viewModelProvider = new ViewModelProvider(this);
        paymentViewModel = viewModelProvider.get(BillingViewModel.class);
        addPaymentViewModel = viewModelProvider.get(AddPaymentMethodViewModel.class);

        cardsRecyclerView = findViewById(R.id.rvCards);
        cardShortInfoContainer = findViewById(R.id.card_short_info_container);
        progressLayout = findViewById(R.id.progress_layout);

        // Fire-and-forget. When offline it silently skips, and commuterBenefitBins stays null.
        loadCommuterBenefits();

        // The overlay stays up until bindAccount or an error handler hides it. While it is
        // visible, finish() is ignored.
        progressLayout.setVisibility(View.VISIBLE);
        createButton = findViewById(R.id.btnCreate);
        paymentDefaultsLayout = findViewById(R.id.includePaymentDefaultsLayout);

        if (paymentDefaultsLayout != null) {
            // The defaults section is shown only when ProfileUtils allows adding a new profile.
            paymentDefaultsLayout.setVisibility(ProfileUtils.canAddNewProfile() ? View.VISIBLE : View.GONE);
        }

        if (getIntent().hasExtra("via.rider.activities.BasePaymentMethodsActivity.PROFILE_FLOW_TYPE_EXTRA")) {
            // The extra carries an enum ordinal. The EDIT_PERSONAL_PROFILE ordinal is used only
            // when the key exists but getIntExtra cannot read an int from it.
            profilesFlow = ProfileUtils.ProfilesFlow.getType(getIntent().getIntExtra("via.rider.activities.BasePaymentMethodsActivity.PROFILE_FLOW_TYPE_EXTRA", ProfileUtils.ProfilesFlow.EDIT_PERSONAL_PROFILE.ordinal()));
        }

        if (getIntent().hasExtra("via.rider.activities.BasePaymentMethodsActivity.PERSONA_INFO_EXTRA")) {
            personaInfo = (PersonaInfo) getIntent().getSerializableExtra("via.rider.activities.BasePaymentMethodsActivity.PERSONA_INFO_EXTRA");
        }

        if (getIntent().hasExtra("via.rider.activities.BasePaymentMethodsActivity.FROM_SCREEN_EXTRA")) {
            // The extra is cast from Serializable, so a key present with a null value leaves
            // fromScreen null rather than Billing.
            fromScreen = (AccessFromScreenEnum) getIntent().getSerializableExtra("via.rider.activities.BasePaymentMethodsActivity.FROM_SCREEN_EXTRA");
        } else {
            fromScreen = AccessFromScreenEnum.Billing;
        }

        // This clears a flow taken from the extra as well. With profilesFlow null, bindAccount
        // lists all methods and resolveSelectedPersonaId never falls back to the persona default.
        if(!ProfileUtils.canAddNewProfile()) {
            profilesFlow = null;
        }

        // Reports only when isKitInitRequired() is true (the default here) and nothing has been
        // reported yet.
        reportPageImpressionEventIfNeeded();
    }

    /**
     * Subclasses that override isKitInitRequired to return false skip the impression report
     * entirely.
     */
    private void reportPageImpressionEventIfNeeded() {
        if (isKitInitRequired() && !kitInitialized) {
            BasePaymentMethodsActivityKt.reportPageImpressionEvent(this);
            kitInitialized = true;
        }
    }

    /**
     * On failure, ErrorToastListener shows the error and hides the progress overlay, which can
     * hide the overlay set in onCreate before the account has loaded.
     */
    private void loadCommuterBenefits() {
        if(!ConnectivityUtils.isConnected(this)) {
            return;
        }

        new CommuterBenefitsRequest(getCredentials(), getCityId(), getClientDetails(),
                this::onCommuterBenefitsLoaded,
                new ErrorToastListener()
        )
                .send();
    }

    private void onCommuterBenefitsLoaded(GetCommuterBenefitsResponse getCommuterBenefitsResponse) {
        // Copies the bins into a new ArrayList so the field does not share the response's list.
        commuterBenefitBins = new ArrayList<>(getCommuterBenefitsResponse.getCBBins());
    }

    /**
     * Rebuilds the whole list from an account response. It sorts the methods, filters them by
     * persona, creates a new adapter, hides the overlay unless an add is still running, lets the
     * subclass refresh and shows any pending "added" toast. A null response is ignored, and the
     * previous list stays.
     */
    protected void bindAccount(GetAccountResponse accountResponse) {
        if (accountResponse == null) {
            return;
        }

        this.accountResponse = accountResponse;

        // Sorts the response's own list in place by ascending id; for example, ids 7, 3, 5 become
        // 3, 5, 7. The check skips a null or empty list.
        if (this.accountResponse.getRiderAccount().getPaymentMethodDetails() != null && !this.accountResponse.getRiderAccount().getPaymentMethodDetails().isEmpty()) {
            Collections.sort(this.accountResponse.getRiderAccount().getPaymentMethodDetails(), (o1, o2) -> Long.valueOf(o1.getId() - o2.getId()).intValue());
        }

        // The create button is disabled when no method id can be resolved. Nothing in this method
        // enables it again.
        if (createButton != null && resolveSelectedPersonaId() == -1) {
            createButton.setEnabled(false);
        }

        List<PaymentMethodDetails> paymentMethods = new ArrayList<>();

        // All methods are listed and the account default is pushed to the selection unless a
        // personal persona is being handled inside a profile flow. In that case corporate-only
        // cards are dropped and the selection is not touched; for example, with card A
        // corporate-only and card B not, only B is listed.
        if (personaInfo == null || personaInfo.getPersonaType() != PersonaType.PERSONAL || profilesFlow == null) {
            paymentMethods.addAll(this.accountResponse.getRiderAccount().getPaymentMethodDetails());
            // findDefaultPaymentMethod returns null when no method is flagged default, and
            // updateSelectedCard then does nothing.
            updateSelectedCard(findDefaultPaymentMethod(paymentMethods));
        } else {
            for (PaymentMethodDetails pm : this.accountResponse.getRiderAccount().getPaymentMethodDetails()) {
                if (pm.getViewableCardDetails() == null || !pm.getViewableCardDetails().isCorporateOnly()) {
                    paymentMethods.add(pm);
                }
            }
        }

        // The comparator returns a negative value whenever its left operand is Google Pay and 0
        // otherwise. Collections.sort is stable, so methods compared as equal keep the id order
        // set above.
        Collections.sort(paymentMethods, (o1, o2) -> PaymentMethodType.GOOGLE_PAY.equals(o1.getPaymentMethod()) ? Integer.MIN_VALUE : 0);

        // A new adapter is created on every bind. The selected id comes from
        // resolveSelectedPersonaId, and the adapter receives this activity as its
        // PaymentMethodActions listener.
        creditCardsAdapter = new CreditCardsAdapter(this, getProfilesFlow(), paymentMethods, resolveSelectedPersonaId(), this, isFromTickets());
        creditCardsAdapter.setEditable(shouldShowDefaults());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        cardsRecyclerView.setLayoutManager(linearLayoutManager);
        cardsRecyclerView.setAdapter(creditCardsAdapter);

        setListEnabled(true);

        // The overlay stays visible if the add-payment view model still reports progress, so a
        // refresh does not hide a save started by onAddCard or onAddPaymentMethod.
        Boolean progressVisible = addPaymentViewModel.getProgressVisible().getValue();
        if (!progressVisible) {
            progressLayout.setVisibility(View.GONE);
        }
        cardShortInfoContainer.setVisibility(View.VISIBLE);
        refreshPaymentView();
        // Shows the toast once after the bind that follows an add or edit result, then clears the
        // flag so later refreshes stay silent.
        if (resultPending) {
            PaymentMethodAddedToastKt.showPaymentMethodAddedToast(toaster);
            resultPending = false;
        }
    }

    /**
     * Returns the explicit selection when there is one. Otherwise, in edit-profile or new-business
     * flows with persona info, it returns that persona's default method id from ProfileUtils. For
     * example, selectedPaymentMethodId -1, an edit flow and persona 12 give the default stored for
     * persona 12; with no persona the result stays -1.
     */
    private long resolveSelectedPersonaId() {
        if (selectedPaymentMethodId == -1 && (ProfileUtils.isEditProfileFlow(profilesFlow) || ProfileUtils.isNewBusinessFlow(profilesFlow))) {
            if (personaInfo != null) {
                return ProfileUtils.getDefaultPaymentMethodIdForPersona(personaInfo.getPersonaId());
            }
        }
        return selectedPaymentMethodId;
    }

    /**
     * True only when the remote-tickets source extra is present and equals Tickets; a missing
     * extra gives false.
     */
    private boolean isFromTickets() {
        AccessFromScreenEnum from = null;
        if (getIntent().hasExtra("via.rider.activities.RemoteTicketsActivity.EXTRA_REMOTE_TICKETS_ACTIVITY_SOURCE")) {
            from = (AccessFromScreenEnum) getIntent().getSerializableExtra("via.rider.activities.RemoteTicketsActivity.EXTRA_REMOTE_TICKETS_ACTIVITY_SOURCE");
        }

        return from == AccessFromScreenEnum.Tickets;
    }

    /**
     * Called from updateSelectedCard with the id of the method that became selected.
     */
    public abstract void onSelectedPaymentMethodChanged(long defaultPaymentMethodUUID);

    /**
     * Called at the end of every bindAccount, after the adapter has been replaced.
     */
    public abstract void refreshPaymentView();

    /**
     * Passed to the adapter; it can differ from the profilesFlow field, which onCreate may clear.
     */
    public abstract ProfileUtils.ProfilesFlow getProfilesFlow();

    /**
     * Decides whether the adapter built in bindAccount is editable.
     */
    public abstract boolean shouldShowDefaults();

    @Override
    public void onPaymentMethodSelected(PaymentMethodDetails paymentMethod) {
        // Apple Pay only shows an alert and never changes the default; every other type goes
        // through confirmSetDefault.
        if (PaymentMethodType.APPLE_PAY.equals(paymentMethod.getPaymentMethod())) {
            showApplePayUnsupported(paymentMethod.getPaymentMethod());
        } else {
            confirmSetDefault(paymentMethod);
        }
    }

    @Override
    public void onRemovePaymentMethod(PaymentMethodDetails paymentMethod) {
        confirmRemoveCard(paymentMethod);
    }

    @Override
    public void onPromoCodesClick() {
        startActivityWithAnimation(new Intent(this, PromoCodesActivity.class));
    }

    @Override
    public void onGoogleApiConnected(Bundle bundle) {
        super.onGoogleApiConnected(bundle);
        logger.debug("onConnected()");
        // Only the first Google API callback proceeds; later reconnects do not refetch the
        // account.
        if (connectPending) {
            connectPending = false;
            // The account refresh waits until checkPaymentClientReady calls back.
            checkPaymentClientReady(firstConnection -> onApiClientConnected(firstConnection), new RequestFailureInvestigation(getClass(), "onApiClientConnected"));
        }
    }

    @Override
    public void onGoogleApiConnectionFailed(ConnectionResult result) {
        super.onGoogleApiConnectionFailed(result);
        logger.warning("onConnectionFailed()");
        // A resolvable failure starts the resolution with request code 9000. onActivityResult here
        // handles only code 4, so that result goes on to super.
        if (result.hasResolution()) {
            try {
                // 9000: request code of the connection resolution
                result.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                logger.warning("connection failed: " + e);
            }
        } else {
            logger.warning("onConnectionFailed() with error: " + result.getErrorCode());
        }
        // The account is still loaded after a connection failure, so the list appears either way.
        if (connectPending) {
            connectPending = false;
            checkPaymentClientReady(firstConnection -> onApiClientConnectionFailed(firstConnection), new RequestFailureInvestigation(getClass(), "onApiClientConnectionFailed"));
        }
    }

    /**
     * When ProfileUtils says the change must be confirmed, it picks a message, shows a yes/no
     * dialog and sends the server request only on yes. Otherwise it only moves the local
     * selection, and only when an adapter already exists.
     */
    private void confirmSetDefault(final PaymentMethodDetails paymentMethod) {
        if (ProfileUtils.shouldConfirmDefaultChange(profilesFlow)) {
            String message = getString(R.string.edit_card_set_default_confirmation);

            // If paymentMethod is not CC, show warning if persona extra is overridden
            // by new default payment method's features
            if (paymentMethod.getPaymentMethod() == null || PaymentMethodType.CREDIT_CARD.equals(paymentMethod.getPaymentMethod())) {
                if (ProfileUtils.hasMultiplePersonas()) {
                    if (personaInfo != null) {
                        message = getString(personaInfo.getPersonaType() == PersonaType.PERSONAL ? R.string.edit_card_set_default_personal_confirmation : R.string.edit_card_set_default_business_confirmation);
                    }
                }
            } else {
                // Prefers a fresh copy of the persona found by id and falls back to the active
                // persona, so the auto-refill and auto-renew flags are current.
                PersonaInfo updatedPersona = personaInfo != null ? ProfileUtils.findPersonaById(personaInfo.getPersonaId()) : null;
                if (updatedPersona == null) {
                    updatedPersona = ProfileUtils.getActivePersona();
                }
                if (updatedPersona != null) {
                    String displayName = ProfileUtils.getPaymentMethodDisplayName(paymentMethod);
                    // For methods other than credit cards, it warns that auto-refill or auto-renew
                    // cannot use the method when the matching feature toggle is off. When both
                    // flags are set, the auto-refill warning wins because it is checked first.
                    if (updatedPersona.isAutorefill() && !localFeatureToggleRepository.isAutoRefillWithDefaultPMEnabled()) {
                        message = getString(R.string.pm_cant_autorefill_ride_credit_warning, displayName);
                    } else if (updatedPersona.isAutorenew() && !localFeatureToggleRepository.isAutoRenewWithDefaultPMEnabled()) {
                        message = getString(R.string.pm_cant_autorenew_viapass_warning, displayName);
                    }
                }
            }

            // Yes leads through onSetDefaultConfirmed and setDefaultCard to the server update with
            // analytics; no only logs.
            DialogUtils.showDialogWithButtons(this,
                    message,
                    getString(via.rider.infra.R.string.yes),
                    (dialog, which) -> onSetDefaultConfirmed(paymentMethod, dialog, which),
                    getString(via.rider.infra.R.string.no),
                    (dialog, which) -> logger.debug("Change default card denied"),
                    false);
        } else {
            // No server request is made in this branch; only the adapter and the subclass see the
            // new selection.
            if (creditCardsAdapter != null) {
                updateSelectedCard(paymentMethod);
            }
        }
    }

    /**
     * Blocks list input while a request runs. bindAccount and the error handlers turn it back on.
     */
    private void setListEnabled(boolean enabled) {
        cardsRecyclerView.setEnabled(enabled);
        cardsRecyclerView.setClickable(enabled);
    }

    private void onSetDefaultConfirmed(PaymentMethodDetails paymentMethod, DialogInterface dialog, int which) {
        logger.debug("askSetDefaultCard, Change default card confirmed: " + profilesFlow);
        setDefaultCard(paymentMethod);
    }

    /**
     * Public entry point that always records analytics for the change.
     */
    public void setDefaultCard(PaymentMethodDetails paymentMethod) {
        selectPaymentMethod(paymentMethod, true);
    }

    /**
     * Used by fetchAccount's offline dialog. fetchAccount hides the overlay first, so this
     * finish() is not refused.
     */
    private void finishOnAccountError(DialogInterface dialog, int which) {
        finish();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.edit_credit_card_activity;
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * Records a failed add with null-tolerant lookups: commuter-benefit and zip fields default to
     * false or "null", and the voucher code is sent only for VOUCHER methods. It then hides the
     * overlay and either logs out on AuthError or shows the API error.
     */
    public void onPaymentInitError(APIError error, PaymentMethodForInit payment) {
        UserEngagementTracking.trackEvent(
                new AddPaymentCardAnalyticsEvent(
                        false,
                        Boolean.TRUE.equals(ObjectUtils.resolveOrElse(() -> payment.getCreditCardDetails().getViewableCardDetails().isCommuterBenefit(), Boolean.FALSE)),
                        "Success",
                        "onError",
                        "server",
                        error.getFrontendError(),
                        ObjectUtils.resolveOrElse(() -> payment.getPaymentMethod(), null) == PaymentMethodType.VOUCHER ? ObjectUtils.resolveOrElse(() -> payment.getVoucherCode(), "") : "",
                        "Billing",
                        AccessFromScreenEnum.Billing,
                        null,
                        true,
                        Boolean.TRUE.equals(ObjectUtils.resolveOrElse(() -> !TextUtils.isEmpty(payment.getCreditCardDetails().getViewableCardDetails().getBillingZip()), Boolean.FALSE)),
                        ObjectUtils.resolveOrElse(() -> payment.getCreditCardDetails().getViewableCardDetails().getBillingZip(),"null")
                )
        );
        progressLayout.setVisibility(View.GONE);

        ViaLogger.getLogger(getClass()).warning(getClass().getSimpleName(), error);
        if (error instanceof AuthError) {
            AuthErrorHandler.handleLogout(this, (AuthError) error);
        } else {
            showApiError(error, null);
        }
    }

    /**
     * Shows the overlay and requests the account. When offline it hides the overlay and shows a
     * dialog that closes the screen. Errors always go through ErrorListenerWrapper, so the overlay
     * is hidden and the error is shown even when errorListener is null; on success the listener
     * has to handle the overlay itself, as bindAccount does.
     */
    public void fetchAccount(boolean sendEvent, ResponseListener<GetAccountResponse> responseListener, ErrorListener errorListener, RequestFailureInvestigation reporter) {
        progressLayout.setVisibility(View.VISIBLE);
        if (!ConnectivityUtils.isConnected(this)) {
            // The overlay is hidden before the dialog opens, because finish() is ignored while it
            // is visible.
            progressLayout.setVisibility(View.GONE);
            DialogUtils.showConnectionErrorWithListener(this, (dialog, which) -> finishOnAccountError(dialog, which));
            return;
        }

        super.requestAccount(sendEvent, responseListener, new ErrorListenerWrapper(errorListener), reporter);
    }

    /**
     * The remove click is tracked before any dialog is shown. A credit card without viewable
     * details gets no dialog at all, and every other type uses the Google Pay wording.
     */
    private void confirmRemoveCard(PaymentMethodDetails pm) {
        trackRemoveCardClick(pm);
        switch (pm.getPaymentMethod()) {
            case CREDIT_CARD:
                if (pm.getViewableCardDetails() != null) {
                    showRemoveConfirmation(pm, getString(R.string.edit_card_remove_confirmation, pm.getViewableCardDetails().getLastFourDigits()));
                }
                break;
            default:
                showRemoveConfirmation(pm, getString(R.string.edit_card_remove_confirmation_gpay));
                break;
        }
    }

    /**
     * Reports the remove click along with the persona types for which this method is the default,
     * joined with ", ". For example, one matching personal persona gives "PERSONAL", and no match
     * gives an empty string.
     */
    private void trackRemoveCardClick(PaymentMethodDetails paymentMethod) {
        final GetAccountResponse accountResponse = accountDataManager.getData().getValue();
        final List<PersonaInfo> personas = ObjectUtils.resolveOrNull(() -> accountResponse.getPersonas().getPersonas());

        final List<String> paymentMethodDefaultForProfileTypes = new ArrayList<>();

        if (personas != null) {
            for (PersonaInfo personaInfo : personas)
            {
                if(paymentMethod.getId().equals(personaInfo.getDefaultPaymentMethodId())){
                    paymentMethodDefaultForProfileTypes.add(personaInfo.getPersonaType().name());
                }

            }
        }

        // "null" is sent as text when no default method or type can be resolved.
        final String defaultPMType = ObjectUtils.resolveOrElse(() -> ProfileUtils.getDefaultPaymentMethod().getPaymentMethod().getServerName(), "null");

        eventTracker.trackEvent(new LegacyAnalyticsEvent("removePaymentCard_click", EventType.Transaction, new HashMap<String, String>() {{
            put("pm_type" , paymentMethod.getPaymentMethod().getServerName());
            put("origin" , "Billing");
            put("display_name", paymentMethod.getName());
            put("profile_type", TextUtils.join(", ",paymentMethodDefaultForProfileTypes));
            put("default_pm_type",defaultPMType);
            put("payment_method_config_id", paymentMethod.getConfigId());
        }}));
    }

    private void showRemoveConfirmation(final PaymentMethodDetails paymentMethod, String message) {
        DialogUtils.showDialogWithButtons(this,
                message,
                getString(via.rider.infra.R.string.yes),
                (dialog, which) -> onCardRemoveConfirmed(paymentMethod, dialog, which),
                getString(via.rider.infra.R.string.no),
                (dialog, which) -> logger.debug("Remove card denied"),
                false);
    }

    private void onCardRemoveConfirmed(PaymentMethodDetails paymentMethod, DialogInterface dialog, int which) {
        logger.debug("Remove card confirmed");
        removePaymentMethod(paymentMethod);
    }

    /**
     * When offline it shows an error and changes nothing. Otherwise it shows the overlay, blocks
     * the list and sends the removal. The card event is built before sending, so the success and
     * failure paths mark the same event finished.
     */
    protected void removePaymentMethod(final PaymentMethodDetails paymentMethod) {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionError(this);
            return;
        }

        progressLayout.setVisibility(View.VISIBLE);
        setListEnabled(false);

        final CardActionEvent cardEvent = new CardActionEvent(
                ObjectUtils.resolveOrNull(() -> paymentMethod.getViewableCardDetails().getLastFourDigits()),
                ObjectUtils.resolveOrElse(() -> paymentMethod.getViewableCardDetails().isCommuterBenefit(), false),
                paymentMethod.getName(),
                paymentMethod.getPaymentMethod().getServerName(),
                paymentMethod.getConfigId());

        new RemovePaymentMethodRequest(getCredentials(),
                paymentMethod.getId(),
                getCityId(),
                getClientDetails(),
                defaultCreditCardResponse -> performCardRemoval(paymentMethod, cardEvent, defaultCreditCardResponse),
                apiError -> onRemoveCardError(cardEvent, paymentMethod, apiError)).send();
    }

    /**
     * Clears the selection if the removed method was the selected one, then reloads the account
     * through AccountManager. A successful reload runs onDefaultCardSuccess, and a failed one runs
     * onCardActionFailed.
     */
    private void performCardRemoval(PaymentMethodDetails paymentMethod, CardActionEvent cardEvent, DefaultCreditCardResponse defaultCreditCardResponse) {
        if (selectedPaymentMethodId == paymentMethod.getId()) {
            selectedPaymentMethodId = -1;
        }

        accountDataManager.getNetworkAsync(
            true,
            null,
            null,
            null,
            new RequestFailureInvestigation(getClass(), "onActivityResult"),
            success -> onDefaultCardApiSuccess(paymentMethod, defaultCreditCardResponse, cardEvent, success),
            failure -> onDefaultCardApiError(cardEvent, failure)
       );
    }

    /**
     * Adapts the Java handler to the Kotlin callback, which must return Unit.
     */
    private Unit onDefaultCardApiSuccess(PaymentMethodDetails paymentMethod, DefaultCreditCardResponse defaultCreditCardResponse, CardActionEvent cardEvent, NetworkResult.Success response) {
        onDefaultCardSuccess((GetAccountResponse) response.getResponse(), paymentMethod, defaultCreditCardResponse, cardEvent);
        return Unit.INSTANCE;
    }

    private Unit onDefaultCardApiError(CardActionEvent cardEvent, NetworkResult.Failure resp){
        onCardActionFailed(cardEvent);
        return Unit.INSTANCE;
    }

    /**
     * Posts the removal response on the app event bus, rebinds, hides the overlay, re-enables the
     * list and records the event as successful. With no server message, the auto-refill and
     * auto-renew follow-up runs only if the removed method was the default; with a message, the
     * follow-up waits until the rider dismisses the alert.
     */
    private void onDefaultCardSuccess(GetAccountResponse accountResponse, PaymentMethodDetails paymentMethod, DefaultCreditCardResponse defaultCreditCardResponse, CardActionEvent cardEvent) {
        ViaRiderApplication.getInstance2().getEventBus().post(defaultCreditCardResponse);
        bindAccount(accountResponse);
        progressLayout.setVisibility(View.GONE);
        setListEnabled(true);

        if (cardEvent != null) {
            cardEvent.markFinished();
            cardEvent.setSuccess(true);
            AnalyticsEntryPoint.get().analyticsTracker().trackEvent(cardEvent);
        }

        if (TextUtils.isEmpty(defaultCreditCardResponse.getMessage())) {
            if (paymentMethod.isDefault()) {
                refreshAfterDefaultChange();
            }
        } else {
            DialogUtils.showAlertWithListener(this, defaultCreditCardResponse.getMessage(), (dialog, which) -> onDefaultRemovedDialog(paymentMethod, accountResponse, dialog, which));
        }
    }

    /**
     * Runs after the server's removal message is dismissed. It repeats the default follow-up and
     * closes the screen when the account has no payment methods left.
     */
    private void onDefaultRemovedDialog(PaymentMethodDetails paymentMethod, GetAccountResponse accountResponse, DialogInterface dialog, int which) {
        if (paymentMethod.isDefault()) {
            refreshAfterDefaultChange();
        }
        if (accountResponse.getRiderAccount().getPaymentMethodDetails() == null || accountResponse.getRiderAccount().getPaymentMethodDetails().isEmpty()) {
            finish();
        }
    }

    /**
     * Records the event as failed, then rethrows the error so the catch clauses dispatch on its
     * runtime type. AuthError logs out, CannotDeleteCreditCardError shows a plain alert with the
     * server text, and other API errors use the standard display; the message found is then sent
     * in billing analytics.
     */
    private void onRemoveCardError(final CardActionEvent cardEvent, final PaymentMethodDetails paymentMethod, final APIError error) {
        cardEvent.markFinished();
        cardEvent.setSuccess(false);
        AnalyticsEntryPoint.get().analyticsTracker().trackEvent(cardEvent);

        String errorMessage;
        try {
            throw error;
        } catch (AuthError e) {
            AuthErrorHandler.handleLogout(this, e);
            errorMessage = e.getMessage();
        } catch (CannotDeleteCreditCardError e) {
            DialogUtils.showAlert(this, e.getMessage());
            errorMessage = e.getMessage();
        } catch (APIError e) {
            showApiError(e, null);
            errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
        } catch (Throwable e) {
            errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
        }

        eventTracker.trackEvent(new BillingAnalyticsEvent(PaymentMethodActionType.Remove,
                errorMessage,
                paymentMethod.getPaymentMethod().getServerName(),
                paymentMethod.getName(),
                paymentMethod.getConfigId()));

        // The overlay and list are restored after every error type, including the logout case.
        progressLayout.setVisibility(View.GONE);
        setListEnabled(true);
    }

    /**
     * Overrides must call super. An edit refreshes the account and shows the server message. An
     * add sets resultPending and makes the new method the persona default without analytics, or
     * simply refreshes when the result carries no method details.
     */
    @CallSuper
    protected void onEditCardResult(Intent data, AddEditCreditCardResponse card) {
        boolean isEdit = data.getBooleanExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_IS_EDIT", false);
        if (isEdit) {
            refreshAccount(true, new RequestFailureInvestigation(getClass(), "onEditCardResult::RESULT_EXTRA_IS_EDIT"));
            DialogUtils.showAlert(this, card.getMessage());
        } else {
            resultPending = true;
            if (card != null && card.getPaymentMethodDetails() != null) {
                // selectPaymentMethod refetches and rebinds the account, and that bind shows the
                // pending "added" toast.
                selectPaymentMethod(card.getPaymentMethodDetails(), false);
            } else {
                refreshAccount(true, new RequestFailureInvestigation(getClass(), "onEditCardResult::else"));
            }
        }
    }

    /**
     * Runs the caller's listener first, then always hides the overlay, re-enables the list, and
     * logs out or shows the error.
     */
    private class ErrorListenerWrapper implements ErrorListener {
        private final ErrorListener wrapped;

        ErrorListenerWrapper(@Nullable ErrorListener wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public void onErrorResponse(APIError error) {
            if (wrapped != null) {
                wrapped.onErrorResponse(error);
            }

            progressLayout.setVisibility(View.GONE);
            setProgressEnabled(BasePaymentMethodsActivity.this, true);
            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handleLogout(BasePaymentMethodsActivity.this, e);
            } catch (APIError e) {
                showApiError(e, null);
            }
        }
    }

    /**
     * AccountResponseListener posts and binds the response; errors fall to ErrorListenerWrapper
     * because no listener is passed.
     */
    protected void refreshAccount(boolean sendEvent, RequestFailureInvestigation investigation) {
        fetchAccount(sendEvent, new AccountResponseListener(), null, investigation);
    }

    /**
     * Marks the given payment method as selected in the list and notifies subclasses.
     */
    protected void updateSelectedCard(PaymentMethodDetails card) {
        // Null, for example when no default exists, leaves both the adapter and the subclass
        // unchanged.
        if (card == null) {
            return;
        }

        long cardId = card.getId();

        if (creditCardsAdapter != null) {
            creditCardsAdapter.setAccountId(cardId);
        }
        onSelectedPaymentMethodChanged(cardId);
    }

    /**
     * Returns the first method flagged default in list order, or null when none is.
     */
    private PaymentMethodDetails findDefaultPaymentMethod(List<PaymentMethodDetails> paymentMethods) {
        for (PaymentMethodDetails pm : paymentMethods) {
            if (pm.isDefault()) {
                return pm;
            }
        }

        return null;
    }

    /**
     * Subclasses return false to skip the page-impression report.
     */
    protected boolean isKitInitRequired() {
        return true;
    }

    @Override
    public void onAddPaymentMethod(PaymentMethodDetails paymentMethod) {
        // Apple Pay and Google Pay both get the same unsupported alert. Credit card and SEPA go
        // either through the web-processor save or the edit screen, and any other type is ignored.
        if (PaymentMethodType.APPLE_PAY.equals(paymentMethod.getPaymentMethod()) || PaymentMethodType.GOOGLE_PAY.equals(paymentMethod.getPaymentMethod())) {
            showApplePayUnsupported(paymentMethod.getPaymentMethod());
        } else if (PaymentMethodType.CREDIT_CARD.equals(paymentMethod.getPaymentMethod()) || PaymentMethodType.SEPA.equals(paymentMethod.getPaymentMethod())) {
            // A configuration lookup that fails or returns null counts as false through
            // resolveOrElse.
            Boolean enabled = ObjectUtils.resolveOrElse(this::isWebProcessorEnabledForAdd, false);
            if (enabled) {
                PersonaInfo persona = ProfileUtils.getActivePersona();
                if (persona == null) {
                    // Returns before the overlay is shown, so the screen stays usable.
                    logger.error("mustn't attempt to add CC payment method without persona");
                    return;
                }
                progressLayout.setVisibility(View.VISIBLE);
                // The chosen method is passed to the view model together with the active persona's
                // id. The overlay stays visible in bindAccount while the view model reports
                // progress.
                addPaymentViewModel.savePaymentMethodInfo(
                        this,
                        true,
                        null, null,
                        null,
                        null,
                        null,
                        paymentMethod,
                        persona.getPersonaId(),
                        paymentProvider,
                        true);

            } else {
                openEditPaymentMethod(paymentMethod);
            }
        }
    }

    @Override
    public void onAddCard() {
        Boolean enabled = ObjectUtils.resolveOrElse(this::isWebProcessorEnabled, false);
        if (enabled) {
            PersonaInfo persona = ProfileUtils.getActivePersona();

            if (persona == null) {
                logger.error("mustn't attempt to add a card without persona");
                return;
            }

            progressLayout.setVisibility(View.VISIBLE);
            addPaymentViewModel.savePaymentMethodInfo(
                    this,
                    false,
                    null, null,
                    null,
                    null,
                    null,
                    null,
                    persona.getPersonaId(),
                    paymentProvider,
                    true);
        } else {
            BasePaymentMethodsActivityKt.launchPaymentMethodEditor(this);
        }
    }

    private Boolean isWebProcessorEnabled() {
        return getLocalRiderConfigurationRepository().getAppConfigurationMap().isWebPaymentProcessor();
    }

    private Boolean isWebProcessorEnabledForAdd() {
        return getLocalRiderConfigurationRepository().getAppConfigurationMap().isWebPaymentProcessor();
    }

    private void openEditPaymentMethod(PaymentMethodDetails paymentMethod) {
        // 4: request code of the edit payment method screen
        startActivityForResultWithAnimation(
                EditPaymentMethodsActivityKt.createIntentForPaymentMethod(this, paymentMethod, null, accountResponse, commuterBenefitBins),
                4);
    }

    /**
     * The same message is shown for every type passed in, including Google Pay from
     * onAddPaymentMethod.
     */
    private void showApplePayUnsupported(@NonNull PaymentMethodType paymentMethod) {
        String errorMessage = getString(R.string.pm_cant_switch_to_apple_pay);
        DialogUtils.showAlert(this, errorMessage);
    }

    /**
     * Records a successful add, sets the toast flag and blocks the list until the next bind. When
     * method details are present they become the persona default, which fetches the account;
     * refreshAccount then runs anyway, so two fetches can be in flight and whichever binds last
     * decides the list.
     */
    protected void onWebCardAdded(AddEditCreditCardResponse card) {
        UserEngagementTracking.trackEvent(
                new AddPaymentCardAnalyticsEvent(
                        false,
                        ObjectUtils.resolveOrElse(() -> card.getCreditCard().isCommuterBenefit(), false),
                        "Success",
                        "onSuccess",
                        "",
                        "",
                        ObjectUtils.resolveOrElse(() -> card.getCreditCard().getLastFourDigits(), ""),
                        "Billing",
                        AccessFromScreenEnum.Billing,
                        null,
                        true,
                        ObjectUtils.resolveOrElse(() -> !TextUtils.isEmpty(card.getCreditCard().getBillingZip()),false),
                        ObjectUtils.resolveOrElse(() -> card.getCreditCard().getBillingZip(),"null")
                )
        );
        resultPending = true;
        setListEnabled(false);
        if (card != null && card.getPaymentMethodDetails() != null) {
            selectPaymentMethod(card.getPaymentMethodDetails(), false);
        }
        refreshAccount(true, new RequestFailureInvestigation(getClass(), "onAddPaymentResultFromWeb"));
    }

    /**
     * Same analytics and toast flag as onWebCardAdded, but without changing the default; a single
     * account refresh rebinds the list.
     */
    protected void onEditPaymentResult(AddEditCreditCardResponse card) {

        UserEngagementTracking.trackEvent(
                new AddPaymentCardAnalyticsEvent(
                        false,
                        ObjectUtils.resolveOrElse(() -> card.getCreditCard().isCommuterBenefit(), false),
                        "Success",
                        "onSuccess",
                        "",
                        "",
                        ObjectUtils.resolveOrElse(() -> card.getCreditCard().getLastFourDigits(), ""),
                        "Billing",
                        AccessFromScreenEnum.Billing,
                        null,
                        true,
                        ObjectUtils.resolveOrElse(() -> !TextUtils.isEmpty(card.getCreditCard().getBillingZip()),false),
                        ObjectUtils.resolveOrElse(() -> card.getCreditCard().getBillingZip(),"null")
                )
        );
        resultPending = true;
        setListEnabled(false);
        refreshAccount(true, new RequestFailureInvestigation(getClass(), "onEditPaymentResultFromWeb"));
    }

    @Override
    public void applyWindowInsets(Insets insets) {
        View root = findViewById(R.id.activityRootView);
        // The top inset goes on the toolbar and the bottom inset on the root view; side insets are
        // ignored.
        toolbar.setPadding(0, insets.top, 0, 0);

        root.setPadding(0, 0, 0, insets.bottom);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the edit screen's code 4 is handled here. An OK result with data goes to
        // onEditCardResult, and a non-OK result carrying an error extra is rethrown so the catch
        // clauses pick the handling by type.
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    AddEditCreditCardResponse card = (AddEditCreditCardResponse) data.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD");
                    onEditCardResult(data, card);
                }
            } else if (data != null && data.hasExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_ERROR")) {
                try {
                    throw (APIError) data.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_ERROR");
                } catch (CardDoesNotBelongToRiderError cardDoesNotBelongToRiderError) {
                    logger.warning(cardDoesNotBelongToRiderError.getMessage());
                    // Reload the account to check whether the original card is still there
                    if (data.hasExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_ORIGIN_CARD")) {
                        PaymentMethodDetails originCard = (PaymentMethodDetails) data.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_ORIGIN_CARD");
                        if (originCard != null) {
                            fetchAccount(true, account -> onCardOwnershipResponse(originCard, cardDoesNotBelongToRiderError, account), null, new RequestFailureInvestigation(getClass(), "onActivityResult"));
                        }
                    }
                } catch (AuthError authError) {
                    AuthErrorHandler.handleLogout(this, authError);
                } catch (TException tException) {
                    DialogUtils.showAlert(this, tException.getMessage());
                } catch (APIError apiError) {
                    showApiError(apiError, null);
                }
            }
        }
        // super always runs, so other request codes such as the 9000 resolution reach the base
        // class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An empty account does nothing, with no dialog. A credit card with the same last four digits,
     * or any method with the same id, counts as a match and rebinds; for example, a listed card
     * ending in the same four digits matches even if its id changed. With no match, the original
     * ownership error is shown.
     */
    private void onCardOwnershipResponse(PaymentMethodDetails originCard, CardDoesNotBelongToRiderError apiError, GetAccountResponse accountResponse) {
        if (accountResponse.getRiderAccount().getPaymentMethodDetails() == null || accountResponse.getRiderAccount().getPaymentMethodDetails().isEmpty()) {
            return;
        }

        for (PaymentMethodDetails pm : accountResponse.getRiderAccount().getPaymentMethodDetails()) {
            if ((PaymentMethodType.CREDIT_CARD.equals(pm.getPaymentMethod()) && pm.getViewableCardDetails().getLastFourDigits().equals(originCard.getViewableCardDetails().getLastFourDigits()))
                    || pm.getId().equals(originCard.getId())) {
                bindAccount(accountResponse);
                return;
            }
        }

        DialogUtils.showAlert(this, apiError.getMessage());
    }

    /**
     * Used for the auto-refill request. On errors other than AuthError, dismissing the dialog
     * continues to the auto-renew prompt, so a failed refill still leads to the renew question.
     */
    private class RetryErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handleLogout(BasePaymentMethodsActivity.this, e);
            } catch (APIError e) {
                showApiError(e, (dialog, which) -> checkAutoRenewPrompt(BasePaymentMethodsActivity.this));
            }

            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Used for the commuter-benefit request; it shows the error and hides the overlay.
     */
    private class ErrorToastListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handleLogout(BasePaymentMethodsActivity.this, e);
            } catch (APIError e) {
                showApiError(e, null);
            }

            progressLayout.setVisibility(View.GONE);
        }
    }

    private void finishOnViaPassCancel(DialogInterface dialog, int i) {
        finish();
    }

    /**
     * When offline it shows a dialog that closes the screen. Otherwise it tracks enable or
     * disable, shows the overlay and sends the refill setting; success continues to the auto-renew
     * prompt.
     */
    private void setCreditCardAutoRefill(final boolean autoRefill) {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionErrorWithListener(((this)), (dialog, i) -> finishOnViaPassCancel(dialog, i));
            return;
        }

        eventTracker.trackEvent(new LegacyAnalyticsEvent(autoRefill ? "enable_ride_credit_auto_refill" : "disable_ride_credit_auto_refill",
                EventType.Other, new HashMap<String, String>() {{
            // ride_id is the current ride id when present and the text "null" otherwise.
            put("ride_id", rideRepository != null && rideRepository.getRideId().isPresent() ? String.valueOf( rideRepository.getRideId().orElse(null)) :  "null");
        }}));

        progressLayout.setVisibility(View.VISIBLE);
        new SetAutoRefillRequest(getCredentials(), getCityId(), autoRefill, getClientDetails(),
                null,
                (autoRefillResponse) -> onAutoRefillSuccess(autoRefillResponse),
                new RetryErrorListener()).send();
    }

    /**
     * Chains into the auto-renew prompt, which is how refreshAfterDefaultChange reaches both
     * prompts when the refill prompt was shown.
     */
    private void onAutoRefillSuccess(SetAutoRefillResponse response) {
        updateRiderAccount(response.getRiderAccount());
        progressLayout.setVisibility(View.GONE);
        promptAutoRenewForNewDefault();
    }

    /**
     * Same pattern as setCreditCardAutoRefill for the auto-renew setting; failures go to
     * handleUpdateError.
     */
    private void setViaPassAutoRenew(final boolean autoRenew) {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionErrorWithListener(this, (dialog, i) -> finishOnDialogCancel(dialog, i));
            return;
        }

        eventTracker.trackEvent(new LegacyAnalyticsEvent(autoRenew ? "enable_via_pass_auto_renew" : "disable_via_pass_auto_renew",
                EventType.Other, new HashMap<String, String>() {{
            put("ride_id", rideRepository != null && rideRepository.getRideId().isPresent() ? String.valueOf( rideRepository.getRideId().orElse(null)) :  "null");
        }}));

        progressLayout.setVisibility(View.VISIBLE);
        new AutoRenewRequest(getCredentials(), autoRenew, getCityId(), getClientDetails(),
                (setAutoRenewResponse) -> onAutoRenewSuccess(setAutoRenewResponse),
                (error) -> handleUpdateError(error)).send();
    }

    /**
     * Last step of the default-change chain: ChangePaymentMethodActivity closes after a successful
     * renew update.
     */
    private void onAutoRenewSuccess(SetAutoRenewResponse response) {
        updateRiderAccount(response.getRiderAccount());
        progressLayout.setVisibility(View.GONE);
        if (this instanceof ChangePaymentMethodActivity) {
            finish();
        }
    }

    /**
     * ChangePaymentMethodActivity closes even when the update fails. The overlay is hidden first
     * so finish() is not refused.
     */
    private void handleUpdateError(APIError apiError) {
        try {
            throw apiError;
        } catch (AuthError authError) {
            AuthErrorHandler.handleLogout(this, authError);
        } catch (APIError otherError) {
            showApiError(otherError, null);
        }

        progressLayout.setVisibility(View.GONE);
        if (this instanceof ChangePaymentMethodActivity) {
            finish();
        }
    }

    private void finishOnDialogCancel(DialogInterface dialog, int i) {
        finish();
    }

    /**
     * Applies only when an account has already been bound. It replaces the rider account and sorts
     * its methods by ascending id, but does not rebuild the adapter.
     */
    private void updateRiderAccount(RiderAccount riderAccount) {
        if (accountResponse != null && riderAccount != null) {
            accountResponse.setRiderAccount(riderAccount);
    
            Collections.sort(accountResponse.getRiderAccount().getPaymentMethodDetails(), (l, r) -> Long.valueOf(l.getId() - r.getId()).intValue());
        }
    }

    /**
     * Fetches without sending the account event, unlike the refreshes that follow user actions.
     */
    private void onApiClientConnected(boolean firstConnection) {
        refreshAccount(false, new RequestFailureInvestigation(getClass(), "onApiClientConnected"));
    }

    private void onApiClientConnectionFailed(boolean firstConnection) {
        refreshAccount(false, new RequestFailureInvestigation(getClass(), "onApiClientConnectionFailed"));
    }

    /**
     * Records a "Fail" default-change event only when analytics are requested and the method has
     * card details. It then dispatches the error by type, sends billing analytics with the
     * message, and restores the overlay and list.
     */
    private void onSetDefaultError(boolean withAnalytics, final PaymentMethodDetails paymentMethod, final APIError error) {
        if (withAnalytics && paymentMethod.getViewableCardDetails() != null) {
            AnalyticsEntryPoint.get().analyticsTracker().trackEvent(new DefaultCardChangeAnalyticsEvent(paymentMethod.getViewableCardDetails().getLastFourDigits(),
                    paymentMethod.getViewableCardDetails().isCommuterBenefit(),
                    paymentMethod.getName(),
                    "Fail",
                    personaInfo,
                    updatedProfileId,
                    updatedPaymentMethodId));
        }

        String errorMessage = "";
        try {
            throw error;
        } catch (AuthError e) {
            AuthErrorHandler.handleLogout(this, e);
            errorMessage = e.getMessage();
        } catch (APIError e) {
            showApiError(e, null);
            errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
        } catch (Throwable e) {
            errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
        }

        eventTracker.trackEvent(new BillingAnalyticsEvent(PaymentMethodActionType.SetAsDefault,
                errorMessage,
                paymentMethod.getPaymentMethod().getServerName(),
                paymentMethod.getName(),
                paymentMethod.getConfigId()));

        progressLayout.setVisibility(View.GONE);
        setListEnabled(true);
    }

    /**
     * Restores the overlay and list, then marks and sends the card event when one exists.
     */
    private void onCardActionFailed(final CardActionEvent cardEvent) {
        progressLayout.setVisibility(View.GONE);
        setListEnabled(true);
        if (cardEvent != null) {
            cardEvent.markFinished();
            cardEvent.setSuccess(true);
            AnalyticsEntryPoint.get().analyticsTracker().trackEvent(cardEvent);
        }
    }

    public void selectPaymentMethod(PaymentMethodDetails paymentMethod, boolean withAnalytics) {
        // Passes no billing address, so the request carries no nonce.
        updatePersonaDefaultPaymentMethod(paymentMethod, null, withAnalytics);
    }

    /**
     * The auto-refill prompt takes precedence. When it is shown, the auto-renew prompt comes later
     * through onAutoRefillSuccess or RetryErrorListener; for example, a persona with both flags
     * sees the refill dialog and, after that request, the renew dialog.
     */
    protected void refreshAfterDefaultChange() {
        boolean autoRefillPmt = promptAutoRefillForNewDefault();
        if (!autoRefillPmt) {
            promptAutoRenewForNewDefault();
        }
    }

    /**
     * Returns whether the dialog was shown. Either answer sends an auto-renew request, true or
     * false. When no prompt is needed, ChangePaymentMethodActivity closes here.
     */
    private boolean promptAutoRenewForNewDefault() {
        PersonaInfo updatedPersona = personaInfo != null ? ProfileUtils.findPersonaById(personaInfo.getPersonaId()) : null;
        if (updatedPersona == null) {
            updatedPersona = ProfileUtils.getActivePersona();
        }

        if (updatedPersona != null && updatedPersona.isAutorenew()) {
            DialogUtils.showDialogWithButtons(this,
                    getString(R.string.edit_card_enable_autorenew_viapass_for_new_default, ViapassNameProvider.getViapassName(accountDataManager.getData().getValue())),
                    getString(via.rider.infra.R.string.yes),
                    (dialog, which) -> onAutoRenewYes(dialog, which),
                    getString(via.rider.infra.R.string.no),
                    (dialog, which) -> onAutoRenewNo(dialog, which),
                    false);
            return true;
        } else {
            if (this instanceof ChangePaymentMethodActivity) {
                finish();
            }
            return false;
        }
    }

    private void onAutoRenewYes(DialogInterface dialog, int which) {
        logger.debug("enable auto renew - yes");
        setViaPassAutoRenew(true);
    }

    private void onAutoRenewNo(DialogInterface dialog, int which) {
        logger.debug("enable auto renew - no");
        setViaPassAutoRenew(false);
    }

    /**
     * Returns true when the dialog is shown; both answers send a refill request, which then
     * continues to the auto-renew prompt.
     */
    private boolean promptAutoRefillForNewDefault() {
        PersonaInfo updatedPersona = personaInfo != null ? ProfileUtils.findPersonaById(personaInfo.getPersonaId()) : null;
        if (updatedPersona == null)
            updatedPersona = ProfileUtils.getActivePersona();

        if (updatedPersona != null && updatedPersona.isAutorefill()) {
            DialogUtils.showDialogWithButtons(this,
                    getString(R.string.edit_card_enable_autorefill_for_new_default),
                    getString(via.rider.infra.R.string.yes),
                    (dialog, which) -> onAutoRefillYes(dialog, which),
                    getString(via.rider.infra.R.string.no),
                    (dialog, which) -> onAutoRefillNo(dialog, which),
                    false);
            return true;
        }
        return false;
    }

    private void onAutoRefillYes(DialogInterface dialog, int which) {
        logger.debug("enable auto refill - yes");
        setCreditCardAutoRefill(true);
    }

    private void onAutoRefillNo(DialogInterface dialog, int which) {
        logger.debug("enable auto refill - no");
        setCreditCardAutoRefill(false);
    }

    private class AccountResponseListener implements ResponseListener<GetAccountResponse> {
        public AccountResponseListener() {}

        @Override
        public void onResponse(GetAccountResponse response) {
            // The response is posted on the app event bus before this screen binds it.
            ViaRiderApplication.getInstance2().getEventBus().post(response);
            bindAccount(response);
        }
    }

    @Override
    public void finish() {
        // Any finish() call while the overlay is visible is dropped, not deferred, so callers must
        // hide the overlay first.
        if (progressLayout.getVisibility() == View.VISIBLE) {
            logger.debug("Progress is shown");
            return;
        }

        super.finish();
    }

    /**
     * When offline it shows an error. The persona from the intent wins over the active one.
     * Nothing happens, not even the overlay, when no persona or no method is available.
     */
    private void updatePersonaDefaultPaymentMethod(PaymentMethodDetails pm, String billingAddress, final boolean withAnalytics) {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionError(this);
            return;
        }

        // persona info received to the activity has preference
        PersonaInfo currentPersona = ProfileUtils.getActivePersona();
        currentPersona = personaInfo != null ? personaInfo : currentPersona != null ? currentPersona : null;

        if (currentPersona != null && pm != null) {
            // Reset default ID if unchanged
            Long defaultId = pm.getId().equals(currentPersona.getDefaultPaymentMethodId()) ? null : pm.getId();
            progressLayout.setVisibility(View.VISIBLE);
            NonceDetails nonceDetails = null;
            PersonaInfo persona = new PersonaInfo(currentPersona.getPersonaId(), currentPersona.getEmail(), defaultId, currentPersona.getPersonaType(), currentPersona.isAutorenew(), currentPersona.isAutorefill());

            // Captured before sending so both the success and the failure analytics report the
            // previous and requested ids.
            updatedProfileId = ProfileUtils.getDefaultPaymentMethodIdForPersona(currentPersona.getPersonaId());
            updatedPaymentMethodId = pm.getId();

            new UpdatePersonaRequest(getCredentials(), getCityId(), getClientDetails(),
                    persona,
                    !TextUtils.isEmpty(billingAddress) ? new NonceDetails(billingAddress, pm.getPaymentMethod()) : nonceDetails,
                    new ResponseListener<UpdatePersonaResponse>() {
                        @Override
                        public void onResponse(final UpdatePersonaResponse response) {
                            // Only methods with card details produce the success analytics event.
                            if (withAnalytics && pm.getViewableCardDetails() != null) {
                                AnalyticsEntryPoint.get().analyticsTracker().trackEvent(new DefaultCardChangeAnalyticsEvent(pm.getViewableCardDetails().getLastFourDigits(),
                                        pm.getViewableCardDetails().isCommuterBenefit(),
                                        pm.getName(),
                                        "Success",
                                        personaInfo,
                                        updatedProfileId,
                                        updatedPaymentMethodId));
                            }

                            // The selection moves at once, before the account fetch completes and
                            // rebinds the list.
                            updateSelectedCard(pm);
                            fetchAccount(true, account -> onAccountRefreshed(pm, response, account), error -> onAccountError(error), new RequestFailureInvestigation(getClass(), "changeDefaultCard"));
                        }

                        // For credit cards it runs the auto-refill and auto-renew follow-up,
                        // directly or after the server message is dismissed. For other types there
                        // are no prompts, and ChangePaymentMethodActivity closes.
                        private void onAccountRefreshed(PaymentMethodDetails pm, UpdatePersonaResponse response, GetAccountResponse account) {
                            bindAccount(account);
                            progressLayout.setVisibility(View.GONE);
                            if (PaymentMethodType.CREDIT_CARD.equals(pm.getPaymentMethod())) {
                                if (TextUtils.isEmpty(response.getMessage())) {
                                    refreshAfterDefaultChange();
                                } else {
                                    DialogUtils.showAlertWithListener(BasePaymentMethodsActivity.this, response.getMessage(), (dialog, which) -> onAcknowledged(dialog, which));
                                }
                            } else if (BasePaymentMethodsActivity.this instanceof ChangePaymentMethodActivity) {
                                finish();
                            }
                        }

                        private void onAcknowledged(DialogInterface dialog, int which) {
                            refreshAfterDefaultChange();
                        }

                        // fetchAccount wraps this listener, so after it runs, ErrorListenerWrapper
                        // also hides the overlay, re-enables the list and handles the error.
                        private void onAccountError(APIError error) {
                            try {
                                throw error;
                            } catch (AuthError e) {
                                AuthErrorHandler.handleLogout(BasePaymentMethodsActivity.this, e);
                            } catch (APIError e) {
                                showApiError(e, null);
                            }

                            progressLayout.setVisibility(View.GONE);
                        }
                    },
                    (APIError error) -> onSetDefaultError(withAnalytics, pm, error))
                    .send();
        }
    }

    /**
     * Lets inner classes and subclasses reach the private setListEnabled through an instance.
     */
    protected static void setProgressEnabled(BasePaymentMethodsActivity context, boolean enabled) {
        context.setListEnabled(enabled);
    }

    /**
     * Returns whether the auto-renew dialog was shown; RetryErrorListener calls it after an
     * auto-refill error is dismissed.
     */
    protected static boolean checkAutoRenewPrompt(BasePaymentMethodsActivity basePaymentMethodsActivity) {
        return basePaymentMethodsActivity.promptAutoRenewForNewDefault();
    }
}
