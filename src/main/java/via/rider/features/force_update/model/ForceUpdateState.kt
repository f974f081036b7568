package via.rider.features.force_update.model

/** Whether the app has to be, or is advised to be, updated before the rider goes on. */
sealed class ForceUpdateState
