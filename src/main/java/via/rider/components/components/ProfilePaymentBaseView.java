/*
 * Decides whether and how the toolbar's profile/payment component is shown for the active persona,
 * and gives subclasses simple setters for its visibility, click listeners and enabled state.
 * showPaymentMethods reads the active persona through ProfileUtils and picks a label: the default
 * card's name for a corporate persona, or the persona type's text otherwise. It then either plays
 * the persona-change animation and applies visibility when that finishes, or applies visibility at
 * once. Subclasses supply the component through getProfilePaymentView, which every method here
 * calls for each use.
 */
package via.rider.components.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import hinwech.neumunster.R;

import via.rider.components.ToolbarProfilePaymentView;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.ProfileUtils;
import via.smvvm.BaseViewModel;
import via.smvvm.DataBindingView;

public abstract class ProfilePaymentBaseView<Binding extends ViewDataBinding, CustomViewModel extends BaseViewModel> extends DataBindingView<Binding, CustomViewModel> {

    private static final ViaLogger logger = ViaLogger.getLogger(ProfilePaymentBaseView.class);

    public ProfilePaymentBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract ToolbarProfilePaymentView getProfilePaymentView();

    /**
     * The component's listeners are set once its views are looked up.
     */
    @Override
    protected void initViews() {
        super.initViews();
        setUpListeners();
    }

    /**
     * Hook for setting the listeners of the profile/payment component and the views around it, run
     * once from initViews; this base sets none.
     */
    protected void setUpListeners() {
    }

    /**
     * Forwards to applyPaymentMethodVisibility unchanged; showPaymentMethods runs it as the
     * callback of the persona-change animation, so visibility is applied only after that animation
     * finishes.
     */
    private void schedulePaymentMethodsShow(
            boolean hidePaymentMethodView, boolean shouldCollapsePaymentComponent, boolean animationRequired,
            boolean mustShow, boolean isCorporate, String defaultCardName) {
        applyPaymentMethodVisibility(hidePaymentMethodView, shouldCollapsePaymentComponent, animationRequired, mustShow, isCorporate, defaultCardName);
    }

    /**
     * Picks one of three outcomes: hide the component outright; set visibility directly and, for a
     * corporate-capable user, refresh the profile state; or expand/collapse the component without
     * touching its visibility. For example, mustShow true, not yet visible and not corporate falls
     * to the last branch, which expands unless a collapse was asked for.
     */
    private void applyPaymentMethodVisibility(
            boolean hidePaymentMethodView, boolean shouldCollapsePaymentComponent, boolean animationRequired,
            boolean mustShow, boolean isCorporate, String defaultCardName) {
        boolean alreadyVisible = getProfilePaymentView().isProfileVisible();
        logger.debug("RIDER_PROFILE, showPaymentMethods, wasFirstTimeShown = " + alreadyVisible);
        if (hidePaymentMethodView) {
            getProfilePaymentView().setVisibility(GONE);
        } else if (!mustShow || (alreadyVisible && !animationRequired) || isCorporate) {
            getProfilePaymentView().setVisibility(mustShow ? VISIBLE : GONE);
            if (ProfileUtils.hasCorporateBusinessPersona()) {
                if(!shouldCollapsePaymentComponent) {
                    getProfilePaymentView().expandProfile();
                }
                getProfilePaymentView().updateProfileState(isCorporate, defaultCardName);
            }
        } else {
            if (shouldCollapsePaymentComponent) {
                getProfilePaymentView().collapseProfile();
            } else {
                getProfilePaymentView().expandProfile();
            }
        }
    }

    /**
     * Without an active persona, isCorporate stays false and defaultCardName stays null, so no
     * animation is played and visibility is applied directly.
     */
    public void showPaymentMethods(boolean isUserFlow, boolean hidePaymentMethodView, boolean shouldCollapsePaymentComponent, boolean animationRequired, boolean isPersonaChanged) {
        boolean isCorporate = false;
        String defaultCardName = null;
        // mustShow comes from binding the profile data into the component, so it is computed
        // before any visibility decision below uses it.
        boolean mustShow = ProfileUtils.bindToolbarProfile(getContext(), getProfilePaymentView(), isUserFlow, true);
        PersonaInfo personaInfo = ProfileUtils.getActivePersona();
        if (personaInfo != null) {
            isCorporate = personaInfo.getPersonaType() == PersonaType.CORPORATE_BUSINESS;
            if (isCorporate) {
                PaymentMethodDetails paymentMethodDetails = ProfileUtils.findPaymentMethodById(personaInfo.getDefaultPaymentMethodId());
                if (paymentMethodDetails != null && paymentMethodDetails.getViewableCardDetails() != null) {
                    defaultCardName = paymentMethodDetails.getViewableCardDetails().getCCName();
                }
                // An empty or missing card name falls back to the generic corporate profile label,
                // so a corporate persona always ends up with a non-empty name.
                if (TextUtils.isEmpty(defaultCardName)) {
                    defaultCardName = getResources().getString(R.string.default_corporate_profile_name);
                }
            } else {
                defaultCardName = getResources().getString(personaInfo.getPersonaType().getTextId());
            }
        }
        logger.debug("RIDER_PROFILE, showPaymentMethods: isRideFlow = " + isUserFlow +
                ", hideView = " + hidePaymentMethodView +
                ", canCollapsePaymentView = " + shouldCollapsePaymentComponent +
                ", isAnimationRequired = " + animationRequired);
        if (getProfilePaymentView() != null) {
            // Collapsing is only allowed for non-corporate personas, even when the caller asks for
            // it.
            getProfilePaymentView().setCanCollapsePaymentComponentIfExpanded(shouldCollapsePaymentComponent && !isCorporate);
            // The animation is played only when a persona change is reported and a label exists;
            // otherwise visibility is applied immediately.
            if (!TextUtils.isEmpty(defaultCardName) && isPersonaChanged) {
                String finalDefaultCardName = defaultCardName;
                boolean finalIsCorporate = isCorporate;
                getProfilePaymentView().animateProfileChange(isCorporate, defaultCardName, () -> {
                    schedulePaymentMethodsShow(hidePaymentMethodView, shouldCollapsePaymentComponent, animationRequired, mustShow, finalIsCorporate, finalDefaultCardName);
                });
            } else {
                applyPaymentMethodVisibility(hidePaymentMethodView, shouldCollapsePaymentComponent, animationRequired, mustShow, isCorporate, defaultCardName);
            }
        }
    }

    public void setProfilePaymentViewVisibility(int visibility) {
        getProfilePaymentView().setVisibility(visibility);
    }

    public void setPaymentMethodClickListener(View.OnClickListener listener) {
        getProfilePaymentView().setPaymentMethodClickListener(listener);
    }

    public void setProfileSelectionClickListener(View.OnClickListener listener) {
        getProfilePaymentView().setProfileSelectionClickListener(listener);
    }

    /**
     * The five flags are switched together so the component cannot be left partly enabled.
     */
    public void setViewEnabled(boolean viewEnabled) {
        getProfilePaymentView().setEnabled(viewEnabled);
        getProfilePaymentView().setClickable(viewEnabled);
        getProfilePaymentView().setProfilesSwitchable(viewEnabled);
        getProfilePaymentView().setCreditCardsEnabled(viewEnabled);
        getProfilePaymentView().setProfilesEnabled(viewEnabled);
    }
}
