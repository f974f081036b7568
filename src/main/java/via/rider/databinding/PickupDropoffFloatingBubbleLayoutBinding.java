/*
 * Binds a LiveData that holds a FloatingPinViewModel to the pickup and dropoff address bubble,
 * filling the pin icon, the address and distance labels, the inverse address view and the bubble's
 * content description. It observes two things: the LiveData object in local slot 0 and the value
 * it currently holds in slot 1. A change to either raises a bit in mDirtyFlags, and the next
 * executeBindings pass re-reads the value and rewrites every bound view. The value registration is
 * renewed on each pass, so the object being observed is always the one the LiveData holds at that
 * moment.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import hinwech.neumunster.R;

import via.rider.components.CustomTextView;
import via.rider.viewmodel.FloatingPinViewModel;

public class PickupDropoffFloatingBubbleLayoutBinding extends PickupDropoffFloatingBubbleBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // addressBubble is the only view mapped by id, to slot 5; slots 0 to 4 are filled by
        // mapBindings for the other views.
        sViewsWithIds.put(R.id.addressBubble, 5);
    }
    @NonNull
    private final ImageView mboundView2;

    // dirty flags: 0x1 viewModel, 0x2 viewModel.getValue(), 0x4 full invalidation
    private long mDirtyFlags = 0xffffffffffffffffL;

    public PickupDropoffFloatingBubbleLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private PickupDropoffFloatingBubbleLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local fields are declared, slot 0 for the LiveData and slot 1 for its current value,
        // matching the cases handled in onFieldChange.
        super(bindingComponent, root, 2
            , (ConstraintLayout) bindings[5]
            , (ConstraintLayout) bindings[0]
            , (CustomTextView) bindings[3]
            , (CustomTextView) bindings[1]
            , (TextView) bindings[4]
            );
        // Unlike the other views, this one is tagged with a string resource instead of having its
        // tag cleared, so anything reading that tag finds the resource text.
        this.addressBubbleLayout.setTag(this.addressBubbleLayout.getResources().getString(R.string.tag_dynamic_accessibility));
        this.mboundView2 = (ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.addressLabel.setTag(null);
        this.distance.setTag(null);
        this.txtInverseAddress.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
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
        // Only variable id 5 is accepted and handed to setViewModel; any other id returns false
        // and changes nothing.
        if (5 == variableId) {
            setViewModel((MutableLiveData<FloatingPinViewModel>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable MutableLiveData<FloatingPinViewModel> ViewModel) {
        // Registers the LiveData in slot 0 before storing it, so value updates posted to it reach
        // onFieldChange with localFieldId 0; passing null drops any earlier registration.
        updateLiveDataRegistration(0, ViewModel);

        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Both handlers only raise a flag and return true, which tells the binding
                // framework to schedule a rebind; the actual reads happen in executeBindings.
                return onChangeViewModel((MutableLiveData<FloatingPinViewModel>) object, fieldId);
            case 1 :
                return onChangeViewModelValue((FloatingPinViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(MutableLiveData<FloatingPinViewModel> ViewModel, int fieldId) {
        // field id 0 stands for a change of the whole object
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            // Returning true here is what turns a change of the LiveData into a rebind; any other
            // field id is ignored and returns false.
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelValue(FloatingPinViewModel ViewModelValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Flag 0x2 falls within the 0x7 mask, so a change inside the held value
                    // rewrites all bound views just like a new LiveData does.
                    mDirtyFlags |= 0x2L;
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
            // Copying and clearing under the lock means a change that arrives during this pass
            // raises a new bit and causes another pass.
            mDirtyFlags = 0;
        }
        FloatingPinViewModel viewModelValue = null;
        MutableLiveData<FloatingPinViewModel> viewModel = this.viewModel;
        int viewModelRouteVisibility = 0;
        String viewModelPinLabel = null;
        String viewModelFullLabel = null;
        int viewModelPinIconRes = 0;
        int viewModelInverseRouteVisibility = 0;
        String viewModelOriginOrDestinationLabel = null;

        if ((dirtyFlags & 0x7L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getValue()
                    viewModelValue = viewModel.getValue();
                }
                // Re-points slot 1 at whatever value the LiveData holds now; if the LiveData or
                // its value is null, every read below keeps its default and nothing is observed in
                // that slot.
                updateRegistration(1, viewModelValue);

                // With a null value all three visibilities stay 0 (View.VISIBLE), the icon
                // resource stays 0 and all labels and the content description become null.
                if (viewModelValue != null) {
                    // read viewModel.routeVisibility
                    viewModelRouteVisibility = viewModelValue.getRouteVisibility();
                    // read viewModel.pinIconRes
                    viewModelPinIconRes = viewModelValue.getPinIconRes();
                    // read viewModel.originOrDestinationLabel
                    viewModelOriginOrDestinationLabel = viewModelValue.getOriginOrDestinationLabel();
                    // read viewModel.inverseRouteVisibility
                    viewModelInverseRouteVisibility = viewModelValue.getInverseRouteVisibility();
                    // read viewModel.pinLabel
                    viewModelPinLabel = viewModelValue.getPinLabel();
                    // read viewModel.fullLabel
                    viewModelFullLabel = viewModelValue.getFullLabel();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // The content description is written only when the SDK check passes; every other view
            // is updated regardless.
            if(getBuildSdkInt() >= 4) { 
                this.addressBubbleLayout.setContentDescription(viewModelFullLabel);
            }
            ImageViewBinding.setImageResource(this.mboundView2, viewModelPinIconRes);
            // routeVisibility is shared by the pin icon, the address label and the distance label,
            // so these three always show or hide together.
            this.mboundView2.setVisibility(viewModelRouteVisibility);
            TextViewBindingAdapter.setText(this.addressLabel, viewModelPinLabel);
            this.addressLabel.setVisibility(viewModelRouteVisibility);
            TextViewBindingAdapter.setText(this.distance, viewModelOriginOrDestinationLabel);
            this.distance.setVisibility(viewModelRouteVisibility);
            // The inverse address view uses its own visibility value and never has its text set by
            // this binding.
            this.txtInverseAddress.setVisibility(viewModelInverseRouteVisibility);
        }
    }
}
