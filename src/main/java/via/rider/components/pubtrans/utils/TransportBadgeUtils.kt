package via.rider.components.pubtrans.utils

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import hinwech.neumunster.R
import via.rider.activities.multileg.MultilegRouteLineBadgeView
import via.rider.frontend.entity.ride.PublicTransportTimetableItem
import via.rider.infra.logging.ViaLogger

/**
 * Utility class for handling transport badge(image icon and line label text)
 * and color binding logic for Public Transport UI elements.
 */
class TransportBadgeUtils {

    companion object {
        private val logger = ViaLogger.getLogger(TransportBadgeUtils::class.java)


        /**
         * Resolves the line color to apply to the badge.
         * Falls back to `colorPrimary` if no valid color is provided.
         */
        @ColorInt
        fun resolveLineColor(item: PublicTransportTimetableItem?, context:Context): Int {
            // A null item, or a null or empty color, goes straight to the default without logging.
            if (item?.lineColor.isNullOrEmpty()) {
                return getDefaultLineColor(context)
            }
            // Color.parseColor throws IllegalArgumentException for unknown formats. In that case a
            // warning is logged and colorPrimary is used, so a bad server value never breaks the
            // badge.
            return try {
                Color.parseColor(item?.lineColor)
            } catch (ex: Exception) {
                logger.warning("Failed to parse color", ex)
                getDefaultLineColor(context)
            }

        }

        private fun getDefaultLineColor(context: Context) =
            ContextCompat.getColor(context, R.color.colorPrimary)

        /**
         * Resolves icon resource and options to apply to the badge or icon view
         */
        @JvmStatic
        fun bindBadge(
            badgeText: String,
            transportationIconView: ImageView,
            lineBadgeView: MultilegRouteLineBadgeView,
            item: PublicTransportTimetableItem,
        ) {
            val iconResourceId = PublicTransportTimetableItem.getImageResource(
                item
            )
            // A non-positive id means there is no icon for this item, and the icon view is removed
            // from the layout. The badge text and tint below are applied in both cases.
            if (iconResourceId > 0) {
                transportationIconView.setImageResource(iconResourceId)
                transportationIconView.visibility = View.VISIBLE
            } else {
                transportationIconView.visibility = View.GONE
            }

            lineBadgeView.text = badgeText
            val context = lineBadgeView.context
            lineBadgeView.setBackgroundTint(resolveLineColor(item, context))
        }
    }
}
