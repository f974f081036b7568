/*
 * A FrameLayout that inflates a circle and a phone icon and plays feedback on each touch-down: the
 * circle pulses and the icon shakes. Two flags are set when an animation starts and cleared in its
 * end listener. They stop a new touch from restarting an animation that is still running. The
 * touch listener returns false, so the event still reaches the view's own handling, such as
 * clicks.
 */
package via.rider.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import hinwech.neumunster.R;

public class CallDriverView extends FrameLayout {

  private ImageView phoneIcon;
  private View circleView;

  private boolean iconAnimating;
  private boolean circleAnimating;

  public CallDriverView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  private void animateCircle() {
    if (!circleAnimating) {
      // Scales toward 1.1 over 400 ms, and one REVERSE repeat brings it back, about 800 ms in all.
      ObjectAnimator anim1 = ObjectAnimator.ofPropertyValuesHolder(circleView,
              PropertyValuesHolder.ofFloat("scaleX", 1.1f),
              PropertyValuesHolder.ofFloat("scaleY", 1.1f));
      anim1.setDuration(400);
      anim1.setRepeatMode(ObjectAnimator.REVERSE);
      anim1.setRepeatCount(1);
      anim1.start();
      anim1.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          // Cleared only on end, so touches during the pulse are ignored for the circle.
          circleAnimating = false;
        }
      });
      circleAnimating = true;
    }
  }

  private void animateIcon() {
    if (!iconAnimating) {
      // A 1 ms step jumps the icon to +4 px, and its end listener then starts the shake.
      ObjectAnimator animBase = ObjectAnimator.ofPropertyValuesHolder(phoneIcon,
          PropertyValuesHolder.ofFloat("translationX", 4f));
      animBase.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          ObjectAnimator animBase2 = ObjectAnimator.ofPropertyValuesHolder(phoneIcon,
              PropertyValuesHolder.ofFloat("translationX", -4f));
          // Each pass moves between +4 and -4 in 100 ms. Eight reverse repeats give nine passes,
          // about 900 ms, ending at -4, so the next shake starts by jumping back to +4.
          animBase2.setDuration(100);
          animBase2.setRepeatCount(8);
          animBase2.setRepeatMode(ObjectAnimator.REVERSE);
          animBase2.start();
          animBase2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              super.onAnimationEnd(animation);
              // The flag clears only after the shake, not after the first step, so overlapping
              // shakes cannot start.
              iconAnimating = false;
            }
          });
        }
      });
      animBase.setDuration(1);
      animBase.start();
      iconAnimating = true;
    }
  }

  private void initViews() {
    inflate(getContext(), R.layout.call_driver_view, this);
    circleView = findViewById(R.id.call_driver_circle);
    phoneIcon = findViewById(R.id.call_driver_phone_icon);
    setOnTouchListener((view, motionEvent) -> {
      if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
        animateCircle();
        animateIcon();
      }
      return false;
    });
  }
}
