package via.rider.features.user_engagement.in_app_messages.domain

import android.app.Application
import com.braze.BrazeActivityLifecycleCallbackListener
import javax.inject.Inject

/** Lets the engagement SDK show its in-app messages over the app's activities. */
class InAppMessagesRegisterUseCase @Inject constructor(private val application: Application) {
    fun register() {
        application.registerActivityLifecycleCallbacks(BrazeActivityLifecycleCallbackListener())
    }
}
