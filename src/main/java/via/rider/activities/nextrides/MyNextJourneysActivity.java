/*
 * Lists the rider's prescheduled recurring series and their rides in a calendar tab, a list tab or
 * both, and lets the rider edit, cancel or view each trip. onCreate binds the views, builds the
 * view model and observes its live data. The rides response then flows through onRidesLoaded into
 * setupAdapter, which creates the adapter on the first response and only updates it after that,
 * while the calendar receives rides through onRidesUpdated. Cancelling is a round trip: the
 * adapter's request goes to the view model, whose posted data opens reason and confirmation
 * dialogs, and the final result removes the ride or series from the adapter. Edit and trip screens
 * are started for a result, which onActivityResult handles; the adapter stays null until the first
 * response, so any date chosen earlier waits in pendingDate.
 */
package via.rider.activities.nextrides;

import javax.inject.Inject;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.graphics.Insets;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import hinwech.neumunster.R;
import kotlin.Unit;

import via.analytics.events.EventType;
import via.rider.ViaRiderApplication;
import via.rider.activities.SchedulePickerActivity;
import via.rider.activities.multileg.MultilegRouteActivity;
import via.rider.adapters.PrescheduledRecurringRidesAdapter;
import via.rider.analytics.UserEngagementTracking;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.analytics.logs.cancellation.CancelAction;
import via.rider.analytics.logs.cancellation.CancelReasonShare;
import via.rider.analytics.logs.cancellation.CancelRideAnalyticsData;
import via.rider.analytics.logs.cancellation.CancellationLogEvent;
import via.rider.analytics.logs.trip.publictransport.PublicTransportShowRideDetailsTapAnalyticsEvent;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.calendar.RidesCalendar;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.eventbus.event.CloseActiveDialogEvent;
import via.rider.eventbus.event.PrescheduledRidesCountEvent;
import via.rider.features.cancellation.CancelReasonType;
import via.rider.features.cancellation.CancellationReasonModel;
import via.rider.features.cancellation.ui.CancelRideDialog;
import via.rider.features.cancellation.ui.CancelSeriesDialog;
import via.rider.features.cancellation.ui.CancellationReasonSelectionDialog;
import via.rider.features.cancellation.ui.RideCancelledSnackBar;
import via.rider.features.dialog.DialogManager;
import via.rider.features.heartbeat.HeartbeatInfoRepository;
import via.rider.features.preschedule_confirmation.ui.DateTimeFormatters2;
import via.rider.features.preschedule_confirmation.ui.PrescheduleConfirmationComposeDialog;
import via.rider.features.preschedule_confirmation.usecase.DateLabelFormatter;
import via.rider.features.preschedule_confirmation.usecase.DateRangeFormatter;
import via.rider.features.trip_details.model.TripDetailsRideType;
import via.rider.frontend.entity.ride.recurring.LegPreview;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeries;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.frontend.response.PrescheduledRecurringRideResponse;
import via.rider.frontend.response.PrescheduledRecurringSeriesRidesResponse;
import via.rider.frontend.response.mapper.PrescheduleTimeWindowFormatter;
import via.rider.features.cancellation.use_case.CancellationReasonsGate;
import via.rider.features.cancellation.usecase.CancelButtonLabelProvider;
import via.rider.common.accessibility.interactors.LoadingAccessibilityAnnouncer;
import via.rider.features.intermodal.model.BaseIntermodalLeg;
import via.rider.features.intermodal.model.IntermodalLegMapper;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.interfaces.DayClickListener;
import via.rider.util.DateUtil;
import via.rider.util.TextFormatUtils;

/**
 * MyNextJourneysActivity shows all prescheduled recurring series.
 */
public class MyNextJourneysActivity extends NextJourneysBaseActivity implements DayClickListener, PrescheduledRecurringRidesAdapter.RideActionsListener {
    private static final ViaLogger LOGGER = ViaLogger.getLogger(MyNextJourneysActivity.class);

    /**
     * Request codes for startActivityForResultWithAnimation. onActivityResult switches on the edit
     * code and the schedule picker code; the view-trip code has no case in this class's switch.
     */
    private static final int EDIT_RECURRING_ITEM = 11;
    private static final int REQUEST_CODE_SCHEDULE_PICKER = 13;
    /**
     * Boolean intent extra read by isDuringProposal. When it is true, the empty state never shows
     * the try-it-out button.
     */
    public static final String IS_DURING_PROPOSAL_EXTRA = "via.rider.activities.MyNextJourneysActivity.IS_DURING_PROPOSAL_EXTRA";
    /**
     * Intent extra holding a date in epoch milliseconds. onCreate turns it into pendingDate and
     * sets hasSetDate, so the calendar and adapter open on that day.
     */
    public static final String SET_DATE_EXTRA = "via.rider.activities.MyNextJourneysActivity.SET_DATE_EXTRA";
    /**
     * Always put as true on the result sent back to the caller, both from onTryItOutClick and
     * after a successful schedule picker result.
     */
    public static final String SET_PICKUP_TIME_EXTRA = "via.rider.activities.MyNextJourneysActivity.SET_PICKUP_TIME_EXTRA";
    /**
     * Result extra from the edit screen, in seconds. A positive value becomes the new selected
     * date after an edit.
     */
    public static final String EXTRA_NEW_OPENING_TIMESLOTS_TS = "via.rider.activities.MyNextJourneysActivity.EXTRA_NEW_OPENING_TIMESLOTS_TS";
    /**
     * Put on the edit intent with the value EXTRA_ORIGIN_EDIT_RIDE, so the schedule picker is
     * opened in its edit-ride mode.
     */
    public static final String EXTRA_ORIGIN = "via.rider.activities.MyNextJourneysActivity.EXTRA_ORIGIN";
    /**
     * Read in initViewModel and passed to the view model as the proposal UUID before the first
     * request is made.
     */
    public static final String ORIGIN_EXTRA = "via.rider.activities.MyNextJourneysActivity.ORIGIN_EXTRA";
    private static final String EXTRA_ORIGIN_EDIT_RIDE = "edit_ride";
    private static final int EDIT_RECURRING_VIEW_TRIP_ITEM = 16;
    private RidesCalendar ridesCalendar;
    private LinearLayout emptyContainer;
    private RecyclerView recyclerView;
    private TabLayout tabLayout;
    private CustomTextView schedulerHeader;
    private CustomTextView schedulerMessage;
    private CustomButton tryItOutButton;
    private CustomTextView toolbarTitle;
    private CustomTextView pricingMessage;
    private View pricingMessageFooter;
    private View pricingMessageShadow;
    private TextView dateLabel;
    private View displayStatusView;
    private TextView firstStatus;
    private TextView secondStatus;
    /**
     * Date to select once it can be applied. It is set from SET_DATE_EXTRA or from an edit result,
     * and cleared only when setupAdapter creates the adapter and hands the date over.
     */
    private Date pendingDate;
    /**
     * True only when the launching intent carried SET_DATE_EXTRA. onRidesUpdated uses it to pass
     * pendingDate to the calendar while no adapter exists yet.
     */
    private boolean hasSetDate;
    /**
     * Id of the tab last shown, -1 before any tab is selected. updateEmptyState treats 1 as the
     * list and any other value, including -1, as the calendar.
     */
    private int selectedTabId = -1;

    @Inject
    protected CancellationReasonsGate cancellationReasonsGate;
    @Inject
    protected HeartbeatInfoRepository heartbeatInfoRepository;
    @Inject
    protected DialogManager dialogManager;

    @Inject
    protected DateLabelFormatter dateLabelFormatter;
    @Inject
    protected DateRangeFormatter dateRangeFormatter;
    @Inject
    LoadingAccessibilityAnnouncer loadingAccessibilityAnnouncer;
    private View progressLayout;
    /**
     * Null until the first rides response reaches setupAdapter, which is why every method that
     * uses it checks for null first.
     */
    @Nullable
    private PrescheduledRecurringRidesAdapter adapter;
    private NextRidesViewModel viewModel;
    /**
     * One-shot flag. postCloseDialogEvent clears it, so CloseActiveDialogEvent is posted only on
     * the first onStart of this instance.
     */
    private boolean shouldCloseDialogs = true;
    /** Set while the rider was sent to book a first ride from the empty state. */
    private boolean tryItOutPending;
    @Inject
    CancelButtonLabelProvider cancelButtonLabelProvider;

    private View rootView;

    /**
     * Ignored while the progress layout is visible, so no edit starts during a load. The edit
     * screen opens only when the ride's first opening time slot timestamp is known; it receives
     * the ride, its series, that time as the default and the timeslot method.
     */
    @Override
    public void onEditRequested(
        @NonNull final PrescheduledRecurringSeries ridesSeries,
        @NonNull final PrescheduledRecurringSeriesRide rideDetails
    ) {
        LOGGER.debug("onRideEditClick: " + rideDetails);

        if (progressLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        analyticsLogger.logEvent(new LegacyAnalyticsEvent("prescheduled_ride_edit_click", EventType.Other, new HashMap<>()));

        // When this value is null, no screen is started and the tap does nothing beyond the
        // analytics event logged above.
        Long firstOpeningTimeSlotTs = ObjectUtils.resolveOrNull(
            () -> rideDetails.getPrescheduledRecurringSeriesRideDetails().getFirstOpeningTimeSlotsTs()
        );

        if (firstOpeningTimeSlotTs != null) {
            final Intent editScreen = new Intent(MyNextJourneysActivity.this, SchedulePickerActivity.class);
            editScreen.putExtra(EXTRA_ORIGIN, EXTRA_ORIGIN_EDIT_RIDE);
            editScreen.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_TO_EDIT", rideDetails);
            editScreen.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT", ridesSeries);
            // The timestamp is in seconds and the picker takes milliseconds, so 1,000 s becomes
            // 1,000,000 ms.
            editScreen.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_DEFAULT_TIME", firstOpeningTimeSlotTs * 1000L);
            editScreen.putExtra(
                "via.rider.activities.SchedulePickerActivity.EXTRA_TIMESLOT_METHOD",
                rideDetails.getPrescheduledRecurringSeriesRideDetails().getTimeslotMethod()
            );
            startActivityForResultWithAnimation(editScreen, EDIT_RECURRING_ITEM);
        }
    }

    /**
     * Nothing is shown here directly. The dialogs that follow are driven by the view model's live
     * data, observed in initViewModel.
     */
    @Override
    public void onCancelRequested(
        @NonNull final PrescheduledRecurringSeries ridesSeries,
        @NonNull final PrescheduledRecurringSeriesRide rideDetails,
        final String proposalId
    ) {
        LOGGER.debug("onRideCancelClick: " + rideDetails);
        viewModel.loadRideDetails(ridesSeries, rideDetails, proposalId);
    }

    /**
     * A selected day view filters the list to that date, while an unselected one passes null and
     * clears the date. Clicks that arrive before the adapter exists change nothing, and the empty
     * state is refreshed after every change.
     */
    @Override
    public void onDayClicked(@NonNull View view, final @NonNull Date date, boolean isDateTimeSelect) {
        LOGGER.debug("CHECK_CALENDAR, On day clicked: "
            + date
            + ", isDayViewSelected = "
            + view.isSelected()
        );
        if (adapter != null) {
            final boolean isDateFilterDisabled = adapter.isDateFilterDisabled();
            adapter.setSelectedDate(view.isSelected() ? date : null);
            // keep the filter state that was set before the date changed
            adapter.setDateFilterDisabled(isDateFilterDisabled);
            updateEmptyState();
        }
    }

    /**
     * The top inset pads the toolbar and the bottom inset pads the root view, so content clears
     * the system bars at both ends.
     */
    @Override
    public void applyWindowInsets(Insets windowInsets) {
        toolbar.setPadding(0, windowInsets.top, 0, 0);
        rootView.setPadding(0, 0, 0, windowInsets.bottom);
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    private String formatDayLabel(boolean isToday, Resources resources, @Nullable Long timestampMillis) {
        return dateLabelFormatter.formatDayLabel(resources, timestampMillis, isToday);
    }

    private String formatDateRange(@Nullable Long startTimeMillis, @Nullable Long endTimeMillis) {
        return dateRangeFormatter.formatDateRange(startTimeMillis, endTimeMillis);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.my_next_journeys_activity;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar_my_next_journeys;
    }

    /**
     * The first call creates and attaches the adapter, applies any pendingDate, shows the empty
     * container when there are no items and picks the default tab. Later calls only replace the
     * data through updateRides. Every call then sets the bottom padding and redraws the whole
     * list.
     */
    public void setupAdapter(
        List<PrescheduledRecurringSeries> recurringSeries,
        List<PrescheduledRecurringSeriesRide> ridesList,
        boolean isPricingMessageNotSet,
        boolean financialLiabilityAccountMode
    ) {
        if (adapter == null) {
            adapter = new PrescheduledRecurringRidesAdapter(
                this,
                recurringSeries,
                ridesList,
                this,
                viewModel,
                financialLiabilityAccountMode
            );
            // The date is applied before the adapter is attached, so the first render is already
            // filtered to it. Clearing pendingDate stops it from being reused.
            if (pendingDate != null) {
                adapter.setSelectedDate(pendingDate);
                pendingDate = null;
            }
            recyclerView.setAdapter(adapter);
            emptyContainer.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            // This runs only when the adapter is created, so later refreshes keep whichever tab
            // the rider chose. When tabs are shown, the selection fires the tab listener and so
            // selectTabContent.
            selectDefaultTab();
        } else {
            adapter.updateRides(recurringSeries, ridesList, true);
        }
        // With no pricing message, the last item is padded by the calendar's bottom shadow height.
        // When a message exists, the last-item padding dimension is used, leaving room above the
        // footer.
        final int padding = getResources()
            .getDimensionPixelSize(isPricingMessageNotSet ? R.dimen.rides_calendar_bottom_shadow_height : R.dimen.rides_calendar_last_item_padding);
        adapter.setBottomPadding(padding);
        adapter.notifyDataSetChanged();
    }

    /**
     * The calendar is given the rides and a date to focus: the adapter's selected date or today
     * once it exists. Before that, it gets pendingDate only when the intent set a date, and null
     * otherwise.
     */
    @Override
    public void onRidesUpdated(List<PrescheduledRecurringSeriesRide> rides) {
        ridesCalendar.setRides(rides,
            adapter != null ? adapter.getSelectedDateOrToday() : (hasSetDate ? pendingDate : null),
            null, hasSetDate);
    }

    /**
     * Runs only for a non-empty proposal id. It tracks the tap, then opens the multileg route
     * screen in its view_trip mode with the cash fare; the result comes back under the view-trip
     * request code.
     */
    @Override
    public void onViewTripRequested(String proposalId, Integer cashFare, boolean showIntermodalFullRoute, TripDetailsRideType tripDetailsRideType) {
        LOGGER.debug("onViewTripClick: " + proposalId);
        if (!TextUtils.isEmpty(proposalId)) {
            UserEngagementTracking.trackEvent(new PublicTransportShowRideDetailsTapAnalyticsEvent(proposalId, showIntermodalFullRoute, tripDetailsRideType));
            startActivityForResultWithAnimation(MultilegRouteActivity.newIntent(
                this,
                proposalId,
                null,
                "multi_providers",
                null,
                cashFare,
                null,
                null,
                null,
                null,
                "view_trip"
            ), EDIT_RECURRING_VIEW_TRIP_ITEM);
        }
    }

    /**
     * Thin wrapper over the view model. cancelAll is false when only the one ride is being
     * cancelled.
     */
    private void cancelPrescheduled(
        Long seriesId,
        Long rideId,
        final boolean cancelAll,
        @Nullable CancellationReasonModel reason,
        CancelRideAnalyticsData analyticsData
    ) {
        viewModel.cancelPrescheduledRide(seriesId, rideId, cancelAll, reason, analyticsData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case EDIT_RECURRING_ITEM:
                // The edit screen must return OK together with the edited ride list; any other
                // result changes nothing here. The intent data is read without a null check.
                if (resultCode == RESULT_OK && data.hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_EDITED_RIDE")) {
                    List<PrescheduledRecurringSeriesRide> editedRide = null;
                    PrescheduledRecurringSeries editedSeries = null;
                    Long newOpeningTimeSlotTs = null;
                    if (data.hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_EDITED_RIDE")) {
                        editedRide =
                            (List<PrescheduledRecurringSeriesRide>) data.getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_EDITED_RIDE");
                    }
                    if (data.hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT")) {
                        editedSeries =
                            (PrescheduledRecurringSeries) data.getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT");
                    }
                    if (data.hasExtra(EXTRA_NEW_OPENING_TIMESLOTS_TS)) {
                        // getLongExtra falls back to 0, and the check below only accepts positive
                        // values, so a zero timestamp leaves the selected date as it was.
                        newOpeningTimeSlotTs = data.getLongExtra(EXTRA_NEW_OPENING_TIMESLOTS_TS, 0);
                    }
                    // All three are needed for the local update. Without them, the list is neither
                    // refreshed nor updated, but the confirmation dialog below may still appear.
                    if (editedRide != null && editedSeries != null && adapter != null) {
                        if (newOpeningTimeSlotTs != null && newOpeningTimeSlotTs > 0) {
                            // The timestamp is in seconds, so 86,400 becomes 86,400,000 ms. It is
                            // kept in pendingDate and also set on the existing adapter straight
                            // away.
                            pendingDate = new Date(TimeUnit.SECONDS.toMillis(newOpeningTimeSlotTs));
                            LOGGER.debug("selected date after edit" + pendingDate);
                            adapter.setSelectedDate(pendingDate);
                        }
                        // A fresh load is requested from the view model. The edited series and
                        // rides are passed to the adapter with the flag false, where setupAdapter
                        // passes true.
                        viewModel.refresh();
                        adapter.updateRides(Collections.singletonList(editedSeries), editedRide, false);
                    }

                    // The confirmation dialog is shown only when the edit screen returned a
                    // non-empty title. The scheduling response only fills in its contents.
                    String confirmationTitle = data.getStringExtra("via.rider.activities.SchedulePickerActivity.EXTRA_CONFIRMATION_TITLE");
                    PrescheduledRecurringRideResponse schedulingResponse = null;
                    Long pickupStartTime = null;
                    Long pickupEndTime = null;
                    // From API 33 the typed overload of getSerializableExtra is used. Older
                    // versions need the untyped call and a cast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        schedulingResponse = data.getSerializableExtra(
                            "via.rider.activities.SchedulePickerActivity.EXTRA_SCHEDULING_RESPONSE",
                            PrescheduledRecurringRideResponse.class
                        );
                    } else {
                        schedulingResponse = (PrescheduledRecurringRideResponse) data.getSerializableExtra(
                            "via.rider.activities.SchedulePickerActivity.EXTRA_SCHEDULING_RESPONSE"
                        );
                    }

                    if (!TextUtils.isEmpty(confirmationTitle)) {
                        if (schedulingResponse != null && schedulingResponse.getPickupStartTimestamp() != null) {
                            // Pickup timestamps arrive in seconds and the dialog takes
                            // milliseconds. Either one stays null when the response lacks it.
                            pickupStartTime = schedulingResponse.getPickupStartTimestamp() * 1000L;
                        }
                        if (schedulingResponse != null && schedulingResponse.getPickupEndTimestamp() != null) {
                            pickupEndTime = schedulingResponse.getPickupEndTimestamp() * 1000L;
                        }

                        String time = null;
                        if (schedulingResponse != null) {
                            time = PrescheduleTimeWindowFormatter.getTimeWindowSpannableFromPrescheduleResponse(
                                schedulingResponse,
                                this
                            ).toString();
                        }
                        // Computed once from the pickup start, or false when that start is
                        // unknown. The day-label lambda captures it, so every label the dialog
                        // formats uses this one flag.
                        boolean isToday = pickupStartTime != null ? DateUtils.isToday(pickupStartTime) : false;
                        // The title comes from the response, or is null. The button text falls
                        // back to the done string when the response gives none, and the trailing
                        // callbacks do nothing and report false.
                        PrescheduleConfirmationComposeDialog dialog = new PrescheduleConfirmationComposeDialog(
                            this,
                            (schedulingResponse == null || schedulingResponse.getTitle() == null)
                                ? null
                                : schedulingResponse.getTitle(),
                            null,
                            null,
                            null,
                            false,
                            time,
                            pickupStartTime,
                            pickupEndTime,
                            null,
                            false,
                            null,
                            (schedulingResponse == null || schedulingResponse.getBookReturnButtonText() == null)
                                ? getString(R.string.preschedule_confirmation_done)
                                : schedulingResponse.getBookReturnButtonText(),
                            false,
                            new DateTimeFormatters2(
                                (resources, timestampMillis) -> formatDayLabel(
                                    isToday,
                                    resources,
                                    timestampMillis
                                ),
                                this::formatDateRange
                            ),
                            false,
                            () -> Unit.INSTANCE,
                            () -> Unit.INSTANCE,
                            () -> Boolean.FALSE
                        );
                        dialogManager.showComposeDialog(this, dialog, false);
                    }
                }
                break;

            // On OK, the ride schedule is forwarded to the caller when present, together with
            // SET_PICKUP_TIME_EXTRA, and this screen finishes. Any other result leaves the screen
            // open.
            case REQUEST_CODE_SCHEDULE_PICKER:
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent();
                    intent.putExtra(SET_PICKUP_TIME_EXTRA, true);
                    RideSchedule rideSchedule = null;
                    if (data.hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE")) {
                        rideSchedule = (RideSchedule) data.getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE");
                        intent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE", rideSchedule);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    /**
     * initViewModel runs before the views are looked up. That order is safe because LiveData
     * observers bound to this activity receive values only once it is started. setupTabs needs
     * both the view model and ridesCalendar, so it comes after them, and the title starts at a
     * count of zero.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewModel();
        rootView = findViewById(R.id.activityRootView);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        emptyContainer = findViewById(R.id.my_next_journeys_empty_container);
        dateLabel = findViewById(R.id.tvRideDate);
        recyclerView = findViewById(R.id.prescheduledRides);
        progressLayout = findViewById(R.id.progressLayout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        schedulerMessage = findViewById(R.id.tvSchedulerMessage);
        tryItOutButton = findViewById(R.id.tvTryItOut);
        schedulerHeader = findViewById(R.id.tvSchedulerHeader);
        ridesCalendar = findViewById(R.id.cvCalendar);
        ridesCalendar.setDayClickListener(this);
        pricingMessage = findViewById(R.id.tvPricingMessage);
        pricingMessageFooter = findViewById(R.id.pricingMessageFooter);
        pricingMessageShadow = findViewById(R.id.pricingMessageShadow);
        displayStatusView = findViewById(R.id.displayStatus);
        firstStatus = findViewById(R.id.firstStatus);
        secondStatus = findViewById(R.id.secondStatus);

        final Intent intent = getIntent();
        if (intent != null && intent.hasExtra(SET_DATE_EXTRA)) {
            // This branch is taken only when the extra exists, so the current time is used only if
            // the extra holds no long value.
            pendingDate = new Date(intent.getLongExtra(SET_DATE_EXTRA, System.currentTimeMillis()));
            hasSetDate = true;
        }
        setupTabs();

        updateToolbarTitle(0);
    }

    /**
     * The view model is scoped to this activity through ViewModelProvider, so it survives
     * configuration changes. The proposal UUID is set before requestMyNextJourneys so that the
     * first request carries it.
     */
    private void initViewModel() {
        viewModel = new ViewModelProvider(this).get(NextRidesViewModel.class);

        final Intent intent = getIntent();
        if (intent != null) {
            final String proposalUUID = intent.getStringExtra(ORIGIN_EXTRA);
            viewModel.setProposalUUID(proposalUUID);
        }

        viewModel.getLoading().observe(this, this::setLoading);
        viewModel.getRidesResponse().observe(this, this::onRidesResponse);
        viewModel.getSeriesNavigation().observe(this, this::onSeriesNavigationChanged);
        viewModel.getSingleRideCancel().observe(this, this::onCancelRideRequested);
        viewModel.getSeriesCancel().observe(this, this::onCancelSeriesRequested);
        viewModel.getCancelResult().observe(this, this::onCancelRideResult);
        viewModel.getError().observe(this, this::onError);
        viewModel.requestMyNextJourneys();
        viewModel.getDisplayStatuses().observe(this, this::updateDisplayStatus);
    }

    /**
     * A null response counts as an error. It is wrapped in a plain Throwable, which is not an
     * APIError, so onRidesError ends up showing the generic API error.
     */
    private void onRidesResponse(PrescheduledRecurringSeriesRidesResponse r) {
        if (r != null) {
            onRidesLoaded(r);
        } else {
            onRidesError(new Throwable());
        }
    }

    /**
     * A request posted on the series navigation stream goes into the reason flow, carrying the
     * series, ride count, single-ride flag and sub service.
     */
    private void onSeriesNavigationChanged(CancelRideData data) {
        requestCancelWithReason(
            data.getSeriesId(),
            data.getRidesNumber(),
            data.isSingleRide(),
            data.getRideId(),
            data.getProposalId(),
            data.getSubService(),
            data
        );
    }

    /**
     * Duplicate rides and series are dropped by putting them into HashSets, which relies on the
     * entities' equals and hashCode and loses the server order. The lists then feed the adapter,
     * the ride count, the pricing footer, the display statuses and impression tracking, in that
     * order.
     */
    private void onRidesLoaded(PrescheduledRecurringSeriesRidesResponse r) {
        LOGGER.debug("OnBookPrescheduledRideResponseListener.onResponse() showing scheduled ride details");
        Set<PrescheduledRecurringSeriesRide> rideSet = new HashSet<>(r.getPrescheduledRecurringSeriesRides());

        Set<PrescheduledRecurringSeries> seriesSet = new HashSet<>(r.getPrescheduledRecurringSeries());
        final List<PrescheduledRecurringSeriesRide> rides = new ArrayList<>(rideSet);
        final List<PrescheduledRecurringSeries> series = new ArrayList<>(seriesSet);

        // An empty pricing message selects the shadow-height padding in setupAdapter. The last
        // argument is the response's disable-edit flag.
        setupAdapter(series, rides, TextUtils.isEmpty(r.getPricingMessage()), r.shouldDisableEditRideButton());
        updateRideCount(series, rides);
        if (!TextUtils.isEmpty(r.getPricingMessage())) {
            pricingMessageFooter.setVisibility(View.VISIBLE);
            pricingMessageShadow.setVisibility(View.VISIBLE);
            pricingMessage.setText(r.getPricingMessage());
        } else {
            pricingMessageFooter.setVisibility(View.GONE);
            pricingMessageShadow.setVisibility(View.GONE);
        }

        viewModel.setRecurringRides(r.getDisplayStatusInfoList());
        viewModel.trackPrescheduledImpression(rides);

        checkEmptyState();
    }

    /**
     * Before the first response the adapter is null, so checkEmptyState does nothing. API errors
     * go to the shared handler; anything it throws back is shown as a generic API error.
     * Dismissing either kind of error dialog cancels and finishes the screen.
     */
    private void onRidesError(Throwable t) {
        checkEmptyState();
        try {
            handleBookingError(t, AccessFromScreenEnum.MyNextJourneys);
        } catch (Throwable error) {
            showApiError(error, this::onErrorDismissed);
        }
        viewModel.trackPrescheduledImpression(null);
    }

    /**
     * API errors go through the shared API error handling (unsupported version, connection,
     * announcements); anything it does not handle, and any other throwable, is thrown back.
     */
    private void handleBookingError(Throwable t, AccessFromScreenEnum accessFromScreen) throws Throwable {
        if (t instanceof APIError) {
            handleApiError((APIError) t, accessFromScreen, this::onErrorDismissed);
        } else {
            throw t;
        }
    }

    private void checkEmptyState() {
        // Once the adapter exists, the empty state follows its current item count.
        if (adapter != null) {
            updateEmptyState();
        }
    }

    /**
     * Posts CloseActiveDialogEvent on the first start only, as the shouldCloseDialogs flag allows.
     */
    @Override
    protected void onStart() {
        super.onStart();
        postCloseDialogEvent();
    }

    /**
     * The container's visibility always follows the summary. With exactly one status, only the
     * first label is shown, and its drawable is not set here. With two, both labels get their
     * titles and status drawables. With no statuses, only the container visibility changes.
     */
    private void updateDisplayStatus(DisplayStatusSummary statusSummary) {
        displayStatusView.setVisibility(statusSummary.getVisibility());
        if (statusSummary.hasStatuses() && !statusSummary.hasSecondStatus()) {
            secondStatus.setVisibility(View.GONE);
            firstStatus.setVisibility(View.VISIBLE);
            DisplayStatusData singleStatus = statusSummary.getStatuses().get(0);
            firstStatus.setText(singleStatus.getTitle());
        }

        if (statusSummary.hasStatuses() && statusSummary.hasSecondStatus()) {
            firstStatus.setVisibility(View.VISIBLE);
            DisplayStatusData singleStatus = statusSummary.getStatuses().get(0);
            firstStatus.setText(singleStatus.getTitle());
            firstStatus.setCompoundDrawablesWithIntrinsicBounds(viewModel.getDrawableForStatus(singleStatus.getType()), 0, 0, 0);

            secondStatus.setVisibility(View.VISIBLE);
            singleStatus = statusSummary.getStatuses().get(1);
            secondStatus.setText(singleStatus.getTitle());
            secondStatus.setCompoundDrawablesWithIntrinsicBounds(viewModel.getDrawableForStatus(singleStatus.getType()), 0, 0, 0);
        }
    }

    /**
     * Returns OK with SET_PICKUP_TIME_EXTRA, so the caller continues with booking a ride, and this
     * screen closes.
     */
    public void onTryItOutClick(View view) {
        tryItOutPending = false;

        final Intent result = new Intent();
        result.putExtra(SET_PICKUP_TIME_EXTRA, true);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Used as the dismiss listener for load errors. Leaving an error closes the screen with
     * RESULT_CANCELED.
     */
    private void onErrorDismissed(DialogInterface dialog, int which) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Tab id 0 shows the calendar and turns the date filter on. Any other id hides it and shows
     * all dates. The id is stored for updateEmptyState, but only the empty container's visibility
     * is updated here; its texts are not restyled.
     */
    private void selectTabContent(TabLayout.Tab tab) {
        final boolean isCalendarVisible = tab.getId() == 0;
        int tripsCount = 0;
        selectedTabId = tab.getId();

        if (isCalendarVisible) {
            showCalendar();
        } else {
            hideCalendar();
        }

        if (adapter != null) {
            tripsCount = adapter.getItemCount();
        }
        emptyContainer.setVisibility(tripsCount == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The tabs shown follow the view model's visibility rules. The calendar tab gets id 0 and the
     * list tab id 1, and these ids, not tab positions, drive selectTabContent. A hidden calendar
     * tab also hides the calendar view, and the listener is added only when the tab strip itself
     * is visible.
     */
    private void setupTabs() {
        NextRidesTabVisibilityUseCase tabVisibility = viewModel.getNextRidesTabVisibility();
        boolean isListVisible = tabVisibility.isListVisible();
        boolean isCalendarVisible = tabVisibility.isCalendarVisible();
        boolean isTabsVisible = tabVisibility.isTabsVisible();

        tabLayout = findViewById(R.id.tabs);

        tabLayout.setVisibility(isTabsVisible ? View.VISIBLE : View.GONE);

        if (isCalendarVisible) {
            TabLayout.Tab calendarTab = tabLayout.newTab();
            tabLayout.addTab(calendarTab);
            calendarTab.setIcon(R.drawable.bg_checkbox_calendar_date);
            calendarTab.setText(R.string.calendar_title);
            calendarTab.setId(0);
        } else {
            ridesCalendar.setVisibility(View.GONE);
        }

        if (isListVisible) {
            TabLayout.Tab listTab = tabLayout.newTab();
            tabLayout.addTab(listTab);
            listTab.setIcon(R.drawable.bg_checkbox_calendar_all);
            listTab.setText(R.string.list_title);
            listTab.setId(1);
        }

        if (isTabsVisible) {
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    selectTabContent(tab);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        }
    }

    /**
     * With the tab strip visible, a screen reader selects position 1 and otherwise position 0; the
     * selection reaches selectTabContent through the listener. Without the strip, the calendar is
     * shown or hidden directly.
     */
    private void selectDefaultTab() {
        // the list is preferred over the calendar when a screen reader is on
        if (tabLayout.getVisibility() == View.VISIBLE) {
            if (AccessibilityUtils.isVoiceOverEnabled()) {
                tabLayout.selectTab(tabLayout.getTabAt(1));
            } else {
                tabLayout.selectTab(tabLayout.getTabAt(0));
            }
        } else {
            if (AccessibilityUtils.isVoiceOverEnabled()) {
                hideCalendar();
            } else {
                showCalendar();
            }
        }
    }
    /**
     * A visible calendar means the list is filtered to the selected date, so the date filter is
     * turned on.
     */
    private void showCalendar() {
        ridesCalendar.setVisibility(View.VISIBLE);
        if (adapter != null) {
            adapter.setDateFilterDisabled(false);
        }
    }

    /**
     * With the calendar gone, there is no date to filter by, so the filter is turned off and the
     * list shows rides on every date.
     */
    private void hideCalendar() {
        ridesCalendar.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.setDateFilterDisabled(true);
        }
    }

    private void updateToolbarTitle(final int rideTotal) {
        toolbarTitle.setText(viewModel.getToolbarTitle(rideTotal));
    }

    /**
     * Posts the ride count on the application event bus and sets the title from it. The count is
     * the number of rides, not series, so 3 rides in 1 series gives 3. It is 0, and the list is
     * hidden, when either list is null or empty.
     */
    private void updateRideCount(final List<PrescheduledRecurringSeries> series, final List<PrescheduledRecurringSeriesRide> rides) {
        if (rides == null || rides.isEmpty() || series == null || series.isEmpty()) {
            LOGGER.debug("Prescheduled rides from PrescheduledRidesRequest response: count = 0");
            ViaRiderApplication.getInstance2().getEventBus().post(new PrescheduledRidesCountEvent(0));
            recyclerView.setVisibility(View.GONE);
            updateToolbarTitle(0);
        } else {
            LOGGER.debug("Prescheduled rides from PrescheduledRidesRequest response: count = " + rides.size());
            ViaRiderApplication.getInstance2().getEventBus().post(new PrescheduledRidesCountEvent(rides.size()));
            updateToolbarTitle(rides.size());
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restyles the empty state only when the adapter has no items. The style depends on the tab (1
     * for the list, anything else for the calendar) and on whether the view model has a ride id.
     * For example, the list tab without a ride id gives NOT_IN_RIDE_LIST.
     */
    private void updateEmptyState() {
        int tripsCount = 0;
        if (adapter != null) {
            tripsCount = adapter.getItemCount();
        }
        if (tripsCount <= 0) {
            if (viewModel.getRideId2().isPresent()) {
                applyTryBookStyle(selectedTabId == 1 ? TryBookRideStyle.IN_RIDE_LIST : TryBookRideStyle.IN_RIDE_CALENDAR);
            } else {
                applyTryBookStyle(selectedTabId == 1 ? TryBookRideStyle.NOT_IN_RIDE_LIST : TryBookRideStyle.NOT_IN_RIDE_CALENDAR);
            }
            String selectedDate = null;
            // The date label gets the calendar's selected date only while the calendar is visible.
            // Otherwise null is passed, so the label can hide.
            if (ridesCalendar.getVisibility() == View.VISIBLE) {
                Date date = ridesCalendar.getSelectedDate();
                if (date != null) {
                    selectedDate = DateUtil.formatDateFromMillis(date.getTime());
                }
            }
            TextFormatUtils.setTextOrHide(selectedDate, dateLabel);
        }

        emptyContainer.setVisibility(tripsCount == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The try button uses the style's visibility only when no proposal is in progress and
     * prescheduling is allowed; otherwise it is GONE. The scheduler message follows the
     * prescheduling flag alone. The lint suppression covers passing the style's plain int as a
     * visibility.
     */
    @SuppressLint("WrongConstant")
    private void applyTryBookStyle(TryBookRideStyle style) {
        schedulerHeader.setText(style.getHeaderText());
        schedulerMessage.setText(style.getBodyText());
        tryItOutButton.setText(style.getButtonText());
        tryItOutButton.setVisibility(
            !isDuringProposal() && viewModel.getAllowPrescheduling() ? style.getTryButtonVisibility() : View.GONE
        );
        schedulerMessage.setVisibility(viewModel.getAllowPrescheduling() ? View.VISIBLE : View.GONE);
    }

    /**
     * True when the view model holds a ride id or the intent set IS_DURING_PROPOSAL_EXTRA. A
     * missing extra counts as false.
     */
    private boolean isDuringProposal() {
        return viewModel.getRideId2().isPresent()
            || getIntent().getBooleanExtra(IS_DURING_PROPOSAL_EXTRA, false);
    }

    /**
     * Shown with no dismiss listener, so unlike load errors it leaves the screen open.
     */
    private void onError(APIError t) {
        showApiError(t, null);
    }

    /**
     * INVISIBLE keeps the progress layout's space in the layout. onEditRequested checks for
     * VISIBLE to ignore edit taps while loading.
     */
    private void setLoading(boolean loading) {
        progressLayout.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
        loadingAccessibilityAnnouncer.announceLoading(progressLayout, loading);
    }

    private void postCloseDialogEvent() {
        if (shouldCloseDialogs) {
            LOGGER.debug("calling CloseActiveDialogEvent");
            ViaRiderApplication.getInstance2().getEventBus().post(new CloseActiveDialogEvent());
            shouldCloseDialogs = false;
        }
    }

    /**
     * With no fee explanation, the title becomes the no-charge string. When an explanation exists,
     * the title is empty, so showCancelSeriesDialog uses the explanation as the message.
     */
    private void onCancelSeriesRequested(CancelRideData data) {
        final String explanation = ObjectUtils.resolveOrElse(data::getCancelFeeExplanation, "");
        final String title = TextUtils.isEmpty(explanation) ?
            getString(R.string.cancel_ride_dialog_title_no_charge) : "";

        showCancelSeriesDialog(
            data.getSeriesId(),
            data.getRideId(),
            data.getProposalId(),
            data.getCancelReason(),
            title,
            explanation,
            data.getCancelFee(),
            data
        );
    }

    /**
     * The fee explanation, or an empty string, is passed on; showCancelRideDialog swaps an empty
     * one for the default question.
     */
    private void onCancelRideRequested(CancelRideData data) {
        final String explanation = ObjectUtils.resolveOrElse(data::getCancelFeeExplanation, "");

        showCancelRideDialog(
            data.getSeriesId(),
            data.getRideId(),
            data.getProposalId(),
            data.getCancelReason(),
            explanation,
            data.getCancelFee(),
            data
        );
    }

    /**
     * The message picks the first non-empty value of title, then explanation, then the default
     * are-you-sure string. For example, an empty title and a fee explanation give that
     * explanation.
     */
    private void showCancelSeriesDialog(
        final Long seriesId,
        final Long rideId,
        final String proposalId,
        @Nullable CancellationReasonModel reason,
        @Nullable final String title,
        @Nullable final String explanation,
        @Nullable final String cancelFee,
        final CancelRideData cancelRideData
    ) {
        final String cancelMessage = TextUtils.isEmpty(title) ?
            (TextUtils.isEmpty(explanation) ? getString(R.string.are_you_sure_cancel_prescheduled_ride) : explanation) :
            title;

        // The dialog's callback receives a Boolean saying whether the whole series or only this
        // ride should go, and onSeriesCancelConfirmed acts on it.
        dialogManager.showComposeDialog(
            this,
            new CancelSeriesDialog(
                this,
                null,
                cancelMessage,
                cancelFee,
                cancelReasonAction -> onSeriesCancelConfirmed(
                    seriesId,
                    rideId,
                    proposalId,
                    cancelRideData,
                    reason,
                    cancelReasonAction
                ),
                cancelButtonLabelProvider
            ),
            AccessibilityUtils.isVoiceOverEnabled()
        );
    }

    private void showCancelRideDialog(
        final Long seriesId,
        final Long rideId,
        final String proposalId,
        @Nullable CancellationReasonModel reason,
        @Nullable final String explanation,
        @Nullable final String cancelFee,
        final CancelRideData cancelRideData
    ) {
        // The cancel confirmation is tracked in onSingleRideCancelConfirmed once the rider
        // confirms.

        final String cancelMessage = TextUtils.isEmpty(explanation) ?
            getString(R.string.are_you_sure_cancel_prescheduled_ride) : explanation;

        // This dialog is queued through the dialog manager rather than shown directly, and it is
        // built with the application context. Choosing no only writes a debug log.
        dialogManager.enqueueDialog(
            new CancelRideDialog(
                getApplication(),
                getString(R.string.cancel_ride),
                cancelMessage,
                cancelFee,
                () -> onSingleRideCancelConfirmed(seriesId, rideId, proposalId, cancelRideData, reason),
                () -> {
                    LOGGER.debug("onRideCancelClick: cancel single event: no click: series = " + seriesId + " ride = " + rideId);
                    return Unit.INSTANCE;
                },
                false,
                () -> Unit.INSTANCE
            )
        );
    }

    /**
     * Tracks the confirmation with a null series id, then logs a cancellation event with the ride
     * status from the heartbeat repository. Only after both does it cancel the single ride,
     * passing cancelAll as false.
     */
    private Unit onSingleRideCancelConfirmed(
        final Long seriesId,
        final Long rideId,
        final String proposalId,
        final CancelRideData cancelRideData,
        final CancellationReasonModel reason
    ) {
        LOGGER.debug("onRideCancelClick: cancel single event: yes click: series = " + seriesId + " ride = " + rideId);
        final String cancelSource = "single_ride";
        viewModel.trackCancelConfirmation(proposalId, rideId, null, cancelSource, cancelRideData);
        UserEngagementTracking.trackEvent(new CancellationLogEvent(
            ObjectUtils.resolveOrNull(() -> rideId.toString()),
            heartbeatInfoRepository.getHeartbeatInfo().getRideStatus(),
            CancelReasonShare.DEFAULT,
            Boolean.FALSE,
            Boolean.FALSE,
            toTripDetailsRideType(cancelRideData),
            proposalId,
            null,
            CancelAction.CANCEL_RIDE
        ));
        cancelPrescheduled(seriesId, rideId, false, reason, new CancelRideAnalyticsData(
            toTripDetailsRideType(cancelRideData),
            proposalId,
            null,
            CancelAction.CANCEL_RIDE
        ));
        return Unit.INSTANCE;
    }

    /**
     * Confirmation is tracked only when the whole series is cancelled. In both cases the cancel
     * request carries cancelAll, so false cancels only this ride. cancelAll is unboxed, so it must
     * not be null.
     */
    private Unit onSeriesCancelConfirmed(
        final Long seriesId,
        final Long rideId,
        final String proposalId,
        final CancelRideData cancelRideData,
        final CancellationReasonModel reason,
        final Boolean cancelAll
    ) {
        LOGGER.debug("onRideCancelClick: cancel all events: " + cancelAll + " series = " + seriesId + " ride = " + rideId);
        if (cancelAll) {
            // track cancel confirmation
            final String cancelSource = "series";
            viewModel.trackCancelConfirmation(proposalId, rideId, seriesId, cancelSource, cancelRideData);
        }
        cancelPrescheduled(seriesId, rideId, cancelAll, reason, new CancelRideAnalyticsData(
            toTripDetailsRideType(cancelRideData),
            proposalId,
            null,
            CancelAction.CANCEL_RIDE
        ));
        return Unit.INSTANCE;
    }

    /**
     * Cancels the prescheduled ride or series directly, or asks for a cancellation reason first
     * when reasons are enabled for the given sub service.
     */
    private void requestCancelWithReason(
        @NonNull final Long seriesId,
        final Integer cancelledRidesCount,
        final Boolean isAllSeries,
        final Long rideId,
        final String proposalId,
        final String service,
        final CancelRideData cancelRideData
    ) {
        // Whether reasons are asked for depends on the sub service. When they are off, the cancel
        // goes straight to the view model with a null reason. Otherwise the chosen reason leads to
        // cancelRideWithReason, while the dialog's other callbacks do nothing, so closing it
        // cancels nothing.
        final boolean isCancelReasonsEnabledForService = cancellationReasonsGate.isReasonsEnabledFor(service);
        if (!isCancelReasonsEnabledForService) {
            viewModel.cancelRide(null, seriesId, cancelledRidesCount, isAllSeries, rideId, proposalId, cancelRideData);
            return;
        }

        dialogManager.showComposeDialog(
            this,
            new CancellationReasonSelectionDialog(
                this,
                service,
                CancelReasonType.FutureRide,
                reason -> cancelRideWithReason(
                    seriesId,
                    cancelledRidesCount,
                    isAllSeries,
                    rideId,
                    proposalId,
                    cancelRideData,
                    reason
                ),
                () -> Unit.INSTANCE,
                () -> Unit.INSTANCE
            ),
            AccessibilityUtils.isVoiceOverEnabled()
        );
    }

    /**
     * Makes the same view model call as the direct path in requestCancelWithReason, but with the
     * reason the rider picked.
     */
    private Unit cancelRideWithReason(
        Long seriesId,
        Integer cancelledRidesCount,
        Boolean isAllSeries,
        Long rideId,
        String proposalId,
        CancelRideData cancelRideData,
        CancellationReasonModel reason
    ) {
        viewModel.cancelRide(reason, seriesId, cancelledRidesCount, isAllSeries, rideId, proposalId, cancelRideData);
        return Unit.INSTANCE;
    }

    /**
     * On success, the whole series or the single ride is removed from the adapter and a matching
     * snackbar confirms it. updateEmptyState then shows the empty screen if that was the last
     * item. A failure shows the API error and keeps the screen open.
     */
    private void onCancelRideResult(CancelRideResult result) {
        if (result.getCancelled()) {
            if (result.getCancelAll()) {
                if (adapter != null) {
                    adapter.removeSeries(result.getSeriesId());
                }
                RideCancelledSnackBar.show(
                    findViewById(android.R.id.content),
                    R.string.ride_series_cancellation_complete_message
                ).show();
            } else {
                if (adapter != null) {
                    adapter.removeRide(result.getRideId());
                }
                RideCancelledSnackBar.show(findViewById(android.R.id.content)).show();
            }
            updateEmptyState();
        } else {
            LOGGER.debug("CancelPrescheduledRecurringSeriesRideRequest error: " + result.getError());
            showApiError(result.getError(), null);
        }
    }

    private TripDetailsRideType toTripDetailsRideType(CancelRideData cancelRideData) {
        // Returns null when there is no cancel data or the ride has no leg details or leg
        // previews. getRide itself is expected to be non-null.
        if (cancelRideData == null || cancelRideData.getRide().getLegsDetails() == null || cancelRideData.getRide().getLegsDetails().getLegsPreview() == null) {
            return null;
        }

        List<LegPreview> legs = cancelRideData.getRide().getLegsDetails().getLegsPreview();
        List<BaseIntermodalLeg> intermodalLegs = new ArrayList<>();
        // Each LegPreview is taken as a BaseIntermodalLeg for the mapper, and null legs are dropped,
        // so a list of only nulls maps from an empty list.
        for (BaseIntermodalLeg leg : legs) {
            if (leg != null) {
                intermodalLegs.add(leg);
            }
        }

        // The ride type comes from the mapper over the non-null legs.
        return IntermodalLegMapper.toRideType(intermodalLegs);
    }

    /**
     * Four empty-state styles: calendar or list, crossed with whether the view model has a ride
     * id. The IN_ styles always hide the try button, while the NOT_IN_ styles show it, subject to
     * the checks in applyTryBookStyle.
     */
    private enum TryBookRideStyle {
        NOT_IN_RIDE_CALENDAR(
            R.string.scheduled_rides_no_rides_for_this_day_header,
            R.string.scheduled_rides_no_rides_for_this_day_body,
            R.string.scheduled_rides_no_rides_for_this_day_try, View.VISIBLE
        ),
        IN_RIDE_CALENDAR(
            R.string.scheduled_rides_no_rides_for_this_day_header,
            R.string.scheduled_rides_explanation_in_ride_default,
            R.string.scheduled_rides_try_it_out, View.GONE
        ),
        NOT_IN_RIDE_LIST(
            R.string.scheduled_rides_no_rides_for_this_day_header_list,
            R.string.scheduled_rides_no_rides_for_this_day_body_list,
            R.string.scheduled_rides_try_it_out, View.VISIBLE
        ),
        IN_RIDE_LIST(
            R.string.scheduled_rides_no_rides_for_this_day_header_list,
            R.string.scheduled_rides_explanation_in_ride_default,
            R.string.scheduled_rides_try_it_out, View.GONE
        );

        private int mHeaderText;
        private int mBodyText;
        private int mButtonText;
        private int mTryButtonVisibility;

        /**
         * visibilityFlags is one of the View visibility constants, applied as-is to the try
         * button.
         */
        TryBookRideStyle(@StringRes int headerText, @StringRes int bodyText, @StringRes int buttonText, int visibilityFlags) {
            mHeaderText = headerText;
            mBodyText = bodyText;
            mButtonText = buttonText;
            mTryButtonVisibility = visibilityFlags;
        }

        public int getBodyText() {
            return mBodyText;
        }

        public int getButtonText() {
            return mButtonText;
        }

        public int getHeaderText() {
            return mHeaderText;
        }

        public int getTryButtonVisibility() {
            return mTryButtonVisibility;
        }
    }
}
