/*
 * Drives sign-up payment as a chain of callbacks. The loaded method list wires the save buttons. A
 * save builds the method through the view model, and that callback creates the account. The
 * account callback loads account and city before opening home. The submitting flag and
 * selectedPaymentMethod are the shared state: the first blocks a second submit while the chain
 * runs, and the error handlers clear it so the rider can retry.
 */
package via.rider.features.signup;

import javax.inject.Inject;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import java.io.Serializable;
import java.util.List;

import hinwech.neumunster.R;
import kotlin.Unit;
import via.analytics.tracker.base.AnalyticsTracker;
import via.rider.activities.BasePaymentActivity;
import via.rider.common.accessibility.interactors.LoadingAccessibilityAnnouncer;
import via.rider.components.payment.addpaymentmethod.AvailablePaymentMethodsView;
import via.rider.components.payment.addpaymentmethod.PaymentMethodSelectionListener;
import via.rider.components.payment.creditcard.CreditCard;
import via.rider.components.payment.creditcard.CreditCardFormView;
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase;
import via.rider.features.authentication.signup.data.network.model.CreateAccountResponse;
import via.rider.features.payments.providers.PaymentClientsContainer;
import via.rider.features.payments.usecase.AddPaymentMethodErrorHandlingUseCase;
import via.rider.features.signup.usecase.GetAccountAndCityAfterSignupUseCase;
import via.rider.features.signup.viemodel.AddPaymentMethodOnSignupViewModel;
import via.rider.features.user_engagement.core.UserEngagementTracker;
import via.rider.frontend.entity.location.ViaLatLng;
import via.rider.frontend.entity.payment.BillingType;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.infra.frontend.error.APIError;
import via.rider.managers.BaseServerSettings;
import via.rider.model.AccountInfoParcel;
import via.rider.util.DialogUtils;
import via.rider.util.ViaLocationProvider;

/**
 * The payment step of sign-up: lists the methods the rider may add, builds the chosen one and then
 * creates the account with it; on success the rider lands on the home screen. The details typed on
 * the sign-up screen come in the extras given to createIntent.
 */
public abstract class AddPaymentMethodOnSignupActivity extends SignupActivityBase implements PaymentMethodSelectionListener {
    /**
     * These keys are matched by exact text against the extras passed to createIntent. Account info
     * is read as an object; rider info and billing type are read as Serializable values.
     */
    private static final String EXTRA_ACCOUNT_INFO = "via.rider.activities.CreditCardActivity.ACCOUNT_INFO";
    private static final String EXTRA_RIDER_INFO = "via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT";
    private static final String EXTRA_BILLING_TYPE = "via.rider.activities.EnterVerificationCodeActivity.EXTRA_BILLING_TYPE";
    /**
     * The promo code is read as a string and may be absent, in which case null goes to the view
     * model.
     */
    private static final String EXTRA_PROMO_CODE = "via.rider.activities.CreditCardActivity.EXTRA_PROMO_CODE";

    @Inject
    AnalyticsTracker analyticsTracker;
    /**
     * Null-checked in setLoadingVisible, so the progress view still toggles when this field is not
     * injected.
     */
    @Inject
    LoadingAccessibilityAnnouncer accessibilityInteractor;
    @Inject
    UserEngagementTracker engagementTracker;
    @Inject
    IsUserJwtAuthenticatedUseCase authTokenProvider;
    /**
     * Its callback is the only path to openHome after the account is created.
     */
    @Inject
    GetAccountAndCityAfterSignupUseCase getAccountAndCityUseCase;
    @Inject
    PaymentClientsContainer paymentProviders;
    /**
     * May be null, in which case createAccount creates the account with no location.
     */
    @Inject
    ViaLocationProvider locationProvider;

    protected AddPaymentMethodOnSignupViewModel viewModel;
    protected AvailablePaymentMethodsView paymentMethodsView;
    protected View progressLayout;
    /**
     * Set only by an active selection and cleared when the server drops that method. An inactive
     * selection disables save but keeps the earlier value.
     */
    @Nullable
    protected PaymentMethodInfo selectedPaymentMethod;
    /**
     * True from the start of a submit until an error handler clears it; while true, further save
     * taps are ignored.
     */
    private boolean submitting;

    /**
     * Package-private, so only classes in this package can extend it.
     */
    AddPaymentMethodOnSignupActivity() {
        super();
    }

    /** Opens the payment step with the sign-up screen's extras (account info, rider info, billing type). */
    public static Intent createIntent(Context context, @Nullable Bundle extras) {
        // Targets the concrete AddPaymentMethodOnSignupActivityKt, since this class is abstract.
        // Null extras give an intent with none, and getAccountInfo then yields null.
        Intent intent = new Intent(context, AddPaymentMethodOnSignupActivityKt.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from this activity's ViewModelProvider, so the same view model survives a
        // configuration change.
        viewModel = new ViewModelProvider(this).get(AddPaymentMethodOnSignupViewModel.class);
        paymentMethodsView = findViewById(R.id.paymentMethodsView);
        progressLayout = findViewById(R.id.progress_layout);
        // Progress shows from creation until onPaymentMethodsLoaded receives a non-null list.
        setLoadingVisible(true);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.add_payment_method_on_signup_activity;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    public PaymentClientsContainer getPaymentClientsContainer() {
        return paymentProviders;
    }

    public AvailablePaymentMethodsView getPaymentMethodsView() {
        return paymentMethodsView;
    }

    @Nullable
    public PaymentMethodInfo getSelectedPaymentMethod() {
        return selectedPaymentMethod;
    }

    /**
     * Lets subclasses read and reset the guard that submitSelectedPaymentMethod checks.
     */
    public boolean isSubmitting() {
        return submitting;
    }

    public void setSubmitting(boolean submitting) {
        this.submitting = submitting;
    }

    /** Shows or hides the blocking progress and announces it to accessibility services. */
    public void setLoadingVisible(boolean visible) {
        // Before onCreate finds the view, progressLayout is null and the call does nothing.
        if (progressLayout != null) {
            progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (accessibilityInteractor != null) {
                accessibilityInteractor.announceLoading(progressLayout, visible);
            }
        }
    }

    /** Lists the methods and wires each save button to submit the selected one. A null list is a load still running. */
    protected void onPaymentMethodsLoaded(@Nullable List<PaymentMethodInfo> paymentMethods) {
        if (paymentMethods == null) {
            return;
        }
        setLoadingVisible(false);
        paymentMethodsView.setPaymentMethods(paymentMethods, this, null, null);
        // Each load walks the tree again. setOnClickListener replaces any earlier listener, so
        // reloading the list does not stack handlers.
        wireSaveButtons(paymentMethodsView);
    }

    /**
     * A depth-first walk of the whole subtree. Every view with the btnSave id, at any depth and
     * however many there are, gets the same submit listener.
     */
    private void wireSaveButtons(View view) {
        if (view.getId() == R.id.btnSave) {
            view.setOnClickListener(v -> submitSelectedPaymentMethod());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                wireSaveButtons(group.getChildAt(i));
            }
        }
    }

    @Override
    public void onPaymentMethodSelected(@NonNull PaymentMethodInfo paymentMethodInfo, boolean isActive) {
        if (isActive) {
            selectedPaymentMethod = paymentMethodInfo;
        }
        // Save stays enabled only while the latest selection is active.
        paymentMethodsView.setSaveButtonEnabled(isActive);
    }

    /** Builds the selected method (tokenizing a card through its provider); the account is created once it is ready. */
    protected void submitSelectedPaymentMethod() {
        PaymentMethodInfo paymentMethod = selectedPaymentMethod;
        // Re-entry guard: a tap while a submit is running, or with nothing selected, does nothing.
        if (submitting || paymentMethod == null) {
            return;
        }
        CreditCard creditCard = null;
        // Only card methods read the form; other types go on with a null card.
        if (paymentMethod.getPaymentMethodType() == PaymentMethodType.CREDIT_CARD) {
            CreditCardFormView creditCardView = paymentMethodsView.getCreditCardView();
            creditCard = creditCardView != null ? creditCardView.getCreditCard() : null;
            // A missing card view, or one that yields no card, is treated the same as invalid
            // input.
            if (creditCard == null || !creditCard.isValid()) {
                DialogUtils.showAlert(this, getString(R.string.error_invalid_credit_card));
                return;
            }
        }
        // Checked before submitting is set, so this and the card check leave the rider free to try
        // again.
        AccountInfoParcel accountInfo = getAccountInfo();
        if (accountInfo == null) {
            DialogUtils.showAlert(this, getString(R.string.addPaymentMethodGeneralErrorMessage));
            return;
        }
        // Set before the asynchronous build so taps during it are ignored. onError,
        // onCreateAccountError and the missing-rider path in createAccount clear it again.
        submitting = true;
        // The optional flag is true only when the billing-type extra equals BillingType.OPTIONAL;
        // an absent extra gives false.
        viewModel.createPaymentMethodForSignup(this, paymentProviders, accountInfo, getIntent().getStringExtra(EXTRA_PROMO_CODE),
                paymentMethod, creditCard, null, getIntent().getSerializableExtra(EXTRA_BILLING_TYPE) == BillingType.OPTIONAL,
                paymentMethodForInit -> {
                    createAccount(paymentMethodForInit);
                    // The callback is a Kotlin function type seen from Java, so it must return
                    // Unit.INSTANCE.
                    return Unit.INSTANCE;
                }, false);
    }

    @Nullable
    private AccountInfoParcel getAccountInfo() {
        // getExtras is null for an intent with no extras, and a value of another type is ignored.
        // Both cases give null.
        Object accountInfo = getIntent().getExtras() != null ? getIntent().getExtras().get(EXTRA_ACCOUNT_INFO) : null;
        return accountInfo instanceof AccountInfoParcel ? (AccountInfoParcel) accountInfo : null;
    }

    @Nullable
    private RiderInfo getRiderInfo() {
        Serializable riderInfo = getIntent().getSerializableExtra(EXTRA_RIDER_INFO);
        // A missing rider-info extra, or one of another type, gives null, which createAccount
        // reports as a general error.
        return riderInfo instanceof RiderInfo ? (RiderInfo) riderInfo : null;
    }

    /** Creates the account with the built method (null when the rider skipped billing) at the rider's last location. */
    private void createAccount(@Nullable PaymentMethodForInit paymentMethodForInit) {
        RiderInfo riderInfo = getRiderInfo();
        if (riderInfo == null) {
            submitting = false;
            DialogUtils.showAlert(this, getString(R.string.addPaymentMethodGeneralErrorMessage));
            return;
        }
        // The method built in the previous step, or null, is attached to the rider info before it
        // is sent.
        riderInfo.setPaymentMethodForInit(paymentMethodForInit);
        // A missing provider or no known fix means the account is created with a null location.
        Location location = locationProvider != null ? locationProvider.getLocation() : null;
        ViaLatLng latLng = location != null ? new ViaLatLng(location.getLatitude(), location.getLongitude()) : null;
        // Progress shows from here until onCreateAccountError hides it or home replaces the
        // screen.
        setLoadingVisible(true);
        viewModel.createAccount(riderInfo, latLng,
                response -> onAccountCreated(response, latLng),
                this::onCreateAccountError);
    }

    private void onAccountCreated(CreateAccountResponse response, @Nullable ViaLatLng location) {
        // The city is looked up at the same location the account was created with. openHome runs
        // only when the use case calls back.
        getAccountAndCityUseCase.invoke(location, accountAndCityResult -> {
            openHome(response);
            return Unit.INSTANCE;
        });
    }

    private void onCreateAccountError(APIError error) {
        submitting = false;
        setLoadingVisible(false);
        // An empty or null server message falls back to the generic text.
        String message = error.getMessage();
        DialogUtils.showAlert(this, TextUtils.isEmpty(message) ? getString(R.string.addPaymentMethodGeneralErrorMessage) : message);
    }

    /** Home replaces the whole sign-up task, so Back from home does not come back here. */
    private void openHome(CreateAccountResponse response) {
        // The home screen class comes from the server settings for this context, not from a fixed
        // class.
        Intent intent = new Intent(this, BaseServerSettings.getInstance(this).getHomeActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The welcome-message extra is added only when the server sent non-empty text.
        if (!TextUtils.isEmpty(response.getMessage())) {
            intent.putExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA", response.getMessage());
        }
        startActivity(intent);
        finish();
    }

    /** A failure of the view model: progress goes, the rider may submit again, and the error is shown. */
    protected void onError(@Nullable Throwable error) {
        // A null error is ignored and leaves submitting and progress as they are.
        if (error == null) {
            return;
        }
        submitting = false;
        setLoadingVisible(false);
        new AddPaymentMethodErrorHandlingUseCase(analyticsTracker)
                .handleError(error, this, AddPaymentMethodErrorHandlingUseCase.AddPaymentFromScreen.Signup);
    }

    /**
     * Shows the generic alert without touching submitting or progress.
     */
    protected void showCreateCreditCardErrorDialog() {
        DialogUtils.showAlert(this, getString(R.string.addPaymentMethodGeneralErrorMessage));
    }

    /** The server did not keep the method: the rider is told and the method is deselected so it can be entered again. */
    protected void onSetAcountAddressDoesntMatch(@NonNull PaymentMethodInfo deletedPaymentMethod) {
        // Deselects only when the dropped method equals the selected one; the alert shows either
        // way.
        if (deletedPaymentMethod.equals(selectedPaymentMethod)) {
            selectedPaymentMethod = null;
            paymentMethodsView.setSaveButtonEnabled(false);
        }
        DialogUtils.showAlert(this, getString(R.string.signup_payment_address_doesnt_match));
    }
}
