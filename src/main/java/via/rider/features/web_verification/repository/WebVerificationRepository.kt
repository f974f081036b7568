/*
 * Checks authentication when asked, then looks up a cached answer for the stage, locale, proposal,
 * client details and city. Otherwise it sends a details request, caches a successful answer and
 * passes it on.
 */
package via.rider.features.web_verification.repository

import via.rider.activities.tickets.RemoteTicketsStage
import via.rider.features.city.CityManagerLocator
import via.rider.frontend.request.WebVerificationDetailsRequest
import via.rider.frontend.response.WebVerificationResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.util.ClientUtil

/**
 * Fetches the page of a web tickets stage (its url and title), answering from the day-long cache when it
 * can and caching every fresh answer.
 */
class WebVerificationRepository(
    private val clientUtil: ClientUtil,
    private val cachedWebVerificationRepository: CachedWebVerificationRepository,
    private val isAuthenticated: () -> Boolean,
) {
    fun requestWebVerification(
        stage: RemoteTicketsStage,
        locale: String,
        proposalUuid: String?,
        onSuccess: ResponseListener<WebVerificationResponse>,
        onError: ErrorListener,
        throwIfUnauthenticated: Boolean,
    ) {
        // Throws IllegalStateException only when throwIfUnauthenticated is true and the rider is
        // not signed in. Otherwise unauthenticated callers go on.
        check(!throwIfUnauthenticated || isAuthenticated()) { "web verification of ${stage.stage} needs a signed-in rider" }
        val clientDetails = clientUtil.getClientDetails()
        // The client details and city are read once and used for both the cache lookup and the
        // request.
        val cityId = CityManagerLocator.getCityManager().getCurrentCityId()
        cachedWebVerificationRepository.getCachedVerification(stage, locale, proposalUuid, clientDetails, cityId)
            ?.let { return onSuccess.onResponse(it) }
        // A failure goes to onError and leaves the cache unchanged.
        WebVerificationDetailsRequest(clientDetails, cityId, stage.stage, locale, null, onError) { response ->
            cachedWebVerificationRepository.cacheVerification(stage, locale, clientDetails, cityId, response)
            // The listener runs after the answer is cached.
            onSuccess.onResponse(response)
        }.send()
    }
}
