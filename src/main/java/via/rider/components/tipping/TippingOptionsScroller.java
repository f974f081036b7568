/*
 * Shows a horizontal strip of tip choices, driven by a SortedList of TippingObject whose batched
 * callback creates, rebinds and removes TippingOptionView children in the options container.
 * Clicking a regular option selects it and notifies the TippingSelectionListener. Clicking the
 * custom option in the last slot grows spacers around it to centre it, then widens and fades in an
 * input container where the user types an amount. Closing the input (OK, back, the IME done action
 * or submitCustomTip) may first ask for confirmation above 1000 cents, then stores the amount in
 * cents, hides the input and collapses the option again. selectedPosition and the expanded flag of
 * the custom option view are the shared state these steps read.
 */
package via.rider.components.tipping;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.SortedList;

import hinwech.neumunster.R;

import java.util.List;

import via.rider.Constants;
import via.rider.ViaRiderApplication;
import via.rider.components.CustomHorizontalScrollView;
import via.rider.components.CustomTextView;
import via.rider.components.TextWatcherAdapter;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.ride.TippingObject;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.interfaces.TippingSelectionListener;
import via.rider.interfaces.CustomTipAnimationListener;
import via.rider.managers.TippingManager;
import via.rider.util.NumberFormatUtils;
import via.rider.util.DialogUtils;
import via.statemachine.utils.ActionCallback;

/**
 * Inflates its own layout in init, so callers only supply options, currency, listeners and an
 * optional parent activity; without a parent activity the large-tip confirmation dialog is
 * skipped.
 */
public class TippingOptionsScroller extends LinearLayout implements View.OnClickListener {
    private static final ViaLogger LOGGER = ViaLogger.getLogger(TippingOptionsScroller.class);
    /**
     * Length of the spacer animation that centres the custom option; the collapse runs the same
     * length in reverse.
     */
    private static final Long EXPAND_ANIMATION_DURATION = 400L;
    /**
     * Length of the width animation of the custom tip container; it is also the delay before the
     * keyboard is forced open and before the hide animation starts after closing.
     */
    private static final Long CUSTOM_TIP_ANIMATION_DURATION = 200L;
    /**
     * Fade length of the custom tip container; on hide the fade starts 150 ms into the 200 ms
     * width animation so both end together, and on expand it delays the spacer animation.
     */
    private static final Long ALPHA_ANIMATION_DURATION = 50L;
    /**
     * Built once when the class loads, using the application instance, so that instance must exist
     * before this class is first used; getSelectedTextColorResId returns it for both text lines.
     */
    protected static final ColorStateList DEFAULT_TEXT_COLORS = new ColorStateList(new int[][] {new int[] {16842919}, new int[] {16842913}, new int[0]}, new int[] {-1, -1, ContextCompat.getColor(ViaRiderApplication.getInstance().getApplicationContext(), R.color.tipping_option_default_text_color)});
    private static final ColorStateList ST_SELECTED_TEXT_COLORS = new ColorStateList(new int[][] {new int[] {16842919}, new int[] {16842913}, new int[0]}, new int[] {ContextCompat.getColor(ViaRiderApplication.getInstance().getApplicationContext(), R.color.tipping_st_selected_color), ContextCompat.getColor(ViaRiderApplication.getInstance().getApplicationContext(), R.color.tipping_st_selected_color), ContextCompat.getColor(ViaRiderApplication.getInstance().getApplicationContext(), R.color.tipping_option_default_text_color)});
    private CustomHorizontalScrollView scrollView;
    private LinearLayout optionsContainer;
    private View touchCatcher;
    private RelativeLayout customTipContainer;
    private View closeCustomTipButton;
    private CustomTextView closeCustomTipButtonText;
    private CustomTipEditText customTipEditText;
    private CustomTextView currencyTextView;
    private View customTipOkButton;
    /**
     * Upper bound for optionSize; setMaxTippingOptionSize can replace it.
     */
    private int maxOptionSize;
    private int defaultItemMargin;
    private int smallItemMargin;
    private String currency;
    private Activity parentActivity;
    private TippingSelectionListener tippingSelectionListener = null;
    private CustomTipAnimationListener customTipAnimationListener = null;
    private boolean allowDynamicOptionsSize = true;
    /**
     * Assigns the same dimension to optionSize and maxOptionSize; updateOptionsSize may later
     * shrink optionSize, and the animations use it as the collapsed width of the custom option.
     */
    private int optionSize = this.maxOptionSize = ViaRiderApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.tipping_option_size);
    private RideSupplier rideSupplier = RideSupplier.VIA;
    /**
     * Integer.MIN_VALUE marks no selection; getSelectedTip treats any negative value the same way.
     */
    private int selectedPosition = Integer.MIN_VALUE;
    private Integer selectedAmount = null;
    /**
     * While false, setProgressBarVisibility does nothing, so selections never show a spinner or
     * the touch catcher.
     */
    private boolean progressBarEnabled = false;
    /**
     * Collects SortedList events and delivers them in batches; setTippingOptions calls
     * dispatchLastEvent at the end so the last pending event reaches the views.
     */
    private SortedList.BatchedCallback batchedCallback = new SortedList.BatchedCallback(new SortedList.Callback<TippingObject>() {
        @Override
        public void onInserted(int position, int count) {
            TippingOptionsScroller.LOGGER.debug("Tipping: onInserted(pos: " + position + ", count: " + count + ")");
            // A view is appended only when the container has fewer children than the index; an
            // existing view at that index is just rebound by updateItem.
            for (int index = position; index < position + count; index++) {
                // Create a new option view only when there is none yet for this position
                if (TippingOptionsScroller.this.optionsContainer.getChildCount() <= index) {
                    // Width wraps content, height is fixed to the option size dimension, and
                    // weight 1 shares spare width among the options.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, TippingOptionsScroller.this.getResources().getDimensionPixelSize(R.dimen.tipping_option_size));
                    layoutParams.weight = 1.0f;
                    TippingOptionView tippingOptionView = new TippingOptionView(TippingOptionsScroller.this.getContext());
                    tippingOptionView.setLayoutParams(layoutParams);
                    TippingOptionsScroller.this.optionsContainer.addView(tippingOptionView);
                }
                TippingOptionsScroller.this.updateItem(index);
            }
        }

        @Override
        public void onRemoved(int position, int count) {
            TippingOptionsScroller.LOGGER.debug("Tipping: onRemoved(pos: " + position + ", count: " + count + ")");
            // Removing at the same index count times drops a contiguous block, because each
            // removal shifts the next view down into that index; the bound check stops once the
            // container runs out of views.
            for (int index = position; index < position + count; index++) {
                if (position < TippingOptionsScroller.this.optionsContainer.getChildCount()) {
                    TippingOptionsScroller.this.optionsContainer.removeViewAt(position);
                }
            }
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            TippingOptionsScroller.LOGGER.debug("Tipping: onInserted(from: " + fromPosition + ", to: " + toPosition + ")");
            // Only the two end positions are rebound; views between them keep their current
            // content.
            TippingOptionsScroller.this.updateItem(fromPosition);
            TippingOptionsScroller.this.updateItem(toPosition);
        }

        @Override
        public void onChanged(int position, int count) {
            TippingOptionsScroller.LOGGER.debug("Tipping: onChanged(pos: " + position + ", count: " + count + ")");
            for (int index = position; index < position + count; index++) {
                TippingOptionsScroller.this.updateItem(index);
            }
        }

        @Override
        public int compare(TippingObject tippingObject, TippingObject tippingObject2) {
            return 0;
        }

        @Override
        public boolean areContentsTheSame(TippingObject tippingObject, TippingObject tippingObject2) {
            return tippingObject.equals(tippingObject2);
        }

        @Override
        public boolean areItemsTheSame(TippingObject tippingObject, TippingObject tippingObject2) {
            // Identity and content both use TippingObject.equals.
            return tippingObject.equals(tippingObject2);
        }
    });
    private SortedList<TippingObject> tippingObjects = new SortedList<>(TippingObject.class, this.batchedCallback);

    /**
     * Only the XML constructor exists; init receives zero for both style arguments.
     */
    public TippingOptionsScroller(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet, 0, 0);
    }

    /**
     * Shrinks both spacers from half the leftover width back to zero, reversing expandOptionView;
     * scrolling is re-enabled, the expanded flag cleared and onCustomTipCollapsed run only when
     * the animation ends. Example: width 1000 and optionSize 200 animate each spacer from 400 to 0
     * over 400 ms.
     */
    private void collapseOptionView(@NonNull final TippingOptionView tippingOptionView) {
        ValueAnimator duration = ValueAnimator.ofInt((getWidth() - this.optionSize) / 2, 0).setDuration(EXPAND_ANIMATION_DURATION.longValue());
        duration.addUpdateListener(valueAnimator -> onCollapseAnimationUpdate(tippingOptionView, valueAnimator));
        duration.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                TippingOptionsScroller.this.scrollView.setScrollEnabled(true);
                tippingOptionView.setViewExpanded(false);
                TippingOptionsScroller.this.onCustomTipCollapsed();
            }
        });
        duration.start();
    }

    /**
     * Does nothing when the text does not parse; otherwise selects the custom option and, only
     * when a listener is set, writes the cents into the TippingObject and reports them as the
     * amount with a null position.
     */
    private void applyCustomTipValue(@NonNull TippingOptionView tippingOptionView, @NonNull String str) {
        Integer cents = parseCents(str);
        if (cents != null) {
            this.selectedPosition = tippingOptionView.getPosition();
            updateSelection(tippingOptionView.getPosition(), true);
            if (this.tippingSelectionListener != null) {
                TippingObject tippingObject = getTippingObject(tippingOptionView.getPosition());
                if (tippingObject != null) {
                    tippingObject.setAmount(cents);
                    notifySelection(null, cents, tippingObject);
                }
            }
        }
    }

    /**
     * Converts an amount typed by the user (dot or comma as decimal separator) to cents.
     */
    @Nullable
    private Integer parseCents(@NonNull String str) {
        // Rounds to the nearest cent after the comma swap. Example: "7,25" becomes 7.25, times 100
        // is 725. Text that is not a number returns null; a negative number gives negative cents.
        try {
            return Double.valueOf(Math.round(Double.parseDouble(str.replace(",", ".")) * 100.0d)).intValue();
        } catch (NullPointerException | NumberFormatException exception) {
            LOGGER.debug("Tipping: Unable to convert value = " + str + " to int value");
            return null;
        }
    }

    /**
     * Narrows the container from the full width to optionSize over 200 ms and fades it out during
     * the last 50 ms; once both finish the container is hidden and collapseOptionView starts, so
     * the spacers shrink only after the input is gone.
     */
    private void hideCustomTipInput(@NonNull final TippingOptionView tippingOptionView) {
        AnimatorSet animatorSet = new AnimatorSet();
        Animator duration = ObjectAnimator.ofFloat(this.customTipContainer, View.ALPHA,
                Constants.VISIBLE_ALPHA, Constants.HIDDEN_ALPHA).setDuration(ALPHA_ANIMATION_DURATION.longValue());
        duration.setStartDelay(CUSTOM_TIP_ANIMATION_DURATION.longValue() - ALPHA_ANIMATION_DURATION.longValue());
        ValueAnimator duration2 = ValueAnimator.ofInt(getWidth(), this.optionSize).setDuration(CUSTOM_TIP_ANIMATION_DURATION.longValue());
        duration2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                TippingOptionsScroller.this.onHideCustomTipAnimationUpdate(valueAnimator);
            }
        });
        animatorSet.playTogether(duration, duration2);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                TippingOptionsScroller.this.customTipContainer.setVisibility(8);
                TippingOptionsScroller.this.collapseOptionView(tippingOptionView);
            }
        });
        animatorSet.start();
    }

    /**
     * Marks the view expanded before animating, so onOptionClicked does not start a second
     * expansion while this one runs. Both spacers grow from zero to half the width left beside the
     * option, centring it; at the end scrolling is disabled and the input is shown.
     */
    private void expandOptionView(@NonNull final TippingOptionView tippingOptionView) {
        tippingOptionView.setViewExpanded(true);
        ValueAnimator duration = ValueAnimator.ofInt(0, (getWidth() - this.optionSize) / 2).setDuration(EXPAND_ANIMATION_DURATION.longValue());
        duration.addUpdateListener(valueAnimator -> onExpandAnimationUpdate(tippingOptionView, valueAnimator));
        duration.setStartDelay(ALPHA_ANIMATION_DURATION.longValue());
        duration.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                TippingOptionsScroller.this.scrollView.setScrollEnabled(false);
                TippingOptionsScroller.this.showCustomTipInput(tippingOptionView);
            }
        });
        duration.start();
    }

    /**
     * Widens the container from optionSize to the full width while fading it in; visibility is set
     * at animation start, so isCustomTipOpen reports true from then on.
     */
    private void showCustomTipInput(@NonNull final TippingOptionView tippingOptionView) {
        AnimatorSet animatorSet = new AnimatorSet();
        Animator duration = ObjectAnimator.ofFloat(this.customTipContainer, View.ALPHA,
                Constants.HIDDEN_ALPHA, Constants.VISIBLE_ALPHA).setDuration(ALPHA_ANIMATION_DURATION.longValue());
        ValueAnimator duration2 = ValueAnimator.ofInt(this.optionSize, getWidth()).setDuration(CUSTOM_TIP_ANIMATION_DURATION.longValue());
        duration2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                TippingOptionsScroller.this.onShowCustomTipAnimationUpdate(valueAnimator);
            }
        });
        animatorSet.playTogether(duration, duration2);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                TippingOptionsScroller.this.customTipContainer.setVisibility(0);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Focus and the cursor at the end of any existing text are set once the container
                // is full width; the keyboard is forced open 200 ms later on the main thread.
                TippingOptionsScroller.this.customTipEditText.requestFocus();
                TippingOptionsScroller.this.customTipEditText.setSelection(TippingOptionsScroller.this.customTipEditText.length());
                ActivityUtil.scheduleOnMainThread(() -> forceShowKeyboard(), CUSTOM_TIP_ANIMATION_DURATION.longValue());
                if (TippingOptionsScroller.this.customTipAnimationListener != null) {
                    TippingOptionsScroller.this.customTipAnimationListener.onCustomTipOpened();
                }
            }

            private void forceShowKeyboard() {
                KeyboardUtils.forceShowKeyboard(TippingOptionsScroller.this.customTipEditText, TippingOptionsScroller.this.getContext());
            }
        });
        animatorSet.start();
    }

    @Nullable
    private TippingObject getTippingObject(int position) {
        // Returns null only when the list field is null; otherwise it indexes the SortedList
        // directly.
        SortedList<TippingObject> sortedList = this.tippingObjects;
        if (sortedList == null) {
            return null;
        }
        return (TippingObject) sortedList.get(position);
    }

    private String getStringResource(@StringRes int resId) {
        return getResources().getString(resId);
    }

    private TippingOptionView getOptionView(int position) {
        // Casts the child at that index; LinearLayout returns null for an index past the last
        // child.
        return (TippingOptionView) this.optionsContainer.getChildAt(position);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        // Inflation must come before every findViewById below; the OK button, edit text, currency
        // label and back button are looked up inside the custom tip container.
        View.inflate(getContext(), R.layout.tipping_scroller, this);
        this.defaultItemMargin = context.getResources().getDimensionPixelSize(R.dimen.tipping_item_default_margin);
        this.smallItemMargin = context.getResources().getDimensionPixelSize(R.dimen.tipping_item_small_margin);
        this.scrollView = (CustomHorizontalScrollView) findViewById(R.id.hsvTippingScroller);
        this.scrollView.setSmoothScrollingEnabled(false);
        this.optionsContainer = (LinearLayout) findViewById(R.id.llTippingOptions);
        this.touchCatcher = findViewById(R.id.tippingTouchCatcher);
        // Stays hidden until setProgressBarVisibility shows it.
        this.touchCatcher.setVisibility(8);
        this.customTipContainer = (RelativeLayout) findViewById(R.id.rlCustomTip);
        this.customTipOkButton = this.customTipContainer.findViewById(R.id.customTipOkBtn);
        // The background comes from an overridable hook; setRideSupplier reapplies it.
        this.customTipOkButton.setBackgroundResource(getCustomTipOkBtnBgResId());
        this.customTipOkButton.setOnClickListener(this);
        this.customTipEditText = this.customTipContainer.findViewById(R.id.etCustomTip);
        this.customTipEditText.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.tipping_custom_value_underline_color), PorterDuff.Mode.SRC_IN);
        this.customTipEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                Integer cents = TippingOptionsScroller.this.parseCents(editable.toString());
                // Rechecks on every edit: the OK button shows only for a parsable amount of at
                // least one cent, so zero, negative or unparsable text hides it.
                TippingOptionsScroller.this.customTipOkButton.setVisibility((cents == null || cents.intValue() <= 0) ? 8 : 0);
            }
        });
        this.customTipEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                return TippingOptionsScroller.this.onCustomTipEditorAction(textView, actionId, keyEvent);
            }
        });
        this.currencyTextView = this.customTipContainer.findViewById(R.id.tvCustomTipCurrency);
        this.closeCustomTipButton = this.customTipContainer.findViewById(R.id.llCloseCustomTipBtn);
        this.closeCustomTipButton.setOnClickListener(this);
        this.closeCustomTipButtonText = this.customTipContainer.findViewById(R.id.tvCloseCustomTipBtnText);
    }

    /**
     * Yes in the large-tip dialog: closes the input, applying as requested, and reports true to
     * the callback.
     */
    private void onLargeTipConfirmed(boolean apply, ActionCallback actionCallback, DialogInterface dialogInterface, int which) {
        finishCustomTip(true, apply, actionCallback);
    }

    /**
     * No in the large-tip dialog keeps the input open, reports false to the callback and reopens
     * the keyboard that was hidden before the dialog.
     */
    private void onLargeTipDeclined(boolean apply, ActionCallback actionCallback, DialogInterface dialogInterface, int which) {
        finishCustomTip(false, apply, actionCallback);
        KeyboardUtils.showKeyboard(this.parentActivity);
    }

    private void onCollapseAnimationUpdate(TippingOptionView tippingOptionView, ValueAnimator valueAnimator) {
        updateExpandedSpacing(tippingOptionView, valueAnimator);
    }

    private void onHideCustomTipAnimationUpdate(ValueAnimator valueAnimator) {
        // Each frame sets the container width from the animated value and requests a layout so the
        // new width is drawn.
        this.customTipContainer.getLayoutParams().width = ((Integer) valueAnimator.getAnimatedValue()).intValue();
        this.customTipContainer.requestLayout();
    }

    private void onExpandAnimationUpdate(TippingOptionView tippingOptionView, ValueAnimator valueAnimator) {
        updateExpandedSpacing(tippingOptionView, valueAnimator);
    }

    private void onShowCustomTipAnimationUpdate(ValueAnimator valueAnimator) {
        // Same per-frame width update as the hide animation, driven by the growing value.
        this.customTipContainer.getLayoutParams().width = ((Integer) valueAnimator.getAnimatedValue()).intValue();
        this.customTipContainer.requestLayout();
    }

    /**
     * Consumes every editor action; only the done action closes the input, applying the typed
     * value.
     */
    private boolean onCustomTipEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // 6 is EditorInfo.IME_ACTION_DONE
        if (actionId == 6) {
            closeCustomTip(true);
            return true;
        }
        return true;
    }

    /**
     * Runs on the main thread once the delay after setAndCloseCustomTip has passed.
     */
    private void onCustomTipCloseDelayed(TippingOptionView tippingOptionView) {
        hideCustomTipInput(tippingOptionView);
    }

    /**
     * Called after each spacer change so the custom option, which is last, stays in view while it
     * grows or shrinks.
     */
    private void scrollToEnd() {
        // 66 is View.FOCUS_RIGHT
        this.scrollView.fullScroll(66);
    }

    private void onOptionClicked(TippingObject tippingObject, int position, TippingOptionView tippingOptionView, View view) {
        // Uses an empty title when the object has none, so TalkBack still announces the selected
        // word.
        announceForAccessibility((tippingObject.getTitle() != null ? tippingObject.getTitle() : "") + " " + getStringResource(R.string.talkback_selected));
        // Every option except a custom one in the last slot selects at once and reports its
        // position with a null amount; the custom last option waits for an amount typed in the
        // input.
        if (!tippingObject.isCustom() || position != getLastElementPosition()) {
            LOGGER.debug("Tipping: Click on regular tip option");
            this.selectedPosition = position;
            updateSelection(this.selectedPosition, true);
            notifySelection(Integer.valueOf(this.selectedPosition), null, tippingObject);
            return;
        }
        LOGGER.debug("Tipping: Click on custom tip option");
        // Falls back to the custom_tip_back string when the object has no back button title.
        this.closeCustomTipButtonText.setText(TextUtils.isEmpty(tippingObject.getBackButtonTitle()) ? getResources().getString(R.string.custom_tip_back) : tippingObject.getBackButtonTitle());
        // Already expanded means the input is open or opening, so a repeated click only refreshes
        // the label.
        if (!tippingOptionView.isViewExpanded()) {
            expandOptionView(tippingOptionView);
        }
    }

    /**
     * Fills the empty fields of the new custom tipping object with the values of the current one.
     */
    private TippingObject mergeCustomTippingObject(@NonNull TippingObject tippingObject, @NonNull TippingObject tippingObject2) {
        // Mutates and returns the new object; a field is copied only when it is empty, so an
        // amount already entered survives a refresh whose custom entry carries none.
        if (tippingObject2.getAmount() == null) {
            tippingObject2.setAmount(tippingObject.getAmount());
        }
        if (TextUtils.isEmpty(tippingObject2.getSubtext())) {
            tippingObject2.setSubtext(tippingObject.getSubtext());
        }
        if (TextUtils.isEmpty(tippingObject2.getTitle())) {
            tippingObject2.setTitle(tippingObject.getTitle());
        }
        if (TextUtils.isEmpty(tippingObject2.getSubtitle())) {
            tippingObject2.setSubtitle(tippingObject.getSubtitle());
        }
        if (TextUtils.isEmpty(tippingObject2.getBackButtonTitle())) {
            tippingObject2.setBackButtonTitle(tippingObject.getBackButtonTitle());
        }
        return tippingObject2;
    }

    /**
     * Refills the edit text from the stored custom amount so reopening shows the last value, then
     * tells the animation listener that the input closed.
     */
    private void onCustomTipCollapsed() {
        TippingObject customTippingObject = getCustomTippingObject();
        if (customTippingObject != null) {
            setCustomAmountEditText(customTippingObject.getAmount());
        }
        CustomTipAnimationListener customTipAnimationListener = this.customTipAnimationListener;
        if (customTipAnimationListener != null) {
            customTipAnimationListener.onCustomTipClosed();
        }
    }

    /**
     * With close false the input stays open; the callback receives close as its result either way.
     */
    private void finishCustomTip(boolean close, boolean apply, ActionCallback<Boolean> actionCallback) {
        if (close) {
            setAndCloseCustomTip(apply);
        }
        if (actionCallback != null) {
            actionCallback.call(Boolean.valueOf(close));
        }
    }

    /**
     * Only the given position can be selected and every other option is cleared, so at most one
     * appears selected; a position past the last child clears all of them.
     */
    private void updateSelection(int position, boolean selected) {
        LOGGER.debug("Tipping: selection change. pos: " + position + ", selected: " + selected);
        LinearLayout linearLayout = this.optionsContainer;
        if (linearLayout != null && linearLayout.getChildCount() > 0) {
            for (int i = 0; i < this.optionsContainer.getChildCount(); i++) {
                TippingOptionView optionView = getOptionView(i);
                if (i == position) {
                    optionView.setOptionSelected(selected);
                } else {
                    optionView.setOptionSelected(false);
                }
            }
        }
    }

    /**
     * The progress bar is asked to show only when a listener exists and a position or an amount is
     * given.
     */
    private void notifySelection(@Nullable Integer num, @Nullable Integer num2, @Nullable TippingObject tippingObject) {
        if (this.tippingSelectionListener != null) {
            if (!(num == null && num2 == null)) {
                setProgressBarVisibility(0);
            }
            this.tippingSelectionListener.onTipSelected(num, num2, tippingObject);
        }
    }

    /**
     * Sets both spacers to the animated value, or to zero when no animator is passed, as
     * resetCustomTip does; the scroll to the end is posted so it runs after the new layout.
     */
    private void updateExpandedSpacing(@Nullable TippingOptionView tippingOptionView, @Nullable ValueAnimator valueAnimator) {
        if (tippingOptionView != null) {
            int spaceWidth = 0;
            tippingOptionView.setLeftSpaceWidth(valueAnimator == null ? 0 : ((Integer) valueAnimator.getAnimatedValue()).intValue());
            if (valueAnimator != null) {
                spaceWidth = ((Integer) valueAnimator.getAnimatedValue()).intValue();
            }
            tippingOptionView.setRightSpaceWidth(spaceWidth);
            this.optionsContainer.requestLayout();
            this.optionsContainer.post(new Runnable() {
                @Override
                public final void run() {
                    TippingOptionsScroller.this.scrollToEnd();
                }
            });
        }
    }

    /**
     * Rebinds one view to its object and is skipped unless both the container and the list reach
     * the position; onInserted, onMoved and onChanged all end up here.
     */
    private void updateItem(final int position) {
        LOGGER.debug("Tipping: update item #" + position);
        if (this.optionsContainer.getChildCount() > position && getItemsCount() > position) {
            final TippingOptionView optionView = getOptionView(position);
            final TippingObject tippingObject = getTippingObject(position);
            if (tippingObject != null && optionView != null) {
                optionView.setPosition(position);
                boolean selected = true;
                // The custom look applies only to a custom object in the last slot, matching the
                // rule in onOptionClicked.
                optionView.setIsCustomTip(tippingObject.isCustom() && position == getLastElementPosition());
                optionView.setTag("TippingOptionView" + position);
                AccessibilityUtils.changeTalkBackActionClickAndClassName(null, RadioButton.class.getName(), optionView);
                // An expanded view keeps its animated spacer; otherwise the last option gets no
                // right margin and the others get the margin for the current count.
                if (!optionView.isViewExpanded()) {
                    optionView.setRightSpaceWidth(position == getLastElementPosition() ? 0 : getSuggestedItemMargin());
                }
                optionView.setOptionBackground(getSelectedOptionBgResId());
                if (position != this.selectedPosition) {
                    selected = false;
                }
                optionView.setOptionSelected(selected);
                optionView.setMainText(tippingObject.getTitle());
                // Shows a custom amount on the option and mirrors it into the edit text only when
                // it is positive.
                if (tippingObject.isCustom() && tippingObject.getAmount() != null && tippingObject.getAmount().intValue() > 0 && position == getLastElementPosition()) {
                    optionView.setCustomTipValue(tippingObject.getAmount(), this.currency);
                    setCustomAmountEditText(tippingObject.getAmount());
                }
                if (TextUtils.isEmpty(tippingObject.getSubtitle())) {
                    optionView.setSecondaryTippingVisibility(8);
                } else {
                    optionView.setSecondaryText(tippingObject.getSubtitle());
                    optionView.setSecondaryTippingVisibility(0);
                }
                optionView.setMainTextColor(getSelectedTextColorResId());
                optionView.setSecondaryTextColor(getSelectedTextColorResId());
                // A new listener is attached on every bind so it captures the current object and
                // position.
                optionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        TippingOptionsScroller.this.onOptionClicked(tippingObject, position, optionView, view);
                    }
                });
            }
        }
    }

    @Nullable
    private TippingObject getCustomTippingObject() {
        SortedList<TippingObject> sortedList = this.tippingObjects;
        if (sortedList == null || sortedList.size() <= 0) {
            return null;
        }
        for (int size = this.tippingObjects.size() - 1; size >= 0; size--) {
            if (this.tippingObjects.get(size).isCustom()) {
                return this.tippingObjects.get(size);
            }
        }
        return null;
    }

    private int getLastElementPosition() {
        return getItemsCount() - 1;
    }

    /**
     * Example: five options get smallItemMargin, while four or fewer get defaultItemMargin.
     */
    private int getSuggestedItemMargin() {
        if (getItemsCount() > 4) {
            return this.smallItemMargin;
        }
        return this.defaultItemMargin;
    }

    /**
     * Acts only on the expanded custom view and always hides the keyboard first; the hide
     * animation is scheduled 200 ms ahead, and applyCustomTipValue runs right after scheduling, so
     * selection and the listener call happen before the input disappears.
     */
    private void setAndCloseCustomTip(boolean apply) {
        final TippingOptionView expandedView = getExpandedView();
        final String text = this.customTipEditText.getText().toString();
        KeyboardUtils.hideKeyboard(getContext(), this.customTipEditText);
        if (expandedView != null) {
            // With apply and non-empty text the parsed cents go both onto the view and into the
            // custom TippingObject.
            if (apply && !TextUtils.isEmpty(text)) {
                expandedView.setCustomTipValue(parseCents(text), this.currency);
                TippingObject customTippingObject = getCustomTippingObject();
                if (customTippingObject != null) {
                    customTippingObject.setAmount(parseCents(text));
                    // Copies whatever secondary text the view shows after setCustomTipValue into
                    // the object's subtitle.
                    customTippingObject.setSubtitle(expandedView.getSecondaryText());
                }
            }
            // Hides the secondary line when the view has no secondary text.
            expandedView.setSecondaryTippingVisibility(TextUtils.isEmpty(expandedView.getSecondaryText()) ? 8 : 0);
            ActivityUtil.scheduleOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    TippingOptionsScroller.this.onCustomTipCloseDelayed(expandedView);
                }
            }, CUSTOM_TIP_ANIMATION_DURATION.longValue());
            if (apply) {
                applyCustomTipValue(expandedView, text);
            }
        }
    }

    private void setCustomAmountEditText(@Nullable Integer num) {
        // Null or non-positive cents clear the field; otherwise cents are divided by 100 before
        // formatting. Example: 1250 becomes 12.5.
        this.customTipEditText.setText((num == null || num.intValue() <= 0) ? "" : NumberFormatUtils.formatDecimal(((float) num.intValue()) / 100.0f));
    }

    private void setProgressBarVisibility(int visibility) {
        LOGGER.debug("Tipping: setProgressBarVisibility: " + visibility);
        // Only the selected option gets the requested visibility and the others hide theirs; the
        // touch catcher takes the requested visibility too.
        if (this.progressBarEnabled) {
            LinearLayout linearLayout = this.optionsContainer;
            if (linearLayout != null && linearLayout.getChildCount() > 0) {
                for (int i = 0; i < this.optionsContainer.getChildCount(); i++) {
                    TippingOptionView optionView = getOptionView(i);
                    int optionVisibility = 8;
                    if (optionView.isOptionSelected()) {
                        optionVisibility = visibility;
                    }
                    optionView.setProgressBarVisibility(optionVisibility);
                    this.touchCatcher.setVisibility(visibility);
                }
            }
        }
    }

    /**
     * Spreads up to four options over the available width, limited by the maximum option size.
     */
    private void updateOptionsSize() {
        // Resizing applies only to one to four options and only while dynamic sizing is allowed;
        // onMeasure calls it, so it uses the measured width before the first layout.
        if (getItemsCount() > 0 && getItemsCount() <= 4 && this.allowDynamicOptionsSize && this.optionsContainer.getChildCount() > 0) {
            // The first option's right space is taken as the spacing for every item.
            int rightSpace = getOptionView(0).getRightSpace() * getItemsCount();
            int width = getWidth() > 0 ? getWidth() : getMeasuredWidth();
            // Example: width 1000, right space 20 and four items give (1000 - 80) / 4 = 230, then
            // capped at maxOptionSize.
            int availableSize = (width - rightSpace) / getItemsCount();
            if (availableSize > 0) {
                this.optionSize = Math.min(availableSize, this.maxOptionSize);
                for (int i = 0; i < this.optionsContainer.getChildCount(); i++) {
                    getOptionView(i).setSize(this.optionSize);
                }
            }
        }
    }

    private void closeCustomTip(boolean apply) {
        closeCustomTipWithConfirmation(apply, null);
    }

    /**
     * Every case except a parent activity, apply true and text parsing to more than 1000 cents
     * finishes at once. Example: "10" gives 1000 and closes directly, while "10.01" gives 1001 and
     * shows the dialog.
     */
    private void closeCustomTipWithConfirmation(boolean apply, ActionCallback<Boolean> actionCallback) {
        String text = this.customTipEditText.getText().toString();
        // Tips above 1000 cents need a confirmation before they are applied
        if (this.parentActivity == null || !apply || TextUtils.isEmpty(text) || parseCents(text) == null || parseCents(text).intValue() <= 1000) {
            finishCustomTip(true, apply, actionCallback);
            return;
        }
        KeyboardUtils.hideKeyboard(this.parentActivity, this.customTipEditText);
        // The message shows the currency and the text exactly as typed; the keyboard is hidden
        // before the dialog so it does not cover it.
        DialogUtils.showDialogWithButtons(this.parentActivity, getResources().getString(R.string.custom_tip_warning, this.currency, text), getStringResource(via.rider.infra.R.string.yes),
                (dialogInterface, which) -> onLargeTipConfirmed(apply, actionCallback, dialogInterface, which),
                getStringResource(via.rider.infra.R.string.no),
                (dialogInterface, which) -> onLargeTipDeclined(apply, actionCallback, dialogInterface, which), false);
    }

    /**
     * Deselects the stored position, then resets it to the no-selection marker.
     */
    public void clearSelection() {
        LOGGER.debug("Tipping: Clear selected value");
        updateSelection(this.selectedPosition, false);
        this.selectedPosition = Integer.MIN_VALUE;
    }

    /**
     * Jumps to the collapsed state without animation: container back to optionSize and hidden,
     * scrolling on, spacers zeroed and the expanded flag cleared, then the same collapse callback
     * as the animated path.
     */
    public void resetCustomTip() {
        this.customTipContainer.getLayoutParams().width = this.optionSize;
        this.customTipContainer.requestLayout();
        this.customTipContainer.setVisibility(8);
        this.scrollView.setScrollEnabled(true);
        TippingOptionView expandedView = getExpandedView();
        if (expandedView != null) {
            updateExpandedSpacing(expandedView, null);
            expandedView.setViewExpanded(false);
        }
        onCustomTipCollapsed();
    }

    /**
     * True from the start of the show animation until the end of the hide animation or a reset.
     */
    public boolean isCustomTipOpen() {
        return this.customTipContainer.getVisibility() == 0;
    }

    /**
     * Applies the typed value; the callback receives false only when the large-tip dialog is
     * declined.
     */
    public void submitCustomTip(ActionCallback<Boolean> actionCallback) {
        closeCustomTipWithConfirmation(true, actionCallback);
    }

    @DrawableRes
    protected int getCustomTipOkBtnBgResId() {
        return R.drawable.custom_tip_ok_btn;
    }

    @Nullable
    public TippingOptionView getCustomTipView() {
        if (this.optionsContainer.getChildCount() > 0) {
            for (int i = 0; i < this.optionsContainer.getChildCount(); i++) {
                TippingOptionView optionView = getOptionView(i);
                if (optionView.isCustomTip()) {
                    return optionView;
                }
            }
        }
        return null;
    }

    @Nullable
    public TippingOptionView getExpandedView() {
        TippingOptionView customTipView = getCustomTipView();
        if (customTipView == null || !customTipView.isViewExpanded()) {
            return null;
        }
        return customTipView;
    }

    public int getItemsCount() {
        SortedList<TippingObject> sortedList = this.tippingObjects;
        if (sortedList == null) {
            return 0;
        }
        return sortedList.size();
    }

    @DrawableRes
    protected int getSelectedOptionBgResId() {
        return R.drawable.tipping_option_bg;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    protected ColorStateList getSelectedTextColorResId() {
        return DEFAULT_TEXT_COLORS;
    }

    /**
     * Null for the no-selection marker or a position the list no longer reaches.
     */
    @Nullable
    public TippingObject getSelectedTip() {
        SortedList<TippingObject> sortedList;
        int position = this.selectedPosition;
        if (position < 0 || (sortedList = this.tippingObjects) == null || sortedList.size() <= position) {
            return null;
        }
        return (TippingObject) this.tippingObjects.get(position);
    }

    @Nullable
    public String getSelectedTippingText() {
        if (getSelectedTip() == null) {
            return null;
        }
        return getSelectedTip().getTitle();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.customTipOkBtn) {
            closeCustomTip(true);
        } else if (view.getId() == R.id.llCloseCustomTipBtn) {
            closeCustomTip(false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateOptionsSize();
    }

    public void setAllowDynamicOptionsSize(boolean allowDynamicOptionsSize) {
        this.allowDynamicOptionsSize = allowDynamicOptionsSize;
    }

    public void setCustomTipAnimationListener(CustomTipAnimationListener customTipAnimationListener) {
        this.customTipAnimationListener = customTipAnimationListener;
    }

    /**
     * Applies the new cap immediately; it still has effect only for one to four options.
     */
    public void setMaxTippingOptionSize(@IntRange(from = 0) int size) {
        this.maxOptionSize = size;
        updateOptionsSize();
    }

    public void setParentActivity(Activity activity) {
        this.parentActivity = activity;
    }

    public void setProgressBarEnabled(boolean enabled) {
        this.progressBarEnabled = enabled;
    }

    /**
     * The ride supplier is stored, and the OK button background is reapplied from the hook.
     */
    public void setRideSupplier(@NonNull RideSupplier rideSupplier) {
        LOGGER.debug("Tipping: Set ride supplier = " + rideSupplier);
        this.rideSupplier = rideSupplier;
        this.customTipOkButton.setBackgroundResource(getCustomTipOkBtnBgResId());
    }

    /**
     * Always notifies the listener, unlike selectPosition with notify false.
     */
    public void setSelectedPosition(int position) {
        selectPosition(position, true);
    }

    /**
     * The currency appears in the input label, on the custom option and in the large-tip warning.
     */
    public void setTippingCurrency(@NonNull String str) {
        LOGGER.debug("Tipping: set currency: " + str);
        this.currencyTextView.setText(str);
        this.currency = str;
    }

    /**
     * Reconciles by index instead of replacing: a null or empty list clears, an empty current list
     * takes every item, otherwise existing slots are updated in place, extra items appended and
     * surplus items removed. The old custom object is captured before any change so it can fill
     * gaps in the new custom entry.
     */
    public void setTippingOptions(@Nullable List<TippingObject> list) {
        LOGGER.debug("Tipping: Set tipping options");
        TippingObject customTippingObject = getCustomTippingObject();
        if (list == null || list.isEmpty()) {
            this.tippingObjects.clear();
        } else if (this.tippingObjects.size() <= 0) {
            this.tippingObjects.addAll(list);
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (this.tippingObjects.size() > i) {
                    TippingObject tippingObject = list.get(i);
                    if (customTippingObject != null && tippingObject.isCustom()) {
                        tippingObject = mergeCustomTippingObject(customTippingObject, tippingObject);
                    }
                    this.tippingObjects.updateItemAt(i, tippingObject);
                } else {
                    // Appends the single item past the current size.
                    this.tippingObjects.addAll(list.get(i));
                }
            }
            if (this.tippingObjects.size() > list.size()) {
                // Removes from the end so the remaining indexes stay valid during the loop.
                for (int size = this.tippingObjects.size() - 1; size >= list.size(); size--) {
                    this.tippingObjects.removeItemAt(size);
                }
            }
        }
        // Flushes the last batched event so the final change reaches the option views.
        this.batchedCallback.dispatchLastEvent();
        // Reports the final option count to the TippingManager singleton.
        TippingManager.getInstance().setTippingOptionsCount(this.tippingObjects.size());
    }

    public void setTippingSelectionListener(@Nullable TippingSelectionListener tippingSelectionListener) {
        this.tippingSelectionListener = tippingSelectionListener;
    }

    /**
     * Affects only items bound afterwards, since updateItem reads the margin when it binds.
     */
    public void setTippingSpaceDefaultSize(int size) {
        this.defaultItemMargin = size;
    }

    /**
     * Updates the views before storing the position; with notify it reports both the position and
     * the object's stored amount, and stays silent when that position has no object.
     */
    public void selectPosition(int position, boolean notify) {
        LOGGER.debug("Tipping: Set selected position to " + position);
        updateSelection(position, true);
        this.selectedPosition = position;
        if (notify) {
            TippingObject tippingObject = getTippingObject(position);
            if (tippingObject != null) {
                notifySelection(position, tippingObject.getAmount(), tippingObject);
            }
        }
    }

    @Nullable
    public Integer getCustomTipCents() {
        TippingOptionView customTipView = getCustomTipView();
        return (customTipView == null || !customTipView.isOptionSelected()) ? null : customTipView.getCustomTipValue();
    }
}
