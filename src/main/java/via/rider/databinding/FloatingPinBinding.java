/*
 * Binds a floating pin's views to a live data of a floating-pin view model, and writes the
 * bubble's view model back into that live data. Observations nest in three levels: the outer live
 * data (local field 2), the view model it holds (field 3), and two integer visibility live datas
 * taken from that view model (fields 0 and 1). Each whole-object change sets one dirty bit and
 * requests a rebind. executeBindings reads the chain downward from the outer live data and
 * re-registers each level. It updates only the views whose masks overlap the dirty bits. The
 * two-way link is set up on each invalidate-all, through a listener that the binding component
 * installs on the bubble.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class FloatingPinBinding extends via.rider.databinding.FloatingPinBindingBase {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No ids are mapped, so every bound view is located by its tag alone.
        sViewsWithIds = null;
    }

    public FloatingPinBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // The layout has several root views; the 3 slots hold the bubble at 0 and the two pin
        // images at 1 and 2.
        this(bindingComponent, roots, ViewDataBinding.mapBindings(bindingComponent, roots, 3, sIncludes, sViewsWithIds));
    }

    private FloatingPinBinding(androidx.databinding.DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // roots[0] serves as this binding's root; 4 is the local field count, matching cases 0 to
        // 3 in onFieldChange.
        super(bindingComponent, roots[0], 4
                , (android.widget.ImageView) bindings[1]
                , (android.widget.ImageView) bindings[2]
                , (via.rider.components.components.PickupDropoffFloatingBubble) bindings[0]
        );
        // executeBindings calls mBindingComponent.getBaseViewBindingInterface(), so a binding
        // component must be supplied at construction.
        ensureBindingComponentIsNotNull(via.smvvm.BaseViewBindingInterface.class);
        this.pinImageView.setTag(null);
        this.secondaryPinImageView.setTag(null);
        this.floatingBubble.setTag(null);
        // Stores this binding on each of the root views.
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 falls inside every mask in executeBindings, so an invalidate-all updates
                // every view. It also reinstalls the inverse listener, which only the 0x10 bit
                // triggers.
                mDirtyFlags = 0x10L;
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
        if (5 == variableId) {
            setFloatingPinLiveData((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.FloatingPinViewModel>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFloatingPinLiveData(@Nullable androidx.lifecycle.MutableLiveData<via.rider.viewmodel.FloatingPinViewModel> FloatingPinLiveData) {
        // Registering as local field 2 means any setValue on this live data, including one from
        // the inverse listener below, sets bit 0x4 and rebinds.
        updateLiveDataRegistration(2, FloatingPinLiveData);
        this.floatingPinLiveData = FloatingPinLiveData;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        // Notifies listeners of variable id 5, the id that setVariable routes here.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeFloatingPinInScreenCenterVisibilityLiveData((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 1 :
                return onChangeFloatingPinOutOfScreenEdgeVisibilityLiveData((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 2 :
                return onChangeFloatingPinLiveData((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.FloatingPinViewModel>) object, fieldId);
            case 3 :
                return onChangeFloatingPinViewModel((via.rider.viewmodel.FloatingPinViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeFloatingPinInScreenCenterVisibilityLiveData(androidx.lifecycle.LiveData<java.lang.Integer> FloatingPinInScreenCenterVisibilityLiveData, int fieldId) {
        // Only a whole-object change (field id 0) marks the binding dirty; the other three
        // handlers apply the same rule with their own bits.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFloatingPinOutOfScreenEdgeVisibilityLiveData(androidx.lifecycle.LiveData<java.lang.Integer> FloatingPinOutOfScreenEdgeVisibilityLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFloatingPinLiveData(androidx.lifecycle.MutableLiveData<via.rider.viewmodel.FloatingPinViewModel> FloatingPinLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFloatingPinViewModel(via.rider.viewmodel.FloatingPinViewModel FloatingPinViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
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
        androidx.lifecycle.LiveData<java.lang.Integer> floatingPinInScreenCenterVisibilityLiveData = null;
        androidx.lifecycle.LiveData<java.lang.Integer> floatingPinOutOfScreenEdgeVisibilityLiveData = null;
        android.graphics.drawable.Drawable floatingPinViewModelPinDrawable = null;
        androidx.lifecycle.MutableLiveData<via.rider.viewmodel.FloatingPinViewModel> floatingPinLiveData = this.floatingPinLiveData;
        via.rider.viewmodel.FloatingPinViewModel floatingPinViewModel = null;
        int anyFloatingPinLiveDataFloatingPinInScreenCenterVisibilityViewModelFloatingPinViewModelSafeUnboxAnyFloatingPinOutOfScreenEdgeVisibilityLiveDataViewModelFloatingPinOutOfScreenEdgeVisibilityVisibilityViewModelFloatingPinOutOfScreenEdgeVisibilityVisibilityValueInt = 0;
        int anyFloatingPinLiveDataFloatingPinInScreenCenterVisibilityViewModelFloatingPinViewModelSafeUnboxAnyFloatingPinOutOfScreenEdgeVisibilityLiveDataViewModelFloatingPinViewModelInScreenCenterVisibilityLiveDataVisibilityViewModelFloatingPinViewModelInScreenCenterVisibilityLiveDataVisibilityValueInt = 0;
        boolean floatingPinViewModelIsInZoneState = false;

        // 0x1f covers all five bits, so any dirty state walks the chain from the outer live data.
        // A missing live data or value leaves the view model null and every derived value at its
        // default.
        if ((dirtyFlags & 0x1fL) != 0) {


                floatingPinViewModel = (floatingPinLiveData != null) ? floatingPinLiveData.getValue() : null;
                // Moves the field 3 observation to the view model held now, so replacing the value
                // stops updates from the old instance.
                updateRegistration(3, floatingPinViewModel);

                // 0x1d is 0x1 | 0x4 | 0x8 | 0x10. The bubble's visibility is recomputed when its
                // own visibility live data changes or when anything above it in the chain does,
                // but not on bit 0x2 alone.
                if ((dirtyFlags & 0x1dL) != 0) {
                        floatingPinInScreenCenterVisibilityLiveData = ((floatingPinViewModel) != null) ? floatingPinViewModel.getPinVisibilityLiveData() : null;
                        // Re-registers local field 0 on the current view model's pin visibility
                        // live data, so a new view model's live data takes over as the observed
                        // source.
                        updateLiveDataRegistration(0, floatingPinInScreenCenterVisibilityLiveData);


                        // safeUnbox turns a null Integer into 0, so a missing view model or an
                        // empty live data gives 0, which is View.VISIBLE.
                        anyFloatingPinLiveDataFloatingPinInScreenCenterVisibilityViewModelFloatingPinViewModelSafeUnboxAnyFloatingPinOutOfScreenEdgeVisibilityLiveDataViewModelFloatingPinViewModelInScreenCenterVisibilityLiveDataVisibilityViewModelFloatingPinViewModelInScreenCenterVisibilityLiveDataVisibilityValueInt = androidx.databinding.ViewDataBinding.safeUnbox(((floatingPinInScreenCenterVisibilityLiveData) != null) ? floatingPinInScreenCenterVisibilityLiveData.getValue() : null);
                }
                // 0x1e is 0x2 | 0x4 | 0x8 | 0x10, the same pattern for the marker visibility live
                // data on local field 1; bit 0x1 alone skips it.
                if ((dirtyFlags & 0x1eL) != 0) {
                        floatingPinOutOfScreenEdgeVisibilityLiveData = ((floatingPinViewModel) != null) ? floatingPinViewModel.getMarkerVisibilityLiveData() : null;
                        updateLiveDataRegistration(1, floatingPinOutOfScreenEdgeVisibilityLiveData);


                        anyFloatingPinLiveDataFloatingPinInScreenCenterVisibilityViewModelFloatingPinViewModelSafeUnboxAnyFloatingPinOutOfScreenEdgeVisibilityLiveDataViewModelFloatingPinOutOfScreenEdgeVisibilityVisibilityViewModelFloatingPinOutOfScreenEdgeVisibilityVisibilityValueInt = androidx.databinding.ViewDataBinding.safeUnbox(((floatingPinOutOfScreenEdgeVisibilityLiveData) != null) ? floatingPinOutOfScreenEdgeVisibilityLiveData.getValue() : null);
                }
                // The icon and zone state come straight from the view model, so they are
                // recomputed only for bits 0x4, 0x8 or 0x10. Without a view model, the drawable is
                // null and the zone state is false.
                if ((dirtyFlags & 0x1cL) != 0) {
                        floatingPinViewModelPinDrawable = ((floatingPinViewModel) != null) ? floatingPinViewModel.getPinIconDrawable() : null;
                        floatingPinViewModelIsInZoneState = ((floatingPinViewModel) != null) ? floatingPinViewModel.isInZoneState() : false;
                }

        }
        if ((dirtyFlags & 0x1cL) != 0) {

            // Both pin images use the zone state as their enabled flag.
            this.pinImageView.setEnabled(floatingPinViewModelIsInZoneState);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.pinImageView, floatingPinViewModelPinDrawable);
            this.secondaryPinImageView.setEnabled(floatingPinViewModelIsInZoneState);
        }
        if ((dirtyFlags & 0x1eL) != 0) {

            // The value read from the marker visibility live data drives both pin images, while
            // the pin visibility value drives the bubble below.
            this.pinImageView.setVisibility(anyFloatingPinLiveDataFloatingPinInScreenCenterVisibilityViewModelFloatingPinViewModelSafeUnboxAnyFloatingPinOutOfScreenEdgeVisibilityLiveDataViewModelFloatingPinOutOfScreenEdgeVisibilityVisibilityViewModelFloatingPinOutOfScreenEdgeVisibilityVisibilityValueInt);
            this.secondaryPinImageView.setVisibility(anyFloatingPinLiveDataFloatingPinInScreenCenterVisibilityViewModelFloatingPinViewModelSafeUnboxAnyFloatingPinOutOfScreenEdgeVisibilityLiveDataViewModelFloatingPinOutOfScreenEdgeVisibilityVisibilityViewModelFloatingPinOutOfScreenEdgeVisibilityVisibilityValueInt);
        }
        if ((dirtyFlags & 0x1dL) != 0) {

            this.floatingBubble.setVisibility(anyFloatingPinLiveDataFloatingPinInScreenCenterVisibilityViewModelFloatingPinViewModelSafeUnboxAnyFloatingPinOutOfScreenEdgeVisibilityLiveDataViewModelFloatingPinViewModelInScreenCenterVisibilityLiveDataVisibilityViewModelFloatingPinViewModelInScreenCenterVisibilityLiveDataVisibilityValueInt);
        }
        // 0x14 is 0x4 | 0x10. The bubble receives the outer live data object itself, so only
        // replacing that object or an invalidate-all hands it over again; a change to the held
        // view model does not.
        if ((dirtyFlags & 0x14L) != 0) {

            floatingBubble.setViewModel(floatingPinLiveData);
        }
        // Installed only on the invalidate-all bit; the listener reads floatingPinLiveData when it
        // fires, so replacing the live data needs no reinstall.
        if ((dirtyFlags & 0x10L) != 0) {

                    mBindingComponent.getBaseViewBindingInterface().setViewModelLiveDataAttrChanged(floatingBubble, viewModelViewModelLiveDataAttrChanged);
        }
    }
    // Writes the bubble's view model back into the floating pin live data
    private androidx.databinding.InverseBindingListener viewModelViewModelLiveDataAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            androidx.lifecycle.LiveData viewModelLiveData = floatingBubble.getViewModelLiveData();
            androidx.lifecycle.MutableLiveData<via.rider.viewmodel.FloatingPinViewModel> floatingPinLiveData = FloatingPinBinding.this.floatingPinLiveData;
            // With no live data bound, the bubble's change is dropped.
            if (floatingPinLiveData != null) {
                // The raw LiveData value is cast to the view model type. setValue must run on the
                // main thread, and the field 2 registration turns it into a rebind of the
                // dependent views.
                floatingPinLiveData.setValue((via.rider.viewmodel.FloatingPinViewModel) viewModelLiveData.getValue());
            }
        }
    };
    // 0x1: pin visibility, 0x2: marker visibility, 0x4: floating pin live data, 0x8: floating pin view model, 0x10: invalidate all
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
