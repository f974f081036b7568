/*
 * Drives the map screen's toolbar: its profile/payment component, the in-ride header panel, the
 * menu button and the status bar colour. When the view is attached it registers a lifecycle
 * observer on the hosting FragmentActivity and removes it on detach. Each view-model update runs,
 * in order, the loading state, any pending persona change, the enable flags and the collapse
 * state, each ending in the base class's showPaymentMethods. Callers subscribe the three exposed
 * observers to LiveData, and bottom-sheet callbacks adjust the status bar colour and the in-ride
 * panel's opacity.
 */
package via.rider.components.components;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import hinwech.neumunster.R;

import via.rider.activities.RiderActivity;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.components.ToolbarProfilePaymentView;
import via.rider.databinding.ToolbarViewBinding;
import via.rider.features.heartbeat.HeartbeatInfoRepository;
import via.rider.features.payment_methods.model.PaymentMethodUiModel;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.interfaces.BottomSheetStateListener;
import via.rider.util.ContextExtensionsKt;
import via.rider.util.DialogUtils;
import via.rider.util.FontUtils;
import via.rider.util.ProfileUtils;
import via.rider.viewmodel.ToolbarViewModel;
import via.rider.AppComponent;

public class ToolbarView extends ProfilePaymentBaseView<ToolbarViewBinding, ToolbarViewModel> implements BottomSheetStateListener {

    private static final ViaLogger logger = ViaLogger.getLogger(ToolbarView.class);
    private ToolbarLifecycleObserver lifecycleObserver;
    /**
     * Last collapse state applied; null until the first call, so that first call always runs.
     */
    private Boolean paymentCollapsed;
    /**
     * Read when the view is constructed; it supplies the heartbeat info the view model turns into
     * a payment-view visibility.
     */
    private HeartbeatInfoRepository heartbeat = AppComponent.getInstance().getHeartBeatHandler();

    public ToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_map_toolbar;
    }

    /**
     * Runs once from initViews, so both click handlers are wired before any user interaction.
     */
    @Override
    protected void setUpListeners() {
        super.setUpListeners();
        getProfilePaymentView().setPaymentMethodClickListener(this::onPaymentMethodClick);
        getProfilePaymentView().setProfileSelectionClickListener(this::onProfileSelectionClick);
        AccessibilityUtils.changeTalkBackActionClickAndClassNameToButton(getContext().getString(R.string.talkback_expand), getBinding().addressesToggle);
    }

    @Override
    protected void bindViewModel(MutableLiveData<ToolbarViewModel> viewModel) {
        getBinding().setViewModel(viewModel);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        logger.debug("onAttachedToWindow");
        FragmentActivity activity = ContextExtensionsKt.findFragmentActivityFromView(this);
        if (activity == null) {
            logger.warning("Activity should not be null");
            return;
        }
        // A new observer is created on each attach; if no activity is found, none is registered
        // and detach has nothing to remove.
        lifecycleObserver = new ToolbarLifecycleObserver(activity, this);
        activity.getLifecycle().addObserver(lifecycleObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (lifecycleObserver != null) {
            FragmentActivity activity = ContextExtensionsKt.findFragmentActivityFromView(this);
            if (activity != null) {
                activity.getLifecycle().removeObserver(lifecycleObserver);
            }
        }
        super.onDetachedFromWindow();
    }

    public void setPaymentProfileProgress(boolean shouldEnable) {
        // Acts only when the wanted state differs from the component's current loading state, so
        // repeated updates do not restart the loader or re-enable selection.
        if (shouldEnable != getProfilePaymentView().isLoading()) {
            if (shouldEnable) {
                getProfilePaymentView().showLoading();
            } else {
                getProfilePaymentView().enableProfileSelection();
            }
        }
    }

    public void setShouldChangePersona(boolean consumePersonaChange) {
        if (consumePersonaChange) {
            // Hides the component when the view model reports a non-VISIBLE payment-view
            // visibility, collapses it while a proposal is active, and requests the persona-change
            // animation.
            showPaymentMethods(true, getViewModel().getPaymentViewVisibility(heartbeat.getHeartbeatInfo()) != View.VISIBLE, getViewModel().isProposalStateActive(), true, consumePersonaChange);
        }
    }

    public void setShouldPaymentCollapsed(boolean shouldCollapsed) {
        // Skips repeats so the same collapse state is not re-applied on every view-model update.
        if (paymentCollapsed != null && paymentCollapsed == shouldCollapsed) {
            return;
        }
        showPaymentMethods(true, false, shouldCollapsed, true, false);
        paymentCollapsed = shouldCollapsed;
    }

    private void onPaymentMethodClick(View v) {
        // Without a connection an error dialog is shown and the view model is not told of the
        // click; the context must be an Activity here.
        if (!ConnectivityUtils.isConnected(getContext())) {
            DialogUtils.showConnectionError((Activity) getContext());
            return;
        }
        AccessFromScreenEnum accessFrom = getViewModel().onPaymentViewClicked();
        // A SetPickup origin opens no editor; any other origin opens the payment method editor,
        // which needs the context to be a RiderActivity.
        if (accessFrom != AccessFromScreenEnum.SetPickup) {
            ProfileUtils.openPaymentMethodEditor(((RiderActivity) getContext()), accessFrom, false, null);
        }
    }

    private void onProfileSelectionClick(View v) {
        getViewModel().onProfileSwitcherClicked();
    }

    @Override
    public ToolbarProfilePaymentView getProfilePaymentView() {
        return getBinding().profilePaymentView;
    }

    public void setOpenMenuClickListener(View.OnClickListener listener) {
    }

    public void setToolbarBadgeVisibility(int visibility) {
        getBinding().toolbarBadge.setVisibility(visibility);
    }

    public void setInRideMenuIconColor(@ColorRes int colorId) {
        int color = resolveColor(colorId);
        ImageViewCompat.setImageTintList(getBinding().inRideMenuIcon, ColorStateList.valueOf(color));

    }

    public void setInRideDoIconVisibility(int vivibility) {
        getBinding().inRideDoIcon.setVisibility(vivibility);
    }

    public void setInRideHeaderText(@NonNull String text) {
        getBinding().inRideHeader.setText(text);
    }

    public void setInRideHeaderTextColor(@ColorRes int colorId) {
        int color = resolveColor(colorId);
        getBinding().inRideHeader.setTextColor(color);
    }

    public void setInRideViewBackgroundColor(@ColorRes int colorId) {
        int color = resolveColor(colorId);
        getBinding().inRideView.setBackgroundColor(color);

    }

    public void setInRideHeaderTextFont(@StringRes int fontId) {
        String font = getResources().getString(fontId);
        getBinding().inRideHeader.setTypeface(FontUtils.getTypeface(getContext(), font));
    }

    public void setInRideSubHeaderText(@NonNull String text) {
        getBinding().inRideSubHeader.setText(text);
    }

    public void setInRideSubHeaderTextColor(@ColorRes int colorId) {
        int color = resolveColor(colorId);
        getBinding().inRideSubHeader.setTextColor(color);
    }

    public void setInRideSubHeaderTextFont(@StringRes int fontId) {
        String font = getResources().getString(fontId);
        getBinding().inRideSubHeader.setTypeface(FontUtils.getTypeface(getContext(), font));
    }

    public ImageView getCancelProposalButton() {
        return getBinding().cancelProposalButton;
    }

    public ImageView getCloseAddressSuggestionsButton() {
        return getBinding().closeAddressSuggestionsButton;
    }

    public int getHeightForProposal() {
        // measure(0, 0) gives the component an unspecified width and height spec, so it reports
        // its natural size. The result puts the component vertically centred in this toolbar's
        // last measured height: with a toolbar of 200 and a component of 80, remaining is 120, top
        // is 60 and 140 is returned.
        getProfilePaymentView().measure(0, 0);
        int profileViewHeight = getProfilePaymentView().getMeasuredHeight();
        int remaining = getMeasuredHeight() - profileViewHeight;
        int top = remaining / 2;
        return top + profileViewHeight;
    }

    public void setStatusBarColor(@ColorRes int colorId) {
        Window window = ((Activity) getContext()).getWindow();
        int color = resolveColor(colorId);
        // Writes to the window only when the colour actually changes.
        if (window.getStatusBarColor() != color) {
            window.setStatusBarColor(color);
        }
    }

    @Override
    public void onBottomSheetStateChanged(@NonNull View bottomSheet, int newState) {
        // A new state of 4 selects status_bar_color; every other state selects colorPrimary.
        setStatusBarColor(newState == 4 ? R.color.status_bar_color : R.color.colorPrimary);
    }

    @Override
    public void onBottomSheetSlide(@NonNull View bottomSheet, float slideOffset) {
        // The panel's alpha follows the slide offset, and it is GONE at offset 0 or below so it
        // takes no space when fully hidden.
        getBinding().inRideView.setAlpha(slideOffset);
        int visibility = slideOffset > 0 ? VISIBLE : GONE;
        if (getBinding().inRideView.getVisibility() != visibility) {
            getBinding().inRideView.setVisibility(visibility);
        }
    }

    private void setWavButtonVisibility(int vis) {
        getBinding().wavButton.setVisibility(vis);

    }

    @ColorInt
    private int resolveColor(@ColorRes int colorId) {
        return ContextCompat.getColor(getContext(), colorId);
    }

    private Boolean isViewLocked() {
        return Boolean.FALSE;
    }

    @Override
    public void setViewModel(MutableLiveData<ToolbarViewModel> viewModelEvent) {
        logger.debug("Setting ViewModel for ToolbarViewNew");
        super.setViewModel(viewModelEvent);
    }

    @Override
    public void onViewModelChanged(ToolbarViewModel viewModel) {
        logger.debug("onViewModelChanged");
        super.onViewModelChanged(viewModel);
        // isViewLocked returns false here, so viewEnabled is true on every update.
        boolean viewEnabled = !isViewLocked();
        setPaymentProfileProgress(viewModel.isPersonaChangeInProgress());
        setShouldChangePersona(viewModel.consumePersonaChangeSuccess());
        getBinding().profilePaymentView.setEnabled(viewEnabled);
        getBinding().profilePaymentView.setClickable(viewEnabled);
        getBinding().profilePaymentView.setProfilesSwitchable(viewEnabled);
        getBinding().profilePaymentView.setCreditCardsEnabled(viewEnabled);
        getBinding().profilePaymentView.setProfilesEnabled(viewEnabled);
        // Runs after the persona and enable steps, so the collapse state is applied to a component
        // already in its final enabled state.
        setShouldPaymentCollapsed(viewModel.isProposalStateActive());
    }

    private Observer<PaymentMethodUiModel> paymentMethodObserver = new Observer<PaymentMethodUiModel>() {

        @Override
        public void onChanged(PaymentMethodUiModel state) {
            logger.debug("PaymentMethodUiModel onChanged");
            // Ignores the emitted model and recomputes everything from the view model, with
            // animation off; a pending persona change is passed on as the isPersonaChanged flag.
            showPaymentMethods(true, getViewModel().getPaymentViewVisibility(heartbeat.getHeartbeatInfo()) != View.VISIBLE, getViewModel().isProposalStateActive(), false, getViewModel().consumePersonaChangeSuccess());
        }
    };

    public Observer<PaymentMethodUiModel> getPaymentMethodObserver() {
        return paymentMethodObserver;
    }

    private Observer<Integer> paymentViewVisibilityObserver = new Observer<Integer>() {

        @Override
        public void onChanged(Integer state) {

            // Uses the emitted visibility rather than re-reading the heartbeat, so any value other
            // than VISIBLE hides the component.
            showPaymentMethods(true, state != View.VISIBLE, getViewModel().isProposalStateActive(), false, getViewModel().consumePersonaChangeSuccess());
        }
    };

    public Observer<Integer> getPaymentViewVisibilityObserver() {
        return paymentViewVisibilityObserver;
    }

    private Observer<Integer> hamburgerMenuButtonVisibilityObserver = visibility -> updateMenuButtonVisibility(visibility);

    private void updateMenuButtonVisibility(Integer visibility) {
        // Turns the three standard visibility constants into readable names for the log line; any
        // other value is logged as its number.
        String visibilityDebugValue = visibility == View.VISIBLE ? "visible"
                : visibility == View.INVISIBLE ? "invisible"
                : visibility == View.GONE ? "gone"
                : visibility.toString();
        logger.debug("changing menu button visibility to " + visibilityDebugValue);
        getBinding().menuButton.setVisibility(visibility);
    }

    public Observer<Integer> getHamburgerMenuButtonVisibilityObserver() {
        return hamburgerMenuButtonVisibilityObserver;
    }

}
