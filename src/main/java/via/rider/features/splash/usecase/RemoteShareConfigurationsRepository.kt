package via.rider.features.splash.usecase

import via.rider.frontend.response.GetShareConfigurationsResponse

/** Asks the server for the share configurations of the rider's current city. */
interface RemoteShareConfigurationsRepository {
    suspend fun getShareConfigurations(): GetShareConfigurationsResponse
}
