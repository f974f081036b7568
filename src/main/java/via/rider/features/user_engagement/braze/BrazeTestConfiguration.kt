/*
 * Contract that reports whether a Braze test configuration is enabled.
 */
package via.rider.features.user_engagement.braze

interface BrazeTestConfiguration {
	fun isEnabled(): Boolean
}
