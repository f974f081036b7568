/*
 * Builds the requests behind a cached repository of manual-selection whitelists. The repository
 * class only passes its local store and networking dependencies to CachedLegacyNetworkRepository,
 * which handles caching and dispatch. Each request comes from the nested factory. A factory is
 * created for one polygon id and whitelist type, and it reads the current city id and client
 * details only when build runs. A factory reused after a city change therefore builds requests for
 * the new city.
 */
package via.rider.features.service_area.repo.manual_selection

import via.rider.features.authentication.jwt.domain.JwtEntryPoint
import via.rider.features.city.CityManager
import via.rider.features.city.CityManagerProvider
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.location.ManualSelectionWhitelistType
import via.rider.frontend.network.LegacyNetworkingDI
import via.rider.frontend.network.repository.CachedLegacyNetworkRepository
import via.rider.frontend.network.repository.CachedNetworkRepository
import via.rider.frontend.request.ManualSelectionWhitelistsRequest
import via.rider.frontend.response.ManualSelectionWhitelistsResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

class ManualSelectionWhitelistsRepository(
    localRepository: ManualSelectionWhitelistsLocalRepository,
    legacyNetworkingDI: LegacyNetworkingDI
) : CachedLegacyNetworkRepository<ManualSelectionWhitelistsRequest, ManualSelectionWhitelistsResponse>(
    localRepository, legacyNetworkingDI
) {
    companion object {

        class ManualSelectionWhitelistsRequestFactory(
            private val polygonId: Int,
            private val manualSelectionWhitelistType: ManualSelectionWhitelistType,
            private val legacyNetworkingDI: LegacyNetworkingDI,
            private val cityManager: CityManager = CityManagerProvider.resolveCityManager()
        ) : CachedNetworkRepository.RequestBuilder<ManualSelectionWhitelistsRequest, ManualSelectionWhitelistsResponse> {
            override fun build(
                onResponse: ResponseListener<ManualSelectionWhitelistsResponse?>,
                onError: ErrorListener
            ): ManualSelectionWhitelistsRequest {
                // Credentials from the account repository are attached only when the JWT entry
                // point reports no authenticated session. With an authenticated session, or with
                // no stored credentials, the request carries null.
                val credential: WhoAmI? =
                    if (!JwtEntryPoint.getInstance().isAuthenticated) legacyNetworkingDI.accountRepository.getCredentials().orElse(
                        null
                    ) else null
                return ManualSelectionWhitelistsRequest(
                    credential, polygonId,
                    cityManager.getCurrentCityId(),
                    legacyNetworkingDI.clientUtil.getClientDetails(), manualSelectionWhitelistType,
                    onResponse, onError
                )
            }
        }
    }
}
