/*
 * Carries what the remote tickets screen needs: the verification response, which holds the title,
 * url and allowed domains, plus trip identifiers.
 */
package via.rider.features.navigation

import via.rider.activities.tickets.RemoteTicketsStage
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.frontend.response.WebVerificationResponse

/**
 * scheduledForNow has no default and must always be given. requestId and proposalId default to the
 * text "null", not to a null value.
 */
data class RemoteTicketsNavItem(
    val response: WebVerificationResponse,
    val source: AccessFromScreenEnum = AccessFromScreenEnum.NotAvailable,
    val requestId: String? = "null",
    val proposalId: String? = "null",
    val proposalUUID: String? = null,
    val isActive: Boolean? = false,
    val stage: RemoteTicketsStage? = null,
    val showRemoteNavigationBar: Boolean = true,
    val scheduledForNow: Boolean
) : NavigationItem()
