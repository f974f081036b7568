/*
 * Builds a footer from a TripRouteUIModel by stacking a call-to-action button, an optional
 * disclaimer and an optional banner in a padded column. The caller supplies the button's enabled,
 * loading and timer state, and the model supplies only the text, type and extra content. A tap
 * passes the button's own model back through onClick. If the model has no ctaButton, nothing is
 * drawn, even when a banner is present.
 */
package via.rider.features.trip_details.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.atom.CtaButtonDefaults
import com.pelvevan.design_system.atom.PlexCtaButton
import via.rider.features.common.ui.DisclaimerLabel
import via.rider.features.trip_details.model.TripDetailsButtonUiModel
import via.rider.features.trip_details.model.TripRouteUIModel
import via.rider.util.ViewIdUtil

/**
 * This function never reads shouldShowTimer's value; the State object goes straight to
 * PlexCtaButton together with countdownDurationSeconds and progressDuration, which defaults to 1f.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun TripDetailsFooter(
    model: TripRouteUIModel,
    shouldShowTimer: State<Boolean>,
    isButtonLoading: Boolean,
    isButtonEnabled: Boolean,
    countdownDurationSeconds: Int,
    progressDuration: Float = 1f,
    onClick: (TripDetailsButtonUiModel) -> Unit
) {
    // A null ctaButton skips the whole column, so the disclaimer and the banner disappear along
    // with the button.
    model.ctaButton?.let { buttonModel ->
        Column(
            modifier = Modifier
                .background(PlexTheme.colors.background)
                .padding(
                    start = PlexTheme.spacing.large,
                    top = PlexTheme.spacing.xLarge,
                    end = PlexTheme.spacing.large,
                    bottom = PlexTheme.spacing.xxLarge
                ),
            horizontalAlignment = Alignment.Start,
        ) {
            // testTagsAsResourceId exposes the prefixed test tag as a resource id to tools outside
            // Compose, such as UI Automator.
            PlexCtaButton(
                text = buttonModel.buttonText,
                enabled = isButtonEnabled,
                loading = isButtonLoading,
                modifier = Modifier
                    .semantics { testTagsAsResourceId = true }
                    .testTag(ViewIdUtil.addPrefix("bookRideButtonId")),
                contentPadding = PaddingValues(
                    horizontal = PlexTheme.spacing.medium,
                    vertical = PlexTheme.spacing.small
                ),
                isTimerStarted = shouldShowTimer,
                timerDuration = countdownDurationSeconds,
                progress = progressDuration,
                colors = if (buttonModel.type == "CANCEL_RIDE") {
                    // Only the exact, case-sensitive type "CANCEL_RIDE" gets the outlined style.
                    CtaButtonDefaults.industrialOutline()
                } else {
                    // Every other type, including unknown or empty ones, falls back to the primary
                    // style.
                    CtaButtonDefaults.primary()
                },
                onClick = { onClick(buttonModel) }
            )
            val disclaimerUIModel = buttonModel.buttonDisclaimerText
            if (disclaimerUIModel == null) {
                // hide disclaimer
            } else {
                // The transparent background lets the column's background show through, the icon
                // is suppressed, and the xxLarge top padding separates the label from the button.
                DisclaimerLabel(
                    disclaimerLabel = disclaimerUIModel,
                    showIcon = false,
                    backgroundColor = Color.Transparent,
                    contentPadding = PaddingValues(
                        top = PlexTheme.spacing.xxLarge,
                    )
                )
            }
            // The banner is drawn last, below the disclaimer, and only inside the ctaButton
            // branch.
            model.footerBanner?.let { banner ->
                TripDetailsFooterBanner(model = banner)
            }
        }
    }
}
