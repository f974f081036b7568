/*
 * Renders a walking-duration chip for a proposal as a map marker. createIcon draws a
 * LabelMarkerView with the model's minutes-to-walk text and the theme's border color into a
 * bitmap. add places that bitmap at the model's position, and update redraws it and moves an
 * existing marker; removal and clicks use the MarkerAdapter defaults.
 */
package via.rider.features.map.adapters.markers

import android.content.Context
import androidx.compose.ui.graphics.toArgb
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.pelvevan.design_system.DesignSystemTheme
import via.rider.features.map.MapMarker
import via.rider.features.map.ProposalWalkingDurationChipMarker
import via.rider.features.map.ui.markers.LabelMarkerView

class LabelMarkerAdapter(
    private val context: Context,
    private val map: GoogleMap,
) : MarkerAdapter<ProposalWalkingDurationChipMarker> {

    /**
     * The border color is read from the current design system theme on each call, so a theme
     * change shows up on the next add or update.
     */
    private fun createIcon(model: ProposalWalkingDurationChipMarker): BitmapDescriptor {
        val color = DesignSystemTheme.instance.theme().colors().palette()
            .border()
        return BitmapDescriptorFactory.fromBitmap(
            LabelMarkerView(
                context = context,
                text = model.minutesToWalkText,
                borderColor = color.toArgb()
            ).bitmap
        )
    }

    override fun removeMarker(marker: Marker, model: MapMarker) = super.removeMarker(marker, model)

    override fun add(model: ProposalWalkingDurationChipMarker): Marker? {
        // No anchor is set, so the default bottom-center anchor applies; z-index 3.5 keeps the
        // chip above the origin dot (2) and POI labels (1) but below pickup markers (6).
        return map.addMarker(
            MarkerOptions()
                .icon(createIcon(model))
                .position(model.latLng.googleStyleLatLng)
                .zIndex(3.5f),
        )
    }

    override fun onClick(model: ProposalWalkingDurationChipMarker, marker: Marker): Boolean = super.onClick(model, marker)

    override fun update(model: ProposalWalkingDurationChipMarker, existingElement: Marker): Marker {
        existingElement.setIcon(createIcon(model))
        existingElement.setPosition(model.latLng.googleStyleLatLng)

        return existingElement
    }
}
