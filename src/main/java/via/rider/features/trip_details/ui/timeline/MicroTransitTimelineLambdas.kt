/*
 * Holds fixed Compose content used to render TripRouteMicroTransitTimelineCard with sample trip
 * legs and payment methods. Each private lambda wraps the card in a Box filled with the theme
 * background and aligned top-start. Each builds a leg from TripIconProvider, sometimes with fields
 * overridden through copy, adds a PaymentMethodUiModel and passes a click handler that does
 * nothing. Only durationDisclaimerContent is public; it is a scoped extension that shows the
 * duration disclaimer caption.
 */
package via.rider.features.trip_details.ui.timeline

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.IconSource
import hinwech.neumunster.R
import via.rider.features.payment_methods.model.PaymentMethodUiModel
import via.rider.features.trip_details.model.TripIconProvider
import via.rider.frontend.entity.ride.RideStatus

object MicroTransitTimelineLambdas {

    /**
     * This fixed text replaces the leg's duration in the status and Mastercard samples, so both
     * show the same value whatever the provider leg carries.
     */
    private const val SAMPLE_DURATION = "20 min"

    /**
     * Walk leg paired with a Visa card; the Box background keeps the card on the themed surface
     * instead of whatever sits behind it.
     */
    private val visaCardItemLambda: @Composable () -> Unit = {
        Box(
            modifier = Modifier.background(AppTheme.colors.background),
            contentAlignment = Alignment.TopStart,
        ) {
            TripRouteMicroTransitTimelineCard(
                leg = TripIconProvider.walkLeg(),
                paymentMethodUiModel =
                    PaymentMethodUiModel(
                        typeIcon = IconSource.IconData(R.drawable.ic_credit_card_24),
                        label = "Visa",
                    ),
                onPrimaryAction = ::onVisaItemClick,
            )
        }
    }

    /**
     * Same layout and Visa payment as the walk sample, but driven by the bus leg, so only the
     * leg-specific rendering changes.
     */
    private val visaCardAltItemLambda: @Composable () -> Unit = {
        Box(
            modifier = Modifier.background(AppTheme.colors.background),
            contentAlignment = Alignment.TopStart,
        ) {
            TripRouteMicroTransitTimelineCard(
                leg = TripIconProvider.busLeg(),
                paymentMethodUiModel =
                    PaymentMethodUiModel(
                        typeIcon = IconSource.IconData(R.drawable.ic_credit_card_24),
                        label = "Visa",
                    ),
                onPrimaryAction = ::onVisaAltItemClick,
            )
        }
    }

    /**
     * Train-leg counterpart of the Visa samples, with its own no-op handler.
     */
    private val visaCardVariantLambda: @Composable () -> Unit = {
        Box(
            modifier = Modifier.background(AppTheme.colors.background),
            contentAlignment = Alignment.TopStart,
        ) {
            TripRouteMicroTransitTimelineCard(
                leg = TripIconProvider.trainLeg(),
                paymentMethodUiModel =
                    PaymentMethodUiModel(
                        typeIcon = IconSource.IconData(R.drawable.ic_credit_card_24),
                        label = "Visa",
                    ),
                onPrimaryAction = ::onVisaVariantClick,
            )
        }
    }

    /**
     * The AnimatedVisibilityScope receiver means this can only be invoked inside
     * AnimatedVisibility content, so the caller decides when the disclaimer animates in and out;
     * the text itself uses the secondary colour and caption style.
     */
    val durationDisclaimerContent: @Composable AnimatedVisibilityScope.() -> Unit = {
        Text(
            text = stringResource(R.string.microtransit_duration_disclamer),
            color = AppTheme.colors.textSecondary,
            style = AppTheme.typography.caption,
        )
    }

    /**
     * Renders the same walk leg and Visa payment as visaCardItemLambda; only the click handler
     * reference differs.
     */
    private val visaCardPreviewLambda: @Composable () -> Unit = {
        Box(
            modifier = Modifier.background(AppTheme.colors.background),
            contentAlignment = Alignment.TopStart,
        ) {
            TripRouteMicroTransitTimelineCard(
                leg = TripIconProvider.walkLeg(),
                paymentMethodUiModel =
                    PaymentMethodUiModel(
                        typeIcon = IconSource.IconData(R.drawable.ic_credit_card_24),
                        label = "Visa",
                    ),
                onPrimaryAction = ::onVisaPreviewClick,
            )
        }
    }

    /**
     * Starts from the walk leg and changes only its duration, so any duration-dependent text in
     * the card shows the sample value.
     */
    private val visaCardStatusLambda: @Composable () -> Unit = {
        Box(
            modifier = Modifier.background(AppTheme.colors.background),
            contentAlignment = Alignment.TopStart,
        ) {
            TripRouteMicroTransitTimelineCard(
                leg = TripIconProvider.walkLeg().copy(duration = SAMPLE_DURATION),
                paymentMethodUiModel =
                    PaymentMethodUiModel(
                        typeIcon = IconSource.IconData(R.drawable.ic_credit_card_24),
                        label = "Visa",
                    ),
                onPrimaryAction = ::onStatusItemClick,
            )
        }
    }

    /**
     * The only sample that changes ride state and passenger options, and it uses the Google Pay
     * icon with a different label from the Visa samples.
     */
    private val mastercardItemLambda: @Composable () -> Unit = {
        Box(
            modifier = Modifier.background(AppTheme.colors.background),
            contentAlignment = Alignment.TopStart,
        ) {
            // Copy overrides five fields at once: accepted status, three passengers, passenger and
            // luggage changes allowed, the sample duration, and trip options hidden; all other
            // walk-leg fields stay as provided.
            TripRouteMicroTransitTimelineCard(
                leg =
                    TripIconProvider
                        .walkLeg()
                        .copy(
                            rideState = RideStatus.ACCEPTED,
                            numOfPassengers = 3,
                            allowChangePassengersAndLuggageInWfr = true,
                            duration = SAMPLE_DURATION,
                            allowShowingMicrotransitTripOptions = false,
                        ),
                paymentMethodUiModel =
                    PaymentMethodUiModel(
                        typeIcon = IconSource.IconData(R.drawable.ic_google_pay_24),
                        label = "Mastercard 1234",
                    ),
                onPrimaryAction = ::onMastercardItemClick,
            )
        }
    }

    /**
     * These handlers have empty bodies, so pressing the card's primary action in any sample does
     * nothing.
     */
    private fun onVisaItemClick() {
        /* no-op */
    }

    private fun onVisaAltItemClick() {
        /* no-op */
    }

    private fun onVisaVariantClick() {
        /* no-op */
    }

    private fun onVisaPreviewClick() {
        /* no-op */
    }

    private fun onMastercardItemClick() {
        /* no-op */
    }

    private fun onStatusItemClick() {
        /* no-op */
    }
}
