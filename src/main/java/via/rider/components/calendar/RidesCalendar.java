/*
 * Shows a horizontal, month-by-month calendar of rides: a month-year header, a weekday bar, and a
 * RecyclerView of month pages fed by RidesCalendarAdapter. A LinearSnapHelper settles one page at
 * a time, and its snapped view is how every method reads the shown position. currentPosition is
 * updated by setRides and by the idle scroll listener, and it drives updateHeader. updateHeader
 * sets the title, enables the prev/next buttons and sets their accessibility descriptions. Day
 * taps arrive from the adapter in onDayClicked, which keeps a single selected view and date and
 * forwards taps to the external DayClickListener.
 */
package via.rider.components.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import hinwech.neumunster.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import via.rider.adapters.RidesCalendarAdapter;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.infra.logging.ViaLogger;
import via.rider.interfaces.DayClickListener;
import via.rider.util.DateTimeFormatters;
import via.rider.util.DateUtil;
import via.rider.util.FontUtils;

public class RidesCalendar extends LinearLayout implements View.OnClickListener {

	private static final ViaLogger logger = ViaLogger.getLogger(RidesCalendar.class);

	private CustomTextView headerText;
	private LinearLayout weekdaysBar;

	private RecyclerView recyclerView;
	private RidesCalendarAdapter adapter;
	private ImageView nextMonthButton;
	private ImageView prevMonthButton;
	/**
	 * Index of the month page currently shown; it is restored whenever the view becomes visible
	 * again.
	 */
	private int currentPosition = 0;
	private View selectedView = null;
	/**
	 * Meaningful only while selectedView is still selected; getSelectedDate checks both.
	 */
	private Date selectedDate = null;
	private LinearSnapHelper snapHelper;
	private DayClickListener dayClickListener;


	public RidesCalendar(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		View.inflate(getContext(), R.layout.rides_calendar_layout, this);
		prevMonthButton = findViewById(R.id.ivCalendarPrevMonthBtn);
		prevMonthButton.setOnClickListener(this);
		nextMonthButton = findViewById(R.id.ivCalendarNextMonthBtn);
		nextMonthButton.setOnClickListener(this);
		headerText = findViewById(R.id.tvCalendarHeaderText);
		weekdaysBar = findViewById(R.id.llWeekdaysBar);

		recyclerView = findViewById(R.id.rvCalendar);

		populateWeekdays();
		setupRecyclerView();
	}

	@NotNull
	private SimpleDateFormat getHeaderFormat() {
		return DateTimeFormatters.monthYearFormat();
	}

	private int getItemsCount() {
		if (recyclerView != null && recyclerView.getAdapter() != null) {
			return recyclerView.getAdapter().getItemCount();
		}
		return 0;
	}

	private void setupRecyclerView() {
		// Shows today's month before the adapter has dates; updateHeader overwrites this once
		// dates exist.
		headerText.setText(getHeaderFormat().format(new Date()));
		adapter = new RidesCalendarAdapter(this::onDayClicked);
		recyclerView.addOnScrollListener(new ScrollStateListener());
		recyclerView.setLayoutManager(new CalendarLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
		recyclerView.setAdapter(adapter);
		snapHelper = new LinearSnapHelper();
		// Snapping makes a single page settle, so findSnapView identifies the month that is shown.
		snapHelper.attachToRecyclerView(recyclerView);
		recyclerView.scrollToPosition(currentPosition);
		updateHeader(currentPosition);

	}

	private void populateWeekdays() {
		// Starts at the locale's first day of the week and builds exactly seven labels.
		int weekDay = DateUtil.getFirstDayOfWeekIso();
		for (int i = 1; i < 8; i++) {
			String weekDayShort = DateUtil.formatWeekDayPattern(weekDay, "EEE");
			String weekDayLong = DateUtil.formatWeekDayPattern(weekDay, "EEEE");
			CustomTextView weekdayTextView = new CustomTextView(getContext());
			weekdayTextView.setTypeface(FontUtils.getTypeface(getContext(), R.string.typeface_regular));
			weekdayTextView.setGravity(Gravity.CENTER);
			weekdayTextView.setText(weekDayShort);
			weekdayTextView.setContentDescription(weekDayLong);
			weekdayTextView.setAllCaps(true);
			weekdayTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.very_small_text_size));
			weekdayTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.mid_dark_text));
			// Zero width with weight 1 splits the bar into seven equal columns.
			LinearLayout.LayoutParams layoutParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			weekdaysBar.addView(weekdayTextView, layoutParams);
			// Advances weekDay for the next of the seven labels.
			weekDay = DateUtil.getWeekDayDate(weekDay).getDayOfWeek();
		}
	}

    private void onDayClicked(View view, Date date, boolean notifySelectionChange) {
		// For a different date, the previous view is cleared and the tapped view is toggled, and
		// selectedDate follows the new state. For example, with March 3 selected, a tap on March 5
		// deselects March 3 and stores March 5. A tap on the already-selected date forces the
		// selection on instead of toggling it off.
		if (!DateUtil.isSameDay(selectedDate, date)) {
			logger.debug("CHECK_CALENDAR, !isSameDate: " + selectedDate + ", " + date);
			if (selectedView != null && !view.equals(selectedView)) {
				selectedView.setSelected(false);
			}
			view.setSelected(!view.isSelected());
			selectedView = view;
			selectedDate = view.isSelected() ? date : null;
		} else {
			logger.debug("CHECK_CALENDAR, isSameDate: " + selectedDate + ", " + date);
			view.setSelected(true);
			selectedView = view;
		}
		// Calls with notifySelectionChange false update the selection without reaching the
		// listener.
		if (dayClickListener != null && notifySelectionChange) {
			logger.debug("CHECK_CALENDAR, notifySelectionChange1: " + notifySelectionChange);
			dayClickListener.onDayClicked(view, date, notifySelectionChange);
		}
	}

	private void scrollToIndex(int index) {
		recyclerView.scrollToPosition(index);
	}


	private void updateHeader(int position) {
		if (adapter != null) {
			List<Date> dates = adapter.getDateList();
			// A position outside the date list leaves the header and buttons unchanged.
			if (dates != null && dates.size() > position) {
				Date date = dates.get(position);
				headerText.setText(getHeaderFormat().format(date));
				// With three pages, position 0 disables prev, position 2 disables next, and
				// position 1 enables both. A single page disables both buttons.
				if (getItemsCount()  == 1) {
					//in case we have only single month we disable both buttons
					nextMonthButton.setEnabled(false);
					prevMonthButton.setEnabled(false);
					updateContentDescriptions(position, dates, false, false);
				} else if (position == getItemsCount()  - 1) {
					//in case we have shown last/most future element
					nextMonthButton.setEnabled(false);
					prevMonthButton.setEnabled(true);
					updateContentDescriptions(position, dates, true, false);
				} else if (position == 0) {
					//in case we have shown first/most past element
					nextMonthButton.setEnabled(true);
					prevMonthButton.setEnabled(false);
					updateContentDescriptions(position, dates, false, true);

				} else {
					//all other cases we have both buttons enabled and accessibility labels
					nextMonthButton.setEnabled(true);
					prevMonthButton.setEnabled(true);
					updateContentDescriptions(position, dates, true, true);
				}
			}
		}
	}

	private void updateContentDescriptions(int position, List<Date> dates, boolean updatePrev, boolean updateNext) {
		// An out-of-range neighbour index, for example when the dates list and the adapter count
		// disagree, is caught and logged, and the previous descriptions are kept.
		try {
			if (updatePrev) {
				Date prevMonth = dates.get(position - 1);
				if (prevMonth != null) {
					String prevMonthPattern = getContext().getString(R.string.talkback_select_previous_month);
					// Fills the talkback pattern with the neighbouring page's month and year.
					String prevContentDescription = String.format(prevMonthPattern, getHeaderFormat().format(prevMonth));
					prevMonthButton.setContentDescription(prevContentDescription);
				}
			}
			if (updateNext) {
				Date nextMonth = dates.get(position + 1);
				if (nextMonth != null) {
					String nextMonthPattern = getContext().getString(R.string.talkback_select_next_month);
					String nextContentDescription = String.format(nextMonthPattern, getHeaderFormat().format(nextMonth));
					nextMonthButton.setContentDescription(nextContentDescription);
				}
			}
		} catch (Exception e) {
			logger.warning("Failed to set content description", e);
		}
	}

	private void syncPositionWithSnap() {
		if (recyclerView != null && snapHelper != null) {
			View view = snapHelper.findSnapView(recyclerView.getLayoutManager());
			int position = recyclerView.getChildLayoutPosition(view);
			// A negative position means no snapped page was found. The header then falls back to
			// the first page, provided there is one.
			if (position < 0) {
				if (getItemsCount() > 0) {
					updateHeader(0);
				}
			} else {
				updateHeader(position);
			}
		}
	}

	public Date getSelectedDate() {
		if (selectedView != null && selectedView.isSelected()) {
			return selectedDate;
		}
		return null;
	}

	public void setRides(List<PrescheduledRecurringSeriesRide> rides, @Nullable Date startDate, @Nullable Date endDate, boolean scheduledOnly) {
		int position = 0;
		if (recyclerView != null && snapHelper != null) {
			View view = snapHelper.findSnapView(recyclerView.getLayoutManager());
			// Remembers the page shown before repopulating, so a refresh keeps the same month.
			position = recyclerView.getChildLayoutPosition(view);
		}
		if (adapter != null) {
			// A null start date makes the calendar begin at the current date.
			adapter.populate(rides, startDate == null ? new Date() : startDate, endDate, scheduledOnly);
			// A selected index above zero takes priority over the snapped page and clears
			// scheduledOnly in the adapter. Index 0 is not treated as a selection.
			if (adapter.getSelectedIndex() > 0) {
				position = adapter.getSelectedIndex();
				adapter.setScheduledOnly(false);
			}

			// With no snapped page and no start date, the calendar jumps to today's page.
			if (position < 0 && startDate == null) {
				position = adapter.indexOfDate(new Date());
			}
		}
		// The scroll is posted so it runs after the RecyclerView lays out the new data. The header
		// is refreshed only when the page actually changes.
		if (position > 0) {
			final int newPosition = position;
			recyclerView.post(() -> scrollToIndex(newPosition));
			if (position != currentPosition) {
				currentPosition = position;
				updateHeader(position);
			}
		} else {
			// A position of 0 or below never scrolls; the header is instead refreshed from
			// whatever page is snapped.
			syncPositionWithSnap();
		}
	}

	@Override
	public void onClick(View view) {
		// Next and previous move one page from the snapped page and stay within 0 to count minus
		// 1. For example, with 6 pages at position 5, next would target 6 and does nothing.
		int layoutPosition = recyclerView.getChildLayoutPosition(snapHelper.findSnapView(recyclerView.getLayoutManager()));
		switch (view.getId()) {
			case R.id.ivCalendarNextMonthBtn: {
				logger.debug("on NEXT month click");
				//go forward in calendar
				int nextPosition = layoutPosition + 1;
				if (nextPosition < getItemsCount()) {
					recyclerView.smoothScrollToPosition(nextPosition);
				}
				break;
			}
			case R.id.ivCalendarPrevMonthBtn: {
				logger.debug("on PREV month click");
				//go back in calendar
				int prevPosition = layoutPosition - 1;
				if (prevPosition >= 0) {
					recyclerView.smoothScrollToPosition(prevPosition);
				}
				break;
			}
		}
	}

	public void setDayClickListener(DayClickListener dayClickListener) {
		this.dayClickListener = dayClickListener;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Re-scrolls to currentPosition so the page shown matches the header after being hidden.
		if (visibility == View.VISIBLE) {
			recyclerView.scrollToPosition(currentPosition);
		}
	}

	private class ScrollStateListener extends RecyclerView.OnScrollListener {

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			// Reacts only once scrolling settles. Intermediate positions during a fling or drag
			// would otherwise rewrite the header repeatedly.
			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				View currentView = snapHelper.findSnapView(recyclerView.getLayoutManager());
				int position = recyclerView.getChildLayoutPosition(currentView);
				if (currentPosition != position) {
					currentPosition = position;
					updateHeader(currentPosition);
				}
			}
		}
	}

}
