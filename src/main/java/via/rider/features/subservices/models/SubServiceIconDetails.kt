/*
 * Holds an optional icon Uri and a flag for showing it as a large icon.
 */
package via.rider.features.subservices.models

import android.net.Uri

data class SubServiceIconDetails(
    val iconUri: Uri?,
    val isLargeIcon: Boolean,
)
