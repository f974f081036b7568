/*
 * Holds the views of the main map screen and the view models bound to them through androidx data
 * binding. The constructor stores the views a subclass passes in, keeping many under two or three
 * field names so the same view object is reachable by each name, and then looks up four more views
 * by id under the root. The @Bindable view-model fields are written only by abstract setters
 * implemented elsewhere; the getters here read those fields back, and two convenience setters
 * forward to abstract ones. getRoot narrows the root to FrameLayout, so the root handed to the
 * constructor must be one.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.lifecycle.MutableLiveData;

import via.rider.activities.map.MapControlsLayout;
import via.rider.activities.map.MapHeaderLayout;
import via.rider.components.CurrentLocationButton;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.MapWrapperLayout;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.components.AddressBottomView;
import via.rider.components.components.CustomMapView;
import via.rider.components.components.EmailVerificationWarningViewNew;
import via.rider.components.components.FloatingPinView;
import via.rider.components.components.ToolbarView;
import via.rider.components.components.timetable.PublicTransportTimetableBottomView;
import via.rider.components.map.AcceptedProposalView;
import via.rider.components.map.IdleBottomButtonsView;
import via.rider.features.common.drawer.DrawerContainer;
import via.rider.features.consent_manager.view.ConsentManagerIntroBottomSheet;
import via.rider.features.subservices.SubServicesViewModel;
import via.rider.viewmodel.AddressesViewModel;
import via.rider.viewmodel.BookingMarkersViewModel;
import via.rider.viewmodel.FloatingPinViewModel;
import via.rider.viewmodel.IdleBottomButtonsViewModel;
import via.rider.viewmodel.IdleViewModel;
import via.rider.viewmodel.InfoViewsViewModel;
import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalViewModel;
import via.rider.viewmodel.RiderTripViewModel;
import via.rider.viewmodel.ToolbarViewModel;
import via.rider.viewmodel.TripGlobalViewModel;

public abstract class MainMapBinding extends ViewDataBinding {
    @Bindable
    protected MutableLiveData<AddressesViewModel> mAddressesViewModel;
    @Bindable
    protected MutableLiveData<BookingMarkersViewModel> mMapViewModel;
    @Bindable
    protected MutableLiveData<FloatingPinViewModel> mFloatingPinViewModel;
    @Bindable
    protected MutableLiveData<IdleBottomButtonsViewModel> mIdleBottomButtonsViewModel;
    @Bindable
    protected MutableLiveData<IdleViewModel> mIdleViewModel;
    @Bindable
    protected MutableLiveData<InfoViewsViewModel> mInfoViewsViewModel;
    @Bindable
    protected MutableLiveData<PrescheduleViewModel> mPrescheduleViewModel;
    @Bindable
    protected MutableLiveData<ProposalViewModel> mProposalViewModel;
    /**
     * mRideViewModel holds a RiderTripViewModel and is written through setRideViewModel, either
     * directly or by way of setRiderTripViewModel.
     */
    @Bindable
    protected MutableLiveData<RiderTripViewModel> mRideViewModel;
    @Bindable
    protected MutableLiveData<ToolbarViewModel> mToolbarViewModel;
    @Bindable
    protected MutableLiveData<TripGlobalViewModel> mTripGlobalViewModel;
    @Bindable
    protected SubServicesViewModel mSubServicesViewModel;

    @NonNull
    public final AcceptedProposalView acceptedProposalView;
    @NonNull
    public final AddressBottomView addressBottomView;
    @NonNull
    public final ViewStubProxy bottomSheetStub;
    @NonNull
    public final ConsentManagerIntroBottomSheet consentManagerIntroBottomSheet;
    @NonNull
    public final CurrentLocationButton currentLocationButton;
    @NonNull
    public final CurrentLocationButton secondaryLocationButton;
    @NonNull
    public final CustomMapView customMapView;
    @NonNull
    public final DrawerContainer drawerContainer;
    @NonNull
    public final ViaDrawerLayout drawerLayout;
    @NonNull
    public final View dividerView;
    @NonNull
    public final View secondaryDividerView;
    @NonNull
    public final EmailVerificationWarningViewNew emailVerificationWarningView;
    @NonNull
    public final FloatingPinView floatingPinView;
    @NonNull
    public final FrameLayout firstFrameContainer;
    @NonNull
    public final FrameLayout secondFrameContainer;
    @NonNull
    public final FrameLayout thirdFrameContainer;
    @NonNull
    public final GenericBottomSheetView genericBottomSheetView;
    @NonNull
    public final IdleBottomButtonsView idleBottomButtonsView;
    @NonNull
    public final FrameLayout mainFrame;
    @NonNull
    public final MapWrapperLayout mapWrapperLayout;
    @NonNull
    public final ViewStubProxy overlayStub;
    @NonNull
    public final View overlayView;
    @NonNull
    public final PublicTransportTimetableBottomView publicTransportTimetableView;
    @NonNull
    public final RelativeLayout firstContentLayout;
    @NonNull
    public final RelativeLayout secondContentLayout;
    @NonNull
    public final RelativeLayout thirdContentLayout;
    @NonNull
    public final RelativeLayout fourthContentLayout;
    @NonNull
    public final RelativeLayout fifthContentLayout;
    @NonNull
    public final RelativeLayout sixthContentLayout;
    @NonNull
    public final RelativeLayout seventhContentLayout;
    @NonNull
    public final ToolbarView toolbarView;
    @NonNull
    public final RelativeLayout topLayout;
    @NonNull
    public final ImageView routeIcon;
    @NonNull
    public final FrameLayout secondaryFrame;
    /**
     * The same views under the names MapActivity and MapActivityKt use: the map, toolbar, centering
     * button, pin, timetable and ride sheets, the two flow stubs (bookingFlowViewStub, inRideViewStub),
     * rlSimpleProgress as progress overlay, rlMain as the overlay container whose dimension providers
     * pad the map, the toolbar container and ride flow layout as the inset top and bottom containers,
     * and the two content layouts as the always-visible container and overlay.
     */
    @NonNull
    public final CustomMapView mapView;
    /**
     * toolbar, toolbarMapActivity and toolbarView are one object, so state set through any of the
     * three names is visible through the other two.
     */
    @NonNull
    public final ToolbarView toolbar;
    @NonNull
    public final ToolbarView toolbarMapActivity;
    @NonNull
    public final CurrentLocationButton centeringButton;
    @NonNull
    public final FloatingPinView floatingPin;
    @NonNull
    public final PublicTransportTimetableBottomView timetableBottomView;
    @NonNull
    public final GenericBottomSheetView rideBottomSheet;
    @NonNull
    public final AcceptedProposalView acceptedProposalBar;
    @NonNull
    public final IdleBottomButtonsView idleBottomView;
    @NonNull
    public final ViewStubProxy bookingFlowStub;
    @NonNull
    public final ViewStubProxy inRideStub;
    @NonNull
    public final RelativeLayout progressOverlay;
    @NonNull
    public final RelativeLayout mapOverlayContainer;
    /**
     * systemBarsView is the drawerContainer under another name; both are assigned together in the
     * constructor.
     */
    @NonNull
    public final DrawerContainer systemBarsView;
    @NonNull
    public final FrameLayout topContainer;
    /**
     * bottomContainer refers to the same RelativeLayout as topLayout; they are assigned together
     * in the constructor.
     */
    @NonNull
    public final RelativeLayout bottomContainer;
    @NonNull
    public final RelativeLayout alwaysVisibleContainer;
    @NonNull
    public final RelativeLayout alwaysVisibleOverlay;
    /**
     * Views the generated constructor does not take; they are looked up from the root by id: the
     * controls layer over the map (rlInfoViewsContainer), the container of the accepted proposal's
     * details, the ride info view in the ride flow layout, and the header holding the toolbar
     * (toolbarContainer).
     */
    @NonNull
    public final MapControlsLayout mapControls;
    @NonNull
    public final View acceptedProposalDetails;
    @NonNull
    public final View rideInfoView;
    @NonNull
    public final MapHeaderLayout headerView;

    /**
     * Arguments are matched by position, and their order differs from the field declarations. Many
     * parameters share a type: eight RelativeLayouts, five FrameLayouts, three plain Views, two
     * ViewStubProxies and two CurrentLocationButtons. Swapping two of the same type still compiles
     * but wires the wrong view into every alias of that field.
     */
    protected MainMapBinding(Object _bindingComponent, View _root, int _localFieldCount, AcceptedProposalView acceptedProposalView, FrameLayout mainFrame, AddressBottomView addressBottomView, ViewStubProxy bottomSheetStub, IdleBottomButtonsView idleBottomButtonsView, GenericBottomSheetView genericBottomSheetView, ConsentManagerIntroBottomSheet consentManagerIntroBottomSheet, CustomMapView customMapView, FloatingPinView floatingPinView, FrameLayout secondaryFrame, DrawerContainer drawerContainer, ViaDrawerLayout drawerLayout, EmailVerificationWarningViewNew emailVerificationWarningView, ViewStubProxy overlayStub, View overlayView, CurrentLocationButton currentLocationButton, CurrentLocationButton secondaryLocationButton, ImageView routeIcon, View dividerView, PublicTransportTimetableBottomView publicTransportTimetableView, RelativeLayout topLayout, MapWrapperLayout mapWrapperLayout, RelativeLayout firstContentLayout, RelativeLayout secondContentLayout, RelativeLayout thirdContentLayout, RelativeLayout fourthContentLayout, RelativeLayout fifthContentLayout, RelativeLayout sixthContentLayout, RelativeLayout seventhContentLayout, View secondaryDividerView, FrameLayout firstFrameContainer, FrameLayout secondFrameContainer, FrameLayout thirdFrameContainer, ToolbarView toolbarView) {
        // Java requires the super call first; the base class keeps _root, which getRoot later
        // returns, and receives the binding component and local field count unchanged.
        super(_bindingComponent, _root, _localFieldCount);
        // A chained assignment evaluates from right to left, and every field in the chain receives
        // the same reference. Here acceptedProposalView is stored first, and acceptedProposalBar
        // then receives that same object.
        this.acceptedProposalBar = this.acceptedProposalView = acceptedProposalView;
        this.mainFrame = mainFrame;
        this.addressBottomView = addressBottomView;
        // bookingFlowStub and bottomSheetStub share one ViewStubProxy, so its inflated state is
        // the same whichever name is used.
        this.bookingFlowStub = this.bottomSheetStub = bottomSheetStub;
        this.idleBottomView = this.idleBottomButtonsView = idleBottomButtonsView;
        this.rideBottomSheet = this.genericBottomSheetView = genericBottomSheetView;
        this.consentManagerIntroBottomSheet = consentManagerIntroBottomSheet;
        this.mapView = this.customMapView = customMapView;
        this.floatingPin = this.floatingPinView = floatingPinView;
        this.secondaryFrame = secondaryFrame;
        this.systemBarsView = this.drawerContainer = drawerContainer;
        this.drawerLayout = drawerLayout;
        this.emailVerificationWarningView = emailVerificationWarningView;
        // inRideStub and overlayStub likewise share one ViewStubProxy.
        this.inRideStub = this.overlayStub = overlayStub;
        this.overlayView = overlayView;
        this.centeringButton = this.currentLocationButton = currentLocationButton;
        this.secondaryLocationButton = secondaryLocationButton;
        this.routeIcon = routeIcon;
        this.dividerView = dividerView;
        this.timetableBottomView = this.publicTransportTimetableView = publicTransportTimetableView;
        this.bottomContainer = this.topLayout = topLayout;
        this.mapWrapperLayout = mapWrapperLayout;
        this.firstContentLayout = firstContentLayout;
        // mapOverlayContainer is the secondContentLayout object; progressOverlay,
        // alwaysVisibleContainer and alwaysVisibleOverlay below alias the fifth, sixth and seventh
        // layouts in the same way.
        this.mapOverlayContainer = this.secondContentLayout = secondContentLayout;
        this.thirdContentLayout = thirdContentLayout;
        this.fourthContentLayout = fourthContentLayout;
        this.progressOverlay = this.fifthContentLayout = fifthContentLayout;
        this.alwaysVisibleContainer = this.sixthContentLayout = sixthContentLayout;
        this.alwaysVisibleOverlay = this.seventhContentLayout = seventhContentLayout;
        this.secondaryDividerView = secondaryDividerView;
        this.firstFrameContainer = firstFrameContainer;
        this.secondFrameContainer = secondFrameContainer;
        this.topContainer = this.thirdFrameContainer = thirdFrameContainer;
        // Three-way chain: toolbarView is stored first, then toolbarMapActivity, then toolbar, all
        // holding the single ToolbarView argument.
        this.toolbar = this.toolbarMapActivity = this.toolbarView = toolbarView;
        // These lookups run after every parameter has been stored and search the whole tree under
        // _root. Each id must exist in the inflated layout, because findViewById returns null when
        // no view carries it. findViewById is generic, so a view with the right id but a different
        // type fails here with a ClassCastException.
        this.mapControls = _root.findViewById(hinwech.neumunster.R.id.rlInfoViewsContainer);
        this.acceptedProposalDetails = _root.findViewById(hinwech.neumunster.R.id.acceptedProposalDetails);
        this.rideInfoView = _root.findViewById(hinwech.neumunster.R.id.rideInfoView);
        this.headerView = _root.findViewById(hinwech.neumunster.R.id.toolbarContainer);
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        // super.getRoot returns the _root given to the constructor, and the cast throws
        // ClassCastException if that view is not a FrameLayout.
        return (FrameLayout) super.getRoot();
    }

    /**
     * Getters in this class return whatever the subclass last stored in the matching field; that
     * is null until a setter has stored a value.
     */
    public abstract void setAddressesViewModel(@Nullable MutableLiveData<AddressesViewModel> addressesViewModelData);

    @Nullable
    public MutableLiveData<AddressesViewModel> getAddressesViewModel() {
        return this.mAddressesViewModel;
    }

    /**
     * Stores into mMapViewModel, which holds a BookingMarkersViewModel despite the setter's
     * name.
     */
    public abstract void setMapViewModel(@Nullable MutableLiveData<BookingMarkersViewModel> mapViewModelData);

    /**
     * Forwards to setMapViewModel, so both names write the single field mMapViewModel;
     * getBookingMarkersViewModel reads it back, and no getter exists here under the map name.
     */
    public void setBookingMarkersViewModel(@Nullable MutableLiveData<BookingMarkersViewModel> viewModel) {
        setMapViewModel(viewModel);
    }

    @Nullable
    public MutableLiveData<BookingMarkersViewModel> getBookingMarkersViewModel() {
        return this.mMapViewModel;
    }

    /**
     * Only the addresses, booking-markers and idle-bottom-buttons view models have getters in this
     * class; this one and the remaining setters store values that cannot be read back through it.
     */
    public abstract void setFloatingPinViewModel(@Nullable MutableLiveData<FloatingPinViewModel> floatingPinViewModel);

    public abstract void setTripGlobalViewModel(@Nullable MutableLiveData<TripGlobalViewModel> tripGlobalViewModel);

    public abstract void setIdleBottomButtonsViewModel(@Nullable MutableLiveData<IdleBottomButtonsViewModel> idleBottomButtonsViewModel);

    @Nullable
    public MutableLiveData<IdleBottomButtonsViewModel> getIdleBottomButtonsViewModel() {
        return this.mIdleBottomButtonsViewModel;
    }

    public abstract void setIdleViewModel(@Nullable MutableLiveData<IdleViewModel> idleViewModelData);

    public abstract void setInfoViewsViewModel(@Nullable MutableLiveData<InfoViewsViewModel> infoViewsViewModelData);

    public abstract void setPrescheduleViewModel(@Nullable MutableLiveData<PrescheduleViewModel> prescheduleViewModelData);

    public abstract void setProposalViewModel(@Nullable MutableLiveData<ProposalViewModel> proposalViewModelData);

    /**
     * The only setter here that takes the view model itself instead of a MutableLiveData, matching
     * the plain type of mSubServicesViewModel.
     */
    public abstract void setSubServicesViewModel(@Nullable SubServicesViewModel subServicesViewModelData);

    public abstract void setToolbarViewModel(@Nullable MutableLiveData<ToolbarViewModel> toolbarViewModelData);

    public abstract void setRideViewModel(@Nullable MutableLiveData<RiderTripViewModel> rideViewModelData);

    /**
     * Forwards to setRideViewModel, so setRiderTripViewModel and setRideViewModel write the same
     * field, mRideViewModel.
     */
    public void setRiderTripViewModel(@Nullable MutableLiveData<RiderTripViewModel> viewModel) {
        setRideViewModel(viewModel);
    }

}
