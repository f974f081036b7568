package via.rider.features.common.ui.pickup_eta

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle

/**
 * The pickup line in [textStyle], with the first occurrence of [time] inside it drawn in
 * [timeStyle]. When the time does not appear in the text, the whole line keeps [textStyle].
 */
fun buildPickupTimeString(
    text: String,
    time: String,
    textStyle: SpanStyle,
    timeStyle: SpanStyle,
): AnnotatedString = buildAnnotatedString {
    withStyle(textStyle) { append(text) }
    val timeStart = if (time.isEmpty()) -1 else text.indexOf(time)
    if (timeStart >= 0) {
        addStyle(timeStyle, timeStart, timeStart + time.length)
    }
}
