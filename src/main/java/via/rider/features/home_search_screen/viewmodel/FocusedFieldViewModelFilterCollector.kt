/*
 * Forwards each AddressType to the wrapped collector only while the view model's drawer expansion
 * state source reports no current value. Otherwise the value is dropped.
 */
package via.rider.features.home_search_screen.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import via.rider.model.AddressType

internal class FocusedFieldViewModelFilterCollector(
    private val collector: FlowCollector<AddressType>,
    private val viewModel: FocusedFieldViewModel
) : FlowCollector<AddressType> {
    override suspend fun emit(value: AddressType) {
        if (FocusedFieldViewModel.drawerExpansionStateSource(viewModel).current() == null) {
            collector.emit(value)
        }
    }
}
