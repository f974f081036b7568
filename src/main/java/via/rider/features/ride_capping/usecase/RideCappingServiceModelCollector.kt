/*
 * Collects account data and emits a list of ride-capping service models, one for each config
 * sub-service whose id matches the type of an active sub-service on the account. Each model
 * carries the renew label and remaining rides of that sub-service's matching constraint, found
 * through RideCappingServiceConstraintUseCase. Null is emitted when the account has no active
 * sub-services or none of them match.
 */
package via.rider.features.ride_capping.usecase

import kotlinx.coroutines.flow.FlowCollector
import via.rider.account.data_manager.AccountData
import via.rider.features.ride_capping.model.RideCappingIndicatorStateMapper
import via.rider.features.ride_capping.model.RideCappingServiceModel
import via.rider.features.ride_capping.model.formatRenewLabel

/**
 * Sends its results to the collector named upstream and reads the config and constraints through
 * useCase.
 */
class RideCappingServiceModelCollector(private val upstream: FlowCollector<List<RideCappingServiceModel>?>, private val useCase: RideCappingServiceModelProviderUseCase): FlowCollector<AccountData> {
    override suspend fun emit(value: AccountData) {
        val account = value
        val accountResponse = account.value
        val subServices = accountResponse?.activeSubServices ?: emptyList()

        val list = if(subServices.isNotEmpty()) {
            val flexityConfig = useCase.reader.getConfig()
            val detailedSubServices = flexityConfig?.flexityReaderSettings?.detailedSubServices
            // Keeps config sub-services whose id equals the type of some active sub-service; a
            // missing config or list yields null.
            val filteredSubServices = detailedSubServices?.filter { flexitySubService ->
                subServices.any { it.type == flexitySubService.id }
            }
            if(filteredSubServices.isNullOrEmpty()) {
                null
            } else {
                val cappingTypes = flexityConfig?.flexityReaderSettings?.cappingTypes
                // A sub-service without a matching constraint still gets a model, with a null
                // renew label and null remaining rides.
                filteredSubServices.map { item ->
                    useCase.constraint.execute(
                        subServiceId = item.id,
                        riderConstraints = accountResponse?.constraints,
                        filteredCappingTypes = cappingTypes
                    ).let { constraint ->
                        RideCappingServiceModel(
                            subServiceEntity = item,
                            parsedEndDate = constraint?.formatRenewLabel(),
                            remainingRides = constraint?.remainingRides
                        )
                    }
                }
            }
        } else {
            null
        }
        // Emits for every account value, including the null case, so the downstream collector also
        // sees when there is nothing to show.
        upstream.emit(list)
    }
}
