/*
 * Holds prebuilt composable lambdas as properties of a singleton object, so each lambda is created
 * once, on first use of the object, and the same instance is reused after that.
 * passengerIconLambda is public and draws the passenger icon. The private lambdas each render
 * SearchingForDriverComposable with fixed sample text and a PaymentMethodUiModel. Together they
 * cover a short title, longer title and destination text, and a booking state that adds a payment
 * chip.
 */
package via.rider.activities.searchingfordriver

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.invisibleToUser
import androidx.compose.ui.semantics.semantics
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.IconSource
import com.pelvevan.design_system.atom.PlexIcon
import hinwech.neumunster.R
import via.rider.features.payment_methods.model.ChipIconModel
import via.rider.features.payment_methods.model.PaymentMethodUiModel

object SearchingForDriverComposableSingletons {
    /**
     * The icon is sized from the theme's icon dimension, and invisibleToUser in its semantics
     * keeps accessibility services such as screen readers from announcing it.
     */
    val passengerIconLambda: @Composable () -> Unit = {
        PlexIcon(
            icon = R.drawable.ic_passenger,
            modifier = Modifier
                .size(AppTheme.dimensions.iconSize)
                .semantics { invisibleToUser() },
        )
    }

    private val searchingTextLambda: @Composable () -> Unit = {
        SearchingForDriverComposable(
            title = "Searching for driver",
            origin = "Somewhere",
            destination = "Somwehere Else",
            subtitle = "X passengers",
            model = PaymentMethodUiModel(
                typeIcon = IconSource.IconData(2131230983),
                label = "PayPal"
            )
        )
    }

    /**
     * Its title and destination strings are longer than the other samples, so rendering it shows
     * how the layout handles text that does not fit on one short line.
     */
    private val longTextLambda: @Composable () -> Unit =
        {
            SearchingForDriverComposable(
                title = "Searching for driver also with a very long text",
                origin = "Somewhere",
                destination = "Somwehere else with a very long character count",
                subtitle = "X passengers",
                model = PaymentMethodUiModel(
                    typeIcon = IconSource.IconData(2131230983),
                    label = "PayPal"
                )
            )
        }

    private val searchingTextAltLambda: @Composable () -> Unit = {
        SearchingForDriverComposable(
            title = "Searching for driver",
            origin = "Somewhere",
            destination = "Somwehere Else",
            subtitle = "X passengers",
            model = PaymentMethodUiModel(
                typeIcon = IconSource.IconData(2131230983),
                label = "PayPal"
            )
        )
    }

    /**
     * Only this sample sets proposalPaymentChipIconModel, built from the ChipIconModel defaults
     * for the Google Pay icon and label; its type icon also comes from a named drawable resource.
     */
    private val bookingTripLambda: @Composable () -> Unit = {
        SearchingForDriverComposable(
            title = "Booking your trip...",
            origin = "123 Main St",
            destination = "456 Oak Ave",
            subtitle = "1 passenger",
            model = PaymentMethodUiModel(
                typeIcon = IconSource.IconData(R.drawable.ic_google_pay_24),
                label = "Mastercard 1234",
                proposalPaymentChipIconModel = ChipIconModel(ChipIconModel.defaults.googlePayIcon(), ChipIconModel.defaults.googlePayLabel())
            )
        )
    }
}
