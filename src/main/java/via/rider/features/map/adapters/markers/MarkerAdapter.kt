package via.rider.features.map.adapters.markers

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import com.google.android.gms.maps.model.Marker
import via.rider.features.map.MapMarker
import via.rider.features.map.adapters.MapAdapter

interface MarkerAdapter<Model : MapMarker> : MapAdapter<Model, Marker> {
    /**
     * Fades alpha from 1 to 0 over 200 ms. The marker stays on the map until the listener removes
     * it when the animation ends.
     */
    fun fadeOutMarker(marker: Marker) {
        val fadeOut: Animator = ObjectAnimator.ofFloat(marker, "alpha", 1f, 0f).apply {
            addListener(
                FadeOutAnimatorListener(marker),
            )
            duration = 200
        }
        fadeOut.start()
    }

    /**
     * By default the marker is removed at once; model is not used here.
     */
    fun removeMarker(
        marker: Marker,
        model: MapMarker,
    ) {
        marker.remove()
    }

    /** The marker shows [model] when it is tagged with a map marker of the same id. */
    fun isSameMarker(model: Model, marker: Marker): Boolean = (marker.tag as? MapMarker)?.id == model.id

    /** Removes the marker once its fade-out animation has ended. */
    class FadeOutAnimatorListener(private val marker: Marker) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            marker.remove()
        }
    }
}
