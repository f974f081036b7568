/*
 * Renders one micro-transit timeline item from fixed inputs: a route model built by
 * TripRouteModelFactory, a card payment method with a resource icon and hard-coded title, and a
 * call-driver callback that does nothing.
 */
package via.rider.features.trip_details.ui.timeline

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.atom.IconSource
import hinwech.neumunster.R
import via.rider.features.payment_methods.model.PaymentMethodUiModel
import via.rider.features.trip_details.model.TripRouteModelFactory

object TripRouteMicroTransitTimelineItemLambda2 {
    @Composable
    fun invoke() {
        // The surface-coloured Box gives the item a themed backdrop, and TopStart pins it to the
        // top start corner, which switches sides under right-to-left layout.
        Box(modifier = Modifier.background(color = PlexTheme.colors.surface), contentAlignment = Alignment.TopStart) {
            TripRouteMicroTransitTimelineCard(
                leg = TripRouteModelFactory.create(),
                paymentMethodUiModel = PaymentMethodUiModel(
                    typeIcon = IconSource.IconData(R.drawable.ic_credit_card_24),
                    label = "Visa",
                ),
                onPrimaryAction = {},
            )

        }
    }
}
