package via.rider.repository

import kotlinx.coroutines.flow.FlowCollector
import via.rider.account.data_manager.AccountData

/**
 * Custom [FlowCollector] that extracts the nested rider consent status from an [AccountData] flow and emits it to a
 * downstream collector.
 *
 * This collector is used in flow transformations to map from [AccountData] to a more specific value type. It
 * specifically retrieves the rider consent status map located in the account response.
 *
 * This implementation handles null responses or missing consent data gracefully,
 * allowing the flow to continue propagating values.
 *
 */

class RiderConsentStatusCollector<T>(
    private val thisUnsafeFlow: FlowCollector<HashMap<*, *>?>
) : FlowCollector<T> {

    /**
     * Every value is cast to AccountData, so a flow of another type fails here with
     * ClassCastException. A null accountResponse emits null downstream.
     */
    override suspend fun emit(value: T) {
        val retConsent = (value as AccountData).accountResponse?.riderConsent
        thisUnsafeFlow.emit(retConsent)
    }
}
