/*
 * Dagger MembersInjector for ProfileActivity. It holds one provider per dependency, and each
 * injectMembers call takes one value from each provider. It assigns them in a fixed order: the
 * delete-account repository, the user-id use case, the JWT check, the log-out use case and the
 * heartbeat repository. Whether each value is fresh or shared depends on its provider.
 */
package via.rider.activities;

import dagger.MembersInjector;

import javax.inject.Provider;
import via.rider.account.use_case.LogOutUseCase;
import via.rider.features.authentication.domain.GetUserIdUseCase;
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase;
import via.rider.features.delete_account.repository.DeleteAccountRepository;
import via.rider.features.heartbeat.HeartbeatInfoRepository;

public final class ProfileActivity_MembersInjector implements MembersInjector<ProfileActivity> {
    private final Provider<DeleteAccountRepository> deleteAccountRepositoryProvider;
    /**
     * Supplies the GetUserIdUseCase.
     */
    private final Provider<GetUserIdUseCase> authDomainRepositoryProvider;
    private final Provider<IsUserJwtAuthenticatedUseCase> jwtDomainUseCaseProvider;
    private final Provider<LogOutUseCase> logOutProvider;
    private final Provider<HeartbeatInfoRepository> heartbeatManagerProvider;

    public ProfileActivity_MembersInjector(Provider<DeleteAccountRepository> deleteAccountRepositoryProvider, Provider<GetUserIdUseCase> authDomainRepositoryProvider, Provider<IsUserJwtAuthenticatedUseCase> jwtDomainUseCaseProvider, Provider<LogOutUseCase> logOutProvider, Provider<HeartbeatInfoRepository> heartbeatManagerProvider) {
        this.deleteAccountRepositoryProvider = deleteAccountRepositoryProvider;
        this.authDomainRepositoryProvider = authDomainRepositoryProvider;
        this.jwtDomainUseCaseProvider = jwtDomainUseCaseProvider;
        this.logOutProvider = logOutProvider;
        this.heartbeatManagerProvider = heartbeatManagerProvider;
    }

    @Override
    public void injectMembers(ProfileActivity instance) {
        injectDeleteAccountRepository(instance, deleteAccountRepositoryProvider.get());
        injectAuthDomainRepository(instance, authDomainRepositoryProvider.get());
        injectJwtDomainUseCase(instance, jwtDomainUseCaseProvider.get());
        injectLogOutUseCase(instance, logOutProvider.get());
        injectHeartbeatManager(instance, heartbeatManagerProvider.get());
    }

    public static void injectDeleteAccountRepository(ProfileActivity instance, DeleteAccountRepository deleteAccountRepository) {
        instance.deleteAccountRepository = deleteAccountRepository;
    }

    /**
     * The GetUserIdUseCase is written to the getUserIdUseCase field.
     */
    public static void injectAuthDomainRepository(ProfileActivity instance, GetUserIdUseCase authDomainRepository) {
        instance.getUserIdUseCase = authDomainRepository;
    }

    /**
     * The JWT check is written to the jwtDomainUseCase field.
     */
    public static void injectJwtDomainUseCase(ProfileActivity instance, IsUserJwtAuthenticatedUseCase jwtDomainUseCase) {
        instance.jwtDomainUseCase = jwtDomainUseCase;
    }

    public static void injectLogOutUseCase(ProfileActivity instance, LogOutUseCase logOut) {
        instance.logOutUseCase = logOut;
    }

    /**
     * The HeartbeatInfoRepository is written to the heartbeatManager field.
     */
    public static void injectHeartbeatManager(ProfileActivity instance, HeartbeatInfoRepository heartbeatManager) {
        instance.heartbeatManager = heartbeatManager;
    }
}
