/*
 * Proposal-screen strip showing the chosen rider profile and payment method, overriding
 * getLayoutResourceId and bindViews of ControllerView to supply its layout and child references.
 * Callers drive it only through setters: names, info text, logos and visibility flags go straight
 * to the matching child, while click listeners attach to the profile and payment containers.
 * Layout rules are rearranged so the card icons either follow the paying-with label or pin to the
 * end edge, depending on whether the scheduler button and profile section take up room.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import hinwech.neumunster.R;

import via.rider.components.map.ControllerView;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.ProfileUtils;

/**
 * Payment/Profile selection component for proposal screen
 */

public class ProposalProfilePaymentView extends ControllerView {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(ProposalProfilePaymentView.class);

    private CustomTextView payingWithLabel;
    private LinearLayout profileContainer;
    private CustomTextView profileName;
    private LinearLayout cardIconsHolder;
    private ImageView profileIcon, profileProgress;
    private RelativeLayout paymentMethodContainer;
    private CustomTextView paymentMethodInfo, paymentMethodName, paidByLabel;
    private ImageView paymentMethodsProgress, primaryPaymentLogo, secondaryPaymentLogo;
    private View divider;

    public ProposalProfilePaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void bindViews() {
        // Superclass binding runs first; every setter below dereferences these fields, so none may
        // be called before binding.
        super.bindViews();
        profileContainer = findViewById(R.id.llProposalProfile);
        profileName = findViewById(R.id.tvProposalProfileName);
        profileIcon = findViewById(R.id.ivProposalProfileIcon);
        profileProgress = findViewById(R.id.ivProposalProfileProgress);
        paymentMethodContainer = findViewById(R.id.rlProposalPaymentMethod);
        cardIconsHolder = findViewById(R.id.rlProposalPaymentCardIconsHolder);
        paymentMethodName = findViewById(R.id.tvProposalPaymentMethodName);
        paymentMethodInfo = findViewById(R.id.tvProposalPaymentMethodInfo);
        primaryPaymentLogo = findViewById(R.id.ivProposalPaymentMethodLogo);
        secondaryPaymentLogo = findViewById(R.id.ivProposalAdditionalPaymentMethodLogo);
        paymentMethodsProgress = findViewById(R.id.ivProposalPaymentMethodsProgress);
        payingWithLabel =  findViewById(R.id.tvProposalPayingWithLabel);
        paidByLabel = findViewById(R.id.tvProposalPaidByLabel);
        divider = findViewById(R.id.divider);
        // The divider from the layout is hidden for this component.
        divider.setVisibility(GONE);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.proposal_payment_component;
    }

    public void setCardIconsShouldAlignRight(final boolean shouldAlignRight) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cardIconsHolder.getLayoutParams();

        // The two rules are swapped as a pair, since keeping END_OF beside ALIGN_PARENT_END would
        // leave both constraints active; setting the params again makes the holder lay out afresh.
        if (shouldAlignRight) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_END);
            lp.removeRule(RelativeLayout.END_OF);
        } else {
            lp.removeRule(RelativeLayout.ALIGN_PARENT_END);
            lp.addRule(RelativeLayout.END_OF, R.id.tvProposalPayingWithLabel);
        }

        cardIconsHolder.setLayoutParams(lp);
    }

    public void setPayingWithLabelVisibility(final boolean isPayingWithLabelVisible) {
        // The label text is reset on every call, so this also restores the default paying-with
        // title.
        payingWithLabel.setText(R.string.proposal_paying_with_title);
        payingWithLabel.setVisibility(isPayingWithLabelVisible ? VISIBLE : GONE);
    }

    public void setPaymentMethodClickListener(final OnClickListener paymentMethodListener) {
        this.paymentMethodContainer.setOnClickListener(paymentMethodListener);
    }

    public void setPaymentMethodInfo(@Nullable String info) {
        this.paymentMethodInfo.setText(info);
    }

    public void setPaymentMethodInfoVisible(boolean isVisible) {
        this.paymentMethodInfo.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setPaymentMethodName(@Nullable String name) {
        this.paymentMethodName.setText(name);
    }

    public void setPaymentMethodNameVisible(boolean isVisible) {
        this.paymentMethodName.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setPrimaryPaymentLogoVisible(boolean isVisible) {
        this.primaryPaymentLogo.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setPrimaryPaymentMethodLogo(@DrawableRes int drawableLogoId) {
        this.primaryPaymentLogo.setImageResource(drawableLogoId);
    }

    public void setProfileClickListener(final OnClickListener profileClickListener) {
        this.profileContainer.setOnClickListener(profileClickListener);
    }

    public void setProfileIcon(@DrawableRes int drawableIconId) {
        this.profileIcon.setImageResource(drawableIconId);
    }

    public void setProfileName(@Nullable String name) {
        this.profileName.setText(name);
        ProfileUtils.tagProfileNameView(this.profileName);
    }

    public void setSchedulerButtonVisible(boolean isVisible) {
        LinearLayout.LayoutParams paymentContainerLayoutParams = (LinearLayout.LayoutParams) paymentMethodContainer.getLayoutParams();
        // With the scheduler button visible the payment container drops to weight 0 and keeps its
        // natural width; hidden, it takes weight 1 and fills the row's free space.
        paymentContainerLayoutParams.weight = isVisible ? 0F : 1F;
        paymentMethodContainer.setLayoutParams(paymentContainerLayoutParams);

        // Icons pin to the end only when both neighbours are out of the way, e.g. scheduler hidden
        // and profile GONE gives true, while a visible profile section keeps them after the label.
        setCardIconsShouldAlignRight(!isVisible && profileContainer.getVisibility() != VISIBLE);
    }

    public void setSecondaryPaymentLogoVisible(boolean isVisible) {
        this.secondaryPaymentLogo.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setSecondaryPaymentMethodLogo(@DrawableRes int drawableLogoId) {
        this.secondaryPaymentLogo.setImageResource(drawableLogoId);
    }
}
