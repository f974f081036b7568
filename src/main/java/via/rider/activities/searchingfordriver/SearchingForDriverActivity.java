/*
 * Runs the transparent waiting screen shown while a ride request or prescheduled booking is
 * pending, and reports how the wait ended to the launching activity through setResult codes before
 * fading out. Launch intent extras pick the mode: a prebooking wait, a van wait with a fixed
 * five-second artificial delay, or a plain wait. Outcomes arrive by three routes: event bus
 * subscriptions for no-driver and close events, LiveData from SearchingForDriverViewModel for
 * cancellation details and series cancellation, and delegates on AcceptProposalViewModel for
 * recurring bookings. Back presses open cancellation flows, and every cancel request first passes
 * through withAuthCredentials, which logs the user out when there is no session.
 */
package via.rider.activities.searchingfordriver;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.maps.CameraUpdate;

import java.util.List;

import javax.inject.Inject;

import hinwech.neumunster.R;

import kotlin.Unit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import via.rider.AppConstants;
import via.rider.ViaRiderApplication;
import via.rider.activities.AuthErrorHandler;
import via.rider.activities.searchingfordriver.usecase.SearchingForDriverUseCase;
import via.rider.analytics.logs.trip.CancelPrescheduledRideConfirmationAnalyticsEvent;
import via.rider.eventbus.BusProvider;
import via.rider.eventbus.event.AcceptedProposalResponseReceivedEvent;
import via.rider.eventbus.event.CameraUpdateRequestEvent;
import via.rider.eventbus.event.CloseSearchingForDriverScreenEvent;
import via.rider.eventbus.event.MapAnimationEvent;
import via.rider.eventbus.event.NoAvailableDriverEvent;
import via.rider.eventbus.event.SearchingForDriverShownEvent;
import via.rider.features.accept_proposals.delegates.PrescheduleBookingErrorDelegate;
import via.rider.features.accept_proposals.delegates.PrescheduleBookingSuccessDelegate;
import via.rider.features.accept_proposals.models.AcceptProposalModel;
import via.rider.features.accept_proposals.viewmodel.AcceptProposalViewModel;
import via.rider.features.accept_proposals.viewmodel.PrescheduleBookingSuccessModel;
import via.rider.features.extra_passengers.di.repository.ProposalFlowHelperRepository;
import via.rider.features.heartbeat.HeartBeatInfoUseCase;
import via.rider.features.heartbeat.HeartBeatManager;
import via.rider.features.heartbeat.HeartbeatInfoRepository;
import via.rider.features.heartbeat.model.HeartbeatInfo;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.PrescheduledRideError;
import via.rider.frontend.error.PrescheduledRideOverbookingError;
import via.rider.frontend.error.PrescheduledRideTimeslotError;
import via.rider.frontend.response.CancelRideProposalResponse;
import via.rider.frontend.response.CancelRideResponse;
import via.rider.frontend.response.GetCancellationDetailsResponse;
import via.rider.infra.exception.ExceptionHandlerWrapper;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.repository.RepositoriesContainer;
import via.rider.util.DialogUtils;
import via.rider.util.LocationHelper;
import via.rider.util.MapIconUtil;
import via.rider.util.coroutines.CollectDelegatesRunner;

/**
 * Activity that represents the "searching for driver" screen.
 */
public class SearchingForDriverActivity extends BaseSearchingForDriverActivity {

    /**
     * Is Searching for driver activity currently on the screen
     */
    private boolean mIsActive;
    private static final ViaLogger LOG = ViaLogger.getLogger(SearchingForDriverActivity.class);
    /**
     * Read from the launch intent before super.onCreate; when true, back presses go to the
     * prescheduled-ride cancellation path instead of the plain cancel dialog.
     */
    private boolean isPrebookingWaitingForDriver = false;
    /**
     * When true, a no-driver event sets its result but delays closing by
     * TIMER_DURATION_IN_MILLI_SECONDS; van waits copy it from isArtificialWait, and it is cleared
     * once the delayed close runs.
     */
    private boolean shouldWaitForTimerToCloseScreen = false;
    private SearchingForDriverViewModel searchingForDriverViewModel;
    /**
     * Defaults to -1 when the launch intent has no prescheduledRideId extra; prebooking waits pass
     * it to the proposal cancellation path.
     */
    private Long prescheduledRideId;
    private Long proposalId;
    /**
     * When false and the screen is not a prebooking wait, back presses do nothing at all.
     */
    private boolean canCancelRide;
    /**
     * Taken from the launch intent and may be null; finishWithDriverFound fills it from the
     * heartbeat info in that case.
     */
    protected RideSupplier rideSupplier;

    @Inject
    protected ProposalFlowHelperRepository proposalFlowHelperRepository;
    @Inject
    protected ExceptionHandlerWrapper exceptionHandlerWrapper;
    @Inject
    protected HeartbeatInfoRepository heartbeatManager;
    @Inject
    protected HeartBeatInfoUseCase heartbeatSender;
    @Inject
    protected RideProposalRepository rideProposalRepository;
    @Inject
    protected BusProvider eventBus;
    @Inject
    protected HeartBeatManager heartbeatTimer;
    @Inject
    protected SearchingForDriverUseCase cameraUpdateUseCase;

    protected AcceptProposalViewModel acceptProposalViewModel;

    private int screenWidth;
    private int screenHeight;
    /**
     * Shared length, in milliseconds, of the artificial van wait and of the delayed close after a
     * no-driver event.
     */
    private final long TIMER_DURATION_IN_MILLI_SECONDS = 5000;
    /**
     * During an artificial wait, a driver found before the timer ends only sets
     * driverFoundBeforeTimer, and onTimerFinished completes the finish later. For example, a
     * driver found at 2 s is held, and the screen closes with RESULT_OK at 5 s.
     */
    private boolean isArtificialWait = false;
    private boolean isTimerFinished = false;
    private boolean driverFoundBeforeTimer = false;

    /**
     * Cancels the prescheduled series through the view model; the outcome arrives on
     * getCancelSuccessLiveData and ends in onCancelPrescheduledSeriesResponse.
     */
    private void cancelRideWithViewModel(final Long prescheduledRideId, WhoAmI whoAmI) {
        searchingForDriverViewModel.cancelPrescheduledRecurringSeries(
                whoAmI,
                getCityId(),
                getClientDetails(),
                prescheduledRideId
        );
    }

    /**
     * Requests cancellation details for a proposal, always with RideSupplier.VIA; the response
     * reaches showCancellationFeeDialog through getCancellationDetailsLiveData, and failures reach
     * onProposalError.
     */
    private void cancelProposalWithViewModel(Long proposalId, WhoAmI whoAmI) {
        searchingForDriverViewModel.requestCancellationDetails(
                whoAmI,
                getCityId(),
                proposalId,
                getClientDetails(),
                RideSupplier.VIA
        );
    }

    /**
     * Sends the same details request as for a proposal, but keyed by the current ride id; it is
     * used only when an artificial wait has a stored ride and cancellation fees are enabled.
     */
    private void cancelRideWithViewModel2(Long rideId,WhoAmI whoAmI ) {
        searchingForDriverViewModel.requestCancellationDetails(
                whoAmI,
                getCityId(),
                rideId,
                getClientDetails(),
                RideSupplier.VIA
        );

    }
    /**
     * Ties both booking delegates to this activity's lifecycle scope, so booking errors reach
     * onDelegateError and successes reach onPrescheduleBookingCompleted.
     */
    private void observeAcceptProposalDelegates() {
        new CollectDelegatesRunner(
                this,
                LifecycleOwnerKt.getLifecycleScope(this),
                List.of(
                        new PrescheduleBookingErrorDelegate(
                                acceptProposalViewModel.getBookingErrors(),
                                this::onDelegateError
                        ),
                        new PrescheduleBookingSuccessDelegate(
                                acceptProposalViewModel.getBookingSuccess(),
                                this::onPrescheduleBookingCompleted
                        )
                )
        ).start();
    }

    /**
     * Maps booking failures to result codes: the three prescheduled-ride error types give 5,
     * anything else gives 6, and the throwable goes back in the exception extra. Unit is returned
     * because the delegate callbacks are Kotlin functions.
     */
    private Unit onDelegateError(Throwable t) {
        if (t instanceof PrescheduledRideError ||
                t instanceof PrescheduledRideOverbookingError ||
                t instanceof PrescheduledRideTimeslotError) {
            finishWithError(5, t);
        } else {
            finishWithError(6, t);
        }
        return Unit.INSTANCE;
    }

    private Unit onPrescheduleBookingCompleted(PrescheduleBookingSuccessModel successModel) {
        LOG.debug("PrescheduleBookingSuccessDelegate - onBookingCompleted");
        finishWithPrescheduleSuccess(successModel);
        return Unit.INSTANCE;
    }


    /**
     * A failed cancellation request leaves the screen open: a heartbeat is sent and the error is
     * shown with no dismiss handler.
     */
    private void onProposalError(APIError error) {
        resetCancellationState();
        sendHeartBeat2();
        showApiError(error,null);
    }

    private void resetCancellationState() {

    }


    @Override
    public void applyWindowInsets(Insets systemInsets) {

    }

    private void prepareCancellation() {
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.isPrebookingWaitingForDriver = getIntent().getBooleanExtra("isPrebookingWaitingForDriver", false);
        // The theme is set before super.onCreate, since Android applies a theme only to views
        // inflated after it is set.
        setTheme(R.style.Theme_FullTransparent);
        super.onCreate(savedInstanceState);
        // The delegates are started before bookRecurringRide is called, so the booking started
        // just below already has its error and success listeners in place.
        acceptProposalViewModel = new ViewModelProvider(this).get(AcceptProposalViewModel.class);
        observeAcceptProposalDelegates();
        AcceptProposalModel acceptProposalModel = getIntent().hasExtra("acceptProposalModel")
                ? (AcceptProposalModel) getIntent().getSerializableExtra("acceptProposalModel")
                : null;
        if (acceptProposalModel != null) {
            acceptProposalViewModel.bookRecurringRide(acceptProposalModel);
        }
        boolean isVanWaitingForDriver = getIntent().getBooleanExtra("isViaVanWaitingForDriver", false);
        isTimerFinished = false;
        driverFoundBeforeTimer = false;
        searchingForDriverViewModel = new ViewModelProvider(this).get(SearchingForDriverViewModel.class);
        // Cancellation flow results arrive here: details open the fee dialog, errors go to
        // onProposalError, and a series cancellation result finishes the screen.
        searchingForDriverViewModel.getCancellationDetailsLiveData().observe(this, this::showCancellationFeeDialog);
        searchingForDriverViewModel.getCancelRideErrorLiveData().observe(this, this::onProposalError);
        searchingForDriverViewModel.getCancelSuccessLiveData().observe(this, this::onCancelPrescheduledSeriesResponse);
        // When the map animation starts, bus subscribers are told its duration and asked to move
        // the camera to the pickup point. A missing camera update is logged through the exception
        // handler instead of thrown, so the screen keeps running.
        SearchingForDriverActivityKtKt.setupMapAnimation(this, animationDuration -> {
            eventBus.post(new MapAnimationEvent(true, animationDuration));
            // scroll map to pickup location
            CameraUpdate cameraUpdate = cameraUpdateUseCase.getPickupCameraUpdate(acceptProposalModel);
            if (cameraUpdate != null) {
                eventBus.post(new CameraUpdateRequestEvent(cameraUpdate));
            } else {
                String msg = "CameraUpdate is null. Could not trigger CameraUpdate on pickup marker.";
                exceptionHandlerWrapper.logException(new NullPointerException(msg));
            }

            return Unit.INSTANCE;
        });
        // Register to the event bus
        ViaRiderApplication.getInstance2().getEventBus().register(this);
        // A missing proposalId stays null; a missing prescheduledRideId becomes -1.
        proposalId = getIntent().hasExtra("proposalId") ? getIntent().getLongExtra("proposalId", -1) : null;
        prescheduledRideId = getIntent().getLongExtra("prescheduledRideId", -1);
        rideSupplier = (RideSupplier) getIntent().getSerializableExtra("rideSupplier");
        // A missing canCancelRide extra allows cancellation.
        canCancelRide = getIntent().getBooleanExtra("canCancelRide", true);

        // Width comes from the default display's size, while height comes from the resource
        // display metrics.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;

        screenHeight = getResources().getDisplayMetrics().heightPixels;

        Intent intent = getIntent();
        // Van waits start the fixed artificial-wait timer, and isArtificialWait also decides
        // whether a later no-driver event delays the close.
        if(isVanWaitingForDriver){
            intent.getExtras();
            isArtificialWait = intent.getBooleanExtra("isArtificialWait", false);
            shouldWaitForTimerToCloseScreen = isArtificialWait;
            ActivityUtil.scheduleOnMainThread(this::onTimerFinished, TIMER_DURATION_IN_MILLI_SECONDS);
        }
        else if(!isPrebookingWaitingForDriver){
            shouldWaitForTimerToCloseScreen = false;
        }

        // Posted last, after bus registration and all intent-derived state are in place.
        ViaRiderApplication.getInstance2().getEventBus().post(new SearchingForDriverShownEvent());
    }


    @Override
    protected void onStart() {
        super.onStart();
        // mIsActive is true only between onStart and onStop; onBackPressed ignores presses outside
        // that window.
        mIsActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsActive = false;
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops bus events from reaching a destroyed
        // activity.
        ViaRiderApplication.getInstance2().getEventBus().unregister(this);
        super.onDestroy();
    }



    /**
     * The error travels back in the exception extra; onDelegateError supplies code 5 or 6.
     */
    private void finishWithError(int code, Throwable error) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("exception", error);
        setResult(code, resultIntent);
        finishScreen();
    }

    /**
     * The fee explanation becomes the message, or an empty string when it can't be resolved; the
     * title is shown only when that message is empty. For example, an explanation text gives no
     * title and that text, while no explanation gives the title with the default cancelled
     * message.
     */
    private void showCancellationFeeDialog(GetCancellationDetailsResponse response) {
        String title = getString(R.string.cancel_ride_request_dialog_title);
        String message = (String) ObjectUtils.resolveOrElse(
                () -> response.getCancellation().getFeeExplanation(),
                ""
        );
        showCancelRequestDialog(TextUtils.isEmpty(message) ? title : "", message);
    }


    private void onCancelRideProposalErrorDismissed(DialogInterface dialogInterface, int id) {
        LOG.debug("sendCancelRideProposalRequest APIError RESULT_CANCELED");
        setResult(RESULT_CANCELED);
        finishScreen();
    }

    /**
     * Rethrowing lets the catch clauses sort the error: AuthError is matched first and starts the
     * logout flow, and any other APIError shows a dialog whose dismissal finishes with
     * RESULT_CANCELED.
     */
    private void handleCancelRideProposalError(APIError error) {
        try {
            throw error;
        } catch (AuthError authError) {
            AuthErrorHandler.handleLogout(SearchingForDriverActivity.this, authError);
        } catch (APIError apiError) {
            showApiError(
                    apiError,
                    this::onCancelRideProposalErrorDismissed
            );
        }
    }

    private void sendCancelRideProposalRequest(WhoAmI whoAmI) {
        // With no proposalId from the launch intent, the id stored in the proposal repository is
        // used.
        if (proposalId == null) {
            proposalId = rideProposalRepository.getRideProposalId();
        }
        new via.rider.frontend.request.CancelRideProposalRequest(
                whoAmI,
                proposalId,
                getCityId(),
                getClientDetails(),
                response -> handleCancelRideProposalResponse(response),
                error -> handleCancelRideProposalError(error)
        ).send();
    }

    private void sendCancelRideRequest(WhoAmI whoAmI) {
        // The ride id comes from the ride repository and may be null; the response and error
        // listeners below decide how the screen closes.
        new via.rider.frontend.request.CancelRideRequest(
                whoAmI,
                getCityId(),
                rideRepository.getRideId().orElse(null),
                getClientDetails(),
                rideSupplier,
                new CancelRideResponseListener(),
                new CancelRideErrorListener(),
                null
        ).send();

    }

    /**
     * Success drops the stored proposal before closing with RESULT_CANCELED.
     */
    private void handleCancelRideProposalResponse(CancelRideProposalResponse response) {
        finishAsRideCanceled();
    }

    /**
     * After the credential check, the heartbeat goes out through cancelProposalWithCredentials,
     * which passes only proposalId to sendHeartbeat.
     */
    private void sendHeartbeatWithLocation(Location location) {
        withAuthCredentials(this::cancelProposalWithCredentials);
    }

    private void cancelProposalWithCredentials(WhoAmI whoAmI) {
        SearchingForDriverActivityKtKt.sendHeartbeat(this, proposalId);
    }

    /**
     * During an artificial wait, the ride itself is cancelled and the screen closes only when
     * CancelRideResponseListener or CancelRideErrorListener runs, and nothing is sent when no ride
     * id is stored. Otherwise the proposal cancel is sent and the screen closes at once.
     */
    private void onCancelProposalConfirmed(DialogInterface dialogInterface, int id) {
        if (isArtificialWait) {
            sendCancelRideProposalRequestIfAvailable();
            return;
        }
        sendCancelRideProposalAndFinish();
    }

    private void finishAsRideCanceled() {
        rideProposalRepository.drop();
        LOG.debug("onRideCanceled RESULT_CANCELED");
        setResult(RESULT_CANCELED);
        finishScreen();
    }

    /**
     * The result is set and the screen closed without waiting for the request's response, and the
     * launch intent goes back as the result data.
     */
    private void sendCancelRideProposalAndFinish() {
        withAuthCredentials(this::sendCancelRideProposalRequest);
        LOG.debug("sendCancelRideProposalRequest RESULT_CANCELED");
        setResult(RESULT_CANCELED, getIntent());
        finishScreen();
    }


    /**
     * A true and a false outcome both close the screen with result code 4.
     */
    private void onCancelPrescheduledSeriesResponse(Boolean wasSuccessful) {
        LOG.debug("CancelPrescheduledRecurringSeriesRideRequest response was successful?: " +
                wasSuccessful);
        finishWithCancelResult();
    }



    void sendHeartBeat2() {
        LOG.debug("sendHeartBeat()");
        // The heartbeat is sent from the fetchLastLocation callback, after the last known location
        // is delivered.
        LocationHelper.getInstance().fetchLastLocation((LocationHelper.AndroidLocationConsumer) this::sendHeartbeatWithLocation);
    }

    /**
     * Result code 3 carries the booking success model back to the caller under
     * AppConstants.successModel.
     */
    public void finishWithPrescheduleSuccess(PrescheduleBookingSuccessModel successModel) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(AppConstants.successModel, successModel);
        setResult(3, resultIntent);
        finishScreen();
    }

    private void finishWithCancelResult() {
        // Code 4 is returned with an empty intent as the result data.
        int resultCode = 4;

        Intent resultIntent = new Intent();
        setResult(resultCode, resultIntent);

        finishScreen();
    }

    private void finishScreen() {
        // The fade transition is set right after finish, so it replaces the default exit
        // animation.
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Runs TIMER_DURATION_IN_MILLI_SECONDS after onCreate for van waits; if a driver arrived
     * earlier, the held finish runs again with the heartbeat info from heartbeatManager and
     * isPrescheduledRide false.
     */
    private void onTimerFinished() {
        isTimerFinished = true;
        if (driverFoundBeforeTimer) {
            finishWithDriverFound(heartbeatManager.getHeartbeatInfo(), false);
        }
    }

    /*
    Finishes when the driver is found and show boarding ride pass
     */
    private void finishWithDriverFound(HeartbeatInfo heartbeatInfo, boolean isPrescheduledRide) {
        // An artificial wait can close only after isTimerFinished is true; before that, the call
        // only records that a driver was found.
        if (isArtificialWait && !isTimerFinished) {
            driverFoundBeforeTimer = true;
            return;
        }
        Intent resultIntent = new Intent();
        // A supplier passed in the launch intent takes precedence over the one in the heartbeat.
        if (rideSupplier == null) {
            rideSupplier = heartbeatInfo.getRideSupplier();
        }
        resultIntent.putExtra("rideSupplier", rideSupplier);
        // showBoardingPass mirrors isPrescheduledRide.
        resultIntent.putExtra("showBoardingPass", isPrescheduledRide);
        LOG.debug("onDriverFound RESULT_OK mIsTimerFinished=" + isTimerFinished);
        setResult(RESULT_OK, resultIntent);
        finishScreen();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoAvailableDriverEvent(NoAvailableDriverEvent event) {
        LOG.debug("CHECK_NO_AVAILABLE_DRIVER, onNoAvailableDriverEvent");
        onNoAvailableDriver(event.getMessage());
    }

    /**
     * The stored proposal is dropped first, and the result is set before any close, so a delayed
     * close still returns RESULT_CANCELED with gotFTTGError and the message.
     */
    private void onNoAvailableDriver(String noAvailableDriverMessage) {
        // clean proposalId
        rideProposalRepository.drop();

        // The result starts as a copy of the launch intent, so its extras go back along with the
        // no-driver flags.
        Intent resultIntent = new Intent(getIntent());
        resultIntent.putExtra("gotFTTGError", true);
        resultIntent.putExtra("noAvailableDriverMessage", noAvailableDriverMessage);

        setResult(RESULT_CANCELED, resultIntent);
        // When shouldWaitForTimerToCloseScreen is set, the screen stays up for
        // TIMER_DURATION_IN_MILLI_SECONDS before closing.
        if (shouldWaitForTimerToCloseScreen) {
            ActivityUtil.scheduleOnMainThread(this::onNoDriverTimerClosed, TIMER_DURATION_IN_MILLI_SECONDS);
        } else {
            LOG.debug("CHECK_NO_AVAILABLE_DRIVER, close without timer");
            LOG.debug("onNoAvailableDriver else part RESULT_CANCELED mShouldWaitForTimerToCloseScreen=" + shouldWaitForTimerToCloseScreen);
            finishScreen();
        }
    }

    private void onNoDriverTimerClosed() {
        LOG.debug("CHECK_NO_AVAILABLE_DRIVER, close with timer");
        // Clearing the flag makes any later no-driver event close the screen at once.
        shouldWaitForTimerToCloseScreen = false;
        LOG.debug("onNoAvailableDriver onClick RESULT_CANCELED mShouldWaitForTimerToCloseScreen=" + shouldWaitForTimerToCloseScreen);
        finishScreen();
    }

    protected void sendCancelRideProposalRequestIfAvailable() {
        // Without a stored ride id no request is sent and the screen stays open.
        if (rideRepository.getRideId().isPresent()) {
            withAuthCredentials(this::sendCancelRideRequest);
        }
    }

    protected class CancelRideResponseListener implements ResponseListener<CancelRideResponse> {
        @Override
        public void onResponse(CancelRideResponse response) {
            LOG.debug("OnCancelRideResponse RESULT_CANCELED");
            // The heartbeat sender is cleared once the ride cancel succeeds, before the screen
            // closes.
            heartbeatSender.clear();
            setResult(RESULT_CANCELED);
            finishScreen();
        }
    }

    protected class CancelRideErrorListener implements ErrorListener {
        private void onCancelRideErrorClicked (DialogInterface dialogInterface, int id){
                LOG.debug("OnCancelRideError onClick() RESULT_CANCELED");
                setResult(RESULT_CANCELED);
                finishScreen();
            }

        /**
         * Sorts errors the same way as handleCancelRideProposalError: AuthError starts the logout
         * flow, and other errors show a dialog whose click closes with RESULT_CANCELED.
         */
        @Override
        public void onErrorResponse(APIError error) {
            try {
                throw error;
            }catch (AuthError authError ){
                AuthErrorHandler.handleLogout(SearchingForDriverActivity.this, authError);
            }
            catch (APIError apiError) {
                showApiError(
                        apiError,
                        this::onCancelRideErrorClicked
                );
            }
        }

        }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void acceptedProposalResponseReceived(AcceptedProposalResponseReceivedEvent event) {
        // The ride id is not available here, so this handler always throws.
        new StringBuilder().append("AcceptedProposalResponseReceivedEvent: rideId = ");
        throw new NullPointerException();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeSearchingForDriverScreenEvent(CloseSearchingForDriverScreenEvent event) {
        // No result is set here, so the caller gets the last result that was set, or
        // RESULT_CANCELED if none was.
        finishScreen();
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onBackPressed() {
        LOG.info("onBackPressed mActive: " + this.mIsActive);
        // Back never closes the screen directly, because super.onBackPressed is not called; it
        // only opens a cancel flow while the screen is started.
        if (mIsActive) {
            showCancelRequestDialogIfPossible2();
        }
    }

    /**
     * Show cancel ride request dialog if cancelling is possible
     */
    public void showCancelRequestDialogIfPossible2() {
        LOG.debug("showCancelRequestDialogIfPossible()");
        // Prebooking waits pass prescheduledRideId to the proposal cancellation path, whose next
        // step depends on whether cancellation fees are enabled.
        if (isPrebookingWaitingForDriver) {
            requestProposalCancellation(prescheduledRideId);
            return;
        }
        // Only an artificial wait with a stored ride and fees enabled fetches cancellation details
        // first, and every other cancelable case shows the plain confirm dialog. When
        // canCancelRide is false nothing happens.
        if (canCancelRide) {
            if (isArtificialWait && isCancellationFeeEnabled() && rideRepository.getRideId().isPresent()) {
                cancelRideById(rideRepository.getRideId().get());
            } else {
                showCancelRequestDialog(
                        getString(R.string.cancel_ride_request_dialog_title),
                        getString(R.string.ride_request_cancelled)
                );
            }
        }
    }

    private void cancelRideById(Long rideId) {
        withAuthCredentials(whoAmI -> cancelRideWithViewModel2(rideId, whoAmI));
    }

    private void showCancelRequestDialog(String title, String message) {
        // An empty message falls back to the cancelled-request text; Yes goes to
        // onCancelProposalConfirmed and No only closes the dialog.
        String resolvedMessage = TextUtils.isEmpty(message)
                ? getString(R.string.ride_request_cancelled)
                : message;

        DialogUtils.showDialogInternal(
                this,
                title,
                resolvedMessage,
                getString(via.rider.infra.R.string.yes),
                this::onCancelProposalConfirmed,
                getString(via.rider.infra.R.string.no),
                (dialog, which) -> {
                },
                false
        );
    }

    /**
     * Runs the callback only for an authenticated user: JWT-authenticated users get null
     * credentials, and others get the stored account credentials, or null when none are stored.
     * Without authentication the user is logged out and the callback never runs.
     */
    private void withAuthCredentials(ActionCallback<WhoAmI> callback) {
        if (isUserAuthenticatedUseCase.isAuthenticated()) {
            WhoAmI credentials2 = null;
            if (!isUserJwtAuthenticatedUseCase.isAuthenticated()) {
                credentials2 = accountRepository.getCredentials().orElse(null);
            }
            callback.call(credentials2);
        } else {
            LOG.debug("auth credentials not found");
            MapIconUtil.logout(this);
        }
    }

    private void cancelPrescheduledRide(Long prescheduledRideId) {
        // The confirmation is tracked before the cancel request is issued.
        AnalyticsEntryPoint dependencyProvider = AnalyticsEntryPoint.get();
        dependencyProvider.analyticsTracker().track(
                new CancelPrescheduledRideConfirmationAnalyticsEvent(
                        "next_rides",
                        null,
                        null,
                        null,
                        prescheduledRideId,
                        null,
                        "single_ride"
                )
        );
        withAuthCredentials(whoAmI -> cancelRideWithViewModel(prescheduledRideId, whoAmI));
    }

    private void requestProposalCancellation(Long proposalId) {
        // With fees enabled the details are fetched first and the fee dialog follows from
        // LiveData; otherwise a confirm dialog leads straight to cancelPrescheduledRide.
        if (isCancellationFeeEnabled()) {
            cancelProposalById(proposalId);
        } else {
            showProposalCancelledDialog(proposalId, null, null);
        }
    }


    private void cancelProposalById(Long proposalId) {
        prepareCancellation();
        withAuthCredentials(whoAmI -> cancelProposalWithViewModel(proposalId, whoAmI));
    }

    private void showProposalCancelledDialog(
            Long proposalId,
            @Nullable String title,
            @Nullable String message
    ) {
        prepareCancellation();
        // A null or empty message falls back to the proposal-cancelled text, while the title may
        // stay null.
        String resolvedMessage = TextUtils.isEmpty(message)
                ? getString(R.string.proposal_cancelled)
                : message;

        // ask the user if he is sure
        DialogUtils.showDialogInternal(
                this,
                title,
                resolvedMessage,
                getString(via.rider.infra.R.string.yes),
                (dialog, which) -> onCancelPrescheduledRideConfirmed(proposalId, dialog, which),
                getString(via.rider.infra.R.string.no),
                (dialog, which) -> onCancelProposalDeclined(dialog, which),
                false
        );
    }

    /**
     * Confirming cancels the prescheduled ride with the given id; the screen closes when the view
     * model reports the series cancel.
     */
    private void onCancelPrescheduledRideConfirmed(
            Long proposalId,
            DialogInterface dialog,
            int which
    ) {
        resetCancellationState();
        cancelPrescheduledRide(proposalId);
    }

    /**
     * Declining keeps the screen open and sends a heartbeat.
     */
    private void onCancelProposalDeclined(DialogInterface dialogInterface, int i) {
        LOG.debug("confirm cancel proposal: declined.");
        resetCancellationState();
        sendHeartBeat2();
    }

    /**
     * Any failure to resolve the configuration chain counts as disabled, through the Boolean.FALSE
     * fallback.
     */
    private Boolean isCancellationFeeEnabled() {
        return (Boolean) ObjectUtils.resolveOrElse(
                () -> RepositoriesContainer.getInstance()
                        .getRiderConfigurationRepository()
                        .getAppConfigurationMap()
                        .isFutureRidesCancellationFeeEnabled(),
                Boolean.FALSE
        );
    }
}
