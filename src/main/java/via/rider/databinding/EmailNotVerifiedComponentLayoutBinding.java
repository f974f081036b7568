/*
 * Binds a layout that inflates to several root views. mapBindings walks all the roots and fills an
 * array in which slot 0 is the container and slots 1 to 4 hold the ids in the static map. The
 * constructor casts each slot into its field, tags every root with this binding and marks it
 * dirty. Each later pass only clears the dirty flags, and setting the view model stores it without
 * requesting a rebind.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import hinwech.neumunster.R;

import via.rider.viewmodel.AddressesViewModel;

/**
 * Merge-layout binding of email_not_verified_component_layout: roots[0], the container, is the
 * binding root; the warning card holds the icon, the text and the refresh button. No expressions
 * are bound; EmailVerificationWarningViewNew drives the views and the view model is only held.
 */
public class EmailNotVerifiedComponentLayoutBinding extends ViewDataBinding {
    /**
     * Maps each view id to its array slot. The 5 passed to mapBindings is these four entries plus
     * slot 0, which the constructor reads as the container.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.warningCard, 1);
        sViewsWithIds.put(R.id.warningIcon, 2);
        sViewsWithIds.put(R.id.warningText, 3);
        sViewsWithIds.put(R.id.refreshButton, 4);
    }

    @NonNull
    public final FrameLayout container;
    @NonNull
    public final CardView warningCard;
    @NonNull
    public final ImageView warningIcon;
    @NonNull
    public final TextView warningText;
    @NonNull
    public final ImageView refreshButton;

    @Bindable
    protected MutableLiveData<AddressesViewModel> mViewModel;
    // 0x1: invalidate all
    private long mDirtyFlags = 0xffffffffffffffffL;

    public EmailNotVerifiedComponentLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View[] roots) {
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 5, null, sViewsWithIds));
    }

    private EmailNotVerifiedComponentLayoutBinding(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // Only roots[0] reaches ViewDataBinding as the root; setRootTag(roots) ties the other
        // roots to this binding.
        super(bindingComponent, roots[0], 0);
        this.container = (FrameLayout) bindings[0];
        this.warningCard = (CardView) bindings[1];
        this.warningIcon = (ImageView) bindings[2];
        this.warningText = (TextView) bindings[3];
        this.refreshButton = (ImageView) bindings[4];
        // The container's tag is cleared before the roots are tagged, so a lookup from a root view
        // finds this binding.
        this.container.setTag(null);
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
        // Accepts only variable id 19, the same id the consent binding uses for its view model;
        // any other id returns false.
        if (19 == variableId) {
            setViewModel((MutableLiveData<AddressesViewModel>) variable);
            return true;
        }
        return false;
    }

    /**
     * The view model is stored without raising a dirty flag or requesting a rebind, because
     * executeBindings reads nothing and a rebind would change no view.
     */
    public void setViewModel(@Nullable MutableLiveData<AddressesViewModel> ViewModel) {
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flags is the whole pass, and hasPendingBindings then reports false until
        // invalidateAll runs again.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
