/*
 * Keeps the flexity reader config in memory as a state flow, seeded from local storage when the
 * singleton is built, so callers can read the last known value without a network call.
 * invalidateFlexityConfig fetches a fresh config, then writes it to the state and persists it.
 * Observers of observeConfig see each new value, and later launches start from the saved copy.
 * getConfig and hasConfig only read the current state, and getConfig logs an error whenever it is
 * still null.
 */
package via.rider.features.flexity_reader.domain

import dagger.Lazy
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import via.rider.features.flexity_reader.data.local.FlexityReaderConfigLocalDataSource
import via.rider.features.flexity_reader.data.network.FlexityReaderApi
import via.rider.features.flexity_reader.data.network.model.FlexityReaderConfig
import via.rider.infra.logging.ViaLogger
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FlexityReaderConfigRepository @Inject constructor(
    private val flexityReaderApi: Lazy<FlexityReaderApi>,
    private val flexityStorage: FlexityReaderConfigLocalDataSource,
) {

    /**
     * Storage is read once, at construction. The state stays null until a fetch succeeds if
     * nothing was stored.
     */
    private val configState: MutableStateFlow<FlexityReaderConfig?> =
        MutableStateFlow(
            flexityStorage.getStoredConfig()
        )

    fun getConfig(): FlexityReaderConfig? {
        return configState.value.also { config ->
            if (config == null) {
                logNullConfig()
            }
        }
    }

    suspend fun invalidateFlexityConfig(): Result<FlexityReaderConfig> {
        return runCatching {
            logger.info("invalidating flexity")

            // The API is resolved lazily, on the first invalidation. The state is updated before
            // saveConfig, so a throwing save leaves the new config in memory while the Result
            // reports failure.
            flexityReaderApi.get().getFlexityReaderConfig().also { newFlexityConfig ->
                configState.value = newFlexityConfig
                flexityStorage.saveConfig(newFlexityConfig)
            }
        }.onSuccess {
            logger.info("invalidating flexity success")
        }.onFailure { exception ->
            logger.warning("invalidating flexity failed", exception)
        }
    }


    fun hasConfig(): Boolean {
        return configState.value != null
    }

    fun observeConfig(): Flow<FlexityReaderConfig?> = configState.asStateFlow()

    private fun logNullConfig() {
        logger.error(
            "flexity config is null. should never happen", IllegalStateException("flexity config is null")
        )
    }

    companion object {
        private val logger = ViaLogger.getLogger(FlexityReaderConfigRepository::class.java)
    }
}
