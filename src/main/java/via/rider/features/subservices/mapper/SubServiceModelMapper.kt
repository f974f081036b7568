package via.rider.features.subservices.mapper

import via.rider.frontend.entity.rider.services.AccountSubServiceEntity
import via.rider.frontend.entity.rider.services.FlexitySubServiceEntity
import via.rider.features.subservices.models.SubServiceModel

/**
 * The account entry gives the id; texts and icons come from the flexity entry when there is one,
 * else from the account entry.
 */
class SubServiceModelMapper {
    fun map(account: AccountSubServiceEntity, flexity: FlexitySubServiceEntity?): SubServiceModel =
        SubServiceModel(
            id = account.type.orEmpty(),
            title = flexity?.name ?: account.displayName ?: account.name.orEmpty(),
            description = flexity?.description ?: account.description.orEmpty(),
            iconUrl = flexity?.iconUrl ?: account.iconUrl,
            logoUrl = flexity?.logoUrl,
        )
}
