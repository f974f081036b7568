/*
 * Hosts one content view at a time in a bottom sheet driven by a UserLockBottomSheetBehavior
 * inside a coordinator layout, with a dimming touch-outside view, an optional close button, a blur
 * view and a sticky bottom area. showView replaces the content, sets the peek height and state,
 * and installs a behavior callback that routes every state change and slide through
 * onBottomSheetStateChanged and onBottomSheetSlide. Those update the dim and blur alpha and the
 * BottomSheetItem views, then forward to the content view when it implements
 * BottomSheetStateListener and to contentCallback. When hideable and a hidden state is reached,
 * the whole view goes GONE and the callback is removed until the next showView.
 */
package via.rider.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import hinwech.neumunster.R;

import java.util.ArrayList;
import java.util.List;

import via.rider.AppConstants;
import via.rider.infra.logging.ViaLogger;
import via.rider.interfaces.BottomSheetStateListener;
import via.rider.interfaces.HasContentView;
import via.statemachine.utils.ActionCallback;

public class GenericBottomSheetView extends FrameLayout implements BottomSheetStateListener {
    private static final ViaLogger logger = ViaLogger.getLogger(GenericBottomSheetView.class);
    private LinearLayout designBottomSheet;
    private UserLockBottomSheetBehavior behavior;
    private View contentView;
    private View touchOutsideView;
    private OnClickListener outsideClickListener;
    private View closeButton;

    /**
     * Mirrors the behavior's hideable flag; when false, reaching a hidden state no longer hides
     * this view.
     */
    private boolean hideable = true;
    private boolean touchOutsideVisible = true;
    /**
     * When true, slides no longer change the touch-outside view's alpha or visibility.
     */
    private boolean touchOutsideLocked = false;
    /**
     * When false, slides no longer change the touch-outside view or the blur view.
     */
    private boolean slide = true;
    private FrameLayout stickyBottomView;
    @Nullable
    private BottomSheetStateListener contentCallback;
    /**
     * States that count as closed for auto-hiding, isHiddenState and isExpandedState; collapsed is
     * included by default, so a sheet resting at its peek height counts as closed.
     */
    private int[] hiddenStates = new int[]{BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.STATE_COLLAPSED};
    private List<BottomSheetItem> bottomSheetItems = new ArrayList<>();
    /**
     * Shared by the touch-outside view and the close button. Only a tap on the touch-outside view
     * goes to outsideClickListener; the close button, or a touch outside with no listener set,
     * closes the sheet.
     */
    private ButtonClickListener touchOutsideClickListener = new ButtonClickListener() {
        @Override
        public void onButtonClick(View view) {
            if (outsideClickListener != null && view.getId() == R.id.bsTouchOutside) {
                outsideClickListener.onClick(view);
            } else {
                closeBottomSheet();
            }
        }
    };
    private View blurView;
    private boolean blurVisible = false;
    @Nullable
    private ValueAnimator stickyAnimator;
    private CoordinatorLayout coordinatorLayout;

    public GenericBottomSheetView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GenericBottomSheetView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private static void setViewHeight(@NonNull View view, @IntRange(from = 0) int newHeight) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The existing layout params are changed in place, so the view must already have params;
        // requestLayout applies the new height.
        params.height = newHeight;
        view.requestLayout();
    }

    private void addStickyView(@NonNull View stickyView) {
        // A null sticky view is ignored, and the sticky area stays hidden as resetContent left it.
        if (stickyView != null) {
            stickyBottomView.addView(stickyView);
            stickyBottomView.setVisibility(VISIBLE);
        }
    }

    private void animateStickyHeight(@IntRange(from = 0) int fromHeight, @IntRange(from = 0) int toHeight,
                                     @NonNull Animator.AnimatorListener listener) {
        ValueAnimator animator = ValueAnimator.ofInt(fromHeight, toHeight);
        animator.addUpdateListener(valueAnimator -> applyAnimatedHeight(valueAnimator));
        animator.addListener(listener);
        animator.setDuration(100);
        stickyAnimator = animator;
        animator.start();
    }

    private void callContent(@NonNull ActionCallback<BottomSheetStateListener> callback) {
        // Content that does not implement the listener interface is skipped without notice.
        if (contentView != null && contentView instanceof BottomSheetStateListener) {
            callback.call(((BottomSheetStateListener) contentView));
        }
    }

    private boolean containsState(int state, int... states) {
        // An empty states array matches nothing, so calling setHiddenStates with no arguments
        // stops auto-hiding.
        if (states.length > 0) {
            for (int buf : states) {
                if (state == buf) {
                    return true;
                }
            }
        }
        return false;
    }

    private void removeItemViews() {
        for (BottomSheetItem item : bottomSheetItems) {
            coordinatorLayout.removeView(item.getView());
        }
        bottomSheetItems.clear();
    }

    private void resetContent() {
        // Keeps the first child of the sheet and removes every later one, which are the views
        // added by earlier showView calls.
        designBottomSheet.removeViews(1, designBottomSheet.getChildCount() - 1);
        stickyBottomView.setVisibility(GONE);
        stickyBottomView.removeAllViews();
        removeItemViews();
    }

    private void updateItemVisibility(int newState) {
        for (BottomSheetItem item : bottomSheetItems) {
            View view = item.getView();
            // An item is shown only in the states listed for it and hidden in every other state,
            // including intermediate dragging and settling states.
            if (item.getStates().contains(newState)) {
                new ShowViewAction().apply(view);
            } else {
                new HideViewAction().apply(view);
            }
        }
    }

    private void initViews(@NonNull Context context, @Nullable AttributeSet attrs) {
        inflate(context, R.layout.generic_bottom_sheet, this);
        coordinatorLayout = findViewById(R.id.bsCoordinator);
        designBottomSheet = findViewById(R.id.bsDesignBottomSheet);
        stickyBottomView = findViewById(R.id.flBottomStickyView);
        closeButton = findViewById(R.id.bsCloseBtn);
        touchOutsideView = findViewById(R.id.bsTouchOutside);

        // The cast requires the layout to declare UserLockBottomSheetBehavior on the sheet;
        // BottomSheetBehavior.from itself throws when the view has no bottom sheet behavior in a
        // CoordinatorLayout.
        behavior = (UserLockBottomSheetBehavior) BottomSheetBehavior.from(designBottomSheet);
        blurView = findViewById(R.id.viewBottomBlurView);
    }

    private void applyAnimatedHeight(ValueAnimator valueAnimator) {
        setViewHeight(stickyBottomView, (int) valueAnimator.getAnimatedValue());
    }

    private void setStateAfterLayout(int targetState) {
        setSheetState(targetState);
    }

    private void dispatchSlide(@NonNull View bottomSheet, float slideOffset) {
        // The content view is notified before contentCallback, and both get the same values.
        callContent(callback -> callback.onBottomSheetSlide(bottomSheet, slideOffset));
        if (contentCallback != null) {
            contentCallback.onBottomSheetSlide(bottomSheet, slideOffset);
        }
    }

    private void dispatchStateChanged(@NonNull View bottomSheet, int newState) {
        callContent(callback -> callback.onBottomSheetStateChanged(bottomSheet, newState));
        if (contentCallback != null) {
            contentCallback.onBottomSheetStateChanged(bottomSheet, newState);
        }
    }

    public GenericBottomSheetView refreshState() {
        // Replays the current state to all listeners, with a slide offset chosen to match it:
        // DEFAULT_SCALE when expanded and MIN_SCALE otherwise.
        onBottomSheetSlide(designBottomSheet, getState() == BottomSheetBehavior.STATE_EXPANDED ?
                AppConstants.DEFAULT_SCALE : AppConstants.MIN_SCALE);
        onBottomSheetStateChanged(designBottomSheet, getState());
        return this;
    }

    public GenericBottomSheetView setHiddenStates(int... hiddenStates) {
        this.hiddenStates = hiddenStates;
        return this;
    }

    public GenericBottomSheetView setContentCallback(@Nullable BottomSheetStateListener contentCallback) {
        this.contentCallback = contentCallback;
        return this;
    }

    public GenericBottomSheetView setDisableUserActions(boolean disableUserActions) {
        logger.debug("GenericBottomSheet: setDisableUserActions = " + disableUserActions);
        if (behavior != null) {
            behavior.setUserActionsDisabled(disableUserActions);
        }
        return this;
    }

    public GenericBottomSheetView setHideable(boolean hideable) {
        logger.debug("GenericBottomSheet: setHideable = " + hideable);
        if (behavior != null) {
            behavior.setHideable(hideable);
        }
        // The local flag is stored even when there is no behavior, so auto-hiding still follows
        // it.
        this.hideable = hideable;
        return this;
    }

    public GenericBottomSheetView enableTouchOutside(boolean enable) {
        // Passing false removes the click listener; showView sets it again unconditionally, so
        // this must be called after showView to take effect.
        touchOutsideView.setOnClickListener(enable ? touchOutsideClickListener : null);
        return this;
    }

    public GenericBottomSheetView slide(boolean slide) {
        this.slide = slide;
        return this;
    }

    public GenericBottomSheetView shouldChangeState(boolean shouldChangeState) {
        logger.debug("GenericBottomSheet: shouldChangeState = " + shouldChangeState);
        if (behavior != null) {
            // A locked behavior keeps the sheet in its state; only code moves it.
            behavior.setLocked(!shouldChangeState);
        }
        return this;
    }

    public GenericBottomSheetView hideWhenEmpty(boolean hideWhenEmpty) {
        // The sticky area is the sheet's part that is hidden while it holds no view.
        if (stickyBottomView.getChildCount() == 0) {
            stickyBottomView.setVisibility(hideWhenEmpty ? GONE : VISIBLE);
        }
        return this;
    }

    public GenericBottomSheetView inBottomSheet() {
        // showView has already put the content in the sheet itself.
        return this;
    }

    public GenericBottomSheetView hideAfterSwipeToStart(boolean hide) {
        // The sheet hides only in hiddenStates, never after a swipe up to its start.
        logger.debug("GenericBottomSheet: hideAfterSwipeToStart = " + hide);
        return this;
    }

    public GenericBottomSheetView hideHandleBar(boolean hide) {
        // The sheet's layout has no handle bar.
        logger.debug("GenericBottomSheet: hideHandleBar = " + hide);
        return this;
    }

    public GenericBottomSheetView setShowUserRequestButton(boolean show) {
        // The sheet's layout has no user request button.
        logger.debug("GenericBottomSheet: setShowUserRequestButton = " + show);
        return this;
    }

    public GenericBottomSheetView setPeekHeight(@IntRange(from = -1) int peekHeight) {
        logger.debug("GenericBottomSheet: setPeekHeight = " + peekHeight);
        if (behavior != null) {
            // -1 is accepted, which BottomSheetBehavior treats as its automatic peek height.
            behavior.setPeekHeight(peekHeight);
        }
        return this;
    }

    public GenericBottomSheetView setSheetState(int newState) {
        logger.debug("GenericBottomSheet: setStateAndNotify = " + newState);
        if (behavior != null) {
            // The behavior reports the change through the callback installed by showView, and that
            // is how listeners are notified.
            behavior.setState(newState);
        }
        return this;
    }

    public GenericBottomSheetView setTouchOutsideVisible(boolean visible) {
        touchOutsideVisible = visible;
        // onBottomSheetSlide also checks this flag before showing the view, so false keeps it
        // hidden during slides.
        touchOutsideView.setVisibility(touchOutsideVisible ? VISIBLE : GONE);
        if (!visible) {
            touchOutsideView.setAlpha(AppConstants.MIN_SCALE);
        }
        return this;
    }

    public GenericBottomSheetView setTouchOutsideColor(@ColorRes int touchOutsideColorRes) {
        touchOutsideView.setBackgroundColor(ContextCompat.getColor(getContext(), touchOutsideColorRes));
        return this;
    }

    public GenericBottomSheetView setCloseButtonVisible(boolean visible) {
        closeButton.setVisibility(visible ? VISIBLE : GONE);
        // Clicks go through touchOutsideClickListener, whose id check sends them straight to
        // closeBottomSheet.
        closeButton.setOnClickListener(visible ? touchOutsideClickListener : null);
        return this;
    }

    public GenericBottomSheetView showView(@NonNull View view, @Nullable ViewGroup.LayoutParams layoutParams,
                                           @IntRange(from = -1) int peek, boolean closeButton, int from, int to, boolean disableUsersActions) {
        logger.debug("GenericBottomSheet: showView(): " +
                "peekHeight = " + peek + "; " +
                "initialState = " + from + "; " +
                "targetState = " + to);
        this.contentView = view;
        // Any outside listener from the previous content is cleared, so callers must set a new one
        // after this call.
        setOutsideClickListener(null);
        setPeekHeight(peek);
        // If the sheet is not already in the target state, it first jumps to the initial state so
        // the later move animates from there. For example, from collapsed with from set to HIDDEN
        // and to set to EXPANDED, the sheet hides now and expands after layout.
        if (getState() != to) {
            setSheetState(from);
        }
        setCloseButtonVisible(closeButton);
        // Replaces any earlier callback, which onBottomSheetStateChanged may also have removed
        // when the sheet was last hidden.
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
				onBottomSheetStateChanged(bottomSheet, newState);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
				onBottomSheetSlide(bottomSheet, slideOffset);
            }
        });

        // Clearing happens before the new view is added, so only one content view and its sticky
        // view are present at a time.
        resetContent();

        if (layoutParams == null) {
            designBottomSheet.addView(view);
        } else {
            designBottomSheet.addView(view, layoutParams);
        }

        // Returning true consumes every touch on the sheet, so touches do not fall through to the
        // touch-outside view behind it.
        designBottomSheet.setOnTouchListener((v, event) -> true);

        if (contentView instanceof HasContentView) {
            addStickyView(((HasContentView) contentView).getStickyView());
        }

        // Becoming visible also sizes the sticky area to its measured height, so the sticky view
        // must be added before this.
        setVisibility(View.VISIBLE);
        if (from != to && getState() != to) {
            // Posting defers the target state until after the newly added content has been laid
            // out; when from equals to, the earlier jump already reached it.
            designBottomSheet.post(() -> setStateAfterLayout(to));
        }
        touchOutsideView.setOnClickListener(touchOutsideClickListener);
        // This flag disables user actions on the behavior, and only it triggers refreshState, which
        // replays the current state and slide offset to the new content right away.
        if (disableUsersActions) {
            setDisableUserActions(true);
            refreshState();
        }
        return this;
    }

    public GenericBottomSheetView setOutsideClickListener(@Nullable OnClickListener onClickListener) {
        outsideClickListener = onClickListener;
        return this;
    }

    @Override
    public void onBottomSheetStateChanged(@NonNull View bottomSheet, int newState) {
        logger.debug("GenericBottomSheet: onBottomSheetStateChanged, newState = " + newState);
        // Hiding removes the behavior callback, so later state changes go unobserved until
        // showView installs a new one; items and listeners still receive this last state.
        if (hideable) {
            if (containsState(newState, hiddenStates)) {
                setVisibility(GONE);
                behavior.setBottomSheetCallback(null);
            }
        }
        updateItemVisibility(newState);
        dispatchStateChanged(bottomSheet, newState);
    }

    @Override
    public void onBottomSheetSlide(@NonNull View bottomSheet, float slideOffset) {
        if (slide && !touchOutsideLocked) {
            // The slide offset doubles as the dim alpha, and the view is hidden at exactly 0 even
            // when it is allowed to be visible.
            touchOutsideView.setAlpha(slideOffset);
            touchOutsideView.setVisibility(touchOutsideVisible &&
                    slideOffset != 0.0F ? VISIBLE : GONE);
        }
        if (slide && blurView.getVisibility() == View.VISIBLE) {
            // BottomSheetBehavior reports offsets from -1 to 1, negative between collapsed and
            // hidden, so the absolute value fades the blur as the sheet moves away from its peek
            // in either direction.
            blurView.setAlpha(AppConstants.DEFAULT_SCALE - Math.abs(slideOffset));
        }
        dispatchSlide(bottomSheet, slideOffset);
    }

    public View getBottomSheetContentView() {
        return contentView;
    }

    @IntRange(from = -1)
    public int getPeekHeight() {
        logger.debug("GenericBottomSheet: getPeekHeight");
        if (behavior != null) {
            return behavior.getPeekHeight();
        }
        return -1;
    }

    @IntRange(from = -1)
    public int getPeekHeightIncludingStickBottomView() {
        logger.debug("GenericBottomSheet: getPeekHeight");
        // Adds the sticky area's height, which is 0 while that area is hidden.
        return getPeekHeight() + getStickyBottomViewHeight();
    }

    public int getState() {
        if (behavior != null) {
            return behavior.getState();
        }

        return BottomSheetBehavior.STATE_HIDDEN;
    }

    public int getStickyBottomViewHeight() {
        if (stickyBottomView != null && stickyBottomView.getVisibility() == VISIBLE) {
            // Measuring with unspecified specs yields the sticky view's natural height regardless
            // of its current layout height, which setVisibility may have animated to 0.
            stickyBottomView.measure(0, 0);
            return stickyBottomView.getMeasuredHeight();
        }
        return 0;
    }

    public GenericBottomSheetView setTouchOutsideLocked(boolean touchOutsideLocked) {
        if (touchOutsideLocked) {
            // Locking forces the dim view fully visible, and onBottomSheetSlide then leaves it
            // alone; unlocking changes nothing until the next slide.
            touchOutsideView.setAlpha(AppConstants.DEFAULT_SCALE);
            touchOutsideView.setVisibility(VISIBLE);
            setTouchOutsideVisible(true);
        }
        this.touchOutsideLocked = touchOutsideLocked;
        return this;
    }

    public boolean isHiddenState(int state) {
        return containsState(state, hiddenStates);
    }

    public void closeBottomSheet() {
        logger.debug("GenericBottomSheet: closeBottomSheet");
        if (contentView != null && contentView instanceof BottomSheetStateListener) {
            // The content chooses which state closes it; otherwise the sheet collapses, which with
            // the default hiddenStates also hides this view.
            setSheetState(((BottomSheetStateListener) contentView).getStateToPerformCloseAction());
        } else {
            setSheetState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        if (stickyAnimator != null) {
            stickyAnimator.removeAllListeners();
            stickyAnimator.cancel();
            stickyAnimator = null;
        }
        // stickyBottomView is null until initViews runs, and when it has no children visibility
        // changes apply at once.
        if (stickyBottomView != null && stickyBottomView.getChildCount() > 0) {
            stickyBottomView.measure(0, 0);
            if (visibility == VISIBLE) {
                // show
                setViewHeight(stickyBottomView, stickyBottomView.getMeasuredHeight());
                // The sticky height that a previous hide animated to 0 is restored before the view
                // appears.
                super.setVisibility(visibility);
            } else {
                // hide
                animateStickyHeight(stickyBottomView.getMeasuredHeight(), 0, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The real visibility change happens only when the 100 ms height animation
                        // ends, so getVisibility reports the old value until then.
                        GenericBottomSheetView.super.setVisibility(visibility);
                    }
                });
            }
        } else {
            super.setVisibility(visibility);
        }
    }

    public GenericBottomSheetView hideBlurView() {
        blurVisible = false;
        // onBottomSheetSlide checks the blur view's own visibility, so once it is GONE its alpha
        // is no longer updated.
        blurView.setVisibility(GONE);
        return this;
    }

    public boolean isExpandedState() {
        // Every state outside hiddenStates counts as expanded, including dragging, settling and
        // half-expanded.
        return !isHiddenState(getState());
    }
}
