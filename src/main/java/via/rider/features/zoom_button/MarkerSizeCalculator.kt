/*
 * Gives half the width in pixels of each kind of map marker. It builds the same bitmap or view
 * that marker draws with and halves its width. getHalfWidth picks the measurement by the
 * Identifiable subtype and returns 0 for types it does not list. Tinted icons come from one
 * TintedBitmapCache, while marker views are built fresh on each call. Theme colours are read at
 * call time.
 */
package via.rider.features.zoom_button

import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.runtime.internal.StabilityInferred
import androidx.compose.ui.graphics.toArgb
import androidx.core.content.ContextCompat
import com.pelvevan.design_system.DesignSystemTheme
import hinwech.neumunster.R
import via.rider.ViaRiderApplication
import via.rider.components.map.MultiLegMarkerView
import via.rider.components.map.ProposalMarkerView
import via.rider.components.map.StopPointInfoWindowView
import via.rider.configurations.CustomIcon
import via.rider.features.map.Identifiable
import via.rider.features.map.PointMarker
import via.rider.features.map.ProposalMarker
import via.rider.features.map.PublicTransportMarker
import via.rider.features.map.ui.markers.LabelMarkerView
import via.rider.features.map.PublicTransportationStopMarker
import via.rider.features.van_route.model.VanInfoWindowStopMarker
import via.rider.features.van_route.model.VanMarker
import via.rider.features.van_route.model.VanRouteStopMarker
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.util.MapIconUtil
import via.rider.util.TintedBitmapCache

@StabilityInferred(parameters = 0)
class MarkerSizeCalculator @Inject constructor(@ApplicationContext private val context: Context) {

    /**
     * Shared by the route-point and line-stop measurements, which both need tinted drawables.
     */
    private val iconBitmapFactory = TintedBitmapCache(context)

    private fun getRoutePointHalfWidth(): Int {
        // The theme is read on every call, so the tint follows the theme current at measurement
        // time.
        val theme = DesignSystemTheme.getInstance().currentTheme
        val routeColor = theme.colors.route
        val markerColor = theme.colors.marker
        val bitmap = iconBitmapFactory.getTintedBitmap(
            R.drawable.route_point,
            markerColor.toArgb(),
            routeColor.toArgb()
        )
        // A null bitmap gives 0. Integer division rounds down, so a 45-pixel bitmap gives 22.
        return bitmap?.width?.div(2) ?: 0
    }

    private fun getProposalMarkerHalfWidth(identifiable: ProposalMarker): Int {
        // The walking chip's label is measured first because ProposalMarkerView takes that width
        // as walkTime. A missing chip or text gives 0.
        val walkTimeText = identifiable.walkingChip?.minutesToWalkText?.let { text ->
            val labelMarkerView = LabelMarkerView(
                ViaRiderApplication.getInstance(),
                text,
                0
            )
            labelMarkerView.calculateSize().width
        } ?: 0
        // A null address or description becomes an empty string, and a null supplier becomes VIA.
        // The view is measured with those defaults.
        val proposalMarkerView = ProposalMarkerView(
            context = context,
            titleStr = identifiable.address ?: "",
            descriptionStr = identifiable.description ?: "",
            markerType = identifiable.proposalMarkerType,
            rideSupplier = identifiable.rideSupplier ?: RideSupplier.VIA,
            walkTime = walkTimeText
        )
        return proposalMarkerView.calculateSize().width / 2
    }

    private fun getMultiLegMarkerHalfWidth(identifiable: PublicTransportMarker): Int {
        // A missing leg type gives 0 rather than a measurement; the leg type icon is the marker.
        val multiLegType = identifiable.legType ?: return 0
        val markerId = multiLegType.imageId
        // A new view is created per call, and the marker image comes from the leg type's imageId.
        val multiLeg = MultiLegMarkerView(context)
        multiLeg.setMarker(markerId, null)
        return multiLeg.bitmap.width / 2
    }

    private fun getLineMarkerHalfWidth(identifiable: PublicTransportationStopMarker): Int {
        val lineColor = identifiable.color
        // Edge stations use a different drawable, so their half width can differ from that of
        // ordinary stops.
        val markerResource = if (identifiable.isEdgeStation) {
            R.drawable.ic_line_edge
        } else {
            R.drawable.ic_line_stop
        }
        // Tinted with the line's own colour plus white, so each line colour is looked up
        // separately in the cache.
        val bitmap = iconBitmapFactory.getTintedBitmap(
            markerResource,
            lineColor,
            Color.WHITE
        )
        return bitmap?.width?.div(2) ?: 0
    }

    private fun getStopPointHalfWidth(identifiable: VanInfoWindowStopMarker): Int {
        // The view is built with its arrow shown, so the measured icon includes the arrow.
        return StopPointInfoWindowView(
            context = context,
            infoWindowStopPoint = identifiable.stopPoint,
            showArrow = true
        ).createIcon().bitmap.width / 2
    }

    private fun getVanMarkerHalfWidth(): Int {
        // The !! throws if the van marker drawable cannot be loaded.
        val vanMarkerIcon = ContextCompat.getDrawable(
            ViaRiderApplication.getInstance(),
            CustomIcon.VAN_MARKER.defaultRes
        )!!
        val vanMarkerBitmap = Bitmap.createBitmap(
            vanMarkerIcon.intrinsicWidth,
            vanMarkerIcon.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        // The bitmap is sized to the drawable's intrinsic size, so the result depends only on
        // those dimensions and not on what is drawn.
        val vanMarkerCanvas = Canvas()
        vanMarkerCanvas.setBitmap(vanMarkerBitmap)
        vanMarkerIcon.setBounds(
            0,
            0,
            vanMarkerIcon.intrinsicWidth,
            vanMarkerIcon.intrinsicHeight
        )
        vanMarkerIcon.draw(vanMarkerCanvas)

        // Takes the larger side, so a 40 by 60 icon gives 60 / 2 = 30.
        return maxOf(vanMarkerBitmap.width, vanMarkerBitmap.height) / 2
    }

    private fun getBlueDotHalfWidth(): Int {
        // Used for VanRouteStopMarker, whose stops draw as the blue dot icon.
        val blueDotIcon = MapIconUtil.createBitmap(context, R.drawable.blue_dot)
        return blueDotIcon.width / 2
    }

    fun getHalfWidth(identifiable: Identifiable): Int {
        // Branches are checked in order and the first matching type wins. Any Identifiable not
        // listed gets a half width of 0.
        return when (identifiable) {
            is ProposalMarker -> {
                getProposalMarkerHalfWidth(identifiable)
            }

            is PointMarker -> {
                getRoutePointHalfWidth()
            }

            is PublicTransportMarker -> {
                getMultiLegMarkerHalfWidth(identifiable)
            }

            is PublicTransportationStopMarker -> {
                getLineMarkerHalfWidth(identifiable)
            }

            is VanRouteStopMarker -> {
                getBlueDotHalfWidth()
            }

            is VanInfoWindowStopMarker -> {
                getStopPointHalfWidth(identifiable)
            }

            is VanMarker -> {
                getVanMarkerHalfWidth()
            }

            else -> 0
        }
    }
}
