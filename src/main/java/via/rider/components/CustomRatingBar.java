/*
 * A five-star rating input whose stars are image views inflated from custom_rating_bar. It keeps a
 * rating from 0 to 5, an optional read-only mode and a choice of two drawable variants. A tap maps
 * the star's id to a value and goes through setRate, which redraws with applyRating and notifies
 * the listener only when the value changes. createRatingAnimation marks the selected stars the
 * same way but fades the others with alpha animators, and returns the set for the caller to start.
 * The bar's content description is always updated before any star, because each star's description
 * embeds it.
 */
package via.rider.components;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;

import hinwech.neumunster.R;

import via.rider.AppConstants;
import via.rider.AttributeIds;
import via.rider.infra.utils.AccessibilityUtils;

public class CustomRatingBar extends LinearLayout {

    private ImageView starOne, starTwo, starThree, starFour, starFive;
    /**
     * A single listener; setting a new one replaces the old, and null means no notification.
     */
    private OnRatingChangeListener listener;

    /**
     * Values 0 to 5 drive the star layout; other values match no case in applyRating or
     * createRatingAnimation.
     */
    private int rating = 0;
    /**
     * 1 selects the _st drawables; any other value uses the default ones.
     */
    private int imageVariant = 0;
    private boolean isReadOnly = false;

    /**
     * One listener shared by all five stars; onStarClicked tells them apart by view id.
     */
    private final OnClickListener starClickListener = view -> {
        onStarClicked(view);
    };

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attributeArray = this.getContext().obtainStyledAttributes(attrs, AttributeIds.attrSetLowerU0);

            imageVariant = attributeArray.getInteger(2, 0);
            isReadOnly = attributeArray.getBoolean(0, false);
            // The rating attribute is only stored and spoken here; the stars keep their layout
            // images until applyRating or an animation runs.
            rating = attributeArray.getInteger(1, 0);

            attributeArray.recycle();
        }

        inflate(getContext(), R.layout.custom_rating_bar, this);

        starOne = findViewById(R.id.ivRateOne);
        starTwo = findViewById(R.id.ivRateTwo);
        starThree = findViewById(R.id.ivRateThree);
        starFour = findViewById(R.id.ivRateFour);
        starFive = findViewById(R.id.ivRateFive);

        starOne.setOnClickListener(starClickListener);
        starTwo.setOnClickListener(starClickListener);
        starThree.setOnClickListener(starClickListener);
        starFour.setOnClickListener(starClickListener);
        starFive.setOnClickListener(starClickListener);

        // The initial description reflects the attribute rating, or 0 stars when there are no
        // attributes.
        updateContentDescription();
    }

    private void onStarClicked(View view) {
        // Taps are ignored while read-only, with no rating change and no announcement.
        if (isReadOnly) return;

        switch (view.getId()) {
            case R.id.ivRateOne:
                setRate(1);
                break;
            case R.id.ivRateTwo:
                setRate(2);
                break;
            case R.id.ivRateThree:
                setRate(3);
                break;
            case R.id.ivRateFour:
                setRate(4);
                break;
            case R.id.ivRateFive:
                setRate(5);
                break;
        }

        // Announced even when the rating did not change, reading the bar's updated description.
        announceForAccessibility(getContentDescription());
    }

    private void updateContentDescription() {
        // The singular string is used only for exactly one star; 0 and 2 to 5 use the plural.
        if (rating == 1) this.setContentDescription(getResources().getString(R.string.talkback_overall_rating_star, rating));
        else this.setContentDescription(getResources().getString(R.string.talkback_overall_rating_stars, rating));
    }

    /**
     * Resets one star to unselected and enabled; in read-only mode, unselected stars are set to
     * GONE.
     */
    private void updateStar(ImageView imageView) {
        imageView.setImageResource(getUnselectedStarRes(imageVariant));
        imageView.setVisibility(isReadOnly == true ? View.GONE : View.VISIBLE);
        imageView.setEnabled(true);
        setStarContentDescription(imageView);
    }

    private ObjectAnimator createStarAnimator(ImageView imageView) {
        // Alpha runs from DEFAULT_SCALE to MIN_SCALE when entering read-only mode, and in reverse
        // when leaving it.
        Float fromValue = isReadOnly ? AppConstants.DEFAULT_SCALE : AppConstants.MIN_SCALE;
        Float toValue = isReadOnly ? AppConstants.MIN_SCALE : AppConstants.DEFAULT_SCALE;
        ObjectAnimator starAnimator = ObjectAnimator.ofFloat(imageView, "alpha", fromValue, toValue);

        starAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The drawable switches to unselected as the fade starts, so the fading star shows
                // as empty.
                imageView.setImageResource(getUnselectedStarRes(imageVariant));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // End and cancel both pin the final alpha, so a cancelled set never leaves a star
                // half faded.
                imageView.setAlpha(isReadOnly ? AppConstants.MIN_SCALE : AppConstants.DEFAULT_SCALE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                imageView.setAlpha(isReadOnly ? AppConstants.MIN_SCALE : AppConstants.DEFAULT_SCALE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        return starAnimator;
    }

    private void setStarSelected(ImageView imageView, int selectedResId) {
        setStarImage(imageView, selectedResId, true);
    }

    /**
     * starEnabled is false for the highest selected star, disabling it so tapping the current
     * rating again does nothing.
     */
    private void setStarImage(ImageView imageView, int selectedResId, boolean starEnabled) {
        imageView.setImageResource(selectedResId);
        imageView.setVisibility(VISIBLE);
        imageView.setEnabled(starEnabled);
        setStarContentDescription(imageView);
    }

    private void applyRating(int rating) {
        int selectedResId = getSelectedStarRes(this.imageVariant);
        // Stored and spoken before the stars are updated, since each star's description embeds the
        // bar's description.
        this.rating = rating;
        updateContentDescription();

        // Stars up to the rating are selected with the top one disabled, and the rest are reset;
        // e.g. 3 selects stars one to three, disables three and resets four and five.
        switch (rating) {
            case 5:
                setStarSelected(starOne, selectedResId);
                setStarSelected(starTwo, selectedResId);
                setStarSelected(starThree, selectedResId);
                setStarSelected(starFour, selectedResId);
                setStarImage(starFive, selectedResId, false);
                break;
            case 4:
                setStarSelected(starOne, selectedResId);
                setStarSelected(starTwo, selectedResId);
                setStarSelected(starThree, selectedResId);
                setStarImage(starFour, selectedResId, false);
                updateStar(starFive);
                break;
            case 3:
                setStarSelected(starOne, selectedResId);
                setStarSelected(starTwo, selectedResId);
                setStarImage(starThree, selectedResId, false);
                updateStar(starFour);
                updateStar(starFive);
                break;
            case 2:
                setStarSelected(starOne, selectedResId);
                setStarImage(starTwo, selectedResId, false);
                updateStar(starThree);
                updateStar(starFour);
                updateStar(starFive);
                break;
            case 1:
                setStarImage(starOne, selectedResId, false);
                updateStar(starTwo);
                updateStar(starThree);
                updateStar(starFour);
                updateStar(starFive);
                break;
            case 0:
                updateStar(starOne);
                updateStar(starTwo);
                updateStar(starThree);
                updateStar(starFour);
                updateStar(starFive);
                break;
        }
    }

    /**
     * Selects stars like applyRating, but fades the unselected stars instead of resetting them;
     * rating and description change at once, while the fades run only after the caller starts the
     * returned set.
     */
    private AnimatorSet createRatingAnimation(int rating) {
        int selectedResId = getSelectedStarRes(this.imageVariant);
        this.rating = rating;
        updateContentDescription();

        AnimatorSet animatorSet = new AnimatorSet();
        // A duration set on the AnimatorSet overrides each child's, so every fade lasts 500 ms.
        animatorSet.setDuration(500);

        switch (rating) {
            // At five stars there is nothing to fade, so the returned set is empty.
            case 5:
                setStarSelected(starOne, selectedResId);
                setStarSelected(starTwo, selectedResId);
                setStarSelected(starThree, selectedResId);
                setStarSelected(starFour, selectedResId);
                setStarImage(starFive, selectedResId, false);
                break;
            case 4:
                setStarSelected(starOne, selectedResId);
                setStarSelected(starTwo, selectedResId);
                setStarSelected(starThree, selectedResId);
                setStarImage(starFour, selectedResId, false);
                animatorSet.playTogether(createStarAnimator(starFive));
                break;
            case 3:
                setStarSelected(starOne, selectedResId);
                setStarSelected(starTwo, selectedResId);
                setStarImage(starThree, selectedResId, false);
                animatorSet.playTogether(createStarAnimator(starFour), createStarAnimator(starFive));
                break;
            case 2:
                setStarSelected(starOne, selectedResId);
                setStarImage(starTwo, selectedResId, false);
                animatorSet.playTogether(createStarAnimator(starThree), createStarAnimator(starFour), createStarAnimator(starFive));
                break;
            case 1:
                setStarImage(starOne, selectedResId, false);
                animatorSet.playTogether(createStarAnimator(starTwo), createStarAnimator(starThree), createStarAnimator(starFour), createStarAnimator(starFive));
                break;
            case 0:
                animatorSet.playTogether(createStarAnimator(starOne), createStarAnimator(starTwo), createStarAnimator(starThree), createStarAnimator(starFour), createStarAnimator(starFive));
                break;
        }

        return animatorSet;
    }

    private void setStarContentDescription(ImageView imageView) {
        try {
            // The tag carries the star's position; a missing or non-numeric tag throws here, the
            // exception is swallowed and the description stays as it was.
            int tag = Integer.parseInt(String.valueOf(imageView.getTag()));
            if (tag > 0) {
                if (tag == 1)
                    imageView.setContentDescription(getResources().getString(R.string.talkback_tap_to_rate_star, tag, this.getContentDescription()));
                else
                    imageView.setContentDescription(getResources().getString(R.string.talkback_tap_to_rate_stars, tag, this.getContentDescription()));

                AccessibilityUtils.changeTalkBackActionClickAndClassNameToButton(null, imageView);
            }
        } catch (Exception ignored) {
        }
    }

    @DrawableRes
    protected int getUnselectedStarRes(int imageVariant) {
        switch (imageVariant) {
            case 1:
                return R.drawable.ic_feedback_star_unselected_st;
            default:
                return R.drawable.ic_feedback_star_unselected;
        }
    }

    @DrawableRes
    protected int getSelectedStarRes(int imageVariant) {
        switch (imageVariant) {
            case 1:
                return R.drawable.ic_feedback_star_selected_st;
            default:
                return R.drawable.ic_feedback_star_selected;
        }
    }

    public AnimatorSet setReadOnlyAnimated(boolean isReadOnly) {
        // The mode is set first, because createStarAnimator reads it to choose the fade direction.
        this.isReadOnly = isReadOnly;
        return createRatingAnimation(rating);
    }

    public int getRating() {
        return rating;
    }

    public void refresh() {
        // Returns to the default drawables and redraws the current rating without notifying the
        // listener.
        imageVariant = 0;
        applyRating(getRating());
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    public void setRate(int rating) {
        // Setting the same value does nothing, so the listener fires only on real changes;
        // out-of-range values are stored and reported but change no star.
        boolean changed = (this.rating != rating);
        if (changed) {
            applyRating(rating);
            if (listener != null) listener.onRatingChanged(this.rating);
        }
    }

    public interface OnRatingChangeListener {
        void onRatingChanged(int rating);
    }
}
