/*
 * Binds a profile-screen layout to a ViewModelStateHolder, and its only live expression is the
 * visibility of toggledContainer, read from the view model's container-visibility LiveData. The
 * constructor resolves every view once through mapBindings and the id-to-slot table, then hands
 * the views to the base class and marks everything dirty. Changes arrive through setViewModel (bit
 * 0x2) or through the observed LiveData via onFieldChange (bit 0x1). Each path sets a bit in
 * mDirtyFlags under the object's lock and requests a rebind. executeBindings then takes a snapshot
 * of the flags, clears them, moves the observer to the current LiveData and applies its value.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hinwech.neumunster.R;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.features.common.viewmodel.ViewModelStateHolder;

public class ProfileBinding extends BaseProfileSettingsBinding  {

    /**
     * No include layouts are handed to mapBindings, so the constructor wraps the views found in
     * slots 3 and 4 with their own bind helpers.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final android.util.SparseIntArray viewIdMap;
    /**
     * All bits are set until the constructor's invalidateAll replaces them with 4. Bit 0x1 means
     * the observed LiveData changed, 0x2 means the view model was replaced and 0x4 means full
     * invalidation. executeBindings acts on any of the three (mask 0x7).
     */
    private long mDirtyFlags = -1L;
    @Nullable
    private final IncludedBindingHelper includedBinding;
    @NonNull
    private final RelativeLayout descViaContainer;

    static {
        includedLayouts = null;
        // Maps view ids to indexes in the bindings array, and every index must stay below 52, the
        // slot count passed to mapBindings. Slots 0 to 3 are absent from this map.
        viewIdMap = new android.util.SparseIntArray();
        viewIdMap.put(R.id.layout_subservices, 4);
        viewIdMap.put(R.id.resendEmailView, 5);
        viewIdMap.put(R.id.profile_form, 6);
        viewIdMap.put(R.id.tvTitle, 7);
        viewIdMap.put(R.id.llAccountInfo, 8);
        viewIdMap.put(R.id.llName, 9);
        viewIdMap.put(R.id.tvNameLabel, 10);
        viewIdMap.put(R.id.tvName, 11);
        viewIdMap.put(R.id.ivNameArrow, 12);
        viewIdMap.put(R.id.llPhoneNumber, 13);
        viewIdMap.put(R.id.tvLabelPhoneNumber, 14);
        viewIdMap.put(R.id.llCountryCode, 15);
        viewIdMap.put(R.id.ivCountryCode, 16);
        viewIdMap.put(R.id.cell_phone, 17);
        viewIdMap.put(R.id.ivPhoneArrow, 18);
        viewIdMap.put(R.id.llEmail, 19);
        viewIdMap.put(R.id.tvLabelEmail, 20);
        viewIdMap.put(R.id.tvEmail, 21);
        viewIdMap.put(R.id.ivEmailArrow, 22);
        viewIdMap.put(R.id.change_password_link, 23);
        viewIdMap.put(R.id.tvLabelPassword, 24);
        viewIdMap.put(R.id.llPaymentMethod, 25);
        viewIdMap.put(R.id.tvLabelPaymentMethod, 26);
        viewIdMap.put(R.id.ivCardLogo, 27);
        viewIdMap.put(R.id.tvCardName, 28);
        viewIdMap.put(R.id.tvCardDigits, 29);
        viewIdMap.put(R.id.ivPaymentArrow, 30);
        viewIdMap.put(R.id.concessionContainer, 31);
        viewIdMap.put(R.id.rlWavToggleContainer, 32);
        viewIdMap.put(R.id.ivWavToggleIcon, 33);
        viewIdMap.put(R.id.tvWavToggleDescription, 34);
        viewIdMap.put(R.id.wavToggle, 35);
        viewIdMap.put(R.id.llSpecialSettings, 36);
        viewIdMap.put(R.id.tvSpecialSettings, 37);
        viewIdMap.put(R.id.ivSpecialSettingsArrow, 38);
        viewIdMap.put(R.id.llSubscribeEmailContainer, 39);
        viewIdMap.put(R.id.tvSubscribeEmailAcknowledgement, 40);
        viewIdMap.put(R.id.subcribeEmailToggle, 41);
        viewIdMap.put(R.id.rlLogos, 42);
        viewIdMap.put(R.id.ivDefaultLogo, 43);
        viewIdMap.put(R.id.ivAvatar, 44);
        viewIdMap.put(R.id.tvProfilesTitle, 45);
        viewIdMap.put(R.id.rvProfiles, 46);
        viewIdMap.put(R.id.rvProfilesDivider, 47);
        viewIdMap.put(R.id.privacySettingsLayout, 48);
        viewIdMap.put(R.id.tvPrivacySettingsTitle, 49);
        viewIdMap.put(R.id.btnLogout, 50);
        viewIdMap.put(R.id.progress_bar, 51);
    }

    public ProfileBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree under root and fills a 52-slot array. The private
        // constructor reads that array by fixed index, so these indexes and the ones in viewIdMap
        // must agree.
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 52, includedLayouts, viewIdMap));
    }
    private ProfileBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observed local fields, matching the single slot 0 used by
        // onFieldChange and updateLiveDataRegistration. Arguments must follow the base
        // constructor's parameter order exactly. Slot 4 is wrapped by ViewBindingHelper.bind when
        // present, else null is passed.
        super(bindingComponent, root, 1
                , (CustomButton) bindings[50]
                , (CustomTextView) bindings[17]
                , (android.widget.LinearLayout) bindings[23]
                , (android.widget.LinearLayout) bindings[31]
                , (via.rider.components.CircleImageView) bindings[44]
                , (via.rider.components.ResizableImageView) bindings[27]
                , (via.rider.components.ResizableImageView) bindings[16]
                , (android.widget.ImageView) bindings[43]
                , (android.widget.ImageView) bindings[22]
                , (android.widget.ImageView) bindings[12]
                , (android.widget.ImageView) bindings[30]
                , (android.widget.ImageView) bindings[18]
                , (android.widget.ImageView) bindings[38]
                , (android.widget.ImageView) bindings[33]
                , (bindings[4] != null) ? via.rider.databinding.ViewBindingHelper.bind((android.view.View) bindings[4]) : null
                , (android.widget.LinearLayout) bindings[8]
                , (android.widget.LinearLayout) bindings[15]
                , (android.widget.LinearLayout) bindings[19]
                , (android.widget.LinearLayout) bindings[9]
                , (android.widget.LinearLayout) bindings[25]
                , (android.widget.LinearLayout) bindings[13]
                , (android.widget.LinearLayout) bindings[36]
                , (android.widget.LinearLayout) bindings[39]
                , (android.widget.LinearLayout) bindings[48]
                , (androidx.core.widget.NestedScrollView) bindings[6]
                , (android.widget.ProgressBar) bindings[51]
                , (android.widget.RelativeLayout) bindings[2]
                , (via.rider.components.calendar.EmailVerificationResendView) bindings[5]
                , (android.widget.RelativeLayout) bindings[1]
                , (android.widget.RelativeLayout) bindings[42]
                , (android.widget.RelativeLayout) bindings[32]
                , (androidx.recyclerview.widget.RecyclerView) bindings[46]
                , (android.view.View) bindings[47]
                , (android.widget.Switch) bindings[41]
                , (CustomTextView) bindings[29]
                , (CustomTextView) bindings[28]
                , (CustomTextView) bindings[21]
                , (CustomTextView) bindings[20]
                , (CustomTextView) bindings[24]
                , (CustomTextView) bindings[26]
                , (CustomTextView) bindings[14]
                , (CustomTextView) bindings[11]
                , (CustomTextView) bindings[10]
                , (CustomTextView) bindings[49]
                , (CustomTextView) bindings[45]
                , (CustomTextView) bindings[37]
                , (CustomTextView) bindings[40]
                , (CustomTextView) bindings[7]
                , (CustomTextView) bindings[34]
                , (android.widget.Switch) bindings[35]
        );
        // Slot 3 is optional, so includedBinding stays null when no view was found there.
        this.includedBinding = (bindings[3] != null) ? via.rider.databinding.IncludedBindingHelper.bind((View) bindings[3]) : null;
        this.descViaContainer = (RelativeLayout) bindings[0];
        // Clears the tags the layout used to mark these views for mapBindings.
        this.descViaContainer.setTag(null);
        this.toggledContainer.setTag(null);
        this.innerContainer.setTag(null);
        setRootTag(root);
        // Runs last, after every field is assigned, so the first executeBindings pass sees all
        // views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment, not OR, so any pending bits are replaced. Bit 4 lies inside
                // mask 0x7, so the next pass re-reads everything.
                mDirtyFlags = 4L;
        }
        // Only schedules executeBindings and does not run it now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the all-ones start value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the container-visibility LiveData registered in executeBindings. Other
        // ids return false, which means no rebind.
        switch (localFieldId) {
            case 0 :
                return onLiveDataChanged((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
        }
        return false;
    }

    private boolean onLiveDataChanged(
            androidx.lifecycle.LiveData<java.lang.Integer> data
            , int fieldId) {
        // Field id 0 is a whole-value change. Returning true tells the base class to schedule a
        // rebind.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }


    @Override
    public void setViewModel(@Nullable ViewModelStateHolder ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
                mDirtyFlags |= 0x2L;
        }
        // 13 is the same variable id that setVariable routes here.
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 13 is known. Any other id returns false so the caller knows nothing was set, and
        // a wrong object type for id 13 fails the cast.
        if (13 == variableId) {
            setViewModel((ViewModelStateHolder) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking the snapshot and clearing under the lock means that a change arriving during
        // binding sets fresh bits and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer containerVisibility = null;
        via.rider.features.common.viewmodel.ViewModelStateHolder viewModel = mViewModel;
        androidx.lifecycle.LiveData<java.lang.Integer> containerVisibilityData = null;

        // For example, after setViewModel the flags are 0x2, and 0x2 & 0x7 = 2, which is nonzero,
        // so this branch re-reads the LiveData.
        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    containerVisibilityData = viewModel.getContainerVisibility();
                }
                // Passing null when there is no view model or no LiveData drops the old observer.
                // Replacing the view model moves observation to the new LiveData.
                updateLiveDataRegistration(0, containerVisibilityData);


                if (containerVisibilityData != null) {
                    containerVisibility = containerVisibilityData.getValue();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // safeUnbox turns a null value into 0, which is View.VISIBLE. The container therefore
            // stays visible when there is no view model or the LiveData holds no value yet.
            this.toggledContainer.setVisibility(androidx.databinding.ViewDataBinding.safeUnbox(containerVisibility));
        }
    }
}
