/*
 * Next and back actions; the lowercase constants give name exactly that text.
 */
package via.rider.analytics.logs.trip

enum class PassengerTypeNumberEventAction {
    next,
    back,
}
