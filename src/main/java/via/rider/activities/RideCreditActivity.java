/*
 * Shows the rider's credit balance, lists the credit packages for sale and lets the rider turn
 * auto-refill on or off. onCreate builds the views and shows a loading state. The account itself
 * is loaded by loadAccount, which runs from the Google API connect or connect-failed callbacks or
 * from result code 22, and AccountResponseListener then fills the screen. A purchase moves from
 * the option tap to a confirm dialog, then to a payment nonce from ConfirmPaymentUseCase, then to
 * PurchaseRequest, and ends with a fresh account fetch. The purchaseInProgress, purchaseEnabled
 * and lowBalance fields, together with ProcessingStateViewModel, keep the taps, the dialogs and
 * the progress overlay in step.
 */
package via.rider.activities;

import javax.inject.Inject;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braintreepayments.api.UserCanceledException;
import com.google.android.gms.common.ConnectionResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import hinwech.neumunster.R;
import kotlin.Unit;

import via.analytics.events.EventType;
import via.analytics.tracker.base.AnalyticsProviderType;
import via.analytics.tracker.event.CustomAnalyticsEvent;
import via.rider.ViaRiderApplication;
import via.rider.adapters.CreditPurchaseAdapter;
import via.rider.analytics.AnalyticsLogger;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.analytics.logs.billing.AutoRefillOpenedEvent;
import via.rider.analytics.logs.billing.BillingOrigin;
import via.rider.analytics.logs.billing.CreditsListEvent;
import via.rider.analytics.logs.billing.PurchaseClickSource;
import via.rider.components.CheckableImageView;
import via.rider.components.CustomLinkerBar;
import via.rider.components.CustomTextView;
import via.rider.features.payments.providers.PaymentClientsContainer;
import via.rider.features.payments.usecase.ConfirmPaymentUseCase;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.frontend.entity.payment.NonceDetails;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.purchase.BuyRidesInfo;
import via.rider.frontend.entity.purchase.CreditPurchaseOption;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.frontend.entity.rider.AccountBalance;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.error.CreditCardInvalid;
import via.rider.frontend.error.PaymentError;
import via.rider.frontend.error.TException;
import via.rider.frontend.network.NetworkResult;
import via.rider.frontend.request.AutoRefillRequest;
import via.rider.frontend.request.PurchaseRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.MakePurchaseResponse;
import via.rider.frontend.response.SetAutoRefillResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.interfaces.GoogleApiConnectionListener;
import androidx.core.util.Consumer;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.ConfigManager;
import via.rider.model.payments.NonceCreationException;
import via.rider.model.payments.PaymentRequest;
import via.rider.model.payments.TechnicalIssueException;
import via.rider.repository.RideCounterRepository;
import via.rider.repository.RideCreditRepository;
import via.rider.account.data_manager.AccountManager;
import via.rider.util.ApiErrorUtils;
import via.rider.util.AnnouncementHandler;
import via.rider.util.DialogUtils;
import via.rider.util.FontUtils;
import via.rider.util.ProfileUtils;
import via.rider.util.ViapassNameProvider;
import via.rider.viewmodel.ProcessingStateViewModel;

/**
 * Activity for displaying and purchasing credit.
 */
public class RideCreditActivity extends RideCreditInjectionActivity implements View.OnClickListener, CreditPurchaseAdapter.OptionClickListener, GoogleApiConnectionListener {
    private final static ViaLogger logger = ViaLogger.getLogger(RideCreditActivity.class);

    /**
     * Cleared after the first account response, so later Google API connect callbacks skip the
     * reload; result code 22 sets it again.
     */
    private boolean needsApiConnect = true;
    /**
     * Guards against a second confirm dialog or purchase; onOptionSelected sets it, and cancel,
     * nonce failure, purchase success or error, onStop and resetScreen clear it.
     */
    private Boolean purchaseInProgress = false;
    /**
     * Set by updateBalanceText when the balance is below 1000.0; onClick uses it to decide whether
     * enabling auto-refill needs a confirmation dialog.
     */
    private Boolean lowBalance = false;
    /**
     * True only while the active persona is PERSONAL; it gates option taps, auto-refill clicks and
     * the adapter's enabled state.
     */
    private boolean purchaseEnabled = true;
    private ProcessingStateViewModel viewModel;
    private CreditPurchaseAdapter purchaseOptionsAdapter;
    private CustomTextView autoRefillHeader;
    private CheckableImageView autoRefillCheckBox;
    private View autoRefillLayout;
    private CustomTextView remainingCreditText;
    private CustomTextView balanceText;
    private View multiCurrencyInfo;
    private RelativeLayout progressLayout;
    private RelativeLayout screenContainer;
    private RecyclerView purchaseOptionsList;
    private CustomTextView autoRefillHelpText;
    private View topDivider;
    private View rootView;
    private RelativeLayout noOptionsHolder;
    private TextView profilesInfoText;
    /**
     * Server-supplied text from BuyRidesInfo; when it is null or empty, auto-refill toggles
     * without the confirmation dialog.
     */
    private String autoRefillConfirmationText;

    private ImageView referFriendsButton;
    private CustomLinkerBar viaPassLinkerBar;
    private RideCreditRepository rideCreditRepository;
    private AccountManager accountDataManager;
    private RideCounterRepository rideCounterRepository;

    /**
     * Produces the payment nonce on an IO path for both credit purchases and the first recurring
     * auto-refill charge.
     */
    @Inject
    protected ConfirmPaymentUseCase confirmPaymentUseCase;
    @Inject
    protected PaymentClientsContainer paymentProvider;

    /**
     * Same as buildIntent with openFromAnnouncement false, so the opened event reports the side
     * menu as its origin.
     */
    public static Intent createIntent(Context context) {
        return buildIntent(context, false);
    }

    /**
     * The boolean extra is read back in trackScreenOpened; the event reports the announcement
     * origin only when it is true and the active payment method is NRCC.
     */
    public static Intent buildIntent(Context context, boolean openFromAnnouncement) {
        Intent intent = new Intent(context, RideCreditActivity.class);
        intent.putExtra("via.rider.activities.RideCreditActivity.EXTRA_OPEN_FROM_ANNOUNCEMENT", openFromAnnouncement);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Everything after this needs the layout and toolbar that the base class's onCreate has
        // set up.
        super.onCreate(savedInstanceState);
        accountDataManager = AccountManager.get();
        rideCreditRepository = RideCreditRepository.getInstance(this.getApplicationContext());
        if (toolbar != null) {
            referFriendsButton = toolbar.findViewById(R.id.ivGoToReferFriends);
            if (referFriendsButton != null) {
                referFriendsButton.setImageResource(ConfigManager.ReferFriendsIcons.getReferFriendsToolbarIconResId());
                referFriendsButton.setVisibility(ConfigManager.RideCreditFlags.shouldShowReferFriendsInRideCredit(localRiderConfigurationRepository) ? View.VISIBLE : View.GONE);
                referFriendsButton.setOnClickListener(this);
            }
        }
        rideCounterRepository = new RideCounterRepository(this);
        rootView = findViewById(R.id.activityRootView);
        noOptionsHolder = findViewById(R.id.rlRideCreditNoOptionsHolder);
        topDivider = findViewById(R.id.topDivider);
        progressLayout = findViewById(R.id.progress_layout);
        screenContainer = findViewById(R.id.ride_credit_screen_container);
        purchaseOptionsList = findViewById(R.id.purchase_options_list);
        // The list's own size does not depend on its items, so RecyclerView can skip re-measuring
        // itself when the data changes.
        purchaseOptionsList.setHasFixedSize(true);
        purchaseOptionsList.setLayoutManager(new LinearLayoutManager(this));
        autoRefillLayout = findViewById(R.id.llAutorefill);
        autoRefillCheckBox = findViewById(R.id.billing_auto_refill);
        // The auto-refill control is an image view, so this delegate gives it a check-box role
        // description that TalkBack can announce.
        ViewCompat.setAccessibilityDelegate(autoRefillCheckBox, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                String accessibilityClassName = getResources().getString(R.string.talkback_role_check_box);
                info.setRoleDescription(accessibilityClassName);
            }
        });
        autoRefillCheckBox.setOnClickListener(this);
        // Each check-state change rebuilds the content description, so TalkBack announces select
        // or unselect to match the box.
        autoRefillCheckBox.setOnCheckListener(this::onAutoRefillChecked);
        autoRefillHelpText = findViewById(R.id.auto_refill_help_1);
        autoRefillHeader = findViewById(R.id.auto_refill_header);
        multiCurrencyInfo = findViewById(R.id.ivMulticurrencyInfo);
        remainingCreditText = findViewById(R.id.tvRemainingCreditText);
        balanceText = findViewById(R.id.ride_credit_balance);
        profilesInfoText = findViewById(R.id.tvProfilesInfo);
        // Show an empty balance until the account is loaded from the server.
        balanceText.setText(getString(R.string.ride_credit_balance_value, getString(R.string.ride_credit_empty_balance)));
        // Chooses between the personal and the plain balance label, depending on whether personas
        // can be switched.
        updateRemainingCreditLabel();

        // When the device is offline this shows a dialog whose button finishes the activity and
        // returns early. The view model and the pass bar stay unset, which is why
        // setViaPassVisibility checks the bar for null.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionErrorWithListener(this, (dialog, which) -> {
                onCloseConfirmed(dialog, which);
            });
            return;
        }
        // The hint mixes the pass name into a localized template, using the cached account data
        // that may already be in AccountManager.
        String viaPassPlaceHolderText = getString(R.string.ride_credit_suggestion_hint_link_bar, ViapassNameProvider.getViapassName(accountDataManager.getData().getValue()));
        viaPassLinkerBar = findViewById(R.id.open_via_pass);
        viaPassLinkerBar.setAnswerHint(viaPassPlaceHolderText);
        viaPassLinkerBar.setOnClickListener(view -> {
            onViaPassClicked(view);
        });

        // This first visibility comes from the feature flag alone; the account response narrows it
        // later using subscription data.
        if (!ConfigManager.RideCreditFlags.isSwitchToViaPassEnabled2()) {
            setViaPassVisibility(View.GONE);
        } else {
            setViaPassVisibility(View.VISIBLE);
        }

        // Applies persona styling before any adapter exists; onPersonaTypeChanged checks the
        // adapter for null, so this call only colours views and sets purchaseEnabled.
        PersonaInfo activePersona = ProfileUtils.getActivePersona();
        if (activePersona != null) {
            onPersonaTypeChanged(activePersona.getPersonaType());
        }

        setupViewModel();

        // The screen stays in loading until a Google API callback or an activity result triggers
        // loadAccount and a response or error arrives.
        viewModel.setLoading(true);

    }

    /**
     * Handles the visibility state of VIA Pass section
     *
     * @param visibility the value for visibility
     */
    private void setViaPassVisibility(int visibility) {
        if (viaPassLinkerBar != null) {
            viaPassLinkerBar.setVisibility(visibility);
        }
    }

    private void setupViewModel() {
        viewModel = new ViewModelProvider(this).get(ProcessingStateViewModel.class);

        //block back press during the API call
        OnBackPressedCallback callback = new OnBackPressedCallback(false) {
            @Override
            public void handleOnBackPressed() {
                //do nothing
            }
        };
        // Tied to this activity's lifecycle, so the dispatcher drops the callback when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, callback);
        viewModel.getProcessingLiveData().observe(this, processing -> callback.setEnabled(Boolean.TRUE.equals(processing)));

        // The busy LiveData alone drives the progress overlay; setProgressVisible treats null as
        // hidden.
        viewModel.getBusyLiveData().observe(this, this::setProgressVisible);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that trackScreenOpened reads the announcement extra of the
        // newest launch.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On this request code the account is always reloaded, and needsApiConnect is re-armed so
        // a later connect callback can reload it again.
        if (requestCode == 22) {
            needsApiConnect = true;
            loadAccount(new RequestFailureInvestigation(RideCreditActivity.class, "onActivityResult"));
        }
    }

    @Override
    protected boolean shouldRefreshOnResume() {
        return true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.ride_credit_activity;
    }

    @Override
    protected String getToolbarTitleKey() {
        return "via.rider.repository.RIDE_CREDIT_TOOLBAR_TITLE";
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
    protected boolean isPaymentSectionEnabled() {
        return false;
    }

    @Override
    protected AccessFromScreenEnum getAccessFromScreen() {
        return AccessFromScreenEnum.RideCredit;
    }

    @Override
    protected void onProfileVisibilityChanged(boolean isVisible) {
        topDivider.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPersonaTypeChanged(PersonaType personaType) {
        // The adapter is null until the first account response with options, so an early persona
        // change only updates the flag and the colours.
        if (purchaseOptionsAdapter != null) {
            purchaseOptionsAdapter.setEnabled(personaType.equals(PersonaType.PERSONAL));
        }
        purchaseEnabled = personaType.equals(PersonaType.PERSONAL);
        // Auto-refill needs both a personal persona and the default-payment-method toggle; either
        // one being off greys out and disables the check box.
        boolean isAutoRefillEnabled = purchaseEnabled && localFeatureToggleRepository.isAutoRefillWithDefaultPMEnabled();
        final int DISABLED_TEXT_COLOR = ContextCompat.getColor(this, R.color.auto_refill_description_disabled);
        final int ENABLED_TEXT_COLOR = ContextCompat.getColor(this, R.color.ride_credit_autorefill_color);
        remainingCreditText.setTextColor(purchaseEnabled ? ENABLED_TEXT_COLOR : DISABLED_TEXT_COLOR);
        balanceText.setTextColor(purchaseEnabled ? ENABLED_TEXT_COLOR : DISABLED_TEXT_COLOR);
        autoRefillHeader.setTextColor(isAutoRefillEnabled ? ENABLED_TEXT_COLOR : DISABLED_TEXT_COLOR);
        autoRefillHelpText.setTextColor(isAutoRefillEnabled ? ContextCompat.getColor(this, R.color.profile_ride_credit_text_color) : DISABLED_TEXT_COLOR);
        autoRefillCheckBox.setImageResource(isAutoRefillEnabled ? R.drawable.autorefill_checkbox : R.drawable.autorefill_checkbox_disabled);
        autoRefillCheckBox.setEnabled(isAutoRefillEnabled);

        profilesInfoText.setTextColor(purchaseEnabled ? ENABLED_TEXT_COLOR : DISABLED_TEXT_COLOR);

        // Runs last so the info text picks up the colour set just above and the current persona's
        // payment method.
        updateProfilesInfo();
    }

    @Override
    public void onOptionSelected(CreditPurchaseOption option, int position) {
        logger.debug("onOptionClicked. setIsABuyRidesButtonAlreadyClicked" + purchaseInProgress + " mIsPurchaseEnabled = " + purchaseEnabled);
        // Both conditions must pass: a business persona or an open dialog makes the tap do
        // nothing. The guard is set before the dialog appears, so a quick double tap cannot open
        // two dialogs.
        if (!purchaseInProgress && purchaseEnabled) {
            setPurchaseInProgress(true);
            DialogUtils.showDialogWithButtons(
                    this,
                    option.getOptionConfirmation(),
                    getString(R.string.confirm),
                    (dialog, which) -> onPurchaseConfirmed(option, position, dialog, which),
                    getString(R.string.cancel),
                    (dialog, which) -> onPurchaseDialogCancelled(option, position, dialog, which),
                    false);
        }
    }

    @Override
    public void onGoogleApiConnected(@Nullable Bundle bundle) {
        logger.debug("onConnected()");
        // After the account has loaded once, needsApiConnect is false, so reconnects do not fetch
        // it again.
        if (needsApiConnect) {
            connectApiClient(this::onApiConnected, new RequestFailureInvestigation(getClass(), "onApiClientConnected"));
        }
    }

    @Override
    public void applyWindowInsets(Insets initialPadding) {
        toolbar.setPadding(0, initialPadding.top, 0, 0);
        rootView.setPadding(0, 0, 0, initialPadding.bottom);
    }

    @Override
    public void onGoogleApiConnectionFailed(@NonNull ConnectionResult connectionResult) {
        logger.debug("onConnectionFailed()");
        // When Play services offers a resolution, it is started with request code 9000. The
        // account still loads below whether or not the resolution starts.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException error) {
                logger.warning("connection failed: " + error);
            }
        } else {
            logger.debug("onConnectionFailed() with error: " + connectionResult.getErrorCode());
        }
        // The connection state is not used; this only routes to onApiConnectionFailed, which loads
        // the account anyway.
        connectApiClient(this::onApiConnectionFailed, new RequestFailureInvestigation(getClass(), "onApiClientConnectionFailed"));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivGoToReferFriends) {
            openReferFriends();
        } else if (id == R.id.billing_auto_refill) {
            // Business personas cannot change auto-refill, so the click leaves the box as it was.
            if (!purchaseEnabled) {
                return;
            }
            // oldValue is captured before the flip, so it holds the state the rider is moving away
            // from.
            final boolean oldValue = autoRefillCheckBox.isChecked();
            autoRefillCheckBox.setChecked(!autoRefillCheckBox.isChecked());

            //Don't allow changes when busy.
            if (viewModel.isBusy()) {
                autoRefillCheckBox.setChecked(!autoRefillCheckBox.isChecked());
                return;
            }

            // The confirmation only appears when turning auto-refill on, with a low balance and
            // non-empty server text. For example, a balance of 500.0 with the box unchecked shows
            // the dialog; cancelling it flips the box back through onAutoRefillCancelled.
            if (lowBalance && !TextUtils.isEmpty(autoRefillConfirmationText) && !oldValue) {
                DialogUtils.showDialogWithButtons(
                        this,
                        autoRefillConfirmationText,
                        getString(R.string.confirm),
                        this::onAutoRefillConfirmed,
                        getString(R.string.cancel),
                        this::onAutoRefillCancelled,
                        false);

            } else {
                requestAutoRefillToggle();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A purchase that is still running keeps its repository state; otherwise the cached credit
        // data is dropped along with the screen.
        if (!rideCreditRepository.isPurchaseInProcess()) {
            rideCreditRepository.clear();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Eats the toolbar Up action while processing, matching the back-press callback from
        // setupViewModel.
        if (item.getItemId() == android.R.id.home && viewModel.isProcessing()) {
            return true; //don't let user leave while processing
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the purchase guard whenever the screen leaves view, so returning to it allows a
        // new option tap.
        setPurchaseInProgress(false);
    }

    private void updateProfilesInfo() {
        PersonaInfo activePersona = ProfileUtils.getActivePersona();
        Long defaultPaymentMethodId = activePersona != null ? activePersona.getDefaultPaymentMethodId() : null;
        // The lookup goes through resolveOrNull, so paymentMethodDetails can be null, for example
        // when there is no active persona and the id passed is null.
        PaymentMethodDetails paymentMethodDetails = ObjectUtils.resolveOrNull(() -> ProfileUtils.findPaymentMethodById(defaultPaymentMethodId));

        // A voucher warning appears only for a personal persona whose default payment method is a
        // voucher. Otherwise the generic profiles note shows only when more than one persona
        // exists.
        if (activePersona != null &&
                paymentMethodDetails != null &&
                PaymentMethodType.VOUCHER.equals(paymentMethodDetails.getPaymentMethod()) &&
                PersonaType.PERSONAL.equals(activePersona.getPersonaType())) {
            profilesInfoText.setText(
                    getString(
                            R.string.voucher_warning,
                            getString(R.string.ride_credit_title),
                            ProfileUtils.getPaymentMethodDisplayName(paymentMethodDetails)));
            profilesInfoText.setVisibility(View.VISIBLE);
        } else {
            profilesInfoText.setVisibility(ProfileUtils.getPersonaCount() > 1 ? View.VISIBLE : View.GONE);
            profilesInfoText.setText(getString(R.string.profile_ride_credit_info));
        }
    }

    /**
     * Sets the visibility of the progress view; only {@link Boolean#TRUE} shows it.
     */
    private void setProgressVisible(Boolean isVisible) {
        progressLayout.setVisibility(Boolean.TRUE.equals(isVisible) ? View.VISIBLE : View.GONE);
    }

    /**
     * Both listeners keep the option so that the success or failure analytics can report its price
     * and credit value.
     */
    private void requestPurchase(@NonNull CreditPurchaseOption selectedOption, @Nullable NonceDetails nonceDetails) {
        final PurchaseResponseListener listener = new PurchaseResponseListener(selectedOption);
        final PurchaseErrorListener errorListener = new PurchaseErrorListener(selectedOption);
        new PurchaseRequest(
                getCredentials(),
                getCityId(),
                selectedOption.getId(),
                null,
                getClientDetails(),
                nonceDetails,
                listener,
                errorListener
        ).send();
    }

    /**
     * isRefill is the requested auto-refill state. The error listener receives the same value so
     * it can put the box back to the opposite state on failure.
     */
    private void requestAutoRefill(final boolean isRefill, @Nullable NonceDetails nonceDetails) {
        new AutoRefillRequest(
                getCredentials(),
                getCityId(),
                isRefill,
                getClientDetails(),
                nonceDetails,
                new AutoRefillResponseListener(this),
                new AutoRefillErrorListener(isRefill)
        ).send();
    }

    /**
     * Used when the placeholder flag is on and the server sent no purchase options; it hides the
     * normal container and shows a balance plus a promo-code entry instead.
     */
    private void showNoOptionsState(AccountBalance accountBalance) {
        final CustomTextView noOptionsRemainingCreditText = noOptionsHolder.findViewById(R.id.tvNoOptionsRemainingCreditText);
        final CustomTextView noOptionsRemainingCreditValue = noOptionsHolder.findViewById(R.id.tvNoOptionsRemainingCreditValue);
        final LinearLayout promoCodeBtn = noOptionsHolder.findViewById(R.id.llRideCreditPromoCodeBtn);

        CustomTextView comingSoonText = findViewById(R.id.tvRideCreditComingSoon);
        // The coming-soon line depends only on a config flag, not on the account data.
        comingSoonText.setVisibility(ConfigManager.RideCreditFlags.shouldShowRideCreditComingSoon() ? View.VISIBLE : View.GONE);

        //Set balance
        noOptionsRemainingCreditText.setText((ProfileUtils.canSwitchPersonas()) ? R.string.ride_credit_balance_personal : R.string.ride_credit_balance);
        // A non-empty balance string is trimmed before formatting; an empty or null one falls back
        // to the empty-balance placeholder.
        if (!TextUtils.isEmpty(accountBalance.getBalanceAsString())) {
            noOptionsRemainingCreditValue.setText(getString(R.string.ride_credit_balance_value, accountBalance.getBalanceAsString().trim()));
        } else {
            noOptionsRemainingCreditValue.setText(getString(R.string.ride_credit_balance_value, getString(R.string.ride_credit_empty_balance)));
        }
        promoCodeBtn.setOnClickListener(this::openPromoCodes);
        screenContainer.setVisibility(View.GONE);
        noOptionsHolder.setVisibility(View.VISIBLE);
    }

    private void updateBalanceText(AccountBalance accountBalance) {
        //Set balance
        if (!TextUtils.isEmpty(accountBalance.getBalanceAsString())) {
            balanceText.setText(getString(
                    R.string.ride_credit_balance_value,
                    accountBalance.getBalanceAsString().trim()));
        } else {
            balanceText.setText(getString(
                    R.string.ride_credit_balance_value,
                    getString(R.string.ride_credit_empty_balance)));
        }

        // The result is replaced on every balance update, so the caller receives the latest
        // balance string with RESULT_OK when this screen finishes.
        Intent data = new Intent();
        data.putExtra("via.rider.activities.RideCreditActivity.EXTRA_RIDE_CREDIT_BALANCE", accountBalance.getBalanceAsString());
        setResult(Activity.RESULT_OK, data);

        // The threshold applies to the numeric balance from getBalanceRideCredit, not to the
        // display string; 999.9 counts as low and 1000.0 does not.
        lowBalance = accountBalance.getBalanceRideCredit() < 1000.0;
    }

    /**
     * The help text is appended to the announcement, so callers must set autoRefillHelpText before
     * calling this, as the account response does.
     */
    private void updateAutoRefillDescription(final boolean isChecked) {
        if (isChecked) {
            autoRefillCheckBox.setContentDescription(getString(R.string.talkback_unselect_auto_refill) +
                    " " + autoRefillHelpText.getText().toString());
        } else {
            autoRefillCheckBox.setContentDescription(getString(R.string.talkback_select_auto_refill) +
                    " " + autoRefillHelpText.getText().toString());

        }
    }

    private void updateRemainingCreditLabel() {
        remainingCreditText.setText(ProfileUtils.canSwitchPersonas() ? R.string.ride_credit_balance_personal : R.string.ride_credit_balance);
    }

    /**
     * Only updates the flag and logs it; no view changes.
     */
    private void setPurchaseInProgress(boolean isInProgress) {
        purchaseInProgress = isInProgress;
        logger.debug("setIsABuyRidesButtonAlreadyClicked = " + isInProgress);
    }

    /**
     * Clears only the processing state; the loading and in-progress states are managed by their
     * own callers.
     */
    private void hideLoading() {
        viewModel.setProcessing(false);
    }

    /**
     * position is the tapped option's adapter index, reported with the option id and whether
     * confirm or cancel was pressed.
     */
    private void trackPurchaseClick(CreditPurchaseOption selectedOption, int position, PurchaseClickSource clickedSource) {
        AnalyticsEntryPoint.get()
                .analyticsTracker()
                .trackEvent(new CreditsListEvent("credits_list", position, selectedOption.getId(), clickedSource));
    }

    private void trackScreenOpened() {
        String billingOriginToSend;

        // hasExtra plus a false default makes a missing extra and an explicit false act the same.
        boolean shouldSendAnnouncementInAnalytics = getIntent().hasExtra("via.rider.activities.RideCreditActivity.EXTRA_OPEN_FROM_ANNOUNCEMENT")
                && getIntent().getBooleanExtra("via.rider.activities.RideCreditActivity.EXTRA_OPEN_FROM_ANNOUNCEMENT", false);

        // Any failure in the chain resolves to FALSE, so a rider without an active payment method
        // always gets the side-menu origin.
        boolean isNrccPaymentMethodType = ObjectUtils.resolveOrElse(
                () -> ProfileUtils.getActivePaymentMethod().getPaymentMethod().equals(PaymentMethodType.NRCC),
                Boolean.FALSE);

        if (shouldSendAnnouncementInAnalytics && isNrccPaymentMethodType) {
            billingOriginToSend = BillingOrigin.Origins.Announcement.getName();
        } else {
            billingOriginToSend = "side_menu";
        }
        AnalyticsEntryPoint.get()
                .analyticsTracker()
                .trackEvent(new AutoRefillOpenedEvent(billingOriginToSend));

    }

    /**
     * The click is tracked before the connectivity check, so an offline confirm is still logged.
     */
    private void onPurchaseConfirmed(CreditPurchaseOption selectedOption, int position, DialogInterface dialog, int which) {
        trackPurchaseClick(selectedOption, position, PurchaseClickSource.Confirm.INSTANCE);

        // Offline, the guard is cleared without starting processing, so the rider can tap an
        // option again after the connection error.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionErrorWithListener(this, null);
            setPurchaseInProgress(false);
        } else {
            // Processing blocks back and Up until onNonceFailed, the purchase error listener or
            // finishPurchase clears it.
            viewModel.setProcessing(true);
            purchaseOption(selectedOption);
        }
    }

    private void onPurchaseDialogCancelled(CreditPurchaseOption selectedOption, int position, DialogInterface dialog, int which) {
        trackPurchaseClick(selectedOption, position, PurchaseClickSource.Cancel.INSTANCE);
        setPurchaseInProgress(false);
    }

    public void purchaseOption(CreditPurchaseOption option) {
        // The amount is the option's price in cents narrowed to int; the option id, as a string,
        // goes along with the PURCHASE_CREDIT action. A nonce leads to requestPurchase, and any
        // error goes to onNonceFailed.
        confirmPaymentUseCase.executeOnIO(
                this,
                paymentProvider,
                new PaymentRequest(
                        option.getAmountToPayInCents().intValue(),
                        option.getCurrency(),
                        false,
                        true),
                PaymentAction.PURCHASE_CREDIT,
                String.valueOf(option.getId()),
                Collections.emptyMap(),
                nonce -> onNonceConfirmed(option, nonce),
                error -> onNonceFailed(error));
    }

    /**
     * Returns Unit because the use case takes Kotlin function types.
     */
    private Unit onNonceConfirmed(CreditPurchaseOption option, NonceDetails nonce) {
        requestPurchase(option, nonce);
        return Unit.INSTANCE;
    }

    /**
     * A nonce only arrives on the enabling path, so this always requests auto-refill on.
     */
    private Unit onAutoRefillNonce(NonceDetails nonce) {
        requestAutoRefill(true, nonce);
        return Unit.INSTANCE;
    }

    /**
     * Three outcomes: an APIError goes through the full error listener, a cancellation (non-null
     * cancel request code) only reverts the box, and anything else reverts the box and shows the
     * error. Every branch is built with enabled true, so the box always ends up unchecked.
     */
    private Unit onAutoRefillNonceError(Throwable error) {
        logger.warning("Unable to generate nonce");
        if (error instanceof APIError) {
            new AutoRefillErrorListener(true).onErrorResponse((APIError) error);
        } else if (error instanceof NonceCreationException && ((NonceCreationException) error).getCancelRequestCode() != null) {
            new AutoRefillErrorListener(true).revertCheckBox();
        } else {
            new AutoRefillErrorListener(true).showError(error);
        }
        return Unit.INSTANCE;
    }

    private Unit onNonceFailed(Throwable error) {
        logger.warning("Unable to generate nonce");
        // Cancellations by the user show no error
        if (error != null
                && !(error instanceof NonceCreationException
                        && ((NonceCreationException) error).getCancelRequestCode() != null)
                && !(error instanceof UserCanceledException)) {
            if (error instanceof TechnicalIssueException) {
                runOnUiThread(() -> showServerError());
            } else {
                runOnUiThread(() -> showGooglePayError());
            }
        }
        // Whatever the error, processing ends and the guard clears, so the screen is usable again.
        runOnUiThread(() -> hideLoading());

        setPurchaseInProgress(false);
        return Unit.INSTANCE;
    }

    private void showServerError() {
        DialogUtils.showAlert(this, getString(via.rider.infra.R.string.error_server));
    }


    private void showGooglePayError() {
        DialogUtils.showAlert(this, getString(R.string.gpay_regular_error));
    }

    /**
     * Reports whether the shared Google API client is connected, then runs the callback with it.
     */
    private void connectApiClient(Consumer<Boolean> onResult, RequestFailureInvestigation investigation) {
        // This only reads the application's location client state and never starts a connection;
        // onApiConnected and onApiConnectionFailed ignore the flag and load the account.
        boolean connected = ViaRiderApplication.getInstance2().isLocationClientConnected();
        logger.debug("connectApiClient(" + investigation + "): connected=" + connected);
        onResult.accept(connected);
    }

    private boolean isDuringRide() {
        // A ride counts as active whenever the ride repository holds an id; the purchase analytics
        // use this for the during_ride value.
        return rideRepository.getRideId().isPresent();
    }

    /**
     * Clears the purchase guard and the progress, so the screen is ready again when the rider comes
     * back from the pass screen.
     */
    private void resetScreen() {
        setPurchaseInProgress(false);
        hideLoading();
    }

    /**
     * Named for the failure path, but it loads the account just like onApiConnected.
     */
    private void onApiConnectionFailed(boolean connected) {
        loadAccount(new RequestFailureInvestigation(getClass(), "onApiClientConnectionFailed"));

    }

    private void onApiConnected(boolean connected) {
        loadAccount(new RequestFailureInvestigation(getClass(), "onApiClientConnected"));
    }

    private Unit onAccountLoadError(NetworkResult.Failure failure) {
        // Only errors that ApiErrorUtils accepts reach the fatal listener, which casts them to
        // APIError; others leave the screen in loading.
        if (ApiErrorUtils.shouldHandleError(failure.getException())) {
            new FatalErrorListener().onErrorResponse((APIError) failure.getException());
        }
        return Unit.INSTANCE;
    }

    private Unit onAccountLoaded(NetworkResult.Success success) {
        // The cast assumes the account manager's success wraps a GetAccountResponse.
        new AccountResponseListener().onResponse(((GetAccountResponse) success.getResponse()));
        return Unit.INSTANCE;
    }

    private void onAutoRefillCancelled(DialogInterface dialog, int which) {
        // Undoes the flip onClick made before the dialog, so cancelling leaves auto-refill as it
        // was.
        autoRefillCheckBox.setChecked(!autoRefillCheckBox.isChecked());
    }

    private void onCloseConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    private void onViaPassClicked(View view) {
        startActivityWithAnimation(ViaPassActivity.createIntent(this));
        // Resets the guard and processing right after starting the pass screen, so this screen is
        // ready again when the rider returns.
        resetScreen();
    }

    private void onAutoRefillConfirmed(DialogInterface dialog, int which) {
        requestAutoRefillToggle();
    }

    private void openPromoCodes(View view) {
        startActivityWithAnimation(new Intent(this, PromoCodesActivity.class));
    }

    private void loadAccount(RequestFailureInvestigation investigation) {
        // Loading is shown again on every reload; AccountResponseListener or FatalErrorListener
        // turns it off.
        viewModel.setLoading(true);

        accountDataManager.getNetworkAsync(true, null, null, null, investigation,
                this::onAccountLoaded,
                this::onAccountLoadError
        );
    }

    private void onAutoRefillChecked(boolean value) {
        updateAutoRefillDescription(value);
    }

    private void requestAutoRefillToggle() {
        // onClick has already flipped the box, so this holds the requested state: true means
        // enabling, false means disabling.
        final boolean oldValue = autoRefillCheckBox.isChecked();

        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionErrorWithListener(this, null);
            // Offline, the box returns to its state before the click and no request or analytics
            // event is sent.
            autoRefillCheckBox.setChecked(!oldValue);
            return;
        }

        viewModel.setInProgress(true);
        AnalyticsLogger.log(new LegacyAnalyticsEvent(oldValue ?
                "enable_ride_credit_auto_refill" :
                "disable_ride_credit_auto_refill",
                EventType.Other,
                new HashMap<String, String>() {
                    {
                        // Reports the current ride id, or the literal string "null" when there is
                        // no ride.
                        put("ride_id", isDuringRide() && rideRepository.getRideId().isPresent() ? String.valueOf(rideRepository.getRideId().orElse(null)) : "null");
                    }
                }));
        if (oldValue) {
            // The currency comes from the first purchase option, falling back to "USD" when there
            // are no options. The nonce request is for amount 0 and the
            // FIRST_RECURRING_PURCHASE_CREDIT action, with its two flags the reverse of the ones
            // in purchaseOption.
            List<CreditPurchaseOption> options = AccountManager.get().getData().getValue().getCreditPurchaseOptions();
            final String currency = options != null && !options.isEmpty() ? options.get(0).getCurrency() : "USD";
            confirmPaymentUseCase.executeOnIO(
                    this,
                    paymentProvider,
                    new PaymentRequest(
                            0,
                            currency,
                            true,
                            false),
                    PaymentAction.FIRST_RECURRING_PURCHASE_CREDIT,
                    null,
                    Collections.emptyMap(),
                    nonce -> onAutoRefillNonce(nonce),
                    error -> {
                        // The error handler touches views, so it is moved to the UI thread.
                        runOnUiThread(() -> onAutoRefillNonceError(error));
                        return Unit.INSTANCE;
                    });
        } else {
            // Disabling needs no payment confirmation and goes straight to the server with no
            // nonce.
            requestAutoRefill(false, null);
        }
    }

    /**
     * Handles account-load failures: it ends loading, resets the balance label and shows the
     * error. Only TException errors close the screen when their dialog is dismissed.
     */
    private class FatalErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            viewModel.setLoading(false);
            updateRemainingCreditLabel();

            try {
                // The error is rethrown so the catch clauses can sort it by type; other APIError
                // subclasses show the dialog without closing.
                throw error;
            } catch (TException transactionException) {
                showApiError(error, (dialog, which) -> onDismissed(dialog, which));
            } catch (APIError otherError) {
                showApiError(error, null);
            }
        }

        private void onDismissed(DialogInterface dialog, int which) {
            finish();
        }
    }

    /**
     * Builds the whole screen from an account response. Only the first response clears
     * needsApiConnect, and every branch ends by turning loading off.
     */
    private class AccountResponseListener implements ResponseListener<GetAccountResponse> {
        @Override
        public void onResponse(GetAccountResponse response) {
            needsApiConnect = false;
            // Posts the account to the application event bus before any view work, so other
            // subscribers see it even when the screen later shows an error.
            ViaRiderApplication.getInstance().getEventBus().post(response);
            AccountBalance accountBalance = response.getRiderAccount().getAccountBalance();
            refreshProfileView();
            // The placeholder replaces the normal screen only when its flag is on and the options
            // list is null or empty; without the flag, an empty list still gets the normal screen.
            if (ConfigManager.RideCreditFlags.shouldShowEmptyRideCreditPlaceholder() &&
                    (response.getCreditPurchaseOptions() == null || response.getCreditPurchaseOptions().isEmpty())) {
                showNoOptionsState(accountBalance);
            } else {
                updateBalanceText(accountBalance);
                // The pass bar shows when the flag is on and there are subscription options or an
                // active subscription; the check further down can still hide it.
                if (((response.getSubscriptionPurchaseOptions() != null && !response.getSubscriptionPurchaseOptions().isEmpty()) ||
                        response.getRiderAccount().getActiveSubscription() != null) && ConfigManager.RideCreditFlags.isSwitchToViaPassEnabled2()) {
                    setViaPassVisibility(View.VISIBLE);
                } else {
                    setViaPassVisibility(View.GONE);
                }
                final BuyRidesInfo buyRidesInfo = response.getBuyRidesInfo();

                // BuyRidesInfo is required for the normal screen. Without it a server error dialog
                // appears and closes the activity.
                if (buyRidesInfo != null) {
                    updateRemainingCreditLabel();

                    autoRefillConfirmationText = buyRidesInfo.getAutorefillConfirmationText();
                    // The box mirrors the server's auto-refill flag, and the description is
                    // rebuilt after the help text is set, since it appends that text.
                    autoRefillCheckBox.setChecked(accountBalance.getDoAutoRefill());
                    autoRefillHelpText.setText(buyRidesInfo.getAutorefillSubHeader());
                    updateAutoRefillDescription(autoRefillCheckBox.isChecked());

                    Paint creditValuePaint = new TextPaint();
                    creditValuePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.ride_big_price_size));
                    creditValuePaint.setTypeface(FontUtils.getTypeface(RideCreditActivity.this, getResources().getString(R.string.typeface_thin)));

                    if (response.getCreditPurchaseOptions() != null) {
                        // Get selected persona and enable/disable rv based on persona type
                        PersonaInfo selectedProfile = ProfileUtils.getActivePersona();
                        if (selectedProfile != null) {
                            purchaseEnabled = selectedProfile.getPersonaType().equals(PersonaType.PERSONAL);
                            onPersonaTypeChanged(selectedProfile.getPersonaType());
                        }

                        purchaseOptionsAdapter = new CreditPurchaseAdapter(
                                RideCreditActivity.this,
                                response.getCreditPurchaseOptions(),
                                RideCreditActivity.this,
                                0,
                                purchaseEnabled);
                        purchaseOptionsList.setAdapter(purchaseOptionsAdapter);
                        purchaseOptionsAdapter.notifyDataSetChanged();

                        // Runs on every account load that has options, so a reload after result
                        // code 22 sends the opened event again.
                        trackScreenOpened();
                    }

                    // An activated rider with an active subscription never sees the pass bar,
                    // whatever the earlier check decided.
                    if (response.getRiderAccount().getActivated() && response.getRiderAccount().getActiveSubscription() != null) {
                        setViaPassVisibility(View.GONE);
                    }
                    autoRefillHeader.setText(response.getBuyRidesInfo().getAutorefillHeader());

                    String multiCurrencyMessage = response.getRiderAccount().getAccountBalance().getMultiCurrencyMessage();
                    if (multiCurrencyMessage != null) {
                        multiCurrencyInfo.setOnClickListener(view -> {
                            showMultiCurrencyInfo(multiCurrencyMessage, view);
                        });
                        multiCurrencyInfo.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps the icon's space in the layout.
                        multiCurrencyInfo.setVisibility(View.INVISIBLE);
                    }

                    screenContainer.setVisibility(View.VISIBLE);
                    refreshProfileView();

                    // Expands the check box's touch area by the extra padding on all four sides.
                    // The action is posted so it runs after layout, when the bounds are known.
                    int padding = getResources().getDimensionPixelSize(R.dimen.extra_click_padding);
                    Runnable delegateAction = ActivityUtil.getTouchDelegateAction(autoRefillCheckBox, true, padding, padding, padding, padding);
                    if (delegateAction != null) {
                        autoRefillLayout.post(delegateAction);
                    }
                    updateProfilesInfo();
                } else {
                    DialogUtils.showAlertWithListener(RideCreditActivity.this, getString(via.rider.infra.R.string.error_server), (dialog, which) -> {
                        closeScreen(dialog, which);
                    });
                }
            }
            viewModel.setLoading(false);
        }

        private void closeScreen(DialogInterface dialog, int which) {
            finish();
        }

        private void showMultiCurrencyInfo(String information, View anchor) {
            DialogUtils.showTitledAlert(RideCreditActivity.this,
                    null,
                    information,
                    getString(via.rider.infra.R.string.got_it));
        }
    }

    /**
     * Applies a successful auto-refill change: it updates the cached account, ends the in-progress
     * state and refreshes the balance, after the server message when there is one.
     */
    private class AutoRefillResponseListener implements ResponseListener<SetAutoRefillResponse> {

        private Activity activity;

        private AutoRefillResponseListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(SetAutoRefillResponse response) {
            // The cache is updated first, so the account read back just after includes the new
            // rider account.
            accountDataManager.updateRiderAccount(response.getRiderAccount());
            handleAutoRefillResponse(accountDataManager.getData().getValue(), response);
        }

        private void handleAutoRefillResponse(GetAccountResponse accountResponse, SetAutoRefillResponse setAutoRefillResponse) {
            // Uses the cached account when present, otherwise the account in the auto-refill
            // response.
            RiderAccount account = accountResponse != null ? accountResponse.getRiderAccount() : setAutoRefillResponse.getRiderAccount();
            viewModel.setInProgress(false);
            refreshProfileView();
            // When the server sends a message, the balance text only updates after the rider
            // answers that dialog.
            if (setAutoRefillResponse.getMessage() != null) {
                DialogUtils.showAlertWithListener(activity, setAutoRefillResponse.getMessage(), (dialog, which) -> updateAccountAfterSave(account, dialog, which));
            } else {
                updateBalanceText(ObjectUtils.resolveOrNull(account::getAccountBalance));
            }
        }

        private void updateAccountAfterSave(RiderAccount account, DialogInterface dialog,
                                            int which) {
            updateBalanceText(ObjectUtils.resolveOrNull(account::getAccountBalance));
        }
    }

    /**
     * enabled is the state that was requested; on failure the box is set to its opposite. For
     * example, a failed enable leaves the box unchecked.
     */
    private class AutoRefillErrorListener implements ErrorListener {

        private final boolean enabled;

        private AutoRefillErrorListener(boolean enabled) {
            this.enabled = enabled;
        }

        private void revertCheckBox() {
            autoRefillCheckBox.setChecked(!enabled);
            viewModel.setInProgress(false);
        }

        void showError(Throwable throwable) {
            revertCheckBox();
            showApiError(throwable, null);
        }

        @Override
        public void onErrorResponse(APIError error) {
            revertCheckBox();
            try {
                // Rethrows to sort by type: card and payment errors show their announcement when
                // they have one, and all other API errors show the standard dialog.
                throw error;
            } catch (CreditCardInvalid | PaymentError e) {
                if (error.getAnnouncement() != null) {
                    showAnnouncement(error.getAnnouncement());
                } else {
                    showApiError(error, null);
                }
            } catch (APIError apiError) {
                showApiError(error, null);
            }
        }
    }

    /**
     * On a failed purchase it ends processing, logs a failed CreditPurchase event, clears the
     * guard and shows the most specific error available.
     */
    private class PurchaseErrorListener implements ErrorListener {
        private CreditPurchaseOption option;

        private PurchaseErrorListener(CreditPurchaseOption option) {
            this.option = option;
        }

        @Override
        public void onErrorResponse(APIError error) {
            viewModel.setProcessing(false);

            // Both amounts are sent in cents as strings; an option paying 500 and granting 600
            // logs purchase_price "500" and credit_value "600", with status "Failure".
            if (option != null) {
                final HashMap<String, String> params = new HashMap<String, String>();
                params.put("purchase_price", String.valueOf(option.getAmountToPayInCents()));
                params.put("credit_value", String.valueOf(option.getAmountGrantedInCents()));
                params.put("status", "Failure");
                if (isDuringRide()) {
                    params.put("during_ride", "Yes");
                } else {
                    params.put("during_ride", "No");
                }
                AnalyticsLogger.log(new CustomAnalyticsEvent(null, PairSets.of(AnalyticsProviderType.Mixpanel, AnalyticsProviderType.Braze)) {
                    @Override
                    public java.lang.String getName() {
                        return "CreditPurchase";
                    }

                    @Override
                    public java.util.HashMap<String, String> getParameters() {
                        return params;
                    }

                    @Override
                    @org.jetbrains.annotations.Nullable
                    public EventType getType() {
                        return EventType.Transaction;
                    }
                });
            }
            setPurchaseInProgress(false);
            // handleApiError can throw. Card and payment errors show their announcement or the
            // error, other API errors go to AnnouncementHandler first, and any other throwable
            // shows a generic error dialog.
            try {
                handleApiError(error, AccessFromScreenEnum.RideCredit);
            } catch (CreditCardInvalid | PaymentError errorWithAnnouncement) {
                if (errorWithAnnouncement.getAnnouncement() != null) {
                    showAnnouncement(errorWithAnnouncement.getAnnouncement());
                } else {
                    showApiError(error, null);
                }
            } catch (APIError apiError) {
                if (!AnnouncementHandler.handleApiError(RideCreditActivity.this, apiError)) {
                    showApiError(error, null);
                }
            } catch (Throwable throwable) {
                showApiError(throwable, null);
            }
        }
    }

    /**
     * After a purchase succeeds the account is fetched again, so the balance and dialog use the
     * latest server data.
     */
    private class PurchaseResponseListener implements ResponseListener<MakePurchaseResponse> {

        private CreditPurchaseOption option;

        private PurchaseResponseListener(CreditPurchaseOption option) {
            this.option = option;
        }

        @Override
        public void onResponse(MakePurchaseResponse response) {
            // The fresh fetch decides the outcome: a failure goes through FatalErrorListener even
            // though the purchase itself succeeded.
            requestAccount(true, (account) -> {
                onPurchaseSuccess(response, account);
            }, (error) -> {
                onPurchaseError(error);
            }, new RequestFailureInvestigation(getClass(), "onActivityResult"));
        }

        private void onPurchaseSuccess(MakePurchaseResponse purchaseResponse, GetAccountResponse account) {
            finishPurchase(account, purchaseResponse);
        }

        private void onPurchaseError(APIError error) {
            viewModel.setProcessing(false);
            new FatalErrorListener().onErrorResponse(error);
        }

        private void finishPurchase(GetAccountResponse accountResponse, MakePurchaseResponse purchaseResponse) {
            // Prefers the freshly fetched account, falling back to the account in the purchase
            // response.
            RiderAccount account = accountResponse != null ? accountResponse.getRiderAccount() : purchaseResponse.getAccount();
            refreshProfileView();
            if (option != null) {
                final HashMap<String, String> params = new HashMap<String, String>();
                params.put("purchase_price", String.valueOf(option.getAmountToPayInCents()));
                params.put("credit_value", String.valueOf(option.getAmountGrantedInCents()));
                params.put("status", "Success");
                if (isDuringRide()) {
                    params.put("during_ride", "Yes");
                } else {
                    params.put("during_ride", "No");
                }
                AnalyticsLogger.log(new CustomAnalyticsEvent(null, PairSets.of(AnalyticsProviderType.Mixpanel, AnalyticsProviderType.Braze)) {
                    @Override
                    public java.lang.String getName() {
                        return "CreditPurchase";
                    }

                    @Override
                    public java.util.HashMap<String, String> getParameters() {
                        return params;
                    }

                    @Override
                    @org.jetbrains.annotations.Nullable
                    public EventType getType() {
                        return EventType.Transaction;
                    }
                });
            }
            // The guard and processing clear before the message dialog, so back and option taps
            // work again while it is shown.
            setPurchaseInProgress(false);
            viewModel.setProcessing(false);
            // The balance text only changes after the rider answers the purchase message, but the
            // ride counter below updates at once.
            DialogUtils.showAlertWithListener(RideCreditActivity.this, purchaseResponse.getMessage(), (dialog, which) -> updateBalanceAfterPurchase(account, dialog, which));
            // Stores the balance rounded to the nearest whole number, so 12.6 becomes 13, and
            // re-arms the balance-goes-to-zero notice.
            rideCounterRepository.setLastBalanceValue(Math.round(account.getAccountBalance().getBalanceRideCredit()));
            rideCounterRepository.setBalanceGoesToZeroShown(false);
        }

        private void updateBalanceAfterPurchase(RiderAccount account, DialogInterface dialog, int which) {
            updateBalanceText(account.getAccountBalance());
        }

    }
}
