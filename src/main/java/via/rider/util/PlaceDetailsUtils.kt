package via.rider.util

import android.content.Context
import io.reactivex.schedulers.Schedulers
import via.rider.model.SerializableSuggestion

/** Resolves a place suggestion without coordinates through its place id. */
object PlaceDetailsUtils {
    interface PlaceDetailsListener {
        fun onSuccess(suggestion: SerializableSuggestion)

        fun onFailure(throwable: Throwable)
    }

    /**
     * Looks up the place of [suggestion] and hands the listener the suggestion rebuilt from it, keeping the
     * suggestion's name as the first address line. The listener is called on a background thread.
     */
    @JvmStatic
    fun fetchPlaceDetails(context: Context, suggestion: SerializableSuggestion, listener: PlaceDetailsListener) {
        val placeId = suggestion.placeId ?: return
        GooglePlacesManager.getInstance(context).getPlaceAddress(placeId, suggestion.dataSource)
            .subscribeOn(Schedulers.io())
            .subscribe({ address ->
                address.setAddressLine(0, suggestion.serializableFavorite.name)
                listener.onSuccess(SerializableSuggestion(address, placeId, suggestion.dataSource))
            }, listener::onFailure)
    }
}
