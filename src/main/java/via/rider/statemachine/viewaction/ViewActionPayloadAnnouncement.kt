package via.rider.statemachine.viewaction

import via.rider.infra.entity.announcement.AnnouncementButtonAction

/**
 * An announcement to show for an error of a ride request, with the event each of its buttons
 * dispatches.
 */
class ViewActionPayloadAnnouncement(
    val error: Throwable?,
    val rideId: Long?,
    val buttons: Map<AnnouncementButtonAction, ButtonViewActionPayload> = emptyMap(),
) {
    /**
     * The error when it is of the class, else null.
     */
    fun <T> getErrorOfType(type: Class<T>): T? = if (type.isInstance(error)) type.cast(error) else null

    /**
     * The mapped error when it is of the class, else the default value.
     */
    fun <T, R> mapErrorOfType(type: Class<T>, mapper: (T) -> R, defaultValue: R): R =
        getErrorOfType(type)?.let(mapper) ?: defaultValue
}
