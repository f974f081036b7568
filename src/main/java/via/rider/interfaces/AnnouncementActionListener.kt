package via.rider.interfaces

import via.rider.infra.entity.announcement.AnnouncementButtonAction

/** Receives the action of the announcement button the rider pressed. */
fun interface AnnouncementActionListener {
    fun onAction(action: AnnouncementButtonAction)

    fun onAnnouncementAction(action: AnnouncementButtonAction) = onAction(action)
}
