package via.rider.features.force_update.use_case

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import via.rider.features.flexity_reader.data.network.model.FlexityReaderConfig
import via.rider.features.force_update.model.ForceUpdateNotRequired
import via.rider.features.force_update.model.ForceUpdateState

/** Holds the force update state of the last flexity config; screens show its dialog. */
class ForceUpdateCheckUseCase(private val forceUpdateStateUseCase: ForceUpdateStateUseCase) {
    private var lastConfig: FlexityReaderConfig? = null
    private val stateFlow = MutableStateFlow<ForceUpdateState>(ForceUpdateNotRequired)
    val state: StateFlow<ForceUpdateState> = stateFlow

    fun checkForceUpdate(config: FlexityReaderConfig?) {
        lastConfig = config
        stateFlow.value = forceUpdateStateUseCase.evaluateForceUpdate(config)
    }

    /** Evaluates the last config again, e.g. after the rider put off a recommended update. */
    fun recheck() = checkForceUpdate(lastConfig)
}
