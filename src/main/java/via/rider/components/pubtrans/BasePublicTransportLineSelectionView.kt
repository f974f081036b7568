/*
 * Abstract line-selection view that formats a departure title with mixed fonts and sizes, lets the
 * user pick a new date and then a time through chained platform dialogs, and shows or hides a
 * loading animation. Subclasses supply the time selector view, the animation view and the time
 * zone ID, and react to state changes through onStateChanged, which setState calls after storing
 * the new state. The DateTimeListener must be set before the time selector is clicked, because the
 * click handler reads the starting timestamp from it and reports the picked value back to it.
 */
package via.rider.components.pubtrans

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.airbnb.lottie.LottieAnimationView
import hinwech.neumunster.R
import java.util.Date
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import via.rider.components.CustomTypefaceSpan
import via.rider.components.pubtrans.interfaces.DateTimeListener
import via.rider.infra.logging.ViaLogger
import via.rider.util.DateUtil
import via.rider.util.FontUtils

/**
 * [LinearLayout] class responsible for showing line selection of public transportation.
 */

abstract class BasePublicTransportLineSelectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr)
{
    /**
     * lateinit: the click handler built by attachTimeClickListener reads and writes through this
     * listener, so setDateTimeListener must run before the first click or the access throws.
     */
    private lateinit var dateTimeListener: DateTimeListener
    private var departureMessage: String = ""

    private var state: PublicTransportLineSelectionViewState? = null

    fun setDateTimeListener(listener: DateTimeListener)
    {
        dateTimeListener = listener
    }

    fun setDepartureMessage(departureMessage: String?)
    {
        // Null is stored as an empty string, so setTimeTitle then shows the date with no prefix.
        this.departureMessage = departureMessage ?: ""
    }

    fun showLoading()
    {
        setState(PublicTransportLineSelectionViewState.Loading)
    }

    abstract fun onStateChanged(state: PublicTransportLineSelectionViewState)

    /**
     * Builds "prefix: date hours" (or "prefix: date") in the subclass's time zone; for example,
     * the message "Departs" with showHours true gives "Departs: " plus the date, a space and the
     * hours. Any exception is logged and leaves the previous title in place.
     */
    open fun setTimeTitle(time: Long, showHours: Boolean)
    {

        try
        {
            val zone = timeZone
            val date = DateUtil.formatDayAndMonth(Date(time), zone, "EEE MMM")
            val hours = DateUtil.formatTimeInZone(time, zone)
            val departure = if (TextUtils.isEmpty(departureMessage))
            {
                ""
            } else
            {
                "$departureMessage: "
            }
            val timeText: String = if (showHours)
            {
                String.format("%s%s %s", departure, date, hours)
            } else
            {
                String.format("%s%s", departure, date)
            }
            val font = SpannableString(timeText)
            font.setSpan(CustomTypefaceSpan(FontUtils.getTypeface(context, R.string.typeface_regular)), 0, departure.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            font.setSpan(AbsoluteSizeSpan(context.resources.getDimensionPixelSize(R.dimen.body1_text_size)), 0, departure.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

            // Bold date
            val dateStart = timeText.indexOf(date)
            // The date is located by searching the built text, and its end marks where the part
            // after the date (the hours, if shown) begins for the spans below.
            val dateEnd = dateStart + date.length
            font.setSpan(CustomTypefaceSpan(FontUtils.getTypeface(context, R.string.typeface_bold)), dateStart, dateEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // This range runs from the date's end to the end of the text; when showHours is false
            // it is empty, and when true the hint-size span set below covers the same range.
            font.setSpan(AbsoluteSizeSpan(context.resources.getDimensionPixelSize(R.dimen.subtitle4_text_size)), dateEnd, timeText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

            if (showHours)
            {
                // Regular, smaller hours
                font.setSpan(CustomTypefaceSpan(FontUtils.getTypeface(context, R.string.typeface_regular)), dateEnd, timeText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                font.setSpan(AbsoluteSizeSpan(context.resources.getDimensionPixelSize(R.dimen.hint_text_size)), dateEnd, timeText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            }
            timeMultilineSelectorView.setTitle(font)
        } catch (exception: Exception)
        {
            logger.warning("Failed to set time", exception)
        }

    }

    fun attachTimeClickListener()
    {
        // Seeds the date picker with the listener's timestamp in the zone. Choosing a date opens a
        // 24-hour time picker seeded with that hour and minute, and only choosing a time reports a
        // new timestamp; cancelling either dialog reports nothing.
        timeMultilineSelectorView.setOnClickListener(View.OnClickListener { view ->
            val zone = DateTimeZone.forID(timeZone)
            val timestamp = dateTimeListener.timestamp
            val time = DateTime(timestamp, zone)

            // Joda months run 1–12 while the platform picker uses 0–11, hence the -1 here and the
            // +1 on the way back; March is 3 in Joda and 2 in the picker.
            DatePickerDialog(view.context, R.style.AppDialogStyle,
                    DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                        val newTime = time.withYear(year)
                                .withMonthOfYear(monthOfYear + 1)
                                .withDayOfMonth(dayOfMonth)
                        TimePickerDialog(view.context, R.style.AppDialogStyle,
                                TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                                    val newTimestamp = newTime
                                            .withHourOfDay(hourOfDay)
                                            .withMinuteOfHour(minute)
                                    // Only the date, hour and minute change; seconds and
                                    // milliseconds are carried over from the original timestamp.
                                    dateTimeListener.onTimestampSelected(newTimestamp.millis)
                                }, newTime.hourOfDay, newTime.minuteOfHour, true)
                                .show()
                    }, time.year, time.monthOfYear - 1, time.dayOfMonth)
                    .show()
        })
    }

    protected fun setLoadingVisible(show: Boolean)
    {
        // GONE frees the layout space, and the animation is cancelled whenever it is hidden.
        lottieAnimationView.visibility = if (show) VISIBLE else GONE
        if (show)
        {
            lottieAnimationView.playAnimation()
        } else
        {
            lottieAnimationView.cancelAnimation()
        }
    }

    protected fun setState(state: PublicTransportLineSelectionViewState)
    {
        this.state = state
        // The state is stored before the subclass is notified; showLoading reaches onStateChanged
        // through this method.
        onStateChanged(state)
    }

    abstract val timeMultilineSelectorView: MultilineSelectorView
    abstract val lottieAnimationView: LottieAnimationView
    /**
     * Nullable; it is passed unchanged to DateUtil in setTimeTitle and to DateTimeZone.forID in
     * the click handler.
     */
    abstract val timeZone: String?

    companion object
    {
        private val logger = ViaLogger.getLogger(BasePublicTransportLineSelectionView::class.java)
    }
}
