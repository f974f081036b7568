/*
 * Shows service-area polygon debug info as a centred toast, a notification and a debug log line,
 * but only while a server settings flag is on. The update and setter methods forward polygon data
 * into one PolygonRepository held by this object. The log methods read that data back, format each
 * polygon as id-label and hand the text to showDebugToast. After every display the repository's
 * debug state is reset, so fresh data must come through the update methods before the next log
 * call. The setters store data whether or not the flag is on.
 */
package via.rider.util

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.view.Gravity
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import kotlin.jvm.JvmStatic
import via.rider.ViaRiderApplication
import via.rider.features.permissions.NotificationPermissionChecker
import via.rider.features.service_area.model.ServicePolygon
import via.rider.infra.R
import via.rider.infra.logging.ViaLogger
import via.rider.managers.BaseServerSettings

object ServiceAreaDebugger {
    private const val POLYGONS_INFO_CHANNEL_ID = "example.rider.polygons.info.channel"
    private val logger: ViaLogger = ViaLogger.getLogger(ServiceAreaDebugger::class.java)
    private val polygonRepository: PolygonRepository = PolygonRepository()

    /**
     * The flag is read from the server settings on every call and not cached here, so a change
     * applies to the next log call.
     */
    @JvmStatic
    fun isDebugInfoEnabled(): Boolean {
        return BaseServerSettings.getInstance(ViaRiderApplication.getInstance2())
            .isPermDropoffFirstEnabled
    }

    /**
     * None of these setters check the debug flag; they only forward to the shared repository.
     */
    @JvmStatic
    fun updateServiceAreas(updatedServiceAreas: List<ServicePolygon>) {
        polygonRepository.updateServiceAreas(updatedServiceAreas)
    }

    @JvmStatic
    fun updateContainingPolygons(containingPolygons: List<ServicePolygon>?) {
        polygonRepository.updateContainingPolygons(containingPolygons)
    }

    @JvmStatic
    fun setUseMultipleOriginPolygons(useMultipleOriginPolygons: Boolean) {
        polygonRepository.setUseMultipleOriginPolygons(useMultipleOriginPolygons)
    }

    @JvmStatic
    fun logDestinationPolygons() {
        if (!isDebugInfoEnabled()) {
            return
        }
        val infoBuilder = StringBuilder()
        infoBuilder.append("Destination polygons: ")
        // A null list prints as "[]", while an empty list prints nothing, because joinToString
        // over no items yields an empty string. Example: polygons with id 7 label A and id 9 label
        // B print as "7-A, 9-B".
        infoBuilder.append(polygonRepository.destinationPolygons?.joinToString(", ") {
            "${it.id}-${it.label}"
        } ?: "[]")
        showDebugToast(infoBuilder)
    }

    @JvmStatic
    fun logOriginPolygons() {
        if (!isDebugInfoEnabled()) {
            return
        }
        val infoBuilder = StringBuilder()
        infoBuilder.append("Origin polygons: ")
        infoBuilder.append(
            polygonRepository.destinationPolygons?.joinToString(", ") {
                "${it.id}-${it.label}"
            } ?: "[]"
        )
        infoBuilder.append("\n\n")
        infoBuilder.append("Permitted destination polygons: ")
        infoBuilder.append(
            polygonRepository.getPermittedDestinationPolygons()?.joinToString(", ") {
                "${it.id}-${it.label}"
            } ?: "[]"
        )
        infoBuilder.append("\n\n")
        infoBuilder.append("Is destination polygons aggregated: ")
        // The Boolean is appended as the text true or false.
        infoBuilder.append(polygonRepository.isDestinationAggregated())
        showDebugToast(infoBuilder)
    }

    /**
     * Toast.makeText needs a thread with a Looper, so this path has to run on one, such as the
     * main thread.
     */
    private fun showDebugToast(stringBuilder: StringBuilder) {
        val app = ViaRiderApplication.getInstance2()
        val toast: Toast = Toast.makeText(app, stringBuilder, Toast.LENGTH_LONG)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
        showDebugNotification(stringBuilder)

        logger.debug("Toast: $stringBuilder")

        // The reset runs only after the text has gone to the toast, the notification and the log,
        // so all three show the same state.
        polygonRepository.resetDebugState()
    }

    private fun showDebugNotification(stringBuilder: StringBuilder) {
        val context = ViaRiderApplication.getInstance2().applicationContext
        // On Android 8 and later a notification posted to a channel that does not exist is not
        // shown, so the channel is ensured on every call.
        createInfoChannel(context)
        val notificationBuilder: NotificationCompat.Builder =
            NotificationCompat.Builder(context, POLYGONS_INFO_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_mascot)
                .setContentTitle(context.getString(hinwech.neumunster.R.string.polygons_debug_info_notification_title))
                .setContentText(stringBuilder)
                .setStyle(
                    NotificationCompat.BigTextStyle().bigText(stringBuilder)
                )
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setAutoCancel(true)

        val manager = NotificationManagerCompat.from(context)
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // The permission can only be requested from an activity.
            (context as? Activity)?.let { NotificationPermissionChecker().ensureNotificationsEnabled(it) }
        }
        // The fixed id makes each new debug notification replace the previous one instead of
        // stacking.
        manager.notify(256, notificationBuilder.build())
    }

    /**
     * Creates the channel only when the lookup finds none, so repeated calls do no extra work; the
     * channel is shown under the app name.
     */
    private fun createInfoChannel(context: Context) {
        val manager = context
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationChannel = manager.getNotificationChannel(POLYGONS_INFO_CHANNEL_ID)
        if (notificationChannel == null) {
            logger.debug("MessagingService, create POLYGONS_INFO_CHANNEL_ID notification channel")
            manager.createNotificationChannel(
                NotificationChannel(
                    POLYGONS_INFO_CHANNEL_ID,
                    context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }
    }
}
