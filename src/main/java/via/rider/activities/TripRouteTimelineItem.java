package via.rider.activities;

/** Entry point of the trip route timeline items, listed on the activity component; no caller reaches a binding through it yet. */
public interface TripRouteTimelineItem {
}
