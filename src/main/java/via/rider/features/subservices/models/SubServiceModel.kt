/*
 * Describes one sub service and derives its icon details, preferring the logo URL over the plain
 * icon URL.
 */
package via.rider.features.subservices.models

import android.net.Uri
import java.io.Serializable

data class SubServiceModel(
    val id: String,
    val title: String,
    val description: String = "",
    val iconUrl: String? = null,
    val logoUrl: String?,
) : Serializable {
    val subServiceIconDetails: SubServiceIconDetails
        get() {
            val largeIconUrl = logoUrl
            val iconUrl = largeIconUrl ?: iconUrl
            val drawable = iconUrl?.let { Uri.parse(it) }
            // For example, logoUrl "a" and iconUrl "b" give the Uri of "a" with isLargeIcon true,
            // while null logoUrl and null iconUrl give a null Uri and false.
            return SubServiceIconDetails(drawable, isLargeIcon = largeIconUrl != null)
        }
}
