/*
 * Injects the concrete messaging service through a Hilt entry point on the singleton component,
 * before the Firebase service runs its own creation.
 */
package via.rider.features.user_engagement.push_notifications

import com.google.firebase.messaging.FirebaseMessagingService
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

/** Injects [ViaFirebaseMessagingService] from the application's graph when the service is created. */
abstract class BaseMessagingService : FirebaseMessagingService() {
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface MessagingServiceInjector {
        fun inject(service: ViaFirebaseMessagingService)
    }

    override fun onCreate() {
        // The cast throws ClassCastException for any subclass other than
        // ViaFirebaseMessagingService.
        EntryPointAccessors.fromApplication(applicationContext, MessagingServiceInjector::class.java)
            .inject(this as ViaFirebaseMessagingService)
        // Members are already injected when the base service starts.
        super.onCreate()
    }
}
