/*
 * Builds a camera update that fits origin and destination on the map. It does so only while the
 * drawer router shows a booking flow screen and both selections have coordinates; otherwise it
 * returns null.
 */
package via.rider.features.booking_flow.usecases

import android.content.Context
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLngBounds
import dagger.hilt.android.qualifiers.ApplicationContext
import hinwech.neumunster.R
import javax.inject.Inject
import via.rider.features.booking_flow.ui.BookingFlowDrawer
import via.rider.features.common.drawer.di.DrawerRouterProvider
import via.rider.viewmodel.mapactivity.OriginDestinationUserSelectionRepository

/**
 * While the booking flow drawer is open, the map frames origin and destination above it. Null
 * (camera left alone) outside the booking flow or without both points.
 */
class FocusOriginDestinationDuringBookingFlow @Inject constructor(
    @ApplicationContext private val context: Context,
    private val originDestinationUserSelectionRepository: OriginDestinationUserSelectionRepository,
) {
    fun createCameraUpdate(): CameraUpdate? {
        // This check runs first, so the selections are not read outside the booking flow.
        if (DrawerRouterProvider.get(context).currentScreen.value !is BookingFlowDrawer) return null
        val origin = originDestinationUserSelectionRepository.getOriginSelection()?.latLng ?: return null
        val destination = originDestinationUserSelectionRepository.getDestinationSelection()?.latLng ?: return null
        // The bounds are built from the two points alone, and the padding is the spacer_12
        // dimension in pixels, so both points sit at least that far inside the map edges.
        val bounds = LatLngBounds.builder().include(origin.toLatLng()).include(destination.toLatLng()).build()
        return CameraUpdateFactory.newLatLngBounds(bounds, context.resources.getDimensionPixelSize(R.dimen.spacer_12))
    }
}
