/*
 * Declares the abstract binding for the booking flow sheet, which also serves as a ComposeIcons.
 * The constructor takes the layout's views and passes the ones ComposeIcons needs under its names.
 * It also keeps some of them under their layout names. The ComposeIcons setters and getter forward
 * to this class's own proposal and preschedule members, so code that holds only a ComposeIcons
 * reaches the same live data.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewStubProxy;
import androidx.lifecycle.MutableLiveData;

import via.rider.common.view.PlexLegacyCustomButton;
import via.rider.infra.frontend.error.APIError;
import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalViewModel;
import via.statemachine.utils.Optional;

/**
 * Views and variables of layout_booking_flow. The sheet's containers, buttons and stubs are also
 * handed to ComposeIcons under the names LegacyBookingFlowView uses: the bottom view is the top
 * container, the buttons container the bottom one, the time button the set-schedule button.
 */
public abstract class BaseProposalViewBinding extends ComposeIcons {
    /**
     * Same object as travelReasonsViewStub in ComposeIcons; the two names refer to one stub.
     */
    @NonNull
    public final ViewStubProxy bookingTravelReasonsStub;
    @NonNull
    public final FrameLayout progressBarContainer;
    /**
     * Same object as preschedulingViewStub in ComposeIcons.
     */
    @NonNull
    public final ViewStubProxy proposalPreschedulingViewStub;
    @NonNull
    public final View overlayView;
    /**
     * Same object as setScheduleButton in ComposeIcons.
     */
    @NonNull
    public final PlexLegacyCustomButton timeButton;

    @Bindable
    protected MutableLiveData<PrescheduleViewModel> mPrescheduleData;
    @Bindable
    protected MutableLiveData<ProposalViewModel> mProposalData;
    /**
     * Bindable error value wrapped in an Optional.
     */
    @Bindable
    protected Optional<APIError> mError;

    protected BaseProposalViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ViewStubProxy bookingTravelReasonsStub, PlexLegacyCustomButton nextButton, ViewStubProxy extraPassengersViewStub,
            FrameLayout progressBarContainer, LinearLayout llBottomView, LinearLayout llSelectFirstProposal,
            ImageView mapMarkerLoaderProposal, RelativeLayout progressLayoutProposal,
            ViewStubProxy proposalPreschedulingViewStub, View overlayView, RelativeLayout rlAnimationContainer,
            RelativeLayout rlProposalButtonsContainer, PlexLegacyCustomButton timeButton) {
        // rlProposalButtonsContainer is passed twice, so bottomContainer and bottomButtonsLayout
        // are one and the same view. llBottomView becomes topContainer, llSelectFirstProposal
        // becomes bottomActionsLayout and timeButton becomes setScheduleButton.
        super(_bindingComponent, _root, _localFieldCount, llBottomView, rlProposalButtonsContainer,
                rlProposalButtonsContainer, llSelectFirstProposal, nextButton, timeButton, bookingTravelReasonsStub,
                proposalPreschedulingViewStub, extraPassengersViewStub);
        this.bookingTravelReasonsStub = bookingTravelReasonsStub;
        this.progressBarContainer = progressBarContainer;
        this.proposalPreschedulingViewStub = proposalPreschedulingViewStub;
        this.overlayView = overlayView;
        this.timeButton = timeButton;
    }

    public abstract void setPrescheduleData(@Nullable MutableLiveData<PrescheduleViewModel> prescheduleData);

    public abstract void setProposalData(@Nullable MutableLiveData<ProposalViewModel> proposalData);

    @Override
    public void setViewModel(@Nullable MutableLiveData<ProposalViewModel> viewModel) {
        // Either setter name stores the proposal live data through setProposalData.
        setProposalData(viewModel);
    }

    @Override
    public void setPrescheduleViewModelLiveData(@Nullable MutableLiveData<PrescheduleViewModel> prescheduleViewModelLiveData) {
        // Forwards to setPrescheduleData, so both setter names share one storing path.
        setPrescheduleData(prescheduleViewModelLiveData);
    }

    @Nullable
    @Override
    public MutableLiveData<PrescheduleViewModel> getPrescheduleViewModelLiveData() {
        // Reads the bindable field directly; null until a value has been stored in it.
        return mPrescheduleData;
    }
}
