package via.rider.features.payment_methods.model

import androidx.annotation.StringRes
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.atom.IconSource
import hinwech.neumunster.R

/** The badge a payment chip shows beside its label, with the chip's icon size and padding. */
data class ChipIconModel(
    val chipIcon: IconSource<*>? = null,
    @StringRes val chipIconContentDescriptionId: Int? = null,
    val iconSize: Dp = 24.dp,
    val verticalPadding: Dp = 4.dp,
) {
    /** The chip badges of a Google Pay method and of any other method. */
    object Defaults {
        fun googlePayIcon(): IconSource<*> = IconSource.IconData(R.drawable.ic_google_pay_24)
        fun googlePayLabel(): Int = R.string.cc_google_pay
        fun defaultIcon(): IconSource<*> = IconSource.IconData(R.drawable.ic_credit_card_24)
        fun defaultLabel(): Int = R.string.cc_credit_card
    }

    companion object {
        val defaults = Defaults
    }
}
