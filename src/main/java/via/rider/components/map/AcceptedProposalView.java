/*
 * Runs the waiting-for-ride panel: a bottom sheet with driver and van details, ride action
 * buttons, and a QR boarding scanner that slides in over it. initViews binds the layout, hides
 * nearly everything and calls initBottomSheet, which attaches the sheet behavior and posts the
 * initial sheet state to run after layout. Most setters write the same value into both DriverScene
 * and VanScene, so either scene shows current data when TransitionManager swaps them. Opening or
 * closing the scanner swaps scenes, changes qrFlipper visibility, recomputes the sheet peek height
 * from measured view heights and posts a ProposalVisibilityEvent. getDimensions reports the
 * occupied bottom height from the same measurements.
 */
package via.rider.components.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionManager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import hinwech.neumunster.R;

import java.util.Arrays;
import java.util.List;

import via.rider.AppConstants;
import via.rider.ViaRiderApplication;
import via.rider.components.CustomButton;
import via.rider.components.DriverInfoView;
import via.rider.components.ProposalsViewOutlineProvider;
import via.rider.components.QrCodeAnalyzer;
import via.rider.components.QrEnterManuallyView;
import via.rider.components.QrScanView;
import via.rider.components.UserLockBottomSheetBehavior;
import via.rider.components.scenes.proposal.DriverScene;
import via.rider.components.scenes.proposal.VanScene;
import via.rider.eventbus.event.ProposalVisibilityEvent;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.interfaces.BottomSheetStateListener;
import via.rider.interfaces.controller.ControllerCallback;
import via.rider.managers.ConfigManager;
import via.smvvm.dimensions.DimensionType;
import via.smvvm.dimensions.DimensionsProvider;
import via.smvvm.dimensions.ViewDimension;

/**
 * Accepted Proposal view for scene 2 (Wait for ride)
 *
 * Scene Transitions for Van info mode switching. Implemented "manually" with AutoTransition
 */
@Deprecated
public class AcceptedProposalView extends ControllerView implements DimensionsProvider {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(AcceptedProposalView.class);

    private FrameLayout driverSceneLayout;
    /**
     * DriverScene and VanScene are both built on driverSceneLayout, so only one of them is in the
     * layout at a time; TransitionManager.go switches between them.
     */
    private DriverScene driverScene;
    private VanScene vanScene;
    private RideSupplier rideSupplier;

    private LinearLayout bottomSheetContainer;
    private View bottomSheetStateButton;
    private AppCompatImageButton bottomSheetStateArrow;

    private DriverInfoView verticalDriverInfo;
    private DriverInfoView horizontalDriverInfo;
    /**
     * Always points at verticalDriverInfo, as set in initViews; every driver name, image and call
     * button method goes through this reference.
     */
    private DriverInfoView driverInfo;
    private View cancelRideContainer;
    private CustomButton cancelRideButton;
    private CustomButton boardRideButton;
    private View driverStateContainer;
    /**
     * Holds rideInfoContainer and driverStateContainer; resetVanInfo puts them at index 0 and
     * index 1, which isVanInfoDisplayed and showFlipperChildWithColor depend on.
     */
    private ViewFlipper vanInfoFlipper;
    private View rideInfoContainer;
    private LottieAnimationView reassigningAnimationView;
    private ImageView reassigningPin;
    private TextView driverStateTitle;
    private TextView driverStateSubTitle;
    private View boardingPassView;
    private View dividerView;
    private FrameLayout scanButtonLayout;
    private View horizontalDivider;
    /**
     * Switches between the camera scanner and manual code entry; its visibility decides whether
     * the scan popup counts as open, whether the sheet button may change, and whether it is added
     * to the peek height.
     */
    private ViewFlipper qrFlipper;
    private QrScanView qrScanView;
    private QrEnterManuallyView qrEnterManuallyView;

    private CoordinatorLayout coordinatorLayout;

    private BottomSheetStateListener bottomSheetStateListener;
    /**
     * Obtained in initBottomSheet; every method that reads or sets the sheet state uses it, so
     * none of them may run before initViews.
     */
    private UserLockBottomSheetBehavior bottomSheetBehavior;

    private boolean scanPopupShown = false;
    /**
     * Applied once by the lock posted in initBottomSheet, and unlocked; a value set after that
     * posted call has run has no effect until it runs again.
     */
    private int initialBottomSheetState = BottomSheetBehavior.STATE_EXPANDED;

    public AcceptedProposalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            LOGGER.debug("WFR_BottomSheet: new state = " + newState);
            setBottomSheetArrowState(newState);
            notifyBottomSheetStateCallback(newState);
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                setShowScanPopup(false);
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            LOGGER.debug("WFR_BottomSheet: slideOffset = " + slideOffset);
        }

    };

    /**
     * True when the flipper shows its second child, which after resetVanInfo is
     * driverStateContainer; getBottomViewHeight then drops the horizontal driver info height.
     */
    public boolean isVanInfoDisplayed() {
        return vanInfoFlipper.getDisplayedChild() == 1;
    }

    /**
     * Loads into driverInfo's image, showing the default driver icon while loading and when the
     * URL is null.
     */
    public void setDriverImage(@NonNull String imageUrl, RequestListener<Drawable> requestListener) {
        loadImage(imageUrl, driverInfo.getDriverImageView(), R.drawable.default_driver_icon, requestListener);
    }

    /**
     * The same URL is loaded into the van image of both scenes so the picture is already there
     * when the scenes swap.
     */
    public void setVanImage(@NonNull String imageUrl, RequestListener<Drawable> requestListener) {
        loadImage(imageUrl, driverScene.getVanImageView(), getDefaultVanIcon(), requestListener);
        loadImage(imageUrl, vanScene.getVanImageView(), getDefaultVanIcon(), requestListener);
    }

    /**
     * Lock Bottom Sheet to current state
     */
    public void lockBottomSheetState(boolean lock) {
        // setLocked comes from UserLockBottomSheetBehavior; while locked,
        // onBottomSheetStateButtonClick ignores taps.
        LOGGER.debug("WFR_BottomSheet: lock current bottom sheet state; lock = " + lock);
        bottomSheetBehavior.setLocked(lock);
        // The state button is only shown or hidden while the scan popup is closed; while it is
        // open, showScanPopup has already hidden the button and this leaves it alone.
        if (qrFlipper.getVisibility() == GONE) {
            // Locking hides the button and unlocking shows it, but
            // setBottomSheetStateButtonVisibility still forces GONE when there are no action
            // buttons.
            setBottomSheetStateButtonVisibility(lock ? GONE : VISIBLE);
        }
    }

    public void setInitialBottomSheetState(int initialState) {
        // Only stores the value; it is applied later by lockInitialBottomSheetState.
        LOGGER.debug("WFR_BottomSheet: setInitialBottomSheetState; state = " + initialState);
        this.initialBottomSheetState = initialState;
    }

    public void showQrEnterManually(Integer code) {
        // Stops the camera before the flipper moves to the manual entry view.
        qrScanView.setCameraEnabled(false);
        //hide camera when entering a manual code
        int height = measureViewHeight(qrScanView);
        ViewGroup.LayoutParams params = qrEnterManuallyView.getLayoutParams();
        params.height = height;
        qrEnterManuallyView.setLayoutParams(params);
        qrEnterManuallyView.setQRVerificationCode(code);
        // Does nothing if the manual entry view is already displayed.
        showFlipperChild(qrFlipper, qrEnterManuallyView);
        qrEnterManuallyView.resetView();
        // The back button hides the keyboard and flips back to the scanner, see onQrBackClick.
        qrEnterManuallyView.setOnBackClickListener(AcceptedProposalView.this::onQrBackClick);
        qrEnterManuallyView.clearInput();
    }

    public void refreshQrScanState(boolean hideSwitchButton) {
        qrScanView.refreshState(hideSwitchButton);
    }

    //reset back scenes to default state
    public void resetVanInfo(){
        // Each container is first detached from whatever parent holds it, because addView on the
        // flipper fails for a view that still has a parent.
        ViewParent rideViewParent=rideInfoContainer.getParent();
        if (rideViewParent instanceof ViewGroup) {
            ((ViewGroup) rideViewParent).removeView(rideInfoContainer);
        }
        ViewParent stateViewParent=driverStateContainer.getParent();
        if (stateViewParent instanceof ViewGroup) {
            ((ViewGroup) stateViewParent).removeView(driverStateContainer);
        }
        vanInfoFlipper.stopFlipping();
        // Re-adding in this order fixes ride info at index 0 and driver state at index 1, whatever
        // order the flipper had before.
        vanInfoFlipper.removeAllViews();
        vanInfoFlipper.addView(rideInfoContainer);
        vanInfoFlipper.addView(driverStateContainer);
        // Showing child 0 without an animation puts the panel back to the ride info view at once.
        vanInfoFlipper.setAnimateFirstView(false);
        vanInfoFlipper.setDisplayedChild(0);
    }

    /**
     * Set a new bottom sheet state and lock or unlock it
     */
    public void lockBottomSheetState(int state, boolean lock) {
        // Sets the state first and then applies the lock, so a locked sheet ends up in the
        // requested state and not the one it was in before.
        LOGGER.debug("WFR_BottomSheet: lock new bottom sheet; state = " + state + " lock = " + lock);
        setBottomSheetState(state);
        lockBottomSheetState(lock);
    }

    public void startManualQr(boolean rearCameraOpen, Activity activity, ControllerCallback controllerCallback, boolean lightOn) {
        // Passes camera and light state on to the manual entry view, which handles the scan result
        // itself.
        qrEnterManuallyView.showScanResult(rearCameraOpen, activity, controllerCallback, lightOn);
    }

    public void setWaitForRideText(@NonNull String waitForRideText, @NonNull String viaNumber) {
        // SPANNABLE lets callers style parts of the text afterwards; both scenes get the same
        // text.
        driverScene.getWaitForRideTextView().setText(waitForRideText, TextView.BufferType.SPANNABLE);
        vanScene.getWaitForRideTextView().setText(waitForRideText, TextView.BufferType.SPANNABLE);

        // Screen readers hear the formatted number string and not the visible text.
        driverScene.getWaitForRideTextView()
                .setContentDescription(
                        String.format(getResources().getString(R.string.talkback_wait_for_ride_via_number),
                                viaNumber));
        vanScene.getWaitForRideTextView().setContentDescription(
                String.format(getResources().getString(R.string.talkback_wait_for_ride_via_number),
                        viaNumber));
        // New text can change the height of the scene, and the peek height is built from that
        // measured height.
        resetPeekHeight();
    }

    public void setScanCamera(boolean lightOn, ControllerCallback controllerCallback, boolean needStartCamera) {
        // Passes the light state and camera start flag to the scanner view.
        qrScanView.showResult(lightOn, controllerCallback, needStartCamera);
    }

    public void setPriceVisibility(boolean isVisible) {
        // GONE frees the space; the shared divider is then shown only if the price or scan layout
        // is still visible.
        boardingPassView.setVisibility(isVisible ? VISIBLE : GONE);
        updateDividerVisibility();
    }

    public void resetDriverImage() {
        driverInfo.getDriverImageView().setImageResource(R.drawable.default_driver_icon);
    }

    public void resetVanImage() {
        driverScene.getVanImageView().setImageResource(getDefaultVanIcon());
        vanScene.getVanImageView().setImageResource(getDefaultVanIcon());
    }

    public void setScanLayoutVisibility(boolean isVisible) {
        // INVISIBLE keeps the scan layout's space in the row while hiding it;
        // updateDividerVisibility treats it as absent.
        scanButtonLayout.setVisibility(isVisible ? VISIBLE : INVISIBLE);
        updateDividerVisibility();
    }

    /**
     * Flips the van info area to the driver state view on a white background, sets the reassigning
     * pin icon, recolours the radar animation to the primary colour and starts it.
     */
    @SuppressLint("RestrictedApi")
    public void showReassigning(String title, String subTitle) {
        showFlipperChildWithColor(vanInfoFlipper, driverStateContainer, R.color.white);
        reassigningPin.setImageResource(ConfigManager.PickupDropoffIcons.getReassigningIconResId());
        // Matches the Lottie layer "Clue Radar" and all its sublayers ("**") and draws them in
        // colorPrimary with SRC_ATOP, which keeps the shapes' alpha and replaces their colour.
        reassigningAnimationView.addValueCallback(
                new KeyPath("Clue Radar", "**"),
                LottieProperty.COLOR_FILTER,
                new LottieValueCallback<>(
                        new PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP)
                )
        );
        reassigningAnimationView.playAnimation();
        driverStateTitle.setText(title);
        driverStateSubTitle.setText(subTitle);

    }

    @Override
    protected void initViews() {
        // The superclass call comes first; the views found below only exist after it.
        super.initViews();
        //Driver Scene
        driverSceneLayout = findViewById(R.id.flDriverSceneLayout);
        driverScene = new DriverScene(driverSceneLayout);
        vanScene = new VanScene(driverSceneLayout);
        // The driver scene is entered first, so it is the default and the one that resetVisibility
        // and hideScanPopupAnimated go back to.
        driverScene.getScene().enter();

        //bottom sheet
        bottomSheetContainer = findViewById(R.id.llAcceptedProposalBottomSheet);
        bottomSheetStateButton = findViewById(R.id.flBottomSheetStateButton);
        bottomSheetStateArrow = findViewById(R.id.ivBottomSheetStateArrow);
        //2 layouts for driver views
        verticalDriverInfo = findViewById(R.id.verticalDriverInfo);
        horizontalDriverInfo = findViewById(R.id.horizontalDriverInfo);

        cancelRideContainer = findViewById(R.id.cancelRideBtnContainer);
        cancelRideButton = findViewById(R.id.btnCancelRide);
        boardRideButton = findViewById(R.id.btnBoardRide);

        vanInfoFlipper = findViewById(R.id.vfVanInfo);
        rideInfoContainer = findViewById(R.id.clRideInfoContainer);
        driverStateContainer = findViewById(R.id.rlDriverStateContainer);
        driverStateTitle = findViewById(R.id.tvDriverStateTitle);
        driverStateSubTitle = findViewById(R.id.tvDriverStateSubTitle);
        reassigningPin = findViewById(R.id.ivReassigningAnimationPin);
        scanButtonLayout = findViewById(R.id.flScanLayout);
        horizontalDivider = findViewById(R.id.horizontalDivider);
        reassigningAnimationView = findViewById(R.id.reassigningAnimationView);

        boardingPassView = findViewById(R.id.ivBoardingPass);
        dividerView = findViewById(R.id.divider);
        qrFlipper = findViewById(R.id.vfQRScanOrEnterManually);
        qrScanView = findViewById(R.id.qrScanView);
        qrEnterManuallyView = findViewById(R.id.qrEnterManuallyView);

        coordinatorLayout = findViewById(R.id.clAcceptedProposal);

        //set to gone - normal scene
        coordinatorLayout.setVisibility(GONE);
        cancelRideContainer.setVisibility(GONE);
        driverStateContainer.setVisibility(GONE);
        driverStateTitle.setVisibility(GONE);
        driverStateSubTitle.setVisibility(GONE);
        horizontalDriverInfo.setVisibility(GONE);
        driverSceneLayout.setVisibility(GONE);
        bottomSheetContainer.setVisibility(GONE);
        //the vertical driver info is the one in use
        driverInfo = verticalDriverInfo;
        driverInfo.setVisibility(GONE);
        // Rounds and clips only the top corners of the sheet.
        bottomSheetContainer.setOutlineProvider(new ProposalsViewOutlineProvider(ProposalsViewOutlineProvider.RoundedArea.TOP));
        bottomSheetContainer.setClipToOutline(true);

        cancelRideButton.setLetterSpacing(0.04f);
        boardRideButton.setLetterSpacing(0.04f);

        // Ride info gets a transparent background here; reassigning and its reset switch the
        // flipper to white.
        showFlipperChildWithColor(vanInfoFlipper, rideInfoContainer, R.color.transparent);

        // Must run after bottomSheetContainer and bottomSheetStateArrow are bound, because it
        // attaches the behavior and listener to them.
        initBottomSheet();
    }

    public CustomButton getBoardRideButton() {
        return boardRideButton;
    }

    /**
     * Adds the state button height and the driver scene height, plus the cancel row and horizontal
     * driver info only when the sheet is expanded. Example: button 48, scene 200, cancel row 60,
     * horizontal info gone, expanded, gives 48 + 200 + 60 + 0 = 308; collapsed gives 248.
     */
    public int getBottomViewHeight() {
        // The horizontal info counts only when it is visible and the flipper is not on its second
        // child, and then with extra padding added.
        int driverInfoHeight = (horizontalDriverInfo.getVisibility() == VISIBLE && !isVanInfoDisplayed())
                ? measureViewHeight(horizontalDriverInfo) + getResources().getDimensionPixelSize(R.dimen.proposal_driver_info_padding)
                : 0;
        int cancelRideBtnContainerHeight = cancelRideContainer.getVisibility() == VISIBLE
                ? measureViewHeight(cancelRideContainer) : 0;
        int bottomSheetStateButtonHeight = bottomSheetStateButton.getVisibility() == VISIBLE
                ? measureViewHeight(bottomSheetStateButton) : 0;
        // The scene is counted even when hidden, because measureViewHeight measures a view
        // whatever its visibility.
        int driverSceneLayoutHeight = measureViewHeight(driverSceneLayout);

        int expandedBottomSheetStateHeight = getBottomSheetState() == BottomSheetBehavior.STATE_EXPANDED
                ? cancelRideBtnContainerHeight + driverInfoHeight : 0;

        return bottomSheetStateButtonHeight + driverSceneLayoutHeight + expandedBottomSheetStateHeight;
    }

    public CustomButton getCancelRideButton() {
        return cancelRideButton;
    }

    @DrawableRes
    protected int getDefaultVanIcon() {
        return R.drawable.default_van_icon;
    }

    @Nullable
    @Override
    public List<ViewDimension> getDimensions() {
        // When shown, reports one BOTTOM dimension with the measured bottom height; when hidden,
        // reports TOP and BOTTOM with height 0, so consumers drop any earlier offset.
        if (getVisibility() == VISIBLE) {
            int height = getBottomViewHeight();
            LOGGER.debug("AcceptedProposalView getDimensions; bottom height: " + height);
            return Arrays.asList(new ViewDimension(AcceptedProposalView.class, DimensionType.BOTTOM, height, getMeasuredWidth()));
        } else {
            return Arrays.asList(
                    new ViewDimension(AcceptedProposalView.class, DimensionType.TOP, 0, getMeasuredWidth()),
                    new ViewDimension(AcceptedProposalView.class, DimensionType.BOTTOM, 0, getMeasuredWidth())
            );
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.accepted_proposal_layout;
    }

    @ColorRes
    protected int getRideDetailsHeaderTextColor() {
        return R.color.white;
    }

    /**
     * Order matters: images and reassigning state are cleared, the sheet collapses, and
     * resetVisibility then closes the scanner and returns to the driver scene.
     */
    public void reset() {
        resetDriverImage();
        resetVanImage();
        hideReassigningAnimation();
        setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
        resetVisibility();
    }

    public void setBoardButtonTextOrHide(String text) {
        // Empty or null text hides both the board button and the shared divider. Because
        // updateDividerVisibility writes the same divider, whichever of the two runs last decides.
        if (TextUtils.isEmpty(text)) {
            boardRideButton.setVisibility(GONE);
            findViewById(R.id.divider).setVisibility(GONE);
        } else {
            boardRideButton.setText(text);
            boardRideButton.setVisibility(VISIBLE);
            // Once a board button is shown, the cancel text takes the secondary colour; it is not
            // set back when the board button is hidden.
            cancelRideButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.proposal_distance_color, null));
            findViewById(R.id.divider).setVisibility(VISIBLE);
        }
    }

    public void setBoardingPassClickListener(@Nullable OnClickListener onClickListener) {
        boardingPassView.setOnClickListener(onClickListener);
    }

    public void setBottomSheetState(int newBottomSheetState) {
        // The arrow is updated directly as well as through the sheet callback, so it is right even
        // when the behavior reports no state change.
        LOGGER.debug("WFR_BottomSheet: set bottom sheet state = " + newBottomSheetState);
        bottomSheetBehavior.setState(newBottomSheetState);
        setBottomSheetArrowState(newBottomSheetState);
    }

    public void setBottomSheetStateCallback(@Nullable BottomSheetStateListener bottomSheetStateListener) {
        this.bottomSheetStateListener = bottomSheetStateListener;
    }

    public void setCallDriverBtnVisibility(int visible) {
        // Also resets the button to full alpha with AppConstants.DEFAULT_SCALE before applying the
        // requested visibility.
        driverInfo.getCallDriverView()
                .setContentDescription(getContext().getString(R.string.talkback_wait_for_ride_call));
        driverInfo.getCallDriverView().setAlpha(AppConstants.DEFAULT_SCALE);
        driverInfo.getCallDriverView().setVisibility(visible);
    }

    public void setCallDriverClickListener(@Nullable OnClickListener onClickListener) {
        driverInfo.getCallDriverView().setOnClickListener(onClickListener);
    }

    public void setCancelButtonText(String text) {
        // Empty or null text leaves the current label.
        if (!TextUtils.isEmpty(text)) {
            cancelRideButton.setText(text);
        }
    }

    public void setDriverName(String driverName) {
        // A missing name hides the name view and leaves the image's earlier content description as
        // it was.
        if (!TextUtils.isEmpty(driverName)) {
            driverInfo.getDriverNameTextView().setVisibility(VISIBLE);
            driverInfo.getDriverNameTextView().setText(driverName);
            driverInfo.getDriverImageView()
                    .setContentDescription(String.format(getResources()
                            .getString(R.string.talkback_wait_for_ride_driver_name), driverName));
        } else {
            driverInfo.getDriverNameTextView().setVisibility(GONE);
        }
    }

    public void setEnterQRCodeManuallyClickListener(OnClickListener onClickListener) {
        qrScanView.setEnterQRCodeManuallyClickListener(onClickListener);
    }

    public void setManualQrResultListener(QrCodeAnalyzer.QrScanResultListener listener) {
        qrEnterManuallyView.setQrScanResultListener(listener);
    }

    public void setQRScanContactSupportClickListener(OnClickListener onClickListener) {
        qrScanView.setQRScanContactSupportClickListener(onClickListener);
    }

    public void setRideSupplier(@NonNull RideSupplier rideSupplier) {
        this.rideSupplier = rideSupplier;
    }

    public void setScanClickListener(@Nullable OnClickListener clickListener) {
        scanButtonLayout.setOnClickListener(clickListener);
    }

    public void setScanCloseClickListener(OnClickListener onClickListener) {
        qrScanView.setOnCloseClickListener(onClickListener);
    }

    public void setScanResultListener(QrCodeAnalyzer.QrScanResultListener listener) {
        qrScanView.setQrScanResultListener(listener);
    }

    public void setScanTryAgainClickListener(OnClickListener onClickListener) {
        qrScanView.setOnTryAgainClickListener(onClickListener);
    }

    public void setScanViewTitle(String text) {
        qrScanView.setTitle(text);
    }

    //switching between default and scan overlay layouts
    public void setShowScanPopup(boolean showScanPopup) {
        // Showing makes this view visible and raises it above its siblings before the animated
        // open. Hiding always runs the close animation, even when the popup is not open.
        if (showScanPopup) {
            setVisibility(VISIBLE);
            bringToFront();
            showScanPopup();
        } else {
            hideScanPopupAnimated();
        }
    }

    public void setVanIconContentDescription(String desc) {
        //need to set content description for both layouts
        driverScene.getVanImageView().setContentDescription(desc);
        vanScene.getVanImageView().setContentDescription(desc);
    }

    public void setVanIdentifier(@Nullable String vanId) {
        driverScene.getVanIdentifierView().setText(vanId);
        vanScene.getVanIdentifierView().setText(vanId);
    }

    public void setVanIdentifierVisibility(int visibility) {
        driverScene.getVanIdentifierView().setVisibility(visibility);
        vanScene.getVanIdentifierView().setVisibility(visibility);
    }

    //from boarding code
    public void setViaCleText(@Nullable String boardingCode) {
        // Null clears the text in both scenes.
        driverScene.getViaCleView().setText(boardingCode);
        vanScene.getViaCleView().setText(boardingCode);
    }

    public void setViaCleVisibility(int visibility) {
        driverScene.getViaCleView().setVisibility(visibility);
        vanScene.getViaCleView().setVisibility(visibility);
    }

    public void hideKeyboardDelayed() {
        // The wait is the platform long animation time, so the keyboard is hidden after the flip
        // or slide animation finishes.
        qrEnterManuallyView.postDelayed(this::hideQrKeyboard,
                getContext().getResources().getInteger(android.R.integer.config_longAnimTime));
    }

    /**
     * Hide reassigning animation and set default view with CLE
     */
    public void hideReassigningAnimation() {
        // Cancels only a running animation, then goes back to ride info on a white background.
        if (reassigningAnimationView.isAnimating()) {
            reassigningAnimationView.cancelAnimation();
        }
        showFlipperChildWithColor(vanInfoFlipper, rideInfoContainer, R.color.white);
    }


    /**
     * The same close as hideScanPopupAnimated but without animation: the scanner is placed below
     * at once, hidden, and the driver scene restored.
     */
    public void resetVisibility() {
        //hide scan popup view
        int hideMarginPx = qrScanView.getHeight() - getBottomViewHeight();
        // Peek height is computed here and again at the end because it includes qrFlipper and the
        // state button only while they are visible.
        resetPeekHeight();
        qrScanView.setCameraEnabled(false);
        qrScanView.setTranslationY(hideMarginPx);
        qrScanView.setAlpha(AppConstants.MIN_SCALE);
        qrFlipper.setVisibility(GONE);
        qrScanView.setVisibility(GONE);
        setBottomSheetStateButtonVisibility(VISIBLE);
        ProposalSceneTransition transition = new ProposalSceneTransition();
        TransitionManager.go(driverScene.getScene(), transition);
        resetPeekHeight();
        // Tells event bus listeners that the scan popup is gone.
        ViaRiderApplication.getInstance().getEventBus().post(new ProposalVisibilityEvent(false));
    }

    public boolean isCallDriverVisible() {
        return driverInfo.getCallDriverView().getVisibility() == VISIBLE;
    }




    /**
     * True when each of the two buttons has empty text or is GONE; an invisible button with text
     * still counts as present.
     */
    private boolean hasNoActionButtons() {
        return (TextUtils.isEmpty(cancelRideButton.getText()) || cancelRideButton.getVisibility() == GONE)
                && (TextUtils.isEmpty(boardRideButton.getText()) || boardRideButton.getVisibility() == GONE);
    }

    private void hideQrKeyboard() {
        KeyboardUtils.hideKeyboard(getContext(), qrEnterManuallyView);
    }

    private void lockInitialBottomSheetState() {
        // Puts the sheet into initialBottomSheetState and leaves it unlocked.
        lockBottomSheetState(initialBottomSheetState, false);
    }

    private void onBottomSheetStateButtonClick(View view) {
        // Locked sheets ignore taps. Otherwise only collapsed and expanded swap; while dragging or
        // settling a tap does nothing.
        if (!bottomSheetBehavior.isLocked()) {
            if (getBottomSheetState() == BottomSheetBehavior.STATE_COLLAPSED) {
                setBottomSheetState(BottomSheetBehavior.STATE_EXPANDED);
            } else if (getBottomSheetState() == BottomSheetBehavior.STATE_EXPANDED) {
                setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }

    private void onQrBackClick(View view) {
        // Closes the keyboard opened by manual entry before flipping back to the scanner.
        KeyboardUtils.hideKeyboard(getContext(), view);
        //show camera view
        showFlipperChild(qrFlipper, qrScanView);
    }

    private void loadImage(@Nullable String url, ImageView imageView, @DrawableRes int placeHolderResId, RequestListener<Drawable> requestListener) {
        //need to add this condition for automation tests purpose
        if (getContext() instanceof Activity && (!((Activity) getContext()).isFinishing())) {
            // Uses the application instance so the request is not tied to this view's Activity.
            // The placeholder shows while loading and the fallback is used for a null URL;
            // dontTransform and dontAnimate show the bitmap as delivered with no crossfade.
            Glide.with(ViaRiderApplication.getInstance())
                    .load(url)
                    .placeholder(placeHolderResId)
                    .dontTransform()
                    .dontAnimate()
                    .listener(requestListener)
                    .fallback(placeHolderResId)
                    .into(imageView);
        }
    }

    private void notifyBottomSheetStateCallback(@BottomSheetBehavior.State int newState) {
        // The listener is optional; with none set, state changes only update the arrow.
        if (null != bottomSheetStateListener) {
            bottomSheetStateListener.onBottomSheetStateChanged(bottomSheetContainer, newState);
        }
    }

    private void updateDividerVisibility() {
        // The divider shows if either the price view or the scan layout is visible. A scan layout
        // set INVISIBLE counts as hidden here.
        boolean hasPriceView = boardingPassView.getVisibility() == VISIBLE;
        boolean hasQrView = scanButtonLayout.getVisibility() == VISIBLE;
        dividerView.setVisibility(hasPriceView || hasQrView ? VISIBLE : GONE);
    }

    private void showScanPopup() {
        // Returns early if the flipper already shows the scanner or manual entry, so a repeat call
        // posts no second event and starts no second transition.
        if (qrFlipper.getVisibility() == VISIBLE
                && (qrScanView.getVisibility() == VISIBLE || qrEnterManuallyView.getVisibility() == VISIBLE)) {
            //already visible;
            return;
        }
        // Posted before the transition starts, so listeners learn the popup is opening while the
        // scenes are still animating.
        ViaRiderApplication.getInstance().getEventBus().post(new ProposalVisibilityEvent(true));

        AutoTransition autoTransition = new AutoTransition();
        // The scanner setup runs only after the scene change to vanScene finishes, so the flipper
        // and button changes do not run during the scene animation.
        autoTransition.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionEnd(@NonNull Transition transition) {
                super.onTransitionEnd(transition);
                //need to hide bottomSheetStateButton before animation
                setBottomSheetStateButtonVisibility(GONE);
                qrFlipper.setVisibility(VISIBLE);
                showFlipperChild(qrFlipper, qrScanView);
                //set camera visible
                qrScanView.setVisibility(VISIBLE);
                // The camera stays off here; it is left to setScanCamera or to the scanner's own
                // refresh to start it.
                qrScanView.setCameraEnabled(false);
                // Recomputed now that qrFlipper is visible and the state button is gone.
                resetPeekHeight();
                // Slides the scanner from its hidden offset up to 0 and fades it to full alpha
                // over 300 ms; it refreshes and the peek height is measured again once it has
                // settled.
                qrScanView.animate()
                        .translationY(0)
                        .alpha(AppConstants.DEFAULT_SCALE)
                        .setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        qrScanView.refreshState(false);
                        resetPeekHeight();
                    }
                });
            }
        });
        TransitionManager.go(vanScene.getScene(), autoTransition);
    }

    private void resetPeekHeight() {
        // A factor of 1.0 counts the full flipper height when the flipper is visible.
        updatePeekHeight(1.0f);
    }

    /**
     * Peek height is the driver scene height, plus the state button if visible, plus the flipper
     * height times the factor if visible. Example: scene 200, button 48, flipper gone gives 248;
     * button gone and flipper 600 at 1.0 gives 800.
     */
    private void updatePeekHeight(float scanViewHeightPercent) {
        int qrScanViewFlipperHeight = qrFlipper.getVisibility() == VISIBLE
                ? (int) (measureViewHeight(qrFlipper) * scanViewHeightPercent) : 0;
        int boardingBtnHeight = bottomSheetStateButton.getVisibility() == VISIBLE
                ? measureViewHeight(bottomSheetStateButton) : 0;
        bottomSheetBehavior.setPeekHeight(measureViewHeight(driverSceneLayout) + boardingBtnHeight + qrScanViewFlipperHeight);
    }

    private int getBottomSheetState() {
        return bottomSheetBehavior.getState();
    }

    private void showFlipperChild(ViewFlipper flipper, View newView) {
        // -1 means leave the flipper background unchanged.
        showFlipperChildWithColor(flipper, newView, -1);
    }

    private void showFlipperChildWithColor(ViewFlipper flipper, View newView, int colorResId) {
        int currentFlipperChild = flipper.getDisplayedChild();
        int newFlipperChild = flipper.indexOfChild(newView);

        LOGGER.debug("ProposalFlipper: current = " + currentFlipperChild + "; target = " + newFlipperChild);

        // Changes nothing if the view is already displayed or is not a child of this flipper
        // (indexOfChild returns -1), so repeat calls and wrong views make no flip and no colour
        // change.
        if (newFlipperChild != currentFlipperChild && newFlipperChild >= 0) {
            if (colorResId != -1) {
                flipper.setBackgroundColor(ContextCompat.getColor(getContext(), colorResId));
            }
            flipper.setDisplayedChild(newFlipperChild);
        }
    }

    /**
     * Sets the arrow's drawable state so exactly one of collapsed, dragging and expanded is on; a
     * negative attribute means that state is off. Other sheet states, such as settling, leave the
     * arrow and its talkback text as they were.
     */
    private void setBottomSheetArrowState(int newState) {
        switch (newState) {
            case BottomSheetBehavior.STATE_DRAGGING:
                bottomSheetStateArrow.setImageState(
                        new int[]{-io.smooch.ui.R.attr.state_collapsed,
                                R.attr.state_dragging, -R.attr.state_expanded},
                        true
                );
                bottomSheetStateArrow.setContentDescription(getContext().getString(R.string.talkback_drag_ride_actions));
                break;
            case BottomSheetBehavior.STATE_EXPANDED:
                bottomSheetStateArrow.setImageState(
                        new int[]{-io.smooch.ui.R.attr.state_collapsed,
                                -R.attr.state_dragging, R.attr.state_expanded},
                        true
                );
                bottomSheetStateArrow.setContentDescription(getContext().getString(R.string.talkback_expanded));
                // For talkback, the tap action on an expanded sheet is announced as collapse, and
                // on a collapsed sheet as expand, matching what onBottomSheetStateButtonClick
                // does.
                AccessibilityUtils.changeTalkBackActionClick(getContext().getString(R.string.talkback_collapse_ride_actions),
                        bottomSheetStateArrow);
                break;
            case BottomSheetBehavior.STATE_COLLAPSED:
                bottomSheetStateArrow.setImageState(
                        new int[]{io.smooch.ui.R.attr.state_collapsed,
                                -R.attr.state_dragging, -R.attr.state_expanded},
                        true
                );
                bottomSheetStateArrow.setContentDescription(getContext().getString(R.string.talkback_collapsed));
                AccessibilityUtils.changeTalkBackActionClick(getContext().getString(R.string.talkback_expand_ride_actions),
                        bottomSheetStateArrow);
                break;
        }
    }

    private void setBottomSheetStateButtonVisibility(int visibility) {
        // With no action button and no horizontal driver info the sheet has nothing to expand to,
        // so the button is forced GONE whatever visibility was asked for.
        boolean isZeroButtons = hasNoActionButtons() && horizontalDriverInfo.getVisibility() == GONE;
        visibility = isZeroButtons ? GONE : visibility;
        bottomSheetStateButton.setVisibility(visibility);

    }

    /**
     * Measures a view against the screen instead of its parent, so it also works on views that are
     * GONE or not yet laid out. Width is exact at screen width minus twice the margin, and height
     * may be up to the screen height. Example: 1080 px wide with a 16 px margin measures at
     * exactly 1048 px.
     */
    private int measureViewHeight(View view) {
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);

        // Asks for a relayout and redraw before measuring, so content that has just changed is
        // picked up.
        view.requestLayout();
        view.invalidate();
        int margin = getResources().getDimensionPixelOffset(R.dimen.margin_left_ab_style);
        int pWidth = screenSize.x - (margin * 2);
        int pHeightMode = screenSize.y;
        view.measure(View.MeasureSpec.makeMeasureSpec(pWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(pHeightMode, View.MeasureSpec.AT_MOST));
        return view.getMeasuredHeight();
    }


    private void hideScanPopupAnimated() {
        // Computed before anything is hidden, because the bottom height depends on the current
        // sheet state and visibilities.
        int hideMarginPx = qrScanView.getHeight() - getBottomViewHeight();
        resetPeekHeight();
        qrScanView.setCameraEnabled(false);
        // Slides the scanner down by that offset and fades it to MIN_SCALE over 300 ms; the
        // hiding, scene change and event all wait until the slide ends.
        qrScanView.animate()
                .translationY(hideMarginPx)
                .alpha(AppConstants.MIN_SCALE)
                .setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                qrFlipper.setVisibility(GONE);
                qrScanView.setVisibility(GONE);
                // Shows the state button again, unless setBottomSheetStateButtonVisibility forces
                // it GONE for having no action buttons.
                setBottomSheetStateButtonVisibility(VISIBLE);
                ProposalSceneTransition transition = new ProposalSceneTransition();
                TransitionManager.go(driverScene.getScene(), transition);
                resetPeekHeight();
                ViaRiderApplication.getInstance().getEventBus().post(new ProposalVisibilityEvent(false));
                // Hides the keyboard after the driver scene transition, in case it was open for
                // manual entry.
                qrEnterManuallyView.postDelayed(AcceptedProposalView.this::hideQrKeyboard,
                        getContext().getResources().getInteger(android.R.integer.config_longAnimTime));
            }
        });
    }

    private void initBottomSheet() {
        // BottomSheetBehavior.from throws if the container's layout params carry no bottom sheet
        // behavior, and the cast needs that behavior to be a UserLockBottomSheetBehavior.
        bottomSheetBehavior = (UserLockBottomSheetBehavior) BottomSheetBehavior.from(bottomSheetContainer);
        resetPeekHeight();
        // Replaces any callback set before. State changes update the arrow and reach the external
        // listener.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                LOGGER.debug("WFR_BottomSheet: new state = " + newState);
                setBottomSheetArrowState(newState);
                notifyBottomSheetStateCallback(newState);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                LOGGER.debug("WFR_BottomSheet: slideOffset = " + slideOffset);
            }
        });
        // Posted so the initial state is applied after the container has been laid out;
        // setInitialBottomSheetState must be called before this runs to take effect.
        bottomSheetContainer.post(this::lockInitialBottomSheetState);
        // The tap listener sits on the arrow image and not on bottomSheetStateButton.
        bottomSheetStateArrow.setOnClickListener(this::onBottomSheetStateButtonClick);
    }

}
