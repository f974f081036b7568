/*
 * Shows a vertical prompt that asks the user to change settings. Clicking its button opens the app
 * settings when the context is a RiderActivity. The listener is then notified whatever the context
 * type is, or nothing happens if no listener is set.
 */
package via.rider.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import hinwech.neumunster.R
import via.rider.activities.RiderActivity
import via.rider.activities.common.openAppSettings

/**
 * UI, which allows the user to change settings.
 */
class QrChangeSettingsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var qrChangeSettingsListener: Listener? = null

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_qr_scan_change_settings, this, true)
        findViewById<CustomButton>(R.id.changeSettingsButton).setOnClickListener {
            if (context is RiderActivity) {
                context.openAppSettings()
            }
            qrChangeSettingsListener?.onChangeSettings()
        }
    }

    /**
     * Callback that runs after each click on the change-settings button.
     */
    interface Listener {

        fun onChangeSettings()
    }
}
