/*
 * Toolbar binding that takes its twelve views from a 13-slot array, which mapBindings fills
 * through the id table, and passes them to ToolbarViewBinding. Each bind pass sets three click
 * listeners: the menu drawer, the in-ride menu icon and the WAV button. setViewModel only stores
 * the live data and does not mark the binding dirty. Because the listeners read the field and its
 * current value when a click happens, a new live data or value takes effect on the next click
 * without a rebind.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.MutableLiveData;

import hinwech.neumunster.R;

import via.rider.components.ToolbarProfilePaymentView;
import via.rider.viewmodel.ToolbarViewModel;

/**
 * Binds the menu and WAV buttons' clicks to the view model; ToolbarView drives the other views.
 */
public class LayoutMapToolbarBinding extends ToolbarViewBinding {
    /**
     * Maps each toolbar view id to its slot index from 1 to 12; the casts in the private
     * constructor must use these indexes.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.menuDrawer, 1);
        sViewsWithIds.put(R.id.toolbarBadge, 2);
        sViewsWithIds.put(R.id.profilePaymentView, 3);
        sViewsWithIds.put(R.id.wavButton, 4);
        sViewsWithIds.put(R.id.addressesToggle, 5);
        sViewsWithIds.put(R.id.cancelProposalButton, 6);
        sViewsWithIds.put(R.id.closeAddressSuggestionsButton, 7);
        sViewsWithIds.put(R.id.inRideView, 8);
        sViewsWithIds.put(R.id.inRideMenuIcon, 9);
        sViewsWithIds.put(R.id.inRideHeader, 10);
        sViewsWithIds.put(R.id.inRideSubHeader, 11);
        sViewsWithIds.put(R.id.inRideDoIcon, 12);
    }

    // 0x1: invalidate all
    private long mDirtyFlags = 0xffffffffffffffffL;

    public LayoutMapToolbarBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The slot count is 13, one more than the largest index, 12, which inRideDoIcon uses.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, null, sViewsWithIds));
    }

    private LayoutMapToolbarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow ToolbarViewBinding's parameter order, not the table order: slot 5,
        // addressesToggle, comes first and slot 1, menuDrawer, comes ninth.
        super(bindingComponent, root, 0
                , (ImageView) bindings[5]
                , (ImageView) bindings[6]
                , (ImageView) bindings[7]
                , (ImageView) bindings[12]
                , (TextView) bindings[10]
                , (ImageView) bindings[9]
                , (TextView) bindings[11]
                , (LinearLayout) bindings[8]
                , (ImageView) bindings[1]
                , (ToolbarProfilePaymentView) bindings[3]
                , (View) bindings[2]
                , (ImageView) bindings[4]
        );
        // Clearing the tag and then calling setRootTag links the root to this binding;
        // invalidateAll queues the pass that installs the listeners.
        root.setTag(null);
        setRootTag(root);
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
        // Id 19 is the only id handled, and it is routed to setViewModel; an unchecked cast lets
        // any MutableLiveData through, whatever its type argument.
        if (19 == variableId) {
            setViewModel((MutableLiveData<ToolbarViewModel>) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable MutableLiveData<ToolbarViewModel> ViewModel) {
        // No dirty bit is set and no rebind is requested, because the listeners already read
        // mViewModel whenever a click happens.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flag is the only state change here; each pass installs new lambda
        // listeners.
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // At click time the lambda reads mViewModel and then getValue() with no null check, so
        // both must be set before the user can tap.
        menuButton.setOnClickListener(v -> mViewModel.getValue().onDrawerButtonClicked(v));
        inRideMenuIcon.setOnClickListener(v -> mViewModel.getValue().onDrawerButtonClicked(v));
        wavButton.setOnClickListener(v -> mViewModel.getValue().onWavButtonClicked(v));
    }
}
