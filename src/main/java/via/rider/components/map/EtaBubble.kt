package via.rider.components.map

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import via.rider.activities.multileg.TripDetailsViewModel

/**
 * The info window of the live vehicle marker: the latest ETA to the pickup and when it was last
 * updated, read from the trip details view model each time the window is drawn. Without ETA data
 * the map's default window is used.
 */
class EtaBubble(
    private val activity: AppCompatActivity,
    private val tripDetailsViewModel: TripDetailsViewModel,
) : GoogleMap.InfoWindowAdapter {

    override fun getInfoWindow(marker: Marker): View? {
        val data = tripDetailsViewModel.stateLiveData.value ?: return null
        val padding = dp(8f).toInt()
        return LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            background = GradientDrawable().apply {
                cornerRadius = dp(8f)
                setColor(Color.WHITE)
                setStroke(dp(1.5f).toInt(), data.lineColor)
            }
            addView(TextView(activity).apply {
                text = data.latestEta
                setTextColor(Color.BLACK)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                setTypeface(typeface, Typeface.BOLD)
            })
            if (data.lastUpdated.isNotBlank()) {
                addView(TextView(activity).apply {
                    text = data.lastUpdated
                    setTextColor(Color.DKGRAY)
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                })
            }
        }
    }

    override fun getInfoContents(marker: Marker): View? = null

    private fun dp(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.resources.displayMetrics)
}
