/*
 * Renders a design-system icon chip with the passenger icon and a one-line label, and builds its
 * spoken description from that label. The description also reflects whether the chip type counts
 * as enabled.
 */
package via.rider.features.common.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import com.pelvevan.design_system.atom.ChipType
import com.pelvevan.design_system.atom.IconSource.IconData
import com.pelvevan.design_system.molecule.PaymentChipComposable
import hinwech.neumunster.R
import via.rider.util.passengers.PassengerLabels

@Composable
fun PassengerChip(
    modifier: Modifier = Modifier,
    chipType: ChipType,
    text: String,
    onClick: () -> Unit = {},
    showChevron: Boolean = true,
) {
    // Only ENABLED and ENABLED_SELECTED count as enabled, and every other chip type passes false
    // to the label helpers.
    val isEnabled = chipType in listOf(ChipType.ENABLED, ChipType.ENABLED_SELECTED)
    val context = LocalContext.current
    // For example, "3" yields 3 and is described as a count, while "2 adults" yields null.
    val passengerCount = text.toIntOrNull()
    // Numeric text is described as a passenger count, anything else as free text.
    val description = if (passengerCount == null) {
        PassengerLabels.appendTalkbackHint(context, text, isEnabled)
    } else {
        PassengerLabels.describeCount(context, passengerCount, isEnabled)
    }
    // The chevron trailing icon appears only when showChevron is true, and the computed
    // description is what accessibility reads instead of the raw text.
    PaymentChipComposable.IconChip(
        modifier = modifier,
        type = chipType,
        icon = IconData(R.drawable.ic_passenger),
        text = text,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        trailingIcon = if (showChevron) R.drawable.ic_basic_arrow_down else null,
        onClick = onClick,
        contentDescription = description,
    )
}
