package via.rider.activities;

import via.rider.components.pubtrans.recycler.PublicTransportAdapter;

public final class TimetableActivityListener implements PublicTransportAdapter.ProviderFactory {
    public final PublicTransportTimetableActivity activity;

    /**
     * The activity reference is kept for the adapter's provider lookups.
     */
    public TimetableActivityListener(PublicTransportTimetableActivity activity) {
        this.activity = activity;
    }
}
