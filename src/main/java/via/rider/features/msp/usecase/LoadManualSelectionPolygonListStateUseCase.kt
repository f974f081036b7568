/*
 * Turns each manual-selection request from an observed stream into a series of list states for
 * that request. For a non-null request it emits a loading state, fetches whitelists through the
 * repository, and then maps the result to a success or failure state; a null request yields a
 * single null. The upstream is combined with flatMapLatest, so a newer request cancels the work
 * still running for the previous one. The application is used only to read string resources for
 * the descriptions and the fallback error text.
 */
package via.rider.features.msp.usecase

import hinwech.neumunster.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import via.rider.ViaRiderApplication
import via.rider.features.home_search_screen.usecase.ManualAddressResolveRequired
import via.rider.features.home_search_screen.usecase.ObserveManualSelectionAddressNeededUseCase
import via.rider.features.msp.entities.ManualSelectionState
import via.rider.features.msp.entities.MspListItem
import via.rider.features.service_area.repo.manual_selection.ManualSelectionWhitelistsRepository
import via.rider.frontend.entity.location.ManualSelectionWhitelistType
import via.rider.frontend.entity.ride.ManualSelectionWhitelist
import via.rider.frontend.network.LegacyNetworkingDI
import via.rider.frontend.network.NetworkResult
import via.rider.frontend.response.ManualSelectionWhitelistsResponse

class LoadManualSelectionPolygonListStateUseCase(
    private val application: ViaRiderApplication,
    private val observeManualSelectionAddressNeededUseCase: ObserveManualSelectionAddressNeededUseCase,
    private val manualSelectionOptionsRepository: ManualSelectionWhitelistsRepository,
    private val legacyNetworkingDI: LegacyNetworkingDI,
) {
    operator fun invoke(): Flow<ManualSelectionState?> {
        // flatMapLatest cancels the previous inner flow when a new request arrives, so states for
        // an outdated request stop once a newer one comes in.
        return observeManualSelectionAddressNeededUseCase.observe().flatMapLatest { mspRequest ->
            loadManualSelectionPolygonListState(mspRequest)
        }
    }

    private fun loadManualSelectionPolygonListState(mspRequest: ManualAddressResolveRequired?) = flow<ManualSelectionState?> {
        // A null request clears the state, and returning here skips both the loading emission and
        // the fetch.
        if (mspRequest == null) {
            emit(null)
            return@flow
        }

        // A missing polygon label becomes an empty title, the same fallback the later states use.
        val title = mspRequest.manualSelectedPolygon.label.orEmpty()

        // Loading is emitted before the suspending fetch, so collectors can show progress while it
        // runs.
        emit(ManualSelectionState.MspListOptionsStateLoading(title, mspRequest.type))

        val networkResult = fetchWhitelists(mspRequest)

        emit(networkResult.toListState(mspRequest))
    }

    private suspend fun fetchWhitelists(mspRequest: ManualAddressResolveRequired): NetworkResult<ManualSelectionWhitelistsResponse?> {
        // The request is keyed by the polygon id and the whitelist type taken from the incoming
        // request.
        return manualSelectionOptionsRepository.get(
            fromNetwork = true,
            requestBuilder = ManualSelectionWhitelistsRepository.Companion.ManualSelectionWhitelistsRequestFactory(
                polygonId = mspRequest.manualSelectedPolygon.id,
                manualSelectionWhitelistType = mspRequest.type,
                legacyNetworkingDI = legacyNetworkingDI,
            ),
        )
    }

    private fun mapToMspOptions(whitelists: List<ManualSelectionWhitelist>): List<MspListItem> {
        // Whitelists without coordinates are dropped and a missing name becomes empty, so three
        // entries with one null latlng give two items.
        return whitelists.mapNotNull { whitelist ->
            whitelist.latlng?.let { MspListItem(whitelist.name.orEmpty(), it) }
        }
    }

    private fun NetworkResult<ManualSelectionWhitelistsResponse?>.toListState(
        mspRequest: ManualAddressResolveRequired,
    ): ManualSelectionState {
        // Any result that is not a Success, or a Success with a null body, goes to the generic
        // failure branch below.
        val response = (this as? NetworkResult.Success)?.result
        return if (response != null) {
            // An inactive service is reported as a failure even though the call succeeded, with
            // the response's error header used as the description.
            if (response.isServiceActive) {
                ManualSelectionState.MspListOptionsStateSuccess(
                    mspRequest.manualSelectedPolygon.label ?: "",
                    mspRequest.type,
                    description = if (mspRequest.type == ManualSelectionWhitelistType.PICKUP) {
                        application.getString(R.string.please_select_pickup_location)
                    } else {
                        application.getString(R.string.please_select_dropoff_location)
                    },
                    mapToMspOptions(response.locations),
                )
            } else {
                // If the response has no body text for the inactive service, the message falls
                // back to the generic server error string.
                ManualSelectionState.MspListOptionsStateFailure(
                    mspRequest.manualSelectedPolygon.label.orEmpty(),
                    mspRequest.type,
                    response.serviceInactiveErrorHeader,
                    response.serviceInactiveErrorBody
                        ?: application.getString(via.rider.infra.R.string.error_server),
                )
            }
        } else {
            // The message is the Failure exception's message when there is one, otherwise the
            // generic server error, and the description stays null.
            ManualSelectionState.MspListOptionsStateFailure(
                mspRequest.manualSelectedPolygon.label.orEmpty(),
                mspRequest.type,
                null,
                (this as? NetworkResult.Failure)?.exception?.message
                    ?: application.getString(via.rider.infra.R.string.error_server),
            )
        }
    }
}
