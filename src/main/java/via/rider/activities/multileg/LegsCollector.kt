package via.rider.activities.multileg

import kotlinx.coroutines.flow.FlowCollector
import via.rider.statemachine.states.idle.IdleState
import via.statemachine.State

/** Back at an idle trip state there is no journey, so the leg flags of the last one are cleared. */
internal class LegsCollector(private val repository: MultiLegRepository) : FlowCollector<State<*>> {
    override suspend fun emit(value: State<*>) {
        if (value is IdleState<*>) repository.reset()
    }
}
