/*
 * Shows a bottom-sheet menu made of a heading and a card of tappable option rows. Options wraps
 * OptionsDialogContent in a BottomSheetDialog. While it is in composition, Options asks an
 * accessibility visibility helper to show a background view, and it hides that view again on
 * dispose. OptionsDialogContent lays out the title, an optional close button and one OptionItemRow
 * per item. Tapping a row calls the close callback first and then that option's own callback.
 */
package via.rider.features.options.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.PlexCard
import com.pelvevan.design_system.atom.PlexDivider
import com.pelvevan.design_system.atom.PlexIcon
import via.rider.features.common.accessibility.di.AccessibilityVisibilityProvider
import via.rider.features.dialog.BottomSheetDialog
import via.rider.features.dialog.CloseDialogButton
import via.rider.features.dialog.models.BaseDialogModel
import via.rider.infra.utils.AccessibilityUtils
import via.rider.util.ViewIdUtil

/**
 * Draws one tappable row: a fixed 56x60 dp box with a centred icon, then text. The style picks the
 * colours, and IMPORTANT gives both icon and text the primary colour.
 */
@Composable
fun OptionItemRow(@DrawableRes iconRes: Int, text: String, style: OptionStyle, tag: String? = null, callback: () -> Unit) {
    Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.clickable(onClick = callback).semantics(mergeDescendants = false) {
            role = Role.Button
            // Exposes the test tag as a resource id. Because tag is joined to ViewIdUtil.idPrefix
            // with string concatenation, a null tag gives the prefix followed by "null".
            testTagsAsResourceId = true
        }.testTag(ViewIdUtil.idPrefix+tag)) {
        Box(Modifier.width(56.dp).height(60.dp), contentAlignment = Alignment.Center) {
            PlexIcon.icon(iconRes,
                tint = when(style) {
                    OptionStyle.DEFAULT   -> AppTheme.PlexTheme.colors.onSurfaceVariant
                    OptionStyle.IMPORTANT -> AppTheme.PlexTheme.colors.primary
                }
            )
        }
        // The weight lets the text fill whatever width is left after the fixed icon box.
        Text(text, modifier = Modifier.weight(1f),
            color = when(style) {
                OptionStyle.DEFAULT   -> AppTheme.PlexTheme.colors.onSurface
                OptionStyle.IMPORTANT -> AppTheme.PlexTheme.colors.primary
            },
            style = AppTheme.PlexTheme.typography.body
        )
    }
}
@Composable
fun Options(title: String, options: List<OptionItem>, onClosed: () -> Unit) {
    val context = LocalContext.current.applicationContext
    // These remember calls have no keys, so the helper and the screen-reader flag are read once
    // per composition lifetime. A change to the screen-reader setting while the sheet is open is
    // not picked up.
    val helper = remember { AccessibilityVisibilityProvider.provideVisibilityHelper(context) }
    val isVoiceOverEnabled = remember { AccessibilityUtils.isVoiceOverEnabled() }
    // This runs once after the first composition. Together with the onDispose below, it brackets
    // the sheet's lifetime with a matching show and hide of the background view.
    LaunchedEffect(Unit) { helper.showBackgroundView() }

    DisposableEffect(Unit) {
        onDispose {
            helper.hideBackgroundView()
        }
    }

    // With a screen reader on, the sheet is not draggable and an explicit close button is shown instead.
    BottomSheetDialog(
        BaseDialogModel(
            tag             = "OptionsDialog",
            _title          = title,
            contentComposable = {
                OptionsDialogContent(title = title, showCloseButton = isVoiceOverEnabled, onClose = onClosed, options = options)
            }
        ),
        onClosed
    )
}
@Composable
private fun OptionsDialogContent(title: String, showCloseButton: Boolean, onClose: () -> Unit, options: List<OptionItem>) {
    // Spacing tokens from the theme, used for the title and card padding.
    val size = AppTheme.PlexTheme.spacing

    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            Text(
                title,
                modifier  = Modifier
                    .padding(start = size.medium, top = size.large, bottom = size.small)
                    .weight(1f)
                    .semantics { heading() },
                textAlign = TextAlign.Start,
                style     = AppTheme.PlexTheme.typography.headline
            )

            if(showCloseButton) { CloseDialogButton(dismiss = onClose) }
        }

        PlexCard(modifier = Modifier.padding(start = size.medium, end = size.medium, bottom = size.xLarge)) {
            Column {
                // Each item's iconRes, text, style and tag pass straight into OptionItemRow.
                options.forEachIndexed { index, option ->
                    OptionItemRow(option.iconRes, option.text, option.style, option.tag) {
                        // The dialog is asked to close before the option's action runs.
                        onClose()
                        option.callback()
                    }

                    // Dividers go only between rows. With three options, indices 0 and 1 are
                    // followed by a divider and index 2 (lastIndex) is not, and an empty list
                    // draws nothing.
                    if(index != options.lastIndex) PlexDivider.Divider(Modifier.padding(horizontal = AppTheme.PlexTheme.spacing.medium))
                }
            }
        }
    }
}
