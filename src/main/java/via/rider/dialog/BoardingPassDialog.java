/*
 * Displays a ride's boarding pass: the pickup code, instructions and optional time, plus the van's
 * model, plate, description and photo. It also slides an inner panel open and closed. bindData
 * stores the ride and van data and fills whichever views exist. Because it can run before
 * onCreate, onCreate calls it again once the views are found. After the window is shown, onShow
 * computes the panel's full height and animates it open from zero. collapse animates it back to
 * zero and dismisses at the end. trackImpression reports an analytics event using the bound data.
 */
package via.rider.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hinwech.neumunster.R;

import java.util.HashMap;

import via.analytics.events.EventType;
import via.rider.ViaRiderApplication;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.components.AutofitTextView;
import via.rider.components.CircleImageView;
import via.rider.components.CustomTextView;
import via.rider.components.SizeAdjustingTextView;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.frontend.entity.ride.RiderBoardingPass;
import via.rider.frontend.entity.van.VanInfo;
import via.rider.infra.dialog.BaseDialog;
import via.rider.infra.logging.ViaLogger;

public class BoardingPassDialog extends BaseDialog implements View.OnClickListener, DialogInterface.OnShowListener {

    private static final ViaLogger logger = ViaLogger.getLogger(BoardingPassDialog.class);
    /**
     * Holds the most recent animation from animateView, so the end handler in collapse can check
     * whether it is still running.
     */
    private ValueAnimator animator;
    private View expandableView;
    private View closeButton;
    private View separator;
    private SizeAdjustingTextView plateNumberView;
    private SizeAdjustingTextView vanIdentifierView;
    private View driverInfoContainer;
    private View cancelRideButton;
    private AutofitTextView vanIdView;
    private SizeAdjustingTextView pickupIdView;
    private AutofitTextView instructionsView;
    private AutofitTextView timeView;
    private CircleImageView vanPhotoView;
    private CustomTextView viaCleView;
    /**
     * Target height of the expandable panel. It is computed in onShow from the window height, so
     * it is 0 until the dialog has been shown once.
     */
    private int expandedHeight;
    private RiderBoardingPass boardingPass;
    private VanInfo vanInfo;
    /**
     * Returned by isAutoShown. Only showAutomatically writes it.
     */
    private boolean autoShown = false;

    public BoardingPassDialog(@NonNull Activity activity) {
        super(activity, R.style.BoardingPassDialogTheme);
    }

    /**
     * Animate te current view from a known size to its bigger/smaller size
     *
     * @param animatedView - the view to animate
     * @param start        - the start point of animation
     * @param end          - the end point of animation
     */
    private void animateView(@NonNull final View animatedView, int start, int end, @NonNull AnimatorListenerAdapter listener) {
        logger.debug("ExpandableView: animateView");

        // Runs for a fixed 300 ms with linear timing. For example, going from 0 to 900 sets the
        // height to about 450 at 150 ms.
        animator = ValueAnimator.ofInt(start, end);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(
                valueAnimator -> {
                    // Each frame writes the animated value straight into the view's layout height
                    // and requests a new layout. The view's LayoutParams must therefore already
                    // exist, which means it has been inflated into a parent.
                    animatedView.getLayoutParams().height = (Integer) valueAnimator.getAnimatedValue();
                    animatedView.requestLayout();
                }
        );
        animator.addListener(listener);
        animator.setDuration(300);
        animator.start();
    }

    private void loadVanPhoto(@Nullable String vanPhotoUrl) {

        // A null or empty URL leaves whatever image the view already has.
        if (TextUtils.isEmpty(vanPhotoUrl)) {
            return;
        }

        if (vanPhotoView != null) {

            // The load is bound to the application instance rather than to the dialog.
            com.bumptech.glide.Glide.with(ViaRiderApplication.getInstance())
                            .load(vanPhotoUrl)
                            .dontTransform()
                            .dontAnimate()
                            .into(vanPhotoView);
        }
    }

    private void setInstructions(@NonNull String instructions) {
        logger.debug("BoardingPass: set instructions = " + instructions );

        // Each setter null-checks its view because bindData may run before onCreate has looked the
        // views up. In that case the values only take effect on the second call from onCreate.
        if (instructionsView != null) {
            instructionsView.setText(instructions);
        }
    }


    private void setPickupId(@NonNull String pickupId) {
        logger.debug("BoardingPass: set pickup id = " + pickupId );

        if (pickupIdView != null) {
            pickupIdView.setText(pickupId);
        }
    }

    private void setTime(@Nullable String time) {
        logger.debug("BoardingPass: set time = " + time );

        if (timeView != null) {
            if (!TextUtils.isEmpty(time)) {
                timeView.setText(time);
                timeView.setVisibility(View.VISIBLE);
                // The separator is looked up in onCreate before timeView, so whenever timeView is
                // non-null the separator lookup has already happened. Time and separator are
                // always shown or hidden together.
                separator.setVisibility(View.VISIBLE);
            } else {
                timeView.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
            }
        }
    }

    private void setVanId(@NonNull String vanId) {
        logger.debug("BoardingPass: set van id = " + vanId );

        if (vanIdView != null) {
            vanIdView.setText(vanId);
        }
    }

    private void setVanIdentifier(@Nullable String vanIdentifier) {

        if (vanIdentifierView != null) {
            // An empty or null value hides the view instead of leaving stale text from an earlier
            // binding.
            if (!TextUtils.isEmpty(vanIdentifier)) {
                vanIdentifierView.setText(vanIdentifier);
                vanIdentifierView.setVisibility(View.VISIBLE);
            } else {
                vanIdentifierView.setVisibility(View.GONE);
            }
        }
    }

    private void setPlateNumber(@Nullable String plateNumber) {

        if (plateNumberView != null) {
            if (!TextUtils.isEmpty(plateNumber)) {
                plateNumberView.setText(plateNumber);
                plateNumberView.setVisibility(View.VISIBLE);
            } else {
                plateNumberView.setVisibility(View.GONE);
            }
        }
    }

    private void setViaCle(@Nullable String viaCle) {

        if (viaCleView != null) {
            if (!TextUtils.isEmpty(viaCle)) {
                viaCleView.setText(viaCle);
                viaCleView.setVisibility(View.VISIBLE);
            } else {
                viaCleView.setVisibility(View.GONE);
            }
        }
    }

    public void collapse() {
        // Returns without animating when the activity is gone or finishing, or when the dialog
        // isn't showing, so the end handler never dismisses a window that isn't there.
        if (mActivity == null || mActivity.isFinishing() || !isShowing()) {
            return;
        }

        // Shrinks the panel from the height computed in onShow down to 0. It is hidden and the
        // dialog is dismissed only after the animation ends.
        animateView(expandableView, expandedHeight, 0, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                expandableView.setVisibility(View.INVISIBLE);
                dismiss();

                if (animator != null && animator.isRunning()) animator.cancel();
            }
        });
    }

    public boolean isAutoShown() {
        return autoShown;
    }

    public void trackImpression(boolean isAuto) {
        // The map is built as an anonymous HashMap subclass, which keeps a reference to this
        // dialog. pickup_id and van_unique_id are added only when bindData has received non-null
        // data.
        AnalyticsEntryPoint.get().analyticsTracker().track(new LegacyAnalyticsEvent("boarding_pass_impression",
                EventType.Other,
                new HashMap<String, String>() {{
                    put("is_auto_popup ", isAuto ? "True" : "False");
                    if (boardingPass != null)
                        put("pickup_id", boardingPass.getBoardingCode());
                    if (vanInfo != null)
                        put("van_unique_id", String.valueOf(vanInfo.getVanId()));
                }}));
    }

    /**
     * Either argument may be null. Its group of views is then left untouched, but the null is
     * still stored, so a later call from onCreate will skip that group too.
     */
    public void bindData(RiderBoardingPass boardingPass, VanInfo vanInfo) {

        this.boardingPass = boardingPass;
        this.vanInfo = vanInfo;

        if (boardingPass != null) {
            setPickupId(boardingPass.getBoardingCode());
            setInstructions(boardingPass.getBoardingPassInstructions());
            setTime(boardingPass.getTimeStr());
        }

        if (vanInfo != null) {
            // The van id view and the identifier view are both filled from the van model value.
            setVanId(vanInfo.getVanModel());
            setPlateNumber(vanInfo.getPlateNumberStr());
            setViaCle(vanInfo.getVanDescriptionSecond());
            setVanIdentifier(vanInfo.getVanModel());
            loadVanPhoto(vanInfo.getPhotoUrl());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener, so any other id falls through
        // and nothing happens.
        switch (v.getId()) {
            case R.id.rlBoardingCloseBtn:

                logger.debug("BoardingPass: click on 'close'");

                collapse();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_boarding_pass);

        expandableView = findViewById(R.id.llBoardingPassExpandableView);

        closeButton = findViewById(R.id.rlBoardingCloseBtn);
        closeButton.setOnClickListener(BoardingPassDialog.this);

        separator = findViewById(R.id.separator);
        vanIdView = findViewById(R.id.tvBoardingPassVanId);
        pickupIdView = findViewById(R.id.tvBoardingPassPickupId);
        vanPhotoView = findViewById(R.id.ivBoardingPassVanPhoto);
        plateNumberView = findViewById(R.id.tvBoardingPassVanPlateNumber);
        viaCleView = findViewById(R.id.tvBoardingPassViaCle);
        vanIdentifierView = findViewById(R.id.tvBoardingPassVanIdentifier);
        instructionsView = findViewById(R.id.tvInstructions);
        timeView = findViewById(R.id.tvTime);

        // The plate and identifier views get a text size and a minimum text size in pixels, both
        // read from the same dimension resource.
        plateNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.medium_small_text_size));
        plateNumberView.setMinTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.medium_small_text_size));

        vanIdentifierView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.extra_small_text_size));
        vanIdentifierView.setMinTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.extra_small_text_size));

        //binding data if exists
        bindData(boardingPass, vanInfo);

        // With dimming cleared and a transparent background, the content behind the dialog is not
        // darkened and only the layout's own views draw.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        driverInfoContainer = findViewById(R.id.llDriverInfoContainer);
        cancelRideButton = findViewById(R.id.btnCancelRide);

        // Measures with an unspecified size, which gives the natural heights of these views
        // without a parent constraint. onShow subtracts those heights from the window height.
        driverInfoContainer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        cancelRideButton.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        // Registering here ties the opening animation to the moment the window is actually shown,
        // when the decor view has a real height.
        setOnShowListener(this);
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {

        // For example, a decor height of 1600, a driver-info height of 400 and a cancel button
        // height of 150 give 1050, the height the panel grows to.
        expandedHeight = getWindow().getDecorView().getHeight() - driverInfoContainer.getMeasuredHeight() - cancelRideButton.getMeasuredHeight();

        animateView(expandableView, 0, expandedHeight, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The panel becomes visible as the animation starts, so the growth from height 0
                // is seen, and the INVISIBLE state left by collapse is undone.
                expandableView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected boolean setDefaultDialogMargins() {
        return false;
    }

    /**
     * Records the flag for isAutoShown and then shows the dialog, which in turn triggers the
     * opening animation through onShow.
     */
    public void showAutomatically(boolean isCycleAlreadyReported) {
        this.autoShown = isCycleAlreadyReported;
        show();
    }
}
