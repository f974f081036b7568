/*
 * Exposes a request's outcome as LiveData of Resource, built from an optional stored copy and an
 * optional network call that subclasses supply through binders. Construction emits loading at
 * once; with a storage binder it reads stored data first and lets the network binder's shouldFetch
 * decide whether to fetch. A fetch saves the processed response on the disk executor, then reloads
 * storage on the main thread and emits success; without storage the response is emitted directly.
 * Becoming inactive cancels the call by default, and becoming active again can restart the flow.
 */
package via.rider.infra.frontend.repository.core

import androidx.annotation.MainThread
import androidx.annotation.RestrictTo
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.response.BaseResponse
import via.rider.infra.viewmodels.livedata.EmptyLiveData

abstract class NetworkBoundResource<ResultType: BaseResponse> @MainThread constructor(){

    /**
     * Stays null until fetchResource creates a request, so cancelCall and resendCall do nothing
     * before then.
     */
    private var call: BaseRequest<ResultType,*>? = null

    private val result = object : MediatorLiveData<Resource<out ResultType>>() {
        // Records every added source so resendCall can detach all of them before starting over.
        val sources = mutableSetOf<LiveData<*>>()

        override fun <S> addSource(source: LiveData<S>, onChanged: Observer<in S>) {
            super.addSource(source, onChanged)
            sources.add(source)
        }

        override fun onActive() {
            super.onActive()
            resendCall()
        }

        override fun onInactive() {
            cancelCall()
            super.onInactive()
        }
    }

    init
    {
        requestResource()
    }

    private fun fetchResource(
        networkBinder: NetworkResourceBinder<ResultType>?,
        storageBinder: StorageResourceBinder<ResultType>?,
        persistent: LiveData<ResultType>
    )
    {
        networkBinder?.let {
            val request = it.createCall()

            if (request != null) {
                call = request

                if (storageBinder != null) {

                    // While the request runs, stored data keeps arriving as loading.
                    result.addSource(persistent){ data->
                        setValue(Resource.loading(data))
                    }

                    request.send({ it ->
                        val finalResponse =  networkBinder.onFetchSucceed(it!!)

                        // Detached first, so a late stored emission cannot replace the success
                        // that follows.
                        result.removeSource(persistent)

                        // Saving runs off the main thread; the reload and addSource go back to the
                        // main thread, so the success comes from what storage now holds.
                        AppExecutors.diskIO.execute {

                            storageBinder.saveCallResult(storageBinder.processResponse(finalResponse))

                            AppExecutors.mainThread.execute {

                                val newSource = storageBinder.loadPersistent()

                                result.addSource(newSource){ updatedData ->
                                    setValue(Resource.success(updatedData))
                                }

                            }
                        }

                    },{ t->

                        val newErr = networkBinder.onFetchFailed(t!!)

                        // The source is removed before being added again because MediatorLiveData
                        // rejects re-adding a source with a different observer.
                        result.removeSource(persistent)

                        result.addSource(persistent){ data->
                            setValue(Resource.error(newErr,data))
                        }

                    })
                } else {

                    request.send({ it ->

                        val newData =  networkBinder.onFetchSucceed(it!!)

                        setValue(Resource.success(newData))

                    }, { t->

                        val newErr = networkBinder.onFetchFailed(t!!)

                        setValue(Resource.error(newErr,null))

                    })
                }
            }
        }
    }

    private fun requestResource()
    {
        result.setValue(Resource.loading(null))

        val networkBinder = getNetworkBinder()
        val storageBinder = getStorageBinder()

        if (storageBinder!=null)
        {
            val persistent = storageBinder.loadPersistent()

            // Reacts to the first stored value only: the source is removed at once, and a null
            // shouldFetch (no network binder) counts as false.
            result.addSource(persistent){ data->

                result.removeSource(persistent)

                val shouldFetch =  networkBinder?.shouldFetch(data)

                if (shouldFetch == true)
                    fetchResource(networkBinder,storageBinder,persistent)
                else
                    result.addSource(persistent){newData->
                        setValue(Resource.success(newData))
                    }

            }
        }else if (networkBinder!=null)
        {
            // Without storage, the empty LiveData only fills the parameter.
            fetchResource(networkBinder,storageBinder, EmptyLiveData.create())
        }
    }

    open val resendWhenActive:Boolean
        get() = false

    open val cancelWhenInactive:Boolean
        get() = true

    @MainThread
    private fun setValue(newValue: Resource<out ResultType>) {
        // Resource is a data class, so an equal value, such as a repeated loading with the same
        // data, is not emitted again.
        if (result.value != newValue) {
            result.value = newValue
        }
    }

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    protected open fun getNetworkBinder():NetworkResourceBinder<ResultType>?
    {
        return null
    }

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    protected open fun getStorageBinder() : StorageResourceBinder<ResultType>?
    {
        return null
    }

    // Re-requests only when resending is enabled and the previous call was cancelled
    fun resendCall(): BaseRequest<ResultType, *>? {
        // Resends only when resendWhenActive is true (false by default) and the last call was
        // cancelled; it then clears every source and restarts from loading.
        return call?.takeIf { resendWhenActive && it.isCancelled()  }?.also {
            result.sources.toList().forEach { s -> result.removeSource(s) }
            result.sources.clear()
            requestResource()
        }
    }

    fun cancelCall(): Unit? {
        // Returns null when there is no call or cancelling is turned off.
        return call?.takeIf { cancelWhenInactive }?.cancel()
    }

    fun asLiveData() = result as LiveData<Resource<ResultType>>
}
