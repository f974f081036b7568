package via.rider.statemachine.events.map

import com.google.android.gms.maps.model.CameraPosition
import via.statemachine.Event

class MapMoveCanceledEvent : Event<CameraPosition>()
