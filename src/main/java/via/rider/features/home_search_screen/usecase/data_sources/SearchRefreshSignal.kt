/*
 * Broadcasts a refresh signal that carries no payload. With no replay or buffer, emit waits for
 * current collectors, and the signal is lost if none are collecting.
 */
package via.rider.features.home_search_screen.usecase.data_sources

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SearchRefreshSignal @Inject constructor() {
    private val signalFlow = MutableSharedFlow<Unit>()

    val flow: SharedFlow<Unit>
        get() = signalFlow

    suspend fun emit() {
        signalFlow.emit(Unit)
    }
}
