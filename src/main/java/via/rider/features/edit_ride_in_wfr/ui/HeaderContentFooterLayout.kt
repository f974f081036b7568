package via.rider.features.edit_ride_in_wfr.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Stacks a fixed header, a content area and a fixed footer. The content takes the height left
 * between them (without being stretched when it is shorter), so a long list scrolls while header
 * and footer stay in place.
 */
@Composable
internal fun HeaderContentFooterLayout(
    headerSection: @Composable () -> Unit,
    footerSection: @Composable () -> Unit,
    contentSection: @Composable () -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        headerSection()
        Box(modifier = Modifier.weight(1f, fill = false)) {
            contentSection()
        }
        footerSection()
    }
}

/**
 * The header/content/footer frame of the edit ride screens.
 */
@Composable
internal fun ConfirmPriceChangeScaffold(
    header: @Composable () -> Unit,
    footer: @Composable () -> Unit,
    content: @Composable () -> Unit,
) {
    HeaderContentFooterLayout(
        headerSection = header,
        footerSection = footer,
        contentSection = content,
    )
}
