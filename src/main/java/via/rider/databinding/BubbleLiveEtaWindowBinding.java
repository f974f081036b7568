/*
 * Binds a VehicleLiveStatusHelper to the address bubble views, reading six values from it and
 * pushing them into the icon, the content container and the title and subtitle text views. Setting
 * the helper or invalidating raises a bit in mDirtyFlags and asks for a rebind; executeBindings
 * later takes and clears those bits under the object lock and writes every view whenever any bit
 * was set. No observable fields are registered, so the views change only when the helper itself is
 * set again or everything is invalidated.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import hinwech.neumunster.R;

import via.rider.components.CustomTextView;
import via.rider.viewmodel.VehicleLiveStatusHelper;

public class BubbleLiveEtaWindowBinding extends AddressBubbleBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the addressBubble view is mapped by id, to slot 4; the other views fill slots 0 to
        // 3 through mapBindings, which the constructor below unpacks.
        sViewsWithIds.put(R.id.addressBubble, 4);
    }

    // dirty flags: 0x1 viewModel changed, 0x2 full invalidation
    private long mDirtyFlags = 0xffffffffffffffffL;

    public BubbleLiveEtaWindowBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots are requested, matching indices 0 to 4 that the private constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private BubbleLiveEtaWindowBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields are passed, which matches onFieldChange ignoring every change. Slot 0
        // becomes content and slot 4, the id-mapped view, becomes rootLayout.
        super(bindingComponent, root, 0
            , (ConstraintLayout) bindings[4]
            , (ImageView) bindings[1]
            , (ConstraintLayout) bindings[0]
            , (CustomTextView) bindings[2]
            , (CustomTextView) bindings[3]
            );
        // Clears the tags on the views mapBindings located, so those views no longer carry the
        // marker values the lookup relied on.
        this.icon.setTag(null);
        this.content.setTag(null);
        this.title.setTag(null);
        this.subtitle.setTag(null);
        setRootTag(root);
        // Forces a first full bind, so the views are filled even if setViewModel is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces rather than ORs, so every earlier flag is dropped in favour of the full
                // invalidation bit.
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
        // Only variable id 15 is accepted and routed to setViewModel; any other id leaves the
        // binding untouched and returns false, so the caller can tell the variable was not taken.
        if (15 == variableId) {
            setViewModel((VehicleLiveStatusHelper) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable VehicleLiveStatusHelper ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // Flag 0x1 falls within the 0x3 mask used in executeBindings, so setting the helper
            // always rewrites all six view properties.
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners before the rebind runs, so they see the new helper while the views
        // still show the old values until the scheduled pass.
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, because no observable field was ever registered with this binding.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared under the lock, so a helper set while this pass runs
            // raises a fresh bit and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelStatusColor = 0;
        String viewModelVehicleLabel = null;
        VehicleLiveStatusHelper viewModel = this.viewModel;
        String viewModelVehicleTitle = null;
        int viewModelStaleVisibility = 0;
        int viewModelLiveIndicatorVisibility = 0;
        int viewModelLiveIconRes = 0;

        if ((dirtyFlags & 0x3L) != 0) {
            // With a null helper every value keeps its default: icon resource 0, both visibilities
            // 0 (View.VISIBLE), title color 0 (a fully transparent color int), and null text for
            // both labels.
            if (viewModel != null) {
                // read viewModel.getStatusColor()
                viewModelStatusColor = viewModel.getStatusColor();
                // read viewModel.getStaleVisibility()
                viewModelStaleVisibility = viewModel.getStaleVisibility();
                // read viewModel.getLiveIndicatorVisibility()
                viewModelLiveIndicatorVisibility = viewModel.getLiveIndicatorVisibility();
                // read viewModel.getLiveIconRes()
                viewModelLiveIconRes = viewModel.getLiveIconRes();
                // read viewModel.getVehicleTitle()
                viewModelVehicleTitle = viewModel.getVehicleTitle();
                // read viewModel.getVehicleLabel()
                viewModelVehicleLabel = viewModel.getVehicleLabel();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            ImageViewBinding.setImageResource(this.icon, viewModelLiveIconRes);
            this.content.setVisibility(viewModelLiveIndicatorVisibility);
            this.title.setTextColor(viewModelStatusColor);
            // The title shows getVehicleLabel and the subtitle below shows getVehicleTitle; the
            // subtitle's visibility comes from getStaleVisibility.
            TextViewBindingAdapter.setText(this.title, viewModelVehicleLabel);
            TextViewBindingAdapter.setText(this.subtitle, viewModelVehicleTitle);
            this.subtitle.setVisibility(viewModelStaleVisibility);
        }
    }
}
