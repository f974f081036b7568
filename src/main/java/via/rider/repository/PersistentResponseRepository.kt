package via.rider.repository

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.internal.StabilityInferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Base repository for storing and managing response objects in encrypted preferences.
 *
 */
@StabilityInferred(parameters = 0)
abstract class PersistentResponseRepository<Response>(
    context: Context,
    prefsName: String,
    private val responseKey: String
) : BaseEncryptedRepository(context, prefsName) {

    /**
     * This init runs before _responseFlow is initialized below. The listener body reads the field
     * only when a preference changes, which happens after construction. A write to responseKey
     * re-reads and emits the stored value.
     */
    init {
        registerListener { _, key ->
            if (key == responseKey) {
                _responseFlow.value = getResponse()
            }
        }
    }

    /**
     * Starts with the value already stored, so collectors see persisted data without waiting for a
     * write.
     */
    private val _responseFlow = MutableStateFlow<Response?>(getResponse())

    /**
     * Observable state flow that emits the response when changed.
     */
    val responseFlow: StateFlow<Response?> = _responseFlow

    /**
     * Returns the Class type of the Response for deserialization.
     */
    abstract fun getResponseClass(): Class<Response>

    /**
     * Gets the stored response from encrypted preferences or null if not available.
     */
    open fun getResponse(): Response? {
        return getObject(responseKey, getResponseClass())
    }

    /**
     * Saves the response to encrypted preferences.
     */
    open fun setResponse(value: Response?) {
        saveObject(responseKey, value)
    }

    /**
     * Resets the repository
     */
    fun reset() {
        drop()
    }

    override fun initSharedPreferences(context: Context, prefName: String): SharedPreferences {
        return initEncryptedPreferences(context, prefName)
    }

    /**
     * By default a stored response never expires. Subclasses override this to add an expiry rule.
     */
    open fun isResponseExpired(): Boolean {
        return false
    }
}
