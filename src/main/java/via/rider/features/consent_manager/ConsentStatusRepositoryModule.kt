/*
 * Gives Hilt one RiderConsentStatusRepository for the whole app, built from the application
 * object.
 */
package via.rider.features.consent_manager

import via.rider.ViaRiderApplication
import via.rider.repository.RiderConsentStatusRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
class ConsentStatusRepositoryModule {
    @Provides
    @Singleton
    fun provideRiderConsentStatusRepository(application: ViaRiderApplication): RiderConsentStatusRepository =
        RiderConsentStatusRepository(application)
}
