/*
 * Drives a navigation drawer made of a header (name, profile photo, email attention icon) and a
 * list of menu item views built from server-supplied MenuMetadata. The menu area shows one of
 * three states: a skeleton while loading, an error view once configuration has failed, or the
 * built items. Menu view state changes arrive through LiveData. Account data arrives from the
 * account flow, the event bus and direct reads, and toggles the ViaPass, billing and concession
 * items. Clicks are forwarded to the host's NavigationDrawerListener, which onAttach sets. The
 * calls run in this order: onAttach binds the listener, onCreate registers on the event bus,
 * onViewCreated binds views and builds the menu, onActivityCreated observes menu state, and
 * onResume refreshes the photo and menu.
 */
package via.rider.fragments;

import javax.inject.Inject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.bumptech.glide.Glide;
import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;

import hinwech.neumunster.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kotlin.Unit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

import via.analytics.events.EventType;
import via.rider.AppComponent;
import via.rider.ViaRiderApplication;
import via.rider.account.data_manager.AccountManager;
import via.rider.account.AccountRepository;
import via.rider.activities.RiderActivity;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.analytics.logs.menu.MenuItemClickLog;
import via.rider.analytics.logs.menu.MenuLoadResultLog;
import via.rider.components.CircleImageView;
import via.rider.components.CustomTextView;
import via.rider.components.dynamicmenu.InboxDrawerMenuItemView;
import via.rider.components.dynamicmenu.MenuSkeletonView;
import via.rider.components.dynamicmenu.DrawerMenuItemView;
import via.rider.eventbus.event.PrescheduledRidesCountEvent;
import via.rider.eventbus.event.EmailVerifiedEvent;
import via.rider.features.authentication.domain.GetUserIdUseCase;
import via.rider.features.authentication.domain.IsUserAuthenticatedUseCase;
import via.rider.features.heartbeat.HeartbeatInfoRepository;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.features.user_engagement.in_app_messages.domain.GetUnreadMessagesCountUseCase;
import via.rider.frontend.entity.purchase.SubscriptionPurchaseOption;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.entity.rider.dynamicmenu.MenuItem;
import via.rider.frontend.entity.rider.dynamicmenu.MenuMetadata;
import via.rider.frontend.entity.verification.VerificationState;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.interfaces.NavigationDrawerListener;
import via.rider.managers.ConfigManager.BillingFlags;
import via.rider.model.NavigationDrawerItem;
import via.rider.model.SerializableUserPhoto;
import via.rider.repository.LocalFeatureToggleRepository;
import via.rider.repository.LocalRiderConfigurationRepository;
import via.rider.repository.LocalRiderConfigurationRepositoryEntrypoint;
import via.rider.repository.UserPhotoRepository;
import via.rider.repository.repository.RepositoriesContainer;
import via.rider.util.UserNameFormatter;
import via.rider.util.PhotoUtils;
import via.rider.util.MapIconUtil;

/**
 * Acts as the single click listener for the header, error-view buttons, close button and every
 * menu item view, so onClick tells them apart by view id or view type.
 */
public class NavigationDrawerFragment extends BaseFragment implements View.OnClickListener{
    private static final ViaLogger LOGGER = ViaLogger.getLogger(NavigationDrawerFragment.class);

    private NavigationDrawerListener drawerListener;
    private CircleImageView profilePhotoView;
    private CustomTextView usernameView;
    private ImageView attentionIcon;
    /**
     * Hands PhotoUtils this fragment's startActivityForResult, so crop results come back to this
     * fragment's onActivityResult.
     */
    private PhotoUtils.IntentLauncher imagePickerCallback = this::startActivityForResult;
    @Inject
    protected AccountManager accountDataManager;
    /**
     * The injected instance is replaced by a new UserPhotoRepository on every
     * updateProfilePhotoView call.
     */
    @Inject
    protected UserPhotoRepository userPhotoRepository;
    @Inject
    protected IsUserAuthenticatedUseCase authenticationState;
    @Inject
    protected GetUserIdUseCase authenticationRepository;
    @Inject
    protected AccountRepository accountManager;
    @Inject
    protected LocalRiderConfigurationRepository riderConfigurationRepository;
    @Inject
    protected LocalFeatureToggleRepository featureToggleRepository;
    @Inject
    protected GetUnreadMessagesCountUseCase unreadMessagesCountUseCase;

    private Uri selectedImageUri;
    /**
     * Set true once buildMenu has processed a non-empty item list, even if every item was skipped.
     * It is reset to false when metadata or items are missing, and refreshMenu and
     * onMenuViewStateChanged rebuild while it is false.
     */
    private boolean menuBuilt;
    private View userInfoView;
    private LinearLayout buttonsContainer;
    private ViewGroup drawerContainer;
    private MenuSkeletonView menuSkeletonView;
    private View menuErrorView;
    /**
     * The previously seen state, kept so that only a LOADING to LOADED or LOADING to FAILED
     * transition logs a load result.
     */
    private LocalRiderConfigurationRepository.MenuViewState menuViewState;
    private HeartbeatInfoRepository rideStatusChecker = AppComponent.getInstance().getHeartBeatHandler();
    /**
     * Keyed by item type, so with duplicate types the later view wins here. Both non-inbox
     * duplicates are still added to the container, but only the last one is found, refreshed or
     * badged.
     */
    private HashMap<NavigationDrawerItem, DrawerMenuItemView> menuItemViews = new HashMap<>();

    /**
     * Passes a null MenuItem; used for the fixed header and error-view actions that have no server
     * menu entry.
     */
    protected void onMenuItemSelected(NavigationDrawerItem item) {
        dispatchItemSelected(item, null);
    }

    /**
     * Dropped silently when no listener is attached.
     */
    protected void dispatchItemSelected(NavigationDrawerItem item, MenuItem menuItem){
        if(drawerListener != null){
            drawerListener.onMenuItemSelected(item, menuItem);
        }
    }

    /**
     * A null response leaves the header unchanged. The attention icon is shown only when a
     * verification state exists and is NOT_VERIFIED; a missing state hides it.
     */
    public void updateUserData(GetAccountResponse riderDetailsResponse) {

        LOGGER.debug("setUserData response " + riderDetailsResponse);

        if (riderDetailsResponse != null) {
            RiderProfile riderProfile = riderDetailsResponse.getRiderAccount().getRiderProfile();
            String fullName = UserNameFormatter.formatUserName(getActivity(), getRiderConfigurationRepository(), riderProfile.getName());
            // The TalkBack label is the formatted name followed by the account-screen suffix
            // string.
            AccessibilityUtils.changeTalkBackActionClickAndClassNameToButton(fullName + getString(R.string.talkback_account_screen), userInfoView);
            if (usernameView != null) {
                usernameView.setText(fullName);
            }
            if (riderDetailsResponse.getRiderAccount().getEmailVerificationState() != null && VerificationState.NOT_VERIFIED.equals(riderDetailsResponse.getRiderAccount().getEmailVerificationState().getState())) {
                attentionIcon.setVisibility(View.VISIBLE);
            } else {
                attentionIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Existing views are refreshed first. Scheduled-rides visibility is reapplied last because
     * buildMenu may have just created that view.
     */
    public void refreshMenu() {
        refreshMenuItems();

        if (!menuBuilt) {
            buildMenu();
        }

        updateScheduledRidesVisibility();
    }

    /**
     * Rebuilds the whole list from the stored metadata. For example, items [INBOX, unknown "x",
     * URL without url, BILLING] produce a map holding INBOX and BILLING, and the container
     * receives the inbox view first, then billing. A null metadata leaves the old map and views in
     * place and switches to the error or loading state.
     */
    private void buildMenu() {
        MenuMetadata menuMetadata = getRiderConfigurationRepository().getMenuMetadata();
        if (menuMetadata != null) {
            List<DrawerMenuItemView> secondaryMenuItemsView = new ArrayList<>();
            // A fresh map is made so views from a previous build can no longer be found or
            // refreshed.
            menuItemViews = new HashMap<>();
            List<MenuItem> menuItems = menuMetadata.getMenuItems();

            if (!ListUtils.isEmpty(menuItems)) {
                for (MenuItem menuItem : menuItems) {
                    String type = menuItem.getType();
                    NavigationDrawerItem navigationDrawerItem = NavigationDrawerItem.convertType(type);
                    if (navigationDrawerItem == null) {
                        LOGGER.warning("Unsupported menu item: " + type);
                        continue;
                    }

                    // TextUtils.isEmpty treats null as empty, so a URL item with no url is skipped
                    // as well.
                    if (NavigationDrawerItem.URL.equals(navigationDrawerItem) && TextUtils.isEmpty(ObjectUtils.resolveOrNull(() -> menuItem.getActionData().getUrl()))) {
                        LOGGER.warning("Unsupported menu item: " + type + ", missing url");
                        continue;
                    }

                    FragmentActivity activity = getActivity();
                    DrawerMenuItemView menuItemView;
                    // Only INBOX gets the inbox view class and is kept out of the secondary list,
                    // so it can be placed first separately.
                    boolean isPrimaryButton = NavigationDrawerItem.INBOX.equals(navigationDrawerItem);
                    if (isPrimaryButton) {
                        menuItemView = new InboxDrawerMenuItemView(activity);
                    } else {
                        menuItemView = new DrawerMenuItemView(activity);
                    }
                    menuItemView.bind(menuItem, navigationDrawerItem, activity, getRiderConfigurationRepository());
                    if (navigationDrawerItem == NavigationDrawerItem.SCHEDULED_RIDES) {
                        // The badge is seeded from the repository's current count, because later
                        // changes only arrive through PrescheduledRidesCountEvent.
                        updateScheduledRidesBadge(menuItemView, RepositoriesContainer.getInstance().getMenuBadgeRepository().getPrescheduledRidesCount());
                    }
                    riderConfigurationRepository.setToolbarTitle(menuItem, navigationDrawerItem);
                    menuItemView.setOnClickListener(this);
                    menuItemViews.put(navigationDrawerItem, menuItemView);
                    if (!isPrimaryButton) {
                        secondaryMenuItemsView.add(menuItemView);
                    }
                }

                // Clearing first keeps a rebuild triggered by a CHANGED state from duplicating
                // views.
                buttonsContainer.removeAllViews();

                // The inbox item always goes first, ahead of the other items
                if (hasInboxMenu()) {
                    DrawerMenuItemView inboxMenuItemView = findMenuItemView(NavigationDrawerItem.INBOX);
                    addMenuItemView(inboxMenuItemView, buttonsContainer);
                }

                for (DrawerMenuItemView menuItemView : secondaryMenuItemsView) {
                    buttonsContainer.addView(menuItemView);
                    menuItemView.refresh();
                }

                menuBuilt = true;
            } else {
                LOGGER.warning("Missing menu items");
                menuBuilt = false;
            }

            // Runs even when the item list was empty, so the drawer container is shown with no
            // items.
            showMenuContent();

        } else {
            // No metadata at all: the configuration's failure flag decides between the error view
            // and the skeleton.
            handleMissingMenu();
            menuBuilt = false;
        }
    }

    /**
     * Runs off the main thread via AsyncTask.execute from updateViaPassMenu, because future.get()
     * blocks until Glide finishes each load at the ViaPass brand icon size. Images load one after
     * another and the drawable is not used here. A failed load is logged and the loop moves on to
     * the next option.
     */
    private void loadSubscriptionHeaderImages(GetAccountResponse riderDetailsResponse) {
        // The menu may be shown for an active subscription without any purchase options
        if (riderDetailsResponse.getSubscriptionPurchaseOptions() == null) {
            return;
        }
        for (SubscriptionPurchaseOption subscriptionPurchaseOption : riderDetailsResponse.getSubscriptionPurchaseOptions()) {
            if (!TextUtils.isEmpty(subscriptionPurchaseOption.getHeaderImageUrl())) {
                Future<Drawable> future = Glide.with(getActivity()).load(subscriptionPurchaseOption.getHeaderImageUrl()).submit(getResources().getDimensionPixelSize(R.dimen.viapass_brand_icon_width), getResources().getDimensionPixelSize(R.dimen.viapass_brand_icon_height));
                try {
                    future.get();
                } catch (InterruptedException | ExecutionException e) {
                    String errorMessage = e.getMessage();
                    LOGGER.warning(errorMessage);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only views reachable through the map are refreshed.
     */
    private void refreshMenuItems() {
        if (menuItemViews != null && !menuItemViews.isEmpty()) {
            for (DrawerMenuItemView menuItemView : menuItemViews.values()) {
                if (menuItemView != null) {
                    menuItemView.refresh();
                }
            }
        }
    }

    /**
     * Does nothing unless the selected URI resolves to a non-empty file path and the user is
     * authenticated. Otherwise it stores the path under the user id and shows it in the header.
     */
    private void updateProfilePhoto() {
        String pathFromUri = PhotoUtils.getFilePath(getActivity(), selectedImageUri);

        if (!TextUtils.isEmpty(pathFromUri) && authenticationState.isUserAuthenticated()) {
            String riderId = authenticationRepository.getUserId();
            userPhotoRepository.add(new SerializableUserPhoto(riderId, pathFromUri));
            Glide.with(ViaRiderApplication.getInstance2())
                    .load(pathFromUri)
                    .placeholder(R.drawable.ic_default_user_icon)
                    .dontTransform()
                    .dontAnimate()
                    .into(profilePhotoView);
        }
    }

    /**
     * Returns Unit so it can serve as the collector callback for the unread-count flow; a count
     * arrives only after the menu exists to show it.
     */
    private Unit refreshInboxBadge(Integer badgeCount) {
        if (hasInboxMenu()) {
            updateInboxBadge(badgeCount);
        }
        return null;
    }

    /**
     * The label is re-read from the bound MenuItem every time, so repeated updates never stack
     * counts. For example, label "Inbox" with count 3 becomes "Inbox (3)" with the badge visible,
     * and count 0 restores "Inbox" and hides the badge.
     */
    private void updateInboxBadge(int badgeCount) {
        DrawerMenuItemView inboxMenuItemView = findMenuItemView(NavigationDrawerItem.INBOX);
        if (inboxMenuItemView != null) {
            if (hasInboxMenu()) {
                String title = inboxMenuItemView.getMenuItem().getLabel();

                inboxMenuItemView.setBadgeVisibility(badgeCount > 0 ? View.VISIBLE : View.GONE);
                if (badgeCount > 0) {
                    inboxMenuItemView.setTitleText(String.format("%s (%s)", title, badgeCount));
                } else {
                    inboxMenuItemView.setTitleText(title);
                }
            }
        }
    }

    /**
     * Looks up the current view by type; a missing view is ignored by the overload it calls.
     */
    private void updateScheduledRidesBadge(int badgeCount) {
        DrawerMenuItemView menuItemView = findMenuItemView(NavigationDrawerItem.SCHEDULED_RIDES);
        updateScheduledRidesBadge(menuItemView, badgeCount);
    }

    /**
     * Null-tolerant, so callers can pass the result of findMenuItemView for items the server menu
     * does not include.
     */
    private void setViewVisibility(View viaPassView, int visibility) {
        if (viaPassView != null) {
            viaPassView.setVisibility(visibility);
        }
    }

    /**
     * Visibility follows BillingFlags.hasBillingAccount(), not the response contents; the response
     * only gates whether the update runs.
     */
    private void updateBillingMenu(GetAccountResponse riderDetailsResponse) {
        if (riderDetailsResponse != null) {
            LOGGER.debug("DrawerOptions: onGetAccountResponse, update billing menu");
            DrawerMenuItemView billingMenuItemView = findMenuItemView(NavigationDrawerItem.BILLING);
            setViewVisibility(billingMenuItemView, BillingFlags.hasBillingAccount() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * When reached from onGetAccountResponse the response is never null, so that path always shows
     * the item.
     */
    private void updateConcessionMenu(GetAccountResponse riderDetailsResponse) {
        DrawerMenuItemView concessionVisualizationMenuItemView = findMenuItemView(NavigationDrawerItem.CONCESSION_VISUALIZATION);
        if (riderDetailsResponse != null) {
            setViewVisibility(concessionVisualizationMenuItemView, View.VISIBLE);
        } else {
            setViewVisibility(concessionVisualizationMenuItemView, View.GONE);
        }
    }

    private void updateViaPassMenu(GetAccountResponse riderDetailsResponse) {
        DrawerMenuItemView viaPassView = findMenuItemView(NavigationDrawerItem.VIAPASS);
        // Since && binds tighter than ||, this reads (response present and options non-empty) or
        // an active subscription exists, with false as the fallback. So an active subscription
        // alone shows the item even with no purchase options.
        if (riderDetailsResponse != null && (riderDetailsResponse.getSubscriptionPurchaseOptions() != null && !riderDetailsResponse.getSubscriptionPurchaseOptions().isEmpty()) || ObjectUtils.resolveOrElse(() -> riderDetailsResponse.getRiderAccount().getActiveSubscription() != null, false)) {
            setViewVisibility(viaPassView, View.VISIBLE);
            LOGGER.debug("DrawerOptions: onGetAccountResponse, show viaPass menu");
            AsyncTask.execute(() -> loadSubscriptionHeaderImages(riderDetailsResponse));
        } else {
            LOGGER.debug("DrawerOptions: onGetAccountResponse, hide viaPass menu");
            setViewVisibility(viaPassView, View.GONE);
        }
    }

    /**
     * The error, loading and content methods each leave exactly one of error view, skeleton or
     * drawer container visible.
     */
    private void showMenuError() {
        LOGGER.warning("Missing menu metadata and finished retries");
        menuErrorView.setVisibility(View.VISIBLE);
        menuSkeletonView.stopLoading();
        drawerContainer.setVisibility(View.GONE);
    }

    private void handleMissingMenu() {
        if (getRiderConfigurationRepository().isConfigurationFailed()) {
            showMenuError();
        } else {
            showMenuLoading();
        }
    }

    private void showMenuLoading() {
        LOGGER.warning("Missing menu metadata but keep retrying");
        menuErrorView.setVisibility(View.GONE);
        menuSkeletonView.startLoading();
        drawerContainer.setVisibility(View.GONE);
    }

    /**
     * Shown when either the prescheduling toggle is on or the rider configuration's showNextRides
     * is true; an unavailable configuration value counts as false.
     */
    private void updateScheduledRidesVisibility() {
        DrawerMenuItemView scheduledRidesMenuItemView = findMenuItemView(NavigationDrawerItem.SCHEDULED_RIDES);
        if (scheduledRidesMenuItemView != null) {
            boolean preschedulingRidesEnabled = featureToggleRepository.allowPreschedulingRides();
            Boolean showMyNextRides = ObjectUtils.resolveOrElse(() -> LocalRiderConfigurationRepositoryEntrypoint.get().getRiderConfiguration().getShowNextRides(), false);
            setViewVisibility(scheduledRidesMenuItemView, preschedulingRidesEnabled || Boolean.TRUE.equals(showMyNextRides) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Ignored when the view is absent or the fragment has no activity, because the span color
     * needs an activity context. A zero count hides the badge but still sets its text.
     */
    private void updateScheduledRidesBadge(DrawerMenuItemView drawerMenuItemView, int prescheduledRidesCount) {
        if (drawerMenuItemView != null && getActivity() != null) {
            String menuBadgeText = String.valueOf(prescheduledRidesCount);
            drawerMenuItemView.setBadgeVisibility(prescheduledRidesCount > 0 ? View.VISIBLE : View.GONE);
            Spannable spannable = new SpannableString(getString(R.string.menu_next_journeys_counter, menuBadgeText));
            // Colors only the count, which follows the first character of the text
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorNotification)), 1, menuBadgeText.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            drawerMenuItemView.setBadgeText(spannable);
        }
    }

    /**
     * Reapplies user data from the account value currently held. An authenticated user with a
     * stored path gets that photo and the selected border; otherwise the default icon and
     * unselected border are shown. When not authenticated, the host is cast to RiderActivity for
     * logout, which throws ClassCastException for any other host.
     */
    private void updateProfilePhotoView() {
        userPhotoRepository = new UserPhotoRepository(getActivity());

        GetAccountResponse accountDataResponse = this.accountDataManager.getData().getValue();
        updateUserData(accountDataResponse);

        String riderId;
        if (authenticationState.isUserAuthenticated()) {
            riderId = authenticationRepository.getUserId();
            SerializableUserPhoto userProfile = userPhotoRepository.getUserPhotoById(riderId);
            if (userProfile != null && !TextUtils.isEmpty(userProfile.getPath())) {
                Glide.with(ViaRiderApplication.getInstance2())
                        .load(userProfile.getPath())
                        .placeholder(R.drawable.ic_default_user_icon)
                        .dontTransform()
                        .dontAnimate()
                        .into(profilePhotoView);
                profilePhotoView.setBorderColor(ContextCompat.getColor(getActivity(), R.color.profile_photo_selected_bg_color));
            } else {
                profilePhotoView.setImageResource(R.drawable.ic_default_user_icon);
                profilePhotoView.setBorderColor(ContextCompat.getColor(getActivity(), R.color.profile_photo_unselected_bg_color));
            }
        } else {
            MapIconUtil.logout((RiderActivity) getActivity());
        }
    }

    /**
     * Null means the item is not in the current menu, and callers rely on that to skip updates.
     */
    private DrawerMenuItemView findMenuItemView(NavigationDrawerItem navigationDrawerItem){
        return menuItemViews != null ? menuItemViews.get(navigationDrawerItem) : null;
    }

    private boolean addMenuItemView(DrawerMenuItemView menuItemView, ViewGroup viewGroup){
        if (menuItemView != null) {
            viewGroup.addView(menuItemView);
            menuItemView.refresh();
            return true;
        }
        return false;
    }

    /**
     * Falls back to the entrypoint's repository while the injected field is null.
     */
    private LocalRiderConfigurationRepository getRiderConfigurationRepository() {
        return riderConfigurationRepository != null ? riderConfigurationRepository : LocalRiderConfigurationRepositoryEntrypoint.get();
    }

    /**
     * Takes the cropped URI only on RESULT_OK. It calls updateProfilePhoto in every case, and that
     * method ignores a path that does not resolve.
     */
    private void handleCropResult(int resultCode, Intent data) {
        CropImageView.CropResult result = CropImage.getActivityResult(data);
        if (resultCode == Activity.RESULT_OK) {
            selectedImageUri = result.getUriContent();
        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            Toast.makeText(getContext(), result.getError().getMessage(), Toast.LENGTH_SHORT).show();
            LOGGER.warning(result.getError().getMessage());
        }
        updateProfilePhoto();
    }

    private void showMenuContent() {
        menuErrorView.setVisibility(View.GONE);
        menuSkeletonView.stopLoading();
        drawerContainer.setVisibility(View.VISIBLE);
    }

    private boolean hasInboxMenu() {
        return findMenuItemView(NavigationDrawerItem.INBOX) != null;
    }

    /**
     * For example, a move from LOADING to LOADED with an existing but unbuilt menu logs "success"
     * and builds it. A CHANGED state forces a rebuild of an already-built menu. Without a menu,
     * only FAILED and LOADING change the views, and other states leave them as they are.
     */
    private void onMenuViewStateChanged(LocalRiderConfigurationRepository.MenuViewState menuViewState) {
        LOGGER.debug("menuViewState: " + menuViewState);
        if (LocalRiderConfigurationRepository.MenuViewState.LOADING.equals(this.menuViewState)) {
            if (LocalRiderConfigurationRepository.MenuViewState.LOADED.equals(menuViewState)) {
                AnalyticsEntryPoint.get().analyticsTracker().track(new MenuLoadResultLog("success"));
            } else if (LocalRiderConfigurationRepository.MenuViewState.FAILED.equals(menuViewState)) {
                AnalyticsEntryPoint.get().analyticsTracker().track(new MenuLoadResultLog("fail"));
            }
        }
        this.menuViewState = menuViewState;
        if (riderConfigurationRepository.isMenuExists()) {
            if (!menuBuilt || LocalRiderConfigurationRepository.MenuViewState.CHANGED.equals(menuViewState)) {
                buildMenu();
            } else {
                showMenuContent();
            }
        } else if (LocalRiderConfigurationRepository.MenuViewState.FAILED.equals(menuViewState)) {
            showMenuError();
        } else if (LocalRiderConfigurationRepository.MenuViewState.LOADING.equals(menuViewState)) {
            showMenuLoading();
        }
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false; the container only supplies layout params, because the fragment
        // manager attaches the view itself.
        return inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        drawerContainer = view.findViewById(R.id.rlRootDrawerContainer);
        buttonsContainer = view.findViewById(R.id.drawer_buttons_container);
        usernameView = view.findViewById(R.id.drawer_username);
        RelativeLayout menuTopLayout = view.findViewById(R.id.menuTopLayout);
        userInfoView = view.findViewById(R.id.llUserInfo);
        userInfoView.setOnClickListener(this);
        profilePhotoView = view.findViewById(R.id.drawer_profile_photo);
        attentionIcon = view.findViewById(R.id.ivAttention);
        menuSkeletonView = view.findViewById(R.id.menuSkeletonView);
        menuErrorView = view.findViewById(R.id.tvMenuError);
        menuErrorView.findViewById(R.id.tvContactSupport).setOnClickListener(this);
        menuErrorView.findViewById(R.id.btnTryAgain).setOnClickListener(this);
        view.findViewById(R.id.menu_close_btn).setOnClickListener(this);
        view.findViewById(R.id.iwLogo).setContentDescription(getString(via.rider.infra.R.string.app_name));

        // Must run before the inbox lookup below, which reads the map this fills.
        buildMenu();

        menuTopLayout.setPadding(0, ActivityUtil.getStatusBarHeight(getActivity()), 0, 0);

        RelativeLayout.LayoutParams buttonsContainerParams = (RelativeLayout.LayoutParams) buttonsContainer.getLayoutParams();
        DrawerMenuItemView inboxMenuItemView = findMenuItemView(NavigationDrawerItem.INBOX);
        // With an inbox item the list starts flush at the top; without one it gets the
        // menu_var_margin_top offset.
        if (hasInboxMenu()) {
            setViewVisibility(inboxMenuItemView, View.VISIBLE);
            buttonsContainerParams.setMargins(0, 0, 0, 0);
        } else {
            buttonsContainerParams.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.menu_var_margin_top), 0, 0);
            setViewVisibility(inboxMenuItemView, View.GONE);
        }
        updateScheduledRidesVisibility();

        // Applies whatever account value is already held; a null value is ignored by
        // onGetAccountResponse.
        onGetAccountResponse(accountDataManager.getData().getValue());
        // An account loaded later (the city's sync after a login saves it to the account flow, not the bus) is applied too.
        NavigationDrawerFragmentKtKt.collectWithLifecycle(NavigationDrawerFragment.this.getViewLifecycleOwner(), accountDataManager.getAccountFlow(), Lifecycle.State.STARTED, data -> { onGetAccountResponse(data.getValue()); return kotlin.Unit.INSTANCE; });
        // The inbox badge is driven only by this collection while the view is at least STARTED.
        NavigationDrawerFragmentKtKt.collectWithLifecycle(NavigationDrawerFragment.this.getViewLifecycleOwner(), unreadMessagesCountUseCase.observeUnreadMessagesCount(), Lifecycle.State.STARTED, this::refreshInboxBadge);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement NavigationDrawerListener; otherwise attaching fails
            // with IllegalAccessError.
            drawerListener = (NavigationDrawerListener) context;
        } catch (ClassCastException e) {
            throw new IllegalAccessError("Activity MUST implement IDrawerItemSelectedListener");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectedImageUri != null) {
            outState.putString("selected_image", selectedImageUri.toString());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Bound to the view lifecycle. LiveData delivers the current state on subscription, so the
        // menu state is applied right away.
        riderConfigurationRepository.getMenuViewState().observe(getViewLifecycleOwner(), this::onMenuViewStateChanged);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. Request 10 takes the URI from the returned intent,
        // request 11 reuses the selectedImageUri already held, and both go to cropping. The crop
        // result is then handled by handleCropResult.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10) {
                selectedImageUri = data.getData();
                PhotoUtils.cropImage(getActivity(), selectedImageUri, imagePickerCallback);
            } else if (requestCode == 11) {
                PhotoUtils.cropImage(getActivity(), selectedImageUri, imagePickerCallback);
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                handleCropResult(resultCode, data);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so bus events can arrive while the
        // fragment has no view.
        ViaRiderApplication.getInstance2().getEventBus().register(this);
    }

    @Override
    public void onDestroy() {
        ViaRiderApplication.getInstance2().getEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is refreshed before the menu so that user data is current when the menu
        // rebuilds.
        updateProfilePhotoView();
        refreshMenu();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEmailVerifiedEvent(EmailVerifiedEvent emailVerifiedEvent) {
        // The icon state is recomputed from the account value currently held, not from the event
        // contents.
        Context applicationContext = getContext();
        if (applicationContext != null) {
            GetAccountResponse riderDetailsResponse = accountDataManager.getData().getValue();
            if (riderDetailsResponse != null && riderDetailsResponse.getRiderAccount().getEmailVerificationState() != null && VerificationState.NOT_VERIFIED.equals(riderDetailsResponse.getRiderAccount().getEmailVerificationState().getState())) {
                attentionIcon.setVisibility(View.VISIBLE);
            } else {
                attentionIcon.setVisibility(View.GONE);
            }
        } else {
            LOGGER.warning("Could not find Context");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetAccountResponse(GetAccountResponse riderDetailsResponse) {
        LOGGER.debug("DrawerOptions: onGetAccountResponse.");
        if (riderDetailsResponse != null) {
            updateUserData(riderDetailsResponse);
            updateViaPassMenu(riderDetailsResponse);
            updateBillingMenu(riderDetailsResponse);
            updateConcessionMenu(riderDetailsResponse);
        }
    }

    @Override
    public void onClick(View v) {
        LOGGER.info("Click");
        // This is a separate if, not part of the chain below; the close id matches none of those
        // branches, so a close click only dismisses.
        if (v.getId() == R.id.menu_close_btn) {
            LOGGER.info("Click on close menu");
            if (drawerListener != null) {
                drawerListener.onDrawerDismissed();
            }
        }

        if (v.getId() == R.id.llUserInfo) {
            LOGGER.info("Click on edit profile");
            onMenuItemSelected(NavigationDrawerItem.EDIT_PROFILE);
        } else if (v.getId() == R.id.tvContactSupport) {
            onMenuItemSelected(NavigationDrawerItem.FEEDBACK);
            AnalyticsEntryPoint.get().analyticsTracker().track(new LegacyAnalyticsEvent("menu_fallback_contact_support_click",
                    EventType.Navigation, new HashMap<>()));

        } else if (v.getId() == R.id.btnTryAgain) {
            FragmentActivity fragmentActivity = getActivity();
            // Retry works only inside a RiderActivity. It reloads configuration and marks the
            // repository as loading so the skeleton replaces the error view.
            if (fragmentActivity instanceof RiderActivity) {
                ((RiderActivity) fragmentActivity).reloadConfiguration();
                AnalyticsEntryPoint.get().analyticsTracker().track(new LegacyAnalyticsEvent("menu_fallback_retry_click",
                        EventType.Navigation, new HashMap<>()));
                getRiderConfigurationRepository().onLoadingConfiguration();
            }
        } else if (v instanceof DrawerMenuItemView) {
            DrawerMenuItemView menuItemView = (DrawerMenuItemView) v;
            NavigationDrawerItem navigationDrawerItem = menuItemView.getNavigationDrawerItem();
            LOGGER.info("Click on " + navigationDrawerItem);
            dispatchItemSelected(navigationDrawerItem, menuItemView.getMenuItem());
            boolean isBoarded = rideStatusChecker.hasRideStatus(RideStatus.BOARDED);
            AnalyticsEntryPoint.get().analyticsTracker().track(new MenuItemClickLog(navigationDrawerItem, isBoarded));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNextJourneysCountChange(PrescheduledRidesCountEvent event) {
        LOGGER.debug("Prescheduled rides badge count change. New value = " + event.getCount());
        // Goes through the map lookup, so the badge changes only when a scheduled-rides view
        // exists.
        updateScheduledRidesBadge(event.getCount());
    }
}
