/*
 * Tickets screen that loads the rider's tickets through TicketsViewModel and shows them one per
 * page in a pager with arrow buttons that follow the RTL setting. onCreate builds the observer,
 * registers it on the view model's LiveData and looks up the pager, and every onResume asks for a
 * fresh fetch. Each emitted Resource drives the progress, error dialog, empty state or pager
 * views. A page listener keeps the arrows and accessibility text in step with the current page.
 */
package via.rider.activities.tickets;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.duolingo.open.rtlviewpager.RtlViewPager;

import hinwech.neumunster.R;

import via.rider.activities.ToolbarActivity;
import via.rider.adapters.tickets.TicketsPagerAdapter;
import via.rider.analytics.logs.tickets.TicketActionClickAnalyticsEvent;
import via.rider.analytics.logs.tickets.TicketLoadResultAnalyticsEvent;
import via.rider.components.CustomTextView;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.frontend.response.tickets.GetTicketsResponse;
import via.rider.infra.frontend.repository.core.Resource;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.viewModel.tickets.TicketsViewModel;
import via.rider.util.RtlUtils;

public class NativeTicketsActivity extends ToolbarActivity {
    private RtlViewPager ticketsPager;
    private Observer<Resource<GetTicketsResponse>> ticketsObserver;
    private TicketsViewModel ticketsViewModel;
    /**
     * Kept so setupPager can detach the previous listener before adding one for a new response.
     */
    private ViewPager.OnPageChangeListener ticketsPageChangeListener;

    /**
     * Starts the screen with no extras; the data comes from the fetch in onResume.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, NativeTicketsActivity.class);
        return intent;
    }
    
    private void observeViewModel() {
        // The ViewModel is scoped to this activity, so it survives configuration changes and its
        // LiveData is observed again after recreation.
        ticketsViewModel = new ViewModelProvider(this).get(TicketsViewModel.class);
        ticketsViewModel.getTicketsLiveData().observe(this, ticketsObserver);
    }
    
    private void goToPreviousPage() {
        ticketsPager.setCurrentItem(ticketsPager.getCurrentItem() - 1);
        // ViewPager clamps an out-of-range index, and the click is still tracked.
        AnalyticsEntryPoint.get().analyticsTracker().track(new TicketActionClickAnalyticsEvent("back"));
    }

    private void goToNextPage() {
        ticketsPager.setCurrentItem(ticketsPager.getCurrentItem() + 1);
        AnalyticsEntryPoint.get().analyticsTracker().track(new TicketActionClickAnalyticsEvent("next"));
    }

    private void hideNoTicketsView() {
        findViewById(R.id.noTicketsView).setVisibility(View.GONE);
    }

    private void hideProgress() {
        findViewById(R.id.progress_layout).setVisibility(View.GONE);
    }

    private void hideTicketsList() {
        findViewById(R.id.ticketsView).setVisibility(View.GONE);
    }

    private void setupPager(final GetTicketsResponse response) {
        // A new adapter for each response replaces all pages and resets the pager to the first
        // item.
        ticketsPager.setAdapter(new TicketsPagerAdapter(getSupportFragmentManager(), response));
        ticketsPager.invalidate();
        // fetchTickets runs on every onResume, so without this removal each success would stack
        // another listener.
        if (ticketsPageChangeListener != null) {
            ticketsPager.removeOnPageChangeListener(ticketsPageChangeListener);
        }
        ticketsPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // The listener captures this response, so the page count always matches the data
                // the adapter was built from.
                updatePageIndicator(position, response);
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        };
        ticketsPager.addOnPageChangeListener(ticketsPageChangeListener);

        // onPageSelected does not fire for the initial page, so page 0 is set up here.
        updatePageIndicator(0, response);
    }

    private void createTicketsObserver() {
        ticketsObserver = resource -> onTicketsResourceChanged(resource);
    }

    /**
     * Pressing OK on the load-error dialog leaves the screen.
     */
    private void onErrorDialogOk(DialogInterface dialog, int which) {
        onBackPressed();
    }

    private void initViews() {
        // Safe after registration, because LiveData delivers nothing until the activity is
        // started, which happens after onCreate.
        ticketsPager = findViewById(R.id.ticketsViewPager);
    }

    private void onTicketsResourceChanged(Resource resource) {
        // A resource with no status is ignored, and the current views stay unchanged.
        if (resource.getStatus() == null) {
            return;
        }

        switch (resource.getStatus()) {
            case LOADING:
                showProgress();
                break;
            case ERROR:
                // The failure event carries the literal string "null" as its count.
                AnalyticsEntryPoint.get().analyticsTracker().track(
                        new TicketLoadResultAnalyticsEvent("side_menu", "fail", "null"));
                hideProgress();
                showApiError(resource.getError(), this::onErrorDialogOk);
                break;
            case SUCCESS:
                // A success with null data changes nothing, so the progress view stays visible.
                if (resource.getData() != null) {
                    hideNoTicketsView();
                    // The empty view is hidden first so that a reload returning tickets clears an
                    // earlier empty state; showTickets shows it again if the list is empty.
                    showTickets((GetTicketsResponse) resource.getData());
                    hideProgress();
                }
                break;
        }
    }

    private void onLeftButtonClick(View v) {
        navigateLeft();
    }

    private void onRightButtonClick(View v) {
        navigateRight();
    }

    private void navigateLeft() {
        // The arrows mirror the layout: in RTL the left arrow advances to the next page and the
        // right arrow goes back.
        if(RtlUtils.isRtlEnabled(this)) {
            goToNextPage();
        }else {
            goToPreviousPage();
        }
    }

    private void navigateRight() {
        if(RtlUtils.isRtlEnabled(this)) {
            goToPreviousPage();
        }else {
            goToNextPage();
        }
    }

    private void showEmptyState(String message) {
        hideTicketsList();
        hideProgress();
        // A null or empty message falls back to the generic tickets error text.
        if(TextUtils.isEmpty(message)) {
            message = getResources().getString(R.string.activity_tickets_error_message);
        }
        ((CustomTextView)findViewById(R.id.emptyViewMessage)).setText(message);
        // The text is hidden from accessibility and copied to the container, so TalkBack announces
        // it once as the no-tickets view.
        findViewById(R.id.emptyViewMessage).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.noTicketsView).setContentDescription(message);
        findViewById(R.id.noTicketsView).setVisibility(View.VISIBLE);
    }

    private void setLeftButtonVisible(boolean visible) {
        if(visible){
            findViewById(R.id.ticketLeftButton).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
            // between pages.
            findViewById(R.id.ticketLeftButton).setVisibility(View.INVISIBLE);
        }
    }

    private void showProgress() {
        findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
    }

    private void setRightButtonVisible(boolean visible) {
        if(visible){
            findViewById(R.id.ticketRightButton).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ticketRightButton).setVisibility(View.INVISIBLE);
        }
    }

    private void showTickets(GetTicketsResponse response) {
        // TRUE is passed as the fallback value, so the empty-state branch is the default outcome.
        if (ObjectUtils.resolveOrElse(() -> response.getTicketsList().isEmpty(), Boolean.TRUE)) {
            AnalyticsEntryPoint.get().analyticsTracker().track(
                    new TicketLoadResultAnalyticsEvent("side_menu", "success", String.valueOf(0)));
            // Uses the server's empty message when there is one, or the generic error string
            // otherwise.
            showEmptyState(ObjectUtils.resolveOrElse(() -> response.getNoTicketsMessage(), getResources().getString(R.string.activity_tickets_error_message)));
        } else {
            AnalyticsEntryPoint.get().analyticsTracker().track(new TicketLoadResultAnalyticsEvent("side_menu", "success", String.valueOf(response.getTicketsList().size())));
            ((CustomTextView)findViewById(R.id.tvScreenTitle)).setText(ObjectUtils.resolveOrElse(() -> response.getTicketsTitle(), getResources().getString(R.string.activity_tickets_header)));
            ((CustomTextView)findViewById(R.id.tvScreenSubTitle)).setText(ObjectUtils.resolveOrElse(() -> response.getTicketsSubTitle(), getResources().getString(R.string.activity_tickets_subheader)));
            setupPager(response);
            // Descriptions use the same RTL mapping as navigateLeft and navigateRight, so TalkBack
            // names the direction each button actually moves.
            findViewById(R.id.ticketLeftButton).setContentDescription(getResources().getString(RtlUtils.isRtlEnabled(this) ? R.string.talkback_tickets_activity_next : R.string.talkback_tickets_activity_previous));
            findViewById(R.id.ticketRightButton).setContentDescription(getResources().getString(RtlUtils.isRtlEnabled(this) ? R.string.talkback_tickets_activity_previous : R.string.talkback_tickets_activity_next));
            // Set again on every successful load. setOnClickListener replaces the earlier
            // listener, so listeners do not accumulate.
            findViewById(R.id.ticketLeftButton).setOnClickListener(this::onLeftButtonClick);
            findViewById(R.id.ticketRightButton).setOnClickListener(this::onRightButtonClick);
            findViewById(R.id.ticketsView).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides any arrow that would move past either end. Example, LTR with size 3: position 0 hides
     * left and shows right, position 1 shows both, and position 2 shows left and hides right. In
     * RTL the sides swap.
     */
    private void updateArrowButtons(int position, int size){
        if (position == 0) {
            if(RtlUtils.isRtlEnabled(this)){
                setRightButtonVisible(false);
            } else {
                setLeftButtonVisible(false);
            }
        } else {
            if(RtlUtils.isRtlEnabled(this)){
                setRightButtonVisible(true);
            } else {
                setLeftButtonVisible(true);
            }
        }

        // Checked after the first-page case, so a single page (0 == size - 1) ends with both
        // arrows hidden.
        if (position == size - 1) {
            if(RtlUtils.isRtlEnabled(this)) {
                setLeftButtonVisible(false);
            } else {
                setRightButtonVisible(false);
            }
        } else {
            if(RtlUtils.isRtlEnabled(this)){
                setLeftButtonVisible(true);
            } else {
                setRightButtonVisible(true);
            }
        }
    }

    private void updatePageIndicator(int newPage, GetTicketsResponse response) {
        updateArrowButtons(newPage, response.getTicketsList().size());
        // The page number is one-based: index 1 of 3 tickets passes 2 and 3 to the
        // talkback_tickets_of string.
        findViewById(R.id.ticketsViewPager).setContentDescription(getResources().getString(R.string.talkback_tickets_of, newPage + 1, response.getTicketsList().size()));
    }

    @Override
    public void applyWindowInsets(Insets insets) {
        View rootView = findViewById(R.id.activityRootView);
        // The top inset pads the toolbar and the bottom inset pads the root, so content clears the
        // system bars.
        toolbar.setPadding(0, insets.top, 0, 0);
        rootView.setPadding(0, 0, 0, insets.bottom);
    }

    
    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_tickets;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected String getToolbarTitleKey() {
        return "via.rider.repository.TICKETS_TOOLBAR_TITLE";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The order matters: the observer must exist before observeViewModel registers it.
        createTicketsObserver();
        observeViewModel();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refetches on every return to the screen, and each emission goes through
        // onTicketsResourceChanged.
        ticketsViewModel.fetchTickets(getCredentials(), getCityId(), getClientDetails(), getUserIdUseCase.getRiderId());
    }

    /**
     * Lets code in this package update the arrows and page description as if the pager had
     * selected this position.
     */
    static void notifyPageSelected(NativeTicketsActivity activity, int position, GetTicketsResponse response) {
        activity.updatePageIndicator(position, response);
    }
}
