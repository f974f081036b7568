/*
 * Checks for an in-app update through the Play Core update manager and reports the prompt to
 * analytics. checkForUpdate fetches update info asynchronously. On success, handleUpdateInfo
 * starts an immediate update, logs an unsupported flexible one, or tells the listener there is
 * none; on failure, the listener also gets onNoUpdate. checkForInProgressUpdate resumes an update
 * the app had already started. The screen stored by setAccessFromScreen is shared state attached
 * to every impression and action event, so it must be set before tracking or the events report
 * NotAvailable.
 */
package via.rider.model.viewModel

import android.app.Application
import android.content.DialogInterface
import androidx.lifecycle.AndroidViewModel
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import via.analytics.events.EventType
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.analytics.legacy.LegacyAnalyticsEvent
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint
import via.rider.infra.logging.ViaLogger
import via.rider.interfaces.AppUpdateListener

class AppUpdateViewModel(application: Application) : AndroidViewModel(application) {

    private val logger = ViaLogger.getLogger(AppUpdateViewModel::class.java)

    /**
     * Defaults to NotAvailable until setAccessFromScreen runs; both tracking methods read it.
     */
    private var accessFromScreen = AccessFromScreenEnum.NotAvailable

    private val tracker: AnalyticsTracker =
        AnalyticsEntryPoint.get().analyticsTracker()

    /**
     * Sends a navigation event whose only data is the current access-screen value.
     */
    fun trackImpression() {
        val data: MutableMap<String, String> = HashMap()
        data.put("access_from_screen", accessFromScreen.value)
        tracker.track(
            LegacyAnalyticsEvent(
                "force_update_notification_impression",
                EventType.Navigation,
                data
            )
        )
    }

    /**
     * Like the impression event, but adds the action label, for example "cancel" from
     * handleCancelClick.
     */
    fun trackAction(action: String) {
        val data: MutableMap<String, String> = HashMap()
        data.put("action", action)
        data.put("access_from_screen", accessFromScreen.value)

        tracker.track(
            LegacyAnalyticsEvent(
                "force_update_notification_action",
                EventType.Navigation,
                data
            )
        )
    }

    fun setAccessFromScreen(accessFromScreen: AccessFromScreenEnum) {
        this.accessFromScreen = accessFromScreen
    }

    /**
     * Returns at once; the result arrives through the task listeners, which pass this view model
     * explicitly to the private handlers.
     */
    fun checkForUpdate(
        appUpdateManager: AppUpdateManager,
        accessFrom: AccessFromScreenEnum,
        onDialogClickListener: DialogInterface.OnClickListener?,
        onAppUpdateListener: AppUpdateListener
    ) {
        val appUpdateInfoTask = appUpdateManager.getAppUpdateInfo()

        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo: AppUpdateInfo ->
            handleUpdateInfo(
                this,
                accessFrom,
                onDialogClickListener,
                onAppUpdateListener,
                appUpdateInfo
            )
        }.addOnFailureListener { e: Exception ->
            onUpdateFailure(this, onAppUpdateListener, e)
        }
    }

    /**
     * Only success is handled here, so if the lookup fails the listener gets no callback.
     */
    fun checkForInProgressUpdate(
        appUpdateManager: AppUpdateManager,
        onAppUpdateListener: AppUpdateListener
    ) {
        val appUpdateInfoTask = appUpdateManager.getAppUpdateInfo()
        appUpdateInfoTask
            .addOnSuccessListener { appUpdateInfo: AppUpdateInfo ->
                resumeUpdateIfInProgress(
                    onAppUpdateListener,
                    appUpdateInfo
                )
            }
    }

    fun handleUpdateClick(onDialogClickListener: DialogInterface.OnClickListener?) {
        handleDialogClick("update", onDialogClickListener, DialogInterface.BUTTON_POSITIVE)
    }

    fun handleCancelClick(onDialogClickListener: DialogInterface.OnClickListener?) {
        handleDialogClick("cancel", onDialogClickListener, DialogInterface.BUTTON_NEGATIVE)
    }

    /**
     * Tracks the action under the label "update" and forwards BUTTON_NEUTRAL to the listener.
     */
    fun handleLaterClick(onDialogClickListener: DialogInterface.OnClickListener?) {
        handleDialogClick("update", onDialogClickListener, DialogInterface.BUTTON_NEUTRAL)
    }

    private fun handleDialogClick(
        inAppUpdateActionAnalyticsLog: String,
        onDialogClickListener: DialogInterface.OnClickListener?,
        buttonType: Int
    ) {
        trackAction(inAppUpdateActionAnalyticsLog)
        // The click is tracked before the listener runs, and a null listener leaves only the
        // analytics event. The dialog argument is always null, so listeners must not rely on it.
        onDialogClickListener?.onClick(null, buttonType)
    }

    private fun resumeUpdateIfInProgress(
        appUpdateListener: AppUpdateListener,
        appUpdateInfo: AppUpdateInfo
    ) {
        // Only an update the app started and left unfinished is resumed, always as IMMEDIATE; any
        // other state does nothing.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            appUpdateListener.startUpdate(appUpdateInfo, AppUpdateType.IMMEDIATE)
        }
    }

    private fun handleUpdateInfo(
        viewModel: AppUpdateViewModel,
        accessFrom: AccessFromScreenEnum,
        listener: DialogInterface.OnClickListener?,
        appUpdateListener: AppUpdateListener,
        info: AppUpdateInfo
    ) {
        // Any availability other than UPDATE_AVAILABLE, including an update already in progress,
        // goes to the no-update branch.
        val isUpdateAvailable: Boolean = info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE

        if (isUpdateAvailable) {
            // check if immediate is allowed
            if (info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                viewModel.logger.info("IMMEDIATE Update is available")
                // The screen is stored before the impression so that the event carries it. A
                // neutral click is then tracked and forwarded before the immediate update starts.
                viewModel.setAccessFromScreen(accessFrom)
                viewModel.trackImpression()
                viewModel.handleLaterClick(listener)
                appUpdateListener.startUpdate(info, AppUpdateType.IMMEDIATE)
            }
            // doesn't support FLEXIBLE app update at the moment.
            else if (info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                // In this branch the listener gets no callback at all, neither startUpdate nor
                // onNoUpdate.
                viewModel.logger.info("FLEXIBLE Update is available, but not supported yet")
            }
        } else {
            // Handle no update available case
            viewModel.logger.info("Update is not available")
            appUpdateListener.onNoUpdate()
        }
    }

    private fun onUpdateFailure(
        viewModel: AppUpdateViewModel,
        appUpdateListener: AppUpdateListener,
        e: Exception
    ) {
        // Handle failure to check for updates
        viewModel.logger.warning("In App update On Failure Listener called with exception ", e)
        // A failed check gives the listener the same callback as when no update is available.
        appUpdateListener.onNoUpdate()
    }
}
