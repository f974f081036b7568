/*
 * Holds one composable lambda that draws the set-on-map row: a primary-tinted map icon followed by
 * its label, laid out left to right and centred vertically. The lambda lives in an object, so
 * every read returns the same instance.
 */
package via.rider.features.home_search_screen.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.atom.PlexIcon
import hinwech.neumunster.R

object SetOnMapButtonSingletons {

    val setOnMapButtonContent: @Composable () -> Unit = {
        Row(
            modifier = Modifier
                .padding(
                    start = PlexTheme.dimens.medium,
                    top = PlexTheme.dimens.xsmall,
                    end = PlexTheme.dimens.medium,
                    bottom = PlexTheme.dimens.xsmall
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Large padding is applied on all four sides of the icon, so the gap between icon and
            // label is this padding plus the label's own small start padding.
            PlexIcon(
                iconRes = R.drawable.ic_map,
                modifier = Modifier.padding(
                    PlexTheme.dimens.large
                ),
                tint = PlexTheme.colors.primary,
            )
            // Copying the body style changes only the colour to onSurface and keeps the rest of
            // the body typography.
            Text(
                text = stringResource(R.string.set_on_map),
                modifier = Modifier.padding(start = PlexTheme.dimens.small),
                style = PlexTheme.typography.bodyStyle.copy(
                    color = PlexTheme.colors.onSurface
                ),
            )
        }
    }
}
