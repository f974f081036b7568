package via.rider.model.viewModel

import android.app.Application
import via.rider.activities.RiderActivity
import via.rider.frontend.entity.ride.Error
import via.rider.frontend.entity.weblogin.ExistingRiderAccount
import via.rider.infra.interfaces.ActionCallback

/** The web (SSO) login screen's view model: login errors as announcements, existing-rider login and login analytics. */
class ViewModelKeyMapper(application: Application) : AbstractBaseExternalSignInViewModel(application) {
    fun showErrorAnnouncement(error: Error?, activity: RiderActivity, callback: ActionCallback<Any?>) =
        showLoginError(error, activity, callback)

    fun onExistingRiderLogin(activity: RiderActivity, account: ExistingRiderAccount) = onExistingUser(activity, account)
}
