/*
 * Draws a rounded, themed banner row made of an optional icon followed by the model's text. The
 * icon appears only when model.icon is non-null and BannerIcon.findByName resolves it; otherwise
 * only the text is shown.
 */
package via.rider.features.trip_details.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.DesignTheme
import via.rider.features.trip_details.model.BannerIcon
import via.rider.features.trip_details.model.BannerUiModel

@Composable
fun TripDetailsFooterBanner(
    model: BannerUiModel
) {
    // Clipping comes before background, so the fill stays inside the rounded corners. Padding
    // comes after background, so the padding sits inside the colored area.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier

            .clip(RoundedCornerShape(16.dp))

            .background(DesignTheme.colors.bannerBackground)
            .padding(DesignTheme.dimensions.bannerPadding)
    ) {
        // An icon name that findByName cannot match is skipped without an error.
        model.icon?.let { iconName ->

            BannerIcon.findByName(iconName)?.let { iconType ->
                Icon(
                    painter = painterResource(iconType.resource),
                    contentDescription = null,
                    modifier = Modifier.padding(end = DesignTheme.dimensions.iconEndPadding),
                    tint = DesignTheme.colors.iconTint
                )
            }
        }

        Text(
            text = model.text,
            style = DesignTheme.typography.bannerText
        )
    }
}
