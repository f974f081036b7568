/*
 * Binds a header layout to proposal data, so that the container's visibility follows the proposal
 * view model's tracking-controls visibility. A proposal live data passed to its setter is observed
 * as local field 1, and the view model that live data currently holds is observed as field 2. A
 * whole-object change on either one sets a dirty bit and requests a rebind. executeBindings takes
 * and clears the dirty bits under the lock, reads the live data's current value and applies the
 * visibility. The preschedule setter only stores its live data.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import hinwech.neumunster.R;

import via.rider.components.tracking.BookingFlowTrackingHeaderView;

public class BookingFlowHeaderBinding extends via.rider.databinding.BookingFlowHeaderBindingBase {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps the tracking header view's id to slot 1, so mapBindings puts that view at bindings[1];
     * slot 0 holds the root container.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.flowTrackingHeader, 1);
    }

    public BookingFlowHeaderBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 2 is the size of the bindings array: slot 0 for the root and slot 1 for the id mapped
        // above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private BookingFlowHeaderBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the number of local observable field ids, matching cases 0 to 2 in onFieldChange.
        super(bindingComponent, root, 3
                , (BookingFlowTrackingHeaderView) bindings[1]
                , (android.widget.LinearLayout) bindings[0]
        );
        // Clears the tag that mapBindings used to find the container; setRootTag then stores this
        // binding on the root view.
        this.headerContainer.setTag(null);
        setRootTag(root);
        // Schedules the first rebind; until executeBindings runs, hasPendingBindings reports true.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags with the invalidate-all bit instead of OR-ing it in; 0x8 lies
                // inside the 0xe mask in executeBindings, so a full rebind still reapplies the
                // visibility.
                mDirtyFlags = 0x8L;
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any variable id other than 12 or 14 is rejected by returning false.
        if (12 == variableId) {
            setPrescheduleLiveData((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.PrescheduleViewModel>) variable);
        }
        else if (14 == variableId) {
            setProposalLiveData((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ProposalViewModel>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPrescheduleLiveData(@Nullable androidx.lifecycle.MutableLiveData<via.rider.viewmodel.PrescheduleViewModel> PrescheduleLiveData) {
        this.prescheduleLiveData = PrescheduleLiveData;
    }

    public void setProposalLiveData(@Nullable androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ProposalViewModel> ProposalLiveData) {
        // Registers this live data as local field 1 before storing it, so later setValue calls
        // reach onChangeProposalLiveData; passing null drops the observation.
        updateLiveDataRegistration(1, ProposalLiveData);
        this.proposalLiveData = ProposalLiveData;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Notifies listeners of variable id 14, the same id that setVariable routes here.
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangePrescheduleLiveData((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.PrescheduleViewModel>) object, fieldId);
            case 1 :
                return onChangeProposalLiveData((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ProposalViewModel>) object, fieldId);
            case 2 :
                return onChangeProposalViewModel((via.rider.viewmodel.ProposalViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangePrescheduleLiveData(androidx.lifecycle.MutableLiveData<via.rider.viewmodel.PrescheduleViewModel> PrescheduleLiveData, int fieldId) {
        // Only a whole-object change (field id 0) marks the binding dirty; a change to a single
        // property returns false and triggers no rebind, and the other two handlers follow the
        // same rule.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeProposalLiveData(androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ProposalViewModel> ProposalLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeProposalViewModel(via.rider.viewmodel.ProposalViewModel ProposalViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int trackingControlsVisibility = 0;
        androidx.lifecycle.LiveData<via.rider.viewmodel.ProposalViewModel> proposalViewModel = proposalLiveData;
        via.rider.viewmodel.ProposalViewModel proposalViewModelValue = null;

        // 0xe is 0x2 | 0x4 | 0x8, so a change on local field 0 alone (bit 0x1) skips both reading
        // the view model and setting the visibility.
        if ((dirtyFlags & 0xeL) != 0) {

                if (proposalViewModel != null) {
                    proposalViewModelValue = proposalViewModel.getValue();
                }
                // Re-registers field 2 on the view model held now, so observation moves to the new
                // instance when the live data's value is replaced; a null value leaves nothing
                // observed.
                updateRegistration(2, proposalViewModelValue);


                // With no live data or no value, the visibility stays 0, which is View.VISIBLE.
                if (proposalViewModelValue != null) {
                    trackingControlsVisibility = proposalViewModelValue.getTrackingControlsVisibility();
                }
        }
        if ((dirtyFlags & 0xeL) != 0) {

            this.headerContainer.setVisibility(trackingControlsVisibility);
        }
    }
    // 0x1: preschedule live data, 0x2: proposal live data, 0x4: proposal view model, 0x8: invalidate all
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
