/*
 * Drives the delete-account flow for the UI: analytics events, the announcement dialog listener,
 * the deletion request and the configuration refresh that follows it. deleteAccount shows progress
 * and sends the request through DeleteAccountRepository. A non-null response is shown as an
 * announcement and then triggers a rider configuration fetch, whose callbacks hide progress and
 * either save the new configuration or report the error. A failed request hides progress, reports
 * the error and records a failed result. The ProgressViewModel passed in is shared along this
 * whole path, and every tracking event carries the user id read at the moment of tracking.
 */
package via.rider.features.delete_account.viewmodel

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.activities.RiderActivity
import via.rider.dialog.DefaultAnnouncementDialog
import via.rider.features.authentication.domain.GetUserIdUseCase
import via.rider.features.common.usecase.GetRiderConfigurationUseCase
import via.rider.features.common.viewmodel.ProgressViewModel
import via.rider.features.delete_account.analytics.DeleteAccountAnnouncementShownEvent
import via.rider.features.delete_account.analytics.DeleteAccountClickEvent
import via.rider.features.delete_account.analytics.DeleteAccountClickSource
import via.rider.features.delete_account.analytics.DeleteAccountPopupClickAction
import via.rider.features.delete_account.analytics.DeleteAccountPopupClickEvent
import via.rider.features.delete_account.analytics.DeleteAccountPopupResultAction
import via.rider.features.delete_account.analytics.DeleteAccountPopupResultEvent
import via.rider.features.delete_account.analytics.DeleteAccountPopupShownEvent
import via.rider.features.delete_account.repository.DeleteAccountRepository
import via.rider.frontend.response.GetRiderConfigurationResponse
import via.rider.frontend.response.account.DeleteAccountResponse
import via.rider.infra.entity.announcement.Announcement
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.logging.ViaLogger
import via.rider.repository.LocalRiderConfigurationRepositoryEntrypoint
import via.rider.util.AnnouncementHandler

@HiltViewModel
class DeleteAccountViewModel @Inject constructor(
    application: Application,
    private val analyticsService: AnalyticsTracker,
    private val deleteAccountRepository: DeleteAccountRepository,
    private val riderConfigurationUseCase: GetRiderConfigurationUseCase,
    private val getUserIdUseCase: GetUserIdUseCase
) : AndroidViewModel(application) {

    /**
     * Track the result of the delete account popup
     * @param deleteAccountPopupResultAction The action result to track
     * @param didActionSucceed Whether the action was successful
     */
    private fun trackPopupResult(deleteAccountPopupResultAction: DeleteAccountPopupResultAction, didActionSucceed: Boolean) {
        // The event stores whether the action succeeded next to the popup action that produced it;
        // callers in this class pass got_it with true or ok with false.
        analyticsService.track(
            DeleteAccountPopupResultEvent(
                getUserIdUseCase.getUserId(),
                didActionSucceed,
                deleteAccountPopupResultAction
            )
        )
    }

    /**
     * Track delete account announcement shown
     */
    private fun trackAnnouncementShown(announcement: Announcement, didActionSucceed: Boolean) {
        // Identifies the announcement by its body text; only processDeleteAccountResponse calls
        // this, and only with true.
        analyticsService.track(
            DeleteAccountAnnouncementShownEvent(
                getUserIdUseCase.getUserId(),
                announcement.body,
                didActionSucceed
            )
        )
    }

    /**
     * Track delete account click from the profile
     */
    fun trackDeleteAccountClick() {
        // The source is always profile, whichever screen calls this.
        analyticsService.track(
            DeleteAccountClickEvent(
                getUserIdUseCase.getUserId(),
                DeleteAccountClickSource.profile
            )
        )
    }

    /**
     * Track delete account popup action
     * @param announcement The announcement
     * @param action The popup action
     */

    fun trackPopupClick(
        announcement: Announcement,
        action: DeleteAccountPopupClickAction
    ) {
        // The announcement is identified by its body, the same field the shown events use.
        analyticsService.track(
            DeleteAccountPopupClickEvent(
                getUserIdUseCase.getUserId(),
                announcement.body,
                action
            )
        )
    }

    fun trackPopupShown(announcement: Announcement) {
        analyticsService.track(
            DeleteAccountPopupShownEvent(getUserIdUseCase.getUserId(), announcement.body)
        )
    }

    /**
     * True only when both the stored announcements object and its delete-account announcement are
     * non-null; a null announcements object yields false.
     */
    fun hasDeleteAccountAnnouncement(): Boolean {
        val local = LocalRiderConfigurationRepositoryEntrypoint.get()
        val configurationAnnouncements = local.riderConfigurationAnnouncements
        if (configurationAnnouncements != null) {
            val deleteAccountAnnouncement = configurationAnnouncements.deleteAccountAnnouncement
            return deleteAccountAnnouncement != null
        }
        return false
    }

    /**
     * Create dialog click listener based on dialog variant
     * @param context The context
     * @param progressViewModel The progress view model
     * @param announcement The delete account announcement
     * @return The appropriate dialog click listener
     */
    fun createDialogClickListener(
        context: Context,
        progressViewModel: ProgressViewModel,
        announcement: Announcement
    ): DefaultAnnouncementDialog.AnnouncementDialogListener {
        // The listener type depends on the buttons of the stored configuration's announcement, not
        // on the announcement argument, which is only handed to the listener. For example, two or
        // more buttons give a DeleteAccountDialogListener built with this view model. One button,
        // null buttons or no stored announcement fall through to the no-op listener.
        val configurationAnnouncements = LocalRiderConfigurationRepositoryEntrypoint.get().riderConfigurationAnnouncements
        if (configurationAnnouncements != null) {
            val deleteAccountAnnouncement = configurationAnnouncements.deleteAccountAnnouncement
            if (deleteAccountAnnouncement != null) {
                val buttons = deleteAccountAnnouncement.buttons
                if (buttons != null && buttons.size > 1) {
                    return DeleteAccountDialogListener(
                        context,
                        progressViewModel,
                        this,
                        announcement
                    )
                }
            }
        }
        // No-op listener
        return ActionListener {
        }
    }

    /**
     * Requests deletion of the account and handles the response
     */
    fun deleteAccount(context: Context, progressViewModel: ProgressViewModel) {
        // Progress is shown before the request. It is hidden in the configuration callbacks
        // that follow a non-null response, or when the request fails.
        progressViewModel.showProgress()

        deleteAccountRepository.deleteAccount(
            ResponseListener { response ->
                if (response != null) {
                    processDeleteAccountResponse(context, response, progressViewModel)
                }
            },
            ErrorListener { error ->
                progressViewModel.hideProgress()
                // Progress has already been hidden, even for a null error. Only a non-null error
                // is passed to the handler, and that call needs the context to be a RiderActivity.
                if (error != null) {
                    AnnouncementHandler.handleApiError(context as RiderActivity, error)
                }
                // Recorded for every failure, a null error included.
                onDeleteAccountError(this, error)
            }
        )
    }

    private fun processDeleteAccountResponse(
        context: Context,
        deleteAccountResponse: DeleteAccountResponse,
        progressViewModel: ProgressViewModel
    ) {
        // handleAnnouncementWithAccess returns a Boolean, and the shown event is recorded only
        // when it returns true and the response carried an announcement. The ActionListener passed
        // here records a got_it result when invoked. The configuration refresh below runs whether
        // or not the announcement was shown.
        if (AnnouncementHandler.handleAnnouncementWithAccess(
                context as RiderActivity,
                deleteAccountResponse.deleteAccountAnnouncement,
                ActionListener { this.onPopupGotIt(this) },
                null,
                null
            )
        ) {
            if (deleteAccountResponse.deleteAccountAnnouncement != null) {
                trackAnnouncementShown(deleteAccountResponse.deleteAccountAnnouncement, true)
            }
        }

        // Update configuration after successful deletion
        riderConfigurationUseCase.executeWithListeners(
            true,
            ResponseListener { rider ->
                this.handleConfigResponse(progressViewModel, rider)
            },
            ErrorListener { configError ->
                this.handleConfigError(context, progressViewModel, configError)
            },
            true
        )
    }

    private fun onPopupGotIt(viewModel: DeleteAccountViewModel) {
        viewModel.trackPopupResult(DeleteAccountPopupResultAction.got_it, true)
    }

    private fun handleConfigResponse(
        progressViewModel: ProgressViewModel,
        riderConfigurationResponse: GetRiderConfigurationResponse?
    ) {
        // Progress is hidden whether or not a configuration arrived. The store is overwritten only
        // with a non-null response, so a null one keeps the previous configuration.
        progressViewModel.hideProgress()
        if (riderConfigurationResponse != null) {
            LocalRiderConfigurationRepositoryEntrypoint.get().save(riderConfigurationResponse)
        }
    }

    private fun handleConfigError(
        context: Context,
        progressViewModel: ProgressViewModel,
        configError: APIError?
    ) {
        // All three steps run only for a non-null error; with a null error the method returns
        // without hiding progress.
        if (configError != null) {
            AnnouncementHandler.handleApiError(context as RiderActivity, configError)
            progressViewModel.hideProgress()
            logger.warning("Failed to get RiderConfigurationResponse", configError)
        }
    }

    private fun onDeleteAccountError(viewModel: DeleteAccountViewModel, error: APIError?) {
        // The action is ok and success is false for every request failure; the error itself does
        // not go into the event.
        viewModel.trackPopupResult(DeleteAccountPopupResultAction.ok, false)
    }

    companion object {
        /**
         * One logger is shared by all instances, and handleConfigError is its only user.
         */
        private val logger = ViaLogger.getLogger(DeleteAccountViewModel::class.java)
    }
}
