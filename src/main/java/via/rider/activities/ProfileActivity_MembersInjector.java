package via.rider.activities;

import dagger.MembersInjector;

import via.rider.account.use_case.LogOutUseCase;
import via.rider.features.authentication.domain.GetUserIdUseCase;
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase;
import via.rider.features.delete_account.repository.DeleteAccountRepository;
import via.rider.features.heartbeat.HeartbeatInfoRepository;

/**
 * Static setters for ProfileActivity fields. The GetUserIdUseCase passed to
 * injectAuthDomainRepository is stored in getUserIdUseCase, and the HeartbeatInfoRepository in
 * heartbeatManager. Each setter overwrites its field.
 */
public final class ProfileActivity_MembersInjector implements MembersInjector<ProfileActivity> {
    public static void injectDeleteAccountRepository(ProfileActivity instance, DeleteAccountRepository deleteAccountRepository) {
        instance.deleteAccountRepository = deleteAccountRepository;
    }

    public static void injectAuthDomainRepository(ProfileActivity instance, GetUserIdUseCase authDomainRepository) {
        instance.getUserIdUseCase = authDomainRepository;
    }

    public static void injectJwtDomainUseCase(ProfileActivity instance, IsUserJwtAuthenticatedUseCase jwtDomainUseCase) {
        instance.jwtDomainUseCase = jwtDomainUseCase;
    }

    public static void injectLogOutUseCase(ProfileActivity instance, LogOutUseCase logOut) {
        instance.logOutUseCase = logOut;
    }

    public static void injectHeartbeatManager(ProfileActivity instance, HeartbeatInfoRepository heartbeatManager) {
        instance.heartbeatManager = heartbeatManager;
    }
}
