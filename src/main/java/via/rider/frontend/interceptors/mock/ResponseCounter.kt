/*
 * Counts calls per exact URL string and uses that count to pick canned responses in round-robin
 * order.
 */
package via.rider.frontend.interceptors.mock

import androidx.compose.runtime.internal.StabilityInferred
import java.util.HashMap

@StabilityInferred(parameters = 0)
class ResponseCounter {
    private val callsPerApi = HashMap<String, Int>()

    private fun getCount(url: String) = callsPerApi.getOrDefault(url, 0)

    private fun onCall(url: String) {
        callsPerApi.put(url, callsPerApi.getOrDefault(url, 0) + 1)
    }

    /**
     * Reads the count before incrementing it, so the first call uses index 0. With two responses,
     * calls 1, 2 and 3 get indices 0, 1 and 0. An empty list makes the modulo throw
     * ArithmeticException.
     */
    internal fun getResponseForCount(
        url: String,
        possibleResponses: List<String?>,
    ): String? {
        val numberOfCalls = getCount(url)
        onCall(url)
        return possibleResponses[numberOfCalls % possibleResponses.size]
    }
}
