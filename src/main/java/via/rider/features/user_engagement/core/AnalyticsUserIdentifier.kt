/*
 * Wraps a customer id; equality and hashing derive from that id.
 */
package via.rider.features.user_engagement.core

data class AnalyticsUserIdentifier(
	val customerId: String
) {

}
