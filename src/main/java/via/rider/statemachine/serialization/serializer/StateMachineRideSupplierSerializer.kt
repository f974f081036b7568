/*
 * Writes a RideSupplier as a JSON object with one numeric "ride_supplier" field, taking the code
 * from a fixed table that the companion also exposes to other callers. A null value, a null
 * generator or a supplier missing from the table writes nothing.
 */
package via.rider.statemachine.serialization.serializer

import androidx.compose.runtime.internal.StabilityInferred

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.SerializerProvider

import java.io.IOException

import via.rider.frontend.entity.ride.RideSupplier

@StabilityInferred(parameters = 0)
class StateMachineRideSupplierSerializer : BaseViaSerializer<RideSupplier>(RideSupplier::class.java) {

    @Throws(IOException::class)
    override fun serialize(value: RideSupplier?, gen: JsonGenerator?, serializers: SerializerProvider?) {
        if (value != null) {
            // The looked-up Int code is the run receiver, so inside apply this@run is the code,
            // not the generator.
            supplierCodes[value]?.run { gen?.apply {
                writeStartObject()
                writeNumberField("ride_supplier", this@run)
                writeEndObject()
            } }
        }
    }

    companion object {
        @JvmStatic
        fun getRideSupplierValuesMapper(): Map<RideSupplier, Int> = supplierCodes
        /**
         * Codes are not contiguous: 2 and 5 are unused here, so VIA_EXPRESS becomes
         * {"ride_supplier":3}.
         */
        private val supplierCodes = mapOf(
            RideSupplier.VIA to 0,
            RideSupplier.FLEX to 1,
            RideSupplier.VIA_EXPRESS to 3,
            RideSupplier.VIA_PRIVATE to 4,
            RideSupplier.PUBLIC_TRANSPORT to 6,
            RideSupplier.AUTONOMOUS_VEHICLE to 7
        )
    }
}
