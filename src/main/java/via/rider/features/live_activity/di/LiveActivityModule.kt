/*
 * Hilt module in the singleton component that builds the live-activity notification setup. It
 * provides a NotificationCompat.Builder for CHANNEL_ID with navigation category, public
 * visibility, max priority and a theme accent color. That builder goes into
 * TripDetailsRemoteViewController together with the notification manager, the app package name and
 * the fixed NOTIFICATION_ID. It also provides a plain LiveActivityUseCase.
 */
package via.rider.features.live_activity.di

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.app.NotificationCompat
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import com.pelvevan.design_system.ViaColors
import hinwech.neumunster.R
import via.rider.features.live_activity.usecase.LiveActivityUseCase
import via.rider.features.live_activity.view_controller.TripDetailsRemoteViewController

@Module
@InstallIn(SingletonComponent::class)
class LiveActivityModule {

    /**
     * None of the providers is scoped, so each injection creates a new builder, use case and
     * controller, and each controller gets its own builder.
     */
    @Provides
    fun createNotificationBuilder(@ApplicationContext context: Context,
                                  viaThemeColors: ViaColors
    ): NotificationCompat.Builder {
        return NotificationCompat.Builder(context, CHANNEL_ID).apply {
            setSmallIcon(R.drawable.ic_van_journey)
            setAutoCancel(true) // Dismisses the notification when clicked
            setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE) // Shows the notification immediately.

            setOnlyAlertOnce(false) // So the sound and vibrate, heads-up is played for every update of the notification
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            setPriority(NotificationCompat.PRIORITY_MAX)

            setCategory(NotificationCompat.CATEGORY_NAVIGATION)
            setShowWhen(false)

            // Colorizing is requested only up to Android 12 (S); on later versions only the accent
            // color set below is applied.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {
                setColorized(true)
            }

            // The theme's separator color goes through a Compose Color and is packed into the ARGB
            // int that setColor expects.
            setColor(Color(viaThemeColors.getSeparatorPrimary()).toArgb())
        }
    }

    @Provides
    fun provideLiveActivityUseCase(): LiveActivityUseCase {
        return LiveActivityUseCase()
    }

    @Provides
    fun provideRemoteViewController(
        @ApplicationContext context: Context,
        notificationManager: NotificationManager,
        notificationBuilder: NotificationCompat.Builder
    ): TripDetailsRemoteViewController {
        // Every controller gets the same NOTIFICATION_ID, so all of them point at one notification
        // slot.
        return TripDetailsRemoteViewController(
            context = context,
            packageName = context.packageName,
            notificationManager = notificationManager,
            notificationId = NOTIFICATION_ID,
            notificationBuilder = notificationBuilder
        )
    }

    companion object {
        const val NOTIFICATION_ID = 111
        const val CHANNEL_ID = "live_activity_channel_id"
    }
}
