/*
 * Turns a point of interest's station accessibility status into three LiveData values, the status
 * icon drawable and the visibility of the icon and of the info entry, for a view to observe.
 * bindPoi is the entry point that sets all three, and trackInfoClick sends an analytics event
 * built from the same entity.
 */
package via.rider.features.accessible_poi.viewmodel

import android.view.View
import androidx.annotation.DrawableRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import hinwech.neumunster.R

import via.rider.features.accessible_poi.analytics.StationAccessibilityInfoClick
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint
import via.rider.frontend.entity.location.poi.StationAccessibilityStatus
import via.rider.repository.entities.PoiEntity

class AccessiblePoiViewModel : ViewModel() {
    /**
     * Both visibilities start GONE, so nothing shows until bindPoi receives a known status.
     */
    private val infoVisibility = MutableLiveData(View.GONE)
    private val iconVisibility = MutableLiveData(View.GONE)
    private val iconRes = MutableLiveData(R.drawable.ic_accessible_status)

    fun getIconRes(): LiveData<Int> = iconRes

    fun getIconVisibility(): LiveData<Int> = iconVisibility

    fun getInfoVisibility(): LiveData<Int> = infoVisibility

    private fun hideStatus() {
        iconVisibility.value = View.GONE
        infoVisibility.value = View.GONE
    }

    fun trackInfoClick(poiEntity: PoiEntity?, isOrigin: Boolean) {
        // A null entity still sends the event, with every field null except isOrigin.
        AnalyticsEntryPoint.get().analyticsTracker().track(
            StationAccessibilityInfoClick(
                poiEntity?.description,
                poiEntity?.latitude,
                poiEntity?.longitude,
                poiEntity?.accessibilityURL,
                isOrigin,
                poiEntity?.accessibilityStatus
            )
        )
    }

    fun bindPoi(poiEntity: PoiEntity?) {
        // A null entity or a null or unlisted status falls to else and hides both the icon and the
        // info entry.
        when (poiEntity?.accessibilityStatus) {
            StationAccessibilityStatus.ACCESSIBLE -> {
                showStatusIcon(R.drawable.ic_accessible_status)
                updateInfoVisibility(poiEntity)
            }

            // Partial and no accessibility share the inaccessible icon; for example,
            // PARTIAL_ACCESSIBILITY with a URL shows that icon and the info entry.
            StationAccessibilityStatus.PARTIAL_ACCESSIBILITY,
            StationAccessibilityStatus.NO_ACCESSIBILITY -> {
                showStatusIcon(R.drawable.ic_inaccessible_status)
                updateInfoVisibility(poiEntity)
            }

            else -> {
                hideStatus()
            }
        }
    }

    private fun showStatusIcon(@DrawableRes iconRes: Int) {
        // The parameter shadows the field, so the field needs this.
        this.iconRes.value = iconRes
        iconVisibility.value = View.VISIBLE
    }

    // The info entry is shown only when there is an accessibility URL and the station is not fully accessible.
    private fun updateInfoVisibility(poiEntity: PoiEntity?) {
        // The ACCESSIBLE branch also calls here, but this check always hides the info entry for
        // it.
        if (poiEntity?.accessibilityURL != null && poiEntity.accessibilityStatus != StationAccessibilityStatus.ACCESSIBLE) {
            infoVisibility.value = View.VISIBLE
        } else {
            infoVisibility.value = View.GONE
        }
    }
}
