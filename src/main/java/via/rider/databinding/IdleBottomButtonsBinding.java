/*
 * Binds the idle-state bottom buttons to a live data of a bottom-buttons view model: origin and
 * destination buttons with their layouts and texts, plus an out-of-zone layout. The outer live
 * data is observed as local field 1 and the view model it holds as field 0. A whole-object change
 * on either sets a dirty bit and requests a rebind. executeBindings reads every displayed value
 * from the view model, then applies them all in one pass. Visibility goes through the binding
 * component's adapters, and clicks go through two reused listener objects that forward to the view
 * model.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import hinwech.neumunster.R;

import via.rider.statemachine.AnimatedVisibility;
import via.rider.viewmodel.IdleBottomButtonsViewModel;

public class IdleBottomButtonsBinding extends via.rider.databinding.IdleBottomButtonsBindingBase {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Ids 7 and 8 place the two location layouts at those slots of the bindings array; the
        // other bound views are found by their tags.
        sViewsWithIds.put(R.id.llPickUpLocation, 7);
        sViewsWithIds.put(R.id.llDropOffLocation, 8);
    }

    private PrimaryClickListener primaryClickListener;
    private SecondaryClickListener secondaryClickListener;
    @NonNull
    private final TextView pickUpTextView;
    @NonNull
    private final TextView dropOffTextView;

    public IdleBottomButtonsBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // 9 slots cover indices 0 to 8, which the constructor below reads.
        this(bindingComponent, roots, ViewDataBinding.mapBindings(bindingComponent, roots, 9, sIncludes, sViewsWithIds));
    }

    private IdleBottomButtonsBinding(androidx.databinding.DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // roots[0] is this binding's root; 2 is the local field count, matching the two cases in
        // onFieldChange.
        super(bindingComponent, roots[0], 2
                , (via.rider.components.CustomButton) bindings[5]
                , (android.widget.LinearLayout) bindings[3]
                , (via.rider.components.CustomButton) bindings[2]
                , (android.widget.LinearLayout) bindings[0]
                , (android.widget.LinearLayout) bindings[8]
                , (android.widget.LinearLayout) bindings[6]
                , (android.widget.LinearLayout) bindings[7]
        );
        // executeBindings calls mBindingComponent.getBindingAdapters(), so construction requires a
        // binding component.
        ensureBindingComponentIsNotNull(BindingAdapters.class);
        this.destinationButton.setTag(null);
        this.destinationLayout.setTag(null);
        this.originButton.setTag(null);
        this.originLayout.setTag(null);
        this.outOfZoneLayout.setTag(null);
        // The two text views are kept as private fields here instead of being passed to the base
        // class.
        this.pickUpTextView = (TextView) bindings[1];
        this.pickUpTextView.setTag(null);
        this.dropOffTextView = (TextView) bindings[4];
        this.dropOffTextView.setTag(null);
        // Stores this binding on each of the root views.
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 lies within the 0x7 mask, so an invalidate-all rebinds every view.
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
        if (7 == variableId) {
            setIdleButtonsLiveData((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.IdleBottomButtonsViewModel>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setIdleButtonsLiveData(@Nullable androidx.lifecycle.MutableLiveData<via.rider.viewmodel.IdleBottomButtonsViewModel> IdleButtonsLiveData) {
        // Observing as local field 1 means a later setValue sets bit 0x2 and rebinds; passing null
        // drops the observation.
        updateLiveDataRegistration(1, IdleButtonsLiveData);
        this.idleButtonsLiveData = IdleButtonsLiveData;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Notifies listeners of variable id 7, the id that setVariable routes here.
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeIdleButtonsViewModel((via.rider.viewmodel.IdleBottomButtonsViewModel) object, fieldId);
            case 1 :
                return onChangeIdleButtonsLiveData((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.IdleBottomButtonsViewModel>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeIdleButtonsViewModel(via.rider.viewmodel.IdleBottomButtonsViewModel IdleButtonsViewModel, int fieldId) {
        // Only a whole-object change (field id 0) counts; a single-property change returns false
        // and causes no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeIdleButtonsLiveData(androidx.lifecycle.MutableLiveData<via.rider.viewmodel.IdleBottomButtonsViewModel> IdleButtonsLiveData, int fieldId) {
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MutableLiveData<IdleBottomButtonsViewModel> idleButtonsLiveData = this.idleButtonsLiveData;
        boolean idleButtonsViewModelDestinationButtonClickable = false;
        AnimatedVisibility idleButtonsViewModelDestinationVisibility = null;
        String idleButtonsViewModelOriginText = null;
        boolean idleButtonsViewModelOriginButtonClickable = false;
        String idleButtonsViewModelDestinationText = null;
        SecondaryClickListener destinationClickListener = null;
        AnimatedVisibility idleButtonsViewModelOriginVisibility = null;
        int idleButtonsViewModelOOZButtonVisibility = 0;
        PrimaryClickListener originClickListener = null;

        // 0x7 covers all three bits, so any change rereads the whole view model; there is no
        // per-view mask here.
        if ((dirtyFlags & 0x7L) != 0) {
                IdleBottomButtonsViewModel idleButtonsViewModel = (idleButtonsLiveData != null) ? idleButtonsLiveData.getValue() : null;
                // Moves the field 0 observation to the view model held now, so changes on the new
                // instance rebind and the old one is no longer watched.
                updateRegistration(0, idleButtonsViewModel);
                if (idleButtonsViewModel != null) {
                    idleButtonsViewModelOOZButtonVisibility = idleButtonsViewModel.getOOZButtonVisibility();
                    // Each listener object is created once and then reused; setValue swaps in the
                    // current view model and returns the listener itself.
                    if (primaryClickListener == null) {
                        primaryClickListener = new PrimaryClickListener();
                    }
                    originClickListener = primaryClickListener.setValue(idleButtonsViewModel);
                    idleButtonsViewModelDestinationVisibility = idleButtonsViewModel.getDestinationButtonVisibility();
                    idleButtonsViewModelOriginText = idleButtonsViewModel.getOriginText();
                    idleButtonsViewModelOriginButtonClickable = idleButtonsViewModel.isSetOriginButtonClickable();
                    idleButtonsViewModelDestinationText = idleButtonsViewModel.getDestinationText();
                    if (secondaryClickListener == null) {
                        secondaryClickListener = new SecondaryClickListener();
                    }
                    destinationClickListener = secondaryClickListener.setValue(idleButtonsViewModel);
                    idleButtonsViewModelOriginVisibility = idleButtonsViewModel.getOriginButtonVisibility();
                    idleButtonsViewModelDestinationButtonClickable = idleButtonsViewModel.isSetDestinationButtonClickable();
                }
        }
        // Runs whenever the block above ran, so with a null view model the defaults (null texts
        // and visibilities, false clickable flags, null listeners) are pushed to the views.
        if ((dirtyFlags & 0x7L) != 0) {
                mBindingComponent.getBindingAdapters().setAnimatedVisibility(this.destinationButton, idleButtonsViewModelDestinationVisibility);
                // setOnClick attaches the listener and sets the view's clickable state from the
                // flag; with no view model the listener is null and the flag is false.
                ViewBindingAdapter.setOnClick(this.destinationButton, destinationClickListener, idleButtonsViewModelDestinationButtonClickable);
                mBindingComponent.getBindingAdapters().setAnimatedVisibility(this.destinationLayout, idleButtonsViewModelDestinationVisibility);
                mBindingComponent.getBindingAdapters().setAnimatedVisibility(this.originButton, idleButtonsViewModelOriginVisibility);
                ViewBindingAdapter.setOnClick(this.originButton, originClickListener, idleButtonsViewModelOriginButtonClickable);
                mBindingComponent.getBindingAdapters().setAnimatedVisibility(this.originLayout, idleButtonsViewModelOriginVisibility);
                // The out-of-zone layout takes a plain int visibility, so a missing view model
                // gives 0, View.VISIBLE. The buttons and their layouts go through the
                // animated-visibility adapter instead.
                this.outOfZoneLayout.setVisibility(idleButtonsViewModelOOZButtonVisibility);
                TextViewBindingAdapter.setText(this.pickUpTextView, idleButtonsViewModelOriginText);
                TextViewBindingAdapter.setText(this.dropOffTextView, idleButtonsViewModelDestinationText);
        }
    }
    /**
     * Forwards origin button clicks to the view model last passed to setValue.
     */
    public static class PrimaryClickListener implements android.view.View.OnClickListener{
        private via.rider.viewmodel.IdleBottomButtonsViewModel value;
        public PrimaryClickListener setValue(via.rider.viewmodel.IdleBottomButtonsViewModel value) {
            this.value = value;
            // Returning null for a null view model lets the caller attach no listener, rather than
            // one with nothing to forward to.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onSetOriginClick(arg0);
        }
    }
    /**
     * Forwards destination button clicks to the view model last passed to setValue, in the same
     * way.
     */
    public static class SecondaryClickListener implements android.view.View.OnClickListener{
        private via.rider.viewmodel.IdleBottomButtonsViewModel value;
        public SecondaryClickListener setValue(via.rider.viewmodel.IdleBottomButtonsViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onSetDestinationClick(arg0);
        }
    }
    // 0x1: idle buttons view model, 0x2: idle buttons live data, 0x4: invalidate all
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
