/*
 * Binds the booking-flow proposal layout to two MutableLiveData inputs, one holding a
 * PrescheduleViewModel and one holding a ProposalViewModel. Each input is observed at two levels:
 * the LiveData itself (local fields 2 and 3) and the model it currently holds (fields 0 and 1). A
 * new value or a change inside the current model both set a bit in mDirtyFlags and request a
 * rebind. executeBindings takes a snapshot of the flags, reads the current models, re-registers
 * the inner observers and updates the buttons, overlay, progress container and prescheduling stub.
 * It then runs the pending bindings of any of the three stubs that have been inflated.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hinwech.neumunster.R;

import via.rider.common.view.PlexLegacyCustomButton;
import via.rider.infra.frontend.error.APIError;
import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalViewModel;
import via.statemachine.utils.Optional;

public class LayoutBookingFlowBinding extends BaseProposalViewBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final android.util.SparseIntArray viewIdMap;
    /**
     * Created on first use and reused on later passes, with only its target model swapped.
     */
    private PrescheduleClickListener mViewModelOnNextStepClickedAndroidViewViewClickListenerImpl;
    /**
     * Bits: 0x1 preschedule model changed, 0x2 proposal model changed, 0x4 preschedule LiveData
     * changed, 0x8 proposal LiveData changed, 0x20 full invalidation. All bits are set until
     * invalidateAll runs.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final RelativeLayout descViaContainer;

    static {
        includedLayouts = null;
        // Slots 2 to 5 are absent here, and slot 0 is the root container read in the constructor.
        viewIdMap = new android.util.SparseIntArray();
        viewIdMap.put(R.id.proposalPreschedulingViewStub, 1);
        viewIdMap.put(R.id.llSelectFirstProposal, 6);
        viewIdMap.put(R.id.rlAnimationContainer, 7);
        viewIdMap.put(R.id.bookingTravelReasonsStub, 8);
        viewIdMap.put(R.id.extraPassengersViewStub, 9);
        viewIdMap.put(R.id.llBottomView, 10);
        viewIdMap.put(R.id.rlProposalButtonsContainer, 11);
        viewIdMap.put(R.id.progress_layout_proposal, 12);
        viewIdMap.put(R.id.mapMarkerLoaderProposal, 13);
    }

    public LayoutBookingFlowBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 is the slot count, one more than the highest index 13.
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 14, includedLayouts, viewIdMap));
    }
    private LayoutBookingFlowBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 is the number of observed local fields (0 to 3). The ViewStubs at slots 8, 9 and 1 are
        // wrapped in ViewStubProxy so their layouts can be inflated later and their bindings
        // reached.
        super(bindingComponent, root, 4
                , (androidx.databinding.ViewStubProxy) new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[8]) 
                , (PlexLegacyCustomButton) bindings[3]
                , (androidx.databinding.ViewStubProxy) new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[9]) 
                , (android.widget.FrameLayout) bindings[4]
                , (android.widget.LinearLayout) bindings[10]
                , (android.widget.LinearLayout) bindings[6]
                , (android.widget.ImageView) bindings[13]
                , (android.widget.RelativeLayout) bindings[12]
                , (androidx.databinding.ViewStubProxy) new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[1]) 
                , (android.view.View) bindings[5]
                , (android.widget.RelativeLayout) bindings[7]
                , (android.widget.RelativeLayout) bindings[11]
                , (PlexLegacyCustomButton) bindings[2]
        );
        // Links the stub proxy to this binding, so a binding created when the stub inflates is
        // tied to this one.
        this.bookingTravelReasonsStub.setContainingBinding(this);
        this.nextButton.setTag(null);
        this.extraPassengersViewStub.setContainingBinding(this);
        this.progressBarContainer.setTag(null);
        this.descViaContainer = (RelativeLayout) bindings[0];
        this.descViaContainer.setTag(null);
        this.proposalPreschedulingViewStub.setContainingBinding(this);
        this.overlayView.setTag(null);
        this.timeButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 lies in both masks, 0x25 and 0x2a, so the next pass refreshes both the
                // preschedule and the proposal views.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setError(@Nullable Optional<APIError> Error) {
        // Only stores the value. No dirty bit is set and no rebind is requested, and
        // executeBindings does not read mError.
        this.mError = Error;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Fields 0 and 1 are the models currently held by the LiveData, and fields 2 and 3 are the
        // LiveData objects themselves.
        switch (localFieldId) {
            case 0 :
                return onPrescheduleModelChanged((PrescheduleViewModel) object, fieldId);
            case 1 :
                return onProposalModelChanged((ProposalViewModel) object, fieldId);
            case 2 :
                return onPrescheduleLiveDataChanged((androidx.lifecycle.MutableLiveData<PrescheduleViewModel>) object, fieldId);
            case 3 :
                return onProposalLiveDataChanged((androidx.lifecycle.MutableLiveData<ProposalViewModel>) object, fieldId);
        }
        return false;
    }

    private boolean onPrescheduleModelChanged(
            PrescheduleViewModel PrescheduleModel
            , int fieldId) {
        // Field id 0 is a whole-object change. Returning true makes the base class schedule a
        // rebind.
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
    private boolean onProposalModelChanged(
            ProposalViewModel ProposalModel
            , int fieldId) {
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
    private boolean onPrescheduleLiveDataChanged(
            androidx.lifecycle.MutableLiveData<PrescheduleViewModel> PrescheduleLiveData
            , int fieldId) {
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
    private boolean onProposalLiveDataChanged(
            androidx.lifecycle.MutableLiveData<ProposalViewModel> ProposalLiveData
            , int fieldId) {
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


    @Override
    public void setPrescheduleData(@Nullable androidx.lifecycle.MutableLiveData<PrescheduleViewModel> PrescheduleData) {
        // Registration moves the observer from any previous LiveData to this one, and null drops
        // it. This happens before the field is replaced.
        updateLiveDataRegistration(2, PrescheduleData);
        this.mPrescheduleData = PrescheduleData;
        synchronized(this) {
                mDirtyFlags |= 0x4L;
        }
        // 12 matches the id that setVariable routes here. The proposal setter uses 14 the same
        // way.
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    @Override
    public void setProposalData(@Nullable androidx.lifecycle.MutableLiveData<ProposalViewModel> ProposalData) {
        updateLiveDataRegistration(3, ProposalData);
        this.mProposalData = ProposalData;
        synchronized(this) {
                mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 12, 14 and 10 map to the three setters. Any other id returns false, and a wrong
        // object type fails the cast.
        if (12 == variableId) {
            setPrescheduleData((androidx.lifecycle.MutableLiveData<PrescheduleViewModel>) variable);
        }
        else if (14 == variableId) {
            setProposalData((androidx.lifecycle.MutableLiveData<ProposalViewModel>) variable);
        }
        else if (10 == variableId) {
            setError((Optional<APIError>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read outside the lock. A setter that runs meanwhile sets its bit again and causes
        // another pass.
        androidx.lifecycle.LiveData<PrescheduleViewModel> prescheduleData = mPrescheduleData;
        androidx.lifecycle.LiveData<ProposalViewModel> proposalData = mProposalData;
        java.lang.String proposalModelGetNextButtonText = null;
        java.lang.String prescheduleModelGetTimeButtonText = null;
        PrescheduleViewModel prescheduleModel = null;
        int prescheduleModelTimeButtonVisibility = 0;
        int prescheduleModelPreschedulingVisibility = 0;
        PrescheduleViewModel prescheduleDataGetValue = null;
        int proposalModelGetSkeletonVisibility = 0;
        boolean proposalModelEnabled = false;
        ProposalViewModel proposalDataGetValue = null;
        PrescheduleClickListener prescheduleModelOnNextStepClickedAndroidViewViewAndroidLangObjectAndroidSAnyProposalModelAndroidViewViewClickCastToObjectViewAndroidObjectBothNull = null;
        int proposalModelOverlayVisibility = 0;
        int proposalModelGetProgressBarContainerVisibility = 0;

        // 0x25 combines the full, preschedule-LiveData and preschedule-model bits. For example, a
        // new preschedule value sets 0x4; 0x4 & 0x25 = 4 runs this block, while 0x4 & 0x2a = 0
        // leaves the proposal views alone.
        if ((dirtyFlags & 0x25L) != 0) {




                    if (prescheduleData != null) {
                        // read prescheduleData.getValue()
                        prescheduleDataGetValue = prescheduleData.getValue();
                    }
                    // Observes the model now held, so changes inside it set bit 0x1. Null, when
                    // the LiveData is missing or empty, drops the observer on the previous model.
                    updateRegistration(0, prescheduleDataGetValue);


                    if (prescheduleDataGetValue != null) {
                        // read prescheduleData.getValue().getTimeButtonText()
                        prescheduleModelGetTimeButtonText = prescheduleDataGetValue.getConfirmBtnText();
                        // read prescheduleData.getValue().getTimeButtonVisibility()
                        prescheduleModelTimeButtonVisibility = prescheduleDataGetValue.getStartFlowButtonVisibility();
                        // read prescheduleData.getValue()
                        prescheduleModel = prescheduleDataGetValue;
                        // read prescheduleData.getValue().getPreschedulingViewVisibility()
                        prescheduleModelPreschedulingVisibility = prescheduleDataGetValue.getLoaderVisibility();
                    if (prescheduleModel != null) {
                        // read prescheduleData.getValue()::onNextStepClicked
                        prescheduleModelOnNextStepClickedAndroidViewViewAndroidLangObjectAndroidSAnyProposalModelAndroidViewViewClickCastToObjectViewAndroidObjectBothNull = (((mViewModelOnNextStepClickedAndroidViewViewClickListenerImpl == null) ? (mViewModelOnNextStepClickedAndroidViewViewClickListenerImpl = new PrescheduleClickListener()) : mViewModelOnNextStepClickedAndroidViewViewClickListenerImpl).setValue(prescheduleModel));

                    }
                    }
        }


        // 0x2a combines the full, proposal-LiveData and proposal-model bits.
        if ((dirtyFlags & 0x2aL) != 0) {



                    if (proposalData != null) {
                        // read proposalData.getValue()
                        proposalDataGetValue = proposalData.getValue();
                    }
                    updateRegistration(1, proposalDataGetValue);


                    // When there is no model, the defaults apply: null text, 0 (View.VISIBLE) for
                    // each visibility and a disabled time button.
                    if (proposalDataGetValue != null) {
                        // read proposalData.getValue().getSkeletonVisibility()
                        proposalModelGetSkeletonVisibility = proposalDataGetValue.getSkeletonVisibility();
                        // read proposalData.getValue().isTimeButtonEnabled()
                        proposalModelEnabled = proposalDataGetValue.isTimeButtonEnabled();
                        // read proposalData.getValue().getProgressBarContainerVisibility()
                        proposalModelGetProgressBarContainerVisibility = proposalDataGetValue.getProgressBarContainerVisibility();
                        // read proposalData.getValue().getNextButtonText()
                        proposalModelGetNextButtonText = proposalDataGetValue.getNextButtonText();
                        // read proposalData.getValue().getOverlayVisibility()
                        proposalModelOverlayVisibility = proposalDataGetValue.getOverlayVisibility();
                    }
        }
        if ((dirtyFlags & 0x2aL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nextButton, proposalModelGetNextButtonText);
            // The next button takes its text and visibility from the proposal model but its click
            // listener from the preschedule model, so both masks touch it.
            this.nextButton.setVisibility(proposalModelGetSkeletonVisibility);
            this.progressBarContainer.setVisibility(proposalModelGetProgressBarContainerVisibility);
            this.overlayView.setVisibility(proposalModelOverlayVisibility);
            this.timeButton.setEnabled(proposalModelEnabled);
        }
        if ((dirtyFlags & 0x25L) != 0) {

            // A null listener, when there is no preschedule model, removes any earlier click
            // handler.
            this.nextButton.setOnClickListener(prescheduleModelOnNextStepClickedAndroidViewViewAndroidLangObjectAndroidSAnyProposalModelAndroidViewViewClickCastToObjectViewAndroidObjectBothNull);
            // Once the stub is inflated it is no longer in the layout, so its visibility is only
            // applied before inflation.
            if (!this.proposalPreschedulingViewStub.isInflated()) {
                this.proposalPreschedulingViewStub.getViewStub().setVisibility(prescheduleModelPreschedulingVisibility);
            }
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.timeButton, prescheduleModelGetTimeButtonText);
            this.timeButton.setVisibility(prescheduleModelTimeButtonVisibility);
        }
        // Runs on every pass whatever the flags, so inflated stub layouts apply their own pending
        // changes after this binding's.
        if (this.bookingTravelReasonsStub.getBinding() != null) {
            executeBindingsOn(this.bookingTravelReasonsStub.getBinding());
        }
        if (this.extraPassengersViewStub.getBinding() != null) {
            executeBindingsOn(this.extraPassengersViewStub.getBinding());
        }
        if (this.proposalPreschedulingViewStub.getBinding() != null) {
            executeBindingsOn(this.proposalPreschedulingViewStub.getBinding());
        }
    }
    // Listener Stub Implementations
    public static class PrescheduleClickListener implements android.view.View.OnClickListener{
        /**
         * The model that receives clicks. It is replaced on each binding pass that has a
         * preschedule model.
         */
        private PrescheduleViewModel value;
        public PrescheduleClickListener setValue(PrescheduleViewModel value) {
            this.value = value;
            // Returning null for a null model lets the caller set the result directly as the click
            // listener and so clear it.
            return (value == null) ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the clicked view to the model's onNextStepClicked. setValue returns this
            // listener only for a non-null model, so value is set whenever it is attached.
            this.value.pickupActionSentinel(arg0);
        }
    }
}
