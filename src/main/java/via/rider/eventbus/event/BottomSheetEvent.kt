/*
 * Reports bottom sheet visibility; as a data class, events with equal flags compare equal.
 */
package via.rider.eventbus.event

data class BottomSheetEvent(val isVisible: Boolean)
