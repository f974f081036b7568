/*
 * An authentication error event whose payload is an APIError.
 */
package via.rider.statemachine.events

import via.rider.infra.frontend.error.APIError
import via.statemachine.Event

class AuthErrorEvent : Event<APIError>()
