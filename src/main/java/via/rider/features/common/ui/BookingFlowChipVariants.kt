/*
 * Home screen variants of the booking-flow chip. They draw the same BookingFlowChip as the booking
 * flow screens and differ only in the spoken description, which the caller supplies: the chip
 * clears the semantics of its icon and label, so the description set on the modifier is the only
 * text TalkBack reads.
 */
package via.rider.features.common.ui

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

/**
 * Corner radius of the booking-flow chip as a dp value, for callers that draw around the chip in
 * pixels (the tutorial overlay outline).
 */
@Composable
fun cornerRadius(): Float = BookingFlowChipCornerRadius().value

/**
 * The schedule chip of the home screen.
 *
 * @param text Visible label of the chip.
 * @param tutorialModifier Modifier of the caller, carrying the tutorial outline and test tags.
 * @param selected Whether the chip shows a committed selection.
 * @param semanticsLabel Text read by TalkBack for the whole chip.
 * @param leadingIconRes Leading icon drawable.
 * @param onClick Click handler of the chip.
 */
@Composable
fun bookingFlowChip(
    text: String,
    tutorialModifier: Modifier = Modifier,
    selected: Boolean = false,
    semanticsLabel: String = text,
    @DrawableRes leadingIconRes: Int,
    onClick: () -> Unit,
) {
    BookingFlowChip(
        modifier = tutorialModifier.semantics { contentDescription = semanticsLabel },
        text = text,
        selected = selected,
        icon = leadingIconRes,
        onClick = onClick,
    )
}

/** Booking-flow chip helpers reached through the chip's name. */
object BookingFlowChip {

    /** Same radius as [cornerRadius], in dp. */
    @Composable
    fun cornerRadius(): Float = BookingFlowChipCornerRadius().value

    /**
     * The passengers chip of the home screen: the passenger count as label, never shown selected.
     *
     * @param value Visible label, the passenger count text.
     * @param contentDescription Text read by TalkBack for the whole chip.
     * @param leadingIcon Leading icon drawable.
     * @param onClick Click handler of the chip.
     */
    @Composable
    fun PassengerChip(
        modifier: Modifier = Modifier,
        value: String,
        contentDescription: String = value,
        @DrawableRes leadingIcon: Int,
        onClick: () -> Unit,
    ) {
        BookingFlowChip(
            modifier = modifier.semantics { this.contentDescription = contentDescription },
            text = value,
            icon = leadingIcon,
            onClick = onClick,
        )
    }
}
