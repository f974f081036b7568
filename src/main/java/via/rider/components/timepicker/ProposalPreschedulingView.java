/*
 * Drives the ride scheduler sheet. It turns cached timeslot responses, one per timeslot method,
 * into tabs, and feeds the selected tab's slots into a wheel schedule picker. It keeps the
 * RideSchedule cached in PrescheduleTimeslotsViewModel in step with the start time, repeat type,
 * recurring days and repeat end date. Three collapsible sections (0 start time summary, 1 repeat,
 * 2 repeat end) are switched through updateSection, which records the displayed section, informs a
 * flipper listener and reports possible height changes to an observer. The view model exists only
 * after attachment to a window with view-tree owners, so reads of the schedule depend on
 * onAttachedToWindow having run. setPrescheduledResponse installs a picker-ready listener, and
 * onPickerReady then finishes applying the response and calls the caller's callback.
 */
package via.rider.components.timepicker;

import android.animation.LayoutTransition;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.ViewTreeLifecycleOwner;
import androidx.lifecycle.ViewTreeViewModelStoreOwner;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import hinwech.neumunster.R;
import via.rider.ViaRiderApplication;
import via.rider.analytics.logs.trip.SchedulerImpressionAnalyticsEvent;
import via.rider.analytics.logs.trip.prescheduling.RepeatSectionEvent;
import via.rider.analytics.logs.trip.prescheduling.ScheduleSectionEvents;
import via.rider.analytics.logs.trip.prescheduling.SchedulerImpressionEvent;
import via.rider.analytics.logs.trip.prescheduling.TabSelectedAnalyticsEvent;
import via.rider.components.CheckableImageView;
import via.rider.components.CustomTextView;
import via.rider.components.timepicker.timeslots.DayOfWeek;
import via.rider.components.timepicker.timeslots.RecurringRideDaysLayout;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.components.timepicker.timeslots.RideSchedulePicker;
import via.rider.components.timepicker.timeslots.ScheduleChangeListener;
import via.rider.components.timepicker.timeslots.WheelDayPicker;
import via.rider.components.timepicker.timeslots.WheelRepeatPicker;
import via.rider.components.tracking.BookingFlowStepState;
import via.rider.components.tracking.BookingFlowTrackingHeaderView;
import via.rider.components.tracking.BookingFlowTrackingStep;
import via.rider.components.tracking.TrackingRegistry;
import via.rider.features.extra_passengers.di.repository.ProposalFlowHelperRepository;
import via.rider.features.splash.usecase.entry_points.FeatureToggleEntryPoint;
import via.rider.features.timeslots.model.TimeslotsPickerEvent;
import via.rider.features.timeslots.model.TimeslotsPickerLoaded;
import via.rider.features.timeslots.model.TimeslotsPickerState;
import via.rider.features.timeslots.viewmodel.PrescheduleTimeslotsViewModel;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.frontend.entity.ride.recurring.RecurringOption;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.frontend.entity.ride.recurring.TimeslotFormatType;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.LocalFeatureToggleRepository;
import via.rider.repository.PreschedulingTimeslotsRepository;
import via.rider.repository.repository.RepositoriesContainer;
import via.rider.repository.RideScheduleRepository;
import via.rider.statemachine.TripStateMachine;
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerPreviousStepEvent;
import via.rider.util.DateUtil;
import via.rider.util.RelativeDateTimeUtils;
import via.rider.util.TextFormatUtils;
import via.statemachine.Event;
import via.statemachine.utils.ActionCallback;

public class ProposalPreschedulingView extends BaseSchedulerView implements View.OnClickListener, WheelRepeatPicker.OnRepeatOptionSelectedListener, WheelDayPicker.DaySelectedListener, ScheduleChangeListener {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(ProposalPreschedulingView.class);
    /**
     * Read to learn whether on-demand booking is blocked and whether prescheduling is allowed; set
     * once in initView.
     */
    private LocalFeatureToggleRepository featureToggleRepository;
    private RideScheduleRepository rideScheduleRepository;
    /**
     * Source of an already scheduled time; when it holds one, the now entry is not offered and
     * only later timeslots remain. It may be null, so each reader copies it to a local and checks
     * it.
     */
    private @Nullable ProposalFlowHelperRepository proposalFlowHelperRepository;

    // Common layout
    public BookingFlowTrackingHeaderView flowTrackingHeader;
    /** The "now" choice, offered unless on-demand booking is blocked. */
    public OnDemandBookingView onDemandBookingView;
    private TabLayout tabLayout;
    private View ctaBottomLine;
    private View mainScrollView;
    /**
     * Set once the scheduler impression event has been tracked, so onScheduleInteraction reports
     * at most once until setPrescheduledResponses clears it again.
     */
    private boolean analyticsSent;
    /**
     * Told which tab's response is in use and which button drawable to apply; every call site
     * checks it for null first.
     */
    private @Nullable OnTabColorChangedListener tabColorListener;
    /**
     * Receives a null value whenever the sheet's content height may have changed: section toggles,
     * loader swaps and changes to the repeat row's visibility.
     */
    private @Nullable Observer<Void> viewHeightChangeObserver;
    private boolean tabsRebuilt;

    // Schedule section layout
    private ViewGroup scheduleContainer;
    /**
     * Wheel picker for start day and timeslot; it also supplies the day list, first and last
     * available dates and last slot that the repeat-end wheel and dialogs use.
     */
    private RideSchedulePicker schedulePicker;
    /**
     * Text button shown instead of the wheels when accessibility input is active; it opens the
     * system date dialog and then the time dialog.
     */
    private TextView accessibilitySetTime;
    private View summaryButtonsContainer;
    private TextView rideScheduleTitle;
    private TextView rideScheduleSubtitle;
    /**
     * Its checked state follows whether the schedule container is expanded, flipped together with
     * it in applyScheduleSection.
     */
    private CheckableImageView startTimeSelector;

    // Recurring section layout
    private View repeatSectionContent;
    private RelativeLayout repeatButtonsContainer;
    private TextView recurringTitle;
    private TextView recurringSubtitle;
    private Switch recurringToggle;
    private WheelRepeatPicker repeatPicker;
    private RecurringRideDaysLayout recurringDaysLayout;
    /**
     * Repeat options from the last applied response; null or empty hides the repeat row in
     * onPickerReady and stops onScheduleChanged from re-applying an option.
     */
    private List<RecurringOption> seriesTypes;
    /**
     * True when any series type in the response is custom daily; the weekday layout then replaces
     * the repeat wheel and wheel callbacks are ignored.
     */
    private boolean customDailySelected;

    // Repeat end section layout
    private View repeatEndContainer;
    private View repeatEndTitleContainer;
    private CustomTextView repeatEndSubtitle;
    private WheelDayPicker endDatePicker;
    private TextView accessibilitySetEndDate;
    /**
     * Expand indicator used when an end date is mandatory; updateRepeatEndVisibility shows exactly
     * one of it and endRecurringToggle.
     */
    private CheckableImageView endRecurringSelector;
    private Switch endRecurringToggle;
    /**
     * Copied from each applied response; when true the rider may leave the series open-ended by
     * keeping endRecurringToggle off.
     */
    private boolean allowEmptyEndDate;
    @Nullable private ScheduleFlipperListener flipperListener;

    /**
     * Notified at the end of every updateSection call with the section index just handled.
     */
    public interface ScheduleFlipperListener {
        void onSectionChanged(int sectionIndex);
    }

    // Data
    private View.OnClickListener backClickListener = null;
    /**
     * Created lazily in observeViewModel from the view-tree store owner; it holds the cached
     * RideSchedule, so getRideSchedule and setRideSchedule need it to exist first.
     */
    private PrescheduleTimeslotsViewModel viewModel;
    /**
     * Kept so that a re-attach removes the earlier observer before a new one is registered,
     * avoiding duplicate callbacks.
     */
    private @Nullable Observer<TimeslotsPickerState> pickerStateObserver;
    /**
     * Passed into section and impression analytics events; setOrigin replaces the default.
     */
    private String origin = "book_ride";

    // Tracking
    private BookingFlowTrackingStep step = BookingFlowTrackingStep.SCHEDULE;
    /**
     * When true, updateHeader never shows the step header and treats the step as already visited.
     */
    private boolean skipStepTracking = false;
    /**
     * Index last passed to updateSection; the section helpers compare against it so analytics fire
     * only when a different section opens.
     */
    private int displayedSection = 0;

    public ProposalPreschedulingView(@NonNull Context context) {
        this(context, null);
    }

    public ProposalPreschedulingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProposalPreschedulingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the layout, binds views and repositories, then wires listeners; every constructor
     * reaches it, so all view fields are set before any public call.
     */
    private void initView(@NonNull Context context) {
        inflate(context, R.layout.prescheduling_timeslots_sheet_layout, this);
        ViewGroup vfPreschedulingFlipper = findViewById(R.id.vfPreschedulingFlipper);
        // Disabling only the DISAPPEARING animation makes collapsing sections vanish at once while
        // appearing views and layout shifts still animate.
        LayoutTransition transition = new LayoutTransition();
        transition.disableTransitionType(LayoutTransition.DISAPPEARING);
        vfPreschedulingFlipper.setLayoutTransition(transition);

        featureToggleRepository = FeatureToggleEntryPoint.get().getLocalFeatureToggleRepository();
        rideScheduleRepository = RideScheduleRepository.getInstance();

        proposalFlowHelperRepository = ProposalFlowHelperRepository.repositoryFor(getContext());

        flowTrackingHeader = findViewById(R.id.flowTrackingHeader);
        onDemandBookingView = findViewById(R.id.onDemandBookingView);
        tabLayout = findViewById(R.id.tabLayout_departArrive);

        ctaBottomLine = findViewById(R.id.preschedulingCallToActionBottomLine);
        mainScrollView = findViewById(R.id.svPreschedulingMain);

        // Summary section
        scheduleContainer = findViewById(R.id.llScheduleContainer);
        schedulePicker = findViewById(R.id.tpSchedulePicker);
        accessibilitySetTime = findViewById(R.id.tvAccessibilitySetTime);
        summaryButtonsContainer = findViewById(R.id.rlPreschedulingSummaryButtonsContainer);
        rideScheduleTitle = findViewById(R.id.tvRideScheduleTitle);
        rideScheduleSubtitle = findViewById(R.id.tvRideScheduleSubtitle);
        startTimeSelector = findViewById(R.id.civStartTimeSelector);

        // Repeat section
        repeatSectionContent = findViewById(R.id.preschedulingSectionRepeatContent);
        repeatButtonsContainer = findViewById(R.id.rlPreschedulingRepeatButtonsContainer);
        recurringTitle = findViewById(R.id.tvRecurringTitle);
        recurringSubtitle = findViewById(R.id.tvRecurringSubTitle);
        recurringToggle = findViewById(R.id.btnRecurringToggle);
        repeatPicker = findViewById(R.id.dpRepeatPicker);
        recurringDaysLayout = findViewById(R.id.recurringRideDaysLayout);

        // End repeat section
        repeatEndContainer = findViewById(R.id.repeatEndContainer);
        repeatEndTitleContainer = findViewById(R.id.rlPreschedulingRepeatEndTitleContainer);
        repeatEndSubtitle = findViewById(R.id.ivPreschedulingRepeatEndEndingText);
        endDatePicker = findViewById(R.id.dpEndDatePicker);
        accessibilitySetEndDate = findViewById(R.id.tvAccessibilitySetEndDate);
        endRecurringSelector = findViewById(R.id.civEndRecurringSelector);
        endRecurringToggle = findViewById(R.id.btnEndRecurringToggle);

        setupListeners();
    }

    /**
     * True with a screen reader or a hardware QWERTY keyboard; then the wheel picker is hidden and
     * the tap-to-set buttons open system dialogs instead.
     */
    private boolean isAccessibilityInputActive() {
        return AccessibilityUtils.isVoiceOverEnabled() ||
               getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY;
    }

    private void setupListeners() {
        // Summary section
        recurringDaysLayout.setOnDaysSelectedListener(this::onRecurringDaysSelected);
        attachRecurringListener();
        // 24-hour time uses a different text size dimension than 12-hour time.
        schedulePicker.setTextSize(DateFormat.is24HourFormat(getContext()) ? getResources().getDimensionPixelSize(R.dimen.expense_code_suggestions_text_size) : getResources().getDimensionPixelSize(R.dimen.scheduler_text_size));
        schedulePicker.setVisibility(isAccessibilityInputActive() ? GONE : VISIBLE);
        summaryButtonsContainer.setOnClickListener(this);
        // Initial accessibility state: the summary row reports collapsed when the schedule
        // container starts gone.
        setExpandStateAccessibilityDelegate(scheduleContainer.getVisibility() == GONE, summaryButtonsContainer);

        // Schedule flipper: repeat section
        repeatEndTitleContainer.setOnClickListener(this);
        repeatPicker.setRepeatOptionSelectionListener(this::onRepeatOptionChanged);

        // Schedule flipper: end repeat section
        endDatePicker.setOnDaySelectedListener(this::onEndDaySelected);

        // Tab selection
        addTabSelectionListener();

        // Time setters
        accessibilitySetTime.setOnClickListener(this::onStartTimeClicked);
        accessibilitySetEndDate.setOnClickListener(this::onEndDateClicked);
        updateTimeSetters();
    }

    private void attachRecurringListener() {
        recurringToggle.setOnCheckedChangeListener(this::onRecurringChanged);
    }

    private void detachRecurringListener() {
        recurringToggle.setOnCheckedChangeListener(null);
    }

    private void attachEndRecurringListener() {
        endRecurringToggle.setOnCheckedChangeListener(this::onEndRecurringChanged);
    }

    private void detachEndRecurringListener() {
        endRecurringToggle.setOnCheckedChangeListener(null);
    }

    /**
     * Rebuilding or restoring tabs clears tab listeners, so this is called again afterwards. A
     * selection reloads that tab's cached response, tracks the tab tag and tells the view model
     * the chosen method.
     */
    private void addTabSelectionListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                               @Override
                                               public void onTabSelected(TabLayout.Tab tab) {
                                                   int position = tab.getPosition();
                                                   selectTabOf(ProposalPreschedulingView.this, position, true);

                                                   AnalyticsEntryPoint.get().analyticsTracker().track(new TabSelectedAnalyticsEvent((String) tab.getTag()));
                                                   getViewModel(ProposalPreschedulingView.this).updateSelectedMethod(getSelectedTimeslotMethod());
                                               }

                                               @Override
                                               public void onTabUnselected(TabLayout.Tab tab) {
                                                   // no-op, required to implement for onTabSelected call
                                               }

                                               @Override
                                               public void onTabReselected(TabLayout.Tab tab) {
                                                   // no-op, required to implement for onTabSelected call
                                               }
                                           }
        );
    }

    /**
     * With the toggle on and wheel options in use, the title names the option in lower case, or a
     * generic ride word when option is null; custom daily or toggle off use the plain
     * recurring-ride title.
     */
    private void updateRecurringTitle(@Nullable RecurringOption option) {
        if (recurringToggle.isChecked()) {
            if (customDailySelected) {
                this.recurringTitle.setText(getContext().getString(R.string.scheduler_title_recurring_ride));
            } else {
                this.recurringTitle.setText(getContext().getString(R.string.scheduler_title_recurring,
                        option == null ? getContext().getString(R.string.ride) : option.getTitle().toLowerCase()));
            }
        } else {
            this.recurringTitle.setText(getContext().getString(R.string.scheduler_title_recurring_ride));
        }
    }

    /**
     * Visibility is re-evaluated on each call because a screen reader or keyboard can appear or go
     * while the view is alive.
     */
    private void updateTimeSetters() {
        accessibilitySetTime.setVisibility(isAccessibilityInputActive() ? VISIBLE : GONE);
        accessibilitySetEndDate.setVisibility(isAccessibilityInputActive() ? VISIBLE : GONE);

        accessibilitySetTime.setContentDescription(getResources().getString(R.string.talkback_tap_to_set_time,
                getResources().getString(R.string.tap_to_set_time)));
        accessibilitySetEndDate.setContentDescription(getResources().getString(R.string.talkback_tap_to_set_date,
                getResources().getString(R.string.tap_to_set_date)));
    }

    /**
     * Exactly one of the two controls is visible: the toggle when an empty end date is allowed,
     * the selector otherwise.
     */
    private void updateRepeatEndVisibility() {
        endRecurringToggle.setVisibility(this.allowEmptyEndDate ? VISIBLE : GONE);
        endRecurringSelector.setVisibility(!this.allowEmptyEndDate ? VISIBLE : GONE);
    }

    /**
     * correctAction true means the target section is collapsed. The delegate announces the view as
     * a button with a collapsed or expanded state description; each call replaces the previous
     * delegate with a label captured at call time.
     */
    private void setExpandStateAccessibilityDelegate(boolean correctAction, View view) {
        String actionDescription = correctAction ? getContext().getString(R.string.talkback_collapsed) : getContext().getString(R.string.talkback_expanded);
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                String customClickActionLabel = getResources().getString(R.string.talkback_role_button);
                info.setRoleDescription(customClickActionLabel);
                info.setStateDescription(actionDescription);
            }
        });
    }

    private boolean isOnDemandBlocked() {
        return featureToggleRepository.shouldBlockOnDemandBooking();
    }

    private String getTabTag(int index) {
        return (String) tabLayout.getTabAt(index).getTag();
    }

    /**
     * Result of re-applying a tab's response: only true moves the picker back to now.
     */
    private void onResetRequested(Boolean result) {
        if (Boolean.TRUE.equals(result)) {
            resetToNow();
        }
    }

    /**
     * Finishes restoreSchedule: the tab is selected while no tab listener is attached, so
     * onTabSelected does not reload it; styling and subtitle are applied without reloading, then
     * the listener returns, the loader hides and the loaded state is posted. The callback's result
     * is not consulted.
     */
    private void onTabRestored(TabLayout.Tab tabAt, Boolean result) {
        tabAt.select();
        applyTabSelection(tabLayout.getSelectedTabPosition(), false);
        addTabSelectionListener();
        showLoader(false);
        viewModel.postPickerState(TimeslotsPickerLoaded.INSTANCE);
    }

    /**
     * Turning repeat on opens section 1 alone; in custom-daily mode the weekday layout is seeded
     * from the start date and a daily option becomes the selection. Turning it off clears
     * recurring days, collapses all sections, resets both toggles and passes null, which
     * onRepeatOptionSelected maps to one-time.
     */
    private void onRecurringChanged(CompoundButton button, boolean checked) {
        RecurringOption selectedItem = repeatPicker.getSelectedItem();
        RideSchedule rideSchedule = getRideSchedule();
        if (checked) {
            if (customDailySelected && rideSchedule != null && rideSchedule.getStartTime() != null) {
                recurringDaysLayout.setSelectedDayFromDate(rideSchedule.getStartTime());
                selectedItem = new RecurringOption(RecurringType.D, null, null);
            }

            showSectionOnly(1);
        } else {
            if (rideSchedule != null) {
                rideSchedule.setRecurringDays(null);
            }
            resetSections();
            resetRecurringState();
            selectedItem = null;
        }
        // Runs for both branches so the series type, picker recurring type, title and end date
        // follow the toggle.
        onRepeatOptionSelected(selectedItem);
        notifyHeightChanged();
        setRecurringLayoutOnClickListener(checked);
    }

    /**
     * On gives an end date defaulting to the last available slot and opens section 2; off
     * collapses sections and passes null, so the subtitle reads never-ending and the schedule's
     * end date is cleared.
     */
    private void onEndRecurringChanged(CompoundButton button, boolean checked) {
        if (checked) {
            updateRepeatEndSubtitle(schedulePicker.getLastAvailableTimeSlot());
            showSection(2, true);
        } else {
            resetSections();
            setEndRecurringToggleSwitchState(false);
            updateRepeatEndSubtitle(null);
        }

        notifyHeightChanged();
        setEndRecurringLayoutOnClickListener(checked);
    }

    /**
     * Writes the chosen weekdays straight into the cached schedule, which must exist while the
     * days layout is in use.
     */
    private void onRecurringDaysSelected(List<DayOfWeek> days) {
        RideSchedule rideSchedule = getRideSchedule();
        rideSchedule.setRecurringDays(days);
    }

    /**
     * Called once the schedule picker has been initialized; applies the timeslots response to the current ride schedule.
     *
     * @param prescheduledTimeslotsResponse the prescheduled timeslots response data for the upcoming available timeslots.
     * @param callback                      receives true once the scheduler is ready.
     */
    private void onPickerReady(PrescheduledTimeslotsResponse prescheduledTimeslotsResponse, ActionCallback<Boolean> callback) {
        LOGGER.debug("mRideSchedulePicker initialization finished, start setting ride schedule");
        RideSchedule rideSchedule = getRideSchedule();
        // Without a cached schedule nothing is applied and the callback is not called.
        if (rideSchedule == null) {
            return;
        }

        rideSchedule.setTimeSlotFormatType(prescheduledTimeslotsResponse.getTimeslotFormatType());
        rideSchedule.setTimeSlotsOffset(getTimeslotOffset(prescheduledTimeslotsResponse));

        // A mandatory end date defaults to the last available slot; when empty end dates are
        // allowed it stays null.
        if (rideSchedule.getRecurringEndDate() == null && !this.allowEmptyEndDate) {
            rideSchedule.setRecurringEndDate(schedulePicker.getLastAvailableTimeSlot());
        }

        // Recomputed from the response's series types below.
        customDailySelected = false;

        seriesTypes = prescheduledTimeslotsResponse.getSeriesTypes();
        // With series types, the end-date wheel gets the start picker's days without a now item
        // and is moved to the stored end date.
        if (!ListUtils.isEmpty(seriesTypes)) {
            endDatePicker.setShowNow(false);
            endDatePicker.setDays(schedulePicker.getDays());
            if (rideSchedule.getRecurringEndDate() != null) {
                int endDateIndex = endDatePicker.indexOfDate(rideSchedule.getRecurringEndDate());
                // indexOfDate gives -1 when the date is not in the list, so the position is only
                // set on a match; setItemByTimestamp then aligns by timestamp.
                if (endDateIndex != -1) endDatePicker.setSelectedItemPosition(endDateIndex);
                endDatePicker.setItemByTimestamp(rideSchedule.getRecurringEndDate().getTime());
            }
            updateRepeatEndSubtitle(endDatePicker.getCurrentDate());

            // A single custom-daily option anywhere in the list switches the whole repeat UI to
            // the weekday layout, and the wheel's options are then left as they were.
            for (RecurringOption option : seriesTypes) {
                if (option.isCustomDailyType()) {
                    customDailySelected = true;
                    break;
                }
            }

            if (!customDailySelected) {
                repeatPicker.setOptions(seriesTypes, rideSchedule.getRecurringSeriesType(), rideSchedule.getStartTime());
            }

            setRideScheduleRepeatButtonsContainerVisibility(VISIBLE);
        } else {
            // Without series types the repeat row and its content are hidden and the wheel is
            // emptied.
            setRideScheduleRepeatButtonsContainerVisibility(GONE);
            repeatSectionContent.setVisibility(GONE);
            repeatPicker.setOptions(Collections.emptyList(), null, null);
        }

        // Restores the stored start onto the wheels: first the day, then the timeslot matched to
        // that instant.
        if (rideSchedule.getStartTime() != null) {
            schedulePicker.selectDate(rideSchedule.getStartTime().getTime());
            schedulePicker.selectTimeslotBeforeOrAt(rideSchedule.getStartTime().getTime());
        }
        RideSchedule newRideSchedule = schedulePicker.getRideSchedule();
        // onScheduleChanged runs only when the day wheel has items; it fills the title, repeat row
        // and view model from the picker's schedule.
        if (schedulePicker.dayPicker.getItemCount() > 0) {
            onScheduleChanged(newRideSchedule);
        }
        // The only place the callback reports true, after the picker has finished initializing.
        if (callback != null) {
            callback.call(true);
        }
        LOGGER.debug("Prescheduling: scheduler is ready");
    }

    /**
     * Live wheel callback; ignored in custom-daily mode and while the view is not visible.
     * Choosing one-time pins the end date to the last available slot.
     */
    private void onRepeatOptionChanged(RecurringOption recurringOption) {
        if (customDailySelected || getVisibility() != View.VISIBLE) {
            return;
        }

        setRepeatEndTitleVisible(recurringOption);

        RecurringType type = recurringOption.getType();
        setRideScheduleRecurringSeriesType(type);
        updateRecurringTitle(recurringOption);

        if (recurringOption.getType() == RecurringType.OT) {
            RideSchedule rideSchedule = getRideSchedule();
            rideSchedule.setRecurringEndDate(schedulePicker.getLastAvailableTimeSlot());
        }
    }

    /**
     * Snaps the wheel's date to the nearest time the start picker offers before storing it as the
     * end date.
     */
    private void onEndDaySelected(WheelDayPicker picker, int position, String text, Date date) {
        if (getVisibility() == View.VISIBLE) {
            Date endDate = schedulePicker.getNearestAvailableTime(date);
            updateRepeatEndSubtitle(endDate);
        }
    }

    private void onStartTimeClicked(View view) {
        showStartDatePicker();
    }

    private void onEndDateClicked(View view) {
        showRepeatEndDatePicker();
    }

    /**
     * Callback from start date picker dialog and prepare next dialog to show.
     *
     * @param datePicker the used picker
     * @param year       set year
     * @param month      set month
     * @param day        set day of month
     */
    private void onStartDateSet(DatePicker datePicker, int year, int month, int day) {
        // Calendar.getInstance carries the current time of day; only year, month (zero-based, as
        // DatePicker reports it) and day are replaced, and the time dialog sets hour and minute
        // next.
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day);
        showStartTimePicker(cal.getTime());
    }

    /**
     * Converts the dialog's date to a Date at the current time of day and looks it up in the end
     * wheel's day list before moving the wheel and subtitle.
     */
    private void onRepeatEndDateSet(DatePicker datePicker, int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day);
        Date repeatEndDate = cal.getTime();

        int repeatEndDateIndex = endDatePicker.indexOfDate(repeatEndDate);
        if (repeatEndDateIndex - 10 >= 0) {
            endDatePicker.setSelectedItemPosition(repeatEndDateIndex);
            updateRepeatEndSubtitle(repeatEndDate);
        }
    }

    /**
     * Reuses the calendar from showStartTimePicker, resets it to the chosen day, applies hour and
     * minute and zeroes seconds and milliseconds; e.g. 9:05 becomes exactly 09:05:00.000 on that
     * day before selectTimeslotAt matches it to a slot.
     */
    private void onStartTimeSet(Calendar cal, Date date, TimePicker timePicker, int hourOfDay, int minute) {
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date startDate = cal.getTime();
        selectTimeslotAt(startDate.getTime());
    }

    /**
     * Anything not VISIBLE, including INVISIBLE, counts as hidden and flips to VISIBLE.
     */
    private int invertVisibility(View view) {
        return view.getVisibility() == VISIBLE ? GONE : VISIBLE;
    }

    private void setOppositeCheckState(CheckableImageView checkableImageView) {
        boolean isChecked = checkableImageView.isChecked();
        checkableImageView.setChecked(!isChecked);
    }

    private void setOppositeVisibility(View view) {
        view.setVisibility(invertVisibility(view));
    }

    /**
     * Start time setter here -----------------------------------------------
     */
    private void showStartDatePicker() {
        // Opens on the stored start, or today when none is stored; counts as a schedule
        // interaction for the one-time impression event.
        RideSchedule rideSchedule = getRideSchedule();
        if (rideSchedule == null) {
            return;
        }

        Date startTime = rideSchedule.getStartTime() != null ? rideSchedule.getStartTime() : DateTime.now().toDate();

        Calendar cal = Calendar.getInstance();
        cal.setTime(startTime);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), R.style.AppDialogStyle, this::onStartDateSet, year, month, dayOfMonth);

        // The dialog already took its initial date, so reusing cal here only computes the range:
        // one day before the picker's first available date through its last available day.
        cal.setTime(schedulePicker.getFirstAvailableDate());
        cal.add(Calendar.DATE, -1);
        long minDate = cal.getTimeInMillis();
        Date lastDateAvailable = schedulePicker.getLastAvailableDay();

        datePickerDialog.getDatePicker().setMinDate(minDate);
        datePickerDialog.getDatePicker().setMaxDate(lastDateAvailable.getTime());

        datePickerDialog.show();
        onScheduleInteraction();
    }

    private void releaseSchedulePicker() {
        if (schedulePicker != null) {
            schedulePicker.releasePickers();
        }
    }

    /**
     * The end-date row shows only for a real repeat: a non-null type other than one-time while the
     * repeat toggle is on.
     */
    private void setRepeatEndTitleVisible(@Nullable RecurringOption recurringOption) {
        RecurringType recurringType = recurringOption != null ? recurringOption.getType() : null;
        repeatEndTitleContainer.setVisibility(recurringType != null && !RecurringType.OT.equals(recurringType) && recurringToggle.isChecked() ? View.VISIBLE : View.GONE);
    }

    /**
     * Stores the end date on the schedule and shows it. With empty end allowed and the end toggle
     * off, any date becomes null; non-null dates show a trimmed relative-time phrase inside the
     * subtitle pattern, null shows the never-ending text.
     */
    private void updateRepeatEndSubtitle(Date date) {
        if ((this.allowEmptyEndDate && !this.endRecurringToggle.isChecked()) && date != null) {
            date = null;
        }
        RideSchedule rideSchedule = getRideSchedule();
        if (rideSchedule != null) {
            rideSchedule.setRecurringEndDate(date);
        }

        if (date != null) {
            String formatRelativeTime = RelativeDateTimeUtils.formatRelativeTime(getContext(), date.getTime());
            repeatEndSubtitle.setText(getContext().getString(R.string.scheduler_title_repeat_end_subtitle_patten, TextFormatUtils.trimString(formatRelativeTime)));
        } else {
            repeatEndSubtitle.setText(getContext().getString(R.string.scheduler_title_repeat_end_subtitle_never_ending));
        }
    }

    /**
     * Applies the view model's enablement. An empty subtitle hides it. Disabling also unchecks the
     * toggle with its listener attached, so a checked toggle runs onRecurringChanged(false) and
     * resets repeat state; the row is dimmed to half opacity.
     */
    private void recurringToggleSwitchStateChanged(boolean switchChecked, String subtitle) {
        if (subtitle.isEmpty()) {
            recurringSubtitle.setVisibility(GONE);
        } else {
            recurringSubtitle.setText(subtitle);
            recurringSubtitle.setVisibility(VISIBLE);
        }

        recurringToggle.setEnabled(switchChecked);
        if (switchChecked) {
            recurringSubtitle.setAlpha(1);
            recurringTitle.setAlpha(1);
            recurringToggle.setAlpha(1);

        } else {
            recurringToggle.setChecked(false);
            recurringSubtitle.setAlpha(0.5f);
            recurringTitle.setAlpha(0.5f);
            recurringToggle.setAlpha(0.5f);
        }
    }


    /**
     * The listener is detached while setting the state so a programmatic change does not run
     * onRecurringChanged, which would open or collapse sections and reset the repeat choice.
     */
    private void setRecurringToggleSwitchState(boolean checked) {
        detachRecurringListener();
        recurringToggle.setChecked(checked);
        setRecurringLayoutOnClickListener(checked);
        attachRecurringListener();
    }

    /**
     * Acts only when empty end dates are allowed, the only case the toggle is visible; same
     * detach, set, attach order as the repeat toggle.
     */
    private void setEndRecurringToggleSwitchState(boolean checked) {
        if (this.allowEmptyEndDate) {
            detachEndRecurringListener();
            endRecurringToggle.setChecked(checked);
            setEndRecurringLayoutOnClickListener(checked);
            attachEndRecurringListener();
        }
    }

    /**
     * The row is clickable only while repeat is on, so a tap while off does nothing.
     */
    private void setRecurringLayoutOnClickListener(boolean checked) {
        repeatButtonsContainer.setOnClickListener(checked ? this : null);
        repeatButtonsContainer.setClickable(checked);
    }

    private void setEndRecurringLayoutOnClickListener(boolean checked) {
        repeatEndTitleContainer.setOnClickListener(checked ? this : null);
        repeatEndTitleContainer.setClickable(checked);
    }

    /**
     * With animate false, visibility is untouched and only the accessibility state refreshes.
     * toggleOff collapses; otherwise allowStateChange flips expansion, else the section expands.
     * Ends by moving screen-reader focus to the summary row.
     */
    private void applyScheduleSection(int sectionIndex, String tabTag, boolean toggleOff, boolean allowStateChange, boolean animate) {
        if (animate) {
            if (toggleOff) {
                this.scheduleContainer.setVisibility(GONE);
                startTimeSelector.setChecked(false);
            } else {
                if (allowStateChange) {
                    setOppositeVisibility(scheduleContainer);
                    setOppositeCheckState(startTimeSelector);
                    trackSectionChange(sectionIndex, tabTag, scheduleContainer);
                } else {
                    this.scheduleContainer.setVisibility(VISIBLE);
                    updateTimeSetters();
                    startTimeSelector.setChecked(true);
                    trackSectionChange(sectionIndex, tabTag, scheduleContainer);
                }
            }
        }

        setExpandStateAccessibilityDelegate(this.scheduleContainer.getVisibility() == GONE, this.summaryButtonsContainer);
        this.summaryButtonsContainer.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
    }

    /**
     * hide collapses both repeat views. Otherwise, with repeat on, the weekday layout flips in
     * custom-daily mode and the wheel content flips otherwise, the other staying gone. The repeat
     * event is tracked when something became visible and this section was not already displayed.
     */
    private void updateRecurringSection(int sectionIndex, String tabTag, boolean hide) {
        if (hide) {
            repeatSectionContent.setVisibility(GONE);
            recurringDaysLayout.setVisibility(GONE);
        } else if (recurringToggle.isChecked()) {
            if (customDailySelected) {
                repeatSectionContent.setVisibility(GONE);
                setOppositeVisibility(recurringDaysLayout);
            } else {
                setOppositeVisibility(repeatSectionContent);
                recurringDaysLayout.setVisibility(GONE);
            }

            if ((repeatSectionContent.getVisibility() == VISIBLE || recurringDaysLayout.getVisibility() == VISIBLE) && getDisplayedSection() != sectionIndex) {
                AnalyticsEntryPoint.get().analyticsTracker().track(new RepeatSectionEvent(tabTag));
            }
        }

        if (recurringToggle.isChecked()) {
            setExpandStateAccessibilityDelegate(repeatSectionContent.getVisibility() == GONE, repeatButtonsContainer);
        } else {
            // With repeat off the row gets no expand-state announcements.
            repeatButtonsContainer.setAccessibilityDelegate(null);
        }
    }

    /**
     * toggleOff moves the wheel back to the stored end date, dropping any unconfirmed scrolling.
     * Expansion flips only when an end date is mandatory or the end toggle is on.
     */
    private void updateRepeatEndSection(int sectionIndex, String tabTag, boolean hide, boolean toggleOff) {
        if (toggleOff && getRideSchedule() != null && getRideSchedule().getRecurringEndDate() != null) {
            int endDateIndex = endDatePicker.indexOfDate(getRideSchedule().getRecurringEndDate());
            if (endDateIndex != -1) {
                endDatePicker.setSelectedItemPosition(endDateIndex);
            }
        }

        if (hide) {
            repeatEndContainer.setVisibility(GONE);
            endRecurringSelector.setChecked(false);
        } else if (!this.allowEmptyEndDate || endRecurringToggle.isChecked()) {
            setOppositeVisibility(repeatEndContainer);
            setOppositeCheckState(endRecurringSelector);
            trackSectionChange(sectionIndex, tabTag, repeatEndContainer);
        }

        if (this.allowEmptyEndDate && !endRecurringToggle.isChecked()) {
            repeatEndTitleContainer.setAccessibilityDelegate(null);
        } else {
            setExpandStateAccessibilityDelegate(repeatEndContainer.getVisibility() == GONE, repeatEndTitleContainer);
        }
    }

    /**
     * Collapses all three sections with a null tag and without moving the end wheel.
     */
    private void resetSections() {
        applyScheduleSection(0, null, true, false, true);
        updateRecurringSection(1, null, true);
        updateRepeatEndSection(2, null, true, false);
    }

    /**
     * Tracks only when the view ended up visible and the index differs from displayedSection,
     * which updateSection updates after these helpers, so reopening the section already shown is
     * not reported.
     */
    private void trackSectionChange(int sectionIndex, String tabTag, View view) {
        if (view.getVisibility() == VISIBLE && getDisplayedSection() != sectionIndex) {
            AnalyticsEntryPoint.get().analyticsTracker().track(ScheduleSectionEvents.forSection(tabTag, origin, ScheduleSectionEvents.sectionName(sectionIndex)));
        }
    }

    /**
     * Tab management -----------------------------------------------------------------------------------------------
     */
    private void updateSubtitle() {
        // Empty, unknown or other method tags leave the subtitle as it was.
        String timeslotMethod = getSelectedTimeslotMethod();

        if (TextUtils.isEmpty(timeslotMethod)) {
            return;
        }

        if ("arrival".equals(timeslotMethod)) {
            rideScheduleSubtitle.setText(getContext().getString(R.string.scheduler_arrive_by_subtitle));
        } else if ("departure".equals(timeslotMethod)) {
            rideScheduleSubtitle.setText(getContext().getString(R.string.scheduler_depart_at_subtitle));
        }
    }

    /**
     * Forwards the anonymous tab listener's call to applyTabSelection.
     */
    private static void selectTabOf(ProposalPreschedulingView view, int position, boolean update) {
        view.applyTabSelection(position, update);
    }

    /**
     * With update, the tab's cached response is applied without an existing schedule, so a fresh
     * RideSchedule is made and picker state resets; on success onResetRequested moves to now.
     * Always restyles tabs, refreshes the subtitle and section 0 without visibility changes.
     */
    private void applyTabSelection(int position, boolean update) {
        int primaryColor = ContextCompat.getColor(getContext(), R.color.black);
        int secondaryColor = ContextCompat.getColor(getContext(), R.color.accessible_grey);

        if (update) {
            String tabTag = ObjectUtils.resolveOrNull(() -> getTabTag(position));
            PrescheduledTimeslotsResponse selectedTimeslots = PreschedulingTimeslotsRepository.getInstance().getTimeslotsFor(tabTag);
            setPrescheduledResponse(selectedTimeslots, null, shouldShowNow(tabTag), (result) -> onResetRequested(result));

            if (tabColorListener != null) {
                tabColorListener.onTabSelected(tabTag, selectedTimeslots);
            }
        }

        tabLayout.setSelectedTabIndicatorColor(primaryColor);
        tabLayout.setTabTextColors(secondaryColor, primaryColor);

        if (tabColorListener != null) {
            int drawableId = R.drawable.btn_book_ride;
            tabColorListener.onTabColorUpdated(drawableId);
        }

        updateSubtitle();

        updateSection(0, false, false);
    }

    /**
     * An already scheduled time always hides now. Otherwise Java precedence groups the return as
     * ((today-now or immediate type) and tab not arrival) or on-demand not blocked; e.g. with
     * on-demand allowed it is true even on the arrival tab, and when blocked it needs a now-type
     * booking on a non-arrival tab.
     */
    private boolean shouldShowNow(String tabTag) {
        ProposalFlowHelperRepository flowHelperRepository = proposalFlowHelperRepository;
        Long scheduledTimeLong = flowHelperRepository != null ? flowHelperRepository.getScheduledTime() : null;
        if (scheduledTimeLong != null) {
            return false;
        }

        return (PreschedulingTimeslotsRepository.getInstance().containsTodayNowBookingType() || PreschedulingTimeslotsRepository.getInstance().containsImmediateBookingType())
                && !"arrival".equals(tabTag) || !isOnDemandBlocked();
    }

    /**
     * Start time setter here -----------------------------------------------
     */
    private void showStartTimePicker(Date date) {
        // Initial hour and minute come from the stored start, else from date; the chosen time is
        // applied to date, the day from the date dialog. 24-hour mode follows the system setting.
        RideSchedule rideSchedule = getRideSchedule();
        if (rideSchedule == null) {
            return;
        }

        Date startTime = rideSchedule.getStartTime() != null ? rideSchedule.getStartTime() : date;

        Calendar cal = Calendar.getInstance();
        cal.setTime(startTime);
        int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(),
                R.style.AppDialogStyle,
                (timePicker, tHour, tMinute) -> onStartTimeSet(cal, date, timePicker, tHour, tMinute),
                hourOfDay,
                minute,
                DateFormat.is24HourFormat(ViaRiderApplication.getInstance()));

        timePickerDialog.show();
    }

    /**
     * Opens on the stored end date; the range runs from one day before the end wheel's first
     * available date through its last available date.
     */
    private void showRepeatEndDatePicker() {
        Calendar cal = Calendar.getInstance();
        RideSchedule rideSchedule = getRideSchedule();
        if (rideSchedule != null) {
            cal.setTime(rideSchedule.getRecurringEndDate());
        }

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), R.style.AppDialogStyle, this::onRepeatEndDateSet, year, month, dayOfMonth);

        cal.setTime(endDatePicker.getFirstAvailableDate());
        cal.add(Calendar.DATE, -1);
        long minDate = cal.getTimeInMillis();
        Date lastDateAvailable = endDatePicker.getLastAvailableDate();

        datePickerDialog.getDatePicker().setMinDate(minDate);
        datePickerDialog.getDatePicker().setMaxDate(lastDateAvailable.getTime());

        datePickerDialog.show();
    }

    private void refreshSchedule() {
        updateHeader();
        notifyHeightChanged();
    }

    /**
     * The height observer fires only on a real visibility change, and before the change is
     * applied.
     */
    private void setRideScheduleRepeatButtonsContainerVisibility(int visibility) {
        if (repeatButtonsContainer.getVisibility() != visibility) {
            Observer<Void> viewHeightChangeObserver = this.viewHeightChangeObserver;
            if (viewHeightChangeObserver != null) {
                viewHeightChangeObserver.onChanged(null);
            }
        }
        repeatButtonsContainer.setVisibility(visibility);
    }

    private void notifyHeightChanged() {
        Observer<Void> viewHeightChangeObserver = this.viewHeightChangeObserver;
        if (viewHeightChangeObserver != null) {
            viewHeightChangeObserver.onChanged(null);
        }
    }

    /**
     * Rebuilds the weekday list and turns both toggles off without running their listeners.
     */
    private void resetRecurringState() {
        recurringDaysLayout.populateDays();
        setRecurringToggleSwitchState(false);
        if (allowEmptyEndDate) {
            setEndRecurringToggleSwitchState(false);
        }
    }

    /**
     * Public functions
     */
    public void resetPickerState() {
        // Also returns the end wheel to today when it is bound.
        resetRecurringState();
        if (endDatePicker != null) {
            endDatePicker.resetToToday();
        }
    }

    /**
     * The flag is not used; the header is rebuilt from the current step.
     */
    @Override
    public void setInitialHeaderTexts(boolean hasScheduledRide) {
        updateHeader();
    }

    public void confirmSelection() {
        viewModel.confirmSelection();
    }

    /**
     * In custom-daily mode the choice comes from the weekday layout, so the wheel is not
     * consulted.
     */
    public void notifySelectedRepeatOption() {
        if (!customDailySelected) {
            onRepeatOptionSelected(repeatPicker.getSelectedItem());
        }
    }

    public void resetToNow() {
        schedulePicker.resetToNow();
    }

    /**
     * After moving the wheel, the picker's schedule goes through onScheduleChanged so the title,
     * repeat row and view model update.
     */
    public void selectTimeslotAt(long timestamp) {
        schedulePicker.selectTimeslotBeforeOrAt(timestamp);
        onScheduleChanged(schedulePicker.getRideSchedule());
    }


    /**
     * Untagged tabs compare as the empty string; tabTag must be non-null since equals is called on
     * it.
     */
    public boolean hasTab(String tabTag) {
        int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            String tabTagCurrent = tabAt != null ? (String) tabAt.getTag() : "";
            if (tabTag.equals(tabTagCurrent)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Falls back to the first of tabTags when no method is given, and stops if still empty, if no
     * tab has that tag or no response is cached for it. The schedule is cloned so edits do not
     * reach the caller's object; tab listeners stay cleared until onTabRestored.
     */
    public void restoreSchedule(RideSchedule rideSchedule, String timeslotMethod, List<String> tabTags) {
        if (TextUtils.isEmpty(timeslotMethod) && !(ListUtils.isEmpty(tabTags))) {
            timeslotMethod = tabTags.get(0);
        }
        if (TextUtils.isEmpty(timeslotMethod)) return;

        int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            String tabTag = tabAt != null ? (String) tabAt.getTag() : "";
            if (timeslotMethod.equals(tabTag)) {
                RideSchedule rideScheduleCopy = rideSchedule != null ? rideSchedule.clone() : null;
                PrescheduledTimeslotsResponse prescheduledTimeSlotsResponse = (PrescheduledTimeslotsResponse) PreschedulingTimeslotsRepository.getInstance().getResponses().get(tabTag);
                if (prescheduledTimeSlotsResponse != null) {
                    setRideSchedule(rideScheduleCopy);
                    tabLayout.clearOnTabSelectedListeners();
                    setPrescheduledResponse(prescheduledTimeSlotsResponse, rideScheduleCopy, shouldShowNow(timeslotMethod), (result) -> onTabRestored(tabAt, result));
                    if (tabColorListener != null) {
                        tabColorListener.onTabSelected(timeslotMethod, prescheduledTimeSlotsResponse);
                    }
                }
                return;
            }
        }
    }

    /**
     * Selects the tab at the position, which loads that tab's cached timeslots; a missing or already
     * selected tab changes nothing.
     */
    public void selectTab(int position) {
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab != null && !tab.isSelected()) {
            tab.select();
        }
    }

    /**
     * Shows the selected tab's cached timeslots again with the schedule the rider had picked, e.g. on
     * coming back from the proposals list.
     */
    public void restoreState() {
        restoreSchedule(getRideSchedule(), getSelectedTimeslotMethod(), null);
    }

    /**
     * invert false, so the target section expands rather than toggling.
     */
    public void showSectionOnly(int sectionIndex) {
        showSection(sectionIndex, false);
    }

    /**
     * With invert true, the target section toggles between expanded and collapsed.
     */
    public void showSection(int sectionIndex, boolean invert) {
        updateSection(sectionIndex, invert, true);
    }

    // Sections: 0 = schedule summary, 1 = repeat, 2 = repeat end
    public void updateSection(int sectionIndex, boolean invert, boolean fromSelection) {
        // One section is acted on and the other two are collapsed. invert becomes allowStateChange
        // for the schedule section and toggleOff for the repeat-end section; fromSelection false
        // skips schedule visibility changes. An index outside 0 to 2 changes no section but is
        // still recorded and reported.
        String tabTag = getSelectedTimeslotMethod();

        if (sectionIndex == 0) {
            applyScheduleSection(sectionIndex, tabTag, false, invert, fromSelection);
            updateRecurringSection(sectionIndex, tabTag, true);
            updateRepeatEndSection(sectionIndex, tabTag, true, invert);
        } else if (sectionIndex == 1) {
            applyScheduleSection(sectionIndex, tabTag, true, invert, fromSelection);
            updateRecurringSection(sectionIndex, tabTag, false);
            updateRepeatEndSection(sectionIndex, tabTag, true, invert);
        } else if (sectionIndex == 2) {
            applyScheduleSection(sectionIndex, tabTag, true, invert, fromSelection);
            updateRecurringSection(sectionIndex, tabTag, true);
            updateRepeatEndSection(sectionIndex, tabTag, false, invert);
        }
        // Set after the helpers run, since they compare against the previous value to decide
        // whether to track.
        displayedSection = sectionIndex;
        ScheduleFlipperListener listener = flipperListener;
        if (listener != null) {
            listener.onSectionChanged(sectionIndex);
        }
        notifyHeightChanged();
    }

    public int getDisplayedSection() {
        return displayedSection;
    }

    public void confirmRecurringSelection() {
        notifySelectedRepeatOption();
    }

    /**
     * Stores the end wheel's current date, snapped to the nearest slot, as the end date.
     */
    public void confirmEndDate(boolean returnToSummary) {
        onDaySelected(endDatePicker, endDatePicker.getCurrentItemPosition(), endDatePicker.getCurrentTimeText(), endDatePicker.getCurrentDate());
        if (returnToSummary) {
            showSectionOnly(0);
        }
    }

    /**
     * Section 0 has no action here.
     */
    public void confirmScheduleChange(int sectionIndex) {
        LOGGER.debug("Proposal Drawer: confirmScheduleChange, displayedChild = " + sectionIndex);
        if (sectionIndex == 1) {
            confirmRecurringSelection();
        } else if (sectionIndex == 2) {
            confirmEndDate(false);
        }
    }

    public void setOnBackClickListener(View.OnClickListener onBackClickListener) {
        this.backClickListener = onBackClickListener;
    }

    public void setOnViewHeightChangeObserver(@Nullable Observer<Void> onViewHeightChangeObserver) {
        this.viewHeightChangeObserver = onViewHeightChangeObserver;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setScheduleFlipperListener(@Nullable ScheduleFlipperListener listener) {
        this.flipperListener = listener;
    }


    /**
     * Visibility and step are set before showScheduler so the header refresh in onPickerUpdated
     * shows this step.
     */
    public void showWithStep(boolean itemsInIgSchedule, boolean animate, boolean test, BookingFlowTrackingStep step) {
        setVisibility(VISIBLE);
        setStep(step);
        super.showScheduler(itemsInIgSchedule, b -> onPickerUpdated(b), animate, test);
    }

    /**
     * The result is ignored; header and height always refresh.
     */
    private void onPickerUpdated(Boolean result) {
        refreshSchedule();
    }

    public void setOnTabColorChanged(@Nullable OnTabColorChangedListener tabColorListener) {
        this.tabColorListener = tabColorListener;
    }

    /**
     * Hosted by Compose (the home timeslots picker), the sheet shows the timeslots the city offers for the ride once it
     * is attached and has its view model, as LegacyBookingFlowView applies them when its schedule step opens.
     */
    @Override
    public void setupForCompose() {
        // The listener removes itself on first attach. It runs after onAttachedToWindow, where
        // observeViewModel creates the view model; if view-tree owners were missing, viewModel is
        // null and nothing loads. Uses the saved schedule or a new one; only a successful display
        // updates the selected method and posts loaded state.
        super.setupForCompose();
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(@NonNull View view) {
                removeOnAttachStateChangeListener(this);
                if (viewModel == null) return;
                RideSchedule saved = RepositoriesContainer.getInstance().getRideScheduleRepository().getRideSchedule();
                RideSchedule rideSchedule = saved != null ? saved : new RideSchedule();
                viewModel.loadTimeslots(loaded -> {
                    if (loaded) setPrescheduledResponses(rideSchedule, shown -> {
                        if (!Boolean.TRUE.equals(shown)) return;
                        // The tab shown first is the chosen method, as a tab the rider selects is.
                        viewModel.updateSelectedMethod(getSelectedTimeslotMethod());
                        viewModel.postPickerState(TimeslotsPickerLoaded.INSTANCE);
                    });
                });
            }

            @Override
            public void onViewDetachedFromWindow(@NonNull View view) {
            }
        });
    }

    /**
     * The load result is not checked; cached responses are applied either way, and an empty cache
     * reports false through the callback.
     */
    public void loadTimeslots(RideSchedule rideSchedule, ActionCallback<Boolean> prescheduledTimeSlotsResponseCallback) {
        viewModel.loadTimeslots(loaded -> setPrescheduledResponses(rideSchedule, prescheduledTimeSlotsResponseCallback));
    }

    /**
     * Clears the cached schedule first; setPrescheduledResponse later installs rideSchedule or a
     * fresh one. Missing or empty responses report false at once.
     */
    public void setPrescheduledResponses(RideSchedule rideSchedule, ActionCallback<Boolean> prescheduledTimeSlotsResponseCallback) {
        setRideSchedule(null);

        analyticsSent = false;
        tabsRebuilt = false;

        HashMap<String, PrescheduledTimeslotsResponse> responseHashMap = PreschedulingTimeslotsRepository.getInstance().getResponses();
        if (responseHashMap == null || responseHashMap.size() <= 0) {
            if (prescheduledTimeSlotsResponseCallback != null) {
                prescheduledTimeSlotsResponseCallback.call(false);
            }
            return;
        }

        // Listeners go before tabs are added, because TabLayout selects the first added tab and a
        // listener would reload it.
        tabLayout.removeAllTabs();
        tabLayout.clearOnTabSelectedListeners();

        // Tabs follow the repository's fixed order and exist only for types whose response has
        // openings; the first such type is applied with rideSchedule and the callback, later ones
        // only get tabs. E.g. departure then arrival with no arrival openings gives one departure
        // tab.
        List<String> availableTimeslots = PreschedulingTimeslotsRepository.getInstance().getSupportedTimeSlotsFixedOrder();
        if (!ListUtils.isEmpty(availableTimeslots)) {
            int index = 0;
            for (String timeslotType : availableTimeslots) {
                PrescheduledTimeslotsResponse response = responseHashMap.get(timeslotType);
                String tabTitle = null;
                List<Long> timerslotOpenings = null;
                if (response != null) {
                    tabTitle = response.getPrescheduledSelectorCallToAction();
                    timerslotOpenings = response.getTimeslotOpeningTs();
                }

                if (!ListUtils.isEmpty(timerslotOpenings)) {
                    tabLayout.addTab(tabLayout.newTab()
                            .setTag(timeslotType)
                            .setText(tabTitle));
                    if (index == 0) {
                        setPrescheduledResponse(response, rideSchedule, shouldShowNow(timeslotType), prescheduledTimeSlotsResponseCallback);
                        if (tabColorListener != null) {
                            tabColorListener.onTabSelected(timeslotType, response);
                        }
                    }
                    index++;
                }
            }
        }
        addTabSelectionListener();
        // With a single tab the strip is hidden and styling is applied directly, since no
        // selection event will arrive.
        if (tabLayout.getTabCount() > 1) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
            applyTabSelection(0, false);
        }
    }

    public void setPrescheduledResponse(@NonNull PrescheduledTimeslotsResponse prescheduledTimeSlotsResponse,
                                        @Nullable RideSchedule existingRideSchedule, boolean showNow, @Nullable ActionCallback<Boolean> prescheduledTimeSlotsResponseCallback) {
        LOGGER.debug("Prescheduling: setPrescheduledTimeSlotsResponse");

        updateHeader();

        // Now is offered when the response has no openings or the caller asks for it.
        boolean isNowAvailable = ListUtils.isEmpty(prescheduledTimeSlotsResponse.getTimeslotOpeningTs()) || showNow;

        this.allowEmptyEndDate = prescheduledTimeSlotsResponse.isAllowEmptyEndDateTimestamp();
        schedulePicker.setShowNow(isNowAvailable);
        // onPickerReady finishes the setup (end dates, repeat options, start restore, callback)
        // once the picker reports its initialization finished.
        schedulePicker.setPickerInitializationFinishedListener(() -> {
            onPickerReady(prescheduledTimeSlotsResponse, prescheduledTimeSlotsResponseCallback);
        });

        LOGGER.debug("existingRideSchedule: " + existingRideSchedule);
        // Without an existing schedule the state starts fresh: a new RideSchedule, toggles off and
        // the end wheel back at today.
        if (existingRideSchedule == null) {
            setRideSchedule(new RideSchedule());
            resetPickerState();
        } else {
            setRideSchedule(existingRideSchedule);
        }

        ProposalFlowHelperRepository flowHelperRepository = proposalFlowHelperRepository;
        Long selectedTimeslotTimestamp = flowHelperRepository != null ? flowHelperRepository.getScheduledTime() : null;
        List<Long> serverTimeSlots = prescheduledTimeSlotsResponse.getTimeslotOpeningTs();

        // Only slots strictly after an already scheduled time remain; e.g. slots 100, 200, 300
        // with scheduled time 200 leave just 300.
        if (selectedTimeslotTimestamp != null && serverTimeSlots != null) {
            serverTimeSlots = new ArrayList<>();
            for (Long timeSlot : prescheduledTimeSlotsResponse.getTimeslotOpeningTs()) {

                if (timeSlot > selectedTimeslotTimestamp) {
                    serverTimeSlots.add(timeSlot);
                }
            }
        }

        // Seconds become milliseconds, e.g. 60 gives new Date(60000).
        List<Date> timeslots = new ArrayList<>();
        if (serverTimeSlots != null) {
            for (Long dateTimestamp : serverTimeSlots) {
                // timestamps are in seconds
                timeslots.add(new Date(dateTimestamp * 1000L));
            }
        }

        try {
            RideSchedule rideSchedule = getRideSchedule();

            // Returning here leaves the callback uncalled.
            if (rideSchedule == null) {
                return;
            }

            RecurringType typeToCheckIfEmpty = rideSchedule.getRecurringSeriesType();

            List<Date> scheduleTimeslots = new ArrayList<>();
            // When now is shown or no slots remain, an entry one millisecond after the epoch goes
            // ahead of the real slots, so the list handed to the picker is never empty.
            if (showNow || ListUtils.isEmpty(timeslots)) {
                scheduleTimeslots.add(new Date(1));
            }
            scheduleTimeslots.addAll(timeslots);

            // Duration, format type and offset travel with the slots; the offset is half the
            // duration for MEDIAN format, else zero.
            schedulePicker.setTimeSlots(scheduleTimeslots, prescheduledTimeSlotsResponse.getTimeslotDurationSec(), prescheduledTimeSlotsResponse.getTimeslotFormatType(), getTimeslotOffset(prescheduledTimeSlotsResponse));
            schedulePicker.setScheduleListener(this);

            recurringDaysLayout.setOperatingDays(prescheduledTimeSlotsResponse.getOperatingDays());

            // Repeat starts enabled only for a stored series type other than one-time, and stored
            // recurring days are restored only then.
            boolean initialRepeatEnabled = typeToCheckIfEmpty != null && !RecurringType.OT.equals(typeToCheckIfEmpty);

            if (typeToCheckIfEmpty != null) {
                schedulePicker.setRecurringType(typeToCheckIfEmpty);
                repeatPicker.setSelectedItem(typeToCheckIfEmpty);
                recurringDaysLayout.setSelectedDays(initialRepeatEnabled ? rideSchedule.getRecurringDays() : null);
            }

            setRecurringToggleSwitchState(initialRepeatEnabled);
            repeatEndTitleContainer.setVisibility(initialRepeatEnabled ? VISIBLE : GONE);
            updateRepeatEndVisibility();

            // The end toggle starts on only for an active repeat that already has an end date.
            setEndRecurringToggleSwitchState(initialRepeatEnabled && rideSchedule.getRecurringEndDate() != null);

            if (!initialRepeatEnabled && this.allowEmptyEndDate) {
                updateRepeatEndSubtitle(null);
            }

            updateTimeSetters();
        } catch (Throwable error) {
            LOGGER.warning("Prescheduling: error while init. scheduler.", error);
            if (prescheduledTimeSlotsResponseCallback != null) {
                prescheduledTimeSlotsResponseCallback.call(false);
            }
        }
    }

    /**
     * @param rideScheduleChanged set picked date for booking
     */
    @Override
    public void onScheduleChanged(@Nullable RideSchedule rideScheduleChanged) {
        LOGGER.debug("Prescheduling: Schedule time changed: " + rideScheduleChanged);
        // A null schedule or a start before the current time is treated as now: times cleared,
        // title shows now, repeat forced to one-time and the repeat row hidden. The view model is
        // not notified in this branch.
        if (rideScheduleChanged == null || DateUtil.isDateAfter(new Date(), rideScheduleChanged.getStartTime())) {
            getRideSchedule().setStartTime(null);
            getRideSchedule().setEndTime(null);
            getRideSchedule().setFormattedTime(null);
            rideScheduleTitle.setText(R.string.scheduler_now);
            onRepeatOptionSelected(repeatPicker.findOptionByType(RecurringType.OT));
            setRideScheduleRepeatButtonsContainerVisibility(GONE);
        } else {
            getRideSchedule().setStartTime(rideScheduleChanged.getStartTime());
            getRideSchedule().setEndTime(rideScheduleChanged.getEndTime());
            getRideSchedule().setFormattedTime(rideScheduleChanged.getFormattedTime());
            String selectedTimeslotString;
            Date startTime = rideScheduleChanged.getStartTime();
            // A start today reads as a today-at phrase; other days use the shared date formatter.
            if (DateUtil.isSameDay(LocalDate.now().toDate(), startTime)) {
                selectedTimeslotString = DateUtil.formatTodayAt(startTime);
            } else {
                selectedTimeslotString = DateUtil.getDateFormatter().format(startTime);
                LOGGER.debug(String.format("getPrescheduledDateTimeFormatter: startTime %s, startTimeFormatted %s", startTime, selectedTimeslotString));
            }
            rideScheduleTitle.setText(selectedTimeslotString);
            // Custom daily seeds the weekday from the new start; with wheel options the current
            // option is re-applied. Either way the repeat row becomes visible.
            if (customDailySelected) {
                recurringDaysLayout.setSelectedDayFromDate(rideScheduleChanged.getStartTime());
                setRideScheduleRepeatButtonsContainerVisibility(VISIBLE);
            } else if (!ListUtils.isEmpty(seriesTypes)) {
                notifySelectedRepeatOption();
                setRideScheduleRepeatButtonsContainerVisibility(VISIBLE);
            }
            viewModel.onScheduleChanged();
        }
    }

    @Override
    public void onRepeatOptionSelected(@Nullable RecurringOption recurringOption) {
        LOGGER.verbose("onRepeatOptionSelected called ");
        // null maps to one-time. The end date sent on is the last available slot for one-time,
        // else the end wheel's date, routed through onDaySelected, which snaps it and stores it or
        // null when an open end applies.
        RecurringType type = recurringOption == null ? RecurringType.OT : recurringOption.getType();
        setRideScheduleRecurringSeriesType(type);
        schedulePicker.setRecurringType(type);
        updateRecurringTitle(recurringOption);
        onDaySelected(endDatePicker, -1, "", RecurringType.OT.equals(type) ? schedulePicker.getLastAvailableTimeSlot() : endDatePicker.getCurrentDate());
        setRepeatEndTitleVisible(recurringOption);
    }

    @Override
    public void onScheduleInteraction() {
        // Tracked once per applied response set, with the selected method and whether a today-now
        // booking type exists.
        if (!analyticsSent) {
            analyticsSent = true;
            String timeslotInUse = getSelectedTimeslotMethod();

            AnalyticsEntryPoint.get().analyticsTracker().track(new SchedulerImpressionEvent(
                    timeslotInUse,
                    origin,
                    PreschedulingTimeslotsRepository.getInstance().containsTodayNowBookingType()
            ));
        }
    }

    @Override
    public void onDaySelected(WheelDayPicker picker, int position, String text, Date date) {
        updateRepeatEndSubtitle(schedulePicker.getNearestAvailableTime(date));
    }

    @Override
    public void showLoader(boolean showLoaderView) {
        // Swaps the content, tab strip and bottom line for the loading animation, which is played
        // or cancelled with it.
        mainScrollView.setVisibility(showLoaderView ? GONE : VISIBLE);
        tabLayout.setVisibility(showLoaderView ? GONE : VISIBLE);
        ctaBottomLine.setVisibility(showLoaderView ? GONE : VISIBLE);

        LottieAnimationView lottieAnimationView = findViewById(R.id.lavLottieLoadingProgress);
        lottieAnimationView.setVisibility(showLoaderView ? VISIBLE : GONE);
        if (showLoaderView) {
            lottieAnimationView.playAnimation();
        } else {
            lottieAnimationView.cancelAnimation();
        }

        notifyHeightChanged();
    }


    @Nullable
    public RideSchedule getRideSchedule() {
        // Reads the view model's cache, so viewModel must already exist; it is null after
        // setPrescheduledResponses clears it until a schedule is installed.
        return viewModel.getCachedRideSchedule();
    }

    public String getSelectedTimeslotMethod() {
        // Returns the empty string when no tab is selected, since getTabAt gives null for position
        // -1.
        int tabLayoutSelectedTabPosition = tabLayout.getSelectedTabPosition();
        TabLayout.Tab tabAt = tabLayout.getTabAt(tabLayoutSelectedTabPosition);
        return tabAt != null ? (String) tabAt.getTag() : "";
    }

    @Override
    @NonNull
    public BookingFlowTrackingHeaderView getFlowTrackingHeader() {
        return findViewById(R.id.flowTrackingHeader);
    }

    @Override
    @NonNull
    public BookingFlowTrackingStep getStep() {
        return step;
    }

    @Override
    public void onClick(View v) {
        // The summary, repeat row and end-title rows toggle their section. The repeat button puts
        // the stored series type back on the wheel when an end date is set, then opens the repeat
        // section without toggling.
        switch (v.getId()) {
            case R.id.rlPreschedulingSummaryButtonsContainer:
                showSection(0, true);
                break;

            case R.id.rlPreschedulingRepeatButtonsContainer: {
                showSection(1, true);
                break;
            }

            case R.id.rlPreschedulingRepeatEndTitleContainer:
            case R.id.rlPreschedulingEndingBtn: {
                showSection(2, true);
                break;
            }

            case R.id.rlPreschedulingRepeatBtn: {
                if (getRideSchedule() != null && getRideSchedule().getRecurringEndDate() != null) {
                    repeatPicker.setSelectedItem(getRideSchedule().getRecurringSeriesType());
                }
                showSectionOnly(1);
                break;
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attachment is where the view-tree owners, and so the view model, become available.
        observeViewModel();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Recurring state and end wheel are reset and pickers released before the superclass
        // detaches.
        resetPickerState();
        releaseSchedulePicker();
        super.onDetachedFromWindow();
    }

    private void observeViewModel() {
        // Both view-tree owners are needed; without either the method returns and viewModel stays
        // null. The view model is created once and reused on later attaches.
        ViewModelStoreOwner parent = ViewTreeViewModelStoreOwner.get(this);
        LifecycleOwner owner = ViewTreeLifecycleOwner.get(this);

        if (parent == null || owner == null) {
            return;
        }

        if (viewModel == null) {
            viewModel = new ViewModelProvider(parent).get(PrescheduleTimeslotsViewModel.class);
        }

        if (pickerStateObserver != null) {
            viewModel.getPickerState().removeObserver(pickerStateObserver);
        }
        // A none method hides the loader; TimeslotsPickerEvent states carry whether the repeat
        // toggle is enabled and its subtitle.
        pickerStateObserver = new Observer<TimeslotsPickerState>() {
            @Override
            public void onChanged(final TimeslotsPickerState state) {
                if ("none".equalsIgnoreCase(getViewModel(ProposalPreschedulingView.this).getSelectedMethod())) {
                    showLoader(false);
                }

                if (state instanceof TimeslotsPickerEvent) {
                    TimeslotsPickerEvent loadedVm = (TimeslotsPickerEvent) state;
                    updateRecurringToggleOf(ProposalPreschedulingView.this, loadedVm.isToggleEnabled(), loadedVm.getSubtitle());
                }
            }
        };
        viewModel.getPickerState().observe(owner, pickerStateObserver);
    }

    private long getTimeslotOffset(@NonNull PrescheduledTimeslotsResponse response) {
        // For MEDIAN format, half the slot duration in milliseconds, e.g. 900 s gives 450000 ms;
        // otherwise 0.
        return TimeslotFormatType.MEDIAN.equals(response.getTimeslotFormatType()) ? (response.getTimeslotDurationSec() / 2) * 1000L : 0;
    }

    private void setRideSchedule(RideSchedule rideSchedule) {
        viewModel.setCachedRideSchedule(rideSchedule);
    }

    /**
     * The stored series type is one-time unless the repeat toggle is on, whatever type is passed.
     */
    private void setRideScheduleRecurringSeriesType(RecurringType type) {
        RideSchedule rideSchedule = getRideSchedule();
        if (rideSchedule != null) {
            if (recurringToggle.isChecked()) {
                rideSchedule.setRecurringSeriesType(type);
            } else {
                rideSchedule.setRecurringSeriesType(RecurringType.OT);
            }
        }
    }

    /**
     * Static forwarders used from the anonymous observer and tab listener to reach this view's
     * members.
     */
    private static void updateRecurringToggleOf(ProposalPreschedulingView view, boolean toggleStatus, String toggleSubtitle) {
        view.recurringToggleSwitchStateChanged(toggleStatus, toggleSubtitle);
    }

    private static PrescheduleTimeslotsViewModel getViewModel(ProposalPreschedulingView view) {
        return view.viewModel;
    }

    private void setStep(@NonNull BookingFlowTrackingStep step) {
        this.step = step;
    }

    public void disableStepTracking() {
        // No method here sets it back to false.
        this.skipStepTracking = true;
    }

    public void updateHeader() {
        // Tracking ---------------------------------------------------------------------------------------------
        String selectedStepName = getStep().name();
        BookingFlowStepState stepState = TrackingRegistry.getInstance();

        // focusVisitedStep is skipped by short-circuit when step tracking is disabled.
        boolean stepSelected = stepState.selectStep(selectedStepName);
        boolean stepVisited = skipStepTracking || stepState.focusVisitedStep(selectedStepName);
        boolean showHeader = stepSelected && flowTrackingHeader.hasMinimumSteps() && !skipStepTracking;
        // The overlay shows for a selected step whose header has enough steps, or for a visited
        // step. E.g. with tracking disabled, stepVisited is true and showHeader false, so only a
        // progress value (0 on the loader step, 100 otherwise) and the title are set.
        boolean showOverlay = showHeader || stepVisited;
        boolean isLoadingStep = BookingFlowTrackingStep.LOADER.equals(getStep());
        boolean stepButtonShown = stepVisited && !(isLoadingStep);

        if (showOverlay) {
            if (showHeader) {
                flowTrackingHeader.showStep(selectedStepName);
            } else {
                flowTrackingHeader.setProgress(isLoadingStep ? 0 : 100);
            }

            flowTrackingHeader.setTitleText(getContext().getString(getStep().getTitleId()));
            if (backClickListener != null) {
                flowTrackingHeader.setupBackButton(backClickListener, selectedStepName, true);
            } else {
                // The default back action dispatches a previous-step event; its button shows only
                // for a visited step that is not the loader.
                View.OnClickListener backClickListener = view -> TripStateMachine.getInstance().dispatch(new Event.Builder(FlowTrackerPreviousStepEvent.class));
                flowTrackingHeader.setupBackButton(backClickListener, selectedStepName, stepButtonShown);
            }

            // Steps are unlocked unless prescheduling is allowed and on-demand booking is not
            // blocked.
            boolean flowTrackingEnabled = featureToggleRepository.allowPreschedulingRides() && !featureToggleRepository.shouldBlockOnDemandBooking();
            TrackingRegistry.getInstance().setStepsUnlocked(!flowTrackingEnabled);
        }

        flowTrackingHeader.setVisibility(showOverlay ? VISIBLE : GONE);
    }

    public void setTimetableAnalytics(SchedulerImpressionAnalyticsEvent.TimetableAnalyticsParam impressionParams) {
    }

    /**
     * onTabSelected receives the method tag and its response whenever a tab's response is applied;
     * onTabColorUpdated receives the button drawable on each tab styling pass.
     */
    public interface OnTabColorChangedListener {

        void onTabSelected(String timeslotMethod, PrescheduledTimeslotsResponse prescheduledTimeSlotsResponse);

        void onTabColorUpdated(int selectedButtonDrawable);
    }
}
