/*
 * Drives the wait-for-ride bottom sheet once a ride proposal is accepted. drawAcceptedRideInfo2
 * copies a RideInfo into the AcceptedProposalView: ETA, vehicle, driver name and photos, the
 * call-driver area and the price area. When a driver code is given, it also wires the QR scan
 * listeners. Scan input, from the camera or typed by hand, is either checked locally against that
 * code or forwarded as an AcceptProposalEvent when the configuration asks for server validation.
 * Fields such as etaDescription, rideId, noShowShown and scanPopupShown carry state between
 * successive draws, and hideView clears only part of it. Drawer, scan, image-load and no-show
 * interactions are reported through tracker as analytics events.
 */
package via.rider.controllers;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import hinwech.neumunster.R;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import via.analytics.events.EventType;
import via.rider.AppComponent;
import via.rider.ViaRiderApplication;
import via.rider.account.data_manager.AccountManager;
import via.rider.activities.MapActivity;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.components.CustomButton;
import via.rider.components.QrCodeAnalyzer;
import via.rider.components.map.AcceptedProposalView;
import via.rider.eventbus.event.AcceptProposalEvent;
import via.rider.eventbus.event.BottomSheetEvent;
import via.rider.eventbus.event.BottomViewHeightEvent;
import via.rider.eventbus.event.CallDriverEvent;
import via.rider.eventbus.event.OpenStreetViewEvent;
import via.rider.features.heartbeat.HeartbeatInfoRepository;
import via.rider.frontend.entity.location.ViaLatLng;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.ride.DriverState;
import via.rider.frontend.entity.ride.DriverStateType;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.interfaces.ScanCallback;
import via.rider.interfaces.BottomSheetStateListener;
import via.rider.interfaces.controller.ControllerCallback;
import via.rider.repository.LocalRiderConfigurationRepository;
import via.rider.repository.LocalRiderConfigurationRepositoryEntrypoint;
import via.rider.repository.RideRepository;
import via.rider.util.UserNameFormatter;

/**
 * The constructor registers this controller as the view's bottom-sheet state callback, so
 * expanding or collapsing the drawer reaches onBottomSheetStateChanged.
 */
public class AcceptedProposalController extends SingleViewController<AcceptedProposalView> implements BottomSheetStateListener {
    protected static final ViaLogger logger = ViaLogger.getLogger(AcceptedProposalController.class);

    protected Activity activity;
    /**
     * Disposed and cleared by cancelAutoHideTimer whenever the view hides or the sheet changes
     * state.
     */
    private Disposable autoHideTimer;
    /**
     * Optional outer view that only the three-argument constructor sets; hideView sets it to GONE
     * when it is present.
     */
    private View containerView;
    protected String pickupCity;
    protected String pickupAddress;
    /**
     * The pickup ETA text from the last draw. Each new draw compares against it to decide whether
     * to announce the ETA for accessibility again.
     */
    protected String etaDescription;
    private String pickupAreaName;
    private ViaLatLng pickupLocation;
    /**
     * Blocks more than one CallDriverEvent from being posted. It is set on click and cleared only
     * through resetCallDriverPending.
     */
    private boolean callDriverPending;
    private Double rideCost;
    private int passengerCount;
    private Long rideId;
    private boolean hasDriverImage = false;
    /**
     * True once the current no-show state has been reported, so the impression event fires once
     * for each entry into that state.
     */
    private boolean noShowShown = false;
    /**
     * Sent as interaction_type with drawer analytics and set back to "swipe" after each expand or
     * collapse is tracked.
     */
    private String interactionType = "swipe";
    private HeartbeatInfoRepository heartbeatInfoRepository = AppComponent.getInstance().getHeartBeatHandler();
    protected RideSupplier rideSupplier;
    /**
     * Wall-clock millis of the last accessibility ETA announcement. It starts at 0, so the first
     * draw is always outside the 30-second window.
     */
    private long lastAnnouncementTime;
    private boolean scanPopupShown = false;
    /**
     * Comes from AppComponent rather than being held per view. onScanClick reads and sets its
     * shown flag.
     */
    private ScanPopupStore scanPopupStore = AppComponent.getInstance().getControllerWrapper();
    /**
     * Street-view button handler. It tracks gsv_zoom_click, adding ride_id only when one is known,
     * then posts OpenStreetViewEvent with the controller's current pickup, cost, passenger and
     * supplier fields.
     */
    private final View.OnClickListener gsvClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            logger.debug("Click on GSV button: " + pickupAddress);
            HashMap<String, String> map = new HashMap<>();
            if (rideId != null) {
                map.put("ride_id", String.valueOf(rideId));
            }
            tracker.track(new LegacyAnalyticsEvent("gsv_zoom_click", EventType.Other, map));
            postEvent(new OpenStreetViewEvent(pickupAddress, pickupCity, pickupLocation, pickupAreaName,
                    etaDescription, rideSupplier, passengerCount, rideCost, rideId));
        }
    };

    /**
     * Registers for bottom-sheet callbacks before storing the activity. The activity is later used
     * for destroyed checks, manual QR entry and opening help or feedback.
     */
    public AcceptedProposalController(@NonNull AcceptedProposalView view, Activity activity) {
        super(view);
        view.setBottomSheetStateCallback(this);
        this.activity = activity;
    }

    /**
     * Same as the two-argument form, plus a container view that hideView will set to GONE.
     */
    public AcceptedProposalController(@NonNull AcceptedProposalView view, View containerView, Activity activity) {
        this(view, activity);
        this.containerView = containerView;
    }

    /**
     * Left empty, so showView() on this controller changes nothing. The reassigning path calls
     * super.showView() directly.
     */
    @Override
    public void showView() {
    }

    /**
     * The order matters. The keyboard and reassigning animation are hidden before the superclass
     * hides the view. Then the timer is cancelled, BottomSheetEvent(false) is posted, pickup
     * location, cost and passenger count are cleared, the view is reset, and a zero-height
     * BottomViewHeightEvent follows. rideId, etaDescription and noShowShown are kept, so the next
     * draw still compares against the old ETA.
     */
    @Override
    public void hideView() {
        getView().hideKeyboardDelayed();
        getView().hideReassigningAnimation();
        super.hideView();
        cancelAutoHideTimer();
        ViaRiderApplication.getInstance2().getEventBus().post(new BottomSheetEvent(false));
        if (containerView != null) {
            containerView.setVisibility(View.GONE);
        }
        pickupLocation = null;
        rideCost = null;
        passengerCount = 0;
        getView().reset();
        postBottomViewHeight(false);
        scanPopupShown = false;
    }

    /** The cancel-ride button of the bottom sheet, the first action of the proposal bar. */
    public CustomButton getPrimaryButton() {
        return getView().getCancelRideButton();
    }

    /** The board-ride button of the bottom sheet, the second action of the proposal bar. */
    public CustomButton getSecondaryButton() {
        return getView().getBoardRideButton();
    }

    /**
     * Returns null until a draw with a pickup, or setEtaDescription, assigns a value.
     */
    public String getEtaDescription2() {
        return etaDescription;
    }

    /**
     * Returns the same button as getSecondaryButton.
     */
    public CustomButton getBoardRideButton2() {
        return getView().getBoardRideButton();
    }

    /**
     * Returns the same button as getPrimaryButton.
     */
    public CustomButton getCancelRideButton2() {
        return getView().getCancelRideButton();
    }

    /**
     * Every state change cancels the auto-hide timer. Only the expanded and collapsed states
     * report height and analytics; every other state only cancels the timer.
     */
    @Override
    public void onBottomSheetStateChanged(@NonNull View bottomSheet, int newState) {
        logger.debug("WFR_BottomSheet: bottom sheet state changed to " + newState);
        cancelAutoHideTimer();
        switch (newState) {
            case BottomSheetBehavior.STATE_EXPANDED:
            case BottomSheetBehavior.STATE_COLLAPSED: {
                // Reports the real sheet height when the view is visible and 0 otherwise, so
                // listeners learn how much space the sheet now takes.
                postBottomViewHeight(isViewVisible());
                tracker.track(new LegacyAnalyticsEvent(
                        "wait_for_ride_drawer_interaction",
                        EventType.Navigation,
                        new HashMap<String, String>() {
                            {
                                put("interaction_type",
                                        interactionType);
                                put("drawer_state",
                                        newState == BottomSheetBehavior.STATE_EXPANDED ? "opened" : "closed");
                            }
                        }
                ));
                // Reset so that a later state change with no explicit interaction type is tracked
                // as a swipe.
                interactionType = "swipe";
            }

        }
    }

    /**
     * Posts the sheet height, or 0 when show is false. For example, show=false always yields
     * BottomViewHeightEvent(0, false) without measuring the view.
     */
    private void postBottomViewHeight(boolean show) {
        postEvent(new BottomViewHeightEvent(show?getView().getBottomViewHeight():0, show));
    }

    /**
     * Passed to the scan view as its callback after a local code check. A mismatch posts nothing,
     * and a match posts an AcceptProposalEvent with no code.
     */
    private void notifyScanAccepted(boolean scanAccepted, boolean animate) {
        if (scanAccepted) {
            sendBottomSheetEvent(animate);
        }
    }

    /**
     * May be called repeatedly with fresh ride info. The supplier is applied before the null
     * check, so it updates even when rideInfo or its pickup is missing; everything after that,
     * including rideId, requires a pickup. A reassigning driver state returns right after the ETA
     * update, leaving the scan, vehicle, driver and price areas as they were.
     */
    public void drawAcceptedRideInfo2(final RideInfo rideInfo, RideSupplier rideSupplier, Long rideId,
                                      boolean showCallDriver, boolean showCancel, @Nullable Boolean showBoard,
                                      @Nullable Integer scanCode, ScanCallback scanCallback) {
        logger.debug("Accepted_proposal: drawAcceptedRideInfo()");
        getView().setRideSupplier(rideSupplier);
        this.rideSupplier = rideSupplier;
        if (null == rideInfo || null == rideInfo.getPickup()) {
            return;
        }
        this.rideId = rideId;

        // Update buttons visibility
        getView().setCancelButtonText(rideInfo.getCancelRideButtonText());
        getView().setBoardButtonTextOrHide(rideInfo.getBoardRideButtonText());

        // Defaults to 0 passengers when the count cannot be resolved.
        this.passengerCount = ObjectUtils.resolve(() -> rideInfo.getPassengers())
                .orElse(0);

        if (showBoard != null) {
            showBoard.booleanValue();
        }

        // Announces the ETA when none is stored, when the new text differs, or when more than 30 s
        // have passed since the last announcement. For example, the same text drawn 10 s after an
        // announcement stays silent, while the same text drawn 31 s later is read again.
        long currentTime = System.currentTimeMillis();
        long drawDiff = currentTime - lastAnnouncementTime;
        boolean canAnnounce = TextUtils.isEmpty(etaDescription) ||
                (!TextUtils.isEmpty(etaDescription) && !etaDescription.equals(rideInfo.getPickup().getEtaDescription())) ||
                drawDiff > 30000;
        if (canAnnounce) {
            getView().announceForAccessibility(rideInfo.getPickup().getEtaDescription());
            lastAnnouncementTime = System.currentTimeMillis();
        }

        // Stored after the comparison so the next draw compares against this one.
        etaDescription = rideInfo.getPickup().getEtaDescription();

        DriverState driverState = rideInfo.getDriverState();
        // The reassigning state replaces the normal layout; this path leaves the scan listeners
        // and scan layout visibility untouched.
        if (null != driverState && DriverStateType.reassigning.equals(driverState.getDriverStateType())) {
            showReassigningState(driverState.getTitle(), driverState.getSubTitle());
            return;
        }
        // Listeners are installed only when a driver code exists. Without one, earlier listeners
        // stay in place but the scan layout is hidden on the next line.
        if (scanCode != null) {
            getView().setScanClickListener(v -> onScanClick(scanCallback, v));
            getView().setScanCloseClickListener(this::onScanClose);
            getView().setScanTryAgainClickListener(createScanTryAgainListener());
            // Camera results are created with autoScan=true and typed codes with false. That flag
            // picks camera or manual view updates and the tracked source.
            getView().setScanResultListener(createScanResultListener(scanCode, true));
            getView().setManualQrResultListener(createScanResultListener(scanCode, false));
            getView().setEnterQRCodeManuallyClickListener(createEnterCodeManuallyListener(scanCode));
            getView().setQRScanContactSupportClickListener(createContactSupportListener());
        }
        getView().setScanLayoutVisibility(scanCode != null);
        getView().setScanViewTitle(getContext().getString(R.string.welcome, getFormattedUserName()));

        // Set VanInfo info
        getView().setWaitForRideText(rideInfo.getVanInfo().getPlateNumberStr(), rideInfo.getVanInfo().getPlateNumber());
        if (TextUtils.isEmpty(rideInfo.getVanInfo().getVanDescriptionSecond())) {
            getView().setViaCleVisibility(View.GONE);
        } else {
            getView().setViaCleText(rideInfo.getVanInfo().getVanDescriptionSecond());
            getView().setViaCleVisibility(View.VISIBLE);
        }

        // The model and plate make up the van image's talkback text. If both are empty, the
        // existing content description is left unchanged.
        String plateNumber = rideInfo.getVanInfo().getPlateNumber();
        String vehicleModel;
        if (TextUtils.isEmpty(rideInfo.getVanInfo().getVanModel())) {
            getView().setVanIdentifierVisibility(View.GONE);
            vehicleModel = null;
        } else {
            vehicleModel = rideInfo.getVanInfo().getVanModel();
            getView().setVanIdentifier(vehicleModel);
            getView().setVanIdentifierVisibility(View.VISIBLE);
        }
        String vanImageContentDesc = "";
        if (!TextUtils.isEmpty(vehicleModel)) {
            vanImageContentDesc = vanImageContentDesc + getResources().getString(R.string.talkback_wait_for_ride_vehicle_model, vehicleModel);
        }
        if (!TextUtils.isEmpty(plateNumber)) {
            vanImageContentDesc = vanImageContentDesc + " " + getResources().getString(R.string.talkback_wait_for_ride_via_number, plateNumber);
        }
        if (!TextUtils.isEmpty(vanImageContentDesc)) {
            getView().setVanIconContentDescription(vanImageContentDesc);
        }

        // resolveOrNull yields null when the driver info or its name is missing, so each name part
        // below can be null.
        String firstName = ObjectUtils.resolveOrNull(() -> rideInfo.getDriverInfo().getName().getFirstName());
        String lastName = ObjectUtils.resolveOrNull(() -> rideInfo.getDriverInfo().getName().getLastName());

        // With both parts present, the accepted_proposal_driver_name format gets the first name
        // and only the last initial; for example, a last name of "Lee" contributes just 'L'.
        if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
            getView().setDriverName(
                    getResources().getString(
                            R.string.accepted_proposal_driver_name,
                            firstName, lastName.charAt(0)));
        } else if (!TextUtils.isEmpty(firstName)) {
            getView().setDriverName(firstName);
        } else if (!TextUtils.isEmpty(lastName)) {
            getView().setDriverName(lastName);
        } else {
            // Both first and last name are missing
            logger.warning("DriverInfo is received but driver name is missing");
            getView().setDriverName(null);
        }

        // Images are requested only while the activity is alive. Otherwise, or when there is no
        // URL, the image is reset so an earlier photo does not stay on screen.
        boolean isVanImageNull = TextUtils.isEmpty(rideInfo.getVanInfo().getPhotoUrl());
        final String photoUrl = ObjectUtils.resolveOrNull(() -> rideInfo.getDriverInfo().getImageLink());
        hasDriverImage = !TextUtils.isEmpty(photoUrl);
        boolean isActivityDestroyed = isActivityDestroyed();
        if (hasDriverImage && !isActivityDestroyed) {
            getView().setDriverImage(rideInfo.getDriverInfo().getImageLink(),
                    new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            tracker.track(new LegacyAnalyticsEvent("image_rendering_failure", EventType.Other, new HashMap<String, String>() {
                                {
                                    put("is_driver_img", "True");
                                    // The field is read when the callback runs, so a load that
                                    // finishes after a later draw reports that draw's rideId.
                                    put("ride_id", String.valueOf(AcceptedProposalController.this.rideId));
                                }
                            }));
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    });
        } else {
            getView().resetDriverImage();
        }
        if (!isVanImageNull && !isActivityDestroyed) {
            getView().setVanImage(
                    rideInfo.getVanInfo().getPhotoUrl(),
                    new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            tracker.track(new LegacyAnalyticsEvent("image_rendering_failure", EventType.Other, new HashMap<String, String>() {
                                {
                                    put("is_van_img", "True");
                                    put("ride_id", String.valueOf(AcceptedProposalController.this.rideId));
                                }
                            }));
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    });
        } else {
            getView().resetVanImage();
        }

        logger.debug("CHECK_NO_SHOW, Accepted_proposal: drawAcceptedRideInfo(), secondsToNoShow: " + rideInfo.getSecondsToNoShow());
        // Changes the view only when the requested call-driver visibility differs from the current
        // one.
        updateCallDriverLayout(showCallDriver);

        // The no-show state means secondsToNoShow is exactly 0; null or any other value counts as
        // outside it.
        boolean showNoShow = rideInfo.getSecondsToNoShow() != null
                && rideInfo.getSecondsToNoShow() == 0;
        if (!showNoShow) {
            noShowShown = false;
        }
        // Report the no-show impression only once until the no-show state is left again
        if (showNoShow && !noShowShown) {
            noShowShown = true;

            tracker.track(new LegacyAnalyticsEvent("no_show_notification_impression", EventType.Other, new HashMap<String, String>() {
                {
                    // Uses the rideId argument, which here equals the field assigned from it
                    // earlier.
                    put("ride_id", String.valueOf(rideId));
                    put("rider_id", String.valueOf(rideInfo.getRiderId()));
                    put("driver_id", String.valueOf(rideInfo.getDriverId()));
                }
            }));

        }
        // The price area follows showCancel rather than a separate flag.
        getView().setPriceVisibility(showCancel);
        getView().invalidate();
        showView();
    }

    /**
     * A null activity counts as not destroyed, so images still load when no activity was given.
     */
    private boolean isActivityDestroyed() {
        return null != activity ? activity.isDestroyed() : false;
    }

    /**
     * After every change, the height is posted again with show=true, including when the layout is
     * being switched off.
     */
    private void updateCallDriverLayout(boolean isCallDriverLayoutShown) {
        if (getView().isCallDriverVisible() != isCallDriverLayoutShown) {
            logger.debug("CHECK_NO_SHOW, showCallDriverLayout: " + isCallDriverLayoutShown);
            // Switches between a fresh call-driver handler and null, depending on the requested
            // state.
            getView().setCallDriverClickListener(isCallDriverLayoutShown ?
                    createCallDriverClickListener() :
                    null);
            postBottomViewHeight(true);
        }
    }

    private void showReassigningState(String title, String subTitle) {
        // The superclass is called because this class's showView() is empty.
        super.showView();
        getView().showReassigning(title, subTitle);
    }

    /**
     * Lets the next call-driver click post a CallDriverEvent again.
     */
    public void resetCallDriverPending() {
        logger.debug("onDriverPopupShown");
        callDriverPending = false;
    }

    /**
     * Refreshes the view's scan state and tracks camera_scan_qr_failed with result "retry".
     */
    public void onQrScanRetry() {
        getView().refreshQrScanState(true);

        trackQrScanFailed();
    }

    public void setEtaDescription(String etaDescription) {
        this.etaDescription = etaDescription;
    }

    /**
     * Shows a non-success result with no callback, on the camera view when autoScan is true and on
     * manual entry otherwise.
     */
    public void setScanPopupResult(boolean autoScan, boolean animate) {
        applyScanResult(autoScan, false, null, animate);
    }

    /**
     * true routes to the camera scan view; false routes to manual QR entry, which also receives
     * the activity.
     */
    private void applyScanResult(boolean useScanResult, boolean isSuccess, ControllerCallback callback, boolean animate) {
        if (useScanResult) {
            getView().setScanCamera(isSuccess, callback, animate);
        }
        else {
            getView().startManualQr(isSuccess,  activity, callback, animate);
        }
    }

    /**
     * The callback handed to the view hides the popup one second later. Tracking records a success
     * from the matching source.
     */
    public void onScanSuccess(boolean autoScan) {
        applyScanResult(autoScan, true, () -> scheduleHidePopup(), false);
        trackScanResult(true, autoScan);
    }

    /**
     * Each listener captures the expected driver code and the source flag it reports with.
     */
    private QrCodeAnalyzer.QrScanResultListener createScanResultListener(final Integer driverCode, boolean autoScan) {
        return scanResult -> onScanResult(autoScan, driverCode, scanResult);
    }

    private View.OnClickListener createEnterCodeManuallyListener(Integer driverCode) {
        return v -> onEnterCodeManually(driverCode, v);
    }

    private View.OnClickListener createContactSupportListener() {
        return v -> onContactSupportClick(v);
    }

    private View.OnClickListener createScanTryAgainListener() {
        return v -> onScanTryAgain(v);
    }

    /**
     * Counts as an open in the toggle analytics, with isAutoOpen passed as the autoScan flag.
     */
    public void onScanAutoOpen(boolean isAutoOpen) {
        trackScanToggle(true, isAutoOpen);
        setScanPopupShown(true);
    }

    public void setScanPopupShown(boolean shown) {
        // The field is only ever set to true here. hideView() is what clears it.
        getView().setShowScanPopup(shown);
        if (shown) {
            scanPopupShown = true;
        }
    }

    /**
     * Walks the account chain without failing on nulls. Any missing link returns null after
     * logging a warning.
     */
    @Nullable
    private String getFormattedUserName() {
        PersonName name = ObjectUtils.resolveOrNull(() -> AccountManager.get().getData()
                .getAccount().getRiderAccount().getRiderProfile().getName());
        if (name != null) {
            return UserNameFormatter.formatUserName(getContext(), LocalRiderConfigurationRepositoryEntrypoint.get(),
                    name);
        } else {
            logger.warning("No user name was found, returning null");
        }
        return null;
    }

    private View.OnClickListener createCallDriverClickListener() {
        return v -> onCallDriverClick(v);
    }

    /**
     * With server validation on, the raw text is forwarded unparsed and no local check runs.
     * Otherwise the text must parse as an int: "0042" parses to 42 and matches a driver code of
     * 42. "abc" throws NumberFormatException and is shown as a failure without any tracking.
     */
    private void onScanResult(boolean autoScan, Integer driverCode, String qrScanResult) {
        try {
            // The flag defaults to false when the configuration map cannot be resolved.
            if ((boolean) ObjectUtils.resolveOrElse(
                    () -> LocalRiderConfigurationRepositoryEntrypoint.get().getAppConfigurationMap().isQRServerValidation(),
                    false
            )) {
                sendAcceptProposalEvent(qrScanResult, autoScan);
                return;
            }
            // driverCode is non-null here because these listeners are created only when scanCode
            // is non-null; the Integer unboxes for the comparison.
            boolean valid = Integer.parseInt(qrScanResult) == driverCode;
            applyScanResult(autoScan, valid, () -> notifyScanAccepted(valid, autoScan), false);
            trackScanResult(valid, autoScan);
        } catch (NumberFormatException e) {
            applyScanResult(autoScan, false, null, false);
        }
    }

    private void sendBottomSheetEvent(boolean animated) {
        ViaRiderApplication.getInstance2().getEventBus().post(new AcceptProposalEvent(null, animated));
    }

    /**
     * Nothing is posted once the heartbeat repository reports a BOARDED status.
     */
    private void sendAcceptProposalEvent(String code, boolean animated) {
        if (!heartbeatInfoRepository.hasStatus(RideStatus.BOARDED)) {
            ViaRiderApplication.getInstance2().getEventBus()
                    .post(new AcceptProposalEvent(code, animated));
        }
    }

    private void onEnterCodeManually(Integer driverCode, View v) {
        getView().showQrEnterManually(driverCode);
        tracker.track(new LegacyAnalyticsEvent(
                "camera_scan_manual_code",
                EventType.Transaction,
                new HashMap<String, String>() {
                }
        ));
    }

    private void onScanTryAgain(View v) {
        onQrScanRetry();
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one; the delay is 1000 ms.
     */
    private void scheduleHidePopup() {
        new Handler().postDelayed(
                () -> hideScanPopup(),
                TimeUnit.SECONDS.toMillis(1)
        );
    }

    private void hideScanPopup() {
        setScanPopupShown(false);
    }

    private void onScanClose(View v) {
        trackScanToggle(false, true);
        setScanPopupShown(false);
    }

    private void onScanClick(ScanCallback scan, View v) {
        trackScanToggle(true, true);

        // Only the first click goes through the scan callback; later clicks open the popup directly
        if (!scanPopupStore.isShown()) {
            scanPopupStore.setShown(true);
            // The popup opens only when the callback reports back, through onScanPopupAccepted.
            scan.onResult(result -> onScanPopupAccepted(result));
        }
        else {
            setScanPopupShown(true);
        }
    }

    /**
     * The result value is ignored; any answer opens the popup.
     */
    private void onScanPopupAccepted(Boolean result) {
        setScanPopupShown(true);
    }

    /**
     * At most one CallDriverEvent is posted until resetCallDriverPending runs.
     */
    private void onCallDriverClick(View v) {
        logger.debug("Call driver");
        if (!callDriverPending) {
            callDriverPending = true;
            ViaRiderApplication.getInstance2().getEventBus().post(new CallDriverEvent(rideSupplier));
        }
    }

    /**
     * The popup is closed first. Nothing is opened or tracked unless the activity is a
     * MapActivity. Help center opens when either help or contact-us is enabled, and feedback opens
     * otherwise.
     */
    private void onContactSupportClick(View v) {
        setScanPopupShown(false);
        if (activity instanceof MapActivity) {
            LocalRiderConfigurationRepository configuration = LocalRiderConfigurationRepositoryEntrypoint.get();
            if (configuration.isHelpCenterEnabled() ||
                    configuration.isContactUsEnabled()) {
                ((MapActivity) activity).openHelpCenter(
                        null, "qr_code", true
                );
            } else {
                ((MapActivity) activity).openFeedback();
            }
            tracker.track(new LegacyAnalyticsEvent(
                    "camera_scan_contact_support",
                    EventType.Transaction,
                    new HashMap<String, String>() {
                    }
            ));
        }
    }

    /**
     * Reads the id from RideRepository rather than the rideId field, and returns null when none is
     * stored.
     */
    private String getRideIdString() {
        RideRepository rideRepository = new RideRepository(getContext());
        Optional<Long> rideId = rideRepository.getRideId();
        if (rideId.isPresent()) {
            return String.valueOf(rideId.get());
        }
        return null;
    }

    private void trackQrScanFailed() {
        tracker.track(new LegacyAnalyticsEvent(
                "camera_scan_qr_failed",
                EventType.Transaction,
                new HashMap<String, String>() {
                    {
                        put("ride_id", getRideIdString());
                        put("result", "retry");
                    }
                }
        ));
    }

    /**
     * open=false gives "close". open=true gives "open" when autoScan is true and "auto" when it is
     * false; for example, onScanClose passes (false, true) and records "close".
     */
    private void trackScanToggle(boolean open, boolean autoScan) {
        String action = open ? autoScan ? "open" :
                "auto" :
                "close";
        tracker.track(new LegacyAnalyticsEvent(
                "camera_scan_qr_toggle",
                EventType.Transaction,
                new HashMap<String, String>() {
                    {
                        put("ride_id", String.valueOf(getRideIdString()));
                        put("action", action);
                    }
                }
        ));
    }

    /**
     * result is "Success" or "error"; source is "qr_scan" for camera input and "manual_code" for
     * typed input.
     */
    private void trackScanResult(boolean success, boolean automatic) {
        tracker.track(new LegacyAnalyticsEvent(
                "camera_scan_qr_result",
                EventType.Transaction,
                new HashMap<String, String>() {
                    {
                        put("ride_id", getRideIdString());
                        put("result", success ? "Success" :
                                "error");
                        put("source", automatic ? "qr_scan" :
                                "manual_code");
                    }
                }
        ));
    }

    /**
     * INVISIBLE hides the button but keeps its space in the layout, unlike GONE.
     */
    public void hideCallDriverButton() {
        getView().setCallDriverBtnVisibility(View.INVISIBLE);
    }

    public boolean hasEtaDescription() {
        return !TextUtils.isEmpty(etaDescription);
    }

    public boolean isNoShowShown() {
        return noShowShown;
    }

    /**
     * A null timer is handled, and the field is always null afterwards.
     */
    private void cancelAutoHideTimer() {
        logger.debug("WFR_BottomSheet: dispose bottom sheet autohide timer");
        if (null != autoHideTimer) {
            autoHideTimer.dispose();
        }
        autoHideTimer = null;
    }

    /**
     * Hides the whole view, then the call-driver button, then the scan popup; hideView has already
     * cleared scanPopupShown.
     */
    public void resetScanState() {
        hideView();
        hideCallDriverButton();
        setScanPopupShown(false);
    }
}
