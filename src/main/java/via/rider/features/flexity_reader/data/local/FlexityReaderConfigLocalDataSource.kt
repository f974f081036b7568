package via.rider.features.flexity_reader.data.local

import dagger.hilt.android.qualifiers.ApplicationContext
import android.content.Context
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import javax.inject.Inject
import via.rider.features.flexity_reader.data.network.model.FlexityReaderConfig
import via.rider.infra.logging.ViaLogger

/** Keeps the last fetched flexity reader config as JSON, so the next start can read it before any fetch. */
class FlexityReaderConfigLocalDataSource @Inject constructor(@ApplicationContext context: Context) {
    private val preferences = context.getSharedPreferences("flexity_reader_config", Context.MODE_PRIVATE)
    private val objectMapper = ObjectMapper().registerKotlinModule()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        .configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE, true)

    fun getStoredConfig(): FlexityReaderConfig? = preferences.getString(KEY, null)?.let {
        runCatching { objectMapper.readValue(it, FlexityReaderConfig::class.java) }
            .onFailure { logger.warning("stored flexity config unreadable", it) }
            .getOrNull()
    }

    fun saveConfig(config: FlexityReaderConfig) {
        preferences.edit().putString(KEY, objectMapper.writeValueAsString(config)).apply()
    }

    private companion object {
        const val KEY = "config"
        val logger: ViaLogger = ViaLogger.getLogger(FlexityReaderConfigLocalDataSource::class.java)
    }
}
