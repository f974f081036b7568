/*
 * Drives the bottom-button bar of the idle map screen. It reads the current idle state and the map
 * controller's origin and destination selections to decide the button texts, visibilities and
 * clickability, and it turns button clicks into state-machine events. Zone membership comes from
 * the current state's payload. That flag gates the origin and destination buttons against the
 * out-of-zone button, so the two kinds are shown in opposite cases. Each getter is evaluated
 * against whatever state is current when it is called, and it falls back to a fixed default when
 * that state is not of the expected type.
 */
package via.rider.viewmodel

import android.app.Application
import android.view.View
import androidx.lifecycle.Observer
import hinwech.neumunster.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import via.rider.AppComponent
import via.rider.ViaRiderApplication
import via.rider.frontend.error.AuthError
import via.rider.infra.frontend.error.APIError
import via.rider.infra.logging.ViaLogger
import via.rider.model.LocationSource
import via.rider.model.SearchScreenSelectedType
import via.rider.model.SelectionOption
import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.events.AuthErrorEvent
import via.rider.statemachine.events.idle.ClickSetDestinationEvent
import via.rider.statemachine.events.idle.ClickSetOriginEvent
import via.rider.statemachine.payload.CameraAnimationParams
import via.rider.statemachine.payload.ClickSetOriginEventPayload
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.poi.DestinationPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.OriginPoiMarkerSelectedState
import via.rider.statemachine.states.interfaces.IdlePublicTransportationTimetableInterface
import via.rider.statemachine.states.interfaces.SetOnMapInterface
import via.statemachine.Event

class IdleBottomButtonsViewModel(application: Application) :
    ViaRiderStateMachineViewModel<IdleState<*>>(application) {

    companion object {
        private val LOGGER = ViaLogger.getLogger(IdleBottomButtonsViewModel::class.java)

        /**
         * In zone, the idle state's own origin visibility is used. Out of zone, the button is
         * forced to GONE, which mirrors oozButtonVisibilityOf.
         */
        private fun originButtonVisibilityOf(
            model: IdleBottomButtonsViewModel,
            castState: IdleState<*>
        ) = if (model.isInZone) castState.originButtonVisibility else AnimatedVisibility.GONE

        private fun destinationButtonVisibilityOf(
            model: IdleBottomButtonsViewModel,
            castState: IdleState<*>
        ) =
            if (model.isInZone) castState.destinationButtonVisibility else AnimatedVisibility.GONE

        /**
         * This is the inverse of the origin and destination rule: in zone it gives View.GONE, and
         * out of zone View.VISIBLE. For the same state, the out-of-zone button and the address
         * buttons are therefore never shown together.
         */
        private fun oozButtonVisibilityOf(
            model: IdleBottomButtonsViewModel,
            state: IdleState<*>
        ) = if (model.isInZone) View.GONE else View.VISIBLE

        /**
         * Only an AuthError is forwarded, as an AuthErrorEvent carrying the error. Any other
         * APIError is dropped here.
         */
        private fun handleAuthError(model: IdleBottomButtonsViewModel, e: APIError) {
            if (e is AuthError) {
                model.sendEvent(AuthErrorEvent::class.java, e)
            }
        }


        /**
         * Both clickable lookups read SetOriginState only. Their callers default to true in every
         * other state.
         */
        private fun setOriginClickableOf(state: SetOriginState) = state.setOriginButtonClickable

        private fun setDestinationClickableOf(state: SetOriginState) =
            state.setDestinationButtonClickable

        /**
         * Uses the origin selection's short address. A null selection, a null address or an empty
         * short address all fall back to the loader header, so a pin whose address has not
         * resolved yet shows the loading text.
         */
        private fun originAddressText(
            model: IdleBottomButtonsViewModel,
            state: IdleState<*>
        ): String {
            val originSelection = model.mapController.getOriginSelection()?.address?.shortAddress
            return if (!originSelection.isNullOrEmpty()) {
                originSelection
            } else {
                loaderAddress
            }
        }

        /**
         * Follows the same rule as originAddressText, but reads the destination selection.
         */
        private fun destinationAddressText(
            model: IdleBottomButtonsViewModel,
            state: IdleState<*>
        ): String {
            val originSelection = model.mapController.getDestinationSelection()?.address?.shortAddress
            return if (!originSelection.isNullOrEmpty()) {
                originSelection
            } else {
                loaderAddress
            }
        }

        /**
         * The string is looked up through the localized resources on each access rather than
         * cached.
         */
        private val loaderAddress: String
            get() = ViaRiderApplication.getInstance().localizedResources.getString(R.string.loader_header)
    }

    /**
     * Each setCameraAnimationObserver call replaces this value, and passing null clears it.
     */
    private var cameraAnimationObserver: Observer<CameraAnimationParams>? = null

    /**
     * Supplies the current location that both click handlers read.
     */
    private val currentLocationSource =
        AppComponent.getAppComponent().getMapMainHandler()
    private val mapController = AppComponent.getAppComponent().getMapActivityHandler()

    // Emit whether the origin / destination selection has an address
    val originFlow = mapController.getOriginSelectionFlow().map { it?.address != null }.distinctUntilChanged()
    /**
     * distinctUntilChanged stops repeated selection updates from re-emitting the same boolean. For
     * example, moving the pin from one addressed spot to another emits nothing new.
     */
    val destinationFlow = mapController.getDestinationSelectionFlow().map { it?.address != null }.distinctUntilChanged()

    /** The set-on-map pickup button confirms a pin only once the origin under it has an address. */
    val pickupButtonEnabledFlow: Flow<Boolean>
        get() = originFlow

    /** The set-on-map dropoff button confirms a pin only once the destination under it has an address. */
    val dropoffButtonEnabledFlow: Flow<Boolean>
        get() = destinationFlow

    /**
     * Order matters: the destination is pinned to the current location first, then it is
     * approved, then the event is sent.
     */
    fun onSetDestinationClick(view: View?) {
        // The current location is read again for each of the three calls. The destination is set
        // as a map pin with the default selection option.
        mapController.setDestinationLocation(
            currentLocationSource.getCurrentLocation().value,
            SelectionOption.Default,
            locationType = LocationSource.MapPin
        )
        mapController.approveDestinationLocation(currentLocationSource.getCurrentLocation().value)
        eventDispatcher.dispatch(Event.Builder(ClickSetDestinationEvent::class.java).setPayload(currentLocationSource.getCurrentLocation().value))
    }

    fun onSetOriginClick(view: View?) {
        // If there is no current location yet, the click does nothing.
        currentLocationSource.getCurrentLocation().value?.let {
            // The click event is dispatched before the city lookup starts, and both use the same
            // location.
            eventDispatcher.dispatch(
                Event.Builder(ClickSetOriginEvent::class.java)
                    .setPayload(ClickSetOriginEventPayload(it))
            )
            // Inside this lambda, `it` is the API error, which shadows the location. Only auth
            // failures from the lookup lead to an event.
            requestGetCity(it, null) {
                handleAuthError(
                    this,
                    it
                )
            }
        }
    }

    /**
     * Returns the same instance so the call can be chained.
     */
    fun setCameraAnimationObserver(observer: Observer<CameraAnimationParams>?): IdleBottomButtonsViewModel {
        this.cameraAnimationObserver = observer
        return this
    }

    /**
     * This is read only from the visibility helpers, which run inside the IdleState branch of
     * ifStateReturnOrElse, so currentState is an IdleState there.
     */
    private val isInZone: Boolean
        get() {
            val state: IdleState<*> = currentState
            return state.payload.isInZone
        }

    /**
     * In an idle state this shows the origin address or the loader text. In any other state it
     * shows the "where would you like to go" prompt.
     */
    fun getOriginText(): String =
        ifStateReturnOrElse(IdleState::class.java, {
            originAddressText(
                this,
                it
            )
        }, ViaRiderApplication.getInstance().localizedResources.getString(R.string.where_would_you_like_to_go))

    // if out of zone visibility is GONE
    fun getOriginButtonVisibility(): AnimatedVisibility = ifStateReturnOrElse(
        IdleState::class.java,
        { originButtonVisibilityOf(this, it) },
        AnimatedVisibility.GONE
    ).also {
        // Logs only whether the result equals ANIMATE_VISIBLE, not the exact visibility value.
        LOGGER.debug("getOriginButtonVisibility: ${it == AnimatedVisibility.ANIMATE_VISIBLE}")
    }

    fun getDestinationText(): String =
        ifStateReturnOrElse(IdleState::class.java, {
            destinationAddressText(
                this,
                it
            )
        },
            ViaRiderApplication.getInstance().localizedResources.getString(R.string.where_would_you_like_to_go))

    // if out of zone visibility is GONE
    fun getDestinationButtonVisibility(): AnimatedVisibility = ifStateReturnOrElse(
        IdleState::class.java,
        { destinationButtonVisibilityOf(this, it) },
        AnimatedVisibility.GONE
    ).also {
        LOGGER.debug("getDestinationButtonVisibility: ${it == AnimatedVisibility.ANIMATE_VISIBLE}")
    }

    // if out of zone visibility is VISIBLE
    fun getOOZButtonVisibility(): Int = ifStateReturnOrElse(
        IdleState::class.java,
        { oozButtonVisibilityOf(this, it) },
        View.GONE
    ).also {
        LOGGER.debug("getOOZButtonVisibility: ${it == View.VISIBLE}")
    }

    /**
     * Outside SetOriginState, the button stays clickable.
     */
    fun isSetOriginButtonClickable(): Boolean = ifStateReturnOrElse(
        SetOriginState::class.java,
        { setOriginClickableOf(it) },
        true
    )

    fun isSetDestinationButtonClickable(): Boolean = ifStateReturnOrElse(
        SetOriginState::class.java,
        { setDestinationClickableOf(it) },
        true
    )

    /** The bottom buttons show throughout the idle states and are gone otherwise. */
    fun getButtonsVisibility(): Int = ifStateReturnOrElse(
        IdleState::class.java,
        { View.VISIBLE },
        View.GONE
    )

    /**
     * The order of the branches matters, because `when` takes the first match. POI-selected and
     * timetable states hide the overlay even if they also implement SetOnMapInterface. Set-on-map
     * states show it, and every other state makes it INVISIBLE, which keeps its layout space.
     */
    fun getMarkerOverlayVisibility(): Int {
        return when (currentState) {
            is OriginPoiMarkerSelectedState,
            is DestinationPoiMarkerSelectedState,
            is IdlePublicTransportationTimetableInterface -> {
                View.GONE
            }
            is SetOnMapInterface -> {
                View.VISIBLE
            }
            else -> {
                View.INVISIBLE
            }
        }
    }
}
