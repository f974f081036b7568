/*
 * Toolbar widget that shows the rider's profile and payment method, and animates its container
 * width between a collapsed form and an expanded form, and between corporate and personal
 * profiles. collapseProfile records the current width in expandedWidth and shrinks the container
 * to a width summed from dimension resources; expandProfile grows it back to that recorded width.
 * The inherited editable flag marks the expanded state: collapsing clears it and sends taps on the
 * container to expandProfile, while expanding sets it and removes that listener. Each animation
 * ends in applyCollapsedLayout or applyExpandedLayout, which restore wrap-content sizing and reset
 * alpha, and the expanded one can schedule an automatic collapse after 5 seconds. initViews must
 * run before any width math, because it fills baseWidth and titleWidth from measured views.
 */
package via.rider.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.ComponentActivity;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;

import hinwech.neumunster.R;

import via.rider.AppConstants;
import via.rider.ViaRiderApplication;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.util.FontUtils;
import via.rider.util.ProfileUtils;

public class ToolbarProfilePaymentView extends BaseProfilePaymentView {

    private static final ViaLogger LOG = ViaLogger.getLogger(ToolbarProfilePaymentView.class);

    /**
     * Measured width of the payment method view plus one divider, set in initViews;
     * animateProfileChange adds it to the target width only for a non-corporate profile.
     */
    private int baseWidth;
    /**
     * Width of the profile selection view minus the text width of the name it held in initViews,
     * i.e. the part that does not depend on the name; for example, 150 px view minus 90 px text
     * gives 60.
     */
    private int titleWidth;
    private LinearLayout animatedContainer;

    /**
     * Width recorded by collapseProfile just before shrinking; expandProfile animates back to this
     * value.
     */
    private int expandedWidth;

    /**
     * Follows setVisibility: true only for VISIBLE, so both INVISIBLE and GONE make it false.
     */
    private boolean profileVisible = false;
    /**
     * Whether the last animateProfileChange call was for a corporate profile; it lets a
     * personal-to-personal change skip the animation.
     */
    private boolean corporateMode = false;
    /**
     * Counter bumped on each expanded layout that may auto-collapse, so that only the timer armed
     * by the latest expansion acts.
     */
    private int expandGeneration;
    /**
     * Set on the animated container while collapsed, so a tap there expands the view again.
     */
    private View.OnClickListener collapseClickListener = this::onCollapsedClicked;
    protected boolean canCollapseIfExpanded;

    public ToolbarProfilePaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Writes the animator's current int value into the container's layout width on each frame;
     * setLayoutParams is called again so the new width triggers a relayout.
     */
    private void onCollapseWidthUpdate(ValueAnimator animation) {
        final int animatedValue = (int) animation.getAnimatedValue();
        final ViewGroup.LayoutParams layoutParams = animatedContainer.getLayoutParams();
        layoutParams.width = animatedValue;
        animatedContainer.setLayoutParams(layoutParams);
    }

    private void onExpandWidthUpdate(ValueAnimator animation) {
        final int animatedValue = (int) animation.getAnimatedValue();
        final ViewGroup.LayoutParams layoutParams = animatedContainer.getLayoutParams();
        layoutParams.width = animatedValue;
        animatedContainer.setLayoutParams(layoutParams);
    }

    private void onCollapsedClicked(View view) {
        expandProfile();
    }

    /**
     * Checks the flag again when the timer fires, so turning it off after expansion still prevents
     * the delayed collapse.
     */
    private void autoCollapseIfAllowed() {
        if (canCollapseIfExpanded) {
            collapseProfile();
        }
    }

    /**
     * Final state after a collapse: the fixed pixel width from the animation is replaced by
     * wrap-content, and the three faded views get their alpha reset to AppConstants.DEFAULT_SCALE.
     */
    private void applyCollapsedLayout() {
        LOG.debug("CHECK_ANIMATION, onCollapsed");
        //Do collapse
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        animatedContainer.setLayoutParams(layoutParams);
        paymentMethodView.setAlpha(AppConstants.DEFAULT_SCALE);
        profileSelectionView.setAlpha(AppConstants.DEFAULT_SCALE);
        paymentDividerView.setAlpha(AppConstants.DEFAULT_SCALE);
        setSwitchTriangleVisible(false);
        // The profile name is hidden only when a payment icon is present to show in its place;
        // with no drawable the name stays visible.
        if(paymentMethodIconView.getDrawable() != null){
            profileNameView.setVisibility(View.GONE);
        }
        setEditPaymentMethodArrowVisibility(View.GONE);
    }

    private void applyExpandedLayout() {
        //Do expand
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        animatedContainer.setLayoutParams(layoutParams);
        paymentMethodView.setAlpha(AppConstants.DEFAULT_SCALE);
        profileSelectionView.setAlpha(AppConstants.DEFAULT_SCALE);
        paymentDividerView.setAlpha(AppConstants.DEFAULT_SCALE);
        setSwitchTriangleVisible(true);
        profileNameView.setVisibility(View.VISIBLE);
        setEditPaymentMethodArrowVisibility(View.VISIBLE);
        // Each call takes a new generation number; the delayed task collapses only if no later
        // expansion has changed it. Example: expand at 0 s (generation 1), expand again at 3 s
        // (generation 2); at 5 s the first task sees 1 != 2 and does nothing, and at 8 s the
        // second one collapses.
        if (canCollapseIfExpanded) {
            final int generation = ++expandGeneration;
            ActivityUtil.scheduleOnMainThread(() -> {
                if (generation == expandGeneration) {
                    autoCollapseIfAllowed();
                }
            }, 5000);
        }
    }

    /**
     * Collapsed target width is four toolbar margins plus the icon, one divider and the card
     * width; with margin 8, icon 24, divider 1 and card 32 pixels it is 32 + 24 + 1 + 32 = 89 px.
     */
    private int getCollapsedWidth() {
        return (getResources().getDimensionPixelOffset(R.dimen.toolbar_payment_margin) * 4) +
                getResources().getDimensionPixelSize(R.dimen.toolbar_profile_icon_size) +
                getResources().getDimensionPixelSize(R.dimen.pu_do_passengers_divider_width) +
                getResources().getDimensionPixelSize(R.dimen.toolbar_profile_cc_width);
    }

    /**
     * Applies the final collapsed layout once the collapse animation ends or is cancelled.
     */
    static void finishCollapse(ToolbarProfilePaymentView view){
        view.applyCollapsedLayout();
    }

    /**
     * Called when the expand animation ends or is cancelled; through applyExpandedLayout it also
     * arms the 5-second auto-collapse when that is allowed.
     */
    static void finishExpand(ToolbarProfilePaymentView view){
        view.applyExpandedLayout();
    }

    /**
     * Measures the text with the regular typeface at the billing small-title size taken from the
     * application's resources, and truncates to int; null or empty text gives 0.
     */
    private int measureTextWidth(String text) {
        int titleWidth = 0;
        if (!TextUtils.isEmpty(text)) {
            final Typeface regularFont = FontUtils.getTypeface(ViaRiderApplication.getInstance(), R.string.typeface_regular);
            Paint textPaint = new Paint();
            textPaint.setTypeface(regularFont);
            textPaint.setTextSize(ViaRiderApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.billing_cc_small_title_size));
            titleWidth = (int) textPaint.measureText(text, 0, text.length());
        }
        return titleWidth;
    }

    private void onWidthAnimationUpdate(ValueAnimator animation) {
        final int animatedValue = (int) animation.getAnimatedValue();
        final ViewGroup.LayoutParams layoutParams = animatedContainer.getLayoutParams();
        layoutParams.width = animatedValue;
        animatedContainer.setLayoutParams(layoutParams);
    }

    /**
     * This will apply adjustments to the views to add margin in the center
     * and display the divider
     */
    public void applyMultiProfileLayout() {
        // Puts the same margin on both sides of the profile selection and before the payment
        // method, which leaves room for the divider between them.
        final int margin = (int) getResources().getDimension(R.dimen.toolbar_payment_margin);
        profileSelectionView.setPadding(margin, profileSelectionView.getPaddingTop(), margin, profileSelectionView.getPaddingBottom());
        paymentMethodView.setPadding(margin, paymentMethodView.getPaddingTop(), paymentMethodView.getPaddingEnd(),paymentMethodView.getPaddingBottom());
        setPaymentDividerVisible(true);
        setProfileLogoVisible(true);
        setSwitchTriangleVisible(true);
    }

    /**
     * Single-profile form: the profile selection gets no end padding, the divider and logo are
     * hidden, and the edit-payment arrow is shown.
     */
    public void applySingleProfileLayout() {

        final int leftPaddingSingleProfileMode = (int) getResources().getDimension(R.dimen.toolbar_payment_left_padding_single_profile);
        final int leftMarginEditPaymentMethod = (int) getResources().getDimension(R.dimen.toolbar_payment_method_left_padding_single_profile);

        profileSelectionView.setPadding(leftPaddingSingleProfileMode, profileSelectionView.getPaddingTop(), 0, profileSelectionView.getPaddingBottom());
        paymentMethodView.setPadding(leftMarginEditPaymentMethod, paymentMethodView.getPaddingTop(), paymentMethodView.getPaddingEnd(), paymentMethodView.getPaddingBottom());
        setProfileSelectionVisible(true);
        setPaymentDividerVisible(false);
        setProfileLogoVisible(false);
        setSwitchTriangleVisible(false);
        setEditPaymentMethodArrowVisibility(View.VISIBLE);
    }

    /**
     * Same as updateProfile: the change is animated and there is no end callback.
     */
    public void updateProfileState(boolean isCorporate, String name) {
        updateProfile(isCorporate, name);
    }

    public boolean isProfileVisible() {
        return profileVisible;
    }

    /**
     * initialize UI and cache global variables
     */
    @Override
    protected void initViews() {
        super.initViews();
        // Assumes the view was inflated with a ContextThemeWrapper whose base context is a
        // ComponentActivity; any other context makes these casts throw ClassCastException.
        ContextThemeWrapper contextThemeWrapper = (ContextThemeWrapper) getContext();
        ComponentActivity activity = (ComponentActivity) contextThemeWrapper.getBaseContext();
        animatedContainer = (LinearLayout) findViewById(R.id.llViewToAnimate);
        baseWidth = getMeasuredViewWidth(paymentMethodView) + getResources().getDimensionPixelSize(R.dimen.pu_do_passengers_divider_width);
        int profileTitleViewWidth = getMeasuredViewWidth(profileSelectionView);
        // Subtracting the current name's text width lets animateProfileChange add back the width
        // of whatever name it will show.
        titleWidth = profileTitleViewWidth - measureTextWidth(profileNameView.getText().toString());
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.payment_component_toolbar;
    }

    @Override
    public void setSwitchTriangleVisible(boolean visible) {
        super.setSwitchTriangleVisible(ProfileUtils.hasBusinessPersona());
    }

    /**
     * Only read when expanding ends and again when the timer fires; it does not stop a collapse
     * that is already running.
     */
    public void setCanCollapsePaymentComponentIfExpanded(boolean canCollapseIfExpanded) {
        this.canCollapseIfExpanded = canCollapseIfExpanded;
    }

    @Override
    public void setProfileName(@Nullable String profileName) {
        // The payment method name view is hidden whenever a profile name is set, and the null
        // check skips this when that view is not present.
        super.setProfileName(profileName);
        if(paymentMethodNameView != null) {
            paymentMethodNameView.setVisibility(GONE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        profileVisible = (visibility == View.VISIBLE);
    }

    public void updateProfile(boolean isCorporate, String name) {
        animateProfileChange(isCorporate, name, null);
    }

    /**
     * When neither the previous nor the new profile is corporate, nothing is animated: the payment
     * method is shown at once and the callback runs before the method returns.
     */
    public void animateProfileChange(boolean isCorporate, String name, @Nullable final Runnable endCallback) {        //this return statement saves the whole flow from re-running in case isCorporate and corporateMode are both set to false
        if (!this.corporateMode && !isCorporate) {
            this.corporateMode = false;
            LOG.debug("CHECK_ANIMATION, no corporate");
            paymentMethodView.setAlpha(AppConstants.DEFAULT_SCALE);
            setPaymentMethodVisible(true);
            if(endCallback != null){
                endCallback.run();
            }
            return;
        } else {
            LOG.debug("CHECK_ANIMATION, corporate");
            this.corporateMode = isCorporate;
        }
        // Target width example: titleWidth 60 and a 90 px name give 60 + 90 = 150 for a corporate
        // profile (no payment width, no arrow). For a personal profile with baseWidth 120 and a 20
        // px arrow it gives 60 + 90 + 120 - 20 = 250.
        final int fromWidth = getMeasuredViewWidth(this);
        // The name counts only if its view is visible before the next line makes it visible, or if
        // the new profile is corporate.
        final int profileNameWidth = (profileNameView.getVisibility() == View.VISIBLE || isCorporate) ? measureTextWidth(name) : 0;
        final int paymentMethodWidth = (isCorporate ? 0 : baseWidth);
        // The arrow width is subtracted only for a personal profile with no personal default
        // payment method.
        final int arrowWidth = (isCorporate || ProfileUtils.hasPersonalDefaultPaymentMethod() ? 0 : getResources().getDimensionPixelSize(R.dimen.payment_arrow_width));
        final int toWidth = titleWidth + profileNameWidth + paymentMethodWidth - arrowWidth;
        profileNameView.setVisibility(View.VISIBLE);
        if (isCorporate) {
            setProfileName(name);
        } else {
            paymentMethodView.setAlpha(AppConstants.DEFAULT_SCALE);
            setPaymentMethodVisible(true);
        }
        final ValueAnimator widthAnimator = ValueAnimator.ofInt(fromWidth, toWidth);
        widthAnimator.addUpdateListener(this::onWidthAnimationUpdate);
        // For a corporate profile the payment method is hidden only after the width change has
        // finished or been cancelled, so it does not vanish while the container is still resizing.
        // The callback runs from both handlers.
        widthAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                if(isCorporate) {
                    setPaymentMethodVisible(false);
                }
                if(endCallback != null){
                    endCallback.run();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if(isCorporate) {
                    setPaymentMethodVisible(false);
                }
                if(endCallback != null){
                    endCallback.run();
                }
            }
        });
        widthAnimator.setDuration(200);
        widthAnimator.start();
    }

    /**
     * Collapses the view so that only the profile's image stays: hides the switch triangle,
     * the profile's name (when a payment icon is shown) and the "edit payment method" arrow.
     * While collapsed, clicking the view expands it.
     */
    public void collapseProfile() {
        // If the first measurement gives 0, it is measured once more before choosing a path.
        int contentWidth = getMeasuredViewWidth(this);
        LOG.debug("collapseProfileView, animate: measuredWidth = " + contentWidth);
        if (contentWidth == 0) {
            contentWidth = getMeasuredViewWidth(this);
            LOG.debug("collapseProfileView, animate_2: measuredWidth = " + contentWidth);
        }

        // The animated path needs the view to be expanded (editable), visible and measured.
        // Because editable is cleared below, a second call without an expand in between takes the
        // path without animation.
        if (editable && getVisibility() == View.VISIBLE && contentWidth != 0) {
            LOG.debug("collapseProfileView, animate");
            expandedWidth = contentWidth;
            LOG.debug("collapseProfileView, animate: mExpandedWidth = " + expandedWidth);

            AnimatorSet previousAnimationSet;

            final int collapseImageWidth = getCollapsedWidth();

            AnimatorSet firstSet = new AnimatorSet();
            firstSet.playTogether(ObjectAnimator.ofFloat(paymentMethodView, View.ALPHA, AppConstants.DEFAULT_SCALE, AppConstants.MIN_SCALE),
                    ObjectAnimator.ofFloat(profileSelectionView, View.ALPHA, AppConstants.DEFAULT_SCALE, AppConstants.MIN_SCALE),
                    ObjectAnimator.ofFloat(paymentDividerView, View.ALPHA, AppConstants.DEFAULT_SCALE, AppConstants.MIN_SCALE));
            firstSet.setDuration(200);
            previousAnimationSet = firstSet;

            // Shrinks from the recorded expanded width to the fixed collapsed width; the triangle,
            // the name and the arrow are hidden when this step starts, not when it ends.
            ValueAnimator widthCollapseAnimator = ValueAnimator.ofInt(expandedWidth, collapseImageWidth);
            widthCollapseAnimator.addUpdateListener(this::onCollapseWidthUpdate);
            widthCollapseAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    setSwitchTriangleVisible(false);
                    if(paymentMethodIconView.getDrawable() != null){
                        profileNameView.setVisibility(View.GONE);
                    }
                    setEditPaymentMethodArrowVisibility(View.GONE);
                }
            });

            widthCollapseAnimator.setDuration(200);

            AnimatorSet secondSet = new AnimatorSet();
            secondSet.playTogether(ObjectAnimator.ofFloat(paymentMethodView, "alpha", AppConstants.MIN_SCALE, AppConstants.DEFAULT_SCALE),
                    ObjectAnimator.ofFloat(profileSelectionView, "alpha", AppConstants.MIN_SCALE, AppConstants.DEFAULT_SCALE),
                    ObjectAnimator.ofFloat(paymentDividerView, "alpha", AppConstants.MIN_SCALE, AppConstants.DEFAULT_SCALE));
            secondSet.setDuration(200);

            AnimatorSet set = new AnimatorSet();
            // The three parts run one after another and each lasts 200 ms.
            set.playSequentially(previousAnimationSet, widthCollapseAnimator, secondSet);
            // End and cancel both call finishCollapse, so the container returns to wrap-content
            // sizing with alpha reset however the sequence stops.
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    finishCollapse(ToolbarProfilePaymentView.this);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    finishCollapse(ToolbarProfilePaymentView.this);
                }
            });
            set.start();
        } else {
            LOG.debug("collapseProfileView, without animation");
            // Without animation, an earlier recorded width is kept and only a missing (zero) one
            // is filled from the current measurement.
            if (expandedWidth == 0) {
                expandedWidth = contentWidth;
                LOG.debug("collapseProfileView, without animation: mExpandedWidth = " + expandedWidth);
            }

            applyCollapsedLayout();
            setVisibility(View.VISIBLE);
        }

        // From here the view counts as collapsed: profile selection and payment method stop taking
        // clicks, and a tap on the container goes to expandProfile.
        editable = false;

        setProfileSelectionClickable(false);

        paymentMethodView.setClickable(false);

        animatedContainer.setOnClickListener(collapseClickListener);
    }

    /**
     * Expand profile view, show divider, profile's name, switch triangle
     * and "edit payment method" arrow; if allowed, collapse again after 5 seconds.
     * Returns the view to the width it had before collapseProfile was called.
     */

    public void expandProfile() {
        // A disabled view is left as it is, in whatever state it is in.
        if (!isEnabled()) {
            return;
        }

        if (!editable && getVisibility() == VISIBLE) {
            LOG.debug("expandProfileView, animate");

            // Grows from the current width back to the width recorded by collapseProfile; all
            // parts of lastSet start together and each lasts 200 ms.
            ValueAnimator widthExpandAnimator = ValueAnimator.ofInt(getMeasuredViewWidth(this), expandedWidth);
            widthExpandAnimator.addUpdateListener(this::onExpandWidthUpdate);

            widthExpandAnimator.setDuration(200);

            AnimatorSet firstSet = new AnimatorSet();
            firstSet.playTogether(ObjectAnimator.ofFloat(paymentMethodView, View.ALPHA, AppConstants.DEFAULT_SCALE, AppConstants.MIN_SCALE),
                    ObjectAnimator.ofFloat(profileSelectionView, View.ALPHA, AppConstants.DEFAULT_SCALE, AppConstants.MIN_SCALE),
                    ObjectAnimator.ofFloat(paymentDividerView, View.ALPHA, AppConstants.DEFAULT_SCALE, AppConstants.MIN_SCALE));
            firstSet.setDuration(200);


            AnimatorSet animationSet = new AnimatorSet();

            animationSet.playTogether(widthExpandAnimator, firstSet);

            AnimatorSet alphaDelaySet = new AnimatorSet();
            alphaDelaySet.playTogether(ObjectAnimator.ofFloat(paymentMethodView, View.ALPHA, AppConstants.MIN_SCALE, AppConstants.DEFAULT_SCALE),
                    ObjectAnimator.ofFloat(profileSelectionView, View.ALPHA, AppConstants.MIN_SCALE, AppConstants.DEFAULT_SCALE),
                    ObjectAnimator.ofFloat(paymentDividerView, View.ALPHA, AppConstants.MIN_SCALE, AppConstants.DEFAULT_SCALE));

            // The triangle, the name and the edit arrow are shown when the fade-in starts, so they
            // appear while the width is still growing.
            alphaDelaySet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    setSwitchTriangleVisible(true);
                    profileNameView.setVisibility(View.VISIBLE);
                    setEditPaymentMethodArrowVisibility(View.VISIBLE);
                }
            });

            alphaDelaySet.setDuration(200);

            AnimatorSet lastSet = new AnimatorSet();
            lastSet.playTogether(animationSet, alphaDelaySet);
            // End and cancel both run finishExpand, which restores wrap-content sizing and may
            // schedule the auto-collapse.
            lastSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    finishExpand(ToolbarProfilePaymentView.this);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    finishExpand(ToolbarProfilePaymentView.this);
                }
            });

            lastSet.start();
        } else {
            LOG.debug("expandProfileView, without animation");
            applyExpandedLayout();
            setVisibility(View.VISIBLE);
        }

        // From here the view counts as expanded: its children take clicks again, and removing the
        // container listener stops taps from calling expandProfile.
        editable = true;

        setProfileSelectionClickable(true);

        paymentMethodView.setClickable(true);

        animatedContainer.setOnClickListener(null);
    }
}
