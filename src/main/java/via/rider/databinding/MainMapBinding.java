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

/**
 * Holds the views and view models of the main map layout. Every view reference is final and
 * assigned once in the constructor. The setters are abstract, so storing a new value and notifying
 * the binding is left to the subclass.
 */
public abstract class MainMapBinding extends ViewDataBinding {
    /**
     * Most view models arrive wrapped in MutableLiveData so the binding can react when a new value
     * is posted. The binding only observes LiveData once a lifecycle owner has been set on it.
     */
    @Bindable
    protected MutableLiveData<AddressesViewModel> addressesViewModelData;
    @Bindable
    protected MutableLiveData<BookingMarkersViewModel> mapViewModelData;
    @Bindable
    protected MutableLiveData<FloatingPinViewModel> floatingPinViewModelData;
    @Bindable
    protected MutableLiveData<IdleBottomButtonsViewModel> idleBottomButtonsViewModelData;
    @Bindable
    protected MutableLiveData<IdleViewModel> idleViewModelData;
    @Bindable
    protected MutableLiveData<InfoViewsViewModel> infoViewsViewModelData;
    @Bindable
    protected MutableLiveData<PrescheduleViewModel> prescheduleViewModelData;
    @Bindable
    protected MutableLiveData<ProposalViewModel> proposalViewModelData;
    @Bindable
    protected MutableLiveData<RiderTripViewModel> rideViewModelData;
    @Bindable
    protected MutableLiveData<ToolbarViewModel> toolbarViewModelData;
    @Bindable
    protected MutableLiveData<TripGlobalViewModel> tripGlobalViewModelData;
    /**
     * This one is not wrapped in LiveData, so a different instance only takes effect when
     * setSubServicesViewModel is called again.
     */
    @Bindable
    protected SubServicesViewModel subServicesViewModelData;

    @NonNull
    public final AcceptedProposalView acceptedProposalView;
    @NonNull
    public final AddressBottomView addressBottomView;
    /**
     * The content behind this stub exists only after the stub has been inflated, so code must not
     * assume it is present before then.
     */
    @NonNull
    public final ViewStubProxy bottomSheetStub;
    @NonNull
    public final ConsentManagerIntroBottomSheet consentManagerIntroBottomSheet;
    @NonNull
    public final CurrentLocationButton currentLocationButton;
    /**
     * Same type as currentLocationButton, so the two can only be told apart by field, not by type.
     */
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
    /**
     * As with bottomSheetStub, the content exists only after inflation.
     */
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
     * The arguments are not in the order the fields are declared. Many share a type: seven
     * RelativeLayouts, five FrameLayouts, three plain Views, two CurrentLocationButtons and two
     * ViewStubProxies. A swapped argument therefore compiles and silently binds the wrong view.
     * _localFieldCount goes to ViewDataBinding, which uses it to size its table of observed
     * fields.
     */
    protected MainMapBinding(Object _bindingComponent, View _root, int _localFieldCount, AcceptedProposalView acceptedProposalView, FrameLayout mainFrame, AddressBottomView addressBottomView, ViewStubProxy bottomSheetStub, IdleBottomButtonsView idleBottomButtonsView, GenericBottomSheetView genericBottomSheetView, ConsentManagerIntroBottomSheet consentManagerIntroBottomSheet, CustomMapView customMapView, FloatingPinView floatingPinView, FrameLayout secondaryFrame, DrawerContainer drawerContainer, ViaDrawerLayout drawerLayout, EmailVerificationWarningViewNew emailVerificationWarningView, ViewStubProxy overlayStub, View overlayView, CurrentLocationButton currentLocationButton, CurrentLocationButton secondaryLocationButton, ImageView routeIcon, View dividerView, PublicTransportTimetableBottomView publicTransportTimetableView, RelativeLayout topLayout, MapWrapperLayout mapWrapperLayout, RelativeLayout firstContentLayout, RelativeLayout secondContentLayout, RelativeLayout thirdContentLayout, RelativeLayout fourthContentLayout, RelativeLayout fifthContentLayout, RelativeLayout sixthContentLayout, RelativeLayout seventhContentLayout, View secondaryDividerView, FrameLayout firstFrameContainer, FrameLayout secondFrameContainer, FrameLayout thirdFrameContainer, ToolbarView toolbarView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.acceptedProposalView = acceptedProposalView;
        this.mainFrame = mainFrame;
        this.addressBottomView = addressBottomView;
        this.bottomSheetStub = bottomSheetStub;
        this.idleBottomButtonsView = idleBottomButtonsView;
        this.genericBottomSheetView = genericBottomSheetView;
        this.consentManagerIntroBottomSheet = consentManagerIntroBottomSheet;
        this.customMapView = customMapView;
        this.floatingPinView = floatingPinView;
        this.secondaryFrame = secondaryFrame;
        this.drawerContainer = drawerContainer;
        this.drawerLayout = drawerLayout;
        this.emailVerificationWarningView = emailVerificationWarningView;
        this.overlayStub = overlayStub;
        this.overlayView = overlayView;
        this.currentLocationButton = currentLocationButton;
        this.secondaryLocationButton = secondaryLocationButton;
        this.routeIcon = routeIcon;
        this.dividerView = dividerView;
        this.publicTransportTimetableView = publicTransportTimetableView;
        this.topLayout = topLayout;
        this.mapWrapperLayout = mapWrapperLayout;
        this.firstContentLayout = firstContentLayout;
        this.secondContentLayout = secondContentLayout;
        this.thirdContentLayout = thirdContentLayout;
        this.fourthContentLayout = fourthContentLayout;
        this.fifthContentLayout = fifthContentLayout;
        this.sixthContentLayout = sixthContentLayout;
        this.seventhContentLayout = seventhContentLayout;
        this.secondaryDividerView = secondaryDividerView;
        this.firstFrameContainer = firstFrameContainer;
        this.secondFrameContainer = secondFrameContainer;
        this.thirdFrameContainer = thirdFrameContainer;
        this.toolbarView = toolbarView;
    }

    /**
     * Null is accepted by contract, for this setter and for every setter below.
     */
    public abstract void setAddressesViewModel(@Nullable MutableLiveData<AddressesViewModel> addressesViewModelData);

    @Nullable
    public MutableLiveData<AddressesViewModel> getAddressesViewModel() {
        return this.addressesViewModelData;
    }

    /**
     * Stores into mapViewModelData, which holds a BookingMarkersViewModel despite the setter's
     * name.
     */
    public abstract void setMapViewModel(@Nullable MutableLiveData<BookingMarkersViewModel> mapViewModelData);

    @Nullable
    public MutableLiveData<BookingMarkersViewModel> getMapViewModel() {
        return this.mapViewModelData;
    }

    /**
     * Only the addresses, map and idle-bottom-buttons data have getters here. The other view
     * models can be set but not read back through this class.
     */
    public abstract void setFloatingPinViewModel(@Nullable MutableLiveData<FloatingPinViewModel> floatingPinViewModel);

    public abstract void setTripGlobalViewModel(@Nullable MutableLiveData<TripGlobalViewModel> tripGlobalViewModel);

    public abstract void setIdleBottomButtonsViewModel(@Nullable MutableLiveData<IdleBottomButtonsViewModel> idleBottomButtonsViewModel);

    @Nullable
    public MutableLiveData<IdleBottomButtonsViewModel> getIdleBottomButtonsViewModel() {
        return this.idleBottomButtonsViewModelData;
    }

    public abstract void setIdleViewModel(@Nullable MutableLiveData<IdleViewModel> idleViewModelData);

    public abstract void setInfoViewsViewModel(@Nullable MutableLiveData<InfoViewsViewModel> infoViewsViewModelData);

    public abstract void setPrescheduleViewModel(@Nullable MutableLiveData<PrescheduleViewModel> prescheduleViewModelData);

    public abstract void setProposalViewModel(@Nullable MutableLiveData<ProposalViewModel> proposalViewModelData);

    public abstract void setSubServicesViewModel(@Nullable SubServicesViewModel subServicesViewModelData);

    public abstract void setToolbarViewModel(@Nullable MutableLiveData<ToolbarViewModel> toolbarViewModelData);

    /**
     * Backs rideViewModelData, which is typed RiderTripViewModel.
     */
    public abstract void setRideViewModel(@Nullable MutableLiveData<RiderTripViewModel> rideViewModelData);

}
