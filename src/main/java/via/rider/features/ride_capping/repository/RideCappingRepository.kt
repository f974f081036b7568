/*
 * Saves one ride cap store model per rider as JSON in private shared preferences, and mirrors it
 * in a state flow. The flow starts with the value read at construction. After that it changes only
 * through store, which writes the preferences first and then publishes the new value.
 */
package via.rider.features.ride_capping.repository

import android.app.Application
import android.content.Context
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import via.rider.features.authentication.domain.GetUserIdUseCase
import via.rider.features.ride_capping.model.RideCappingStoreModel

/** The last ride cap constraint the rider has seen, to tell whether the banner needs showing again. */
interface RideCappingRepository {
    val rideCappingStoreModelFlow: Flow<RideCappingStoreModel?>

    fun store(model: RideCappingStoreModel?)
}

/** Keeps the seen constraint per rider in shared preferences. */
data class RideCappingRepositoryImpl(
    private val application: Application,
    private val getUserIdUseCase: GetUserIdUseCase,
) : RideCappingRepository {
    private val preferences = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val mapper = jacksonObjectMapper()
    /**
     * Read once, when the object is built, under the user id of that moment; a later change of
     * user does not reload it.
     */
    private val state = MutableStateFlow(read())

    override val rideCappingStoreModelFlow: Flow<RideCappingStoreModel?> get() = state

    private fun key() = KEY_PREFIX + getUserIdUseCase.getUserId()

    /**
     * A missing key gives null, and so does JSON that no longer parses, instead of throwing.
     */
    private fun read(): RideCappingStoreModel? =
        preferences.getString(key(), null)?.let { runCatching { mapper.readValue<RideCappingStoreModel>(it) }.getOrNull() }

    override fun store(model: RideCappingStoreModel?) {
        preferences.edit().apply {
            // Null removes the rider's entry instead of storing a JSON null. apply writes to disk
            // in the background, while the flow below updates at once.
            if (model == null) remove(key()) else putString(key(), mapper.writeValueAsString(model))
        }.apply()
        state.value = model
    }

    private companion object {
        const val PREFS_NAME = "via.rider.features.ride_capping"
        const val KEY_PREFIX = "ride_capping_store_model_"
    }
}
