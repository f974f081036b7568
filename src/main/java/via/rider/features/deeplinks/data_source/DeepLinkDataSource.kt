package via.rider.features.deeplinks.data_source

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The gate that deeplink handling checks first (DeeplinkHandler as its allowed state, MapActivity as its ready
 * state). One instance for the app; the gate starts open.
 */
@Singleton
class DeepLinkDataSource @Inject constructor() {
    private val allowedState = MutableStateFlow(true)

    fun getAllowedState(): StateFlow<Boolean> = allowedState

    fun getReadyState(): StateFlow<Boolean> = allowedState
}
