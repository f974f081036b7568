/*
 * Shows the public transport timetable for one map POI and returns the result to the caller. On
 * first creation, the POI id, origin, destination and pickup flag come from the intent extras;
 * after recreation they come from saved state. The POI itself is looked up among
 * PoiDataRepository's map entities, and the screen finishes if there is no match. fetchTimetable
 * sends a request for the current fromTimestamp on each onResume and whenever the line selection
 * view reports a new start time. Loaded results are displayed, failed ones close the screen, and
 * both are logged to analytics. finishWithResult returns RESULT_OK with the POI's walking time,
 * location and description.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;

import com.google.android.gms.maps.model.LatLng;

import hinwech.neumunster.R;

import via.rider.analytics.logs.trip.publictransport.PoiDetailsImpressionAnalyticsEvent;
import via.rider.analytics.logs.trip.publictransport.PoiViewType;
import via.rider.analytics.logs.trip.publictransport.PublicTransportManualSelectTimeAnalyticsEvent;
import via.rider.analytics.logs.trip.publictransport.PublicTransportTimetableUpdateScheduleAnalyticsEvent;
import via.rider.components.pubtrans.PublicTransportLineSelectionView;
import via.rider.components.pubtrans.interfaces.DateTimeListener;
import via.rider.features.tenant.TenantIdProvider;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.frontend.entity.location.ViaLatLng;
import via.rider.frontend.entity.ride.PublicTransportTimetableItem;
import via.rider.frontend.request.PublicTransportTimetableRequest;
import via.rider.frontend.request.body.TimetableRequestBody;
import via.rider.frontend.response.PublicTransportTimetableResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.repository.PoiDataRepository;
import via.rider.repository.entities.PoiEntity;

public class PublicTransportTimetableActivity extends ToolbarActivity {

    protected static final ViaLogger logger = ViaLogger.getLogger(PublicTransportTimetableActivity.class);
    private PublicTransportLineSelectionView lineSelectionView;
    private View rootView;
    private String poiId;
    private LatLng originLatLng;
    private LatLng destinationLatLng;
    private PoiEntity poi;
    /**
     * fromTimestamp is the start of the shown schedule in epoch milliseconds. previousTimestamp
     * keeps the value from before the latest selection until a successful load has logged the
     * change.
     */
    private Long fromTimestamp;
    private Long previousTimestamp;
    private boolean isPickupTimetable;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_public_transport_timetable;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar_public_transport_timetable;
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public void applyWindowInsets(Insets statusBars) {
        toolbar.setPadding(0, statusBars.top, 0, 0);
        rootView.setPadding(0, 0, 0, statusBars.bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = findViewById(R.id.activityRootView);

        lineSelectionView = findViewById(R.id.view_timetable);

        lineSelectionView.setDateTimeListener(new DateTimeListener() {
            @Override
            public void onTimestampSelected(long fromDate) {
                // The old time is kept so the schedule-change analytics can compare the two, for
                // example 10:00 against 11:30. The timetable is then fetched again for the new
                // time.
                previousTimestamp = fromTimestamp;
                fromTimestamp = fromDate;
                fetchTimetable();
            }

            @Override
            public long getTimestamp() {
                return fromTimestamp;
            }
        });

        // The second argument wires the manual time option to onManualSelectTime. No third
        // listener is set.
        lineSelectionView.setSelectorListeners(new TimetableActivityListener(this), this::onManualSelectTime, null);

        // Saved state takes priority after recreation, so the chosen time and the POI survive it.
        // On first start the time is now. The pickup flag defaults to true in both branches.
        if (savedInstanceState == null) {
            fromTimestamp = System.currentTimeMillis();

            final Intent intent = getIntent();
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    poiId = extras.getString("poi_id", null);
                    originLatLng = extras.getParcelable("origin");
                    destinationLatLng = extras.getParcelable("destination");
                    isPickupTimetable = extras.getBoolean("timetable_pickup", true);
                }
            }
        } else {
            // getLong returns 0 if the key is missing, but onSaveInstanceState always writes it.
            fromTimestamp = savedInstanceState.getLong("timetable_from_timestamp");
            poiId = savedInstanceState.getString("poi_id", null);
            originLatLng = savedInstanceState.getParcelable("origin");
            destinationLatLng = savedInstanceState.getParcelable("destination");
            isPickupTimetable = savedInstanceState.getBoolean("timetable_pickup", true);
        }

        // The POI is the map's one that poi_id names (its external id, as the timetable request
        // sends it). Title, request and result all dereference poi, so the screen finishes without
        // one. The return skips the title.
        poi = findPoi(poiId);
        if (poi == null) {
            logger.warning("PoiEntity is null, finishing PublicTransportTimetableActivity");
            finish();
            return;
        }
        lineSelectionView.setTitle(poi.getDescription());
    }

    @Nullable
    private static PoiEntity findPoi(@Nullable String poiId) {
        if (poiId == null) {
            return null;
        }
        for (PoiEntity entity : PoiDataRepository.INSTANCE.getMapPoiEntities().values()) {
            if (poiId.equals(entity.getExternalId())) {
                return entity;
            }
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen resumes, the timetable is fetched again for the current
        // fromTimestamp.
        fetchTimetable();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("timetable_from_timestamp", fromTimestamp);
        outState.putString("poi_id", poiId);
        outState.putParcelable("origin", originLatLng);
        outState.putParcelable("destination", destinationLatLng);
        outState.putBoolean("timetable_pickup", isPickupTimetable);
    }

    /**
     * poi is dereferenced without a check, so this depends on onCreate having found it. When an
     * item is given, its start and end millis are added; with null, only the walking time,
     * location and description are returned.
     */
    void finishWithResult(@Nullable PublicTransportTimetableItem response) {
        Intent intent = new Intent();

        if(response != null) {
            intent.putExtra("public_transport_ride_timestamp", response.getFromTimestampInMillis());
            intent.putExtra("public_transport_ride_end_timestamp", response.getToTimestampInMillis());
        }

        intent.putExtra("walking_time_to_wlp", poi.getWalkingTimeToWlp());
        intent.putExtra("poi_location", poi.getLatLng());
        intent.putExtra("description", poi.getDescription());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void onTimetableLoaded(PublicTransportTimetableResponse response){
        lineSelectionView.showTimetable(response, fromTimestamp, isPickupTimetable);
        // The impression event counts visible POIs as icon POIs plus text POIs in the visible
        // region; for example, 5 icons and 3 texts give 8.
        AnalyticsEntryPoint.get().analyticsTracker().track(new PoiDetailsImpressionAnalyticsEvent(
                response,
                poi,
                fromTimestamp,
                true,
                null,
                isPickupTimetable,
                null,
                PoiViewType.Routing,
                null,
                PoiDataRepository.INSTANCE.getPoiLocationsInVisibleRegion().size() +
                        PoiDataRepository.INSTANCE.getTextPoiLocationsInVisibleRegion().size()));

        // The schedule-change event is logged only when the time really changed, for example from
        // 1000 to 5000. Comparing with longValue avoids comparing Long identities. Clearing the
        // old value afterwards means a later refetch at the same time, such as in onResume, does
        // not log the change again.
        if (previousTimestamp != null && previousTimestamp.longValue() != fromTimestamp.longValue()) {
            AnalyticsEntryPoint.get().analyticsTracker().track(new PublicTransportTimetableUpdateScheduleAnalyticsEvent(
                    response,
                    poi,
                    true,
                    null,
                    isPickupTimetable,
                    null,
                    previousTimestamp,
                    fromTimestamp
            ));
            previousTimestamp = null;
        }
    }

    private void showTimetableError(APIError error){
        // The dialog's listener logs the failure and then finishes, so a failed load closes the
        // screen once that listener fires.
        showApiError(error, (di, i) -> onTimetableError(error, di, i));
    }

    private void onTimetableError(APIError error, DialogInterface dialogInterface, int i){


        AnalyticsEntryPoint.get().analyticsTracker().track(new PoiDetailsImpressionAnalyticsEvent(
                null,
                poi,
                fromTimestamp,
                false,
                error.getFrontendError(),
                isPickupTimetable,
                null ,
                PoiViewType.Routing,
                null,
                PoiDataRepository.INSTANCE.getPoiLocationsInVisibleRegion().size() +
                        PoiDataRepository.INSTANCE.getTextPoiLocationsInVisibleRegion().size()
        ));

        // The old time is not cleared on this path; finish follows directly.
        if(previousTimestamp != null && previousTimestamp.longValue() != fromTimestamp.longValue()){
            AnalyticsEntryPoint.get().analyticsTracker().track(new PublicTransportTimetableUpdateScheduleAnalyticsEvent(
                    null,
                    poi,
                    false,
                    error.getFrontendError(),
                    isPickupTimetable,
                    null,
                    previousTimestamp,
                    fromTimestamp
            ));
        }

        finish();
    }

    private void onManualSelectTime(View view) {

        // Logs the manual choice, including the request path and the source screen name as plain
        // strings. It then returns only the POI data, with no timetable times.
        AnalyticsEntryPoint.get().analyticsTracker().track(new PublicTransportManualSelectTimeAnalyticsEvent(
                poi,
                fromTimestamp,
                isPickupTimetable,
                null,
                "/public_transit/timetable/get",
                "station_details"));

        finishWithResult(null);
    }

    private void fetchTimetable() {
        // The time title and the loading state update before the request is sent. Each call sends
        // a new request and nothing cancels an earlier one. Origin and destination are converted
        // to ViaLatLng only when present, and the POI's walking time goes along with the start
        // time.
        lineSelectionView.setTimeTitle(fromTimestamp, true);

        lineSelectionView.showLoading();

        new PublicTransportTimetableRequest(new TimetableRequestBody(getCredentials(), new TenantIdProvider(this).getTenantId(),
                getCityId(), poiId,
                                originLatLng != null ? ViaLatLng.fromGoogle(originLatLng) : null,
                                destinationLatLng != null ? ViaLatLng.fromGoogle(destinationLatLng) : null,
                                fromTimestamp, poi.getWalkingTimeToWlp()),
                PublicTransportTimetableActivity.this::onTimetableLoaded,
                PublicTransportTimetableActivity.this::showTimetableError).send();
    }
}
