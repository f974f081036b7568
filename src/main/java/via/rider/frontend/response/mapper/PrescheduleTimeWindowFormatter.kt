package via.rider.frontend.response.mapper

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import hinwech.neumunster.R
import java.util.Date
import via.rider.ViaRiderApplication
import via.rider.components.CustomTypefaceSpan
import via.rider.frontend.response.PrescheduledRecurringRideResponse
import via.rider.util.DateTimeFormatters
import via.rider.util.DateUtil
import via.rider.util.FontUtils

/**
 * Fills at most one pickup and one dropoff placeholder in the server message, then bolds the
 * inserted date text.
 */
object PrescheduleTimeWindowFormatter {
    // These are the placeholder strings we will be looking for
    private const val PICKUP_TIME_PLACEHOLDER = "{pickup_time}"
    private const val PICKUP_WINDOW_PLACEHOLDER = "{pickup_window}"
    private const val PICKUP_MEDIAN_PLACEHOLDER = "{pickup_median_time}"
    private const val DROPOFF_TIME_PLACEHOLDER = "{dropoff_time}"
    private const val DROPOFF_WINDOW_PLACEHOLDER = "{dropoff_window}"
    private const val DROPOFF_MEDIAN_PLACEHOLDER = "{dropoff_median_time}"
    /**
     * This is a backslash followed by n, two characters, not a real newline.
     */
    private const val LINE_BREAK_PLACEHOLDER = "\\n"

    @JvmStatic
    @JvmOverloads
    fun getTimeWindowSpannableFromPrescheduleResponse(
        response: PrescheduledRecurringRideResponse,
        context: Context = ViaRiderApplication.getInstance()
    ): SpannableString {
            val dateFormat = DateTimeFormatters.dateTimeFormat(context)

        // screen is the string that will display to users
        var screen = response.responseMessage

        // Replace the literal "\n" placeholder with the platform line separator
        if (screen!!.contains(LINE_BREAK_PLACEHOLDER)) {
            screen = screen.replace(
                LINE_BREAK_PLACEHOLDER,
                System.getProperty(LINE_SEPARATOR_SYSTEM_PROPERTY)
            )
        }

        // the pickup text that will be shown in bold
        var pickupDateString = ""
        var foundPickupDateString = false

        // where the chosen pickup placeholder starts, which is where its text will be inserted
        val pickupPlaceholderIndex: Int =
            screen.indexOf(PICKUP_TIME_PLACEHOLDER).takeIf { it >= 0 }
                ?: screen.indexOf(PICKUP_WINDOW_PLACEHOLDER).takeIf { it >= 0 }
                ?: screen.indexOf(PICKUP_MEDIAN_PLACEHOLDER)

        // deal with pickup placeholders first
        if (screen.contains(PICKUP_TIME_PLACEHOLDER)) {
            // if the date is populated, replace placeholder
            if (response.pickupStartTimestamp != null) {
                // Timestamps are in seconds; times 1000L gives the milliseconds Date expects, e.g.
                // 1700000000 becomes 1700000000000.
                pickupDateString =
                    dateFormat.format(Date(response.pickupStartTimestamp * 1000L))
                foundPickupDateString = true
            }
            // With no timestamp the placeholder is removed, and nothing is bolded.
            screen = screen.replace(PICKUP_TIME_PLACEHOLDER, pickupDateString)
        } else if (screen.contains(PICKUP_WINDOW_PLACEHOLDER)) {
            // replace time window if times are populated
            if (response.pickupStartTimestamp != null && response.pickupEndTimestamp != null) {
                val dateRangeThing: String = DateUtil.formatDateRange(context,
                    Date(
                        response.pickupStartTimestamp * 1000L
                    ),
                    Date(response.pickupEndTimestamp * 1000L)
                )
                pickupDateString = dateRangeThing
                foundPickupDateString = true
            }
            screen = screen.replace(PICKUP_WINDOW_PLACEHOLDER, pickupDateString)
        } else if (screen.contains(PICKUP_MEDIAN_PLACEHOLDER)) {
            // replace time placeholder with median time if both window times are populated
            if (response.pickupStartTimestamp != null && response.pickupEndTimestamp != null) {
                // Needs both ends of the window; if either is missing the placeholder is simply
                // removed.
                val medianTimeStamp = DateUtil.getMidpoint(
                    response.pickupStartTimestamp,
                    response.pickupEndTimestamp
                )
                pickupDateString = dateFormat.format(Date(medianTimeStamp * 1000L))
                foundPickupDateString = true
            }
            screen = screen.replace(
                PICKUP_MEDIAN_PLACEHOLDER,
                pickupDateString
            )
        }

        // the dropoff text that will be shown in bold, if found
        var dropoffDateString = ""
        var foundDropoffDateString = false

        // where the chosen dropoff placeholder starts, which is where its text will be inserted
        val dropoffPlaceholderIndex: Int =
            screen.indexOf(DROPOFF_TIME_PLACEHOLDER).takeIf { it >= 0 }
                ?: screen.indexOf(DROPOFF_WINDOW_PLACEHOLDER).takeIf { it >= 0 }
                ?: screen.indexOf(DROPOFF_MEDIAN_PLACEHOLDER)
        val lengthBeforeDropoff = screen.length

        // now do the dropoff placeholders
        if (screen.contains(DROPOFF_TIME_PLACEHOLDER)) {
            // if the date is populated, replace placeholder
            if (response.dropoffStartTimestamp != null) {
                dropoffDateString =
                    dateFormat.format(Date(response.dropoffStartTimestamp * 1000L))
                foundDropoffDateString = true
            }
            screen = screen.replace(DROPOFF_TIME_PLACEHOLDER, dropoffDateString)
        } else if (screen.contains(DROPOFF_WINDOW_PLACEHOLDER)) {
            // replace time window if times are populated
            if (response.dropoffStartTimestamp != null && response.dropoffEndTimestamp != null) {
                val dateRangeThing: String = DateUtil.formatDateRange(context,
                    Date(
                        response.dropoffStartTimestamp * 1000L
                    ),
                    Date(response.dropoffEndTimestamp * 1000L)
                )
                dropoffDateString = dateRangeThing
                foundDropoffDateString = true
            }
            screen = screen.replace(DROPOFF_WINDOW_PLACEHOLDER, dropoffDateString)
        } else if (screen.contains(DROPOFF_MEDIAN_PLACEHOLDER)) {
            // replace time placeholder with median time if both window times are populated
            if (response.dropoffStartTimestamp != null && response.dropoffEndTimestamp != null) {
                val medianTimeStamp = DateUtil.getMidpoint(
                    response.dropoffStartTimestamp,
                    response.dropoffEndTimestamp
                )
                dropoffDateString =
                    dateFormat.format(Date(medianTimeStamp * 1000L))
                foundDropoffDateString = true
            }
            screen = screen.replace(
                DROPOFF_MEDIAN_PLACEHOLDER,
                dropoffDateString
            )
        }

        // we want to bold the date of the pickup time if it's found, but to do that we need to know the index of
        // the first occurence of the substring in the screen string
        val boldedText = SpannableString(screen)
        // bold the pickup date part if it was found
        if (foundPickupDateString) {
            // Starts where the pickup placeholder was, moved by the dropoff text inserted before it.
            val pickupDateStringStartIndex: Int = pickupPlaceholderIndex +
                if (dropoffPlaceholderIndex in 0 until pickupPlaceholderIndex) screen.length - lengthBeforeDropoff else 0
            val pickupDateStringEndIndex = pickupDateStringStartIndex + pickupDateString.length
            // INCLUSIVE_INCLUSIVE means text later inserted at either edge of the span is bolded
            // too.
            boldedText.setSpan(
                CustomTypefaceSpan(
                    FontUtils.getTypeface(
                        context,
                        R.string.typeface_bold
                    )
                ),
                pickupDateStringStartIndex,
                pickupDateStringEndIndex,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        // do the same for the dropoff part if found
        if (foundDropoffDateString) {
            // Starts where the first dropoff placeholder was, so only the inserted dropoff text
            // is bolded.
            val dropoffDateStringStartIndex: Int = dropoffPlaceholderIndex
            val dropoffDateStringEndIndex = dropoffDateStringStartIndex + dropoffDateString.length
            boldedText.setSpan(
                CustomTypefaceSpan(
                    FontUtils.getTypeface(
                        context,
                        R.string.typeface_bold
                    )
                ),
                dropoffDateStringStartIndex,
                dropoffDateStringEndIndex,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }

        return boldedText
    }

    private const val LINE_SEPARATOR_SYSTEM_PROPERTY: String = "line.separator"
}
