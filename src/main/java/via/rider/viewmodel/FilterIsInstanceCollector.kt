package via.rider.viewmodel

import kotlinx.coroutines.flow.FlowCollector

// Passes on only nulls and generic error wrappers
class FilterIsInstanceCollector<T>(private val downstream: FlowCollector<T>) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        if (value == null || value is InterceptedError.GenericErrorWrapper) {
            // Unchecked cast, so T must accept both null and GenericErrorWrapper.
            downstream.emit(value as T)
        }
    }
}
