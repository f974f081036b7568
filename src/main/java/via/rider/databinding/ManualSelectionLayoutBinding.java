/*
 * Binds the manual selection screen to a LiveData holding an AddressesViewModel, whose origin
 * state chooses the action button's text color. setViewModel, or setVariable with id 2, observes
 * the LiveData as local field 1; each rebind reads its current value and observes that value as
 * local field 0, so a change to either sets a dirty bit through onFieldChange and causes another
 * pass. executeBindings takes and clears the bits under the lock and, when any of the three low
 * bits is set, recomputes and applies the color.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import hinwech.neumunster.R;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.viewmodel.AddressesViewModel;

public class ManualSelectionLayoutBinding extends AddressesBindingBase {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.btnClose, 2);
        sViewsWithIds.put(R.id.tvTitle, 3);
        sViewsWithIds.put(R.id.tvLocationName, 4);
        sViewsWithIds.put(R.id.tvLocationTypeTitle, 5);
        sViewsWithIds.put(R.id.tvDescription, 6);
        sViewsWithIds.put(R.id.rvManualSelections, 7);
    }

    // Dirty bits: 0x1 view model, 0x2 live data, 0x4 everything.
    private long mDirtyFlags = -1;

    public ManualSelectionLayoutBinding(@Nullable DataBindingComponent bindingComponent,
                                 @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private ManualSelectionLayoutBinding(DataBindingComponent bindingComponent, View root,
                                  Object[] bindings) {
        // The 2 matches the two local field ids, 0 and 1, handled in onFieldChange; slot 1 is the
        // action button and slot 0 the root layout.
        super(bindingComponent, root, 2
                        , (ImageView) bindings[2], (CustomButton) bindings[1], (RelativeLayout) bindings[0], (RecyclerView) bindings[7], (CustomTextView) bindings[6], (CustomTextView) bindings[4], (CustomTextView) bindings[5], (CustomTextView) bindings[3]);
        this.actionButton.setTag(null);
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first pass sets the button color even before a view model
        // is supplied.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2 is the id of the viewModel variable
        if (2 == variableId) {
            // Only the outer MutableLiveData type is checked at runtime; a value of any other
            // class throws ClassCastException here.
            setViewModel((MutableLiveData<AddressesViewModel>) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable MutableLiveData<AddressesViewModel> ViewModel) {
        // Observing under id 1 routes later value changes of this LiveData to
        // onChangeViewModelLiveData.
        updateLiveDataRegistration(1, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Local field 0 is the view model value observed in executeBindings; 1 is the LiveData
            // observed in setViewModel.
            case 0 :
                return onChangeViewModel((AddressesViewModel) object, fieldId);
            case 1 :
                return onChangeViewModelLiveData((MutableLiveData<AddressesViewModel>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(AddressesViewModel ViewModel, int fieldId) {
        // Only field id 0 counts as a change; other property ids return false and leave the flags
        // untouched.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelLiveData(MutableLiveData<AddressesViewModel> ViewModelLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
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
            // Copying and clearing in one locked step means changes arriving during this pass set
            // fresh bits for a later pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LiveData<AddressesViewModel> viewModelLiveData = mViewModel;
        int viewModelIsOriginStateRegularPuSecondaryButtonTextColorDoSecondaryButtonTextColor = 0;
        boolean viewModelIsOriginState = false;
        via.rider.viewmodel.AddressesViewModel viewModel = null;

        if ((dirtyFlags & 0x7L) != 0) {
                if (viewModelLiveData != null) {
                    viewModel = (AddressesViewModel) viewModelLiveData.getValue();
                }
                // Observes the value just read as local field 0, so property changes on it reach
                // onChangeViewModel.
                updateRegistration(0, viewModel);
                viewModelIsOriginState = (viewModel != null) ? viewModel.isOriginState() : false;
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelIsOriginState) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }

                // Example: isOriginState true picks pu_secondary_button_text_color; false,
                // including a missing LiveData or a null value, picks
                // do_secondary_button_text_color.
                viewModelIsOriginStateRegularPuSecondaryButtonTextColorDoSecondaryButtonTextColor = ViewDataBinding.getColorFromResource(actionButton, viewModelIsOriginState ? R.color.pu_secondary_button_text_color : R.color.do_secondary_button_text_color);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            this.actionButton.setTextColor(viewModelIsOriginStateRegularPuSecondaryButtonTextColorDoSecondaryButtonTextColor);
        }
    }
}
