/*
 * A support sheet on the ride history details screen that lists one tappable row per support
 * action and animates in and out. setSupportActions rebuilds the rows, measures the list's natural
 * height and starts animateShow, which fades the sheet in while the list grows from 1 px to that
 * height. Tapping the container runs animateHide, which fades the sheet out while the list
 * shrinks, then hides the sheet. The animating flag is set when either animation starts and
 * cleared when its fade ends, so a tap cannot start a hide partway through an animation.
 */
package via.rider.components.support;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import hinwech.neumunster.R;

import java.util.List;

import via.rider.AppConstants;
import via.rider.components.ButtonClickListener;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.infra.logging.ViaLogger;
import via.statemachine.utils.ActionCallback;

public class HistoryDetailsSupportBottomSheet extends RelativeLayout {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(HistoryDetailsSupportBottomSheet.class);
    private static final Long SHOW_DURATION_MS = 300L;
    private static final Long HIDE_DURATION_MS = 200L;

    /**
     * The list's natural height, measured in setSupportActions. Both animations scale it by the
     * elapsed fraction, so it must be measured before either one runs.
     */
    private int optionsListHeight;
    private View containerView;
    private LinearLayout optionsList;
    private boolean animating;

    public HistoryDetailsSupportBottomSheet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HistoryDetailsSupportBottomSheet(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public HistoryDetailsSupportBottomSheet(Context context,
                                            AttributeSet attrs,
                                            int defStyleAttr,
                                            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // inflate layout resource
        inflate(context, R.layout.history_details_bottom_sheet, this);
        containerView = findViewById(R.id.llHistoryDetailsBottomSheetContainer);
        containerView.setOnClickListener(this::onContainerClick);
        optionsList = findViewById(R.id.llHistoryDetailsBottomSheetOptionsList);
    }

    /**
     * Taps are ignored while the sheet is hidden or an animation is running, so repeated taps
     * cannot stack hide animations.
     */
    private void onContainerClick(View v) {
        if (isVisibleAndNotAnimating()) {
            animateHide();
        }
    }

    public boolean isVisibleAndNotAnimating() {
        return getVisibility() == VISIBLE && !animating;
    }

    public void clearOptions(){
        optionsList.removeAllViews();
    }

    public void animateHide() {
        animating = true;
        //animate the options
        ObjectAnimator heightObjectAnimator = ObjectAnimator.ofFloat(this, ALPHA, AppConstants.DEFAULT_SCALE, AppConstants.MIN_SCALE).setDuration(HIDE_DURATION_MS);
        heightObjectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                HistoryDetailsSupportBottomSheet.this.setVisibility(GONE);
                animating = false;
            }
        });

        Animation optionsAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the list is hidden instead of being set to zero height.
                // Before that the height falls linearly: a 300 px list at interpolatedTime 0.5
                // becomes 300 - 150 = 150 px.
                if (interpolatedTime == 1) {
                    optionsList.setVisibility(GONE);
                } else {
                    optionsList.getLayoutParams().height = optionsListHeight - (int) (optionsListHeight * interpolatedTime);
                    optionsList.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        optionsAnimation.setDuration(HIDE_DURATION_MS);
        // actually start the animations
        heightObjectAnimator.start();
        optionsList.startAnimation(optionsAnimation);
    }


    /**
     * Fades the sheet in and expands the options list to its measured height.
     */
    public void animateShow() {
        animating = true;
        //animate the options
        ObjectAnimator heightObjectAnimator = ObjectAnimator.ofFloat(this, ALPHA, AppConstants.MIN_SCALE, AppConstants.DEFAULT_SCALE).setDuration(SHOW_DURATION_MS);
        heightObjectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is set when the fade starts, so the sheet becomes visible as its
                // alpha begins to rise from MIN_SCALE.
                HistoryDetailsSupportBottomSheet.this.setVisibility(VISIBLE);
            }
        });
        // The list is collapsed to 1 px before it is made visible, so the first layout pass does
        // not draw it at its earlier WRAP_CONTENT height.
        optionsList.getLayoutParams().height = 1;
        optionsList.setVisibility(VISIBLE);
        Animation optionsAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame switches to WRAP_CONTENT, so the list can follow later content
                // changes instead of staying at the measured pixel height. During the animation a
                // 300 px list at 0.4 is 120 px.
                optionsList.getLayoutParams().height = interpolatedTime == 1 ? LayoutParams.WRAP_CONTENT
                        : (int) (optionsListHeight * interpolatedTime);
                optionsList.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        optionsAnimation.setDuration(SHOW_DURATION_MS);
        // actually start the animations
        heightObjectAnimator.start();
        optionsList.startAnimation(optionsAnimation);
    }

    public void setSupportActions(List<SupportAction> supportActions, final ActionCallback<SupportAction> actionCallback) {
        clearOptions();
        for(int i = 0; i < supportActions.size(); i++){
            HistoryDetailsSupportElement supportElement = new HistoryDetailsSupportElement(getContext());
            final SupportAction action =supportActions.get(i);
            supportElement.setTitle(action.getItemTitle());
            supportElement.setOnClickListener(new ButtonClickListener() {
                @Override
                public void onButtonClick(View v) {
                    // The null check runs on each click, so a null callback gives rows that do
                    // nothing when tapped.
                    if(actionCallback != null){
                        actionCallback.call(action);
                    }
                }
            });
            // Every row except the last shows a bottom divider: with three actions, rows 0 and 1
            // get one and row 2 does not.
            supportElement.setBottomDividerVisible(i < supportActions.size() - 1);
            supportElement.setTag(action.getActionId());
            optionsList.addView(supportElement);
        }
        // UNSPECIFIED specs let the list report its full natural height for the expand animation,
        // whatever the sheet's current size. An empty action list is still measured, and the sheet
        // is still shown.
        optionsList.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        optionsListHeight = optionsList.getMeasuredHeight();
        animateShow();
    }
}
