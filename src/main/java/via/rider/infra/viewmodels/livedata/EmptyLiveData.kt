package via.rider.infra.viewmodels.livedata

import androidx.lifecycle.LiveData

/** A LiveData that holds null and never changes. */
class EmptyLiveData<T> private constructor() : LiveData<T>() {
    init {
        postValue(null)
    }

    companion object {
        @JvmStatic
        fun <T> create(): LiveData<T> = EmptyLiveData()
    }
}
