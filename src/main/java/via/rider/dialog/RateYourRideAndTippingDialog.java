/*
 * Shows a post-ride dialog that collects a star rating, optional feedback labels, a free-text
 * comment and an optional tip, and hands them to a FeedbackListener. Its texts, per-star details
 * and tipping options all come from the PostRideDataResponse passed to the constructor. On the
 * first screen, picking a star runs submitTipping(false) into sendFeedback. While the first view
 * is visible and a rating exists, that call slides to the second screen instead of posting. On the
 * second screen the tell-more link and back icon animate between a label view and a comment view,
 * and the submit button validates any tip before postFeedback notifies the listener.
 * onFeedbackFailed and setSubmitted let the caller report the outcome back to the dialog.
 */
package via.rider.dialog;

import static via.rider.AppConstants.DEFAULT_SCALE;
import static via.rider.AppConstants.MIN_SCALE;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import hinwech.neumunster.R;
import via.analytics.events.EventType;
import via.rider.ViaRiderApplication;
import via.rider.adapters.FeedbackLabelAdapter;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.components.CustomButton;
import via.rider.components.CustomRatingBar;
import via.rider.components.CustomTextView;
import via.rider.components.FeedbackEditText;
import via.rider.components.tipping.TippingView;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.frontend.entity.ride.FeedbackLabel;
import via.rider.frontend.entity.ride.FeedbackStarsDetails;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.ride.TippingObject;
import via.rider.frontend.response.PostRideDataResponse;
import via.rider.infra.dialog.BaseDialog;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.interfaces.FeedbackListener;
import via.rider.interfaces.TippingSelectionListener;
import via.rider.repository.TippingOptOutRepository;
import via.rider.util.DialogUtils;
import via.rider.util.GooglePayUtils;
import via.rider.util.KeyboardVisibilityUtils;

/**
 * Acts as the click listener for the tell-more link, skip button and back icon, and as a keyboard
 * visibility listener registered between onStart and onStop. Non-private getters such as
 * getLayoutRes and getHeaderIconRes can be overridden to change layout, colours and icons.
 */
public class RateYourRideAndTippingDialog extends BaseDialog implements View.OnClickListener, KeyboardVisibilityUtils.KeyboardListener {

    private static final ViaLogger logger = ViaLogger.getLogger(RateYourRideAndTippingDialog.class);

    private CustomTextView titleText;
    private CustomTextView subTitleText;
    private CustomTextView bodyText;
    private View topGradient;
    private TextView skipButton;
    private ImageView backIcon;
    /**
     * Holds the free-text comment. Its text is sent as the comment and is also mirrored into the
     * tell-more link whenever it is not empty.
     */
    protected FeedbackEditText commentInput;
    private RecyclerView labelsRecyclerView;
    /**
     * Created in initSecondScreen with the ride supplier. It supplies both the selected labels
     * sent with feedback and the hasSelectedLabels check that shapes the transition animation.
     */
    private FeedbackLabelAdapter labelsAdapter;
    /**
     * Overlay shown while a tip payment is pending after submission. It is assigned after the
     * tipping setup in onCreate, so code that runs before that point must not touch it.
     */
    private FrameLayout progressContainer;
    private LinearLayout firstView;
    private RelativeLayout secondView;
    private View tippingSeparator;
    private CustomRatingBar firstRatingBar;
    private CustomRatingBar secondRatingBar;
    /**
     * Natural width of the second rating bar, measured once in initSecondScreen and used to work
     * out how far the bar slides when it switches between full and read-only display.
     */
    private int ratingBarWidth;
    private TippingView tippingView;
    private CustomButton submitButton;
    private CustomButton tellMoreButton;
    private CustomTextView secondHeaderText;
    private CustomTextView tellMoreHeader;
    private ImageView rateImage;
    private FeedbackListener feedbackListener;
    private NestedScrollView scrollView;
    /**
     * Used only as an analytics property. String.valueOf turns a null id into the text "null", so
     * setRideId should be called before the dialog is shown.
     */
    private Long rideId;
    private PostRideDataResponse postRideResponse;
    /**
     * Only read and written through isSubmitted and setSubmitted; the dialog itself never changes
     * it.
     */
    private boolean submitted;

    /**
     * Protected so subclasses can change how tipping is shown. isTippingSelectionValid reads this
     * visibility, so a hidden tipping view makes every tip count as invalid.
     */
    protected void setTippingVisibility(int visibility) {
        tippingView.setVisibility(visibility);
    }


    /**
     * FIRST is the rating-only screen; SECOND holds the labels, comment and second rating bar.
     */
    private enum RateScreen {
        FIRST,
        SECOND
    }

    public int getHeaderIconRes() {
        return R.drawable.ic_rate_ride_header;
    }

    protected int getTitleColorRes() {
        return R.color.plexLabelPrimary;
    }

    protected int getHeaderTextColorRes() {
        return R.color.plexLabelPrimary;
    }


    @DrawableRes
    protected int getExpandIconRes() {
        return R.drawable.ic_expand_tipping;
    }

    /**
     * Falls back to RideSupplier.VIA when there is no response or no feedback params. The result
     * picks the label styling passed to FeedbackLabelAdapter.
     */
    protected RideSupplier getRideSupplier2() {
        if (postRideResponse != null && postRideResponse.getFeedbackParams() != null ) {
            return postRideResponse.getFeedbackParams().getRideSupplier();
        }
        return RideSupplier.VIA;
    }

    public int getLayoutRes() {
        return R.layout.rate_your_ride_layout;
    }

    /**
     * Only stores its arguments; the views are looked up later in onCreate. A null response is
     * allowed, and every reader below checks for it before use.
     */
    public RateYourRideAndTippingDialog(Activity activity, PostRideDataResponse feedbackParamsResponse, FeedbackListener feedbackListener) {
        super(activity, via.rider.infra.R.style.CustomDialogThemeFloating);
        this.feedbackListener = feedbackListener;
        this.postRideResponse = feedbackParamsResponse;
    }

    /**
     * Dismisses only while the activity is alive and the dialog is showing, so it can be called
     * after the host has started finishing without failing.
     */
    public void dismissDialog() {
        if (mActivity != null && !mActivity.isFinishing() && isShowing()) {
            dismiss();
        }
    }

    public boolean isSubmitted(){
        return this.submitted;
    }

    /**
     * Undoes the locked state left by postFeedback: hides the progress overlay and makes submit
     * clickable again so the rider can retry.
     */
    public void onFeedbackFailed() {
        progressContainer.setVisibility(View.GONE);
        submitButton.setClickable(true);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // Opens the comment view. The keyboard is forced up only when no comment exists yet;
            // with an existing comment the text is left as it is.
            case R.id.tvRateTellMore:
                animateScreenTransition(true);
                if (TextUtils.isEmpty(commentInput.getText())) {
                    commentInput.requestFocus();
                    KeyboardUtils.forceShowKeyboard(commentInput, mActivity);
                }
                break;
            case R.id.tvSkip:
                skipFeedback();
                break;
            // Going back to the labels view first hides the keyboard. The tell-more link then
            // shows the comment if there is one. Otherwise it shows the free-text prompt for the
            // current second-bar rating, or the localized default link when that rating has no
            // star details.
            case R.id.ivBackIcon:
                KeyboardUtils.hideKeyboard(mActivity, commentInput);
                animateScreenTransition(false);

                String tellMoreDefaultText = ViaRiderApplication.getInstance2().getLocalizedResources().getString(R.string.rate_ride_tell_more_link);
                if (secondRatingBar != null) {
                    FeedbackStarsDetails feedbackStarsDetails = getStarsDetails(secondRatingBar.getRating());
                    if (feedbackStarsDetails != null) {
                        tellMoreDefaultText = feedbackStarsDetails.getFreeTextPrompt();
                    }
                }
                String comment = commentInput.getText().toString();
                tellMoreButton.setText(TextUtils.isEmpty(comment) ? tellMoreDefaultText : comment);
                break;
        }
    }

    /**
     * With no listener nothing happens, so the dialog stays open.
     */
    private void skipFeedback() {
        if (feedbackListener != null) {
            progressContainer.setVisibility(View.GONE);
            feedbackListener.onFeedbackSkipped();
        }
    }

    /**
     * Instead of closing, back asks for confirmation. Answering yes finishes the whole host
     * activity through onExitConfirmed; answering no only closes the prompt.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onBackPressed() {
        if (mActivity != null) {
            DialogUtils.showDialogWithButtons(mActivity, mActivity.getString(R.string.wish_to_exit_review),
                    mActivity.getString(via.rider.infra.R.string.yes), this::onExitConfirmed,
                    mActivity.getString(via.rider.infra.R.string.no), null, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.debug("RateYourRideAndTippingDialog:onCreate");
        // The dialog cannot be dismissed by touching outside or by the back key. The cancel
        // listener routes any programmatic cancel into skipFeedback.
        setContentView(getLayoutRes());
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setOnCancelListener(this::onCancelled);

        topGradient = findViewById(R.id.topWhiteGradient);
        scrollView = findViewById(R.id.svContent);
        rateImage = findViewById(R.id.ivRate);
        // The header icon is set before the two screens are built, and both init methods run
        // before tipping is set up, because their views are needed later in this method.
        rateImage.setImageResource(getHeaderIconRes());
        initFirstScreen();
        initSecondScreen();

        tippingSeparator = findViewById(R.id.tippingTopSeparator);
        tippingView = findViewById(R.id.feedbackTippingView);
        tippingView.setParentActivity(mActivity);
        submitButton = findViewById(R.id.btnSubmitFeedback);
        submitButton.setOnClickListener(this::onSubmitClicked);
        // Tipping is hidden when the rider has opted out or when the response, its tipping params
        // or the tipping objects list is null. In that case the separator is hidden too.
        if (isTippingOptedOut2()
        		|| postRideResponse == null
        		|| postRideResponse.getTippingParams() == null
        		|| postRideResponse.getTippingParams().getTippingObjects() == null) {

            // The two helpers dereference the response. They are wrapped in resolveOrElse with
            // Boolean.FALSE as the fallback so that logging a null response does not stop the
            // dialog from opening.
            logger.debug(String.format("onCreate: mFeedbackParamsResponse != null = %1$s, mFeedbackParamsResponse.getTippingParams() != null = %2$s,mFeedbackParamsResponse.getTippingParams().getTippingObjects() != null = %3$s",
                    (postRideResponse != null), ObjectUtils.resolveOrElse(this::hasTippingParams, Boolean.FALSE), ObjectUtils.resolveOrElse(this::hasTippingObjects, Boolean.FALSE)));
            tippingSeparator.setVisibility(View.GONE);
            setTippingVisibility(View.GONE);
        } else {
        	logger.debug("onCreate: showing tipping view");
        	setupTipping();
        	tippingSeparator.setVisibility(View.VISIBLE);
            setTippingVisibility(View.VISIBLE);
        }
        progressContainer = findViewById(R.id.flProgressContainer);
        progressContainer.setOnClickListener(v -> {
            // Consume the click event to prevent click under the progressbar.
        });
        String submitText;
        // When the server sends at least one feedback button, the first button's label replaces
        // the layout's submit text; otherwise the layout text stays.
        if (postRideResponse != null && postRideResponse.getFeedbackParams() != null && postRideResponse.getFeedbackParams().getFeedbackInfo() != null && postRideResponse.getFeedbackParams().getFeedbackInfo().getButtons() != null && !postRideResponse.getFeedbackParams().getFeedbackInfo().getButtons().isEmpty()) {


            submitText = postRideResponse.getFeedbackParams().getFeedbackInfo().getButtons().get(0).getLabel();
            submitButton.setText(submitText);
        }
        skipButton = findViewById(R.id.tvSkip);
        skipButton.setOnClickListener(this);
        // backIcon must be found before showScreen, because showScreen(FIRST) sets its visibility.
        backIcon = findViewById(R.id.ivBackIcon);
        backIcon.setOnClickListener(this);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        showScreen(RateScreen.FIRST);

        // Hides the top gradient while the content sits at the top of the scroll.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) this::onScrollChanged);
    }

    /**
     * Assumes getTippingParams and getTippingObjects are non-null; onCreate only calls this after
     * checking both.
     */
    protected void setupTipping() {
        String currency;
        // An empty or null currency falls back to the custom_tip_default_currency string.
        if (TextUtils.isEmpty( postRideResponse.getTippingParams().getCurrency())) {
            currency = getContext().getResources().getString(R.string.custom_tip_default_currency);
        } else {
            currency = postRideResponse.getTippingParams().getCurrency();
        }
        tippingView.setTippingCurrency(currency);
        tippingView.setHeaderText(postRideResponse.getTippingParams().getTitle());
        List<TippingObject> tippingObjects = postRideResponse.getTippingParams().getTippingObjects();
        // The manual tipping option is appended to the same list object the response returned,
        // after the fixed options, so it appears as the last choice.
        if (postRideResponse.getTippingParams().getManualTippingObject() != null) {
            tippingObjects.add(postRideResponse.getTippingParams().getManualTippingObject());
        }
        tippingView.setTippingOptions(tippingObjects);
        // Picking an option scrolls to the bottom so the submit button is in view, shows that
        // option's subtext and enables submit. The analytics event records the selected index, the
        // option title and the finished ride status ordinal.
        tippingView.setTippingListener(new TippingSelectionListener() {
            @Override
            public void onTippingOptionSelected(@Nullable final Integer selectedIndex, @Nullable final Integer customCurrencyTipping, @Nullable final TippingObject tippingObject) {
                scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
                tippingView.setSubHeaderText(tippingObject.getSubtext());
                AnalyticsEntryPoint.get().analyticsTracker().trackEvent(new LegacyAnalyticsEvent("tipping_view_option_tap", EventType.Other, new HashMap<String, String>() {{
                    put("ride_id", String.valueOf(rideId));
                    put("selected_index", String.valueOf(selectedIndex));
                    put("value", tippingObject.getTitle());
                    put("ride_status", String.valueOf(RideStatus.FINISHED.ordinal()));
                }}));
                submitButton.setEnabled(true);
            }

            @Override
            public void onExpandChanged(boolean isExpanded) {
                AnalyticsEntryPoint.get().analyticsTracker().trackEvent(new LegacyAnalyticsEvent(isExpanded ? "tipping_view_expand" : "tipping_view_collapse", EventType.Other, new HashMap<String, String>() {{
                    put("ride_id", String.valueOf(rideId));
                }}));
            }
        });

        // The server's chosen index is applied only when the params mark it as preselected and the
        // rider has not already entered a custom tip with an amount. In every other case the
        // selection is cleared.
        final boolean customTipChosen = tippingView.isCustomTipSelected() && tippingView.hasCustomTipAmount();
        if (postRideResponse.getTippingParams().isPreSelected() && !customTipChosen) {
            tippingView.setSelectedItemPosition(postRideResponse.getTippingParams().getChosenIndex());
        } else {
            tippingView.clearSelection();
        }

        // Impression event. displayed_options is a bracketed list of option titles and is left out
        // when the options list is empty.
        AnalyticsEntryPoint.get().analyticsTracker().trackEvent(new LegacyAnalyticsEvent("tipping_view_impression", EventType.Other, new HashMap<String, String>() {{
            put("ride_status", String.valueOf(RideStatus.FINISHED.ordinal()));
            put("expanded", tippingView.isExpanded() ? "True" : "False");
            put("ride_id", String.valueOf(rideId));
            put("ride_phase", "feedback_screen");
            put("default_tip_index", String.valueOf(postRideResponse.getTippingParams().getChosenIndex()));

            if (!postRideResponse.getTippingParams().getTippingObjects().isEmpty()) {
                List<String> options = new ArrayList<>();
                for (TippingObject tippingObject : postRideResponse.getTippingParams().getTippingObjects()) {
                    options.add(tippingObject.getTitle());
                }
                put("displayed_options", String.valueOf(options));
            }
        }}));

        if (!TextUtils.isEmpty(postRideResponse.getTippingParams().getDriverPhotoUrl())) {
            tippingView.loadDriverImage(postRideResponse.getTippingParams().getDriverPhotoUrl());
            tippingView.setDriverImageVisibility(View.VISIBLE);
        } else {
            tippingView.setDriverImageVisibility(View.GONE);
        }

        // Tipping starts with the disabled expand icon and the sub-info header colour.
        // onFirstRatingChanged swaps in getExpandIconRes and getHeaderTextColorRes once a star is
        // chosen.
        tippingView.setExpandIcon(R.drawable.ic_expand_tipping_disabled);
        tippingView.setHeaderTextColor(R.color.rate_ride_subinfo_text_color);
    }

    private void initFirstScreen() {
        firstView = findViewById(R.id.llRateRideFirstView);

        titleText = findViewById(R.id.tvRateRideTitle);
        titleText.setTextColor(ContextCompat.getColor(mActivity, getTitleColorRes()));
        subTitleText = findViewById(R.id.tvRateRideSubTitle);
        bodyText = findViewById(R.id.tvRateRideBody);
        firstRatingBar = findViewById(R.id.ride_rating);
        firstRatingBar.refresh();

        // Title, subtitle and body keep their layout text unless the response carries feedback
        // info. The same three views later feed the accessibility announcement.
        if (postRideResponse != null && postRideResponse.getFeedbackParams() != null && postRideResponse.getFeedbackParams().getFeedbackInfo() != null) {
            titleText.setText(postRideResponse.getFeedbackParams().getFeedbackInfo().getTitle());
            subTitleText.setText(postRideResponse.getFeedbackParams().getFeedbackInfo().getSubTitle());
            bodyText.setText(postRideResponse.getFeedbackParams().getFeedbackInfo().getBody());
        }

        firstRatingBar.setOnRatingChangeListener(this::onFirstRatingChanged);
    }

    private void initSecondScreen() {
        // The adapter is created before the RecyclerView is looked up and then attached together
        // with the chips layout manager. Its label list is filled later by onSecondRatingChanged.
        labelsAdapter = new FeedbackLabelAdapter(getRideSupplier2());
        labelsRecyclerView = findViewById(R.id.rvRateLabels);

        labelsRecyclerView.setLayoutManager(createChipsLayoutManager());
        labelsRecyclerView.setAdapter(labelsAdapter);

        secondView = findViewById(R.id.llRateRideSecondView);

        secondHeaderText = findViewById(R.id.tvSecondRateScreenHeader);
        secondHeaderText.setTextColor(ContextCompat.getColor(mActivity, getTitleColorRes()));

        commentInput = findViewById(R.id.ride_comments);
        secondRatingBar = findViewById(R.id.ride_rating_second_screen);
        secondRatingBar.refresh();
        // measure(0, 0) uses an UNSPECIFIED spec, so the width read next is the bar's natural
        // width, available before the first layout pass.
        secondRatingBar.measure(0, 0);
        ratingBarWidth = secondRatingBar.getMeasuredWidth();

        tellMoreHeader = findViewById(R.id.tvTellMoreHeader);
        tellMoreHeader.setTextColor(ContextCompat.getColor(mActivity, getTitleColorRes()));

        tellMoreButton = findViewById(R.id.tvRateTellMore);
        // underline the text
        tellMoreButton.setPaintFlags(tellMoreButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tellMoreButton.setOnClickListener(this);
        secondRatingBar.setOnRatingChangeListener(this::onSecondRatingChanged);
    }@NonNull
    private ChipsLayoutManager createChipsLayoutManager() {
        return ChipsLayoutManager.newBuilder(getContext())
                .setChildGravity(1)
                .setScrollingEnabled(true)
                .setMaxViewsInRow(6)
                .withLastRow(true)
                .build();
    }

    /**
     * Builds a new repository on each call and reads the stored opt-out flag.
     */
    private boolean isTippingOptedOut2() {
        TippingOptOutRepository repository = new TippingOptOutRepository(getContext());
        return repository.isTippingOptedOut();
    }

    /**
     * A positive rating shows the labels, switches tipping to its enabled icon and colour, and
     * enables submit. It also calls submitTipping(false), which skips tip validation and reaches
     * sendFeedback. With the first view still visible and a non-null rating, sendFeedback moves to
     * the second screen. A rating of zero only hides the labels.
     */
    private void onFirstRatingChanged(final int rating) {
        logger.debug("CHECK_ANIMATION, setOnRatingChangeListener");

        if (rating > 0) {
            labelsRecyclerView.setVisibility(View.VISIBLE);
            tippingView.setExpandIcon(getExpandIconRes());
            tippingView.setHeaderTextColor(getHeaderTextColorRes());
            submitTipping(false);
            submitButton.setEnabled(true);
        } else {
            labelsRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * The labels show only for a positive rating. The per-star details then replace the label set,
     * the comment hint, the comment header and the second screen title. An existing comment keeps
     * priority over the star prompt in the tell-more link. When there are no details for the
     * rating, these texts stay as they were.
     */
    private void onSecondRatingChanged(final int rating) {
        if (rating > 0) {
            labelsRecyclerView.setVisibility(View.VISIBLE);
        } else {
            labelsRecyclerView.setVisibility(View.GONE);
        }

        ObjectAnimator alpha = ObjectAnimator.ofFloat(labelsRecyclerView, "alpha", MIN_SCALE, DEFAULT_SCALE);
        alpha.reverse();
        alpha.setDuration(400L);
        alpha.start();

        FeedbackStarsDetails feedbackStarsDetails = getStarsDetails(rating);

        if (feedbackStarsDetails != null) {
            labelsAdapter.setLabels(feedbackStarsDetails.getLabels());

            String tellMore = feedbackStarsDetails.getFreeTextPrompt();
            if (!TextUtils.isEmpty(commentInput.getText().toString())) {
                tellMore = commentInput.getText().toString();
            }
            tellMoreButton.setText(tellMore);
            commentInput.setHint(feedbackStarsDetails.getFreeTextPlaceholder());
            tellMoreHeader.setText(feedbackStarsDetails.getFreeTextTitle());
            secondHeaderText.setText(feedbackStarsDetails.getTitle());
        }
    }

    private FeedbackStarsDetails getStarsDetails(final int rating) {
        // Entry n - 1 holds the details for an n-star rating, so 4 stars reads index 3. This
        // returns null for zero stars, or when the list is missing or has fewer entries than the
        // rating.
        if (rating > 0 && postRideResponse != null  && postRideResponse.getFeedbackParams() != null && postRideResponse.getFeedbackParams().getFeedbackStarsDetailsList() != null && !postRideResponse.getFeedbackParams().getFeedbackStarsDetailsList().isEmpty() && postRideResponse.getFeedbackParams().getFeedbackStarsDetailsList().size() >= rating) {
            return postRideResponse.getFeedbackParams().getFeedbackStarsDetailsList().get(rating - 1);
        }
        return null;
    }

    /**
     * Duration in milliseconds shared by both screen transitions.
     */
    private static final int ANIM_DURAION = 300;

    /**
     * Runs two fade groups and a rating bar animation. imIn fades the comment header, comment
     * input and back icon, and fades the labels too when some are selected. outOfIn fades the
     * tell-more link, the second header and the labels the other way. hasSelectedLabels is
     * captured once, so selections made during the animation do not change its path.
     */
    private void animateScreenTransition(boolean showFeedbackInput) {
        final boolean hasSelectedLabels = labelsAdapter != null && labelsAdapter.getSelectedLabels() != null && !labelsAdapter.getSelectedLabels().isEmpty();
        ObjectAnimator feedbackInputAlpha = createAlphaAnimator(tellMoreHeader, showFeedbackInput);
        ObjectAnimator commentsAlpha = createAlphaAnimator(commentInput, showFeedbackInput);
        ObjectAnimator backIconAlpha = createAlphaAnimator(backIcon, showFeedbackInput);
        ObjectAnimator labelsInAlpha = createAlphaAnimator(labelsRecyclerView, showFeedbackInput);
        ObjectAnimator tellMoreButtonAlphaOut = createAlphaAnimatorReverse(tellMoreButton, showFeedbackInput);
        ObjectAnimator secondRatingHeaderOut = createAlphaAnimatorReverse(secondHeaderText, showFeedbackInput);
        ObjectAnimator labelsOutAlpha = createAlphaAnimatorReverse(labelsRecyclerView, showFeedbackInput);

        AnimatorSet imIn = new AnimatorSet();
        // With no selected labels, the labels stay out of the comment view; only the outOfIn group
        // fades them.
        if (hasSelectedLabels)  {
            imIn.playTogether(feedbackInputAlpha, commentsAlpha, backIconAlpha, labelsInAlpha);
        } else {
            imIn.playTogether(feedbackInputAlpha, commentsAlpha, backIconAlpha);
        }
        imIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                logger.debug("CHECK_ANIMATION, I_START, showFeedbackInput = " + showFeedbackInput);
                logger.debug("CHECK_ANIMATION, I_START, labels_alpha = "+labelsRecyclerView.getAlpha());

                // With labels selected, the comment view stacks the labels under the comment
                // header and the input under the labels, so the chosen chips stay visible above
                // the typed comment.
                if (showFeedbackInput && hasSelectedLabels) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) labelsRecyclerView.getLayoutParams();
                    params.addRule(RelativeLayout.BELOW, R.id.tvTellMoreHeader);
                    labelsRecyclerView.setLayoutParams(params);
                    RelativeLayout.LayoutParams paramsCommentInput = (RelativeLayout.LayoutParams) commentInput.getLayoutParams();
                    paramsCommentInput.addRule(RelativeLayout.BELOW, R.id.rvRateLabels);
                    commentInput.setLayoutParams(paramsCommentInput);
                }

                // Start values are set and views made visible before the fade, because
                // setFeedbackInputState may have left them INVISIBLE or GONE.
                tellMoreHeader.setAlpha(showFeedbackInput ? MIN_SCALE : DEFAULT_SCALE);
                commentInput.setAlpha(showFeedbackInput ? MIN_SCALE : DEFAULT_SCALE);
                backIcon.setAlpha(showFeedbackInput ? MIN_SCALE : DEFAULT_SCALE);

                tellMoreHeader.setVisibility(View.VISIBLE);
                commentInput.setVisibility(View.VISIBLE);
                backIcon.setVisibility(View.VISIBLE);

                if (hasSelectedLabels) {
                    labelsRecyclerView.setAlpha(showFeedbackInput ? MIN_SCALE : DEFAULT_SCALE);
                    labelsRecyclerView.setVisibility(View.VISIBLE);
                }

                // Labels become selectable as the comment view appears. Going back, outOfIn's
                // start handler resets this for the labels view.
                if (labelsAdapter != null && showFeedbackInput) {
                    labelsAdapter.setSelectable(showFeedbackInput);
                }

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // End and cancel both apply the final state, so an interrupted animation still
                // leaves consistent alpha and visibility.
                setFeedbackInputState(showFeedbackInput, hasSelectedLabels);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setFeedbackInputState(showFeedbackInput, hasSelectedLabels);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        AnimatorSet outOfIn = new AnimatorSet();
        outOfIn.playTogether(tellMoreButtonAlphaOut, secondRatingHeaderOut, labelsOutAlpha);
        outOfIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                logger.debug("CHECK_ANIMATION, L_START, showFeedbackInput = " + showFeedbackInput);
                logger.debug("CHECK_ANIMATION, L_START, labels_alpha = "+labelsRecyclerView.getAlpha());

                // Going back restores the labels view layout: labels below the second screen
                // header and the comment input below the comment header.
                if (!showFeedbackInput) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) labelsRecyclerView.getLayoutParams();
                    params.addRule(RelativeLayout.BELOW, R.id.tvSecondRateScreenHeader);
                    labelsRecyclerView.setLayoutParams(params);
                    RelativeLayout.LayoutParams paramsCommentInput = (RelativeLayout.LayoutParams) commentInput.getLayoutParams();
                    paramsCommentInput.addRule(RelativeLayout.BELOW, R.id.tvTellMoreHeader);
                    commentInput.setLayoutParams(paramsCommentInput);
                }

                tellMoreButton.setAlpha(showFeedbackInput ? DEFAULT_SCALE : MIN_SCALE);
                secondHeaderText.setAlpha(showFeedbackInput ? DEFAULT_SCALE : MIN_SCALE);

                tellMoreButton.setVisibility(View.VISIBLE);
                secondHeaderText.setVisibility(View.VISIBLE);

                labelsRecyclerView.setAlpha(showFeedbackInput ? DEFAULT_SCALE : MIN_SCALE);
                labelsRecyclerView.setVisibility(View.VISIBLE);

                if (labelsAdapter != null && !showFeedbackInput) {
                    labelsAdapter.setSelectable(showFeedbackInput);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setLabelsState(showFeedbackInput);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setLabelsState(showFeedbackInput);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        imIn.setDuration(ANIM_DURAION);
        outOfIn.setDuration(ANIM_DURAION);

        // The returned set animates the bar into or out of read-only display and is played
        // together with the horizontal slide below.
        AnimatorSet barInOutSet = secondRatingBar.setReadOnlyAnimated(showFeedbackInput);


        // The read-only bar is taken to show only the rated stars, so its width is the natural
        // width divided by 5 and multiplied by the rating. Integer division happens first. For
        // example, with width 250 and rating 3 the bar goes from 250 to 50*3 = 150, so it moves
        // right by (250-150)/2 = 50 px to stay centred. Going back it moves left by the same
        // amount.
        int beforeChangeWidth = showFeedbackInput ? ratingBarWidth : ratingBarWidth / 5 * secondRatingBar.getRating();
        int afterChangeWidth = showFeedbackInput ? ratingBarWidth / 5 * secondRatingBar.getRating() : ratingBarWidth;

        ObjectAnimator moveToXAnim = ObjectAnimator.ofFloat(secondRatingBar, "x", secondRatingBar.getX(), secondRatingBar.getX() + (beforeChangeWidth - afterChangeWidth) / 2f);
        AnimatorSet barOutStarsInXSet = new AnimatorSet();
        barOutStarsInXSet.playTogether(barInOutSet, moveToXAnim);
        barOutStarsInXSet.setDuration(ANIM_DURAION);

        // Opening the comment view fades out the label view and slides the bar first, then fades
        // the comment view in. Going back runs the reverse order, so the two views never fade in
        // at the same time.
        if (showFeedbackInput) {
            AnimatorSet inSeq = new AnimatorSet();
            inSeq.playTogether(outOfIn, barOutStarsInXSet);

            AnimatorSet inSetTotal = new AnimatorSet();
            inSetTotal.playSequentially(inSeq, imIn);
            inSetTotal.start();
        } else {
            AnimatorSet inSeq = new AnimatorSet();
            inSeq.playTogether(imIn, barOutStarsInXSet);

            AnimatorSet inSet = new AnimatorSet();
            inSet.playSequentially(inSeq, outOfIn);
            inSet.start();
        }

    }

    /**
     * Final state for the comment view group. Going back, its views become INVISIBLE, which keeps
     * their space in the RelativeLayout. The labels become GONE only when they took part in this
     * group.
     */
    private void setFeedbackInputState(boolean showFeedbackInput, boolean hasSelectedLabels) {
        tellMoreHeader.setAlpha(showFeedbackInput ? DEFAULT_SCALE : MIN_SCALE);
        backIcon.setAlpha(showFeedbackInput ? DEFAULT_SCALE : MIN_SCALE);
        commentInput.setAlpha(showFeedbackInput ? DEFAULT_SCALE : MIN_SCALE);

        tellMoreHeader.setVisibility(showFeedbackInput ? View.VISIBLE : View.INVISIBLE);
        commentInput.setVisibility(showFeedbackInput ? View.VISIBLE : View.INVISIBLE);
        backIcon.setVisibility(showFeedbackInput ? View.VISIBLE : View.INVISIBLE);

        if (hasSelectedLabels) {
            logger.debug("CHECK_ANIMATION, I_FINISHED, showFeedbackInput = " + showFeedbackInput);
            logger.debug("CHECK_ANIMATION, I_FINISHED, labels_alpha = "+labelsRecyclerView.getAlpha());

            labelsRecyclerView.setAlpha(showFeedbackInput ? DEFAULT_SCALE : MIN_SCALE);
            labelsRecyclerView.setVisibility(showFeedbackInput ? View.VISIBLE : View.GONE);
        }

        // Focus always moves to the comment once the view is shown. The keyboard is forced only
        // when the field is empty, the same rule onClick uses.
        if (showFeedbackInput) {
            if (TextUtils.isEmpty(commentInput.getText())) {
                commentInput.requestFocus();
                KeyboardUtils.forceShowKeyboard(commentInput, mActivity);
            } else {
                commentInput.requestFocus();
            }
        }
    }

    /**
     * Final state for the label view group. In the comment view the labels are set GONE, even if
     * imIn made them visible earlier. This handler runs first in that sequence, and imIn's start
     * handler then shows them again when labels are selected.
     */
    private void setLabelsState(boolean showFeedbackInput) {
        tellMoreButton.setAlpha(showFeedbackInput ? MIN_SCALE : DEFAULT_SCALE);
        secondHeaderText.setAlpha(showFeedbackInput ? MIN_SCALE : DEFAULT_SCALE);

        tellMoreButton.setVisibility(showFeedbackInput ? View.INVISIBLE : View.VISIBLE);
        secondHeaderText.setVisibility(showFeedbackInput ? View.INVISIBLE : View.VISIBLE);

        logger.debug("CHECK_ANIMATION, L_FINISHED, showFeedbackInput = " + showFeedbackInput);
        logger.debug("CHECK_ANIMATION, L_FINISHED, labels_alpha = "+labelsRecyclerView.getAlpha());

        labelsRecyclerView.setAlpha(showFeedbackInput ? MIN_SCALE : DEFAULT_SCALE);
        labelsRecyclerView.setVisibility(showFeedbackInput ? View.GONE : View.VISIBLE);
    }

    @NonNull
    private ObjectAnimator createAlphaAnimator(final View view, final boolean showFeedbackInput) {
        // Fades from MIN_SCALE to DEFAULT_SCALE when the comment view opens, and the other way
        // when it closes.
        return ObjectAnimator.ofFloat(view, "alpha", showFeedbackInput ? MIN_SCALE : DEFAULT_SCALE, showFeedbackInput ? DEFAULT_SCALE : MIN_SCALE);
    }

    @NonNull
    private ObjectAnimator createAlphaAnimatorReverse(final View view, final boolean showFeedbackInput) {
        // The mirror of createAlphaAnimator, used for the views that leave as the comment view
        // arrives.
        return ObjectAnimator.ofFloat(view, "alpha", showFeedbackInput ? DEFAULT_SCALE : MIN_SCALE, showFeedbackInput ? MIN_SCALE : DEFAULT_SCALE);
    }

    private void showScreen(RateScreen rateScreen) {
        switch (rateScreen) {
            case FIRST:
                backIcon.setVisibility(View.GONE);
                firstRatingBar.setVisibility(View.VISIBLE);
                secondRatingBar.setVisibility(View.INVISIBLE);

                // The second view waits one dialog width to the right, off screen, ready for
                // animateToSecondScreen to slide it in.
                secondView.setX(mDialogWidth);
                firstView.setX(0);

                firstView.setVisibility(View.VISIBLE);
                secondView.setVisibility(View.INVISIBLE);
                break;
            case SECOND:
                // The second bar copies the first bar's rating before the slide, so sendFeedback
                // reads the same value from either bar.
                secondRatingBar.setRate(firstRatingBar.getRating());
                backIcon.setVisibility(View.GONE);
                animateToSecondScreen();

                break;
        }
    }

    private void animateToSecondScreen() {
        // Both views slide left by one dialog width while the first rating bar moves down or up to
        // the second bar's y, so the stars appear to carry over between screens.
        ObjectAnimator firstOutAnimation = ObjectAnimator.ofFloat(firstView, "x", 0, -mDialogWidth);
        ObjectAnimator secondInAnimation = ObjectAnimator.ofFloat(secondView, "x", mDialogWidth, 0);
        float firstRatingBarY = firstRatingBar.getY();
        float secondRatingBarY = secondRatingBar.getY();
        Animator ratingBarYAnimator = ObjectAnimator.ofFloat(firstRatingBar, "y", firstRatingBarY, secondRatingBarY);

        ratingBarYAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The second view is reset to the right edge and shown when the bar animation
                // starts, so it is visible while it slides in.
                secondView.setX(mDialogWidth);
                secondView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // End and cancel both snap to the final layout, so an interrupted slide still
                // leaves the second screen in place.
                showSecondScreenLayout();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                showSecondScreenLayout();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(firstOutAnimation, secondInAnimation, ratingBarYAnimator);
        animatorSet.setDuration(ANIM_DURAION);
        animatorSet.start();
    }

    private void showSecondScreenLayout() {
        secondView.setX(0);
        firstView.setX(-mDialogWidth);
        secondView.setVisibility(View.VISIBLE);
        firstView.setVisibility(View.INVISIBLE);

        firstRatingBar.setVisibility(View.INVISIBLE);
        secondRatingBar.setVisibility(View.VISIBLE);
    }

    private void onCancelled(DialogInterface dialog) {
        skipFeedback();
    }

    private void onSubmitClicked(View view) {
        submitTipping(true);
    }

    /**
     * Finishes the host activity; the dialog is not dismissed here.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        mActivity.finish();
    }

    /**
     * Always false while the tipping view is not visible. Otherwise a preset selection needs an
     * index above 0 or a custom cent value must be present, and the amount text must be non-null
     * and not "0". For example, index 0 with no custom tip is invalid, and index 2 with amount "0"
     * is also invalid.
     */
    private boolean isTippingSelectionValid(final Integer tipSelected, Integer tipCustom, final String tipAmountString){
        boolean valid = false;
        if (tippingView.getVisibility() == View.VISIBLE) {
            boolean validSelected = (tipSelected != null && tipSelected > 0) || tipCustom != null;
            boolean validAmount = (tipAmountString != null && !tipAmountString.equals("0"));
            valid = validSelected && validAmount;
        }
        return valid;
    }

    /**
     * A null or false result leaves the dialog open without sending anything.
     */
    private void onTippingValidated(Boolean tippingResult) {
        if (tippingResult != null && tippingResult ) {
            sendFeedback();
        }
    }

    /**
     * Only the submit button passes true. The first-rating path passes false, so that step never
     * waits on tip validation.
     */
    private void submitTipping(boolean enableTippingValidation) {
        if (tippingView.shouldValidateTip() && enableTippingValidation) {
            tippingView.validateTip(this::onTippingValidated);
        } else {
            sendFeedback();
        }
    }

    private void onScrollChanged(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        topGradient.setVisibility(scrollY == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * The opt-out choice is saved only when its control is visible and the rider is not already
     * opted out. In that case the value is passed on; otherwise null means nothing changed.
     */
    private void sendFeedback() {
        TippingOptOutRepository repository = new TippingOptOutRepository(getContext());
        final boolean tippingOptionIsVisible = tippingView.isOptOutVisible();
        Boolean isTippingOptedOutChangeValue = null;
        if (tippingOptionIsVisible && !repository.isTippingOptedOut()) {
            boolean tippingIsOptedOut = tippingView.isOptOutChecked();
            isTippingOptedOutChangeValue = tippingIsOptedOut;
            repository.setTippingOptOut(tippingIsOptedOut);
        }

        Integer rating = getRatingOrNull(firstRatingBar);
        String comment = commentInput.getText().toString();
        List<FeedbackLabel> selectedLabels = labelsAdapter != null ? labelsAdapter.getSelectedLabels() : null;
        // A negative selected position means no preset option is chosen and is sent as null.
        Integer tipSelected = tippingView.getSelectedItemPosition() < 0 ? null : tippingView.getSelectedItemPosition();
        String tipTextSelected = tippingView.getSelectedTippingText();

        //---- for custom tips ----
        Integer customTip = tippingView.getCustomTipCents();
        String customTipString = tippingView.getTipAmount();
        //--------------------------
        if (firstView.getVisibility() == View.VISIBLE) {
            if (rating == null) {
                postFeedback( rating, comment, selectedLabels, tipSelected, customTip, tipTextSelected,customTipString, isTippingOptedOutChangeValue);
            } else {
                showScreen(RateScreen.SECOND);
            }
        } else {
            rating = getRatingOrNull(secondRatingBar);
            postFeedback(rating, comment, selectedLabels, tipSelected, customTip , tipTextSelected, customTipString, isTippingOptedOutChangeValue);
        }
    }

    /**
     * Zero stars are reported as null, which is what sendFeedback uses to tell "no rating" apart.
     */
    private Integer getRatingOrNull(final CustomRatingBar ratingBar) {
        return ratingBar.getRating() == 0 ? null : ratingBar.getRating();
    }

    /**
     * Returns "USD" when there are no tipping params; otherwise GooglePayUtils maps the server
     * currency to a currency code.
     */
    private String getCurrencyCode() {
        if (postRideResponse != null && postRideResponse.getTippingParams() != null) {
            String currency = postRideResponse.getTippingParams().getCurrency();
            return GooglePayUtils.getCurrencyCode(currency);
        }

        return "USD";
    }

    /**
     * Submit is locked before anything else. Without a connection, an error dialog's OK unlocks it
     * again. With a connection the listener is always notified. The progress overlay stays up only
     * when a tip is valid. With no valid tip the dialog dismisses at once, and with a valid tip it
     * waits for the caller to finish or to call onFeedbackFailed.
     */
    private void postFeedback(final Integer rating, final String comment, final List<FeedbackLabel> selectedLabels, final Integer tipSelected, final Integer customTipCents, final String tipTextSelected, final String tipAmountString, final Boolean isTippingOptedOutChangeValue) {
        if (feedbackListener != null) {
            submitButton.setClickable(false);
            if (!ConnectivityUtils.isConnected(mActivity)) {
                DialogUtils.showConnectionErrorWithListener(mActivity, this::onNoConnectionOk);
            } else {
                boolean tipSelectionValid = isTippingSelectionValid( tipSelected, customTipCents, tipAmountString);
                progressContainer.setVisibility(tipSelectionValid ? View.VISIBLE : View.GONE);
                feedbackListener.onFeedbackSubmitted(rating, comment, selectedLabels, tipSelected, customTipCents, tipTextSelected ,tipAmountString, getCurrencyCode(), isTippingOptedOutChangeValue);
                if (!tipSelectionValid) {
                    dismissDialog();
                }
            }
        }
    }

    private void onNoConnectionOk(DialogInterface dialog, int which) {
        submitButton.setClickable(true);
    }

    public void setRideId(final Long rideId) {
        this.rideId = rideId;
    }

    /**
     * On a window state change the announcement is built from title, subtitle and body. Empty
     * parts are skipped and each part is followed by the divider. Returning true stops the default
     * population for that event; other events use the default handling.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(@NonNull AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            String divider = mActivity.getResources().getString(R.string.talkback_divider);
            String talckbackContentDescription = "";
            if (!TextUtils.isEmpty(titleText.getText())) {
                talckbackContentDescription += titleText.getText();
                talckbackContentDescription += divider;
            }
            if (!TextUtils.isEmpty(subTitleText.getText())) {
                talckbackContentDescription += subTitleText.getText();
                talckbackContentDescription += divider;
            }
            if (!TextUtils.isEmpty(bodyText.getText())) {
                talckbackContentDescription += bodyText.getText();
                talckbackContentDescription += divider;
            }
            event.getText().add(talckbackContentDescription);
            return true;
        }
        return super.dispatchPopulateAccessibilityEvent(event);
    }

    /**
     * The keyboard listener is added here and removed in onStop, so it is only active while the
     * dialog is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        KeyboardVisibilityUtils.addListener(mActivity, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        KeyboardVisibilityUtils.removeListener(this);
    }

    /**
     * Every keyboard show or hide schedules a scroll to the bottom 300 ms later, so the content
     * below the comment stays in view.
     */
    @Override
    public boolean onVisibilityChanged(final boolean visible, final int heightDiff) {
        ActivityUtil.scheduleOnMainThread(this::scrollToBottom, 300L);
        return false;
    }

    private void scrollToBottom() {
        scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
    }

    /**
     * Dereferences postRideResponse without a check and is only called through resolveOrElse in
     * onCreate's log.
     */
    private Boolean hasTippingParams() {
    	return postRideResponse.getTippingParams() != null;
    }

    /**
     * Also dereferences the tipping params without a check, relying on the same resolveOrElse
     * fallback.
     */
    private Boolean hasTippingObjects() {
    	return postRideResponse.getTippingParams().getTippingObjects() != null;
    }

    public void setSubmitted(final boolean submitted) {
        this.submitted = submitted;
    }
}
