package via.rider.features.home_search_screen.usecase.data_sources

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** Emits each time the map's bottom padding was set, so camera moves wait for the final padding. */
@Singleton
class MapPaddingSetFlowDataSource @Inject constructor() {
    private val mutableFlow = MutableSharedFlow<Unit>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    val mapPaddingSetFlow: SharedFlow<Unit> = mutableFlow

    fun onMapPaddingSet() {
        mutableFlow.tryEmit(Unit)
    }
}
