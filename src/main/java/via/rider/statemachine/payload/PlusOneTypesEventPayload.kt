/*
 * Holds a passenger count and a nullable item count that defaults to zero.
 */
package via.rider.statemachine.payload

data class PlusOneTypesEventPayload(
	val passengersCount: Int,
	val itemsCount: Int? = 0
)
