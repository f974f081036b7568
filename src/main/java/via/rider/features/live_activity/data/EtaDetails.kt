/*
 * Text lines for a trip notification; only the text is required.
 */
package via.rider.features.live_activity.data

internal data class EtaDetails(
    val title: String? = null,
    val eta: String? = null,
    val text: String,
)
