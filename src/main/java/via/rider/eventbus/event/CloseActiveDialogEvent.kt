/*
 * A marker event with no fields; any instance means the same thing.
 */
package via.rider.eventbus.event

class CloseActiveDialogEvent
