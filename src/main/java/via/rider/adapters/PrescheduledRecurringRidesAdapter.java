/*
 * Shows a list of pre-scheduled recurring rides as cards, sorted by each ride's first opening
 * timestamp, with an optional filter that keeps only one day's rides visible. Incoming rides are
 * wrapped and sorted by toRideItems, which also flags day headers. updateData or the incremental
 * branch of updateRides then merges them into sortedRides, whose SortedList events are batched in
 * batchedCallback and turned into RecyclerView notifications. Rides filtered out by
 * setSelectedDate are parked in hiddenRides and brought back when the date changes.
 * notifyListUpdated flushes pending events and reports hidden plus shown rides to the listener,
 * and bindRideCard wires each card's buttons to the listener's cancel, edit and view-trip
 * callbacks.
 */
package via.rider.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import hinwech.neumunster.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import com.pelvevan.design_system.DesignSystemTheme;
import via.rider.ViaRiderApplication;
import via.rider.activities.multileg.usecase.JourneyLegChecker;
import via.rider.activities.nextrides.NextRidesViewModel;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.features.common.ui.DisclaimerLabelView;
import via.rider.features.common.ui.LegsPreviewListWidget;
import via.rider.features.intermodal.model.BaseIntermodalLeg;
import via.rider.features.intermodal.model.IntermodalLegMapper;
import via.rider.features.trip_details.TripDetailsDependencies;
import via.rider.features.trip_details.model.TripDetailsRideType;
import via.rider.frontend.entity.ride.recurring.DisplayTime;
import via.rider.frontend.entity.ride.recurring.LegPreview;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeries;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesDetails;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRideDetails;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.repository.RepositoriesContainer;
import via.rider.util.DateUtil;
import via.rider.util.RelativeDateTimeUtils;
import via.rider.util.TextFormatUtils;

/**
 * Adapter for the list of pre-scheduled recurring rides.
 */
public class PrescheduledRecurringRidesAdapter extends RecyclerView.Adapter<PrescheduledRecurringRidesAdapter.RideViewHolder> {

    private final static ViaLogger logger = ViaLogger.getLogger(PrescheduledRecurringRidesAdapter.class);

    /**
     * Receives user actions and list updates. It may be null; every call site checks it first.
     */
    private RideActionsListener listener;

    /**
     * The activity passed to the constructor. It is used to resolve strings and theme colors while
     * binding.
     */
    protected Context context;

    private int screenWidth;
    /**
     * The day used by the date filter; null means every ride is shown. setDateFilterDisabled keeps
     * this value while the filter is off, so turning the filter back on restores the same day.
     */
    private Date selectedDate;
    /**
     * When true, the edit button is never shown, whatever the view model allows.
     */
    private final boolean readOnly;
    /**
     * When true, updateData does not re-apply selectedDate to newly loaded rides.
     */
    private boolean dateFilterDisabled = false;

    /**
     * Applied as bottom padding to the last row only. It takes effect on the next bind.
     */
    private int bottomPadding = 0;

    private final NextRidesViewModel viewModel;

    /**
     * Used only to decide whether a card shows the intermodal disclaimer.
     */
    private JourneyLegChecker multilegUseCase =
            TripDetailsDependencies.get(ViaRiderApplication.getInstance()).getMultilegTripUseCase();

    /**
     * Looks up a ride's series by series id. A ride whose series id has no entry here is bound
     * with its card hidden.
     */
    private Map<Long, PrescheduledRecurringSeries> seriesById = new HashMap<>();
    // Rides filtered out of the visible list by the selected date
    private List<RideItem> hiddenRides = new ArrayList<>();

    /**
     * Every SortedList change goes through this wrapper, which holds and merges consecutive events
     * until dispatchLastEvent or endBatchedUpdates flushes them. Its compare method is also reused
     * by toRideItems, so pre-sorted input matches the list order.
     */
    private SortedList.BatchedCallback batchedCallback = new SortedList.BatchedCallback<>(new SortedList.Callback<RideItem>() {
            @Override
            public boolean areContentsTheSame(RideItem oldItem, RideItem newItem) {
                logger.debug("PrescheduledRides: areContentsTheSame(" + oldItem + ", " + newItem + ")");
                // Contents count as equal only when the ride objects are equal. A newer copy of
                // the same ride with changed data replaces the old item with an onChanged event.
                return Objects.equals(oldItem.getRide(), newItem.getRide());

            }

            @Override
            public boolean areItemsTheSame(RideItem item1, RideItem item2) {
                logger.debug("PrescheduledRides: areItemsTheSame(" + item1 + ", " + item2 + ")");
                // A ride's identity is its ride id together with its series id. SortedList uses
                // this to replace an existing row instead of adding a duplicate. getId() and
                // getSeriesId() must be non-null, because equals is called on them.
                return item1.getRide().getId().equals(item2.getRide().getId()) &&
                        item1.getRide().getSeriesId().equals(item2.getRide().getSeriesId());

            }

            @Override
            public int compare(RideItem item1, RideItem item2) {
                logger.debug("PrescheduledRides: compare(" + item1 + ", " + item2 + ")");
                // The sort key is the first opening timestamp in seconds. For example, timestamps
                // 1000 and 2000 give a negative result, so the 1000 ride comes first.
                Long timestamp1 = item1.getRide().getPrescheduledRecurringSeriesRideDetails().getFirstOpeningTimeSlotsTs();
                Long timestamp2 = item2.getRide().getPrescheduledRecurringSeriesRideDetails().getFirstOpeningTimeSlotsTs();
                if (timestamp1 != null && timestamp2 != null) {
                    return timestamp1.compareTo(timestamp2);
                } else {
                    // If either timestamp is missing, the result is -1 whichever argument holds
                    // the null, so where such a ride lands depends on the order in which
                    // SortedList passes the two items.
                    return -1;
                }
            }

            // The four structural callbacks forward to the matching RecyclerView notification.
            // They run only when the batched wrapper flushes its pending event.
            @Override
            public void onChanged(int position, int count) {
                logger.debug("PrescheduledRides: onChanged(" + position + ", " + count + ")");
                notifyItemRangeChanged(position, count);
            }

            @Override
            public void onInserted(int position, int count) {
                logger.debug("PrescheduledRides: onInserted(" + position + ", " + count + ")");
                notifyItemRangeInserted(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                logger.debug("PrescheduledRides: onInserted(" + fromPosition + ", " + toPosition + ")");
                notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onRemoved(int position, int count) {
                logger.debug("PrescheduledRides: onRemoved(" + position + ", " + count + ")");
                notifyItemRangeRemoved(position, count);
            }
    });

    /**
     * These are the visible rows. getItemCount, getRideItem and onBindViewHolder read positions
     * from this list only, never from hiddenRides.
     */
    private SortedList<RideItem> sortedRides = new SortedList<>(RideItem.class, batchedCallback);

    public PrescheduledRecurringRidesAdapter(Activity activity,
                                             List<PrescheduledRecurringSeries> prescheduledRecurringSeries,
                                             List<PrescheduledRecurringSeriesRide> prescheduledRecurringSeriesRides,
                                             RideActionsListener listener,
                                             NextRidesViewModel viewModel,
                                             boolean readOnly) {
        this.readOnly = readOnly;

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        this.screenWidth = size.x;
        this.listener = listener;

        this.context = activity;
        this.viewModel = viewModel;
        
        // selectedDate is still null here, so the first load shows every ride unfiltered.
        updateData(prescheduledRecurringSeries, toRideItems(prescheduledRecurringSeriesRides));
    }

    /**
     * Publishes the complete ride set, hidden rides first and then shown rides in display order.
     * For example, with hidden {A} and shown {B, C}, the listener receives [A, B, C].
     */
    private void publishRides() {
       if (listener!= null) {
           // The double-brace initializer builds an anonymous ArrayList subclass whose initializer
           // copies the shown rides in sorted order.
           List<PrescheduledRecurringSeriesRide> shownRides = new ArrayList<PrescheduledRecurringSeriesRide>() {{
               for (int i = 0; i < sortedRides.size(); i++) {
                   add(sortedRides.get(i).getRide());
               }
           }};

           List<PrescheduledRecurringSeriesRide> hiddenItems = new ArrayList<>();
           for (RideItem item : hiddenRides) {
               hiddenItems.add(item.getRide());
           }

           listener.onRidesUpdated(new ArrayList<PrescheduledRecurringSeriesRide>(){{
               addAll(hiddenItems);
               addAll(shownRides);
           }});
       }
    }

    /**
     * Drops visible rows whose ride is not in the given list. Membership uses the ride's own
     * equals, and hiddenRides is left untouched.
     */
    private void removeRidesNotIn(List<PrescheduledRecurringSeriesRide> rides) {
        // Matches are collected first and removed afterwards, because removing from sortedRides
        // while indexing into it would shift the positions still being read.
        List<RideItem> itemsToRemove = new ArrayList<>();
        for (int i = 0; i < sortedRides.size(); i++) {
            if (!rides.contains(sortedRides.get(i).getRide())) {
                itemsToRemove.add(sortedRides.get(i));
            }
        }

        if (!itemsToRemove.isEmpty()) {
            for (RideItem item : itemsToRemove) {
                sortedRides.remove(item);
            }
        }
        
        // Flushes the removals and publishes, even when nothing was removed.
        notifyListUpdated();
    }

    /**
     * Produces "prefix range". The start comes from the caller, while the end is the closing
     * timestamp of the same DisplayTime.
     */
    private void setTimeText(DisplayTime displayTime, Long openingTimeTs, CustomTextView view) {
        view.setText(String.format("%s %s", displayTime.getPrefix(),
                DateUtil.formatTimeRange(openingTimeTs, displayTime.getClosingTimeSlotsTs())));
    }

    /**
     * Replaces all data. Both maps are emptied, the new rides are loaded, and the current filter
     * is applied again unless it is disabled.
     */
    private void updateData(@NonNull List<PrescheduledRecurringSeries> prescheduledRecurringSeries,
                            @NonNull List<RideItem> rides) {
        sortedRides.beginBatchedUpdates();

        // hiddenRides is cleared before any filtering, because setSelectedDate puts every hidden
        // ride back into sortedRides. Stale rides from the previous data set would otherwise come
        // back.
        hiddenRides.clear();
        seriesById.clear();

        if (!prescheduledRecurringSeries.isEmpty()) {
            for (PrescheduledRecurringSeries series : prescheduledRecurringSeries) {
                seriesById.put(series.getId(), series);
            }
        }

        sortedRides.clear();
        sortedRides.addAll(rides);

        // Re-applying the filter moves rides not on the selected day out of the fresh list and
        // into hiddenRides.
        if (selectedDate != null && !dateFilterDisabled) {
            setSelectedDate(selectedDate);
        }

        // Flushes any event still held by the batched callback.
        sortedRides.endBatchedUpdates();

        notifyListUpdated();
    }

    @NotNull
    @Override
    public RideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.prescheduled_ride_item, parent, false);
        return new RideViewHolder(v, viewModel);
    }

    private RideItem getRideItem(int position) {
        // A position past the end gives null, and onBindViewHolder then binds nothing.
        if (position < sortedRides.size()) {
            return sortedRides.get(position);
        }

        return null;
    }

    /**
     * Only exactly one passenger uses the singular string; zero and larger counts use the plural
     * one.
     */
    private String passengersDescription(int passengers) {
        if (passengers == 1) {
            return context.getString(R.string.single_passenger, passengers);
        }else {
            return context.getString(R.string.multiple_passengers, passengers);
        }
    }

    /**
     * Maps the server's "arrival" and "departure" values to their labels. An empty or any other
     * value gives "", so the box title is then just the time range.
     */
    private String timeslotMethodLabel(String methodLabel) {
        if (!TextUtils.isEmpty(methodLabel)) {
            if ("arrival".equals(methodLabel)) {
                return context.getString(R.string.scheduler_arrive_by);
            } else if ("departure".equals(methodLabel)) {
                return context.getString(R.string.scheduler_depart_at);
            }
        }
        return "";
    }

    /**
     * Returns null when the series is unknown, which the bind path treats as "hide the card".
     */
    private PrescheduledRecurringSeries getSeries(Long seriesId) {
        if (seriesById.containsKey(seriesId)) {
            return seriesById.get(seriesId);
        }
    
        return null;
    }

    /**
     * Finds a hidden ride by the same identity as areItemsTheSame, but with null-tolerant
     * comparisons. Returns -1 when the ride is not hidden.
     */
    private int indexOfHidden(RideItem item) {
        for (int i = 0; i < hiddenRides.size(); i++) {
            RideItem hidden = hiddenRides.get(i);
            if (Objects.equals(hidden.getRide().getId(), item.getRide().getId()) &&
                    Objects.equals(hidden.getRide().getSeriesId(), item.getRide().getSeriesId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(@NotNull RideViewHolder holder, int position) {
        // There are three outcomes: a card built from display times, a card built from the ride's
        // own timeslot fields, or a hidden card. The card is hidden when the series, the
        // timestamps or the display times are missing.
        RideItem item = getRideItem(position);
        if (item != null) {

            PrescheduledRecurringSeriesRide ride = item.getRide();
            // Rides whose series is not in seriesById are not bound and their card is hidden.
            PrescheduledRecurringSeries series = getSeries(ride.getSeriesId());
            if (series != null) {
                PrescheduledRecurringSeriesRideDetails details = ride.getPrescheduledRecurringSeriesRideDetails();
                Long openingTimeSlotsTs = details.getOpeningTimeSlotsTs();
                List<DisplayTime> displayTimes = details.getDisplayTime();
                // With display times, the first entry describes pickup and an optional second
                // entry describes drop-off.
                if (!ListUtils.isEmpty(displayTimes)) {
                    DisplayTime displayTime = displayTimes.get(0);
                    DisplayTime secondDisplayTime = null;
                    Long dropoffTimeSlots = null;
                    // For example, two display times give a drop-off line built from the second
                    // one's opening timestamp; a single entry leaves drop-off unset.
                    if (displayTimes.size() > 1) {
                        secondDisplayTime = displayTimes.get(1);
                        dropoffTimeSlots = secondDisplayTime.getOpeningTimeSlotsTs();
                    }

                    Long pickupTimeSlots = displayTime.getOpeningTimeSlotsTs();
                    // Without a pickup opening timestamp the card cannot show a time, so it is
                    // hidden.
                    if (pickupTimeSlots != null) {
                        holder.bindRideStatus(details);

                        List<LegPreview> legPreviews = ObjectUtils.resolveOrNull(
                                () -> ride.getLegsDetails().getLegsPreview());

                        // Leg previews count as valid only when the list exists, is non-empty and
                        // its first entry reports valid. That flag is passed on as the multileg
                        // flag, which decides whether the legs widget appears.
                        boolean isLegPreviewValid = legPreviews != null && !legPreviews.isEmpty() && legPreviews.get(0).isValid();

                        // The status container and the status image in bindRideStatus both appear
                        // only when isDisplayStatusEmpty() returns true. In that case the pickup
                        // time moves into the title; otherwise it goes in the body.
                        boolean isStatusEmpty = viewModel.isDisplayStatusEmpty();
                        holder.getStatusContainer().setVisibility(isStatusEmpty ? View.VISIBLE : View.GONE);

                        holder.getPickupTimeBody().setVisibility(!isStatusEmpty ? View.VISIBLE : View.GONE);
                        holder.getPickupTimeTitle().setVisibility(isStatusEmpty ? View.VISIBLE : View.GONE);

                        setTimeText(displayTime, pickupTimeSlots, !isStatusEmpty
                                ? holder.getPickupTimeBody() : holder.getPickupTimeTitle());

                        // The ride's own short description is preferred. The series origin's
                        // geocoded address is used when that cannot be resolved; drop-off does the
                        // same with the series destination.
                        String pickupAddress = ObjectUtils.resolveOrElse(() -> details.getPickup().getLocation().getShortDescription(),
                                series.getPrescheduledRecurringSeriesDetails().getOrigin().getGeocodedAddress());

                        String dropOffAddress = ObjectUtils.resolveOrElse(() -> details.getDropoff().getLocation().getShortDescription(),
                                series.getPrescheduledRecurringSeriesDetails().getDestination().getGeocodedAddress());

                        holder.getPickupAddress().setText(pickupAddress);
                        holder.getDropoffAddress().setText(dropOffAddress);

                        // Drop-off time needs both the second display time and its opening
                        // timestamp. When either is missing, a spacer is shown in its place so the
                        // layout keeps its height.
                        boolean dropOffTimeExist = secondDisplayTime != null && dropoffTimeSlots != null;

                        if (dropOffTimeExist) {
                            setTimeText(secondDisplayTime, dropoffTimeSlots, holder.getDropoffTime());
                        }

                        holder.getDropoffTime().setVisibility(dropOffTimeExist ? View.VISIBLE : View.GONE);
                        holder.getDropoffTimeSpace().setVisibility(dropOffTimeExist ? View.GONE : View.VISIBLE);

                        // The header flag was computed in toRideItems when the rides were loaded.
                        holder.getRideDate().setVisibility(item.isDateHeaderShown() ? View.VISIBLE : View.GONE);

                        // The timestamp stays in seconds here; bindRideCard converts it to
                        // milliseconds for relative-time text.
                        bindRideCard(holder, position, ride, series, details, pickupTimeSlots,
                        DateUtil.formatDateTime(pickupTimeSlots), DateUtil.formatDate(pickupTimeSlots), isLegPreviewValid, legPreviews);
                        
                    } else {                        
                        // Hidden cards are made visible again by bindRideCard when the holder is
                        // reused for a bindable ride.
                        holder.itemView.setVisibility(View.GONE);
                    }                
                } else {
                    // This path, for rides without display times, runs only when the V3
                    // prescheduling toggle is off and the ride has an opening timestamp.
                    if (!RepositoriesContainer.getInstance().getFeatureToggleRepository().isPreschedulingV3Enabled()
                            && openingTimeSlotsTs != null) {
                        holder.getDropoffTime().setVisibility(View.GONE);
                        holder.getDropoffTimeSpace().setVisibility(View.VISIBLE);

                        holder.bindRideStatus(details);

                        String timeslots = DateUtil.formatTimeRange(openingTimeSlotsTs, details.getClosingTimeSlotsTs());
                        // For example, method "departure" gives the depart-at label followed
                        // directly by the formatted range.
                        String boxTitle = timeslotMethodLabel(details.getTimeslotMethod()) + timeslots;

                        holder.getPickupTimeBody().setText(boxTitle);

                        String pickupAddress = ObjectUtils.resolveOrElse(() -> details.getPickup().getLocation().getShortDescription(),
                                series.getPrescheduledRecurringSeriesDetails().getOrigin().getGeocodedAddress());

                        String dropOffAddress = ObjectUtils.resolveOrElse(() -> details.getDropoff().getLocation().getShortDescription(),
                                series.getPrescheduledRecurringSeriesDetails().getDestination().getGeocodedAddress());

                        holder.getPickupAddress().setText(pickupAddress);
                        holder.getDropoffAddress().setText(dropOffAddress);

                        holder.getRideDate().setVisibility(item.isDateHeaderShown() ? View.VISIBLE : View.GONE);

                        String rideTime = DateUtil.formatDateTime(openingTimeSlotsTs);
                        String rideDate = DateUtil.formatDate(openingTimeSlotsTs);

                        // This path never shows leg previews, so the multileg flag is false and no
                        // previews are passed.
                        bindRideCard(holder, position, ride, series, details, openingTimeSlotsTs, rideTime, rideDate, false, null);
                    } else {
                        holder.itemView.setVisibility(View.GONE);                        
                    }
                }
            } else {
                holder.itemView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the parts of the card shared by both bind paths: date, cost, passengers, button
     * visibility, click handlers, accessibility text, padding and the legs widget.
     */
    private void bindRideCard(@NotNull RideViewHolder holder, int position, PrescheduledRecurringSeriesRide ride, PrescheduledRecurringSeries series, PrescheduledRecurringSeriesRideDetails details, Long openingTimeTs, String rideTime, String rideDate, boolean isMultilegTrip, List<LegPreview> legPreviews) {
        // The visible text is date and time, but screen readers announce only the date.
        holder.getRideDate().setText(rideTime);
        holder.getRideDate().setContentDescription(rideDate);
        // openingTimeTs is in seconds and the relative-time formatter takes milliseconds, so 60
        // becomes 60000.
        String startingRelativeTime = RelativeDateTimeUtils.formatRelativeTime(context, openingTimeTs * 1000L);
        holder.getEditButton().setContentDescription(context.getString(R.string.talkback_edit_current_preschduled_card, startingRelativeTime));
        // Cancel is offered only for rides the view model reports as single-leg.
        holder.getCancelButton().setVisibility(viewModel.isSingleLegRide(ride) ? View.VISIBLE : View.GONE);

        holder.getCancelButton().setContentDescription(
                context.getString(R.string.talkback_cancel_current_preschduled_card, startingRelativeTime));
        holder.getCancelButton().setTextColor(DesignSystemTheme.getInstance().getColors(context).getButtonTextColor());

        holder.getViewTripButton().setContentDescription(context.getString(R.string.talkback_view_trip_current_preschduled_card, startingRelativeTime));

        // The passenger count is written only when the series provides one.
        if (series.getPrescheduledRecurringSeriesDetails().getPassengers() != null) {
            int passengers = series.getPrescheduledRecurringSeriesDetails().getPassengers();
            holder.getPassengersCount().setText(String.valueOf(passengers));
            holder.getPassengersCount().setContentDescription(passengersDescription(passengers));
        }
        // The legs' total cost is preferred over the ride details' cost.
        String currentRideCost = ObjectUtils.resolveOrElse(() -> ride.getLegsDetails().getTotalRideCost(), details.getRideCost());
        TextFormatUtils.setTextOrHide(currentRideCost, holder.getRideCost());

        // A price description is set only for non-empty cost text.
        if (currentRideCost != null && !currentRideCost.isEmpty()) {
            holder.getRideCost().setContentDescription(context.getString(R.string.talkback_ride_price, currentRideCost));
        }
        String proposalId = ObjectUtils.resolveOrNull(
                () -> ride.getLegsDetails().getProposalId());
        PrescheduledRecurringSeriesDetails sd = ObjectUtils.resolveOrNull(() -> series.getPrescheduledRecurringSeriesDetails());
        // The passenger count for view-trip is null when the series details cannot be resolved.
        Integer passengers = sd != null ? sd.getPassengers() : null;
        holder.getCancelButton().setOnClickListener(v -> onCancelClicked(series, ride, proposalId, v));

        // View-trip and edit never show together: edit requires view-trip to be hidden, the ride
        // to be cancellable and the adapter not to be read-only.
        boolean showViewTrip = viewModel.canViewTrip(ride);
        holder.getViewTripButton().setVisibility(showViewTrip ? View.VISIBLE : View.GONE);

        // The visibility flags are captured in the click handlers, so a click reaches the listener
        // only when the button was meant to be shown.
        holder.getViewTripButton().setOnClickListener(v -> onViewTripClicked(showViewTrip, series, legPreviews, proposalId, passengers, v));

        boolean showEdit = viewModel.isCancellable(details, series, ride) && !showViewTrip && !readOnly;
        holder.getEditButton().setVisibility(showEdit ? View.VISIBLE : View.GONE);

        holder.getEditButton().setOnClickListener(v -> onEditClicked(showEdit, series, ride, v));

        // Rows are recycled, so every row other than the last has its padding reset to zero;
        // otherwise a former last row would keep the extra space.
        holder.itemView.setPadding(0, 0, 0,
                position == getItemCount() - 1 ? bottomPadding : 0);
        // Undoes any GONE set by an earlier bind of this recycled holder.
        holder.itemView.setVisibility(View.VISIBLE);

        holder.bindLegsPreview(isMultilegTrip, legPreviews);
        holder.setDisclaimerVisible(multilegUseCase.isIntermodalJourney(legPreviews));
    }

    @Override
    public int getItemCount() {
        if (sortedRides == null) {
            return 0;
        }

        return sortedRides.size();
    }

    /**
     * Wraps and sorts the rides, then marks which ones start a new day. The flags are computed
     * over the whole incoming list, before any date filtering.
     */
    private List<RideItem> toRideItems(@NonNull List<PrescheduledRecurringSeriesRide> prescheduledRecurringSeriesRides) {
        // Incoming rides are sorted the same way as sortedRides, so day headers are computed in
        // display order.
        // A plain sorted copy: a SortedList on batchedCallback would tell the list of inserts the adapter never made.
        List<RideItem> sortedList = new ArrayList<>();
        for (PrescheduledRecurringSeriesRide ride : prescheduledRecurringSeriesRides) {
            sortedList.add(new RideItem(ride));
        }
        // A plain list is sorted with the same comparator that orders sortedRides.
        sortedList.sort(batchedCallback::compare);

        List<RideItem> rideItems = new ArrayList<>();

        // For example, rides at 9:00 and 15:00 on one day followed by 8:00 the next day give
        // header flags of x, false and true. With the screen reader on, every dated ride gets a
        // header. Rides without a timestamp keep the default false and do not advance
        // previousDate.
        Date previousDate = null;
        for (int i = 0; i < sortedList.size(); i++) {
            RideItem item = sortedList.get(i);
            Long timestamp = item.getRide().getPrescheduledRecurringSeriesRideDetails().getFirstOpeningTimeSlotsTs();
            if (timestamp != null) {
                Date date = new Date(timestamp * 1000L);
                item.setShowDateHeader(!DateUtil.isSameDay(previousDate, date) || AccessibilityUtils.isVoiceOverEnabled());
                previousDate = date;
            }

            rideItems.add(item);
        }

        return rideItems;
    }

    private void onCancelClicked(PrescheduledRecurringSeries prescheduledRecurringSeries, PrescheduledRecurringSeriesRide prescheduledRecurringSeriesRide, String proposalId, View v) {
        if (listener != null) {
            listener.onCancelRequested(prescheduledRecurringSeries, prescheduledRecurringSeriesRide, proposalId);
        }
    }

    /**
     * Does nothing unless a listener exists and the button was shown. legsPreview must then be
     * non-null, because it is iterated.
     */
    private void onViewTripClicked(boolean showViewTrip, PrescheduledRecurringSeries prescheduledRecurringSeries, List<LegPreview> legsPreview, String proposalId, Integer passengers, View v) {
        if (listener != null && showViewTrip) {
            RecurringType type = prescheduledRecurringSeries.getPrescheduledRecurringSeriesDetails().getRecurringSeriesType();

            List<BaseIntermodalLeg> legs = new ArrayList<>();
            // Null legs are dropped before the ride type is derived from the remaining legs.
            for (BaseIntermodalLeg leg : legsPreview) {
                if (leg != null) {
                    legs.add(leg);
                }
            }
            TripDetailsRideType tripDetailsRideType = IntermodalLegMapper.toRideType(legs);

            // A ride counts as recurring when its series type is set and is anything other than
            // OT.
            boolean isRecurring = type != RecurringType.OT && type != null;
            listener.onViewTripRequested(proposalId, passengers, isRecurring, tripDetailsRideType);
        }

    }

    private void onEditClicked(boolean showEdit, PrescheduledRecurringSeries prescheduledRecurringSeries, PrescheduledRecurringSeriesRide ride, View v) {
        if (listener != null && showEdit) {
            listener.onEditRequested(prescheduledRecurringSeries, ride);
        }
    }

    /**
     * Removes all rides of the given series, shown and hidden, from the adapter data set.
     */
    public void removeSeries(Long seriesId) {
        // Rides are gathered from both the visible and the hidden lists, so a series stays gone
        // after the date filter changes.
        if (seriesId != null && sortedRides.size() > 0) {
            List<RideItem> items = new ArrayList<>();

            for (int i = 0; i < sortedRides.size(); i++) {
                if (sortedRides.get(i).getRide().getSeriesId().equals(seriesId)) {
                    items.add(sortedRides.get(i));
                }
            }

            for (int i = 0; i < hiddenRides.size(); i++) {
                if (hiddenRides.get(i).getRide().getSeriesId().equals(seriesId)) {
                    items.add(hiddenRides.get(i));
                }
            }


            // Each item is removed from both lists. Removing an item that one list does not hold
            // leaves that list unchanged.
            if (!items.isEmpty()) {
                for (RideItem item : items) {
                    sortedRides.remove(item);
                    hiddenRides.remove(item);
                }
            }
        }

        // This runs even when nothing matched, so the listener is always told the current set.
        notifyListUpdated();
    }

    /**
     * Searches the visible rows only and matches by ride id alone. Only the first match is
     * removed.
     */
    public void removeRide(@NonNull Long rideId) {
        RideItem rideToRemove = null;
        for (int i = 0; i < sortedRides.size(); i++) {
            if (Objects.equals(sortedRides.get(i).getRide().getId(), rideId)) {
                rideToRemove = sortedRides.get(i);
                break;
            }
        }

        if (rideToRemove != null) {
            sortedRides.remove(rideToRemove);
            // Flushing and publishing happen only when a row was actually removed.
            notifyListUpdated();
        }
    }

    public void setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
    }

    /**
     * With replaceAll, everything is reset through updateData. Otherwise the new rides are merged
     * into the current state: shown rows missing from the new list go, series entries are
     * refreshed, and each ride is either shown or hidden according to the selected date.
     */
    public void updateRides(@NonNull List<PrescheduledRecurringSeries> prescheduledRecurringSeries,
                            @NonNull List<PrescheduledRecurringSeriesRide> rides,
                            boolean replaceAll) {
        List<RideItem> wrappedRides = toRideItems(rides);
        if (replaceAll) {
            updateData(prescheduledRecurringSeries, wrappedRides);            
        } else {
            // Only rows currently shown are compared, so hidden rides absent from the new list
            // remain in hiddenRides.
            removeRidesNotIn(rides);

            if (!prescheduledRecurringSeries.isEmpty()) {
                for (PrescheduledRecurringSeries series : prescheduledRecurringSeries) {
                    seriesById.remove(series.getId());
                    seriesById.put(series.getId(), series);
                }
            }

            if (selectedDate == null) {
                // SortedList.addAll replaces rows with the same identity and inserts the rest in
                // sorted order.
                sortedRides.addAll(wrappedRides);
            } else {
                // For example, with day D selected, a ride on D is added to or replaced in
                // sortedRides and any hidden copy is dropped. A ride on another day replaces its
                // hidden copy or is appended to hiddenRides.
                for (RideItem item : wrappedRides) {
                    Long timeSlots = item.getRide().getPrescheduledRecurringSeriesRideDetails().getFirstOpeningTimeSlotsTs();
                    // With a date selected, a ride falling on that day is shown; SortedList.add
                    // replaces a matching item in place. Every other ride goes to hiddenRides,
                    // replacing an earlier copy of the same ride.
                    int hiddenIndex = indexOfHidden(item);
                    if (timeSlots != null && DateUtil.isSameDay(selectedDate, new Date(timeSlots * 1000L))) {
                        sortedRides.add(item);
                        if (hiddenIndex != -1) {
                            hiddenRides.remove(hiddenIndex);
                        }
                    } else if (hiddenIndex == -1){
                        hiddenRides.add(item);
                    } else {
                        hiddenRides.set(hiddenIndex, item);
                    }
                }
            }

            notifyListUpdated();        
        }
    }

    /**
     * The filter is applied in four steps. All hidden rides are put back, the rides not on the new
     * day are found, those rides are removed, and the whole list is redrawn. This method does not
     * call publishRides, so the listener is not told of the change.
     */
    public void setSelectedDate(Date date) {
        logger.debug("selected date " + date);
        selectedDate = date;

        if (!hiddenRides.isEmpty()) {
            // Restoring the hidden rides first means each new filter starts from the complete set,
            // not from the previous day's subset.
            sortedRides.addAll(hiddenRides);
            batchedCallback.dispatchLastEvent();
        }

        // A null date clears the filter; the hidden rides were already put back above.
        if (date == null) {
            hiddenRides.clear();
        } else if (getItemCount() > 0) {
            hiddenRides.clear();
            for (int i = 0; i < sortedRides.size(); i++) {
                RideItem item = sortedRides.get(i);
                Long timeSlots = item.getRide().getPrescheduledRecurringSeriesRideDetails().getFirstOpeningTimeSlotsTs();
                // Rides without a timestamp are never hidden.
                if (timeSlots != null && !DateUtil.isSameDay(date, new Date(timeSlots * 1000L))) {                    
                    hiddenRides.add(item);
                }
            }

            if (!hiddenRides.isEmpty()) {
                for (RideItem item : hiddenRides) {
                    sortedRides.remove(item);
                }
                // Flushes the removal events before the full redraw below.
                batchedCallback.dispatchLastEvent();
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Disabling shows every ride but keeps the selected day. For example, with day D selected,
     * disabling shows all rides while selectedDate stays D, and enabling again filters back to D.
     */
    public void setDateFilterDisabled(boolean disabled) {
        dateFilterDisabled = disabled;

        Date date = selectedDate;

        if (disabled) {
            setSelectedDate(null);
            // setSelectedDate(null) cleared the field, so it is restored here.
            selectedDate = date;
        } else {
            setSelectedDate(date);
        }
    }

    /**
     * Pending SortedList events must be flushed before publishing, so the RecyclerView is told of
     * changes before the listener is.
     */
    private void notifyListUpdated() {
        batchedCallback.dispatchLastEvent();
        publishRides();
    }

    /**
     * Adds a day-header flag to a ride. equals is not overridden, so lookups in hiddenRides match
     * only the same instance.
     */
    static class RideItem {
        private final PrescheduledRecurringSeriesRide ride;
        private boolean showDateHeader;

        RideItem(PrescheduledRecurringSeriesRide ride) {
            this.ride = ride;
        }

        public PrescheduledRecurringSeriesRide getRide() {
            return ride;
        }

        void setShowDateHeader(boolean show) {
            showDateHeader = show;
        }

        boolean isDateHeaderShown() {
            return showDateHeader;
        }

        @NotNull
        @Override
        public String toString() {
            // Used by the debug logs in the SortedList callbacks.
            return "RideItem{" +
                    "showDateHeader=" + showDateHeader +
                    ", ride=" + ride +
                    '}';
        }
    }

    /**
     * Holds the card's views, looked up once per inflated row, plus the view model used to pick
     * status icons.
     */
    public static class RideViewHolder extends RecyclerView.ViewHolder {       

        private CustomTextView pickupTimeTitle;
        private CustomTextView pickupAddress;
        private CustomTextView dropoffAddress;
        private final CustomTextView pickupTimeBody;
        private final CustomTextView dropoffTime;

        private final View dropoffTimeSpace;

        private ImageView rideStatusImage;
        private CustomButton cancelButton;
        private CustomTextView rideDate;
        private TextView passengersCount;
        private TextView rideCost;
        private View editButton;
        private View viewTripButton;
        private View titleLayout;
        private final View passengersAndCostLayout;
        private DisclaimerLabelView disclaimerLabel;
        private final LegsPreviewListWidget legsPreviewWidget;
        private LinearLayout statusContainer;            


        private final NextRidesViewModel viewModel;

        RideViewHolder(View itemView, NextRidesViewModel viewModel) {
            super(itemView);

            pickupTimeTitle = itemView.findViewById(R.id.tvPickupTimeInTitle);
            pickupAddress = itemView.findViewById(R.id.tvPickupAddress);
            dropoffAddress = itemView.findViewById(R.id.tvDropoffAddress);
            pickupTimeBody = itemView.findViewById(R.id.tvPickupTimeInBody);

            dropoffTime = itemView.findViewById(R.id.tvDropoffTime);
            dropoffTimeSpace = itemView.findViewById(R.id.spaceDropOffTime);

            cancelButton = itemView.findViewById(R.id.tvCancelRide);
            rideStatusImage = itemView.findViewById(R.id.ivRideStatus);
            titleLayout = itemView.findViewById(R.id.llTitle);

            rideDate = itemView.findViewById(R.id.tvRideDate);

            passengersCount = itemView.findViewById(R.id.tvPassengersCount);
            rideCost = itemView.findViewById(R.id.tvRideCost);
            editButton = itemView.findViewById(R.id.tvEditScheduledRide);
            viewTripButton = itemView.findViewById(R.id.tvViewTrip);
            legsPreviewWidget = itemView.findViewById(R.id.nextRideLegsView);
            passengersAndCostLayout = itemView.findViewById(R.id.llPassengersAndCost);
            disclaimerLabel = itemView.findViewById(R.id.multilegDisclaimerLabelView);
            statusContainer = itemView.findViewById(R.id.statusRideContainer);           
            this.viewModel = viewModel;
        }

        /**
         * The flag passed in is the intermodal-journey result from the adapter. The banner text
         * includes the app's name.
         */
        public void setDisclaimerVisible(boolean isMultilegTrip) {
            Context context = itemView.getContext();
            if (isMultilegTrip) {
                String disclaimerText = context.getString(R.string.nextRidesMultiLegBanner,
                        context.getString(via.rider.infra.R.string.app_name));
                disclaimerLabel.setDisclaimerText(disclaimerText);
                disclaimerLabel.setVisibility(View.VISIBLE);
            } else {
                disclaimerLabel.setVisibility(View.GONE);
            }
        }

        /**
         * The status image is shown only when isDisplayStatusEmpty() is true and the view model
         * maps the status to a drawable. The image is announced to screen readers only when the
         * status text is non-empty.
         */
        void bindRideStatus(@Nullable PrescheduledRecurringSeriesRideDetails details) {
            if (!viewModel.isDisplayStatusEmpty()) {
                rideStatusImage.setVisibility(View.GONE);
                return;
            }

            Integer drawableId = null;
            if (details != null) {
                // Null details leave drawableId null, so the image is hidden below.
                drawableId = viewModel.getDrawableForStatus(details.getDisplayStatus());
            } else {
                logger.warning("PrescheduledRides: prescheduledRecurringSeriesRideDetails is null");
                rideStatusImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }

            if (drawableId != null) {
                rideStatusImage.setImageResource(drawableId);
                rideStatusImage.setVisibility(View.VISIBLE);
                String displayStatus = viewModel.getDisplayStatus(details);
                if (displayStatus != null && !displayStatus.isEmpty()) {
                    rideStatusImage.setContentDescription(displayStatus);
                    rideStatusImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                } else {
                    rideStatusImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
            } else {
                rideStatusImage.setVisibility(View.GONE);
            }
        }

        /**
         * The legs widget is shown with the given previews only when the flag is true; otherwise
         * it is hidden and the previews are ignored.
         */
        public void bindLegsPreview(boolean isLegPreviewValid, List<LegPreview> legPreviews) {
            if (isLegPreviewValid) {
                legsPreviewWidget.setVisibility(View.VISIBLE);
                legsPreviewWidget.setLegPreviews(legPreviews);
            } else {
                legsPreviewWidget.setVisibility(View.GONE);
            }
        }

        CustomTextView getRideDate() {
            return rideDate;
        }

        CustomButton getCancelButton() {
            return cancelButton;
        }

        CustomTextView getPickupTimeTitle() {
            return pickupTimeTitle;
        }

        CustomTextView getPickupTimeBody() {
            return pickupTimeBody;
        }

        CustomTextView getPickupAddress() {
            return pickupAddress;
        }

        CustomTextView getDropoffAddress() {
            return dropoffAddress;
        }

        CustomTextView getDropoffTime() {
            return dropoffTime;
        }

        View getDropoffTimeSpace() {
            return dropoffTimeSpace;
        }

        TextView getPassengersCount() {
            return passengersCount;
        }


        TextView getRideCost() {
            return rideCost;
        }

        View getEditButton() {
            return editButton;
        }

        View getViewTripButton() {
            return viewTripButton;
        }

        LinearLayout getStatusContainer() {
            return statusContainer;
        }
    }

    /**
     * The screen hosting the list implements these callbacks. onRidesUpdated receives hidden rides
     * first, then shown rides in display order.
     */
    public interface RideActionsListener {
        void onCancelRequested(PrescheduledRecurringSeries prescheduledRecurringSeries, PrescheduledRecurringSeriesRide prescheduledRecurringSeriesRide, String proposalId);
        void onEditRequested(PrescheduledRecurringSeries prescheduledRecurringSeries, PrescheduledRecurringSeriesRide prescheduledRecurringSeriesRide);
        void onViewTripRequested(String proposalId, Integer passengers, boolean isRecurring, TripDetailsRideType rideType);
        void onRidesUpdated(List<PrescheduledRecurringSeriesRide> rides);
    }

    /**
     * Without a selected day this returns the current time.
     */
    public Date getSelectedDateOrToday() {
        if (selectedDate != null) {
            return selectedDate;
        } else {
            return new Date();
        }
    }

    public boolean isDateFilterDisabled() {
        return dateFilterDisabled;
    }
}
