package via.rider.features.proposal.usecase

import javax.inject.Inject
import via.rider.features.dialog.ProposalDialogHelper
import via.rider.features.timeslots.viewmodel.HomePrescheduleTimeslotsViewModel
import via.rider.infra.entity.announcement.AnnouncementButtonAction
import via.rider.infra.frontend.error.APIError

/**
 * A proposal error whose announcement offers to schedule the ride instead, or to book it now, opens
 * that offer; true when it did, and the plain error dialog is not needed.
 */
class OnProposalErrorUseCase @Inject constructor(
    private val proposalDialogHelper: ProposalDialogHelper,
) {
    internal fun handle(homePrescheduleTimeslotsViewModel: HomePrescheduleTimeslotsViewModel, apiError: APIError): Boolean {
        val announcement = apiError.announcement ?: return false
        val actions = announcement.buttons.orEmpty().map { it.action }
        return when {
            AnnouncementButtonAction.SCHEDULE_RIDE in actions -> {
                proposalDialogHelper.showScheduleRideAnnouncement(announcement, homePrescheduleTimeslotsViewModel)
                true
            }
            AnnouncementButtonAction.BOOK_NOW in actions -> {
                proposalDialogHelper.showBookNowAnnouncement(announcement, homePrescheduleTimeslotsViewModel)
                true
            }
            else -> false
        }
    }
}
