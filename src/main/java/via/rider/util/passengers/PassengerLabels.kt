/*
 * Builds passenger-count labels: describeCount picks the plural string for the count, then
 * appendTalkbackHint adds the talkback hint after a comma unless active is false.
 */
package via.rider.util.passengers

import android.content.Context
import hinwech.neumunster.R
import kotlin.jvm.JvmStatic

object PassengerLabels {
    @JvmStatic
    fun describeCount(context: Context, passengerCount: Int, active: Boolean = true): String {
        // The count is passed twice: once to choose the plural form, once as the format argument.
        val countText = context.resources.getQuantityString(
            R.plurals.numberOfPassengers, passengerCount, passengerCount
        )
        return appendTalkbackHint(context, countText, active)
    }

    @JvmStatic
    fun appendTalkbackHint(context: Context, passengerCountString: String, active: Boolean = true): String {
        return if (!active) {
            passengerCountString
        } else {
            "$passengerCountString, ${context.resources.getString(R.string.talkback_passenger_chip)}"
        }
    }
}
