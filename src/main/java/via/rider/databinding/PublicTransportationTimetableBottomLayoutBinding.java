/*
 * Concrete binding for the bottom-sheet timetable layout, which is built from an array of root
 * views. mapBindings fills one slot from those roots, that slot becomes the bottom sheet, and the
 * constructor schedules a first bind that only clears the dirty flags. setVariable accepts the
 * single variable id 19, and the setter only stores the live data.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.GenericBottomSheetView;
import via.rider.viewmodel.IdleViewModel;

/**
 * Merge-layout binding: roots[0], the bottom sheet, is the binding root. The idle view model is only
 * held; no expression reads it.
 */
public class PublicTransportationTimetableBottomLayoutBinding extends PublicTransportTimetableBottomViewBinding {
    // 0x1: invalidate all
    private long mDirtyFlags = 0xffffffffffffffffL;

    public PublicTransportationTimetableBottomLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // One slot and no id map, so the only view bound is the first root.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 1, null, null));
    }

    private PublicTransportationTimetableBottomLayoutBinding(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        super(bindingComponent, roots[0], 0, (GenericBottomSheetView) bindings[0]);
        this.genericBottomSheet.setTag(null);
        // Every root in the array is tagged with this binding, not only the first.
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any other id returns false. A value that is not a MutableLiveData fails the cast.
        if (19 == variableId) {
            setViewModel((MutableLiveData<IdleViewModel>) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable MutableLiveData<IdleViewModel> ViewModel) {
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // There are no views to update, so binding only clears the flags, and hasPendingBindings
        // returns false after the first pass.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
