/*
 * Hands the sub-service view model's selected sub-service to the interactions view model,
 * suspending for as long as that call runs.
 */
package via.rider.features.home_search_screen

import via.rider.features.home_search_screen.viewmodel.InteractionsViewModel
import via.rider.features.subservices.SubServicesViewModel

suspend fun observeSelectedSubServiceEffect(
    interactionsViewModel: InteractionsViewModel,
    subServicesViewModel: SubServicesViewModel,
) {
    interactionsViewModel.observeSelectedSubService(
        subServicesViewModel.selectedSubService
    )
}
