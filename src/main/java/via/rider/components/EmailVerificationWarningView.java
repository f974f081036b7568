/*
 * A card that shows an email-not-verified warning with an attention icon, a refresh button and a
 * message. Setup inflates the content, builds the transitions, then measures the card at screen
 * size while everything is still visible. It pins the content height to that result before hiding
 * the text and refresh icon, so the card keeps its full height. The transition chain fades the
 * refresh icon first, then fades and resizes together, and when that stage ends or is cancelled
 * the attention icon shakes. Callers supply the message text and the refresh click handling.
 */
package via.rider.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionSet;

import hinwech.neumunster.R;

public class EmailVerificationWarningView extends CardView {

    private TextView verificationText;
    private ImageView refreshIcon;
    private ImageView attentionIcon;
    private ConstraintLayout contentLayout;
    private int width;
    private TransitionSet transitionSet;
    private int collapsedWidth;

    public EmailVerificationWarningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.email_not_verified_component, this, true);
        setElevation(getResources().getDimension(R.dimen.view_default_elevation));
        setRadius(getResources().getDimensionPixelSize(R.dimen.view_default_radius));
        createTransitions();
        contentLayout = findViewById(R.id.rlContent);
        verificationText = findViewById(R.id.tvEmailVerification);
        refreshIcon = findViewById(R.id.ivRefresh);
        attentionIcon = findViewById(R.id.ivAttention);
        width = getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelOffset(R.dimen.margin_left_ab_style) * 2;

        // AT_MOST specs with the display size let the card take its natural size with the text
        // still visible, so the measured height is the expanded height.
        measure(View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.AT_MOST));

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        // Fixing the height here keeps the content from shrinking when the text and icon are
        // hidden below.
        params.height = getMeasuredHeight();
        contentLayout.setLayoutParams(params);

        refreshIcon.setVisibility(GONE);
        verificationText.setVisibility(GONE);
        collapsedWidth = getResources().getDimensionPixelOffset(R.dimen.email_verification_warning_collapsed_width);
    }

    public void setEmailVerificationWarningText(String stringToSet) {
        verificationText.setText(stringToSet);
    }

    private void createTransitions() {
        TransitionSet set = new TransitionSet();
        Transition fade = new Fade();
        // Inside this set the fade starts 100 ms in and lasts 300 ms, while the bounds change
        // lasts 500 ms; both start together.
        fade.setDuration(300);
        fade.setStartDelay(100);
        Transition changeBounds = new ChangeBounds();
        changeBounds.setDuration(500);
        set.addTransition(fade);
        set.addTransition(changeBounds);
        set.setOrdering(TransitionSet.ORDERING_TOGETHER);

        // The shake follows both the end and the cancellation of the inner set, so an interrupted
        // transition still draws attention.
        set.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionEnd(@NonNull Transition transition) {
                super.onTransitionEnd(transition);
                startShakeAnimation();
            }

            @Override
            public void onTransitionCancel(@NonNull Transition transition) {
                super.onTransitionCancel(transition);
                startShakeAnimation();
            }
        });

        transitionSet = new TransitionSet();
        Fade refreshIconFade = new Fade();
        refreshIconFade.setDuration(300);
        refreshIconFade.removeTarget(refreshIcon);
        transitionSet.addTransition(refreshIconFade);
        transitionSet.addTransition(set);
        // Sequential ordering plays the 300 ms refresh-icon fade before the inner set begins.
        transitionSet.setOrdering(TransitionSet.ORDERING_SEQUENTIAL);
    }

    private void startShakeAnimation() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(attentionIcon, "rotation", -30, 30).setDuration(100);
        // Five repeats in reverse mode give six 100 ms sweeps, about 600 ms, alternating between
        // -30 and 30 degrees; the last sweep ends at -30, which is why rotation is reset to 0 when
        // it finishes.
        animator.setRepeatCount(5);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                attentionIcon.setRotation(0);
            }
        });
        animator.start();
    }

    public void setRefreshEmailClickListener(View.OnClickListener clickListener) {
        refreshIcon.setOnClickListener(clickListener);
    }

    public void setRefreshEmailVerificationButtonEnabled(boolean enabled) {
        // A disabled icon stays visible, but its click listener is not called.
        refreshIcon.setEnabled(enabled);
    }
}
