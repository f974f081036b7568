/*
 * Data-binding implementation of the POI selection layout. The public constructor collects the
 * layout's views into ten slots, passes them to the parent binding and schedules a first bind. Of
 * the three variables it accepts, only the POI view model is used, and only by the confirm
 * button's click listener, which executeBindings attaches on each bind. No field is observed, so
 * setting a variable only stores it and schedules no rebind. The listener reads the view model
 * when it is clicked, so a value set later still takes effect.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.MutableLiveData;

import hinwech.neumunster.R;

import via.rider.components.CustomButton;
import via.rider.components.components.PoiLoadingView;
import via.rider.features.accessible_poi.viewmodel.AccessiblePoiViewModel;
import via.rider.features.poi.viewmodel.PoiViewModel;
import via.rider.viewmodel.AddressesViewModel;

/**
 * Only the confirm button is bound (to PoiViewModel.onSetAsLocationClick); PoiSelectionView fills
 * the views. The root (poiSelectionMain) is slot 0.
 */
public class PoiSelectionLayoutBinding extends PoiSelectionBinding {
    /**
     * Maps each view id to its slot in the array that mapBindings fills. These slot numbers must
     * match the indexes the private constructor reads; for example, poiConfirmButton maps to 9,
     * which is cast to CustomButton.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.poiDetailsContainer, 1);
        sViewsWithIds.put(R.id.poiTypeName, 2);
        sViewsWithIds.put(R.id.poiTitle, 3);
        sViewsWithIds.put(R.id.poiDescriptionContainer, 4);
        sViewsWithIds.put(R.id.poiDescription, 5);
        sViewsWithIds.put(R.id.poiLinkButton, 6);
        sViewsWithIds.put(R.id.poiAccessibilityButton, 7);
        sViewsWithIds.put(R.id.poiLoadingView, 8);
        sViewsWithIds.put(R.id.poiConfirmButton, 9);
    }

    // 0x1: invalidate all
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * Ten slots: the root plus the nine ids in sViewsWithIds.
     */
    public PoiSelectionLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
    }

    private PoiSelectionLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed local fields, which matches onFieldChange ignoring every change. The view
        // arguments follow the parent constructor's parameter order, not slot order, so slot 7
        // comes first.
        super(bindingComponent, root, 0
                , (View) bindings[7]
                , (CustomButton) bindings[9]
                , (TextView) bindings[5]
                , (LinearLayout) bindings[4]
                , (LinearLayout) bindings[1]
                , (TextView) bindings[6]
                , (PoiLoadingView) bindings[8]
                , (LinearLayout) bindings[0]
                , (TextView) bindings[3]
                , (TextView) bindings[2]
        );
        // Clears the tag that mapBindings used to find the root, then tags the root with this
        // binding so the binding can be looked up from the view.
        this.poiSelectionMain.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value counts as pending, and 0x1 is the only flag this binding uses.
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
        // Any id other than 1, 2 or 11 returns false, so the caller knows the variable was not
        // taken. A value of the wrong type fails the cast with ClassCastException.
        if (1 == variableId) {
            setAccessiblePoiViewModel((AccessiblePoiViewModel) variable);
        } else if (2 == variableId) {
            setAddressesViewModel((MutableLiveData<AddressesViewModel>) variable);
        } else if (11 == variableId) {
            setPoiViewModel((PoiViewModel) variable);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Like the other two setters, this only stores the value; it sets no dirty bit and requests no
     * rebind.
     */
    @Override
    public void setAccessiblePoiViewModel(@Nullable AccessiblePoiViewModel AccessiblePoiViewModel) {
        this.mAccessiblePoiViewModel = AccessiblePoiViewModel;
    }

    @Override
    public void setAddressesViewModel(@Nullable MutableLiveData<AddressesViewModel> AddressesViewModel) {
        this.mAddressesViewModel = AddressesViewModel;
    }

    @Override
    public void setPoiViewModel(@Nullable PoiViewModel PoiViewModel) {
        this.mPoiViewModel = PoiViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Flags are cleared under the lock before the views are touched, so an invalidateAll
            // that arrives during binding leaves a new pending bind.
            mDirtyFlags = 0;
        }
        // The lambda reads mPoiViewModel when the button is clicked, not when binding runs.
        poiConfirmButton.setOnClickListener(v -> mPoiViewModel.onSetAsLocationClick(v));
    }
}
