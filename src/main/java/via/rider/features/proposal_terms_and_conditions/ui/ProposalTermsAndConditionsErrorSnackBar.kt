/*
 * Builds an error snack bar for a failed terms acceptance, with Compose content inside a
 * PlexLegacySnackBar. make creates the bar through makeWithComposable and passes a composable
 * whose close action dismisses that same bar. It then moves accessibility focus to the bar and
 * announces the error title before returning it. The private composable lays out a close icon, the
 * error title and a try-again label in one row. Both click handlers are nullable, and a null
 * handler makes its click do nothing.
 */
package via.rider.features.proposal_terms_and_conditions.ui

import android.view.View
import android.view.accessibility.AccessibilityEvent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.atom.PlexIcon
import hinwech.neumunster.R
import via.rider.features.cancellation.ui.PlexLegacySnackBar
import via.rider.infra.logging.ViaLogger
import kotlin.jvm.JvmStatic

/**
 * Snack bar for handling error on proposal terms and conditions acceptance failures.
 */
object ProposalTermsAndConditionsErrorSnackBar {
    private val logger = ViaLogger.getLogger(ProposalTermsAndConditionsErrorSnackBar::class.java)

    /**
     * Lets Java callers call make directly on the object, without going through INSTANCE.
     */
    @JvmStatic
    fun make(
        view: View,
        onTryAgainClick: (() -> Unit)?,
    ): PlexLegacySnackBar {
        // Declared first as a nullable var so the close lambda can capture the variable before
        // makeWithComposable returns. The lambda reads it only when clicked, and the ?. covers the
        // moment before assignment.
        var snackBar: PlexLegacySnackBar? = null

        snackBar = PlexLegacySnackBar.makeWithComposable(
            view,
            {
                TermsAcceptanceFailedSnackBarContent(
                    // Dismisses the snack bar.
                    onCloseClick = { snackBar?.dismiss() },
                    onTryAgainClick = onTryAgainClick
                )
            },
        )

        logger.debug("Showing RideCancelledSnackBar")

        // Sends a focus event, then speaks the same title string the content shows, so screen
        // reader users hear the error.
        snackBar.view.apply {
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            announceForAccessibility(
                view.context.getText(
                    R.string.externalRideProviderTsAndCsErrorTitle
                )
            )
        }

        return snackBar
    }

    @Composable
    private fun TermsAcceptanceFailedSnackBarContent(
        onCloseClick: (() -> Unit)?,
        onTryAgainClick: (() -> Unit)?,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // x icon
            Box(
                modifier = Modifier
                    .size(PlexTheme.dimensions.iconSize)
                    .clickable(onClick = { onCloseClick?.invoke() }),
                contentAlignment = Alignment.Center
            ) {
                // The icon sits in a Box of the theme icon size, and that whole Box is the close
                // target.
                PlexIcon(
                    resId = R.drawable.ic_close,
                    tint = PlexTheme.colors.iconTint,
                )
            }

            // weight(1f) gives the title all leftover width, which keeps the try-again label at
            // the row's end.
            Text(
                text = stringResource(R.string.externalRideProviderTsAndCsErrorTitle),
                modifier = Modifier
                    .weight(1f)
                    .padding(start = PlexTheme.dimensions.padding),
                style = PlexTheme.typography.textStyle,
                color = PlexTheme.colors.textColor,
            )

            // Padding comes before clickable here, so the padding lies outside the tappable area
            // of the label.
            Text(
                text = stringResource(R.string.try_again),
                modifier = Modifier
                    .padding(
                        horizontal = PlexTheme.dimensions.padding,
                        vertical = PlexTheme.dimensions.padding
                    )
                    .clickable(onClick = { onTryAgainClick?.invoke() }),
                style = PlexTheme.typography.textStyle,
                color = PlexTheme.colors.textColor,
            )
        }
    }
}
