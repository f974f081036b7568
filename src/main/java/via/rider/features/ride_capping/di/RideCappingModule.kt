/*
 * Builds the ride-capping repository by passing the application and the user-id use case to
 * RideCappingRepositoryImpl, and returns it only as the RideCappingRepository interface.
 */
package via.rider.features.ride_capping.di

import via.rider.ViaRiderApplication
import via.rider.features.authentication.domain.GetUserIdUseCase
import via.rider.features.ride_capping.repository.RideCappingRepository
import via.rider.features.ride_capping.repository.RideCappingRepositoryImpl
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
class RideCappingModule {

    @Provides
    @Singleton
    fun provideRideCappingRepository(
        application: ViaRiderApplication,
        getUserIdUseCase: GetUserIdUseCase
    ): RideCappingRepository {
        return RideCappingRepositoryImpl(
            application = application,
            getUserIdUseCase = getUserIdUseCase
        )
    }
}
