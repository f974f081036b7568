/*
 * Builds and posts a trip notification with custom collapsed and expanded `RemoteViews`, styled
 * for the current light or dark theme. `show` resolves which info box to display (QR, partial
 * driver, full driver or none) from the ride status and driver details, and binds both layouts
 * with that same choice. It then builds the notification through the injected builder, posts it
 * under `notificationId`, and records an analytics impression. Finally it loads the driver photo
 * into the expanded layout in the background. `lastVisualState` is shared between calls and keeps
 * each impression from being sent twice for the same visual id and status. The constructor creates
 * the channel, so it exists before the first post.
 */
package via.rider.features.live_activity.view_controller

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.NotificationTarget
import hinwech.neumunster.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import via.rider.ViaRiderApplication
import via.rider.activities.MapActivityKt
import via.rider.analytics.UserEngagementTracking
import via.rider.features.live_activity.analytics.LiveActivityImpression
import via.rider.features.live_activity.data.CurrentRideStatuses
import via.rider.features.live_activity.data.TripPushNotificationRideStatus
import via.rider.features.live_activity.ui.TripDetailsNotificationUIModel
import via.rider.util.ThemeUtils
import via.rider.util.getEnglishString

class TripDetailsRemoteViewController(
    private val context: Context,
    private val packageName: String,
    private val notificationManager: NotificationManager,
    private val notificationId: Int,
    private val notificationBuilder: NotificationCompat.Builder
) {
    /**
     * Holds the visual id and the set of statuses already tracked for it. It is reset to null
     * whenever an update arrives with no visual id or no status, so the next impression is always
     * sent.
     */
    private var lastVisualState: CurrentRideStatuses? = null

    /**
     * Only these states have an image view for the driver photo, so `QrVisible` and `Hidden` never
     * trigger an image load.
     */
    private val DRIVER_AND_VAN_STATES = listOf(DriverAndVanState.DriverFull, DriverAndVanState.DriverPartial)

    init {
        // Runs at construction so the channel used by the builder is registered before `show` can
        // post anything.
        createNotificationChannel()
    }

    fun show(data: TripDetailsNotificationUIModel) {
        val collapsedViews = createCollapsedLayout()
        val expandedViews = createExpandedLayout()

        val isDarkTheme = ThemeUtils.isDarkTheme(context)
        // Only on Android 12 (API 31) and lower does the collapsed layout's root get a themed
        // background here. The expanded layout's root never gets one from this class.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {
            collapsedViews.setInt(
                R.id.approvedNotificationLayout,
                "setBackgroundResource",
                getBackgroundColorRes(isDarkTheme)
            )
        }

        // Resolved once and passed to both layouts so the collapsed and expanded views always show
        // the same info box.
        val state = resolveDriverAndVanState(data)

        bindLayout(collapsedViews, isDarkTheme, data, state)
        bindLayout(expandedViews, isDarkTheme, data, state)

        // The builder is a shared field, so each call overwrites the title, text, views and tap
        // intent set by the previous call. This built instance is kept only as the target that
        // Glide later re-notifies.
        val notification = notificationBuilder
            .setContentTitle(data.title)
            .setContentText(data.text)
            .setCustomContentView(collapsedViews)
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .setCustomBigContentView(expandedViews)
            .setContentIntent(createContentIntent(context, data))
            .build()

        // Builds again from the same builder and notifies under `notificationId`, replacing any
        // earlier notification with that id instead of stacking a new one.
        postNotification()

        this.trackImpression(data)

        /*
        * If any driver or van state is active, we should load the driver image
        * */
        if (DRIVER_AND_VAN_STATES.contains(state)) {
            // A null driver model or a null image URL skips loading, so the image view keeps
            // whatever the layout itself defines.
            data.driverDetailsUiModel?.driverImage?.let { driverImageUrl ->
                val driverImageUri = driverImageUrl.toUri()
                this.loadDriverImage(expandedViews, driverImageUri, notification, state)
            }
        }
    }

    /**
     * Tapping opens `MapActivityKt`, and `CLEAR_TOP` with `SINGLE_TOP` hands the intent to an
     * existing instance if one is already in the task. Request code 1 is fixed and
     * `FLAG_UPDATE_CURRENT` is set, so every call reuses one `PendingIntent` and replaces its
     * extras with the latest model.
     */
    fun createContentIntent(
        context: Context,
        tripNotificationUIModel: TripDetailsNotificationUIModel
    ): PendingIntent = Intent(context, MapActivityKt::class.java).apply {
        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        action = Intent.ACTION_ATTACH_DATA
        putExtra("source", "live_activity")
        // The whole UI model travels in the intent, so it must be `Parcelable` or `Serializable`
        // for this `putExtra` overload to compile.
        putExtra("push_ui_model", tripNotificationUIModel)
    }.let {
        PendingIntent.getActivity(
            context,
            1,
            it,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Public, so callers can re-post whatever the builder currently holds without rebinding any
     * views.
     */
    fun postNotification() {
        val notification = notificationBuilder.build()
        notificationManager.notify(notificationId, notification)
    }

    private fun createCollapsedLayout(): RemoteViews {
        return RemoteViews(packageName, R.layout.trip_details_notification_layout_collapsed)
    }

    private fun createExpandedLayout(): RemoteViews {
        return RemoteViews(packageName, R.layout.trip_details_notification_layout_expanded)
    }

    /**
     * Both layouts are created fresh on every `show`, so anything not set here falls back to the
     * layout XML defaults.
     */
    private fun bindLayout(
        customLayout: RemoteViews,
        isDarkTheme: Boolean,
        data: TripDetailsNotificationUIModel,
        state: DriverAndVanState
    ) {
        bindTitleAndSubtitle(customLayout, data, isDarkTheme)
        bindDriverAndVanState(customLayout, data, isDarkTheme, state)
    }

    private fun bindTitleAndSubtitle(
        customLayout: RemoteViews,
        tripNotificationUIModel: TripDetailsNotificationUIModel,
        isDarkTheme: Boolean
    ) {
        customLayout.setTextViewText(io.smooch.ui.R.id.title, tripNotificationUIModel.title)
        customLayout.setTextColor(io.smooch.ui.R.id.title, getTextColor(isDarkTheme))

        customLayout.setTextViewText(R.id.subtitle, tripNotificationUIModel.text)
        customLayout.setTextColor(R.id.subtitle, getInfoColor(isDarkTheme))

        // With no ETA, the dot and ETA view become `INVISIBLE`, which keeps their space in the
        // row. When an ETA is present, the ETA view is not explicitly made visible and relies on
        // its visibility in the layout.
        if (tripNotificationUIModel.eta != null) {
            customLayout.setViewVisibility(R.id.separatingDot, View.VISIBLE)
            customLayout.setTextViewText(R.id.eta, tripNotificationUIModel.eta)
            customLayout.setTextColor(R.id.eta, getInfoColor(isDarkTheme))
        } else {
            customLayout.setViewVisibility(R.id.separatingDot, View.INVISIBLE)
            customLayout.setViewVisibility(R.id.eta, View.INVISIBLE)
        }
    }

    private fun bindDriverAndVanState(
        customLayout: RemoteViews,
        tripNotificationUIModel: TripDetailsNotificationUIModel,
        isDarkTheme: Boolean,
        state: DriverAndVanState
    ) {
        // Every branch sets the visibility of all three boxes, so at most one box is visible after
        // binding.
        when (state) {
            DriverAndVanState.QrVisible -> bindQrState(customLayout, isDarkTheme, tripNotificationUIModel)
            DriverAndVanState.DriverPartial -> bindPartialDriverState(customLayout, isDarkTheme, tripNotificationUIModel)
            DriverAndVanState.DriverFull -> bindDriverState(customLayout, isDarkTheme, tripNotificationUIModel)
            DriverAndVanState.Hidden -> {
                customLayout.setViewVisibility(R.id.driverInfoBoxFull, GONE_VISIBILITY)
                customLayout.setViewVisibility(R.id.qrInfoBox, GONE_VISIBILITY)
                customLayout.setViewVisibility(R.id.driverInfoBoxPartial, GONE_VISIBILITY)
            }
        }
    }

    private fun bindDriverState(
        customLayout: RemoteViews,
        isDarkTheme: Boolean,
        tripNotificationUIModel: TripDetailsNotificationUIModel
    ) {
        customLayout.setViewVisibility(R.id.driverInfoBoxFull, View.VISIBLE)
        customLayout.setViewVisibility(R.id.qrInfoBox, View.GONE)
        customLayout.setViewVisibility(R.id.driverInfoBoxPartial, View.GONE)
        customLayout.setTextViewText(R.id.driverName, tripNotificationUIModel.driverDetailsUiModel?.driverName)
        customLayout.setTextColor(R.id.driverName, getTextColor(isDarkTheme))
        customLayout.setTextViewText(R.id.vanInfo, tripNotificationUIModel.driverDetailsUiModel?.carModel)
        // The non-null check lets `driverDetailsUiModel` smart-cast below. With no plate number,
        // the plate view keeps its layout text and background.
        if (tripNotificationUIModel.driverDetailsUiModel?.plateNumber != null) {
            customLayout.setInt(
                R.id.licensePlateFull,
                "setBackgroundResource",
                getPlateBackgroundRes(isDarkTheme)
            )
            customLayout.setTextViewText(R.id.licensePlateFull, tripNotificationUIModel.driverDetailsUiModel.plateNumber)
            customLayout.setTextColor(R.id.licensePlateFull, getTextColor(isDarkTheme))
        }
        customLayout.setTextColor(R.id.vanInfo, getInfoColor(isDarkTheme))
        customLayout.setInt(
            R.id.driverInfoBoxFull,
            "setBackgroundResource",
            getDriverInfoBackgroundRes(isDarkTheme)
        )
    }

    private fun bindPartialDriverState(
        customLayout: RemoteViews,
        isDarkTheme: Boolean,
        tripNotificationUIModel: TripDetailsNotificationUIModel
    ) {
        customLayout.setViewVisibility(R.id.driverInfoBoxPartial, View.VISIBLE)
        customLayout.setViewVisibility(R.id.driverInfoBoxFull, View.GONE)
        customLayout.setViewVisibility(R.id.qrInfoBox, View.GONE)
        customLayout.setInt(
            R.id.driverInfoBoxPartial,
            "setBackgroundResource",
            getPartialDriverBackgroundRes(isDarkTheme)
        )
        customLayout.setTextViewText(
            R.id.driverNamePartial,
            tripNotificationUIModel.driverDetailsUiModel?.driverName
        )
        customLayout.setTextColor(R.id.driverNamePartial, getTextColor(isDarkTheme))
        // Same rule as the full state: the partial plate is only styled and filled when a plate
        // number exists.
        if (tripNotificationUIModel.driverDetailsUiModel?.plateNumber != null) {
            customLayout.setInt(
                R.id.licensePlatePartial,
                "setBackgroundResource",
                getPlateBackgroundRes(isDarkTheme)
            )
            customLayout.setTextViewText(R.id.licensePlatePartial, tripNotificationUIModel.driverDetailsUiModel.plateNumber)
            customLayout.setTextColor(R.id.licensePlatePartial, getTextColor(isDarkTheme))
        }
        customLayout.setInt(
            R.id.driverInfoBoxPartial,
            "setBackgroundResource",
            getDriverInfoBackgroundRes(isDarkTheme)
        )
    }

    private fun bindQrState(
        customLayout: RemoteViews,
        isDarkTheme: Boolean,
        tripNotificationUIModel: TripDetailsNotificationUIModel
    ) {
        customLayout.setViewVisibility(R.id.qrInfoBox, View.VISIBLE)
        customLayout.setViewVisibility(R.id.driverInfoBoxFull, View.GONE)
        customLayout.setViewVisibility(R.id.driverInfoBoxPartial, View.GONE)
        // Falls back to the plate number when `visualId` is null, and the chosen value is
        // formatted into the vehicle-number string.
        customLayout.setTextViewText(
            R.id.visualId,
            context.getString(
                R.string.push_notification_vehicle_no,
                tripNotificationUIModel.visualId ?: tripNotificationUIModel.driverDetailsUiModel?.plateNumber
            )
        )
        customLayout.setTextColor(
            R.id.visualId, getTextColor(
                isDarkTheme
            )
        )
        // The QR box's plate view is filled only when a plate number exists, even if the line
        // above already used it as the fallback.
        if (tripNotificationUIModel.driverDetailsUiModel?.plateNumber != null) {
            customLayout.setInt(
                R.id.licensePlateQr,
                "setBackgroundResource",
                getPlateBackgroundRes(isDarkTheme)
            )
            customLayout.setTextViewText(R.id.licensePlateQr, tripNotificationUIModel.driverDetailsUiModel.plateNumber)
            customLayout.setTextColor(R.id.licensePlateQr, getTextColor(isDarkTheme))
        }
        customLayout.setInt(
            R.id.qrInfoBox,
            "setBackgroundResource",
            getDriverInfoBackgroundRes(isDarkTheme)
        )
    }

    private fun loadDriverImage(
        customLayout: RemoteViews,
        driverImageUri: Uri,
        notification: Notification,
        driverAndVanState: DriverAndVanState
    ) {
        // Maps the state to the image view that exists for it; any other state yields null and no
        // load is started.
        val driverImageViewId: Int? = when(driverAndVanState) {
            is DriverAndVanState.DriverFull -> R.id.driverImage
            is DriverAndVanState.DriverPartial -> R.id.driverImagePartial
            else -> null
        }
        driverImageViewId?.let {
            // Runs the permission check and Glide request on the IO dispatcher in a new scope
            // created for each call.
            CoroutineScope(Dispatchers.IO).launch {
                // Without the notification permission, nothing is loaded, and the notification
                // keeps its image from the layout.
                if (ContextCompat.checkSelfPermission(
                        context,
                        android.Manifest.permission.POST_NOTIFICATIONS
                    ) != PackageManager.PERMISSION_GRANTED
                ) return@launch
                // The placeholder and error drawable are the same, so a failed download still
                // shows the generic driver icon. `NotificationTarget` puts the bitmap into
                // `customLayout` and re-notifies `notificationId` with the notification built in
                // `show`.
                Glide.with(context)
                    .asBitmap()
                    .load(driverImageUri)
                    .placeholder(R.drawable.ic_driver_plex)
                    .error(R.drawable.ic_driver_plex)
                    .centerCrop()
                    .into(
                        NotificationTarget(
                            context,
                            it,
                            customLayout,
                            notification,
                            notificationId
                        )
                    )
            }
        }
    }

    /*
    * Creates the notification channel for live activity
    * */
    private fun createNotificationChannel() {
        // An existing channel is left untouched, so changes to the name, description or importance
        // here do not reach installs that already have the channel.
        if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                getChannelName(),
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = getChannelDescription()
                setVibrationPattern(longArrayOf(0L))
                // `VISIBILITY_PUBLIC` lets the full notification content appear on the lock
                // screen.
                lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
            }
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Uses the localized channel name, falling back to the English resource when the localized
     * string is empty.
     */
    private fun getChannelName(): String {
        val liveActivityNotificationChannelName =
            ViaRiderApplication.getInstance().getString(R.string.background_notification_name)
        return if (liveActivityNotificationChannelName.isNotEmpty().not())
            ViaRiderApplication.getInstance().getEnglishString(R.string.background_notification_name)
        else
            liveActivityNotificationChannelName
    }

    private fun getChannelDescription(): String {
        return ViaRiderApplication.getInstance().getString(R.string.background_notification_description)
    }

    /**
     * The impression text joins the non-null title, ETA and text with spaces. For example, title
     * "Driver arriving", ETA "5 min" and null text give "Driver arriving 5 min".
     */
    private fun trackImpression(
        data: TripDetailsNotificationUIModel
    ) {
        if (this.isAlreadyShown(data)) return
        // State is updated before the event is sent, so a repeat `show` with the same id and
        // status returns early above.
        this.updateLastVisualState(data)
        val impression = LiveActivityImpression(
            data.riderId,
            data.visualId,
            data.pushNotificationRideStatus,
            data.driverDetailsUiModel?.driverName,
            data.etaTs,
            listOfNotNull(data.title, data.eta, data.text).joinToString(separator = " ")
        )
        UserEngagementTracking.trackEvent(impression)
    }

    /**
     * For visual id "A" with `WAIT_FOR_RIDE`, the state becomes (A, {WAIT_FOR_RIDE}). A later
     * `DRIVER_IS_HERE` for A adds it to the set, and visual id "B" replaces the state with a new
     * set. A null id or null status clears the state.
     */
    private fun updateLastVisualState(tripNotificationUIModel: TripDetailsNotificationUIModel) {
        val status = tripNotificationUIModel.pushNotificationRideStatus

        // When both the stored state and `visualId` are null, this comparison is true, but the
        // `?.` calls do nothing and the method returns with the state still null.
        if (lastVisualState?.rideId == tripNotificationUIModel.visualId && status != null) {
            lastVisualState?.rideStatuses?.add(status)
            return
        }
        val visualId = tripNotificationUIModel.visualId
        if (visualId == null || status == null) {
            lastVisualState = null
            return
        }
        lastVisualState = CurrentRideStatuses(
            rideId = visualId,
            rideStatuses = mutableSetOf(status)
        )
    }

    /**
     * Returns false whenever `lastVisualState` is null, because the null-safe `contains` gives
     * null and is compared to `true`.
     */
    private fun isAlreadyShown(data: TripDetailsNotificationUIModel): Boolean {
        return lastVisualState?.rideId == data.visualId &&
            lastVisualState?.rideStatuses?.contains(data.pushNotificationRideStatus) == true
    }

    /**
     * Only `WAIT_FOR_RIDE` and `DRIVER_IS_HERE` show a box, and `showQr` takes priority over
     * driver details. For example, `DRIVER_IS_HERE` with no QR, driver name "X" and a null car
     * model gives `DriverPartial`. Missing driver details fall through to `DriverFull`.
     */
    private fun resolveDriverAndVanState(tripNotificationUIModel: TripDetailsNotificationUIModel): DriverAndVanState {
        val status = tripNotificationUIModel.pushNotificationRideStatus
        if (status == TripPushNotificationRideStatus.WAIT_FOR_RIDE || status == TripPushNotificationRideStatus.DRIVER_IS_HERE) {
            return if(tripNotificationUIModel.showQr) {
                DriverAndVanState.QrVisible
            } else if (tripNotificationUIModel.driverDetailsUiModel?.driverName != null && tripNotificationUIModel.driverDetailsUiModel.carModel == null) {
                DriverAndVanState.DriverPartial
            } else if (tripNotificationUIModel.driverDetailsUiModel?.driverName != null && tripNotificationUIModel.driverDetailsUiModel.carModel != null) {
                DriverAndVanState.DriverFull
            } else {
                DriverAndVanState.DriverFull
            }
        }
        return DriverAndVanState.Hidden
    }

    // Helper functions for colors
    private fun getColor(resourceId: Int): Int {
        // Resolves the color against this context's current configuration, so it follows the
        // active day or night resources.
        return context.getColor(resourceId)
    }

    /**
     * The info color is used for the subtitle, ETA and car model, while the text color is used for
     * titles, names and plates.
     */
    private fun getInfoColor(isDarkTheme: Boolean): Int {
        return if (isDarkTheme) getColor(R.color.dark_notification_info_color) else getColor(R.color.light_notification_info_color)
    }

    private fun getTextColor(isDarkTheme: Boolean): Int {
        return if (isDarkTheme) getColor(R.color.dark_notification_text_color) else getColor(R.color.light_notification_text_color)
    }

    /**
     * Used for the plate view in all three info boxes.
     */
    private fun getPlateBackgroundRes(isDarkTheme: Boolean) = if (isDarkTheme)
        R.drawable.dark_notification_driver_info_plate_background
    else
        R.drawable.light_notification_driver_info_plate_background

    private fun getPartialDriverBackgroundRes(isDarkTheme: Boolean) = if (isDarkTheme)
        R.drawable.dark_notification_driver_info_background
    else
        R.drawable.light_notification_driver_info_background

    private fun getDriverInfoBackgroundRes(isDarkTheme: Boolean) = if (isDarkTheme)
        R.drawable.dark_notification_driver_info_background
    else
        R.drawable.light_notification_driver_info_background

    /**
     * Returns a color resource, which `setBackgroundResource` on the collapsed root accepts as a
     * plain color background.
     */
    private fun getBackgroundColorRes(isDarkTheme: Boolean) = if (isDarkTheme)
        R.color.dark_notification_background
    else
        R.color.light_notification_background

    companion object {
        /**
         * This fixed id is both checked and created in `createNotificationChannel`, so the channel
         * is registered at most once per install.
         */
        private const val CHANNEL_ID = "live_activity_channel_id"
        private const val GONE_VISIBILITY = View.GONE
    }
}
