/*
 * Declares an abstract binding that lets the booking flow code work with the sheet without knowing
 * its concrete layout binding. Containers are held as plain View fields, where the exact class
 * does not matter, and the buttons and stubs as typed fields. Subclasses must supply setters for
 * the proposal and preschedule live data and a getter for the preschedule one.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.lifecycle.MutableLiveData;

import via.rider.common.view.PlexLegacyCustomButton;
import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalViewModel;

/**
 * The booking-flow sheet (layout_booking_flow) as LegacyBookingFlowView sees it: the containers it
 * rounds and measures, the two buttons, the three step stubs and the proposal and preschedule data.
 */
public abstract class ComposeIcons extends ViewDataBinding {
    /**
     * Plain View types, so any container class can be passed in. BaseProposalViewBinding passes
     * the same container as both bottomContainer and bottomButtonsLayout.
     */
    @NonNull
    public final View topContainer;
    @NonNull
    public final View bottomContainer;
    @NonNull
    public final View bottomButtonsLayout;
    @NonNull
    public final View bottomActionsLayout;
    @NonNull
    public final PlexLegacyCustomButton nextButton;
    @NonNull
    public final PlexLegacyCustomButton setScheduleButton;
    /**
     * Each stub is wrapped in a ViewStubProxy, so its view can be reached after the stub is
     * inflated.
     */
    @NonNull
    public final ViewStubProxy travelReasonsViewStub;
    @NonNull
    public final ViewStubProxy preschedulingViewStub;
    @NonNull
    public final ViewStubProxy extraPassengersViewStub;

    protected ComposeIcons(Object _bindingComponent, View _root, int _localFieldCount, View topContainer,
            View bottomContainer, View bottomButtonsLayout, View bottomActionsLayout, PlexLegacyCustomButton nextButton,
            PlexLegacyCustomButton setScheduleButton, ViewStubProxy travelReasonsViewStub,
            ViewStubProxy preschedulingViewStub, ViewStubProxy extraPassengersViewStub) {
        // The first three arguments go unchanged to ViewDataBinding; the rest are stored in
        // constructor order.
        super(_bindingComponent, _root, _localFieldCount);
        this.topContainer = topContainer;
        this.bottomContainer = bottomContainer;
        this.bottomButtonsLayout = bottomButtonsLayout;
        this.bottomActionsLayout = bottomActionsLayout;
        this.nextButton = nextButton;
        this.setScheduleButton = setScheduleButton;
        this.travelReasonsViewStub = travelReasonsViewStub;
        this.preschedulingViewStub = preschedulingViewStub;
        this.extraPassengersViewStub = extraPassengersViewStub;
    }

    public abstract void setViewModel(@Nullable MutableLiveData<ProposalViewModel> viewModel);

    /**
     * Pairs with the getter below, so a caller can store the preschedule live data and read it
     * back later.
     */
    public abstract void setPrescheduleViewModelLiveData(@Nullable MutableLiveData<PrescheduleViewModel> prescheduleViewModelLiveData);

    @Nullable
    public abstract MutableLiveData<PrescheduleViewModel> getPrescheduleViewModelLiveData();
}
