package via.rider.interfaces

import via.rider.statemachine.payload.CorePayload

/** A trip-state payload that carries the core payload (the origin and destination being set). */
interface PayloadWithCore {
    val corePayload: CorePayload?
}
