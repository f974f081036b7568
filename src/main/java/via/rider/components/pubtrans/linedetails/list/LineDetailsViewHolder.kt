/*
 * Fills one stop row and is rebound as rows are recycled, so bind resets every view each time. It
 * sets the stop name, which is bold for the current stop. It sets the departure time, shown as a
 * relative live time or as a planned time with its day. It shows a call-to-action button only on
 * the current stop when text exists. It colors the connecting line and the stop icon with the line
 * color.
 */
package via.rider.components.pubtrans.linedetails.list

import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import hinwech.neumunster.R
import via.rider.activities.multileg.formatTimeWithDay
import via.rider.activities.multileg.getRelativeTime
import via.rider.activities.multileg.setLiveStyle
import via.rider.activities.multileg.setNormalStyle
import via.rider.activities.multileg.MultilegVerticalLineView
import via.rider.components.ButtonClickListener
import via.rider.frontend.entity.ride.LineStop
import via.rider.util.FontUtils
import via.rider.util.TextFormatUtils

/**
 * ViewHolder for the composite recyclerview.
 */
class LineDetailsViewHolder(
    itemView: View,
    val itemClickListener: LineDetailsAdapter.ItemClickListener?
) : RecyclerView.ViewHolder(itemView) {

    private val stopTimeView: TextView = itemView.findViewById(R.id.tvStopTime)
    private val stopNameView: TextView = itemView.findViewById(R.id.tvStopName)
    private val selectStopButton: TextView = itemView.findViewById(R.id.btnSelectStop)
    private val stopImageView: ImageView = itemView.findViewById(R.id.ivStopImageView)
    private val verticalLineView: MultilegVerticalLineView = itemView.findViewById(R.id.verticalLineView)

    /**
     * Binds item to populate the ViewHolder.
     */
    fun bind(
        item: LineStop,
        tzid: String?,
        callToActionButtonText: String?,
        lineColor: String?,
        position: Int
    ) {
        TextFormatUtils.applyText(stopNameView, item.name)

        // The regular typeface is set explicitly so that a recycled row that was the current stop
        // loses its bold.
        stopNameView.typeface = FontUtils.getTypeface(
            stopNameView.context,
            stopNameView.resources.getString(
                if (item.isCurrentStop) R.string.typeface_bold
                else R.string.typeface_regular
            )
        )

        // A null, zero or negative timestamp yields null text, and neither time style is applied.
        val formattedStopTime = item.plannedDepartureTs
            ?.takeIf { it > 0 }
            ?.let { time ->
                if (item.isRealTime == true) {
                    stopTimeView.setLiveStyle()
                    getRelativeTime(time, tzid)
                } else {
                    stopTimeView.setNormalStyle()
                    formatTimeWithDay(time, item.dayOfWeek, tzid)
                }
            }

        TextFormatUtils.applyText(stopTimeView, formattedStopTime)

        // Show button if current stop & CTA text exists
        if (item.isCurrentStop && !callToActionButtonText.isNullOrEmpty()) {
            selectStopButton.text = callToActionButtonText
            selectStopButton.visibility = View.VISIBLE
            // The listener is replaced on every bind and reports the position this row was last
            // bound with.
            selectStopButton.setOnClickListener(object : ButtonClickListener() {
                override fun onButtonClick(v: View) {
                    itemClickListener?.onItemClick(position)
                }
            })
        } else {
            // Hides the button that a recycled current-stop row may still show.
            selectStopButton.visibility = View.GONE
        }

        // A null, empty or unparsable color falls back to colorPrimary. For example, "#FF0000"
        // parses to 0xFFFF0000.
        val color = if (!lineColor.isNullOrEmpty()) {
            try {
                Color.parseColor(lineColor)
            } catch (e: IllegalArgumentException) {
                ContextCompat.getColor(verticalLineView.context, R.color.colorPrimary)
            }
        } else {
            ContextCompat.getColor(verticalLineView.context, R.color.colorPrimary)
        }

        verticalLineView.setLineColor(color)
        verticalLineView.setMode(MultilegVerticalLineView.LineMode.Default)
        verticalLineView.setStrokeWidth(2f)

        if (item.isCurrentStop) {
            stopImageView.setImageResource(R.drawable.ic_current_stop)
            // SRC_IN tints every opaque pixel of the current-stop icon with the line color.
            stopImageView.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        } else {
            stopImageView.setImageResource(R.drawable.ic_line_stop)
            // This gives the complement of the color's bits. For 0xFFFF0000, the Long is -65536,
            // so 0xFFFFFFFF minus it is 0x10000FFFF. After toInt that becomes 0x0000FFFF.
            val invertedColor = 0xFFFFFFFF - color.toLong()
            // The filter multiplies each channel by the complement and then adds the line color.
            // For red, the red channel becomes 0 + 0xFF, while green and blue keep their value
            // plus 0.
            val filter = LightingColorFilter(invertedColor.toInt(), color)
            stopImageView.colorFilter = filter
        }
    }
}
