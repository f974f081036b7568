package via.rider.statemachine.serialization

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.databind.module.SimpleModule
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.statemachine.serialization.serializer.StateMachineRideSupplierSerializer
import via.statemachine.State
import via.statemachine.interfaces.IStateSerializer

/**
 * Writes a state as JSON, its class name and its payload, for the state machine's log. A payload
 * that cannot be written leaves only the class name.
 */
class StateSerializer : IStateSerializer {

    private val mapper = ObjectMapper()
        .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
        .registerModule(SimpleModule().addSerializer(RideSupplier::class.java, StateMachineRideSupplierSerializer()))

    override fun serialize(state: State<*>): String = try {
        mapper.writeValueAsString(mapOf("state" to state.javaClass.simpleName, "payload" to state.payload))
    } catch (e: Exception) {
        state.javaClass.simpleName
    }
}
