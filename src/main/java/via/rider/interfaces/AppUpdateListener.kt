package via.rider.interfaces

import com.google.android.play.core.appupdate.AppUpdateInfo

/** Told whether an app update should start, and of which update type. */
interface AppUpdateListener {
    fun startUpdate(appUpdateInfo: AppUpdateInfo, updateType: Int)

    fun onNoUpdate()
}
