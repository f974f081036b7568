/*
 * A clear-origin click; SearchEventHandler empties the typed origin text on it.
 */
package via.rider.statemachine.events.idle

import via.statemachine.Event

class ClickClearOriginAddressInputEvent : Event<Any>()
