package via.rider.features.common.drawer

/** Returned for a shown announcement; it carries no members. */
interface AnnouncementHandle
