/*
 * Ties each banner icon to its drawable resource, looked up by name.
 */
package via.rider.features.trip_details.model

import androidx.annotation.DrawableRes
import hinwech.neumunster.R

enum class BannerIcon(@DrawableRes val resource: Int) {
    INFO(R.drawable.ic_info);

    companion object {
        /**
         * Matches names case-insensitively, so "info" finds INFO, and returns null when no entry
         * matches.
         */
        fun findByName(bannerIconName: String): BannerIcon? {
            for (bannerIcon in entries) {
                if (bannerIcon.name.equals(bannerIconName, ignoreCase = true)) {
                    return bannerIcon
                }
            }
            return null
        }
    }
}
