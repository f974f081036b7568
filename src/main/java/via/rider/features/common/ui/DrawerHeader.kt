/*
 * Draws a full-width header with an optional title and optional start and end slots, all stacked
 * in one Box. Each slot reports its measured size into remembered state after layout, and the
 * title reads those widths to inset itself so it does not overlap the slots. The shadow is added
 * only when hasShadow is set.
 */
package via.rider.features.common.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.GlassColorsDefaults
import com.pelvevan.design_system.helpers.pxToDp

@Composable
fun DrawerHeader(
    modifier: Modifier = Modifier,
    backgroundColor: Color = AppTheme.colors.background,
    title: String? = null,
    titleStyle: TextStyle = AppTheme.typography.title,
    hasShadow: Boolean = false,
    startContent: (@Composable () -> Unit)? = null,
    endContent: (@Composable () -> Unit)? = null

) {
    // Both sizes start at zero, so on the first frame the title is inset by only the horizontal
    // padding. Once the slots report their sizes, the state write recomposes the header with the
    // real inset.
    val startContentSize = remember { mutableStateOf(IntSize.Zero) }
    val endContentSize = remember { mutableStateOf(IntSize.Zero) }
    val padding = AppTheme.spacing.horizontalPadding
    // This comes before background and padding in the chain, so it applies to the full header box
    // rather than the padded content area.
    val shadowModifier =
        if (hasShadow) Modifier.bottomShadow(
            GlassColorsDefaults.shadowColor().copy(0.1f),
            0.dp,
            4.dp,
            2.dp
        ) else Modifier

    Box(
        modifier = modifier
            .fillMaxWidth()
            .then(shadowModifier)
            .background(backgroundColor)
            .padding(horizontal = padding)
            .padding(top = 28.dp, bottom = 10.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The title is emitted before the slots, so any slot that overlaps it draws on top.
        title?.let {
            // Keeps the title clear of the measured start and end content.
            Box(
                modifier = Modifier
                    .wrapContentSize()
                    .align(Alignment.CenterStart)
                    .padding(
                        start = startContent?.let { pxToDp(startContentSize.value.width) + padding }
                            ?: 0.dp,
                        end = endContent?.let { pxToDp(endContentSize.value.width) + padding }
                            ?: 0.dp
                    )
            ) {
                Text(
                    text = it,
                    style = titleStyle
                )
            }
        }

        startContent?.let {
            Box(
                modifier = Modifier
                    .wrapContentSize()
                    .align(Alignment.CenterStart)
                    .onGloballyPositioned { startContentSize.value = it.size }
            ) {
                startContent()
            }
        }
        endContent?.let {
            Box(
                modifier = Modifier
                    .wrapContentSize()
                    .align(Alignment.CenterEnd)
                    .onGloballyPositioned { endContentSize.value = it.size }
            ) {
                endContent()
            }
        }
    }
}
