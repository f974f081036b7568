package via.rider.features.common.use_case

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import javax.inject.Inject

/** Frames any set of points: a single point is centred at street zoom, several are fitted in view. */
class GenericPointsCameraUpdateUseCase @Inject constructor() {
    fun getCameraUpdate(points: List<LatLng>): CameraUpdate? = when (points.size) {
        0 -> null
        1 -> CameraUpdateFactory.newLatLngZoom(points.first(), SINGLE_POINT_ZOOM)
        else -> CameraUpdateFactory.newLatLngBounds(
            points.fold(LatLngBounds.builder()) { builder, point -> builder.include(point) }.build(),
            0,
        )
    }

    private companion object {
        const val SINGLE_POINT_ZOOM = 16f
    }
}
