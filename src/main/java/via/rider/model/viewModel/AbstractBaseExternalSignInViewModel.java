/*
 * Base view model for external sign-in flows: it records login analytics, stores the account and
 * JWT tokens returned for an existing rider, and shows login errors as dialogs. Its dependencies
 * are protected fields filled by member injection, and ExternalSignInViewModelInjector assigns all
 * eight. They are null until injection has run, so no method may be called before that.
 */
package via.rider.model.viewModel;

import javax.inject.Inject;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;

import java.util.HashMap;

import via.analytics.events.EventType;
import via.analytics.tracker.base.AnalyticsTracker;
import via.rider.account.AccountRepository;
import via.rider.activities.RiderActivity;
import via.rider.analytics.AnalyticsEventFactory;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.analytics.logs.authentication.SignUpEvent;
import via.rider.analytics.usecase.AppsflyerFeatureToggle;
import via.rider.features.authentication.domain.GetUserIdUseCase;
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase;
import via.rider.features.authentication.jwt.domain.JwtRepository;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.frontend.entity.ride.Error;
import via.rider.frontend.entity.weblogin.ExistingRiderAccount;
import via.rider.infra.R;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.SerializableUserHelpInfo;
import via.rider.repository.LoginEmailRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.util.DialogUtils;

public abstract class AbstractBaseExternalSignInViewModel extends AndroidViewModel {
    protected static final ViaLogger logger = ViaLogger.getLogger(GoogleSignInViewModel.class);

    @Inject
    protected  JwtRepository tokenManager;
    @Inject
    protected  AccountRepository riderAccount;
    @Inject
    protected AnalyticsEventFactory analyticsLogger;
    @Inject
    protected GetUserIdUseCase authenticationUseCase;
    @Inject
    protected AppsflyerFeatureToggle analyticsUseCase;
    @Inject
    protected IsUserJwtAuthenticatedUseCase jwtUseCase;
    @Inject
    protected AnalyticsTracker analyticsTracker;
    @Inject
    protected LoginEmailRepository loginEmailRepository;


    public AbstractBaseExternalSignInViewModel(@NonNull  Application application) {
        super(application);
    }

    /**
     * Sends two events. The first is a legacy webpage_login_success with the integration name and
     * new_user as "1" or "0", through the injected tracker. The second is a SignUpEvent with
     * method "sso" and the current JWT-authentication result, through the tracker from
     * AnalyticsEntryPoint.
     */
    public void trackLoginSuccess(final boolean isNewUser, final String email, final String integrationName, final String userId) {

        final HashMap<String, String> map = new HashMap<String, String>() {{
            put("3rd_party_name", integrationName);
            put("new_user", isNewUser? "1":"0");
        }};

        final LegacyAnalyticsEvent joinEvent = new LegacyAnalyticsEvent("webpage_login_success", EventType.Transaction, map);
        analyticsTracker.track(joinEvent);
        AnalyticsEntryPoint.get().analyticsTracker().track(new SignUpEvent(userId, email, "sso", jwtUseCase.invoke()));
    }



    /**
     * Credentials and tokens are each saved only when present in the response. Then a help-info
     * record is ensured for the current user id, a sign-up event is tracked, and the IDM-login
     * flag is set to true.
     */
    public void onExistingUser(final @NonNull RiderActivity context, ExistingRiderAccount whosAsking) {
        logger.debug("SignInViewModel: onExistingUser");

        if (whosAsking.getWhosAsking() != null) {
            riderAccount.saveCredentials(whosAsking.getWhosAsking().getId(), whosAsking.getWhosAsking().getAuthToken());
        }

        if (whosAsking.getRiderTokens() != null) {
            tokenManager.saveTokens(whosAsking.getRiderTokens());
        }

        // fill up the user help repository for the next waive surcharge threshold
        String userId = authenticationUseCase.invoke();
        // try-with-resources closes the repository after the lookup. An existing record is left as
        // is, and only a missing one is created, with the waive-surcharge flag false.
        try (UserHelpInfoRepository userHelpInfoRepository = new UserHelpInfoRepository(context)) {
            SerializableUserHelpInfo userHelpInfo = userHelpInfoRepository.getUserHelpInfoById(userId);
            if (userHelpInfo == null) {
                userHelpInfo = new SerializableUserHelpInfo(userId);
                userHelpInfo.setWaiveSurchargeThresholdShown(false);
                userHelpInfoRepository.add(userHelpInfo);
            }
        }

        analyticsTracker.track(analyticsLogger.createSignUpEvent());
        loginEmailRepository.setIsIdmLogin(true);
    }

    /**
     * A null error, or one without an announcement, shows the generic server-error text. Otherwise
     * the announcement's title and body are shown with the label of its first button, so that
     * button list must hold at least one entry. In both cases, clicking the dialog button calls
     * the callback with null when a callback is given.
     */
    public void showLoginError(final @Nullable Error error, final RiderActivity context, ActionCallback callback) {
        if ((error == null) || (error.getAnnouncement() == null)) {
            DialogUtils.showAlertWithListener(context, context.getString(R.string.error_server), (dialog, which) -> {
                if(callback != null){
                    callback.call(null);
                }
            });
            return;
        }
        Announcement announcement = error.getAnnouncement();
        logger.debug("WebLogin: onError = " + announcement.getBody());
        DialogUtils.showTitledAlertWithListener(context, announcement.getTitle(), announcement.getBody(), announcement.getButtons().get(0).getLabel(), (dialog, which) -> {
            if(callback != null){
                callback.call(null);
            }
        });
    }
}
