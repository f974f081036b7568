/*
 * Runs the bottom sheet of a scheduling booking flow, which holds three step views: a time slot
 * picker, a travel reasons/details step and an extra passengers step. The trip state machine
 * drives it through getTransition, which prepares the step tied to the state pair, hides every
 * step view the current state does not own and then recomputes the next button. Each step view
 * sits in a LazyViewStub holder whose callback wires its listeners, so height changes come back
 * here and fire a map camera update. Sheet heights are worked out by measuring step views against
 * the space recorded in the last onMeasure.
 */
package via.rider.components.components;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import hinwech.neumunster.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import via.rider.AppComponent;
import via.rider.components.ButtonClickListener;
import via.rider.components.ProposalsViewOutlineProvider;
import via.rider.components.details.BookingTravelReasonsView;
import via.rider.components.passengers.ExtraPassengersView;
import via.rider.components.timepicker.ProposalPreschedulingView;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.components.tracking.BookingFlowTrackingStep;
import via.rider.components.tracking.TrackingRegistry;
import via.rider.databinding.ComposeIcons;
import via.rider.features.extra_passengers.analytics.PassengerCountChangedSource;
import via.rider.frontend.entity.location.ViaLatLng;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.managers.ConfigManager;
import via.rider.model.BookingFlowStepsLoaderMode;
import via.rider.repository.PreschedulingTimeslotsRepository;
import via.rider.repository.repository.RepositoriesContainer;
import via.rider.statemachine.TripStateMachine;
import via.rider.statemachine.payload.PrescheduleStatePayload;
import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.payload.RequestingTimeslotsMethodsStatePayload;
import via.rider.statemachine.states.proposal.OptionalSpinnerStateInterface;
import via.rider.statemachine.states.proposal.ProposalsListState;
import via.rider.statemachine.states.proposal.preschedule.IPrescheduleStepState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleDetailsState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleExtraPassengersState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState;
import via.rider.statemachine.states.proposal.preschedule.RequestingExtraPassengersState;
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsMethodsState;
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsState;
import via.rider.statemachine.states.proposal.preschedule.RequestingTravelReasonState;
import via.rider.statemachine.states.proposal.preschedule.StartPrescheduleFlowState;
import via.rider.viewmodel.BookingMarkersViewModel;
import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalViewModel;
import via.rider.viewmodel.mapactivity.OriginDestinationUserSelectionRepository;
import via.rider.viewmodel.mapactivity.entities.UserLocationSelection;
import via.smvvm.ActionEvent;
import via.smvvm.DataBindingView;
import via.smvvm.dimensions.DimensionProvider;
import via.smvvm.dimensions.DimensionType;
import via.smvvm.dimensions.ViewDimension;
import via.smvvm.transitions.Transition;
import via.statemachine.State;
import via.statemachine.utils.ObjectUtils;

public class LegacyBookingFlowView extends DataBindingView<ComposeIcons, ProposalViewModel>
        implements ProposalPreschedulingView.ScheduleFlipperListener, DimensionProvider {
    /**
     * Seven entries, one of which is an interface type, so a state matches this list only when
     * tested with isInstance rather than class equality.
     */
    public static final List<Class> prescheduleStateClasses = Arrays.asList(RequestingTimeslotsMethodsState.class, OptionalSpinnerStateInterface.class,
            PrescheduleTimeslotsState.class, RequestingTimeslotsState.class, RequestingTravelReasonState.class, PrescheduleDetailsState.class,
            PrescheduleExtraPassengersState.class);
    private static final ViaLogger logger = ViaLogger.getLogger(LegacyBookingFlowView.class);
    /**
     * The step view getters below all go through these holders, which createViewStubHolders builds
     * during initialize, so no step view is reachable before that.
     */
    private LazyViewStub<BookingTravelReasonsView> bookingTravelReasonsHolder;
    private LazyViewStub<ProposalPreschedulingView> proposalPreschedulingHolder;
    private LazyViewStub<ExtraPassengersView> extraPassengersHolder;
    /**
     * The space the parent last offered this view, which the step views are measured against. Until the first
     * measure pass it is the whole screen.
     */
    private int availableWidth = getResources().getDisplayMetrics().widthPixels;
    /**
     * Used as an AT_MOST bound in measureViewHeight, so a measured step view never reports more
     * than this height.
     */
    private int availableHeight = getResources().getDisplayMetrics().heightPixels;

    /**
     * Only the constructor that takes XML attributes is declared.
     */
    public LegacyBookingFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clears the time picker and hides it, so setVisibility(GONE) on this whole view leaves a
     * fresh picker for the next time it is shown.
     */
    public void resetInitialState2() {
        logger.debug("Proposal Drawer: resetInitialState()");
        getProposalPreschedulingView().resetPickerState();
        getProposalPreschedulingView().setVisibility(GONE);
    }

    /**
     * The order matters: the holders are created last, and the step view getters dereference them,
     * so nothing may reach a step view until this method has returned.
     */
    @Override
    protected void initialize() {
        super.initialize();
        setRoundedOutline(getBinding().topContainer, ProposalsViewOutlineProvider.RoundedArea.TOP);
        setRoundedOutline(getBinding().bottomContainer, ProposalsViewOutlineProvider.RoundedArea.BOTTOM);
        bindSetScheduleButton();
        createViewStubHolders();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_booking_flow;
    }

    /**
     * The sizes are recorded before super measures. Example: the parent offers 1080 wide and 1800
     * high, so later step measurements use exactly 1080 wide and at most 1800 high.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        availableWidth = MeasureSpec.getSize(widthMeasureSpec);
        availableHeight = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void bindViewModel(MutableLiveData<ProposalViewModel> viewModel) {
        getBinding().setViewModel(viewModel);
    }

    /**
     * Only GONE resets the picker; VISIBLE and INVISIBLE leave its state as it is.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == GONE) {
            resetInitialState2();
        }
    }

    @Override
    public void onViewModelBound(ProposalViewModel viewModel) {

    }

    /**
     * The nested preschedule live data is pushed into the binding because the schedule button's
     * click handler reads the preschedule view model back from it; when the live data or its value
     * is null, the binding variable is not touched.
     */
    @Override
    public void setViewModel(MutableLiveData<ProposalViewModel> viewModel) {
        super.setViewModel(viewModel);
        if (viewModel != null) {
            ProposalViewModel baseModel = viewModel.getValue();
            if (baseModel != null) {
                getBinding().setPrescheduleViewModelLiveData(baseModel.getPrescheduleViewModelLiveData());
            }
        }
    }

    /**
     * Part of ScheduleFlipperListener, registered in bindProposalPreschedulingListeners; a section
     * change is only logged.
     */
    @Override
    public void onSectionChanged(int sectionIndex) {
        logger.debug("Proposal Drawer: onSectionChanged : " + sectionIndex);
    }

    /**
     * Does all its work as side effects on the step views and always returns null, so it never
     * hands back an animated Transition. Which branch runs depends on the classes of state and
     * destinationState. The hide checks, the StartPrescheduleFlowState block and the next button
     * update that follow the branches run on every call.
     */
    @Override
    public Transition getTransition(State state, State destinationState) {
        // Each branch requires state and destinationState to be of different kinds, so a
        // transition between two states of the same kind does not reload the step. This cast
        // requires the RequestingTimeslotsState payload to be a ProposalStatePayload.
        if (RequestingTimeslotsState.class.isInstance(state) && !RequestingTimeslotsState.class.isInstance(destinationState)) {
            ProposalStatePayload payload = (ProposalStatePayload) state.getStatePayload();
            // In SCHEDULE_SKELETON mode the picker is shown as the SCHEDULE step with its loader
            // running, as a placeholder until timeslots are loaded.
            if (BookingFlowStepsLoaderMode.SCHEDULE_SKELETON.equals(payload.getBookingFlowStepsLoaderMode())) {
                getProposalPreschedulingView().showWithStep(true, false, false, BookingFlowTrackingStep.SCHEDULE);
                getProposalPreschedulingView().showLoader(true);
            }

            // The schedule button becomes visible whatever the loader mode.
            getBinding().setScheduleButton.setVisibility(View.VISIBLE);
        } else if (state instanceof RequestingTimeslotsMethodsState && !(destinationState instanceof RequestingTimeslotsMethodsState)) {
            // The loader mode picks the skeleton: DETAILS_SKELETON shows the travel reasons step
            // with progress, EXTRA_PASSENGERS_SKELETON shows the passengers step with progress,
            // and any other mode shows nothing here.
            ProposalStatePayload payload = (ProposalStatePayload) state.getStatePayload();
            BookingFlowStepsLoaderMode mode = payload.getBookingFlowStepsLoaderMode();

            if (BookingFlowStepsLoaderMode.DETAILS_SKELETON.equals(mode)) {
                getBookingTravelReasonsView().configureDetailsStep(true, true, false);
                getBookingTravelReasonsView().setProgressVisible(true);
            } else if (BookingFlowStepsLoaderMode.EXTRA_PASSENGERS_SKELETON.equals(mode)) {
                getExtraPassengersView().showStep(true, false, false);
                getExtraPassengersView().setProgressVisible(true);
            }
        } else if (PrescheduleTimeslotsState.class.isInstance(state) && !PrescheduleTimeslotsState.class.isInstance(destinationState)) {
            // The loader is stopped and the first tab selected before the timeslots load. A fresh
            // empty RideSchedule stands in when the repository holds none, and the arrival
            // timestamp is captured now so that onScheduleReady uses this payload's value when the
            // load reports back.
            ProposalPreschedulingView prescheduleView = getProposalPreschedulingView();
            PrescheduleStatePayload statePayload = (PrescheduleStatePayload) state.getStatePayload();
            prescheduleView.showLoader(false);
            prescheduleView.selectTab(0);
            RideSchedule rideSchedule;
            if (RepositoriesContainer.getInstance().getRideScheduleRepository().getRideSchedule() == null) {
                rideSchedule = new RideSchedule();
            } else {
                rideSchedule = RepositoriesContainer.getInstance().getRideScheduleRepository().getRideSchedule();
            }
            Long stationArrivalTimestamp = statePayload.getStationArrivalTimestamp();
            prescheduleView.loadTimeslots(rideSchedule, b -> onScheduleReady(stationArrivalTimestamp, prescheduleView, rideSchedule, b));
            // When the feature toggle does not block on-demand booking, the on-demand booking view
            // is cleared and hidden.
            if (!RepositoriesContainer.getInstance().getFeatureToggleRepository().shouldBlockOnDemandBooking()) {
                prescheduleView.onDemandBookingView.clear();
                prescheduleView.onDemandBookingView.setVisibility(GONE);
            }
        } else if (PrescheduleTimeslotsState.class.isInstance(destinationState) &&
                !PrescheduleTimeslotsState.class.isInstance(state) &&
                IPrescheduleStepState.class.isInstance(state) &&
                PrescheduleProposalsListState.class.isInstance(state)) {
            // got back from PrescheduleProposalsListState
            getProposalPreschedulingView().showLoader(false);
            // The picker's saved state is restored first, and then only the section it last
            // displayed is shown again.
            getProposalPreschedulingView().restoreState();
            showDisplayedSection(getProposalPreschedulingView().getDisplayedSection());
        } else if (PrescheduleExtraPassengersState.class.isInstance(state) && !PrescheduleExtraPassengersState.class.isInstance(destinationState)) {
            // nothing to prepare when leaving the extra passengers step
        } else if (RequestingExtraPassengersState.class.isInstance(state)) {
            // startFlow gets true when the registry's previous step converts to null, meaning no
            // step came before this one.
            BookingFlowTrackingStep parsedScheduledStep = BookingFlowTrackingStep.convertToType(TrackingRegistry.getInstance().getPreviousStep());
            getExtraPassengersView().startFlow(parsedScheduledStep == null);
        } else if (getViewModel().isInState(RequestingTravelReasonState.class)) {
            PrescheduleStatePayload payload = (PrescheduleStatePayload) state.getStatePayload();
            OriginDestinationUserSelectionRepository mapActivityState = AppComponent.getInstance().getMapActivityState();
            UserLocationSelection origin = mapActivityState.getOriginSelection();
            UserLocationSelection destination = mapActivityState.getDestinationSelection();
            String destinationDefaultAddress = null;
            String originDefaultAddress = null;
            if (origin != null && origin.getAddress() != null) {
                originDefaultAddress = origin.getAddress().getDefaultAddress();
            }
            if (destination != null && destination.getAddress() != null) {
                destinationDefaultAddress = destination.getAddress().getDefaultAddress();
            }
            ViaLatLng originLatLng = null;
            if (origin != null) {
                originLatLng = origin.getLatLng();
            }
            ViaLatLng destinationLatLng = null;
            if (destination != null) {
                destinationLatLng = destination.getLatLng();
            }
            BookingFlowTrackingStep firstStep = BookingFlowTrackingStep.convertToType(TrackingRegistry.getInstance().getPreviousStep());
            BookingFlowTrackingStep viewedStep = BookingFlowTrackingStep.convertToType(TrackingRegistry.getInstance().getCurrentStep());
            BookingFlowTrackingStep doneStep = BookingFlowTrackingStep.convertToType(TrackingRegistry.getInstance().getDoneStep());
            // True only when the current step is DETAILS and there is neither a previous nor a
            // done step. Example: current DETAILS, previous null, done null gives true; a previous
            // SCHEDULE step gives false.
            boolean isShowOnly = BookingFlowTrackingStep.DETAILS == viewedStep &&
                    (firstStep == null && doneStep == null);

            getBookingTravelReasonsView().showDetailsStep(isShowOnly, firstStep == null);
            getBookingTravelReasonsView().setAddresses(originDefaultAddress, destinationDefaultAddress, originLatLng != null ? originLatLng.getGoogleStyleLatLng() : null,
                    destinationLatLng != null ? destinationLatLng.getGoogleStyleLatLng() : null);
            updateNextButtonState();
        }

        // Each step view is hidden unless the state belongs to its step. A
        // RequestingTimeslotsMethodsState counts only when its loader mode is that step's
        // skeleton, which needs a RequestingTimeslotsMethodsStatePayload with a non-null mode.
        // Example: with DETAILS_SKELETON, the passengers and picker views are hidden and the
        // travel reasons view is kept.
        if (!PrescheduleExtraPassengersState.class.isInstance(state) && !RequestingExtraPassengersState.class.isInstance(state) &&
                (!RequestingTimeslotsMethodsState.class.isInstance(state)
                        || !((RequestingTimeslotsMethodsStatePayload) state.getStatePayload()).getBookingFlowStepsLoaderMode().equals(BookingFlowStepsLoaderMode.EXTRA_PASSENGERS_SKELETON))) {
            getExtraPassengersView().setVisibility(GONE);
        }

        if (!PrescheduleDetailsState.class.isInstance(state) && !RequestingTravelReasonState.class.isInstance(state) &&
                (!RequestingTimeslotsMethodsState.class.isInstance(state)
                        || !((RequestingTimeslotsMethodsStatePayload) state.getStatePayload()).getBookingFlowStepsLoaderMode().equals(BookingFlowStepsLoaderMode.DETAILS_SKELETON))) {
            getBookingTravelReasonsView().setVisibility(GONE);
        }

        if (!PrescheduleTimeslotsState.class.isInstance(state) && !RequestingTimeslotsState.class.isInstance(state) &&
                (!RequestingTimeslotsMethodsState.class.isInstance(state)
                        || !((RequestingTimeslotsMethodsStatePayload) state.getStatePayload()).getBookingFlowStepsLoaderMode().equals(BookingFlowStepsLoaderMode.SCHEDULE_SKELETON))) {
            getProposalPreschedulingView().setVisibility(View.GONE);
        }
        // At the start of the flow, a done step of DETAILS reopens the details step in full (not
        // show-only); otherwise SCHEDULE_SKELETON mode shows the picker with its loader.
        if (state instanceof StartPrescheduleFlowState) {
            ProposalStatePayload payload = (ProposalStatePayload) state.getStatePayload();
            BookingFlowTrackingStep scheduleStep = BookingFlowTrackingStep.convertToType(TrackingRegistry.getInstance().getDoneStep());
            if (BookingFlowTrackingStep.DETAILS == scheduleStep) {
                BookingFlowTrackingStep firstStep = BookingFlowTrackingStep.convertToType(TrackingRegistry.getInstance().getPreviousStep());
                getBookingTravelReasonsView().showDetailsStep(false, firstStep == null);
            } else if (BookingFlowStepsLoaderMode.SCHEDULE_SKELETON.equals(payload.getBookingFlowStepsLoaderMode())) {
                getProposalPreschedulingView().showWithStep(true, false, false, BookingFlowTrackingStep.SCHEDULE);
                getProposalPreschedulingView().showLoader(true);
            }
        }
        // This runs after the visibility changes above because updateNextButtonState decides from
        // which step views are visible.
        updateNextButtonState();
        return null;
    }

    private ExtraPassengersView getExtraPassengersView() {
        return extraPassengersHolder.getInflatedView();
    }

    /**
     * A null or empty text falls back to the scheduler_header string.
     */
    private void setScheduleButtonText(String scheduleButtonText) {
        if (TextUtils.isEmpty(scheduleButtonText)) {
            scheduleButtonText = getContext().getString(R.string.scheduler_header);
        }
        getBinding().setScheduleButton.setText(scheduleButtonText);
    }

    private void setIsNextButtonEnabled(boolean isNextButtonEnabled) {
        getBinding().nextButton.setEnabled(isNextButtonEnabled);
    }

    private BookingTravelReasonsView getBookingTravelReasonsView() {
        return bookingTravelReasonsHolder.getInflatedView();
    }

    private ProposalPreschedulingView getProposalPreschedulingView() {
        return proposalPreschedulingHolder.getInflatedView();
    }

    public void setStationArrivalTimestamp(long stationArrivalTimestamp) {
        getProposalPreschedulingView().selectTimeslotAt(stationArrivalTimestamp);
    }

    public void showDisplayedSection(int pageIndex) {
        getProposalPreschedulingView().showSectionOnly(pageIndex);
    }

    /**
     * showSkeleton is unboxed, so it must not be null; when it is false nothing happens. The
     * "arrival" method is chosen only if a timestamp exists, the supported methods are non-empty
     * and contain "arrival", and the picker has an "arrival" tab; otherwise the repository's
     * selected method is used. Example: a timestamp with methods ["departure","arrival"] and an
     * arrival tab restores "arrival" and then selects the timeslot at that timestamp.
     */
    private void onScheduleReady(Long stationArrivalTimestamp, ProposalPreschedulingView prescheduleView, RideSchedule rideSchedule, Boolean showSkeleton) {
        if (showSkeleton) {
            List<String> methods = PreschedulingTimeslotsRepository.getInstance().getSupportedTimeslotMethods();
            String method = PreschedulingTimeslotsRepository.getInstance().getSelectedTimeslotMethod();
            prescheduleView.restoreSchedule(rideSchedule, stationArrivalTimestamp != null && !ListUtils.isEmpty(methods) && methods.contains("arrival") && prescheduleView.hasTab("arrival")
                    ? "arrival" : method, methods);

            if (stationArrivalTimestamp != null) {
                this.setStationArrivalTimestamp(stationArrivalTimestamp);
            }
        }
    }

    /**
     * The picker confirms its selection before the clicked view is handed to the preschedule view
     * model; when the binding holds no view model value, only the confirmation happens.
     */
    private void bindSetScheduleButton() {
        getBinding().setScheduleButton.setOnClickListener(new ButtonClickListener() {
            @Override
            public void onButtonClick(@Nullable View v) {
                getProposalPreschedulingView().confirmSelection();
                PrescheduleViewModel prescheduleViewModel = getBinding().getPrescheduleViewModelLiveData().getValue();
                if (prescheduleViewModel != null) {
                    prescheduleViewModel.setTimeSlotsButtonSentinel(v);
                }
            }
        });
    }

    /**
     * All three inflation callbacks ignore their arguments and only bind the newly inflated step
     * view's listeners.
     */
    private void onProposalPreschedulingStubInflated(ViewStub viewStub, ProposalPreschedulingView prescheduleView) {
        bindProposalPreschedulingListeners();
    }

    private void onBookingTravelReasonsStubInflated(ViewStub viewStub, BookingTravelReasonsView travelReasonsView) {
        bindBookingTravelReasonsListeners();
    }

    private void onExtraPassengersStubInflated(ViewStub viewStub, ExtraPassengersView extraPassengersView) {
        bindExtraPassengersListeners();
    }

    /**
     * Picker height changes trigger a map camera update, and section changes come back to
     * onSectionChanged. Selecting a tab relabels the schedule button from that tab's response
     * text, while tab colour updates are ignored.
     */
    private void bindProposalPreschedulingListeners() {
        ProposalPreschedulingView prescheduleView = getProposalPreschedulingView();
        prescheduleView.setOnViewHeightChangeObserver(this::onProposalPreschedulingHeightChanged);
        prescheduleView.setScheduleFlipperListener(LegacyBookingFlowView.this);
        setRoundedOutline(prescheduleView, ProposalsViewOutlineProvider.RoundedArea.TOP);
        prescheduleView.setOnTabColorChanged(new ProposalPreschedulingView.OnTabColorChangedListener() {
            @Override
            public void onTabSelected(String method, PrescheduledTimeslotsResponse data) {
                setScheduleButtonText(data.getPrescheduledSelectionButtonText());
            }

            @Override
            public void onTabColorUpdated(int selectedButtonDrawable) {
            }
        });
    }

    /**
     * The travel reasons view drives the next button's enabled state directly, besides the
     * recomputation done in updateNextButtonState.
     */
    private void bindBookingTravelReasonsListeners() {
        getBookingTravelReasonsView().setOnViewHeightChangeObserver(this::onBookingTravelReasonsHeightChanged);
        getBookingTravelReasonsView().setEnableNextButtonObserver(this::setIsNextButtonEnabled);
    }

    /**
     * Passenger count changes are tagged with the PASSENGERS_STEP source, and the view is marked
     * as not opened from the idle state.
     */
    private void bindExtraPassengersListeners() {
        ExtraPassengersView extraPassengersView = getExtraPassengersView();
        extraPassengersView.setFromIdleState(false);
        extraPassengersView.setOnViewHeightChangeObserver(this::onExtraPassengersHeightChanged);
        extraPassengersView.setSource(PassengerCountChangedSource.PASSENGERS_STEP);

        extraPassengersView.setEnableNextButtonObserver(this::setIsNextButtonEnabled);
    }

    /**
     * Delegates to the picker and can be null.
     */
    @Nullable
    public RideSchedule getRideSchedule() {
        return getProposalPreschedulingView().getRideSchedule();
    }

    /**
     * Each holder is tied to one view stub in the binding and to the callback that binds that step
     * view once it is inflated.
     */
    private void createViewStubHolders() {
        bookingTravelReasonsHolder = new LazyViewStub<>(getBinding().travelReasonsViewStub, this::onBookingTravelReasonsStubInflated);
        proposalPreschedulingHolder = new LazyViewStub<>(getBinding().preschedulingViewStub, this::onProposalPreschedulingStubInflated);
        extraPassengersHolder = new LazyViewStub<>(getBinding().extraPassengersViewStub, this::onExtraPassengersStubInflated);

    }

    /**
     * The picker's observer passes a Void while the other two pass a kotlin Unit; all three only
     * trigger a map camera update.
     */
    private void onProposalPreschedulingHeightChanged(Void unit) {
        notifyMapCameraUpdate();
    }

    private void onBookingTravelReasonsHeightChanged(Unit unit) {
        notifyMapCameraUpdate();
    }

    private void onExtraPassengersHeightChanged(Unit unit) {
        notifyMapCameraUpdate();
    }

    /**
     * The action event tells observers to update the map camera, and the map is animated to the
     * route only when a booking markers view model is present.
     */
    private void notifyMapCameraUpdate() {
        getViewModel().sendActionEvent(new ActionEvent<>("map_camera_update_action"));
        BookingMarkersViewModel dialogSettingsViewModel = getViewModel().getBookingMarkersViewModelLiveData().getValue();
        if (dialogSettingsViewModel != null) {
            dialogSettingsViewModel.animateMapToRoute();
        }
    }

    /**
     * A BOTTOM dimension is reported only when a height could be computed and the view model marks
     * the main view VISIBLE; otherwise null. Passing true makes the default case use the peek
     * height.
     */
    @Override
    @Nullable
    public List<ViewDimension> getDimensions() {
        Integer bottomBarHeight = getBottomSheetHeight(true);
        if (bottomBarHeight != null && getViewModel().getMainViewVisibility() == VISIBLE) {
            return Collections.singletonList(
                    new ViewDimension(LegacyBookingFlowView.class, DimensionType.BOTTOM,
                            bottomBarHeight, getMeasuredWidth()));
        }

        return null;
    }

    /**
     * Starts from the view model's extra passengers flag. A visible travel reasons view overrides
     * it (step complete and no skeleton showing), and it is checked first, so it wins over a
     * visible passengers view. Example: travel reasons visible and complete but still showing a
     * skeleton gives disabled.
     */
    private void updateNextButtonState() {
        boolean isNextButtonEnabled = getViewModel().isPrescheduleExtraPassengersState();
        logger.debug("setIsNextButtonEnabled model " + isNextButtonEnabled);
        BookingTravelReasonsView travelReasonsView = getBookingTravelReasonsView();
        if (travelReasonsView.getVisibility() == VISIBLE) {
            isNextButtonEnabled = travelReasonsView.isStepComplete() && !travelReasonsView.isSkeletonVisible();
            logger.debug("setIsNextButtonEnabled inner " + isNextButtonEnabled);
        } else if (getExtraPassengersView().getVisibility() == VISIBLE) {
            isNextButtonEnabled = getExtraPassengersView().hasExtraPassengers();
        }

        setIsNextButtonEnabled(isNextButtonEnabled);
    }

    /**
     * Clipping to the outline makes the rounded corners cut the view's children as well as its
     * background.
     */
    private void setRoundedOutline(@NonNull View view, @NonNull ProposalsViewOutlineProvider.RoundedArea area) {
        view.setOutlineProvider(new ProposalsViewOutlineProvider(area));
        view.setClipToOutline(true);
    }

    /**
     * The corner radius plus the list's top margin, plus the button's bottom margin when there is
     * no billing account. Example: 16 px, 8 px and 24 px give 24 with an account and 48 without.
     */
    public int getBottomSheetViewPeekHeight() {
        int peekHeight = getExtraHeightForBottomSheet();
        if (!ConfigManager.BillingFlags.hasBillingAccount()) {
            peekHeight += getResources().getDimensionPixelOffset(R.dimen.proposal_button_margin_bottom);
        }
        return peekHeight;
    }

    private int getExtraHeightForBottomSheet() {
        return getResources().getDimensionPixelOffset(R.dimen.view_default_radius) + getResources().getDimensionPixelOffset(R.dimen.proposal_rv_top_view_margin);
    }

    /**
     * Returns null for any state outside the scheduling sub-flow list. Within it, a visible travel
     * reasons or passengers view, or a visible picker in a timeslots state, is measured with its
     * own button plus the extra height. A RequestingTimeslotsMethodsState with neither of the
     * first two visible stays null, and every other case falls back to the default height.
     */
    @Nullable
    private Integer calculateBottomViewHeight(boolean checkNewProposal) {
        State state = TripStateMachine.getInstance().getState();
        Integer bottomHeight = null;

        // Calculate height for the scheduling sub flow states
        if (ObjectUtils.isInstanceOfAny(state, PrescheduleTimeslotsState.class,
                ProposalsListState.class,
                RequestingTimeslotsMethodsState.class,
                RequestingTimeslotsState.class,
                StartPrescheduleFlowState.class,
                RequestingTravelReasonState.class,
                PrescheduleDetailsState.class,
                PrescheduleExtraPassengersState.class,
                PrescheduleProposalsListState.class)) {

            logger.debug("CHECK_NEW_PROPOSAL, defaultMode = " + checkNewProposal);
            int viewHeight = checkNewProposal ? getBottomSheetViewPeekHeight() : getSchedulingViewHeight();
            // The extra height is subtracted here. Example: checkNewProposal true, peek 48, bottom
            // buttons 200, extra 24 gives 224. With false, the scheduling height already includes
            // the extra height, so the two cancel and the result is the measured layout plus the
            // bottom buttons.
            Integer defaultHeight = viewHeight + getBottomButtonViewHeight() - getExtraHeightForBottomSheet();
            if (ObjectUtils.isInstanceOfAny(state, RequestingTimeslotsMethodsState.class,
                    RequestingTravelReasonState.class,
                    PrescheduleDetailsState.class) &&
                    getBookingTravelReasonsView().getVisibility() == VISIBLE) {
                bottomHeight = measureViewHeight(getBookingTravelReasonsView()) + getNextButtonViewHeight() + getExtraHeightForBottomSheet();
            } else if (ObjectUtils.isInstanceOfAny(state, RequestingTimeslotsMethodsState.class,
                    RequestingExtraPassengersState.class,
                    PrescheduleExtraPassengersState.class) &&
                    getExtraPassengersView().getVisibility() == VISIBLE) {
                // Capped at half the system display height, not at availableHeight. Example: 900 +
                // 150 + 24 = 1074 on a 2000 px display gives min(1074, 1000) = 1000.
                bottomHeight = Math.min(measureViewHeight(getExtraPassengersView()) + getNextButtonViewHeight() + getExtraHeightForBottomSheet(),
                        Resources.getSystem().getDisplayMetrics().heightPixels / 2);
            } else if (ObjectUtils.isInstanceOfAny(state, RequestingTimeslotsMethodsState.class)) {
                // in this state the bottom height stays unset
            } else if (ObjectUtils.isInstanceOfAny(state, RequestingTimeslotsState.class,
                    PrescheduleTimeslotsState.class) &&
                    getProposalPreschedulingView().getVisibility() == VISIBLE) {
                bottomHeight = measureViewHeight(getProposalPreschedulingView()) + getSetScheduleButtonViewHeight() + getExtraHeightForBottomSheet();
            } else {
                bottomHeight = defaultHeight;
            }
        }

        logger.debug("calculateBottomViewHeight bottomHeight:" + bottomHeight + " in state = " + state.getClass().getSimpleName());
        return bottomHeight;
    }

    private int getSetScheduleButtonViewHeight() {
        return measureViewHeight(getBinding().setScheduleButton);
    }

    /**
     * GONE layouts add nothing, while INVISIBLE ones still count because they keep their space.
     */
    private int getBottomButtonViewHeight() {
        int bottomButtonsViewHeight = 0;
        if (getBinding().bottomButtonsLayout.getVisibility() != GONE) {
            bottomButtonsViewHeight = measureViewHeight(getBinding().bottomButtonsLayout);
        }
        if (getBinding().bottomActionsLayout.getVisibility() != GONE) {
            bottomButtonsViewHeight += measureViewHeight(getBinding().bottomActionsLayout);
        }
        return bottomButtonsViewHeight;
    }

    private int getNextButtonViewHeight() {
        return measureViewHeight(getBinding().nextButton);
    }

    /**
     * Each call inflates a new, unattached copy of the layout just to measure it, then adds the
     * extra height.
     */
    public int getSchedulingViewHeight() {
        View scheduleButtonsView = LayoutInflater.from(getContext()).inflate(R.layout.layout_proposals_prescheduling_view, null);
        return measureViewHeight(scheduleButtonsView) + getExtraHeightForBottomSheet();
    }

    /**
     * Measuring changes the view's own measured size, including for live step views. The width is
     * forced to exactly availableWidth, and the height may be at most availableHeight.
     */
    private int measureViewHeight(View v) {
        //noinspection SuspiciousNameCombination
        v.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST));
        return v.getMeasuredHeight();
    }

    /**
     * Public entry point; checkNewProposal only changes which base height the default case uses.
     */
    @Nullable
    public Integer getBottomSheetHeight(boolean checkNewProposal) {
        return calculateBottomViewHeight(checkNewProposal);
    }
}
