/*
 * Immutable value that holds a multileg proposal's identifiers and positions; only proposalId is
 * required, and every other field may be null.
 */
package via.rider.activities.multileg

import via.rider.frontend.entity.intermodal.InterModalData

data class AnalyticsDataForMultileg(
    val proposalId: String,
    val proposalType: String?,
    val requestId: String?,
    val interModalData: InterModalData?,
    val proposalIdNumeric: Long?,
    val proposalPosition: Int?,
    val tripPositionViaExcluded: Int?
)
