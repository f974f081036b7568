/*
 * Fills eight fields of a ViaFirebaseMessagingService instance with dependencies from the graph.
 * injectMembers resolves each provider once per call and passes the value to a static setter,
 * which assigns one field directly, so those fields must be visible from this package. Several
 * setter names differ from the fields they assign, so the field name matters when tracing a
 * dependency inside the service.
 */
package via.rider.features.user_engagement.push_notifications;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;
import via.rider.account.AccountRepository;
import via.rider.features.authentication.domain.IsUserAuthenticatedUseCase;
import via.rider.features.live_activity.usecase.LiveActivityUseCase;
import via.rider.features.live_activity.view_controller.TripDetailsRemoteViewController;
import via.rider.features.user_engagement.push_notifications.repository.FcmTokenRepository;

public final class ViaFirebaseMessagingServiceInjector implements MembersInjector<ViaFirebaseMessagingService> {
    private final Provider<AccountRepository> accountRepositoryProvider;
    private final Provider<FcmTokenRepository> fcmTokenRepositoryProvider;
    private final Provider<Gson> gsonProvider;
    private final Provider<LiveActivityUseCase> liveActivityUseCaseProvider;
    private final Provider<IsUserAuthenticatedUseCase> isUserAuthenticatedUseCaseProvider;
    private final Provider<FcmTokenManager> fcmTokenManagerProvider;
    private final Provider<TripDetailsRemoteViewController> tripDetailsRemoteViewControllerProvider;
    private final Provider<ViaFirebaseMessagingUseCase> viaFirebaseMessagingUseCaseProvider;

    public ViaFirebaseMessagingServiceInjector(Provider<AccountRepository> accountRepositoryProvider, Provider<FcmTokenRepository> fcmTokenRepositoryProvider, Provider<Gson> gsonProvider, Provider<LiveActivityUseCase> liveActivityUseCaseProvider, Provider<IsUserAuthenticatedUseCase> isUserAuthenticatedUseCaseProvider, Provider<FcmTokenManager> fcmTokenManagerProvider, Provider<TripDetailsRemoteViewController> tripDetailsRemoteViewControllerProvider, Provider<ViaFirebaseMessagingUseCase> viaFirebaseMessagingUseCaseProvider) {
        this.accountRepositoryProvider = accountRepositoryProvider;
        this.fcmTokenRepositoryProvider = fcmTokenRepositoryProvider;
        this.gsonProvider = gsonProvider;
        this.liveActivityUseCaseProvider = liveActivityUseCaseProvider;
        this.isUserAuthenticatedUseCaseProvider = isUserAuthenticatedUseCaseProvider;
        this.fcmTokenManagerProvider = fcmTokenManagerProvider;
        this.tripDetailsRemoteViewControllerProvider = tripDetailsRemoteViewControllerProvider;
        this.viaFirebaseMessagingUseCaseProvider = viaFirebaseMessagingUseCaseProvider;
    }

    @Override
    public void injectMembers(ViaFirebaseMessagingService instance) {
        injectAccountRepository(instance, accountRepositoryProvider.get());
        injectPushTokenRepository(instance, fcmTokenRepositoryProvider.get());
        injectGson(instance, gsonProvider.get());
        injectLiveActivityUseCase(instance, liveActivityUseCaseProvider.get());
        injectAuthSession(instance, isUserAuthenticatedUseCaseProvider.get());
        injectNotificationHandler(instance, fcmTokenManagerProvider.get());
        injectTripDetailsController(instance, tripDetailsRemoteViewControllerProvider.get());
        injectPushEventDispatcher(instance, viaFirebaseMessagingUseCaseProvider.get());
    }

    /**
     * Stores the AccountRepository in the field named accountService.
     */
    public static void injectAccountRepository(ViaFirebaseMessagingService viaFirebaseMessagingService, AccountRepository accountRepository) {
        viaFirebaseMessagingService.accountService = accountRepository;
    }

    /**
     * Assigns the fcmTokenRepository field, not a field named for push tokens as the setter's name
     * suggests.
     */
    public static void injectPushTokenRepository(ViaFirebaseMessagingService viaFirebaseMessagingService, FcmTokenRepository fcmTokenRepository) {
        viaFirebaseMessagingService.fcmTokenRepository = fcmTokenRepository;
    }

    public static void injectGson(ViaFirebaseMessagingService viaFirebaseMessagingService, Gson gson) {
        viaFirebaseMessagingService.gson = gson;
    }

    /**
     * The LiveActivityUseCase goes into the isLiveActivityFTEnabledUseCase field, which is the
     * name the service uses to reach it.
     */
    public static void injectLiveActivityUseCase(ViaFirebaseMessagingService viaFirebaseMessagingService, LiveActivityUseCase liveActivityUseCase) {
        viaFirebaseMessagingService.isLiveActivityFTEnabledUseCase = liveActivityUseCase;
    }

    /**
     * Assigns the isUserAuthenticatedUseCase field. The setter's auth-session name does not match
     * the field.
     */
    public static void injectAuthSession(ViaFirebaseMessagingService viaFirebaseMessagingService, IsUserAuthenticatedUseCase isUserAuthenticatedUseCase) {
        viaFirebaseMessagingService.isUserAuthenticatedUseCase = isUserAuthenticatedUseCase;
    }

    /**
     * The FcmTokenManager is stored in the sendFcmTokenUseCase field, not in a
     * notification-handler field as the setter's name suggests.
     */
    public static void injectNotificationHandler(ViaFirebaseMessagingService viaFirebaseMessagingService, FcmTokenManager fcmTokenManager) {
        viaFirebaseMessagingService.sendFcmTokenUseCase = fcmTokenManager;
    }

    public static void injectTripDetailsController(ViaFirebaseMessagingService viaFirebaseMessagingService, TripDetailsRemoteViewController tripDetailsRemoteViewController) {
        viaFirebaseMessagingService.tripDetailsRemoteViewController = tripDetailsRemoteViewController;
    }

    /**
     * Assigns the viaFirebaseMessagingUseCase field, which the setter's name calls a push event
     * dispatcher.
     */
    public static void injectPushEventDispatcher(ViaFirebaseMessagingService viaFirebaseMessagingService, ViaFirebaseMessagingUseCase viaFirebaseMessagingUseCase) {
        viaFirebaseMessagingService.viaFirebaseMessagingUseCase = viaFirebaseMessagingUseCase;
    }
}
