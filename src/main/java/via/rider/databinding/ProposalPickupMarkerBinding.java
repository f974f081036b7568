/*
 * Binds a pickup-bubble marker layout that has no variables and no observed data. The constructor
 * finds the eleven views once, passes them to the base class and requests one pass. That pass only
 * clears the dirty flags, so after it the binding reports nothing pending.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hinwech.neumunster.R;

public class ProposalPickupMarkerBinding extends BasePickupBubbleBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final android.util.SparseIntArray viewIdMap;
    /**
     * All bits are set until invalidateAll replaces them with 0x1.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final RelativeLayout descViaContainer;

    static {
        includedLayouts = null;
        // Slots 1 to 10 come from these ids, and slot 0 holds the root container read in the
        // constructor.
        viewIdMap = new android.util.SparseIntArray();
        viewIdMap.put(R.id.bubblePickupAddress, 1);
        viewIdMap.put(R.id.timeAndAddressContainer, 2);
        viewIdMap.put(R.id.timeContainer, 3);
        viewIdMap.put(R.id.ivLiveIndicator, 4);
        viewIdMap.put(R.id.tvPickupTime, 5);
        viewIdMap.put(R.id.tvPickupInfoTitle, 6);
        viewIdMap.put(R.id.background_icon_shadow, 7);
        viewIdMap.put(R.id.background_icon, 8);
        viewIdMap.put(R.id.background_stroke, 9);
        viewIdMap.put(R.id.pickup_type_icon, 10);
    }

    public ProposalPickupMarkerBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the slot count, one more than the highest index used.
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 11, includedLayouts, viewIdMap));
    }
    private ProposalPickupMarkerBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed fields, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[8]
                , (android.widget.ImageView) bindings[7]
                , (android.widget.ImageView) bindings[9]
                , (android.widget.FrameLayout) bindings[1]
                , (android.widget.ImageView) bindings[4]
                , (android.widget.ImageView) bindings[10]
                , (android.widget.LinearLayout) bindings[2]
                , (android.widget.LinearLayout) bindings[3]
                , (android.widget.TextView) bindings[6]
                , (android.widget.TextView) bindings[5]
        );
        this.descViaContainer = (RelativeLayout) bindings[0];
        this.descViaContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit is enough because full invalidation is the only kind of change.
                mDirtyFlags = 0x1L;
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is the whole pass, so hasPendingBindings turns false afterwards.
            mDirtyFlags = 0;
        }
    }
}
