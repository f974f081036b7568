package via.rider.infra.frontend.repository.core

import androidx.lifecycle.LiveData
import androidx.annotation.WorkerThread

/** The stored side of a NetworkBoundResource: where the last answer is kept and read back. */
interface StorageResourceBinder<ResultType> {
    fun loadPersistent(): LiveData<ResultType>

    @WorkerThread
    fun processResponse(response: ResultType): ResultType = response

    @WorkerThread
    fun saveCallResult(item: ResultType)
}
