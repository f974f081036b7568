/*
 * Declares the abstract binding for the profile and settings screen. The constructor receives
 * every view of the layout and stores each in a final field of the same name, so a concrete
 * binding only chooses the views and expressions. One bindable variable, a ViewModelStateHolder,
 * drives the data side and is set through setViewModel. Every view field is marked non-null except
 * the subservices include.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import via.rider.components.CircleImageView;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.ResizableImageView;
import via.rider.components.calendar.EmailVerificationResendView;
import via.rider.features.common.viewmodel.ViewModelStateHolder;

/**
 * Views and variable of the profile layout: account rows (name, phone, email, password, payment),
 * profiles list, settings toggles, logos and the logout button. The toggled container's
 * visibility follows the view model; the subservices include may be absent (null).
 */
public abstract class BaseProfileSettingsBinding extends ViewDataBinding {
    /**
     * Logout button; this class attaches no listener to it.
     */
    @NonNull
    public final CustomButton btnLogout;
    @NonNull
    public final CustomTextView cellPhone;
    @NonNull
    public final LinearLayout changePasswordLink;
    @NonNull
    public final LinearLayout concessionContainer;
    /**
     * Avatar and card logo use the project's own CircleImageView and ResizableImageView, so their
     * shape and scaling come from those classes rather than from plain ImageView.
     */
    @NonNull
    public final CircleImageView ivAvatar;
    @NonNull
    public final ResizableImageView ivCardLogo;
    /**
     * Country code image shown beside the phone number; its row is llCountryCode.
     */
    @NonNull
    public final ResizableImageView ivCountryCode;
    @NonNull
    public final ImageView ivDefaultLogo;
    /**
     * Arrow images for the email, name, payment, phone and special settings rows. Each has its own
     * field, so each can be shown or hidden apart from the others.
     */
    @NonNull
    public final ImageView ivEmailArrow;
    @NonNull
    public final ImageView ivNameArrow;
    @NonNull
    public final ImageView ivPaymentArrow;
    @NonNull
    public final ImageView ivPhoneArrow;
    @NonNull
    public final ImageView ivSpecialSettingsArrow;
    /**
     * Icon of the WAV option; its container, description and switch are held in
     * rlWavToggleContainer, tvWavToggleDescription and wavToggle.
     */
    @NonNull
    public final ImageView ivWavToggleIcon;
    @Nullable
    public final ViewBindingHelper layoutSubservices;
    /**
     * Rows of the account section, each held as its LinearLayout container rather than its text.
     */
    @NonNull
    public final LinearLayout llAccountInfo;
    @NonNull
    public final LinearLayout llCountryCode;
    @NonNull
    public final LinearLayout llEmail;
    @NonNull
    public final LinearLayout llName;
    @NonNull
    public final LinearLayout llPaymentMethod;
    @NonNull
    public final LinearLayout llPhoneNumber;
    @NonNull
    public final LinearLayout llSpecialSettings;
    /**
     * Row of the email subscription option, with its switch and acknowledgement text held
     * separately.
     */
    @NonNull
    public final LinearLayout llSubscribeEmailContainer;
    @NonNull
    public final LinearLayout privacySettingsLayout;
    /**
     * Scroll container of the whole form.
     */
    @NonNull
    public final NestedScrollView profileForm;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final RelativeLayout innerContainer;
    /**
     * Project view for resending the email verification.
     */
    @NonNull
    public final EmailVerificationResendView resendEmailView;
    /**
     * Container whose visibility follows the view model.
     */
    @NonNull
    public final RelativeLayout toggledContainer;
    @NonNull
    public final RelativeLayout rlLogos;
    @NonNull
    public final RelativeLayout rlWavToggleContainer;
    @NonNull
    public final RecyclerView rvProfiles;
    /**
     * Divider below the profiles list, held as a plain View.
     */
    @NonNull
    public final View rvProfilesDivider;
    /**
     * The name is used as it stands; code refers to the switch by this exact spelling.
     */
    @NonNull
    public final Switch subcribeEmailToggle;
    /**
     * Card digits and card name, shown with ivCardLogo for the payment method.
     */
    @NonNull
    public final CustomTextView tvCardDigits;
    @NonNull
    public final CustomTextView tvCardName;
    @NonNull
    public final CustomTextView tvEmail;
    @NonNull
    public final CustomTextView tvLabelEmail;
    @NonNull
    public final CustomTextView tvLabelPassword;
    @NonNull
    public final CustomTextView tvLabelPaymentMethod;
    @NonNull
    public final CustomTextView tvLabelPhoneNumber;
    @NonNull
    public final CustomTextView tvName;
    @NonNull
    public final CustomTextView tvNameLabel;
    @NonNull
    public final CustomTextView tvPrivacySettingsTitle;
    @NonNull
    public final CustomTextView tvProfilesTitle;
    @NonNull
    public final CustomTextView tvSpecialSettings;
    @NonNull
    public final CustomTextView tvSubscribeEmailAcknowledgement;
    @NonNull
    public final CustomTextView tvTitle;
    @NonNull
    public final CustomTextView tvWavToggleDescription;
    @NonNull
    public final Switch wavToggle;

    /**
     * Protected so subclasses can read it; null until a value is set.
     */
    @Bindable
    protected ViewModelStateHolder mViewModel;

    /**
     * The argument list is long and many arguments share a type (CustomTextView, LinearLayout,
     * ImageView, RelativeLayout). A swapped pair would compile but bind the wrong view, so callers
     * must keep this exact order. layoutSubservices may be null.
     */
    protected BaseProfileSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
            CustomButton btnLogout, CustomTextView cellPhone, LinearLayout changePasswordLink,
            LinearLayout concessionContainer, CircleImageView ivAvatar, ResizableImageView ivCardLogo,
            ResizableImageView ivCountryCode, ImageView ivDefaultLogo, ImageView ivEmailArrow,
            ImageView ivNameArrow, ImageView ivPaymentArrow, ImageView ivPhoneArrow,
            ImageView ivSpecialSettingsArrow, ImageView ivWavToggleIcon, ViewBindingHelper layoutSubservices,
            LinearLayout llAccountInfo, LinearLayout llCountryCode, LinearLayout llEmail, LinearLayout llName,
            LinearLayout llPaymentMethod, LinearLayout llPhoneNumber, LinearLayout llSpecialSettings,
            LinearLayout llSubscribeEmailContainer, LinearLayout privacySettingsLayout,
            NestedScrollView profileForm, ProgressBar progressBar, RelativeLayout innerContainer,
            EmailVerificationResendView resendEmailView, RelativeLayout toggledContainer, RelativeLayout rlLogos,
            RelativeLayout rlWavToggleContainer, RecyclerView rvProfiles, View rvProfilesDivider,
            Switch subcribeEmailToggle, CustomTextView tvCardDigits, CustomTextView tvCardName,
            CustomTextView tvEmail, CustomTextView tvLabelEmail, CustomTextView tvLabelPassword,
            CustomTextView tvLabelPaymentMethod, CustomTextView tvLabelPhoneNumber, CustomTextView tvName,
            CustomTextView tvNameLabel, CustomTextView tvPrivacySettingsTitle, CustomTextView tvProfilesTitle,
            CustomTextView tvSpecialSettings, CustomTextView tvSubscribeEmailAcknowledgement,
            CustomTextView tvTitle, CustomTextView tvWavToggleDescription, Switch wavToggle) {
        // The first three arguments go unchanged to ViewDataBinding; each later one is stored
        // under its own name.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnLogout = btnLogout;
        this.cellPhone = cellPhone;
        this.changePasswordLink = changePasswordLink;
        this.concessionContainer = concessionContainer;
        this.ivAvatar = ivAvatar;
        this.ivCardLogo = ivCardLogo;
        this.ivCountryCode = ivCountryCode;
        this.ivDefaultLogo = ivDefaultLogo;
        this.ivEmailArrow = ivEmailArrow;
        this.ivNameArrow = ivNameArrow;
        this.ivPaymentArrow = ivPaymentArrow;
        this.ivPhoneArrow = ivPhoneArrow;
        this.ivSpecialSettingsArrow = ivSpecialSettingsArrow;
        this.ivWavToggleIcon = ivWavToggleIcon;
        // Stored as given, null included.
        this.layoutSubservices = layoutSubservices;
        this.llAccountInfo = llAccountInfo;
        this.llCountryCode = llCountryCode;
        this.llEmail = llEmail;
        this.llName = llName;
        this.llPaymentMethod = llPaymentMethod;
        this.llPhoneNumber = llPhoneNumber;
        this.llSpecialSettings = llSpecialSettings;
        this.llSubscribeEmailContainer = llSubscribeEmailContainer;
        this.privacySettingsLayout = privacySettingsLayout;
        this.profileForm = profileForm;
        this.progressBar = progressBar;
        this.innerContainer = innerContainer;
        this.resendEmailView = resendEmailView;
        this.toggledContainer = toggledContainer;
        this.rlLogos = rlLogos;
        this.rlWavToggleContainer = rlWavToggleContainer;
        this.rvProfiles = rvProfiles;
        this.rvProfilesDivider = rvProfilesDivider;
        this.subcribeEmailToggle = subcribeEmailToggle;
        this.tvCardDigits = tvCardDigits;
        this.tvCardName = tvCardName;
        this.tvEmail = tvEmail;
        this.tvLabelEmail = tvLabelEmail;
        this.tvLabelPassword = tvLabelPassword;
        this.tvLabelPaymentMethod = tvLabelPaymentMethod;
        this.tvLabelPhoneNumber = tvLabelPhoneNumber;
        this.tvName = tvName;
        this.tvNameLabel = tvNameLabel;
        this.tvPrivacySettingsTitle = tvPrivacySettingsTitle;
        this.tvProfilesTitle = tvProfilesTitle;
        this.tvSpecialSettings = tvSpecialSettings;
        this.tvSubscribeEmailAcknowledgement = tvSubscribeEmailAcknowledgement;
        this.tvTitle = tvTitle;
        this.tvWavToggleDescription = tvWavToggleDescription;
        this.wavToggle = wavToggle;
    }

    /**
     * Abstract: each concrete layout binding decides how to store the holder.
     */
    public abstract void setViewModel(@Nullable ViewModelStateHolder viewModel);
}
