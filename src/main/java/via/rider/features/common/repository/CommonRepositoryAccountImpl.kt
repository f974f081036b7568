/*
 * Asks the server for the city serving a location. One GetCityRequest answers both city-repository
 * interfaces, because getCityByLocation simply calls getCity.
 */
package via.rider.features.common.repository

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import via.rider.account.AccountRepository
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.city.CityManager
import via.rider.features.city.RemoteCityRepository
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.request.GetCityRequest
import via.rider.frontend.response.GetCityResponse
import via.rider.util.ClientUtil

/** Asks the server for the city of a location, as the signed-in rider when there is one. */
class CommonRepositoryAccountImpl(
    private val accountRepository: AccountRepository,
    private val isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase,
    private val cityManager: CityManager,
    private val clientUtil: ClientUtil,
) : CityRepository, RemoteCityRepository {

    /**
     * Uses a non-cancellable suspendCoroutine, so the caller stays suspended until a listener
     * resumes it. The stored city's centre goes along with the location, and is null when no city
     * is stored.
     */
    override suspend fun getCity(location: ViaLatLng?): GetCityResponse = suspendCoroutine { continuation ->
        GetCityRequest(
            location,
            cityManager.getCityInfo()?.cityCenter,
            clientUtil.getClientDetails(),
            // Credentials are only sent when the user isn't JWT-authenticated
            if (isUserJwtAuthenticatedUseCase.invoke()) null else accountRepository.getCredentials().orElse(null),
            CITY_TIMEOUT_MILLIS,
            { response -> continuation.resume(response) },
            CityErrorListener(continuation),
        ).send()
    }

    /**
     * Same request and result as getCity.
     */
    override suspend fun getCityByLocation(location: ViaLatLng?): GetCityResponse = getCity(location)

    private companion object {
        // Passed to the request as its timeout: 15,000 ms is 15 seconds.
        const val CITY_TIMEOUT_MILLIS = 15_000L
    }
}
