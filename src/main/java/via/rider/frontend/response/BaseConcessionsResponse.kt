package via.rider.frontend.response

import via.rider.frontend.entity.rider.concessions.ConcessionActivityTitles
import via.rider.frontend.entity.rider.concessions.ConcessionsSettings
import via.rider.infra.frontend.response.BaseResponse

/** What the get and set concessions responses share, so the screen handles either one. */
abstract class BaseConcessionsResponse(
    open val uuid: String?,
    open var concessionsSettings: List<ConcessionsSettings>?,
    open val concessionSuccessMessage: String?,
    open val concessionActivityTitles: ConcessionActivityTitles?,
    open val success: Boolean?,
) : BaseResponse(uuid)
