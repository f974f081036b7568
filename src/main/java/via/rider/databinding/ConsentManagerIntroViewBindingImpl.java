/*
 * Binds the consent intro layout: the constructor takes five child views from a six-slot array
 * that mapBindings fills through an id-to-index table, and each bind pass attaches the three
 * button click listeners to the view model. setViewModel stores the model, sets the dirty bit and
 * asks for a rebind, and executeBindings later clears the bit and replaces the listeners. The
 * dirty flags are read and written only under the instance lock, because rebind requests and
 * binding passes can come from different threads.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import hinwech.neumunster.R;

import via.rider.features.consent_manager.viewmodel.ConsentManagerIntroViewModel;

/**
 * The buttons call the view model's confirmAllow, confirmDeny and adjustSettings; ConsentManagerIntroView fills the message.
 */
public class ConsentManagerIntroViewBindingImpl extends ConsentManagerIntroViewBinding {
    /**
     * Maps each child view id to its index in the array mapBindings returns; indexes 1 to 5 are
     * the ones the private constructor casts, and index 0 is not read here.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scrollViewConsentMessage, 1);
        sViewsWithIds.put(R.id.consentMessageText, 2);
        sViewsWithIds.put(R.id.btnConsentAllow, 3);
        sViewsWithIds.put(R.id.btnConsentDeny, 4);
        sViewsWithIds.put(R.id.btnConsentAdjust, 5);
    }

    // 0x1: invalidate all
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ConsentManagerIntroViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The slot count, 6, must be one more than the largest index in sViewsWithIds, or
        // mapBindings has no slot for index 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private ConsentManagerIntroViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 0 because nothing is observed, which is why onFieldChange
        // returns false; each cast must match the view type at that table index.
        super(bindingComponent, root, 0, (TextView) bindings[2], (ScrollView) bindings[1], (Button) bindings[3], (Button) bindings[4], (Button) bindings[5]);
        // Clearing the tag and then calling setRootTag ties the root to this binding;
        // invalidateAll then schedules the first bind pass.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x1 is the only flag in use, so invalidating sets exactly that bit rather than
            // OR-ing it into older bits.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit means a bind pass is still pending; the initial all-ones value also
            // counts as pending.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Id 19 is the only id handled, and it is routed to setViewModel; any other id returns
        // false so the caller knows the variable was not taken.
        if (19 == variableId) {
            // A value that is not a ConsentManagerIntroViewModel throws ClassCastException here;
            // null passes and leads to the listeners being removed.
            setViewModel((ConsentManagerIntroViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable ConsentManagerIntroViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            // Sets the dirty bit after the field is stored, so a pass that the rebind request
            // triggers reads the new model.
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The flags are cleared before the model is read, so a setViewModel call during this
            // pass sets the bit again and causes one more pass.
            mDirtyFlags = 0;
        }
        // The model is copied to a local so that each lambda keeps the model of this pass; a later
        // model only reaches the buttons on the next rebind.
        ConsentManagerIntroViewModel viewModel = mViewModel;
        // A null model sets a null listener, which removes any listener left by an earlier pass.
        btnConsentAllow.setOnClickListener(viewModel == null ? null : v -> viewModel.confirmAllow());
        btnConsentDeny.setOnClickListener(viewModel == null ? null : v -> viewModel.confirmDeny());
        btnConsentAdjust.setOnClickListener(viewModel == null ? null : v -> viewModel.adjustSettings());
    }
}
