/*
 * Braze's API key and the custom endpoint passed to BrazeConfig.
 */
package via.analytics.tracker.braze.provider

data class BrazeProviderConfig(
    val apiKey: String,
    val endpoint: String,
)
