/*
 * Picks a drawable for a leg from its type string and fills a leg's line badge. The badge shows
 * either a remote icon loaded through Glide or the line name on a tinted background. The adapter
 * calls getLegIconRes for every leg row. bindRouteLegBadge takes the colour, tint flag, icon URL
 * and name that the caller has already picked for the leg.
 */
package via.rider.activities.multileg

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import via.rider.ViaRiderApplication
import via.rider.activities.multileg.MultiLegType.*
import via.rider.fragments.LegIconTintListener

class MultiLegIcons {
    companion object {
        @JvmStatic
        fun getLegIconRes(legType: String?): Int {
            if (legType == BUS.type) return BUS.imageId
            if (legType == TRAIN.type) return TRAIN.imageId
            if (legType == COMMUTER_TRAIN.type) return COMMUTER_TRAIN.imageId
            if (legType == HIGH_SPEED_TRAIN.type) return HIGH_SPEED_TRAIN.imageId
            if (legType == LONG_DISTANCE_TRAIN.type) return LONG_DISTANCE_TRAIN.imageId
            if (legType == TRAM.type) return TRAM.imageId
            if (legType == SUBWAY.type) return SUBWAY.imageId
            if (legType == WALKING.type) return WALKING.imageId
            if (legType == VIA.type) return VIA.imageId
            if (legType == ELLIPSIZE.type) return ELLIPSIZE.imageId
            return MultiLegType.getDefaultImageId()
        }

        @JvmStatic
        fun bindRouteLegBadge(
            tvRouteLegLineImage: ImageView,
            tvRouteLegLineTitle: MultilegRouteLineBadgeView,
            color: Int,
            tintable: Boolean,
            iconUrl: String?,
            name: String?
        ) {
            // An icon URL takes priority over the name: the image is shown and the text badge
            // hidden, even when a name is also given.
            if (!iconUrl.isNullOrEmpty()) {
                tvRouteLegLineImage.visibility = View.VISIBLE
                tvRouteLegLineTitle.visibility = View.GONE
                // Tintable icons load into a LegIconTintListener together with the colour; other
                // icons go straight into the ImageView.
                if (tintable) {
                    loadIcon(iconUrl).into(LegIconTintListener(
                        tvRouteLegLineImage, color, tintable
                    ))
                } else {
                    loadIcon(iconUrl).into(tvRouteLegLineImage)
                }
            } else {
                tvRouteLegLineImage.visibility = View.GONE
                tvRouteLegLineTitle.visibility = View.VISIBLE
                // Without an icon URL, the name appears on a badge tinted with the colour. With
                // neither a URL nor a name, both views end up hidden.
                if (!name.isNullOrEmpty()) {
                    tvRouteLegLineTitle.visibility = View.VISIBLE
                    tvRouteLegLineTitle.text = name
                    tvRouteLegLineTitle.setBackgroundTint(color)
                } else {
                    tvRouteLegLineTitle.visibility = View.GONE
                }
            }
        }

        private fun loadIcon(iconUrl: String): RequestBuilder<Drawable> {
            // Requests are tied to the application context, so they follow the application's
            // lifecycle rather than the view's. dontTransform and dontAnimate show the icon as
            // loaded, with no transformation and no fade-in.
            return Glide
                .with(ViaRiderApplication.getInstance())
                .load(iconUrl)
                .dontTransform()
                .dontAnimate()
        }
    }
}
