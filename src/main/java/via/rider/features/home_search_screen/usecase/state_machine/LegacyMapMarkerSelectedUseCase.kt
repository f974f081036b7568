/*
 * Watches the trip state machine's event/state stream and turns certain address selections into
 * pickup or dropoff payloads. The filter step sorts each event against the current state using the
 * exact-class pair sets, the destination-ready rule or the favorite-marker rule. It stores the
 * result in a local address-type variable that the mapLatest step reads later. The mapping step
 * adds the analytics session's selection option and a suggestion built from the clicked favorite
 * or from the stored origin or destination selection. Pairs that match nothing produce no
 * emission.
 */
package via.rider.features.home_search_screen.usecase.state_machine

import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.mapLatest
import via.rider.features.home_search_screen.mapper.SearchResultMapper
import via.rider.features.home_search_screen.model.LocationSuggestion
import via.rider.features.home_search_screen.viewmodel.AddressTypeMatcher
import via.rider.features.user_engagement.analytics.AnalyticsSession
import via.rider.model.AddressType
import via.rider.model.LocationSource
import via.rider.model.SelectionOption
import via.rider.model.SelectionTypeMapper
import via.rider.model.SerializableSuggestion
import via.rider.model.SuggestionType
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.idle.ClickDestinationWhitelistSelectedEvent
import via.rider.statemachine.events.idle.ClickOriginWhitelistSelectedEvent
import via.rider.statemachine.events.idle.ClickSetDestinationEvent
import via.rider.statemachine.events.idle.ClickSetOriginEvent
import via.rider.statemachine.events.idle.DestinationIsReadyForProposalEvent
import via.rider.statemachine.events.idle.PoiSelectedEvent
import via.rider.statemachine.events.map.ClickMapMarkerEvent
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginFavoriteMarkerState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationSelectedState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.rider.viewmodel.mapactivity.OriginDestinationUserSelectionRepository
import via.statemachine.Event
import via.statemachine.State

/**
 * Turns trip state machine event/state pairs that select an address through the
 * legacy flows (address clicks, POIs, whitelist entries, favorite map markers)
 * into pickup or dropoff selections.
 */
class LegacyMapMarkerSelectedUseCase @Inject constructor(
    private val tripStateMachine: TripStateMachine,
    val riderAnalyticsPuDoMetadataRepository: AnalyticsSession,
    private val originDestinationUserSelectionRepository: OriginDestinationUserSelectionRepository,
) {
    /**
     * Event/state class pairs that mean a pickup was chosen. Matching uses exact javaClass
     * equality, so subclasses of these events or states do not match. PoiSelectedEvent also
     * appears in the destination set. These pairs are checked first, so PoiSelectedEvent in
     * EditDestinationAddressState gives PICKUP, while in EditOriginAddressState it falls through
     * to DROPOFF.
     */
    private val originSelectionPairs = hashSetOf(
        Pair(
            ClickSetOriginEvent::class.java,
            EditDestinationAddressState::class.java,
        ),
        Pair(
            ClickSetOriginEvent::class.java, SetOriginState::class.java,
        ),
        Pair(
            PoiSelectedEvent::class.java,
            EditDestinationAddressState::class.java,
        ),
        Pair(
            PoiSelectedEvent::class.java, SetOriginState::class.java,
        ),
        Pair(
            ClickOriginWhitelistSelectedEvent::class.java,
            EditDestinationAddressState::class.java,
        ),
        Pair(
            ClickOriginWhitelistSelectedEvent::class.java,
            SetOriginState::class.java,
        ),
    )

    /**
     * Event/state class pairs that mean a dropoff was chosen. They are only checked when no origin
     * pair matched. ClickSetDestinationEvent counts here in SetOnMapDestinationSelectedState but
     * not in SetDestinationState.
     */
    private val destinationSelectionPairs = hashSetOf(
        Pair(
            ClickSetDestinationEvent::class.java,
            EditOriginAddressState::class.java,
        ),
        Pair(
            ClickSetDestinationEvent::class.java,
            SetOnMapDestinationSelectedState::class.java,
        ),
        Pair(
            PoiSelectedEvent::class.java,
            EditOriginAddressState::class.java,
        ),
        Pair(
            PoiSelectedEvent::class.java, SetDestinationState::class.java,
        ),
        Pair(
            ClickDestinationWhitelistSelectedEvent::class.java,
            EditOriginAddressState::class.java,
        ),
        Pair(
            ClickDestinationWhitelistSelectedEvent::class.java,
            SetDestinationState::class.java,
        ),
    )

    /**
     * Compared by exact class, so subclasses of this event are not treated as destination-ready.
     */
    private val destinationReadyEventClass =
        DestinationIsReadyForProposalEvent::class.java

    operator fun invoke(): Flow<LegacyMapMarkerSelectedPayload> {
        // Shared between the filter and mapLatest lambdas. The filter writes the type it chose for
        // an element, and the mapping step reads whatever value the variable holds when it runs.
        var addressType: AddressType? = null
        return tripStateMachine.eventStateFlow
            .filter { (event, currentState) ->
                event?.let {
                    // Rules are tried in order and the first match wins. A null event skips this
                    // block, so the previous value stays, but the filter still rejects the
                    // element.
                    addressType = when {
                        originSelectionPairs.any {
                            it.first == event.javaClass && it.second == currentState.javaClass
                        } -> AddressType.PICKUP

                        destinationSelectionPairs.any {
                            it.first == event.javaClass && it.second == currentState.javaClass
                        } -> AddressType.DROPOFF

                        // Counts only when the event has a payload and the state is a
                        // PrescheduleState. This uses an is-check, so subclasses of the state are
                        // accepted here.
                        destinationReadyEventClass == event.javaClass &&
                                event.payload != null &&
                                currentState is PrescheduleState -> AddressType.DROPOFF

                        // A marker click counts only when its payload holds a favorite. A click
                        // without one, or with no payload, leaves the type null and the element is
                        // dropped.
                        event.javaClass == ClickMapMarkerEvent::class.java -> {
                            val payload =
                                (event as? ClickMapMarkerEvent)?.payload
                            payload?.favorite
                                ?.let { resolveAddressType(currentState) }
                        }

                        else -> null
                    }
                }
                (event != null && addressType != null)
            }.mapLatest { (event, _) ->
                val selectionOption =
                    riderAnalyticsPuDoMetadataRepository.getSelectionOption()
                // Whitelist and destination-ready events map to a null suggestion type.
                val suggestionType = resolveSuggestionType(event)
                val selectionType = SelectionTypeMapper.parse(suggestionType)

                // If neither matcher accepts the stored type, the block yields null and
                // filterNotNull removes it.
                when {
                    AddressTypeMatcher.isPickup(addressType) -> {
                        LegacyMapMarkerSelectedPayload(
                            addressType = AddressType.PICKUP,
                            selectionOption = selectionOption,
                            searchResultItemUiModel = buildSearchResultItem(
                                event = event,
                                suggestionType = suggestionType,
                                selectionType = selectionType,
                                isPickup = true,
                            ),
                        )
                    }

                    AddressTypeMatcher.isDropoff(addressType) -> {
                        LegacyMapMarkerSelectedPayload(
                            addressType = AddressType.DROPOFF,
                            selectionOption = selectionOption,
                            searchResultItemUiModel = buildSearchResultItem(
                                event = event,
                                suggestionType = suggestionType,
                                selectionType = selectionType,
                                isPickup = false,
                            ),
                        )
                    }

                    else -> null
                }
            }.filterNotNull()
    }

    /**
     * Builds the suggestion shown for the selection. A favorite-marker click uses the favorite
     * carried in the event. Every other event reads the origin or destination selection already
     * stored in the repository, chosen by isPickup.
     */
    private fun buildSearchResultItem(
        event: Event<*>?,
        suggestionType: SuggestionType?,
        selectionType: LocationSource?,
        isPickup: Boolean,
    ): LocationSuggestion? {
        val serializableAddress = if (event?.javaClass == ClickMapMarkerEvent::class.java) {
            // The exact class check just above means this cast cannot fail.
            favoriteSuggestionFrom(event as ClickMapMarkerEvent)
        } else {
            val poi = if (isPickup) {
                originDestinationUserSelectionRepository.getOriginSelection()
            } else {
                originDestinationUserSelectionRepository.getDestinationSelection()
            }
            // favoritePlaceType is -1 when there is no stored selection or its location type is
            // not Favorites.
            SearchResultMapper.mapToSerializableSuggestionAddress(
                location = poi?.address,
                latLng = poi?.latLng,
                suggestionType = suggestionType,
                favoritePlaceType = (poi?.locationType as? LocationSource.Favorites)?.type ?: -1,
            )
        }
        // A null address gives a null item, but the payload is still emitted with that null.
        return serializableAddress?.let {
            LocationSuggestion(
                serializableAddress = it,
                selectionType = selectionType,
            )
        }
    }

    /**
     * Null when the click payload or its favorite is absent.
     */
    private fun favoriteSuggestionFrom(event: ClickMapMarkerEvent): SerializableSuggestion? =
        event.payload?.favorite?.let { SerializableSuggestion(it) }

    /**
     * Emitted by invoke. The address type is only PICKUP or DROPOFF, and the suggestion item may
     * be null.
     */
    data class LegacyMapMarkerSelectedPayload(
        val addressType: AddressType,
        val selectionOption: SelectionOption,
        val searchResultItemUiModel: LocationSuggestion?,
    )

    /**
     * Only click-set, POI and marker events get a type. Whitelist and destination-ready events get
     * null.
     */
    private fun resolveSuggestionType(event: Event<*>?): SuggestionType? =
        when (event) {
            is ClickSetOriginEvent,
            is ClickSetDestinationEvent,
            -> SuggestionType.SUGGESTION_TYPE_ADDRESS_ELEMENT

            is PoiSelectedEvent -> SuggestionType.SUGGESTION_TYPE_POI_ELEMENT
            is ClickMapMarkerEvent -> SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT
            else -> null
        }

    /**
     * Used only for favorite-marker clicks. The moving-to-origin-favorite check runs first, so a
     * favorite click in SetDestinationMovingToOriginFavoriteMarkerState gives PICKUP. A state
     * outside all three checks gives null and the click is dropped.
     */
    private fun resolveAddressType(currentState: State<Any>): AddressType? =
        when {
            isMovingToOriginFavoriteState(currentState) -> AddressType.PICKUP
            isPickupState(currentState) -> AddressType.PICKUP
            isDropoffState(currentState) -> AddressType.DROPOFF
            else -> null
        }

    /**
     * Same exact-class states that the origin pair set uses.
     */
    private fun isPickupState(currentState: State<Any>): Boolean =
        (currentState.javaClass == EditDestinationAddressState::class.java ||
                currentState.javaClass == SetOriginState::class.java)

    /**
     * Same exact-class states that the destination pair set uses, except
     * SetOnMapDestinationSelectedState.
     */
    private fun isDropoffState(currentState: State<Any>): Boolean =
        currentState.javaClass == EditOriginAddressState::class.java ||
                currentState.javaClass == SetDestinationState::class.java

    private fun isMovingToOriginFavoriteState(currentState: State<Any>): Boolean =
        currentState.javaClass == SetDestinationMovingToOriginFavoriteMarkerState::class.java
}
