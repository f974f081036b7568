package via.rider;

import android.content.Context;

import dagger.internal.i;

import via.rider.account.AccountRepository;
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase;
import via.rider.features.city.CityManager;
import via.rider.features.common.repository.CommonDataRepository;

public final class CommonRepositoryFactory implements dagger.internal.e<CommonDataRepository> {
    /**
     * The four arguments go to provideCommonRepositoryDevice in the same order; the module decides
     * how the city, account and JWT check are combined.
     */
    public static CommonDataRepository provideCommonRepository(AppModule module, Context context, CityManager cityManager, AccountRepository accountRepository, IsUserJwtAuthenticatedUseCase isUserJwtAuthenticatedUseCase) {
        return i.d(module.provideCommonRepositoryDevice(context, cityManager, accountRepository, isUserJwtAuthenticatedUseCase));
    }
}
