package via.rider.features.consent_manager

import via.rider.ViaRiderApplication
import via.rider.repository.RiderConsentStatusRepository

class ConsentStatusRepositoryModule {
    fun provideRiderConsentStatusRepository(application: ViaRiderApplication): RiderConsentStatusRepository =
        RiderConsentStatusRepository(application)
}
