/*
 * Logs a kiosk-mode user out after inactivity, as a process-wide singleton tied to the currently
 * resumed RiderActivity. Each recordUserActivity call feeds a subject that is debounced by 20
 * seconds. When it goes quiet, a 5 second countdown starts and shows a confirmation dialog;
 * confirming feeds the subject again, while declining or running out of time logs out. The
 * activity lifecycle callbacks keep currentActivity and the paused flag current, and a logout
 * requested while paused is stored and replayed on the next resume. Dialogs are shown on the main
 * thread, after any open keyboard is hidden.
 */
package via.rider.util;

import android.app.Activity;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import via.analytics.events.EventType;
import via.rider.ViaRiderApplication;
import via.rider.account.AccountRepository;
import via.rider.activities.RiderActivity;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.analytics.logs.authentication.LogoutSuccessAnalyticsEvent;
import via.rider.dialog.KioskModeCountdownDialog;
import via.rider.features.authentication.domain.AuthenticationRepositoryProvider;
import via.rider.features.authentication.jwt.domain.JwtEntryPoint;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.managers.ConfigManager;
import via.rider.repository.RideRepository;
import via.rider.repository.repository.RepositoriesContainer;

public class KioskModeManager {

    private static KioskModeManager instance;
    private static final ViaLogger logger = ViaLogger.getLogger(KioskModeManager.class);
    /**
     * Quiet period, in seconds, before the inactivity countdown begins.
     */
    private static final Integer idleTimeoutSeconds = 20 ;
    private static final Integer countdownSeconds = 10;
    /**
     * Length, in seconds, of the countdown shown in the inactivity dialog before an automatic
     * logout.
     */
    private static final Integer inactivityCountdownSeconds = 5;
    private static final Integer dialogCountdownSeconds = countdownSeconds;
    /**
     * Set when logout was requested while paused; pendingInactiveLogout keeps its reason until
     * onActivityResume replays it.
     */
    private boolean logoutPending;
    private boolean pendingInactiveLogout;
    private RiderActivity currentActivity;
    private boolean paused;
    private AccountRepository accountRepository;
    private RideRepository rideRepository;

    /**
     * Emitted values carry no meaning; each emission only restarts the idle debounce.
     */
    private final PublishSubject<Long> userActivitySubject = PublishSubject.create();

    private KioskModeManager() {
        this.accountRepository = RepositoriesContainer.getInstance().getAccountRepository();
        this.rideRepository = new RideRepository(ViaRiderApplication.getInstance2());
    }

    /**
     * Created lazily on first call; the constructor reads the account repository from
     * RepositoriesContainer.
     */
    public static KioskModeManager getInstance() {
        if (instance == null) {
            instance = new KioskModeManager();
        }
        return instance;
    }

    /**
     * debounce emits only after 20 seconds pass with no new value, so every recorded activity
     * restarts the wait. For example, activity at 0 s and at 15 s gives the idle event at 35 s.
     */
    private Observable<Long> createIdleObservable() {
        return userActivitySubject
                .debounce(idleTimeoutSeconds, TimeUnit.SECONDS)
                .doOnNext(timeout -> logger.debug("idle"));
    }

    private io.reactivex.disposables.Disposable userInactivityDisposable;
    private io.reactivex.disposables.Disposable waitAfterBookingDisposable;

    private io.reactivex.disposables.Disposable inactivityCountdownDisposable;

    private io.reactivex.disposables.Disposable afterBookingCountdownDisposable;
    private KioskModeCountdownDialog inactivityDialog;
    private KioskModeCountdownDialog countdownDialog;

    /**
     * The dialog is shown whether the preparation completes or fails, and in both cases only while
     * the current activity is alive.
     */
    private void showCountdownDialog(KioskModeCountdownDialog dialog) {
        prepareForDialog()
                .doOnComplete(() -> onDialogShown(dialog))
                .doOnError(error -> onDialogError(dialog, error))
                .subscribe();
    }
    
    /**
     * When the keyboard is open, it is hidden first and the dialog waits 120 ms on the main
     * thread. Otherwise this completes at once, delivered on the main thread.
     */
    private io.reactivex.Completable prepareForDialog() {
        if (currentActivity != null && !currentActivity.isFinishing() && KeyboardVisibilityUtils.isKeyboardShown(currentActivity)) {
            KeyboardUtils.hideKeyboard(currentActivity);
            return io.reactivex.Completable.timer(120, TimeUnit.MILLISECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }

        return io.reactivex.Completable.complete().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Builds the dialog only for a live activity and tracks an impression event. The dialog is
     * kept in inactivityDialog so that logout or destroy can dismiss it.
     */
    private void showInactivityDialog(int secondsUntilFinished) {
        if (currentActivity != null && !currentActivity.isFinishing()) {
            inactivityDialog = new KioskModeCountdownDialog(
                    currentActivity,
                    KioskModeCountdownDialog.KioskDialogType.INACTIVITY,
                    secondsUntilFinished,
                    new KioskModeCountdownDialog.CountdownListener() {
                        @Override
                        public void onPositiveClick() {
                            // Cancelling the countdown first keeps the timer from logging out
                            // after the user confirmed. The recorded activity then restarts the
                            // idle wait.
                            stopInactivityCountdownTimer();
                            recordUserActivity();
                            ViaRiderApplication.getInstance2().getEventBus().post(new via.rider.eventbus.event.UserPresenceConfirmedEvent());
                            logger.debug("startInactivityCountdownTimer, Confirm: Is Here");

                        }

                        @Override
                        public void onNegativeClick() {
                            // A declined prompt is reported as a manual logout.
                            logout(false);
                            logger.debug("startInactivityCountdownTimer, LOGOUT, click NO");
                        }
                    });

            logger.debug("showUserInactivityCountdownDialog");

            LegacyAnalyticsEvent event = new LegacyAnalyticsEvent("kiosk_inactivity_logout_impression", EventType.Other, new HashMap<>());
            AnalyticsEntryPoint.get().analyticsTracker().track(event);

            showCountdownDialog(inactivityDialog);
        }
    }

    /**
     * Any previous countdown is disposed first, so only one runs at a time. The dialog appears on
     * subscription, and unless disposed, the timer completes after 5 seconds and logs out as
     * inactive. Errors also log out.
     */
    private void startInactivityCountdownTimer() {
        logger.debug("startInactivityCountdownTimer");
        stopInactivityCountdownTimer();

        inactivityCountdownDisposable = io.reactivex.Completable.timer(inactivityCountdownSeconds, TimeUnit.SECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                    // Time is over - logout the user
                    logout(true);
                    logger.debug("startInactivityCountdownTimer, LOGOUT, out of time");
                })
                .doOnSubscribe(subscription -> {
                    if (currentActivity != null && !currentActivity.isFinishing()) {
                        showInactivityDialog(inactivityCountdownSeconds);
                    }
                })
                .doOnError(error -> {
                    logout(true);
                    logger.debug("startInactivityCountdownTimer, Error");
                })
                .subscribe();
    }

    private void stopAfterBookingCountdownTimer() {
        logger.debug("stopAfterBookingCountdownTimer");
        if (afterBookingCountdownDisposable != null && !afterBookingCountdownDisposable.isDisposed()) {
            afterBookingCountdownDisposable.dispose();
            afterBookingCountdownDisposable = null;
        }
    }

    private void stopInactivityCountdownTimer() {
        logger.debug("stopInactivityCountdownTimer");
        if (inactivityCountdownDisposable != null && !inactivityCountdownDisposable.isDisposed()) {
            inactivityCountdownDisposable.dispose();
            inactivityCountdownDisposable = null;
        }
    }

    private void stopUserInactivityTimer() {
        logger.debug("stopUserInactivityTimer");
        if (userInactivityDisposable != null && !userInactivityDisposable.isDisposed()) {
            userInactivityDisposable.dispose();
            userInactivityDisposable = null;
        }
    }

    /**
     * Matches by class name, so pausing an activity of a different class leaves paused unchanged.
     */
    public void onActivityPause(Activity activity) {
        if (ConfigManager.KioskModeFlags.isKioskModeEnabled()) {
            logger.debug("onActivityPause " + activity.getClass().getName());
            if (currentActivity != null && currentActivity.getClass().getName().equals(activity.getClass().getName())) {
                paused = true;
            }
        }
    }

    /**
     * currentActivity is set before the login check because isUserLoggedIn needs it. A pending
     * logout is replayed with its stored reason. A logged-in user gets monitoring, which does
     * nothing if it is already running. Otherwise the activity is dropped and all timers stop.
     */
    public void onActivityResume(RiderActivity activity) {
        if (ConfigManager.KioskModeFlags.isKioskModeEnabled()) {
            logger.debug("onActivityResume " + activity.getClass().getName());
            paused = false;
            currentActivity = activity;
            if (logoutPending) {
                logout(pendingInactiveLogout);
            } else if (isUserLoggedIn()) {
                startUserInactivityMonitoring();
            } else {
                currentActivity = null;
                stopUserInactivityMonitoring();
            }
        }
    }

    /**
     * Ignored when no activity is current or the user is not authenticated, so the idle wait does
     * not run for logged-out sessions.
     */
    public void recordUserActivity() {
        if (isUserLoggedIn()) {
            userActivitySubject.onNext(1L);
        }
    }

    private boolean isUserLoggedIn() {
        return currentActivity != null && AuthenticationRepositoryProvider.get().isAuthenticated();
    }

    /**
     * The throws clause matches the RxJava Consumer signature that doOnNext takes.
     */
    private void onIdleTick(Long tick) throws Exception {
        startInactivityCountdownTimer();
    }

    /**
     * Returns early while a subscription is live, so repeated resumes do not stack timers. On
     * subscribe, a 100 ms timer records one activity, which seeds the debounce so the idle
     * countdown starts even without user input. Idle ticks are moved to the main thread because
     * they show dialogs.
     */
    public void startUserInactivityMonitoring() {
        logger.debug("startUserInactivityMonitoring");
        if (userInactivityDisposable != null && !userInactivityDisposable.isDisposed()) {
            return;
        }

        userInactivityDisposable = createIdleObservable()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(this::onIdleTick)
                .doOnError(error -> logger.debug("error: " + error))
                .doOnSubscribe(subscription ->
                        io.reactivex.Completable.timer(100, TimeUnit.MILLISECONDS)
                                .doOnComplete(this::recordUserActivity)
                                .subscribe())
                .subscribe();
    }

    /**
     * Disposes all four timers; each stop method accepts a null or already disposed handle.
     */
    public void stopUserInactivityMonitoring() {
        logger.debug("stopUserInactivityMonitoring");
        stopUserInactivityTimer();
        stopInactivityCountdownTimer();
        stopWaitAfterBooking();
        stopAfterBookingCountdownTimer();
    }

    private void dismissCountdownDialog() {
        if (countdownDialog != null) {
            countdownDialog.dismiss();
        }
    }

    public void stopWaitAfterBooking() {
        logger.debug("stopWaitAfterBooking");
        if (waitAfterBookingDisposable != null && !waitAfterBookingDisposable.isDisposed()) {
            waitAfterBookingDisposable.dispose();
            waitAfterBookingDisposable = null;
        }
    }

    /**
     * While paused, only the request and its reason are stored; for example, a countdown that
     * expires in the background becomes a pending inactive logout. Otherwise the timers stop, the
     * dialogs close, and the logout runs if the activity is alive. The reason is tracked as Auto
     * for inactivity and Manual otherwise.
     */
    public void logout(boolean isInactiveLogout) {
        if (paused) {
            logger.debug("logout, wait");
            logoutPending = true;
            pendingInactiveLogout = isInactiveLogout;
        } else {
            logger.debug("logout");
            logoutPending = false;
            stopUserInactivityMonitoring();
            dismissInactivityDialog();
            dismissCountdownDialog();
            if (currentActivity != null && !currentActivity.isFinishing()) {
                MapIconUtil.performLogout(currentActivity, false);
            }
            currentActivity = null;
            // Tracked only when the logout is actually performed.
            AnalyticsEntryPoint.get().analyticsTracker()
                    .track(new LogoutSuccessAnalyticsEvent(
                            isInactiveLogout ? LogoutSuccessAnalyticsEvent.LogoutReason.Auto : LogoutSuccessAnalyticsEvent.LogoutReason.Manual,
                            JwtEntryPoint.get().getAuthState()));
        }
    }

    private void dismissInactivityDialog() {
        if (inactivityDialog != null) {
            inactivityDialog.dismiss();
            inactivityDialog = null;
        }
    }

    /**
     * Skips showing when the activity has finished during the preparation delay or the dialog is
     * null.
     */
    private void onDialogShown(KioskModeCountdownDialog dialog) throws Exception {
        if (currentActivity != null && !currentActivity.isFinishing()) {
            if (dialog == null) {
                return;
            }
            logger.debug("showDialog success");
            dialog.show();
        }
    }

    /**
     * Logs the error and still shows the dialog, under the same checks as onDialogShown.
     */
    private void onDialogError(KioskModeCountdownDialog dialog, Throwable throwable) throws Exception {
        logger.debug("showDialog error: " + throwable);
        if (currentActivity != null && !currentActivity.isFinishing()) {
            if (dialog == null) {
                return;
            }
            dialog.show();
        }
    }

    /**
     * Only a matching class name is handled. The login check comes before currentActivity is
     * cleared, since isUserLoggedIn needs it.
     */
    public void onActivityDestroy(Activity activity) {
        if (ConfigManager.KioskModeFlags.isKioskModeEnabled()) {
            logger.debug("onActivityDestroy " + activity.getClass().getName());
            if (currentActivity != null && currentActivity.getClass().getName().equals(activity.getClass().getName())) {
                paused = false;
                if(isUserLoggedIn()){
                    stopUserInactivityMonitoring();
                }
                dismissInactivityDialog();

                currentActivity = null;
            }
        }
    }
}
