package via.rider.activities;

import via.rider.components.pubtrans.recycler.PublicTransportAdapter;
import via.rider.frontend.entity.ride.PublicTransportTimetableItem;

public final class TimetableActivityListener implements PublicTransportAdapter.ProviderFactory {
    public final PublicTransportTimetableActivity activity;

    /**
     * The activity reference is kept for the adapter's provider lookups.
     */
    public TimetableActivityListener(PublicTransportTimetableActivity activity) {
        this.activity = activity;
    }

    /**
     * A departure picked from the timetable is handed back to the caller of the activity.
     */
    @Override
    public void onItemSelected(PublicTransportTimetableItem item) {
        activity.finishWithResult(item);
    }
}
