/*
 * Derives the display values of a vehicle's live-status badge from the trip details view model's
 * state live data. Each getter reads the current value again when called, so results follow the
 * latest posted EtaMarkerData rather than a snapshot. When no value has been posted, the indicator
 * and stale marker are hidden, the colour and icon fall back to grey, and the label and title are
 * null.
 */
package via.rider.viewmodel

import android.content.Context
import android.view.View
import androidx.lifecycle.MutableLiveData
import hinwech.neumunster.R
import via.rider.activities.multileg.TripDetailsViewModel
import via.rider.model.multileg.EtaMarkerData
import via.rider.model.multileg.VehicleLiveDataState

class VehicleLiveStatusHelper(
    private val context: Context,
    private val tripDetailsViewModel: TripDetailsViewModel
) {
    /**
     * Reads through to the trip details view model on every access, so this helper keeps no state
     * of its own.
     */
    private val vehicleLiveData: MutableLiveData<EtaMarkerData>
        get() = tripDetailsViewModel.stateLiveData

    val liveIndicatorVisibility: Int
        get() {
            return if (vehicleLiveData.value == null) View.GONE else View.VISIBLE
        }

    val vehicleLabel: String?
        get() {
            return vehicleLiveData.value?.latestEta
        }

    val statusColor: Int
        get() {
            // Only the Live state gets the positive colour; Stale, any other state and a missing
            // value all get grey.
            val data: VehicleLiveDataState? = vehicleLiveData.value?.vehicleLiveDataState
            return when (data) {
                        VehicleLiveDataState.Live -> context.getColor(R.color.color_variations_positive50)
                        else -> context.getColor(R.color.color_grey60)
                    }
        }

    val vehicleTitle: String?
        get() {
            return vehicleLiveData.value?.lastUpdated
        }

    val staleVisibility: Int
        get() {
            // The local shadows the property and holds a single read of the live data value for
            // this call.
            val vehicleLiveData: EtaMarkerData? = vehicleLiveData.value
            val data: VehicleLiveDataState? = vehicleLiveData?.vehicleLiveDataState
            return when (data) {
                        VehicleLiveDataState.Stale -> View.VISIBLE
                        else -> View.GONE
                    }
        }

    val liveIconRes: Int
        get() {
            val vehicleLiveData: EtaMarkerData? = vehicleLiveData.value
            // Green only for Live; a null value or the Stale state both give the grey icon.
            return (if (vehicleLiveData?.vehicleLiveDataState == VehicleLiveDataState.Live) R.drawable.ic_live_green else R.drawable.ic_live_grey)
        }
}
