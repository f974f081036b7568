package via.rider.features.user_engagement.push_notifications;

import com.google.gson.Gson;

import dagger.MembersInjector;

import via.rider.account.AccountRepository;
import via.rider.features.authentication.domain.IsUserAuthenticatedUseCase;
import via.rider.features.live_activity.usecase.LiveActivityUseCase;
import via.rider.features.live_activity.view_controller.TripDetailsRemoteViewController;
import via.rider.features.user_engagement.push_notifications.repository.FcmTokenRepository;

/**
 * Sets fields on the service directly, so those fields must be visible within this package. Each
 * method overwrites one field and does no null check.
 */
public final class ViaFirebaseMessagingServiceInjector implements MembersInjector<ViaFirebaseMessagingService> {
    public static void injectAccountRepository(ViaFirebaseMessagingService viaFirebaseMessagingService, AccountRepository accountRepository) {
        viaFirebaseMessagingService.accountService = accountRepository;
    }

    public static void injectPushTokenRepository(ViaFirebaseMessagingService viaFirebaseMessagingService, FcmTokenRepository fcmTokenRepository) {
        viaFirebaseMessagingService.fcmTokenRepository = fcmTokenRepository;
    }

    public static void injectGson(ViaFirebaseMessagingService viaFirebaseMessagingService, Gson gson) {
        viaFirebaseMessagingService.gson = gson;
    }

    public static void injectLiveActivityUseCase(ViaFirebaseMessagingService viaFirebaseMessagingService, LiveActivityUseCase liveActivityUseCase) {
        // The field name differs from the injected type; the LiveActivityUseCase is stored in
        // isLiveActivityFTEnabledUseCase.
        viaFirebaseMessagingService.isLiveActivityFTEnabledUseCase = liveActivityUseCase;
    }

    public static void injectAuthSession(ViaFirebaseMessagingService viaFirebaseMessagingService, IsUserAuthenticatedUseCase isUserAuthenticatedUseCase) {
        viaFirebaseMessagingService.isUserAuthenticatedUseCase = isUserAuthenticatedUseCase;
    }

    public static void injectNotificationHandler(ViaFirebaseMessagingService viaFirebaseMessagingService, FcmTokenManager fcmTokenManager) {
        // An FcmTokenManager is stored in the sendFcmTokenUseCase field.
        viaFirebaseMessagingService.sendFcmTokenUseCase = fcmTokenManager;
    }

    public static void injectTripDetailsController(ViaFirebaseMessagingService viaFirebaseMessagingService, TripDetailsRemoteViewController tripDetailsRemoteViewController) {
        viaFirebaseMessagingService.tripDetailsRemoteViewController = tripDetailsRemoteViewController;
    }

    public static void injectPushEventDispatcher(ViaFirebaseMessagingService viaFirebaseMessagingService, ViaFirebaseMessagingUseCase viaFirebaseMessagingUseCase) {
        // The ViaFirebaseMessagingUseCase goes into viaFirebaseMessagingUseCase.
        viaFirebaseMessagingService.viaFirebaseMessagingUseCase = viaFirebaseMessagingUseCase;
    }
}
