/*
 * The screen loads the rider account on create and puts either an ActiveSubscriptionFragment or a
 * SubscriptionsListFragment into the fragment container. The AutoRenewListener and
 * PurchaseListener callbacks drive the rest. A toggled auto-renew reloads the account. A chosen
 * option runs confirmPaymentUseCase on IO, returns to the UI thread with the nonce and sends a
 * PurchaseRequest. The flags purchaseInProgress and purchaseEnabled gate new purchases, and both
 * purchase outcomes clear the first flag and hide the progress layout.
 */
package via.rider.activities;

import javax.inject.Inject;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import hinwech.neumunster.R;
import kotlin.Unit;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.features.payments.providers.PaymentClientsContainer;
import via.rider.features.payments.usecase.ConfirmPaymentUseCase;
import via.rider.features.support.SupportEmailSender;
import via.rider.fragments.ActiveSubscriptionFragment;
import via.rider.fragments.SubscriptionsListFragment;
import via.rider.frontend.entity.payment.NonceDetails;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.frontend.entity.purchase.SubscriptionPurchaseOption;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.request.PurchaseRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.MakePurchaseResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.interfaces.AutoRenewListener;
import via.rider.interfaces.PurchaseListener;
import via.rider.model.payments.PaymentRequest;
import via.rider.util.DialogUtils;
import via.rider.util.ProfileUtils;

/**
 * The pass screen. With an active subscription it shows that subscription (and its auto-renew
 * toggle); otherwise it lists the subscriptions the rider can buy. A purchase first confirms the
 * payment with the active payment method and then sends the purchase with the resulting nonce.
 */
public class ViaPassActivity extends ViaPassInjectionActivity implements AutoRenewListener, PurchaseListener {
    private static final ViaLogger logger = ViaLogger.getLogger(ViaPassActivity.class);

    /**
     * Used only in onPurchaseOptionSelected, to confirm the payment before any purchase request is
     * sent.
     */
    @Inject
    protected ConfirmPaymentUseCase confirmPaymentUseCase;
    /**
     * Used only by onContactSupport, which a failed purchase offers.
     */
    @Inject
    protected SupportEmailSender supportEmailSender;
    /**
     * Passed to confirmPaymentUseCase as the payment clients the confirmation runs with.
     */
    @Inject
    protected PaymentClientsContainer paymentProvider;

    /**
     * Looked up in onCreate; findViewById may return null, which setProgressVisible tolerates.
     */
    private View progressLayout;
    /** Guards against a second purchase while one is being confirmed or sent. */
    private boolean purchaseInProgress = false;
    /** Only the PERSONAL persona may buy a pass. */
    private boolean purchaseEnabled = true;

    /**
     * Carries no extras, because the screen gets all its data from the account request.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, ViaPassActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressLayout = findViewById(R.id.progress_layout);
        // The container stays empty until the account response picks which fragment to show.
        loadAccount();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.via_pass_activity;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    protected boolean shouldRefreshOnResume() {
        return true;
    }

    @Override
    protected AccessFromScreenEnum getAccessFromScreen() {
        return AccessFromScreenEnum.ViaPassActive;
    }

    @Override
    protected void onProfileVisibilityChanged(boolean isVisible) {
        // The pass screen has no divider or header that depends on the profile section.
    }

    @Override
    public void onPersonaTypeChanged(PersonaType type) {
        // Any type other than PERSONAL, null included, blocks purchases; PERSONAL.equals(null) is
        // false, so a null type cannot throw.
        purchaseEnabled = PersonaType.PERSONAL.equals(type);
    }

    private void setProgressVisible(boolean visible) {
        if (progressLayout != null) {
            progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void loadAccount() {
        setProgressVisible(true);
        // Both callbacks hide the progress shown just above, whichever way the request ends.
        requestAccount(true, this::onAccountLoaded, this::onAccountLoadError,
                new RequestFailureInvestigation(getClass(), "loadAccount"));
    }

    private void onAccountLoadError(APIError error) {
        setProgressVisible(false);
        // The error dialog gets no click action here, unlike a failed purchase.
        showApiError(error, null);
    }

    /**
     * Shows the active subscription if there is one, else the options to buy.
     */
    private void onAccountLoaded(GetAccountResponse response) {
        setProgressVisible(false);
        // The response can arrive after the screen began finishing; no fragment is swapped in
        // then, though the progress is already hidden.
        if (isFinishing()) {
            return;
        }
        RiderAccount account = response.getRiderAccount();
        Fragment fragment;
        // A null account counts as having no subscription, so the rider gets the purchase list.
        if (account != null && account.getActiveSubscription() != null) {
            ActiveSubscriptionFragment activeFragment = new ActiveSubscriptionFragment();
            activeFragment.setSubscription(account.getActiveSubscription());
            activeFragment.setBuySubscriptionInfo(response.getBuySubscriptionInfo());
            PersonaInfo activePersona = ProfileUtils.getActivePersona();
            // The toggle shows checked only if an active persona exists and its isAutorenew is
            // TRUE; a null or false value leaves it unchecked.
            activeFragment.setAutoRenewChecked(activePersona != null && Boolean.TRUE.equals(activePersona.isAutorenew()));
            fragment = activeFragment;
        } else {
            SubscriptionsListFragment listFragment = new SubscriptionsListFragment();
            List<SubscriptionPurchaseOption> options = response.getSubscriptionPurchaseOptions();
            // A null option list becomes an empty one, so the fragment always receives a list; the
            // map argument is always a new empty HashMap.
            listFragment.setOptions(options != null ? options : Collections.emptyList(), new HashMap<>());
            fragment = listFragment;
        }
        // commitAllowingStateLoss lets the swap run even if the response lands after the state was
        // saved; that swap can then be lost on restore.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onAutoRenewToggled() {
        // The server changed the renewal; reload so the screen shows the saved state.
        loadAccount();
    }

    @Override
    public void onPurchaseOptionSelected(@NonNull SubscriptionPurchaseOption option, int position, boolean isAutoRenew) {
        // While a purchase runs, or for a non-PERSONAL persona, a tap does nothing, so a double
        // tap sends one purchase.
        if (purchaseInProgress || !purchaseEnabled) {
            return;
        }
        // When offline, only the connection dialog is shown and purchaseInProgress stays false, so
        // the rider can try again.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionErrorWithListener(this, null);
            return;
        }
        // Set before the async confirmation so taps during it are rejected; onPurchaseSucceeded
        // and onPurchaseFailed clear it.
        purchaseInProgress = true;
        setProgressVisible(true);
        // A null amount is sent as 0 cents; for example, 1999L becomes the int 1999.
        Long amount = option.getAmountToPayInCents();
        confirmPaymentUseCase.executeOnIO(
                this,
                paymentProvider,
                new PaymentRequest(amount != null ? amount.intValue() : 0, option.getCurrency(), isAutoRenew, true),
                PaymentAction.PURCHASE_CREDIT,
                String.valueOf(option.getId()),
                Collections.emptyMap(),
                nonce -> {
                    // Both results are posted to the UI thread before views and flags are touched;
                    // Unit.INSTANCE satisfies the Kotlin function type.
                    runOnUiThread(() -> requestPurchase(option, nonce));
                    return Unit.INSTANCE;
                },
                error -> {
                    runOnUiThread(() -> onPurchaseFailed(error));
                    return Unit.INSTANCE;
                });
    }

    private void requestPurchase(SubscriptionPurchaseOption option, @Nullable NonceDetails nonceDetails) {
        // The nonce from the confirmation, which may be null, is sent as is; the option's id names
        // the pass being bought.
        new PurchaseRequest(
                getCredentials(),
                getCityId(),
                null,
                option.getId(),
                getClientDetails(),
                nonceDetails,
                this::onPurchaseSucceeded,
                this::onPurchaseFailed
        ).send();
    }

    private void onPurchaseSucceeded(MakePurchaseResponse response) {
        purchaseInProgress = false;
        setProgressVisible(false);
        // The alert shows only if the server sent a message; the reload runs either way and
        // replaces the list with the new active subscription.
        if (response.getMessage() != null) {
            DialogUtils.showAlert(this, response.getMessage());
        }
        loadAccount();
    }

    private void onPurchaseFailed(Throwable error) {
        purchaseInProgress = false;
        setProgressVisible(false);
        logger.warning("Pass purchase failed: " + error);
        // The dialog's click listener is onContactSupport, so a click the dialog routes to it
        // starts the support email.
        showApiError(error, (dialog, which) -> onContactSupport());
    }

    /**
     * Offered after a failed purchase: opens an email to support with the app logs.
     */
    private void onContactSupport() {
        try {
            // Both arguments are null here.
            supportEmailSender.sendEmailWithLogs(null, null);
        } catch (ActivityNotFoundException e) {
            // Without an email app the failure is only logged, and the rider sees nothing further.
            logger.warning("No email app to contact support: " + e);
        }
    }
}
