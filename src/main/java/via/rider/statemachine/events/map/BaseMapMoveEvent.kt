package via.rider.statemachine.events.map

import com.google.android.gms.maps.model.CameraPosition
import via.statemachine.Event

/**
 * A move of the map camera started or ended, with the camera position then.
 */
open class BaseMapMoveEvent : Event<CameraPosition>()
