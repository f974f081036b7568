package via.rider.features.common.use_case

import com.google.android.gms.maps.CameraUpdate
import javax.inject.Inject
import javax.inject.Singleton
import org.greenrobot.eventbus.EventBus
import via.rider.eventbus.event.UpdateMapPaddingEvent
import via.rider.features.home_search_screen.usecase.data_sources.MapPaddingSetFlowDataSource
import via.rider.statemachine.viewaction.MapCameraUpdatePayload

/**
 * Asks the map screen to set its bottom padding (in pixels; -1 lets it measure its overlays) and
 * tells those waiting on the padding that it was set.
 */
@Singleton
class UpdateMapPaddingInteractor @Inject constructor(
    private val mapPaddingSetFlowDataSource: MapPaddingSetFlowDataSource,
) {
    operator fun invoke(bottomPadding: Int) = updateMapPadding(bottomPadding)

    fun updateMapPadding(bottomPadding: Int) = post(UpdateMapPaddingEvent(bottomPadding))

    /** Sets the padding, then moves the camera with the update [cameraUpdate] builds, if any. */
    fun updatePadding(bottomPadding: Int, cameraUpdate: () -> CameraUpdate?) =
        post(UpdateMapPaddingEvent(bottomPadding, cameraUpdate()?.let(::MapCameraUpdatePayload)))

    private fun post(event: UpdateMapPaddingEvent) {
        EventBus.getDefault().post(event)
        mapPaddingSetFlowDataSource.onMapPaddingSet()
    }
}
