package via.rider.features.common.drawer

/** Button colouring of an announcement: DEFAULT uses the primary colours, IMPORTANT the destructive ones. */
enum class AnnouncementStyle { DEFAULT, IMPORTANT }
