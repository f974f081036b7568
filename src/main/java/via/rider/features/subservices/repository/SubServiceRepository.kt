/*
 * Tracks the rider's selected sub-service and builds SubServiceModel values by joining the
 * account's active sub-services with the detailed sub-services in the Flexity reader config. The
 * selection is stored in SubServiceLocalCache and mirrored in a MutableStateFlow. Reactive flows
 * combine that state with the account and config flows, while the synchronous getters read current
 * values directly. Construction starts a collector in backgroundScope that moves a selection no
 * longer among the active ids to the first active id.
 */
package via.rider.features.subservices.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import via.rider.account.data_manager.AccountManager
import via.rider.features.flexity_reader.domain.FlexityReaderConfigRepository
import via.rider.features.subservices.mapper.SubServiceModelMapper
import via.rider.features.subservices.models.SubServiceModel
import via.rider.frontend.entity.rider.services.AccountSubServiceEntity
import via.rider.frontend.entity.rider.services.FlexitySubServiceEntity
import via.rider.infra.logging.ViaLogger

class SubServiceRepository(
    private val subServiceLocalCache: SubServiceLocalCache,
    private val accountManager: AccountManager,
    private val flexityConfigRepository: FlexityReaderConfigRepository,
    private val subServiceModelMapper: SubServiceModelMapper,
    private val backgroundScope: CoroutineScope
) {
    /**
     * Seeded from the cache at construction, so a stored selection is visible before any
     * selectSubService call.
     */
    private val selectedSubServiceIdState = MutableStateFlow(getSelectedSubServiceId())
    val selectedSubServiceIdFlow: StateFlow<String?> = selectedSubServiceIdState

    /**
     * distinctUntilChanged stops account emissions with an unchanged list from re-running the
     * mappers and the reconciliation collector.
     */
    private val accountSubServices =
        accountManager.accountFlow
            .map { accountData -> accountData.value?.activeSubServices }
            .distinctUntilChanged()

    private val flexitySubServices =
        flexityConfigRepository
            .observeConfig()
            .map { config -> config?.flexityReaderSettings?.detailedSubServices }
            .distinctUntilChanged()

    /**
     * combine emits nothing until the account and config flows have each emitted at least once;
     * the selection state always holds a value.
     */
    val selectedSubServiceFlow: Flow<SubServiceModel?> =
        combine(
            selectedSubServiceIdFlow,
            accountSubServices,
            flexitySubServices,
        ) { selectedId, activeSubServices, flexity ->
            findSelectedSubServiceModel(selectedId, activeSubServices, flexity)
        }.distinctUntilChanged()

    private val availableSubServicesFlow: Flow<List<SubServiceModel>?> =
        combine(
            accountSubServices,
            flexitySubServices,
        ) { activeSubServices, flexity ->
            mapToSubServiceModels(activeSubServices, flexity)
        }.distinctUntilChanged()

    init {
        observeAccountUpdatesForReconciliation()
    }

    private fun getFlexitySubServices(): List<FlexitySubServiceEntity>? {
        val config = flexityConfigRepository.getConfig() ?: return null
        return config.flexityReaderSettings?.detailedSubServices
    }

    private fun mapToSubServiceModels(
        accountModels: List<AccountSubServiceEntity>?,
        allSubServicesData: List<FlexitySubServiceEntity>?,
    ): List<SubServiceModel>? {
        logger.debug("mapAccountModelsToSubServiceModels: accountModels=$accountModels")
        logger.debug("mapAccountModelsToSubServiceModels: allSubServicesData=$allSubServicesData")
        // A null account list gives null, not an empty list. Each account entry is still mapped
        // when no config entry matches its type, and the mapper then receives null.
        return accountModels?.map { subServiceAccountEntity ->
            val flexitySubService =
                allSubServicesData
                    ?.find { subServiceFlexityEntity -> subServiceFlexityEntity.id == subServiceAccountEntity.type }
                    ?: run {
                        logger.warning(
                            "mapAccountModelsToSubServiceModels: could not find flexity entity for subServiceAccountEntity=${subServiceAccountEntity.type}",
                        )
                        null
                    }
            subServiceModelMapper.map(subServiceAccountEntity, flexitySubService)
        }
    }

    private fun findSelectedSubServiceModel(
        selectedId: String?,
        activeSubServices: List<AccountSubServiceEntity>?,
        flexitySubServices: List<FlexitySubServiceEntity>?,
    ): SubServiceModel? {
        // Returns null if there is no selection, no account list, or the selected id is not
        // active. A missing config entry only passes null to the mapper.
        val selectedId = selectedId ?: return null
        val activeSubServices = activeSubServices ?: return null
        val subServiceEntity =
            activeSubServices.firstOrNull { subServiceEntity -> subServiceEntity.type == selectedId }
                ?: return null
        val flexityEntity =
            flexitySubServices?.firstOrNull { flexityEntity -> flexityEntity.id == selectedId }
        return subServiceModelMapper.map(subServiceEntity, flexityEntity)
    }

    /**
     * Null lists are skipped. reconcileSelection reads accountManager.getData() rather than the
     * emitted list, so it works from the manager's current data.
     */
    private fun observeAccountUpdatesForReconciliation() {
        accountSubServices
            .onEach { activeSubServices ->
                if (activeSubServices != null) {
                    val reconciled = reconcileSelection()
                    if (reconciled) {
                        logger.debug("Reconciled subservice selection after account update")
                    }
                }
            }.launchIn(backgroundScope)
    }

    fun clearSelection() {
        // The cache is dropped before null is emitted, so getSelectedSubServiceId already returns
        // the cleared value when collectors react.
        subServiceLocalCache.drop()
        selectedSubServiceIdState.tryEmit(null)
    }

    fun getAccountSubServiceModels(): List<SubServiceModel>? {
        // Unlike availableSubServicesFlow, this reads current snapshots and pulls config through
        // getConfig.
        val accountSubServices = accountManager.getData().value?.activeSubServices
        return mapToSubServiceModels(accountSubServices, getFlexitySubServices())
    }

    fun getAvailableSubServicesFlow(): Flow<List<SubServiceModel>?> = availableSubServicesFlow

    /**
     * Entries with a null type are dropped, and an absent account gives an empty list.
     */
    fun getActiveSubServiceIds(): List<String> =
        accountManager.getData().value
            ?.activeSubServices
            ?.mapNotNull { subServiceAccountEntity -> subServiceAccountEntity.type }
            .orEmpty()

    fun getSelectedSubServiceModel(): SubServiceModel? {
        val accountSubServiceModels = getAccountSubServiceModels() ?: return null
        // Falls back to the cache when the state holds null. The match is made against mapped
        // models, so an id not among the active services yields null.
        val selectedId = selectedSubServiceIdState.value ?: subServiceLocalCache.selectedSubServiceId
        return accountSubServiceModels.find { subServiceModel -> subServiceModel.id == selectedId }
    }

    fun getSelectedSubServiceId(): String? = subServiceLocalCache.selectedSubServiceId

    /**
     * Example: selected "b" with active ["a","c"] selects "a" and returns true. It returns false
     * when nothing is selected, no ids are active, or the selection is still active.
     */
    fun reconcileSelection(): Boolean {
        val selectedId = getSelectedSubServiceId() ?: return false
        val activeIds = getActiveSubServiceIds()
        if (activeIds.isEmpty()) return false

        val isSelectedActive = activeIds.contains(selectedId)
        if (!isSelectedActive) {
            logger.debug("Reconciling stale subservice selection '$selectedId' to '${activeIds.first()}'")
            selectSubService(activeIds.first())
            return true
        }
        return false
    }

    fun selectSubService(subServiceId: String) {
        // The cache is written before the state. Code reacting to the state can then read the same
        // id from getSelectedSubServiceId.
        subServiceLocalCache.selectedSubServiceId = subServiceId
        selectedSubServiceIdState.value = subServiceId
    }

    companion object {
        private val logger = ViaLogger.getLogger(SubServiceRepository::class.java)
    }
}
