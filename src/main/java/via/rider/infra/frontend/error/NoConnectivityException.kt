/*
 * An APIError that carries only a message, with no server error type.
 */
package via.rider.infra.frontend.error

class NoConnectivityException(message: String?) : APIError(message)
