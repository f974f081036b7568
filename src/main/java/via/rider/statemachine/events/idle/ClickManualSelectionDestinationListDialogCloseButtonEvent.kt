/*
 * A close click on the manual destination selection list dialog.
 */
package via.rider.statemachine.events.idle

import via.statemachine.Event

class ClickManualSelectionDestinationListDialogCloseButtonEvent : Event<Any>()
