/*
 * Seven status codes; by default, JSON text must match these names exactly.
 */
package via.rider.frontend.entity.google


enum class Status {
    OK,
    ZERO_RESULTS,
    OVER_QUERY_LIMIT,
    REQUEST_DENIED,
    INVALID_REQUEST,
    NOT_FOUND,
    UNKNOWN_ERROR
}
