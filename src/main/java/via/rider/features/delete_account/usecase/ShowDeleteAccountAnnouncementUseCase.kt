/*
 * Shows the stored delete-account announcement from the rider configuration and records analytics
 * around it. When that announcement exists, the activity-scoped DeleteAccountViewModel records the
 * click and builds the dialog listener. After the announcement is handed to AnnouncementHandler,
 * the view model records that the popup was shown.
 */
package via.rider.features.delete_account.usecase

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import via.rider.activities.RiderActivity
import via.rider.features.common.viewmodel.ProgressViewModel
import via.rider.features.delete_account.viewmodel.DeleteAccountViewModel
import via.rider.repository.LocalRiderConfigurationRepositoryEntrypoint
import via.rider.util.AnnouncementHandler

class ShowDeleteAccountAnnouncementUseCase {

    /**
     * Does nothing when no delete-account announcement is stored. The context must be a
     * FragmentActivity that is also a RiderActivity, or the casts throw ClassCastException.
     */
    fun showDeleteAccountAnnouncement(context: Context, progressViewModel: ProgressViewModel) {
        val local = LocalRiderConfigurationRepositoryEntrypoint.get()
        val configurationAnnouncements = local.riderConfigurationAnnouncements

        if (configurationAnnouncements != null) {
            val deleteAccountAnnouncement = configurationAnnouncements.deleteAccountAnnouncement
            if (deleteAccountAnnouncement != null) {
                val activity = context as FragmentActivity

                // Scoping to the activity means repeated calls reuse one view model for as long as
                // the activity lives.
                val viewModel = ViewModelProvider(activity).get(DeleteAccountViewModel::class.java)

                viewModel.trackDeleteAccountClick()

                AnnouncementHandler.handleAnnouncementWithAccess(
                    activity as RiderActivity,
                    deleteAccountAnnouncement,
                    viewModel.createDialogClickListener(
                        context,
                        progressViewModel,
                        deleteAccountAnnouncement
                    ),
                    null,
                    null
                )
                // Recorded after the handler call whatever it returns, unlike
                // processDeleteAccountResponse, which tracks only on a true result.
                viewModel.trackPopupShown(deleteAccountAnnouncement)
            }
        }
    }
}
