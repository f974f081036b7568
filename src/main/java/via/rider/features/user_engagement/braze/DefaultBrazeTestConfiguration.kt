/*
 * Default configuration whose isEnabled always returns false.
 */
package via.rider.features.user_engagement.braze

class DefaultBrazeTestConfiguration : BrazeTestConfiguration {
	override fun isEnabled(): Boolean = false
}
