/*
 * Binds the ride map screen's views to a set of view-model LiveData holders and keeps view
 * visibility and view-model references in step with them. Setters store a holder, register an
 * observer on it and set a bit in a shared dirty mask. Callbacks from those LiveData holders and
 * from the observable view models set further bits through onFieldChange. executeBindings takes
 * and clears the mask under a lock, rereads only the holders whose bits are set and pushes the
 * results into the views. The first full pass also attaches two-way listeners that copy a view's
 * own view model back into the bound holder, and every pass ends by rebinding any inflated view
 * stubs.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import via.rider.statemachine.AnimatedVisibility;
import via.rider.viewmodel.AddressesViewModel;
import via.rider.viewmodel.BookingMarkersViewModel;
import via.rider.viewmodel.FloatingPinViewModel;
import via.rider.viewmodel.IdleBottomButtonsViewModel;
import via.rider.viewmodel.IdleViewModel;
import via.rider.viewmodel.ToolbarViewModel;

/**
 * Each watched object has a local field id from 0 to 18, and local id n owns bit 1 << n of
 * mDirtyFlags; bit 20 (0x100000) stands for a full rebind. For example, a change in the toolbar
 * LiveData (id 10) sets 0x400, and the toolbar blocks in executeBindings test masks that contain
 * 0x400.
 */
public class RideMapLayoutBinding extends MainMapBinding {

    /**
     * Stays null, so mapBindings gets no include mapping; the views at slots 11 and 12 are bound
     * as included layouts by hand in the constructor.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludedLayouts;
    /**
     * Maps view ids to slots 13 to 35 of the 36-slot bindings array that mapBindings fills; the
     * lower slots are located through layout tags, which the constructor then clears or replaces.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludedLayouts = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(hinwech.neumunster.R.id.drawerLayout, 13);
        sViewsWithIds.put(hinwech.neumunster.R.id.rlMain, 14);
        sViewsWithIds.put(hinwech.neumunster.R.id.svNotResizable, 15);
        sViewsWithIds.put(hinwech.neumunster.R.id.rlMapContainer, 16);
        sViewsWithIds.put(hinwech.neumunster.R.id.rlCustomMapContainer, 17);
        sViewsWithIds.put(hinwech.neumunster.R.id.infoWindowTalkBack, 18);
        sViewsWithIds.put(hinwech.neumunster.R.id.shadowBottom, 19);
        sViewsWithIds.put(hinwech.neumunster.R.id.rlInfoViewsContainer, 20);
        sViewsWithIds.put(hinwech.neumunster.R.id.ivWfrSupportCenterBtn, 21);
        sViewsWithIds.put(hinwech.neumunster.R.id.ivLegacyCurrentLocation, 22);
        sViewsWithIds.put(hinwech.neumunster.R.id.mapShadow, 23);
        sViewsWithIds.put(hinwech.neumunster.R.id.rideFlowLayout, 24);
        sViewsWithIds.put(hinwech.neumunster.R.id.bookingFlowViewStub, 25);
        sViewsWithIds.put(hinwech.neumunster.R.id.rlResizableView, 26);
        sViewsWithIds.put(hinwech.neumunster.R.id.inRideViewStub, 27);
        sViewsWithIds.put(hinwech.neumunster.R.id.toolbarContainer, 28);
        sViewsWithIds.put(hinwech.neumunster.R.id.drawerContainer, 29);
        sViewsWithIds.put(hinwech.neumunster.R.id.accepted_proposal_layout, 30);
        sViewsWithIds.put(hinwech.neumunster.R.id.bsGenericBottomSheet, 31);
        sViewsWithIds.put(hinwech.neumunster.R.id.debugDrawer, 32);
        sViewsWithIds.put(hinwech.neumunster.R.id.rlSimpleProgress, 33);
        sViewsWithIds.put(hinwech.neumunster.R.id.consentManagerBottomSheet, 34);
        sViewsWithIds.put(hinwech.neumunster.R.id.splashOverlayContainer, 35);
    }
    // included layouts
    @Nullable
    private final IncludedLayoutBinding mboundView12;
    /**
     * Null when the layout has no view at slot 11; mboundView12 follows the same rule for slot 12.
     */
    @Nullable
    private final IncludedLayoutBinding mboundView11;
    // listeners
    private InverseBindingListener addressBottomViewModelListener = new InverseBindingListener() {
        // Two-way callback for the address view: when that view reports its view model changed,
        // its current LiveData value is copied into the bound addresses holder. With no holder
        // set, the change is dropped. MutableLiveData.setValue must run on the main thread, and
        // writing the holder notifies its registered observer, which sets 0x4000 and schedules a
        // rebind.
        @Override
        public void onChange() {
            // The cast below is unchecked, so a value of another type fails at that cast with
            // ClassCastException.
            LiveData viewLiveData = addressBottomView.getViewModelLiveData();
            MutableLiveData<AddressesViewModel> mAddressesViewModelJava = mAddressesViewModel;
            if (mAddressesViewModelJava != null) {
                mAddressesViewModelJava.setValue((AddressesViewModel) viewLiveData.getValue());
            }
        }
    };
    private InverseBindingListener idleBottomButtonsViewModelListener = new InverseBindingListener() {
        // Same pattern for the bottom buttons view, writing into the holder registered at local id
        // 8.
        @Override
        public void onChange() {
            LiveData viewLiveData = idleBottomButtonsView.getViewModelLiveData();
            MutableLiveData<IdleBottomButtonsViewModel> mIdleBottomButtonsViewModelJava = mIdleBottomButtonsViewModel;
            if (mIdleBottomButtonsViewModelJava != null) {
                mIdleBottomButtonsViewModelJava.setValue((IdleBottomButtonsViewModel) viewLiveData.getValue());
            }
        }
    };
    private InverseBindingListener customMapViewModelListener = new InverseBindingListener() {
        // For the map, the view's booking markers LiveData feeds the map holder (local id 6);
        // executeBindings attaches this listener through the map-view binding interface, not the
        // base one.
        @Override
        public void onChange() {
            LiveData viewLiveData = customMapView.getBookingMarkersViewModel();
            MutableLiveData<BookingMarkersViewModel> mMapViewModelJava = mMapViewModel;
            if (mMapViewModelJava != null) {
                mMapViewModelJava.setValue((BookingMarkersViewModel) viewLiveData.getValue());
            }
        }
    };
    private InverseBindingListener floatingPinViewModelListener = new InverseBindingListener() {
        // Copies the floating pin view's view model into the floating pin holder (local id 2).
        @Override
        public void onChange() {
            LiveData viewLiveData = floatingPinView.getViewModelLiveData();
            MutableLiveData<FloatingPinViewModel> mFloatingPinViewModelJava = mFloatingPinViewModel;
            if (mFloatingPinViewModelJava != null) {
                mFloatingPinViewModelJava.setValue((FloatingPinViewModel) viewLiveData.getValue());
            }
        }
    };
    private InverseBindingListener emailVerificationWarningViewModelListener = new InverseBindingListener() {
        // The email verification warning view writes into the same addresses holder as the address
        // bottom view, so a report from either view replaces the value that both views share.
        @Override
        public void onChange() {
            LiveData viewLiveData = emailVerificationWarningView.getViewModelLiveData();
            MutableLiveData<AddressesViewModel> mAddressesViewModelJava = mAddressesViewModel;
            if (mAddressesViewModelJava != null) {
                mAddressesViewModelJava.setValue((AddressesViewModel) viewLiveData.getValue());
            }
        }
    };
    private InverseBindingListener publicTransportTimetableViewModelListener = new InverseBindingListener() {
        // Copies the timetable view's view model into the idle holder (local id 4), the same
        // holder the timetable view is given in executeBindings.
        @Override
        public void onChange() {
            LiveData viewLiveData = publicTransportTimetableView.getViewModelLiveData();
            MutableLiveData<IdleViewModel> mIdleViewModelJava = mIdleViewModel;
            if (mIdleViewModelJava != null) {
                mIdleViewModelJava.setValue((IdleViewModel) viewLiveData.getValue());
            }
        }
    };
    private InverseBindingListener toolbarViewModelListener = new InverseBindingListener() {
        // Copies the toolbar view's view model into the toolbar holder (local id 10).
        @Override
        public void onChange() {
            LiveData viewLiveData = toolbarView.getViewModelLiveData();
            MutableLiveData<ToolbarViewModel> mToolbarViewModelJava = mToolbarViewModel;
            if (mToolbarViewModelJava != null) {
                mToolbarViewModelJava.setValue((ToolbarViewModel) viewLiveData.getValue());
            }
        }
    };

    // Dirty flag
    private long mDirtyFlags = -1L;

    /**
     * Public entry point: mapBindings walks the root's view tree once and collects the views into
     * a 36-entry array indexed by the slot numbers used below.
     */
    public RideMapLayoutBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 36, sIncludedLayouts, sViewsWithIds));
    }
    /**
     * Passes 19 as the count of locally observed fields, which matches local ids 0 to 18 in
     * onFieldChange. The slot numbers in the casts must stay in line with sViewsWithIds and the
     * layout's tags, or a cast fails at construction.
     */
    private RideMapLayoutBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 19
            , (via.rider.components.map.AcceptedProposalView) bindings[30]
            , (android.widget.FrameLayout) bindings[0]
            , (via.rider.components.components.AddressBottomView) bindings[7]
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[25])
            , (via.rider.components.map.IdleBottomButtonsView) bindings[4]
            , (via.rider.components.GenericBottomSheetView) bindings[31]
            , (via.rider.features.consent_manager.view.ConsentManagerIntroBottomSheet) bindings[34]
            , (via.rider.components.components.CustomMapView) bindings[1]
            , (via.rider.components.components.FloatingPinView) bindings[2]
            , (android.widget.FrameLayout) bindings[32]
            , (via.rider.features.common.drawer.DrawerContainer) bindings[29]
            , (via.rider.components.ViaDrawerLayout) bindings[13]
            , (via.rider.components.components.EmailVerificationWarningViewNew) bindings[6]
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[27])
            , (android.view.View) bindings[18]
            , (via.rider.components.CurrentLocationButton) bindings[3]
            , (via.rider.components.CurrentLocationButton) bindings[22]
            , (android.widget.ImageView) bindings[21]
            , (android.view.View) bindings[23]
            , (via.rider.components.components.timetable.PublicTransportTimetableBottomView) bindings[8]
            , (android.widget.RelativeLayout) bindings[24]
            , (via.rider.components.MapWrapperLayout) bindings[17]
            , (android.widget.RelativeLayout) bindings[20]
            , (android.widget.RelativeLayout) bindings[14]
            , (android.widget.RelativeLayout) bindings[16]
            , (android.widget.RelativeLayout) bindings[26]
            , (android.widget.RelativeLayout) bindings[33]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.view.View) bindings[19]
            , (android.widget.FrameLayout) bindings[35]
            , (android.widget.FrameLayout) bindings[15]
            , (android.widget.FrameLayout) bindings[28]
            , (via.rider.components.components.ToolbarView) bindings[5]
            );
        // Fails early when no binding component is supplied, because executeBindings dereferences
        // mBindingComponent for its adapters without null checks.
        ensureBindingComponentIsNotNull(BindingAdapters.class);
        // Clearing the tag removes the layout marker that mapBindings used to find this view; the
        // other tagged views below are cleared the same way.
        this.mainFrame.setTag(null);
        this.addressBottomView.setTag(null);
        // Links the stub to this binding so that, once it inflates, its binding can be reached
        // through getBinding and is rebound at the end of executeBindings; overlayStub is linked
        // the same way.
        this.bottomSheetStub.setContainingBinding(this);
        this.idleBottomButtonsView.setTag(null);
        this.customMapView.setTag(null);
        this.floatingPinView.setTag(null);
        this.emailVerificationWarningView.setTag(null);
        this.overlayStub.setContainingBinding(this);
        // Instead of being cleared, the tag is replaced by the text of a string resource;
        // toolbarView gets the same treatment further down.
        this.currentLocationButton.setTag(currentLocationButton.getResources().getString(hinwech.neumunster.R.string.tag_dynamic_accessibility));
        // Slot 12 may be empty, so the included binding is only created when a view was found
        // there.
        Object temp_mboundView12 = bindings[12];
        if(temp_mboundView12 != null) {
            this.mboundView12 = IncludedLayoutBinding.bind((android.view.View) temp_mboundView12);
        } else {
            this.mboundView12 = null;
        }
        // Same optional handling for the included layout at slot 11.
        Object temp_mboundView11 = bindings[11];
        if(temp_mboundView11 != null) {
            this.mboundView11 = IncludedLayoutBinding.bind((android.view.View) temp_mboundView11);
        } else {
            this.mboundView11 = null;
        }
        this.publicTransportTimetableView.setTag(null);
        this.sixthContentLayout.setTag(null);
        this.seventhContentLayout.setTag(null);
        this.toolbarView.setTag(toolbarView.getResources().getString(hinwech.neumunster.R.string.tag_dynamic_accessibility));
        // Attaches this binding to the root so it can be looked up again from that view.
        setRootTag(root);
        // Replaces the starting all-ones mask (-1L) with just the full-rebind bit 0x100000 and
        // schedules the first pass, which attaches the two-way listeners.
        invalidateAll();
    }

    /**
     * All handlers below share one rule: only field id 0 marks the owner's bit and returns true,
     * which makes the base class schedule a rebind. Any other field id returns false and changes
     * nothing. The flag update is synchronized so it cannot interleave with executeBindings
     * reading and clearing the mask.
     */
    private boolean onChangeAddressesViewModel(via.rider.viewmodel.AddressesViewModel AddressesViewModel, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x10000L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Sets 0x20000 (local id 17), which the floating pin block's mask 0x120004 includes.
     */
    private boolean onChangeFloatingPinViewModel(via.rider.viewmodel.FloatingPinViewModel FloatingPinViewModel, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x20000L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * 0x40000 (local id 18) is part of the map block's mask 0x140040.
     */
    private boolean onChangeBookingMarkersViewModel(via.rider.viewmodel.BookingMarkersViewModel BookingMarkersViewModel, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x40000L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * 0x2000 (local id 13) makes the toolbar block reread and reapply the visibility, but it does
     * not trigger setViewModel, whose mask 0x100400 lacks that bit.
     */
    private boolean onChangeToolbarViewModel(via.rider.viewmodel.ToolbarViewModel ToolbarViewModel, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x2000L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * 0x1000 (local id 12) reruns both the current-location and the timetable visibility steps,
     * because 0x109010 and 0x101010 both include it.
     */
    private boolean onChangeIdleViewModel(via.rider.viewmodel.IdleViewModel IdleViewModel, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1000L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Bit 0x1 (local id 0) refreshes the bottom buttons visibility; handing the holder to that
     * view again needs 0x100 or a full rebind.
     */
    private boolean onChangeBottomButtonsViewModel(via.rider.viewmodel.IdleBottomButtonsViewModel BottomButtonsViewModel, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * setToolbarViewModel also sets 0x400, so replacing the holder and changing its value follow
     * the same path through executeBindings.
     */
    private boolean onChangeToolbarLiveData(androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ToolbarViewModel> ToolbarLiveData, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x400L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeProposalLiveData(androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ProposalViewModel> ProposalLiveData, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Apart from the full-rebind bit, 0x4000 is the only bit that makes the two views sharing the
     * addresses holder receive it again through setViewModel.
     */
    private boolean onChangeAddressesLiveData(androidx.lifecycle.MutableLiveData<via.rider.viewmodel.AddressesViewModel> AddressesLiveData, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x4000L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * 0x800 (local id 11) tracks the visibility LiveData nested inside the addresses view model,
     * so a new visibility value reapplies the address view animation without handing out the
     * holders again.
     */
    private boolean onChangeAddressesVisibilityLiveData(androidx.lifecycle.MutableLiveData<via.rider.statemachine.AnimatedVisibility> AddressesVisibilityLiveData, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x800L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * 0x8000 (local id 15) belongs to the current-location visibility LiveData nested inside the
     * idle view model. For example, a mask of just 0x8000 passes the 0x109010 test but not
     * 0x101010, so the timetable visibility is neither read nor applied.
     */
    private boolean onChangeVisibilityLiveData(androidx.lifecycle.MutableLiveData<via.rider.statemachine.AnimatedVisibility> VisibilityLiveData, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x8000L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeInfoPanelLiveData(androidx.lifecycle.MutableLiveData<via.rider.viewmodel.RiderTripViewModel> InfoPanelLiveData, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangePrescheduleLiveData(androidx.lifecycle.MutableLiveData<via.rider.viewmodel.PrescheduleViewModel> PrescheduleLiveData, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * setIdleViewModel also sets 0x10, and the bit appears in every idle-related mask in
     * executeBindings.
     */
    private boolean onChangeIdleLiveData(androidx.lifecycle.MutableLiveData<via.rider.viewmodel.IdleViewModel> IdleLiveData, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * setFloatingPinViewModel also sets 0x4.
     */
    private boolean onChangeFloatingPinLiveData(androidx.lifecycle.MutableLiveData<via.rider.viewmodel.FloatingPinViewModel> FloatingPinLiveData, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * setMapViewModel also sets 0x40.
     */
    private boolean onChangeBookingMarkersLiveData(androidx.lifecycle.MutableLiveData<via.rider.viewmodel.BookingMarkersViewModel> BookingMarkersLiveData, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeInfoViewsLiveData(androidx.lifecycle.MutableLiveData<via.rider.viewmodel.InfoViewsViewModel> InfoViewsLiveData, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x80L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeTripGlobalLiveData(androidx.lifecycle.MutableLiveData<via.rider.viewmodel.TripGlobalViewModel> TripGlobalLiveData, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x200L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * setIdleBottomButtonsViewModel also sets 0x100.
     */
    private boolean onChangeBottomButtonsLiveData(androidx.lifecycle.MutableLiveData<via.rider.viewmodel.IdleBottomButtonsViewModel> BottomButtonsLiveData, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x100L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Called by the base class when a registered object reports a change. localFieldId selects the
     * handler, and a true result schedules a rebind, while an unknown id returns false. The casts
     * assume each id is only ever registered with the type named here, which the setters and
     * executeBindings keep.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 16 :
                return onChangeAddressesViewModel((via.rider.viewmodel.AddressesViewModel) object, fieldId);
            case 17 :
                return onChangeFloatingPinViewModel((via.rider.viewmodel.FloatingPinViewModel) object, fieldId);
            case 18 :
                return onChangeBookingMarkersViewModel((via.rider.viewmodel.BookingMarkersViewModel) object, fieldId);
            case 13 :
                return onChangeToolbarViewModel((via.rider.viewmodel.ToolbarViewModel) object, fieldId);
            case 12 :
                return onChangeIdleViewModel((via.rider.viewmodel.IdleViewModel) object, fieldId);
            case 0 :
                return onChangeBottomButtonsViewModel((via.rider.viewmodel.IdleBottomButtonsViewModel) object, fieldId);
            case 10 :
                return onChangeToolbarLiveData((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ToolbarViewModel>) object, fieldId);
            case 3 :
                return onChangeProposalLiveData((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ProposalViewModel>) object, fieldId);
            case 11 :
                return onChangeAddressesVisibilityLiveData((androidx.lifecycle.MutableLiveData<via.rider.statemachine.AnimatedVisibility>) object, fieldId);
            case 15 :
                return onChangeVisibilityLiveData((androidx.lifecycle.MutableLiveData<via.rider.statemachine.AnimatedVisibility>) object, fieldId);
            case 14 :
                return onChangeAddressesLiveData((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.AddressesViewModel>) object, fieldId);
            case 5 :
                return onChangeInfoPanelLiveData((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.RiderTripViewModel>) object, fieldId);
            case 1 :
                return onChangePrescheduleLiveData((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.PrescheduleViewModel>) object, fieldId);
            case 4 :
                return onChangeIdleLiveData((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.IdleViewModel>) object, fieldId);
            case 2 :
                return onChangeFloatingPinLiveData((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.FloatingPinViewModel>) object, fieldId);
            case 6 :
                return onChangeBookingMarkersLiveData((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.BookingMarkersViewModel>) object, fieldId);
            case 7 :
                return onChangeInfoViewsLiveData((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.InfoViewsViewModel>) object, fieldId);
            case 8 :
                return onChangeBottomButtonsLiveData((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.IdleBottomButtonsViewModel>) object, fieldId);
            case 9 :
                return onChangeTripGlobalLiveData((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.TripGlobalViewModel>) object, fieldId);
        }
        return false;
    }

    /**
     * Each observed setter follows the same order: move the observer registration to the new
     * holder (the old one is dropped, and none is kept when null), store the field, set the dirty
     * bit, notify property id 2, then schedule a rebind. The field must be stored before
     * requestRebind because executeBindings reads the field, not the argument.
     */
    @Override
    public void setAddressesViewModel(@Nullable androidx.lifecycle.MutableLiveData<via.rider.viewmodel.AddressesViewModel> AddressesViewModel) {
        updateLiveDataRegistration(14, AddressesViewModel);
        this.mAddressesViewModel = AddressesViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4000L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    /**
     * Uses local id 4's neighbour pattern: local id 2, dirty bit 0x4, property id 5.
     */
    @Override
    public void setFloatingPinViewModel(@Nullable androidx.lifecycle.MutableLiveData<via.rider.viewmodel.FloatingPinViewModel> FloatingPinViewModel) {
        updateLiveDataRegistration(2, FloatingPinViewModel);
        this.mFloatingPinViewModel = FloatingPinViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    /**
     * Local id 6, dirty bit 0x40, property id 3.
     */
    @Override
    public void setMapViewModel(@Nullable androidx.lifecycle.MutableLiveData<via.rider.viewmodel.BookingMarkersViewModel> MapViewModel) {
        updateLiveDataRegistration(6, MapViewModel);
        this.mMapViewModel = MapViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    /**
     * Only stores the holder, with no registration, no dirty bit and no rebind; the trip global,
     * ride, sub-services, preschedule and proposal setters behave the same way.
     */
    @Override
    public void setInfoViewsViewModel(@Nullable androidx.lifecycle.MutableLiveData<via.rider.viewmodel.InfoViewsViewModel> InfoViewsViewModel) {
        this.mInfoViewsViewModel = InfoViewsViewModel;
    }
    @Override
    public void setTripGlobalViewModel(@Nullable androidx.lifecycle.MutableLiveData<via.rider.viewmodel.TripGlobalViewModel> TripGlobalViewModel) {
        this.mTripGlobalViewModel = TripGlobalViewModel;
    }
    @Override
    public void setRideViewModel(@Nullable androidx.lifecycle.MutableLiveData<via.rider.viewmodel.RiderTripViewModel> RideViewModel) {
        this.mRideViewModel = RideViewModel;
    }
    @Override
    public void setSubServicesViewModel(@Nullable via.rider.features.subservices.SubServicesViewModel SubServicesViewModel) {
        this.mSubServicesViewModel = SubServicesViewModel;
    }
    /**
     * Local id 8, dirty bit 0x100, property id 7.
     */
    @Override
    public void setIdleBottomButtonsViewModel(@Nullable androidx.lifecycle.MutableLiveData<via.rider.viewmodel.IdleBottomButtonsViewModel> IdleBottomButtonsViewModel) {
        updateLiveDataRegistration(8, IdleBottomButtonsViewModel);
        this.mIdleBottomButtonsViewModel = IdleBottomButtonsViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    /**
     * Local id 10, dirty bit 0x400, property id 18.
     */
    @Override
    public void setToolbarViewModel(@Nullable androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ToolbarViewModel> ToolbarViewModel) {
        updateLiveDataRegistration(10, ToolbarViewModel);
        this.mToolbarViewModel = ToolbarViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }
    @Override
    public void setPrescheduleViewModel(@Nullable androidx.lifecycle.MutableLiveData<via.rider.viewmodel.PrescheduleViewModel> PrescheduleViewModel) {
        this.mPrescheduleViewModel = PrescheduleViewModel;
    }
    /**
     * Local id 4, dirty bit 0x10, property id 8.
     */
    @Override
    public void setIdleViewModel(@Nullable androidx.lifecycle.MutableLiveData<via.rider.viewmodel.IdleViewModel> IdleViewModel) {
        updateLiveDataRegistration(4, IdleViewModel);
        this.mIdleViewModel = IdleViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    @Override
    public void setProposalViewModel(@Nullable androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ProposalViewModel> ProposalViewModel) {
        this.mProposalViewModel = ProposalViewModel;
    }

    /**
     * Routes a variable id to its typed setter and returns true when the id belongs to this
     * layout, false otherwise. A value of the wrong type fails at the cast with
     * ClassCastException. For example, id 18 goes to setToolbarViewModel, which registers the
     * holder at local id 10.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (2 == variableId) {
            setAddressesViewModel((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.AddressesViewModel>) variable);
        }
        else if (5 == variableId) {
            setFloatingPinViewModel((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.FloatingPinViewModel>) variable);
        }
        else if (3 == variableId) {
            setMapViewModel((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.BookingMarkersViewModel>) variable);
        }
        else if (9 == variableId) {
            setInfoViewsViewModel((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.InfoViewsViewModel>) variable);
        }
        else if (6 == variableId) {
            setTripGlobalViewModel((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.TripGlobalViewModel>) variable);
        }
        else if (20 == variableId) {
            setRideViewModel((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.RiderTripViewModel>) variable);
        }
        else if (16 == variableId) {
            setSubServicesViewModel((via.rider.features.subservices.SubServicesViewModel) variable);
        }
        else if (7 == variableId) {
            setIdleBottomButtonsViewModel((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.IdleBottomButtonsViewModel>) variable);
        }
        else if (18 == variableId) {
            setToolbarViewModel((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ToolbarViewModel>) variable);
        }
        else if (12 == variableId) {
            setPrescheduleViewModel((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.PrescheduleViewModel>) variable);
        }
        else if (8 == variableId) {
            setIdleViewModel((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.IdleViewModel>) variable);
        }
        else if (14 == variableId) {
            setProposalViewModel((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ProposalViewModel>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Overwrites the mask rather than ORing into it, so pending partial bits are dropped. This is
     * enough because every block mask includes 0x100000, so the full-rebind bit alone passes every
     * test.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x100000L;
        }
        requestRebind();
    }

    /**
     * Returns true while any bit is set, including the -1L starting value before the constructor's
     * invalidateAll.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * Copies and zeroes the mask under the lock, so changes that arrive during the pass set fresh
     * bits and schedule another pass instead of being lost.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults are what reach the views when a holder or its value is null: null
        // references, and 0 for the two int visibilities.
        FloatingPinViewModel floatingPinViewModelViewModel = null;
        IdleViewModel idleViewModelIdleViewModel = null;
        LiveData<?> idleViewModelVisibilityLiveData = null;
        AnimatedVisibility idleViewModelVisibility = null;
        AnimatedVisibility idleViewModelTimetableVisibility = null;
        BookingMarkersViewModel mapViewModelViewModel = null;
        IdleBottomButtonsViewModel idleBottomButtonsViewModelViewModel = null;
        int idleBottomButtonsViewModelVisibility = 0;
        ToolbarViewModel toolbarViewModelValue = null;
        int toolbarViewModelVisibility = 0;
        AddressesViewModel addressesViewModelViewModel = null;
        LiveData<?> addressesViewModelVisibility = null;
        AnimatedVisibility addressBottomViewVisibility = null;

        // The fields are read once into locals so that a setter running concurrently cannot change
        // them partway through the pass.
        MutableLiveData<FloatingPinViewModel> mFloatingPinViewModelJava = mFloatingPinViewModel;
        MutableLiveData<IdleViewModel> mIdleViewModelJava = mIdleViewModel;
        MutableLiveData<BookingMarkersViewModel> mMapViewModelJava = mMapViewModel;
        MutableLiveData<IdleBottomButtonsViewModel> mIdleBottomButtonsViewModelJava = mIdleBottomButtonsViewModel;
        MutableLiveData<ToolbarViewModel> mToolbarViewModelJava = mToolbarViewModel;
        MutableLiveData<AddressesViewModel> mAddressesViewModelJava = mAddressesViewModel;
        // Rereading the value also moves the observable registration at local id 17 to the current
        // floating pin view model, or clears it when the holder or its value is null.
        if ((dirtyFlags & 0x120004L) != 0) {
            if (mFloatingPinViewModelJava != null) {
                floatingPinViewModelViewModel = mFloatingPinViewModelJava.getValue();
            }
            updateRegistration(17, floatingPinViewModelViewModel);
        }
        // Reads the idle view model and re-registers both it (id 12) and its nested
        // current-location LiveData (id 15), so a change in either one brings the next pass back
        // here.
        if ((dirtyFlags & 0x109010L) != 0) {
            if (mIdleViewModelJava != null) {
                idleViewModelIdleViewModel = mIdleViewModelJava.getValue();
            }
            updateRegistration(12, idleViewModelIdleViewModel);
            // The timetable visibility is read only when the idle holder or the idle view model
            // changed; a change coming only from the nested LiveData skips it.
            if ((dirtyFlags & 0x101010L) != 0 && idleViewModelIdleViewModel != null) {
                idleViewModelTimetableVisibility = idleViewModelIdleViewModel.getPublicTransportationTimetableVisibility();
            }
            if (idleViewModelIdleViewModel != null) {
                idleViewModelVisibilityLiveData = idleViewModelIdleViewModel.getCurrentLocationVisibility();
            }
            updateLiveDataRegistration(15, idleViewModelVisibilityLiveData);
            if (idleViewModelVisibilityLiveData != null) {
                idleViewModelVisibility = (AnimatedVisibility) idleViewModelVisibilityLiveData.getValue();
            }
        }
        // Keeps the registration at id 18 pointed at the current booking markers view model, so
        // that its changes set 0x40000.
        if ((dirtyFlags & 0x140040L) != 0) {
            if (mMapViewModelJava != null) {
                mapViewModelViewModel = mMapViewModelJava.getValue();
            }
            updateRegistration(18, mapViewModelViewModel);
        }
        // If the holder or its value is null, the visibility stays 0, which is View.VISIBLE, so
        // the buttons are shown.
        if ((dirtyFlags & 0x100101L) != 0) {
            if (mIdleBottomButtonsViewModelJava != null) {
                idleBottomButtonsViewModelViewModel = mIdleBottomButtonsViewModelJava.getValue();
            }
            updateRegistration(0, idleBottomButtonsViewModelViewModel);
            if (idleBottomButtonsViewModelViewModel != null) {
                idleBottomButtonsViewModelVisibility = idleBottomButtonsViewModelViewModel.getButtonsVisibility();
            }
        }
        // The toolbar works the same way: a null holder or null value leaves the visibility at 0
        // when it is passed to ToolbarBindingAdapter.
        if ((dirtyFlags & 0x102400L) != 0) {
            if (mToolbarViewModelJava != null) {
                toolbarViewModelValue = mToolbarViewModelJava.getValue();
            }
            updateRegistration(13, toolbarViewModelValue);
            if (toolbarViewModelValue != null) {
                toolbarViewModelVisibility = toolbarViewModelValue.getToolbarVisibility();
            }
        }
        // Any of 0x4000, 0x800 or 0x10000, or a full rebind, rereads the chain from holder to view
        // model to its visibility LiveData and re-registers ids 16 and 11. A null link at any step
        // yields a null visibility for the adapter.
        if ((dirtyFlags & 0x114800L) != 0) {
            if (mAddressesViewModelJava != null) {
                addressesViewModelViewModel = mAddressesViewModelJava.getValue();
            }
            updateRegistration(16, addressesViewModelViewModel);
            if (addressesViewModelViewModel != null) {
                addressesViewModelVisibility = addressesViewModelViewModel.getAddressesVisibilityLiveData();
            }
            updateLiveDataRegistration(11, addressesViewModelVisibility);
            if (addressesViewModelVisibility != null) {
                addressBottomViewVisibility = (AnimatedVisibility) addressesViewModelVisibility.getValue();
            }
        }
        if ((dirtyFlags & 0x114800L) != 0) {
            this.mBindingComponent.getBindingAdapters().setAnimatedVisibility(this.addressBottomView, addressBottomViewVisibility);
        }
        // Only a new or changed addresses holder (0x4000) or a full rebind hands the holder to the
        // two views; a nested visibility change does not.
        if ((dirtyFlags & 0x104000L) != 0) {
            this.addressBottomView.setViewModel(mAddressesViewModelJava);
            this.emailVerificationWarningView.setViewModel(mAddressesViewModelJava);
        }
        // first binding pass: attach the two-way listeners
        if ((dirtyFlags & 0x100000L) != 0) {
            // Runs only on full rebinds. Each view gets its listener, so its own view-model
            // changes flow back into the holder fields; a later invalidateAll attaches the
            // listeners again.
            this.mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.addressBottomView, addressBottomViewModelListener);
            this.mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.idleBottomButtonsView, idleBottomButtonsViewModelListener);
            this.mBindingComponent.getMapViewBindingInterface().setBookingMarkersAttrChanged(this.customMapView, customMapViewModelListener);
            this.mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.floatingPinView, floatingPinViewModelListener);
            this.mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.emailVerificationWarningView, emailVerificationWarningViewModelListener);
            this.mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.publicTransportTimetableView, publicTransportTimetableViewModelListener);
            this.mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.toolbarView, toolbarViewModelListener);
        }
        if ((dirtyFlags & 0x100101L) != 0) {
            // The int from getButtonsVisibility is passed straight to setVisibility.
            this.idleBottomButtonsView.setVisibility(idleBottomButtonsViewModelVisibility);
        }
        if ((dirtyFlags & 0x100100L) != 0) {
            this.idleBottomButtonsView.setViewModel(mIdleBottomButtonsViewModelJava);
        }
        // The map view receives its holder through the map-view binding interface rather than
        // through a plain setter.
        if ((dirtyFlags & 0x100040L) != 0) {
            this.mBindingComponent.getMapViewBindingInterface().setBookingMarkersViewModel(this.customMapView, mMapViewModelJava);
        }
        // The floating pin view gets its holder only when that holder changed (0x4) or on a full
        // rebind.
        if ((dirtyFlags & 0x100004L) != 0) {
            this.floatingPinView.setViewModel(mFloatingPinViewModelJava);
        }
        if ((dirtyFlags & 0x109010L) != 0) {
            // Also runs on 0x8000, so the button follows the nested current-location LiveData even
            // when the idle holder itself is unchanged.
            this.mBindingComponent.getBindingAdapters().setAnimatedVisibility(this.currentLocationButton, idleViewModelVisibility);
        }
        if ((dirtyFlags & 0x101010L) != 0) {
            this.mBindingComponent.getBindingAdapters().setAnimatedVisibility(this.publicTransportTimetableView, idleViewModelTimetableVisibility);
        }
        // The timetable view gets the idle holder itself, not the idle view model that was read
        // above.
        if ((dirtyFlags & 0x100010L) != 0) {
            this.publicTransportTimetableView.setViewModel(mIdleViewModelJava);
        }
        if ((dirtyFlags & 0x102400L) != 0) {
            ToolbarBindingAdapter.setToolbarVisibility(this.toolbarView, toolbarViewModelVisibility);
        }
        // The toolbar view receives the holder again only when the holder changed (0x400) or on a
        // full rebind.
        if ((dirtyFlags & 0x100400L) != 0) {
            this.toolbarView.setViewModel(mToolbarViewModelJava);
        }
        // Only a stub that has inflated has a binding. Its pending bindings run now so it stays in
        // step with this pass, and overlayStub is handled the same way.
        if (bottomSheetStub.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(bottomSheetStub.getBinding());
        }
        if (overlayStub.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(overlayStub.getBinding());
        }
    }
}
