/*
 * Draws one slot of a verification code: a character in an inner edit text, an underline that
 * slides in from the left and out again, and a cursor view that blinks while the slot is next to
 * be filled. The owning view drives it from outside through setCharacter, showUnderline,
 * hideUnderline, setCursorVisible and clearState. The two animator fields link the slide
 * animations, so a slide-in can cancel a slide-out that is still running.
 */
package via.rider.components.verification;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import hinwech.neumunster.R;

import via.rider.AppConstants;
import via.rider.infra.logging.ViaLogger;

public class VerificationCodeElement extends LinearLayout {

    private static final ViaLogger logger = ViaLogger.getLogger(VerificationCodeElement.class);

    private View progressUnderline;
    private View blinkingCursor;
    private VerificationCodeEditText characterView;
    /**
     * Set through setPosition. The constructor's position argument is used only for the character
     * view's tag.
     */
    private int position = 0;

    /**
     * Last slide-in started; clearState drops this reference.
     */
    private ObjectAnimator animator;
    /**
     * Most recent slide-out, kept so that slideIn can cancel it.
     */
    private ObjectAnimator slideOutAnimator;

    public VerificationCodeElement(Context context, int position) {
        this(context, null, position);
    }

    public VerificationCodeElement(Context context, @Nullable AttributeSet attrs, int position) {
        this(context, attrs, 0, position);
    }

    public VerificationCodeElement(Context context, @Nullable AttributeSet attrs, int defStyle, int position) {
        this(context, attrs, defStyle, 0, position);
    }

    public VerificationCodeElement(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int position) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, R.layout.input_code_element, this);
        progressUnderline = findViewById(R.id.codeProgressUnderline);
        characterView = findViewById(R.id.tvCodeCharacter);
        blinkingCursor = findViewById(R.id.blinkingCursor);
        blinkingCursor.setVisibility(View.GONE);
        characterView.setTag("autoEtCodeChar_"+position);
        // Reports this element as enabled to accessibility services, whatever its actual enabled
        // state.
        ViewCompat.setAccessibilityDelegate(this, new AccessibilityDelegateCompat(){
            @Override
            public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setEnabled(true);
            }
        });
    }

    /**
     * Cancelling a slide-out also fires its end listener, which sets the underline GONE, so the
     * check below then starts a fresh slide-in. An underline that is already visible is left
     * alone. With a width of 120, x moves from -120 to 0 over 100 ms, and the view becomes visible
     * when the animation starts.
     */
    private void slideIn(View underline, int viewWidth) {
        if (slideOutAnimator != null) {
            slideOutAnimator.cancel();
        }
        if (underline.getVisibility() != View.VISIBLE) {
            animator = ObjectAnimator.ofFloat(underline, "x", -viewWidth, 0).
                    setDuration(100);
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    logger.debug("SMSVerification: onAnimationStart()");
                    underline.setVisibility(View.VISIBLE);
                }
            });
            animator.start();
        }
    }

    /**
     * Only a visible underline slides out: x goes from 0 to minus the width over 100 ms, and the
     * view becomes GONE when the animation ends or is cancelled.
     */
    private void slideOut(View underline, int viewWidth) {
        if (underline.getVisibility() == View.VISIBLE) {
            ObjectAnimator resetAnimator = ObjectAnimator.ofFloat(underline, "x", 0, -viewWidth).setDuration(100);
            resetAnimator.setInterpolator(new LinearInterpolator());
            resetAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    logger.debug("SMSVerification: onAnimationStart()");
                    underline.setVisibility(View.GONE);
                }
            });
            slideOutAnimator = resetAnimator;
            resetAnimator.start();
        }
    }

    /**
     * Builds a new animation on each call. It waits 200 ms, fades between the two AppConstants
     * alpha values over 300 ms, and reverses forever until cleared.
     */
    private Animation getBlinkAnimation() {
        Animation blinking = new AlphaAnimation(AppConstants.MIN_SCALE, AppConstants.DEFAULT_SCALE);
        blinking.setDuration(300);
        blinking.setStartOffset(200);
        blinking.setRepeatMode(Animation.REVERSE);
        blinking.setRepeatCount(Animation.INFINITE);
        return blinking;
    }

    public void showUnderline() {
        // Before layout the width is 0, so 350 pixels is used as the slide distance.
        slideIn(progressUnderline, getWidth() == 0 ? 350 : getWidth());
    }

    public void hideUnderline() {
        slideOut(progressUnderline, getWidth() == 0 ? 350 : getWidth());
    }

    /**
     * The character is emptied in both cases. The flag only decides whether the underline is set
     * GONE (true) or VISIBLE (false), directly and without animation.
     */
    public void clearState(boolean clearCharacter) {
        setCharacter("");
        animator = null;
        progressUnderline.setVisibility(clearCharacter ? View.GONE : View.VISIBLE);
    }

    public void setCursorVisible(boolean visible) {
        characterView.setText(characterView.getText());
        characterView.setSelection(characterView.getText().length());

        if (visible) {
            blinkingCursor.setVisibility(View.VISIBLE);
            blinkingCursor.startAnimation(getBlinkAnimation());
        } else {
            // Stops and removes the blink so that a hidden cursor does not keep animating.
            if (blinkingCursor.getAnimation() != null) {
                blinkingCursor.getAnimation().cancel();
            }
            blinkingCursor.clearAnimation();
            blinkingCursor.setVisibility(View.GONE);
        }
    }

    public String getCharacter() {
        return characterView.getText().toString();
    }

    public int getPosition() {
        return position;
    }

    public void setCharacter(String character) {
        characterView.setText(character);
    }

    /**
     * Puts the description on the character view, not on this layout, so the spoken label sits on
     * the field that holds the character.
     */
    @Override
    public void setContentDescription(CharSequence contentDescription) {
        characterView.setContentDescription(contentDescription);
    }

    /**
     * Uses the same input-type flags as the owning view's hidden field.
     */
    public void setIsNumeric(boolean isNumeric) {
        characterView.setInputType(isNumeric ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
