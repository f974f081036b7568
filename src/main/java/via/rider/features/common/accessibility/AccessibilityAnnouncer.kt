package via.rider.features.common.accessibility

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Messages to be spoken by the screen reader, posted from view models that have no view of their
 * own. Messages are not replayed: one posted while no [AccessibilityAnnouncer] is composed is
 * dropped, since it would be stale by the time a screen showed it.
 */
@Singleton
class AccessibilityAnnouncements @Inject constructor() {
    private val messages = MutableSharedFlow<String>(
        extraBufferCapacity = MESSAGE_BUFFER,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    val announcements: SharedFlow<String> = messages.asSharedFlow()

    /** Blank messages are ignored, as TalkBack would read nothing for them. */
    fun announce(message: String) {
        if (message.isNotBlank()) {
            messages.tryEmit(message)
        }
    }

    private companion object {
        const val MESSAGE_BUFFER = 8
    }
}

@HiltViewModel
class AccessibilityAnnouncerViewModel @Inject constructor(
    private val accessibilityAnnouncements: AccessibilityAnnouncements,
) : ViewModel() {
    val announcements: SharedFlow<String> get() = accessibilityAnnouncements.announcements
}

/**
 * Speaks every posted announcement through the hosting view while it is composed. Callers compose
 * it only while TalkBack is on.
 */
@Composable
fun AccessibilityAnnouncer() {
    val viewModel: AccessibilityAnnouncerViewModel = hiltViewModel()
    val view = LocalView.current
    LaunchedEffect(viewModel, view) {
        viewModel.announcements.collect { message ->
            view.announceForAccessibility(message)
        }
    }
}
