/*
 * Describes one announcement: a title, an optional message, its style and button layout, and a
 * required primary button with an optional secondary one, each with its click callback.
 */
package via.rider.features.common.drawer

import com.pelvevan.design_system.atom.ButtonArrangement

@Deprecated("")
data class AnnouncementScreen(
    val title: String,
    val message: String? = null,
    val isCancellable: Boolean = false,
    val style: AnnouncementStyle = AnnouncementStyle.DEFAULT,
    val buttonArrangement: ButtonArrangement = ButtonArrangement.HORIZONTAL,
    val primaryButtonText: String,
    val secondaryButtonText: String? = null,
    val onPrimaryButtonClick: () -> Unit,
    val onSecondaryButtonClick: (() -> Unit)? = null
)
