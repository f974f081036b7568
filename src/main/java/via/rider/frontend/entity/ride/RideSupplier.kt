/*
 * Lists ride supplier kinds, each tied to a string resource id in textId for its display label.
 */
package via.rider.frontend.entity.ride

import hinwech.neumunster.R
import java.io.Serializable

enum class RideSupplier(var textId: Int) : Serializable {
    VIA(R.string.ride_supplier_via),
    FLEX(R.string.ride_supplier_flex),
    VIA_EXPRESS(R.string.ride_supplier_via_express),
    VIA_PRIVATE(R.string.ride_supplier_via_private),
    PUBLIC_TRANSPORT(R.string.ride_supplier_public_transport),
    AUTONOMOUS_VEHICLE(R.string.ride_supplier_autonomous_vehicle),
}
