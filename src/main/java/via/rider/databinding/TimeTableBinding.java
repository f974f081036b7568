/*
 * Holds a public-transport line-selection view inside a relative layout and accepts an idle live
 * data, without binding data to any view. The setter only stores the live data, and
 * executeBindings only clears the dirty bits. The sole effect of a rebind is therefore that
 * hasPendingBindings turns false.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import hinwech.neumunster.R;

public class TimeTableBinding extends via.rider.databinding.PublicTransportTimetableViewBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Maps the line-selection view to slot 1 of the bindings array; slot 0 is the root layout.
        sViewsWithIds.put(R.id.timeTableView, 1);
    }

    @NonNull
    private final android.widget.RelativeLayout timeTableLayout;

    public TimeTableBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 2 slots: the root and the one mapped view.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private TimeTableBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 local field id, matching the single case in onFieldChange.
        super(bindingComponent, root, 1
            , (via.rider.components.pubtrans.PublicTransportLineSelectionView) bindings[1]
        );
        this.timeTableLayout = (android.widget.RelativeLayout) bindings[0];
        // Clears the tag that mapBindings used to find the root layout; setRootTag then stores
        // this binding on it.
        this.timeTableLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Leaves only bit 0x2 set, so hasPendingBindings stays true until executeBindings
                // clears it.
                mDirtyFlags = 0x2L;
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
        // Any variable id other than 8 is rejected with false.
        if (8 == variableId) {
            setIdleLiveData((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.IdleViewModel>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setIdleLiveData(@Nullable androidx.lifecycle.MutableLiveData<via.rider.viewmodel.IdleViewModel> IdleLiveData) {
        this.idleLiveData = IdleLiveData;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeIdleLiveData((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.IdleViewModel>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeIdleLiveData(androidx.lifecycle.MutableLiveData<via.rider.viewmodel.IdleViewModel> IdleLiveData, int fieldId) {
        // Only a whole-object change (field id 0) sets bit 0x1; other field ids return false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is all this pass does; no view property is written.
            mDirtyFlags = 0;
        }
    }
    // 0x1: idle live data, 0x2: invalidate all
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
