/*
 * Draws a rounded, tinted row with an optional info icon and a line of body text, used for short
 * disclaimer or notice labels. The badge style only chooses the width: Default stretches across
 * the available width, and Disclaimer shrinks to fit its content. Colours, padding and corner
 * radius default to the design-system theme, and each can be overridden.
 */
package via.rider.features.common.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.AppTheme
import hinwech.neumunster.R

@Composable
fun DisclaimerLabel(
    modifier: Modifier = Modifier,
    disclaimerLabel: String,
    showIcon: Boolean = true,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Center,
    backgroundColor: Color = AppTheme.color.blue100,
    contentPadding: PaddingValues = PaddingValues(AppTheme.dimens.medium, AppTheme.dimens.medium),
    badgeStyle: SectionBadgeStyle = SectionBadgeStyle.Default,
    cornerRadius: Dp = AppTheme.dimens.medium
) {
    // This width is chained after the caller's modifier, so any size constraints set there bound
    // it.
    val sizeModifier = when (badgeStyle) {
        is SectionBadgeStyle.Default -> Modifier.fillMaxWidth()
        is SectionBadgeStyle.Disclaimer -> Modifier.wrapContentWidth()
    }
    // The background comes before the padding, so the colour fills the padded area, and
    // contentPadding insets the icon and text within it.
    Row(
        modifier = modifier
            .then(sizeModifier)
            .background(
                color = backgroundColor,
                shape = RoundedCornerShape(cornerRadius)
            )
            .padding(contentPadding)
            .wrapContentHeight(),
        horizontalArrangement = horizontalArrangement,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has a null content description, so accessibility services read only the text.
        // Its height is fixed at 16 dp, with medium spacing before the text.
        if (showIcon) {
            Icon(
                painter = painterResource(id = R.drawable.ic_info),
                contentDescription = null,
                modifier = Modifier
                    .padding(end = AppTheme.dimens.medium)
                    .height(16.dp),
                tint = AppTheme.color.carbon
            )
        }
        Text(
            text = disclaimerLabel,
            color = AppTheme.color.carbon,
            style = AppTheme.typography.body1
        )
    }
}
