/*
 * Lets the rider pick a pickup timeslot for a new ride schedule, or move an existing prescheduled
 * ride to a new time. onCreate reads the intent extras, shows the progress layout and requests
 * timeslots. The response loads the picker, and once the picker finishes initializing,
 * onPickerInitialized preselects a time and a repeat option and reveals the scheduler. Every
 * picker change goes through updateScheduleView, which refreshes the summary text, the buttons and
 * the end-date row, and keeps recurringType in step. The set button either returns a RideSchedule
 * as the activity result or, when rideToEdit is set, sends an edit through editRideController and
 * returns the edited rides.
 */
package via.rider.activities;

import javax.inject.Inject;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import hinwech.neumunster.R;
import kotlin.Unit;

import via.analytics.events.EventType;
import via.rider.AppConstants;
import via.rider.adapters.RecurringOptionAdapter;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.analytics.logs.trip.SchedulerImpressionAnalyticsEvent;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.components.timepicker.timeslots.RideSchedulePicker;
import via.rider.components.timepicker.timeslots.RideScheduleListener;
import via.rider.dialog.EditRideConfirmationDialog;
import via.rider.dialog.EndDatePickerDialog;
import via.rider.dialog.RepeatOptionsDialog;
import via.rider.features.editride.EditRideRepository;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.frontend.entity.location.ViaLatLng;
import via.rider.frontend.entity.ride.recurring.DisplayTime;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeries;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRideDetails;
import via.rider.frontend.entity.ride.recurring.RecurringOption;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.frontend.entity.ride.recurring.TimeslotFormatType;
import via.rider.frontend.request.PrescheduledTimeslotsRequest;
import via.rider.frontend.response.PrescheduledRecurringRideResponse;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.repository.PreschedulingTimeslotsRepository;
import via.rider.util.DateUtil;

public class SchedulePickerActivity extends SchedulePickerInjectionActivity implements View.OnClickListener,
        RecurringOptionAdapter.OptionSelectionListener, EndDatePickerDialog.OnEndDateSelectedListener {
    private static final ViaLogger LOGGER = ViaLogger.getLogger(SchedulePickerActivity.class);
    @Inject
    protected EditRideRepository editRideController;

    @Override
    public int getLayoutRes() {
        return R.layout.scheduler_picker_activity;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public void applyWindowInsets(Insets insets) {
        // The top inset pads the toolbar and the bottom inset pads the root view, so neither the
        // toolbar nor the bottom content sits under the system bars.
        toolbar.setPadding(0, insets.top, 0, 0);
        rootView.setPadding(0, 0, 0, insets.bottom);
    }


    /**
     * Starts as OT. onCreate may overwrite it with the incoming schedule's type, which can be
     * null, so readers null-check it. updateScheduleView forces it back to OT whenever the current
     * schedule is null or not repeating.
     */
    private RecurringType recurringType = RecurringType.OT;

    /**
     * The series types offered by the timeslots response. They are handed to the repeat dialog and
     * matched against recurringType during picker initialization.
     */
    private List<RecurringOption> recurringOptions;

    private CustomTextView pickupDateInfoView;

    private RideSchedulePicker schedulePicker;

    private CustomButton setPickupTimeButton;

    private LinearLayout repeatButton, smsInfoBox;

    /**
     * Only kept from the incoming schedule for non-OT types. If still null when the picker
     * initializes, it defaults to the picker's last available slot. It is replaced through
     * onEndDateSelected.
     */
    private Date recurringEndDate;

    private CustomTextView headerView, callToActionView;

    private EndDatePickerDialog endDateDialog;

    private LinearLayout endingInfoLayout;

    private CustomTextView endingInfoView, repeatButtonText, toolbarTitle;

    private RelativeLayout schedulerLayout, progressLayout;

    private ImageView repeatLogo;

    private View rootView;

    private ViewGroup pickupTimeContainer;

    /**
     * Null until timeslots arrive. updateScheduleView reads its selector sub header, so that text
     * only applies after the response.
     */
    private PrescheduledTimeslotsResponse timeslotsResponse;

    /**
     * Non-null puts the screen in edit mode. This hides repeat controls and the "now" entry,
     * changes titles, and routes the set button to the edit request instead of returning a
     * schedule.
     */
    private PrescheduledRecurringSeriesRide rideToEdit;

    /**
     * The series of the ride being edited. It supplies origin, destination and sub service for the
     * timeslots request, and decides whether the edit confirmation dialog is shown.
     */
    private PrescheduledRecurringSeries seriesToEdit;

    /**
     * Time in ms that was preselected on entry. In edit mode the set button stays disabled while
     * the picker's start time still equals this value.
     */
    private @Nullable
    Long selectedTimeMs = null;

    private String timeslotMethod;

    private RepeatOptionsDialog repeatDialog;

    /**
     * Analytics value for the submit event. It is reset to "none" after initialization and
     * replaced by the enum name only when an option is chosen from an open repeat dialog.
     */
    private String selectedRepeatType;

    private ScrollView scrollView;

    private RelativeLayout repeatButtonLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before any view is set up, because the toolbar title, button text,
        // repeat visibility and picker "now" option all depend on rideToEdit.
        if (getIntent().hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_TO_EDIT")) {
            rideToEdit = (PrescheduledRecurringSeriesRide) getIntent().getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_TO_EDIT");
        }
        if (getIntent().hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE")) {
            RideSchedule schedule = (RideSchedule) getIntent().getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE");
            recurringType = schedule.getRecurringSeriesType();
            // An end date from the incoming schedule is only meaningful for repeating types, so
            // for OT or a null type recurringEndDate stays null until picker initialization fills
            // it.
            if (schedule.getRecurringEndDate() != null && recurringType != null && !recurringType.equals(RecurringType.OT)) {
                recurringEndDate = schedule.getRecurringEndDate();
            }
        }
        if (getIntent().hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT")) {
            seriesToEdit = (PrescheduledRecurringSeries) getIntent().getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT");
        }
        if (getIntent().hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_TIMESLOT_METHOD")) {
            timeslotMethod = getIntent().getStringExtra("via.rider.activities.SchedulePickerActivity.EXTRA_TIMESLOT_METHOD");
        }

        rootView = findViewById(R.id.activityRootView);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(rideToEdit == null ? R.string.scheduler_header : R.string.scheduler_edit_header);

        repeatButtonLayout = findViewById(R.id.rlRepeatButton);
        // Repeat options are hidden entirely while editing a single ride.
        repeatButtonLayout.setVisibility(rideToEdit == null ? View.VISIBLE : View.GONE);
        AnalyticsEntryPoint.get().analyticsTracker().track(new SchedulerImpressionAnalyticsEvent(
                getIntent().getStringExtra("via.rider.activities.MyNextJourneysActivity.EXTRA_ORIGIN"),
                null,
                null,
                timeslotMethod
        ));


        schedulerLayout = findViewById(R.id.rlSchedulerView);
        progressLayout = findViewById(R.id.progress_layout);

        endingInfoView = findViewById(R.id.tvScheduleEndInfo);
        endingInfoLayout = findViewById(R.id.llScheduleEndingInfo);
        endingInfoLayout.setOnClickListener(this);

        repeatButton = findViewById(R.id.llRepeatBtn);
        repeatButton.setOnClickListener(this);
        repeatLogo = findViewById(R.id.ivRepeatLogo);
        repeatButtonText = findViewById(R.id.tvRepeatBtnText);

        setPickupTimeButton = findViewById(R.id.btnSetPickupTime);
        setPickupTimeButton.setText(rideToEdit == null ? R.string.scheduler_set_time_btn : R.string.scheduler_update_time_btn);
        setPickupTimeButton.setOnClickListener(this);
        // In edit mode nothing has changed yet, so the button starts disabled; updateScheduleView
        // enables it once the start time differs from selectedTimeMs.
        if (rideToEdit != null) {
            setPickupTimeButton.setEnabled(false);
        }

        pickupTimeContainer = findViewById(R.id.rlPickupTimeContainer);

        pickupDateInfoView = findViewById(R.id.tvPuckupDateInfo);

        schedulePicker = findViewById(R.id.tpSchedulePicker);
        schedulePicker.setShowNow(rideToEdit == null);
        schedulePicker.setRecurringType(recurringType == null ? RecurringType.OT : recurringType);

        callToActionView = findViewById(R.id.tvSchedulerHeader);
        headerView = findViewById(R.id.tvSchedulerSubHeader);

        // The scheduler stays hidden behind the progress layout until onPickerInitialized or one
        // of the error paths calls setLoading(false).
        setLoading(true);

        // Origin and destination come from seriesToEdit and are null for a new schedule. When
        // editing a series that has a sub service, the request is narrowed to a one-item list
        // holding it; otherwise null is sent.
        new PrescheduledTimeslotsRequest(
                getCredentials(),
                getCityId(),
                getClientDetails(),
                getOriginLatLng(),
                getDestinationLatLng(),
                timeslotMethod, seriesToEdit != null && seriesToEdit.getSubService() != null ? Collections.singletonList(seriesToEdit.getSubService()) : null,
                this::onTimeslotsResponse, this::onTimeslotsError
        ).send();

        // Every picker change refreshes the summary, buttons and end-date row through
        // updateScheduleView.
        schedulePicker.setScheduleListener(new RideScheduleListener() {
            @Override
            public void onScheduleChanged(@Nullable RideSchedule rideSchedule) {
                LOGGER.debug("Schedule time changed: " + rideSchedule);
                updateScheduleView(rideSchedule);
            }
        });

        smsInfoBox = findViewById(R.id.llSchedulerSmsInfoBox);
        scrollView = findViewById(R.id.svScheduler);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With a screen reader on, a touch is routed directly to whichever picker wheel holds
        // accessibility focus, the time wheel checked first, and consumed. This lets gestures
        // adjust that wheel instead of going through normal dispatch.
        if (AccessibilityUtils.isVoiceOverEnabled()) {
            if (schedulePicker.timePicker.isAccessibilityFocused()) {
                schedulePicker.timePicker.onTouchEvent(ev);
                return true;
            } else if (schedulePicker.dayPicker.isAccessibilityFocused()) {
                schedulePicker.dayPicker.onTouchEvent(ev);
                return true;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        // Releases the picker wheels before the activity closes. The null check covers finish
        // running before onCreate assigned the picker.
        if (schedulePicker != null) {
            schedulePicker.releasePickers();
        }

        super.finish();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.llRepeatBtn:
                showRepeatDialog();
                break;
            case R.id.btnSetPickupTime:
                // Without a ride to edit, the current picker schedule, possibly null, is returned
                // as the result.
                if (rideToEdit == null) {
                    submitSchedule(schedulePicker.getRideSchedule());
                } else {
                    // The confirmation dialog, which lets the rider choose between this ride and
                    // the whole series, appears only when the edit-recurring toggle is off and
                    // there is either no series or a series that is neither single-ride nor one
                    // ride long. Otherwise the edit is sent for this ride only, with editSeries
                    // false.
                    if (!localFeatureToggleRepository.isBlockEditRecurringRides() &&
                            (seriesToEdit == null ||
                            !seriesToEdit.getPrescheduledRecurringSeriesDetails().isSingleRide() &&
                            seriesToEdit.getRidesNumber() != 1)) {
                        showEditRideConfirmation(rideToEdit, buildUpdatedRide(rideToEdit));
                    } else {
                        sendEditRecurringRide(rideToEdit, buildUpdatedRide(rideToEdit), false);
                    }
                }
                break;
            case R.id.ivGoToReferFriends:
                openReferFriends();
                break;
            case R.id.llScheduleEndingInfo:
                showEndDateDialog();
                break;
        }
    }

    /**
     * The dialog's callback receives the series checkbox state and forwards it as the editSeries
     * flag.
     */
    private void showEditRideConfirmation(@NonNull PrescheduledRecurringSeriesRide oldRide, @NonNull PrescheduledRecurringSeriesRide newRide) {
        new EditRideConfirmationDialog(this,
                (editSeries) -> onEditSeriesConfirmed(oldRide, newRide, editSeries),
                getString(R.string.edit_ride_dialog_header),
                getString(R.string.are_you_sure_edit_prescheduled_ride),
                getString(R.string.edit_ride_series_checkbox_text)).show();
    }

    private void onEditSeriesConfirmed(PrescheduledRecurringSeriesRide oldRide, PrescheduledRecurringSeriesRide newRide, boolean isRepeatedRide) {
        LOGGER.debug("Edit series: " + isRepeatedRide);
        sendEditRecurringRide(oldRide, newRide, isRepeatedRide);
    }

    private void sendEditRecurringRide(PrescheduledRecurringSeriesRide oldRide,
                                       PrescheduledRecurringSeriesRide newRide,
                                       boolean editSeries) {
        // When offline or throttled, nothing is sent and no loading state is shown, so the tap has
        // no effect.
        if (ConnectivityUtils.isConnected(this) && ActionThrottle.isAllowed()) {
            setLoading(true);
            editRideController.editRide(
                    newRide,
                    seriesToEdit,
                    editSeries,
                    episodRide -> onEditRideResponse(oldRide, newRide, episodRide),
                    ve -> onEditRideError(oldRide, newRide, ve)
            );
        }
    }

    /**
     * Returns Unit (null) because the repository takes Kotlin function callbacks. An empty title
     * finishes with no opening-timeslot extra; a non-empty title also passes the new ride's first
     * opening timestamp. A null response only records analytics.
     */
    private Unit onEditRideResponse(PrescheduledRecurringSeriesRide oldRide, PrescheduledRecurringSeriesRide newRide, PrescheduledRecurringRideResponse response) {
        LOGGER.debug("EditPrescheduledRecurringRideRequest: response = " + response);
        trackEditEvent(oldRide.getPrescheduledRecurringSeriesRideDetails(), newRide.getPrescheduledRecurringSeriesRideDetails(), null);
        if (response != null) {
            if (TextUtils.isEmpty(response.getTitle())) {
                finishWithResponse(response);
            } else {
                finishWithResult(response, newRide.getPrescheduledRecurringSeriesRideDetails().getFirstOpeningTimeSlotsTs());
            }
        }

        return null;
    }

    private Unit onEditRideError(PrescheduledRecurringSeriesRide oldRide, PrescheduledRecurringSeriesRide newRide, APIError tve) {
        LOGGER.debug("EditPrescheduledRecurringRideRequest: error = " + tve);
        // The error's class name becomes the error_type analytics value.
        trackEditEvent(oldRide.getPrescheduledRecurringSeriesRideDetails(), newRide.getPrescheduledRecurringSeriesRideDetails(), tve.getClass().getName());
        setLoading(false);
        // If the shared API error handling throws, the generic error dialog is shown instead, so a
        // failure there still reaches the rider.
        try {
            handleApiError(tve, AccessFromScreenEnum.SchedulePicker);
        } catch (Throwable throwable) {
            showApiError(throwable, null);
        }
        return null;
    }

    private void trackEditEvent(@NonNull PrescheduledRecurringSeriesRideDetails oldRide, @NonNull PrescheduledRecurringSeriesRideDetails newRide, @Nullable String error) {
        // The map is built in an anonymous HashMap subclass initializer. error_type is only added
        // for a non-empty error, so the success event carries just the two times.
        AnalyticsLogger.logEvent(new LegacyAnalyticsEvent("edit_prescheduled_ride", EventType.Other, new HashMap<String, String>() {{
            put("old_time", String.valueOf(oldRide.getFirstOpeningTimeSlotsTs()));
            put("new_time", String.valueOf(newRide.getFirstOpeningTimeSlotsTs()));
            if (!TextUtils.isEmpty(error)) {
                put("error_type", error);
            }
        }}));
    }

    private void finishWithResponse(PrescheduledRecurringRideResponse response) {
        finishWithResult(response, null);
    }

    private void finishWithResult(PrescheduledRecurringRideResponse response, @Nullable Long openingTimeSlots) {
        Intent intent = new Intent();
        intent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_TO_EDIT", rideToEdit);
        // The edited rides are copied into an ArrayList so the extra is serializable. A null list
        // from the response is passed on as a null extra.
        intent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_EDITED_RIDE", response.getPrescheduledRecurringSeriesRides() != null ? new ArrayList<PrescheduledRecurringSeriesRide>(response.getPrescheduledRecurringSeriesRides()) : null);
        // The result carries the original ride under the ride-to-edit key, next to the edited
        // rides, the updated series, the optional new opening timestamp, the confirmation title
        // and the full response.
        intent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT", response.getPrescheduledRecurringSeries());
        intent.putExtra("via.rider.activities.MyNextJourneysActivity.EXTRA_NEW_OPENING_TIMESLOTS_TS", openingTimeSlots);
        intent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_CONFIRMATION_TITLE", response.getTitle());
        intent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SCHEDULING_RESPONSE", response);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void setLoading(boolean loading) {
        // Progress and scheduler layouts are always shown one at a time: loading shows only
        // progress, otherwise only the scheduler.
        progressLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
        schedulerLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    /**
     * Creates updated {@link PrescheduledRecurringSeriesRide} for edit request
     *
     * @param oldRide - corresponding scheduled ride
     * @return new updated {@link PrescheduledRecurringSeriesRide}
     */
    private PrescheduledRecurringSeriesRide buildUpdatedRide(PrescheduledRecurringSeriesRide oldRide) {
        RideSchedule schedule = schedulePicker.getRideSchedule();
        // A missing schedule or start time leaves the ride unchanged, so the edit request then
        // resends the old values.
        if (schedule == null || schedule.getStartTime() == null) {
            return oldRide;
        }
        if (schedule.getStartTime().getTime() <= 0 || schedule.getEndTime() == null) {
            return oldRide;
        }
        // Picker times are in ms and the request uses seconds, truncated by integer division:
        // 90,500 ms becomes 90 s.
        final long startTime = schedule.getStartTime().getTime() / 1000;
        final long endTime = schedule.getEndTime().getTime() / 1000;
        List<DisplayTime> displayTimeList = new ArrayList<>();

        PrescheduledRecurringSeriesRideDetails oldRideDetails = oldRide.getPrescheduledRecurringSeriesRideDetails();
        final List<DisplayTime> originalDisplayTime = oldRideDetails.getDisplayTime();
        // Only the first original display time's prefix is kept, paired with the new start and
        // end. With no original display times the new list stays empty.
        if (originalDisplayTime != null && !originalDisplayTime.isEmpty()) {
            DisplayTime displayTime = originalDisplayTime.get(0);
            displayTimeList.add(new DisplayTime(displayTime.getPrefix(), startTime, endTime));
        }
        // The new ride keeps the id, series id and timeslot method, and nulls the other detail
        // fields.
        return new PrescheduledRecurringSeriesRide(
                oldRide.getId(), new PrescheduledRecurringSeriesRideDetails(
                startTime, endTime,
                oldRideDetails.getTimeslotMethod(),
                null, null, null, null,
                displayTimeList), oldRide.getSeriesId(), null);
    }

    private ViaLatLng getDestinationLatLng() {
        // Returns the series destination when editing a series with details; otherwise null, and
        // the timeslots request is sent without a destination.
        if (seriesToEdit != null && seriesToEdit.getPrescheduledRecurringSeriesDetails() != null && seriesToEdit.getPrescheduledRecurringSeriesDetails().getOrigin() != null) {
            return seriesToEdit.getPrescheduledRecurringSeriesDetails().getDestination().getLatLng();
        }
        return null;
    }

    private ViaLatLng getOriginLatLng() {
        // Returns the series origin when editing a series with details, otherwise null.
        if (seriesToEdit != null && seriesToEdit.getPrescheduledRecurringSeriesDetails() != null && seriesToEdit.getPrescheduledRecurringSeriesDetails().getOrigin() != null) {
            return seriesToEdit.getPrescheduledRecurringSeriesDetails().getOrigin().getLatLng();
        }
        return null;
    }

    /**
     * Called once the picker finishes loading the available times. It picks the initial selection,
     * syncs the repeat button with the incoming type, and then reveals the scheduler.
     */
    private void onPickerInitialized(final List<Date> availableTimes, PrescheduledTimeslotsResponse timeslots) {
        if (recurringEndDate == null) {
            // Without an end date from the incoming schedule, a repeat series defaults to ending
            // at the picker's last available slot.
            recurringEndDate = schedulePicker.getLastAvailableTimeSlot();
        }

        if (getIntent().hasExtra("via.rider.activities.MyNextJourneysActivity.EXTRA_SELECTED_DATE")) {
            final Date selectedDate = (Date) getIntent().getSerializableExtra("via.rider.activities.MyNextJourneysActivity.EXTRA_SELECTED_DATE");
            // A selected date from the caller is used only if it matches one of the available
            // times according to DateUtil.isSameTime; otherwise applyDefaultTime chooses.
            if (containsDate(availableTimes, selectedDate) && selectedDate != null) {
                selectedTimeMs = selectedDate.getTime();
                schedulePicker.selectDate(selectedDate.getTime());
            } else {
                applyDefaultTime();
            }
        } else {
            applyDefaultTime();
        }

        updateScheduleView(schedulePicker.getRideSchedule());

        recurringOptions = timeslots.getSeriesTypes();
        // With no series types from the server, both the repeat layout and button are hidden, so
        // no repeat can be chosen.
        if (recurringOptions == null || recurringOptions.isEmpty()) {
            repeatButtonLayout.setVisibility(View.GONE);
            repeatButton.setVisibility(View.GONE);
        } else {
            if (recurringType != null) {
                // Selecting the option that matches the incoming type restores its icon and title
                // on the repeat button. Because no dialog is open, selectedRepeatType is not
                // touched here.
                for (RecurringOption recurringOption : recurringOptions) {
                    if (recurringType.equals(recurringOption.getType())) {
                        onOptionSelected(recurringOption);
                    }
                }
            }
            repeatButton.setVisibility(rideToEdit == null ? View.VISIBLE : View.GONE);
        }
        // Set after any preselection, so analytics reports "none" unless the rider picks an option
        // from the dialog later.
        selectedRepeatType = "none";
        setLoading(false);
    }

    private boolean containsDate(List<Date> availableTimes, Date date) {
        // Linear scan; an empty list returns false.
        for (Date availableTime : availableTimes) {
            if (DateUtil.isSameTime(availableTime, date)) {
                return true;
            }
        }
        return false;
    }

    private void onTimeslotsResponse(PrescheduledTimeslotsResponse timeslots) {
        LOGGER.debug("Got PrescheduledTimeslotsResponse: " + timeslots);
        // A response without opening timestamps cannot fill the picker. The error dialog's button
        // cancels the result and closes the screen.
        if (timeslots.getTimeslotOpeningTs() == null || timeslots.getTimeslotOpeningTs().isEmpty()) {
            setLoading(false);
            showApiError(new IllegalStateException(getString(R.string.missingTimeslotsError)), (dialogInterface, i) -> {
                setResult(RESULT_CANCELED);
                finish();
            });
            return;
        }
        List<Date> availableTimes = new ArrayList<>();
        if (rideToEdit == null) {
            // entry for the "now" option, offered only when not editing a ride
            availableTimes.add(new Date(1));
        }

        // Opening timestamps arrive in seconds and are converted to ms: 3600 becomes 3,600,000.
        for (Long openingTimeTsInSec : timeslots.getTimeslotOpeningTs()) {
            availableTimes.add(new Date(openingTimeTsInSec * 1000L));
        }
        timeslotsResponse = timeslots;
        // Server texts replace the layout's defaults only when they are non-empty.
        if (!TextUtils.isEmpty(timeslots.getPrescheduledSelectorCallToAction())) {
            callToActionView.setText(timeslots.getPrescheduledSelectorCallToAction());
        }
        if (!TextUtils.isEmpty(timeslots.getPrescheduledSelectorHeader())) {
            headerView.setText(timeslots.getPrescheduledSelectorHeader());
        }
        if (!TextUtils.isEmpty(timeslots.getPrescheduledSelectionButtonText())) {
            setPickupTimeButton.setText(timeslots.getPrescheduledSelectionButtonText());
        }
        // The completion listener is registered before setTimeSlots, so it is in place when the
        // picker starts initializing with these times.
        schedulePicker.setPickerInitializationFinishedListener(() -> onPickerInitialized(availableTimes, timeslots));
        schedulePicker.setTimeSlots(availableTimes, timeslots.getTimeslotDurationSec(), timeslots.getTimeslotFormatType(), getMedianOffsetMs(timeslots));
    }

    private long getMedianOffsetMs(PrescheduledTimeslotsResponse timeslots) {
        // Only the MEDIAN format shifts times, by half a slot in ms. Integer division truncates:
        // 900 s gives 450,000 ms and 901 s also gives 450,000 ms. Other formats get 0.
        if (TimeslotFormatType.MEDIAN.equals(timeslots.getTimeslotFormatType())) {
            return timeslots.getTimeslotDurationSec() / 2L * 1000L;
        }
        return 0L;
    }

    private void onTimeslotsError(APIError error) {
        LOGGER.debug("Got PrescheduledTimeslots error: " + error.getMessage());
        setLoading(false);
        // A failed timeslots request leaves nothing to pick, so dismissing the error cancels and
        // closes the screen.
        showApiError(error, (dialogInterface, i) -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    private void scrollToBottom() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Priority: an incoming schedule with a positive start time, which also restores its repeat
     * type on the picker; then a positive default-time extra; then, only when neither extra
     * exists, the "now" entry at 1 ms. A default-time extra of 0 selects nothing.
     */
    private void applyDefaultTime() {
        if (schedulePicker != null) {
            if (getIntent().hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE")) {
                final RideSchedule schedule = (RideSchedule) getIntent().getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE");
                if (schedule != null && schedule.getStartTime() != null && schedule.getStartTime().getTime() > 0) {
                    schedulePicker.setRecurringType(schedule.getRecurringSeriesType() == null ? RecurringType.OT : schedule.getRecurringSeriesType());
                    selectedTimeMs = schedule.getStartTime().getTime();
                    schedulePicker.selectDate(selectedTimeMs);
                    return;
                }
            }
            if (getIntent().hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_DEFAULT_TIME")) {
                long time = getIntent().getLongExtra("via.rider.activities.SchedulePickerActivity.EXTRA_DEFAULT_TIME", 0);
                if (time > 0) {
                    selectedTimeMs = time;
                    schedulePicker.selectDate(time);
                }
            }
            if (!getIntent().hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE") && !getIntent().hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_DEFAULT_TIME")) {
                schedulePicker.selectDate(1);
            }
        }
    }

    private void submitSchedule(@Nullable final RideSchedule schedule) {
        Intent data = new Intent();
        if (schedule != null) {
            // is_asap stays "Yes" only when the start time is null or not positive. selected_time
            // is the start in seconds, or "0" without a start time.
            AnalyticsLogger.logEvent(new LegacyAnalyticsEvent("set_prescheduled_ride", EventType.Other, new HashMap<String, String>() {{
                String timestamp = String.valueOf(0);
                String isNow = "Yes";
                Date time = null;
                if (schedule.getStartTime() != null) {
                    time = schedule.getStartTime();
                    timestamp = String.valueOf(schedule.getStartTime().getTime() / 1000);
                    if (time.getTime() > 0) {
                        isNow = "No";
                    }
                }

                put("origin", getIntent().getStringExtra("via.rider.activities.MyNextJourneysActivity.EXTRA_ORIGIN"));
                put("selected_time", timestamp);
                put("repeat_method", selectedRepeatType);
                // Reports "combined" when the timeslots repository includes a today-now booking
                // type, otherwise "prebook".
                put("prebook_options", PreschedulingTimeslotsRepository.getInstance().containsTodayNowBookingType() ? "combined" : "prebook");
                put("is_asap", isNow);
            }}));
            // The view is refreshed before the type is read, because updateScheduleView may reset
            // recurringType to OT for a non-repeating schedule.
            updateScheduleView(schedule);
            schedule.setRecurringSeriesType(recurringType);
            // An OT schedule ends on the picker's selected day; a repeating one uses the chosen
            // recurringEndDate.
            schedule.setRecurringEndDate(recurringType.equals(RecurringType.OT) ? schedulePicker.getSelectedDay() : recurringEndDate);
            data.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE", schedule);
        }
        // RESULT_OK is returned even with a null schedule; the schedule extra is then absent.
        setResult(RESULT_OK, data);
        finish();
    }

    private void showRepeatDialog() {
        // A second tap while the dialog is open does nothing, so only one repeat dialog exists at
        // a time.
        if (repeatDialog != null && repeatDialog.isShowing()) {
            return;
        }
        AnalyticsLogger.logEvent(new LegacyAnalyticsEvent("repeat_this_journey_click", EventType.Other, new HashMap<String, String>()));
        // The dialog starts from the picker's current date and reports choices back through
        // onOptionSelected.
        this.repeatDialog = new RepeatOptionsDialog(this, this, null, schedulePicker.getDate(), recurringOptions);
        repeatDialog.show();
    }

    private void showEndDateDialog() {
        // Guards against stacking end-date dialogs. The picker's days bound the choices, and the
        // current end date is the initial value.
        if (endDateDialog != null && endDateDialog.isShowing()) {
            return;
        }
        endDateDialog = new EndDatePickerDialog(this, schedulePicker.getDays(), recurringEndDate, this);
        endDateDialog.show();
    }

    @Override
    public void onOptionSelected(RecurringOption option) {
        // Only choices made in an open dialog dismiss it and become the analytics repeat type.
        // Preselection from onPickerInitialized skips this. The finishing check avoids dismissing
        // on a closing activity.
        if (repeatDialog != null && repeatDialog.isShowing() && !isFinishing()) {
            repeatDialog.dismissIfShowing();
            this.selectedRepeatType = option.getType().name();
        }
        // OT restores the default repeat icon and label; any other type shows the clock icon and
        // the option's title.
        if (option.getType().equals(RecurringType.OT)) {
            repeatLogo.setImageResource(R.drawable.repeat_schedule_image_selector);
            repeatButtonText.setText(R.string.scheduler_repeat_btn_text);
        } else {
            repeatLogo.setImageResource(R.drawable.ic_pu_clock);
            repeatButtonText.setText(option.getTitle());
        }

        schedulePicker.setRecurringType(option.getType());
        recurringType = option.getType();
        // Refreshing may still reset recurringType to OT if the picker's schedule comes back null
        // or without a repeating type.
        updateScheduleView(schedulePicker.getRideSchedule());
    }

    private void updateScheduleView(@Nullable final RideSchedule schedule) {
        // Only when the SMS box is about to appear: the scroll waits 400 ms so the newly visible
        // content is laid out before scrolling to the bottom.
        if (smsInfoBox.getVisibility() == View.GONE && schedule != null) {
            new Handler().postDelayed(this::scrollToBottom, 400);
        }
        if (rideToEdit != null && schedule != null) {
            // Edit mode enables the button only when the start time differs from the initial one,
            // or when either value is missing.
            setPickupTimeButton.setEnabled(schedule.getStartTime() == null || selectedTimeMs == null || selectedTimeMs != schedule.getStartTime().getTime());
        }
        // With no schedule selected, the repeat button is disabled and drawn at half alpha.
        repeatButton.setEnabled(schedule != null);
        repeatButton.setAlpha(schedule != null ? AppConstants.DEFAULT_SCALE : AppConstants.HALF_SCALE);


        smsInfoBox.setVisibility(schedule == null ? View.GONE : View.VISIBLE);
        // For the "arrival" method the pickup time container is hidden.
        if ("arrival".equals(timeslotMethod)) {
            pickupTimeContainer.setVisibility(View.GONE);
        } else {
            pickupTimeContainer.setVisibility(View.VISIBLE);
        }

        // A START_TIME schedule with a server sub header shows that header in place of the
        // computed text.
        if (schedule != null && TimeslotFormatType.START_TIME.equals(schedule.getTimeSlotFormatType())
                && timeslotsResponse != null && !TextUtils.isEmpty(timeslotsResponse.getPrescheduledSelectorSubHeader())) {
            pickupDateInfoView.setText(timeslotsResponse.getPrescheduledSelectorSubHeader());

        } else if (schedule == null) {
            // No schedule means "today now"; the repeat button is reset to its default look as
            // well.
            pickupDateInfoView.setText(getString(R.string.scheduler_time_today_now, DateUtil.formatMonth(new Date())));
            repeatLogo.setImageResource(R.drawable.repeat_schedule_image_selector);
            repeatButtonText.setText(R.string.scheduler_repeat_btn_text);
        } else {

            // A schedule counts as one exact time when the end is missing or equals the start. For
            // example, a start of 10:00 with an end of 10:00 shows just the time, while an end of
            // 10:30 shows the formatted range from getFormattedTime.
            boolean singleRide = schedule.getStartTime() != null && (schedule.getEndTime() == null || schedule.getStartTime().getTime() == schedule.getEndTime().getTime());


            // Null or OT types choose between today and another date; W and D use their own
            // strings. Other types leave the text as it was.
            if (schedule.getRecurringSeriesType() == null || schedule.getRecurringSeriesType().equals(RecurringType.OT)) {
                if (DateUtils.isToday(schedule.getStartTime().getTime())) {
                    if (singleRide) {
                        pickupDateInfoView.setText(getString(R.string.scheduler_edit_ride_pickup_today_time_info, DateUtil.formatMonth(new Date()), DateUtil.formatTimeOnly(schedule.getStartTime())));
                    } else {
                        pickupDateInfoView.setText(getString(R.string.scheduler_time_today_between, DateUtil.formatMonth(new Date()), schedule.getFormattedTime()));
                    }
                } else {
                    if (singleRide) {
                        pickupDateInfoView.setText(getString(R.string.scheduler_edit_ride_pickup_date_time_info, DateUtil.formatWeekdayAndMonth(schedule.getStartTime()), DateUtil.formatTimeOnly(schedule.getStartTime())));
                    } else {
                        pickupDateInfoView.setText(getString(R.string.scheduler_single_ride_pickup_date_info, DateUtil.formatWeekdayAndMonth(schedule.getStartTime()), schedule.getFormattedTime()));
                    }
                }
            } else if (schedule.getRecurringSeriesType().equals(RecurringType.W)) {
                if (singleRide) {
                    pickupDateInfoView.setText(getString(R.string.scheduler_edit_ride_pickup_weekly_time_info, DateUtil.formatFullWeekday(schedule.getStartTime()), DateUtil.formatTimeOnly(schedule.getStartTime())));
                } else {
                    pickupDateInfoView.setText(getString(R.string.scheduler_weekly_ride_pickup_date_info, DateUtil.formatFullWeekday(schedule.getStartTime()), schedule.getFormattedTime()));
                }
            } else if (schedule.getRecurringSeriesType().equals(RecurringType.D)) {
                if (singleRide) {
                    pickupDateInfoView.setText(getString(R.string.scheduler_daily_ride_pickup_daily_info, DateUtil.formatTimeOnly(schedule.getStartTime())));
                } else {
                    pickupDateInfoView.setText(getString(R.string.scheduler_daily_ride_pickup_date_info, schedule.getFormattedTime()));
                }
            }
        }
        // Repeating schedules show the end-date row. Any other case hides it and forces
        // recurringType and the picker back to OT, so clearing the schedule also clears a chosen
        // repeat.
        if (schedule != null && !RecurringType.OT.equals(schedule.getRecurringSeriesType())) {
            endingInfoView.setText(getString(R.string.scheduler_ending_date_info, DateUtil.formatDateCompact(recurringEndDate)));
            endingInfoLayout.setVisibility(View.VISIBLE);
        } else {
            recurringType = RecurringType.OT;
            schedulePicker.setRecurringType(recurringType);
            endingInfoLayout.setVisibility(View.GONE);
        }
        if (schedule != null && schedule.getStartTime() != null) {
            // The picker's accessibility description announces the selected start time.
            schedulePicker.setContentDescription(DateUtil.getDateFormatter().format(schedule.getStartTime()));
        }
    }

    @Override
    public void onEndDateSelected(Date date) {
        LOGGER.debug("End date selected: " + date);
        // A null date is ignored. The stored end date goes through the picker's normalization,
        // while the label shows the date as the dialog returned it.
        if (date != null) {
            recurringEndDate = schedulePicker.normalizeEndDate(date);
            endingInfoView.setText(getString(R.string.scheduler_ending_date_info, DateUtil.formatDateCompact(date)));
        }
    }
}
