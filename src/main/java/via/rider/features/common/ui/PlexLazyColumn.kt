/*
 * Renders a list of rows as one continuous bordered card inside a LazyColumn. For each index,
 * PlexLazyColumn picks a corner shape and a border-side set depending on whether the row is first,
 * last or in between. After every row except the last it emits a separate InterItemSpacing entry.
 * That entry draws a divider or a plain spacer in the same background and border, so the gaps
 * blend into the card. Callers supply the row content, optional keys and a predicate choosing
 * where dividers appear.
 */
package via.rider.features.common.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.extension.conditional

@Composable
fun InterItemSpacing(
    showDivider: Boolean,
    backgroundColor: Color,
    borderColor: Color,
    borderWidth: Dp,
    dividerColor: Color,
    dividerThickness: Dp,
    spacingHeight: Dp
) {
    // The gap row and its divider both use every border side with a 0.dp shape, so their corners
    // stay square.
    val sides = BorderSides.allSides()
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(backgroundColor)
            .applyBorder(
                width = borderWidth,
                color = borderColor,
                shape = 0.dp,
                enabledSides = sides
            ),
        contentAlignment = Alignment.CenterStart
    ) {
        // The divider is padded vertically by spacingHeight, so this branch is about 2 ×
        // spacingHeight + thickness tall (4dp and 1dp give 9dp). The spacer branch is only
        // spacingHeight tall.
        if (showDivider) {
            HorizontalDivider(
                modifier = Modifier
                    .background(backgroundColor)
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = spacingHeight)
                    .applyBorder(
                        width = borderWidth,
                        color = borderColor,
                        shape = 0.dp,
                        enabledSides = sides
                    ),
                thickness = dividerThickness,
                color = dividerColor
            )
        } else {
            Spacer(
                modifier = Modifier
                    .background(backgroundColor)
                    .height(spacingHeight)
                    .fillMaxWidth()
            )
        }
    }
}

@Composable
fun PlexLazyColumn(
    itemCount: Int,
    modifier: Modifier = Modifier,
    state: LazyListState = rememberLazyListState(),
    contentPadding: PaddingValues = PaddingValues(
        top = AppTheme.dimensions.verticalPadding,
        bottom = AppTheme.dimensions.verticalPadding
    ),
    backgroundColor: Color = AppTheme.colors.background,
    cornerRadius: Dp = 16.dp,
    borderColor: Color = AppTheme.colors.border,
    borderWidth: Dp = 1.dp,
    minItemHeight: Dp = 70.dp,
    itemSpacing: Dp = 4.dp,
    isItemVisible: (index: Int, isFirst: Boolean, isLast: Boolean) -> Boolean = { _, _, _ -> true },
    dividerColor: Color = AppTheme.colors.border,
    dividerThickness: Dp = 1.dp,
    key: ((Int) -> Any)? = null,
    itemContent: @Composable (index: Int, isFirst: Boolean, isLast: Boolean) -> Unit
) {
    LazyColumn(
        modifier = modifier.fillMaxWidth(),
        state = state,
        contentPadding = contentPadding
    ) {
        // Rows are added in a plain loop, so itemCount 0 yields an empty list, and n rows produce
        // 2n − 1 lazy entries (3 rows give 5).
        for (index in 0 until itemCount) {
            val isFirst = index == 0
            val isLast = index == itemCount - 1
            // The checks run in order, so a single row (index 0 is both first and last) gets only
            // the top corners and topSides. It still gets the last-row shadow and bottom padding.
            val shape = when {
                isFirst -> RoundedCornerShape(topStart = cornerRadius, topEnd = cornerRadius, bottomEnd = 0.dp, bottomStart = 0.dp)
                isLast -> RoundedCornerShape(topStart = 0.dp, topEnd = 0.dp, bottomEnd = cornerRadius, bottomStart = cornerRadius)
                else -> RoundedCornerShape(0.dp)
            }
            val enabledSides = when {
                isFirst -> BorderSides.topSides()
                isLast -> BorderSides.bottomSides()
                else -> BorderSides.allSides()
            }
            // Only content rows get a key; separators stay keyless. Compose requires the keys to
            // be unique within the list.
            item(key = key?.invoke(index)) {
               Box(
                   modifier = Modifier
                       .fillMaxWidth()
                       .heightIn(min = minItemHeight)
                       .conditional(isLast) {
                           // This comes before clip in the chain, so whatever applyShadow draws is
                           // not cut by the row's clip shape.
                           applyShadow(borderColor, cornerRadius)
                       }
                       .clip(shape)
                       .background(backgroundColor)
                       .applyBorder(
                           width = borderWidth,
                           color = borderColor,
                           shape = cornerRadius,
                           enabledSides = enabledSides
                       ),
                   contentAlignment = Alignment.CenterStart
               ) {
                   // Every row gets 10dp of vertical padding. itemSpacing is added above the first
                   // row and below the last, so the defaults give the first row 14dp on top.
                   Box(
                       modifier = Modifier
                           .padding(vertical = 10.dp)
                           .conditional(isFirst) {
                               padding(top = itemSpacing)
                           }
                           .conditional(isLast) {
                               padding(bottom = itemSpacing)
                           },
                       contentAlignment = Alignment.TopStart
                   ) {
                       itemContent(index, isFirst, isLast)
                   }
               }
            }

            // Separator between consecutive items
            if (!isLast) {
                item {
                    // isItemVisible never hides a row; it only decides whether the separator after
                    // this index shows a divider. It is never called for the last index.
                    InterItemSpacing(
                        showDivider = isItemVisible(index, isFirst, isLast),
                        backgroundColor = backgroundColor,
                        borderColor = borderColor,
                        borderWidth = borderWidth,
                        dividerColor = dividerColor,
                        dividerThickness = dividerThickness,
                        spacingHeight = itemSpacing
                    )
                }
            }
        }
    }
}
