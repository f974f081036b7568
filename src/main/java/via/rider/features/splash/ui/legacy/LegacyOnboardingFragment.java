/*
 * Builds the onboarding screen in one of two modes, chosen in onCreateView by EligibilityUseCase:
 * a swipeable set of animated educational pages (initViews) or a static screen styled from
 * TemplatesConfigs (bindViews, then updateViews). In the animated mode, onStart plays the intro
 * animation once. The pager listener turns each swipe offset into parallax scrolling of street and
 * clouds, wheel rotation and text and star fades, while onPageSelected swaps page text and
 * indicators and starts the page-three pin, car and star animations. The animator fields and the
 * textAnimating and starsAnimating flags are shared between the timed animations and the swipe
 * handlers, so a swipe does not overwrite an alpha that an animator is still driving. The
 * get-started button hands control to LoginFlowStarter with a callback that shows or hides the
 * login status view.
 */
package via.rider.features.splash.ui.legacy;

import javax.inject.Inject;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.transition.Fade;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionInflater;
import androidx.transition.TransitionSet;
import androidx.viewpager.widget.ViewPager;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import hinwech.neumunster.R;
import kotlin.Unit;

import via.analytics.events.EventType;
import via.rider.AppConstants;
import via.rider.ViaRiderApplication;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.components.CheckableImageView;
import via.rider.components.CustomTextView;
import via.rider.components.ResizableImageView;
import via.rider.configurations.TemplatesConfigs;
import via.rider.features.onboarding.ui.GetStartedButton;
import via.rider.features.splash.ui.GetStartedActivity;
import via.rider.features.splash.ui.legacy.EducationalHomePageFragment.Page;
import via.rider.features.splash.usecase.EligibilityUseCase;
import via.rider.features.splash.usecase.LoginFlowStarter;
import via.rider.features.support.GetSupportEmailUseCase;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.managers.ConfigManager;
import via.rider.repository.LoginEmailRepository;
import via.rider.repository.UserOnboardingRepository;
import via.rider.util.LayoutDirectionChooser;

/**
 * Old onboarding fragment, which either shows the animated educational pages
 * or the template based onboarding layout.
 */
public class LegacyOnboardingFragment extends BaseSplashFragment {
    /**
     * Class-wide logger, used for page-selection messages in initViews and onPageSelected.
     */
    private static final ViaLogger logger = ViaLogger.getLogger(LegacyOnboardingFragment.class);

    //Helpers
    private AnimatorSet carAnimatorSet;
    /**
     * Last text fade started by fadeInText; it is checked so that a fade is not restarted while
     * one is running, and onPageSelected cancels it.
     */
    private ObjectAnimator textFadeAnimator;
    /**
     * Set the first time onStart runs in the animated mode and never cleared, so the intro
     * animation plays at most once per fragment instance, even across stop and start.
     */
    private boolean animationStarted;
    /**
     * Screen width in pixels, read from the display in initViews; it is the divisor for turning
     * swipe pixel offsets into scroll, alpha and rotation values, and it stays 0 in the template
     * mode.
     */
    private int screenWidth;
    /**
     * Measured width of the street strip; the street and clouds scroll positions are fractions of
     * it.
     */
    private int streetWidth;
    /**
     * Measured width of the clouds strip, used as the upper bound when scrolling the clouds.
     */
    private int cloudsWidth;
    protected LinearLayout buttonsLayout;
    private LinearLayout textLayout;
    private LinearLayout pointsLayout;
    private CustomTextView header;
    private CustomTextView subheader;
    private GetStartedButton getStartedButton;
    private HorizontalScrollView cloudsScroll;
    private HorizontalScrollView streetScroll;
    private RelativeLayout pinAndStarsLayout;
    private RelativeLayout carLayout;
    private ViewPager pager;
    private CheckableImageView indicatorOne;
    private CheckableImageView indicatorTwo;
    private CheckableImageView indicatorThree;
    private CheckableImageView indicatorFour;
    private ImageView mapPin;
    private ImageView car;
    private ImageView carBody;
    private ImageView wheelLeft;
    private ImageView wheelRight;
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;
    /**
     * True while fadeInStarsLayout's fade runs; updateStarsAlpha leaves the pin and stars alpha
     * alone during that time.
     */
    private boolean starsAnimating;
    /**
     * True while textFadeAnimator runs; updateTextAlpha leaves the text alpha alone during that
     * time.
     */
    private boolean textAnimating;
    /**
     * The looping star twinkle set started for PAGE_THREE, if any.
     */
    private AnimatorSet starsAnimatorSet;

    //New views
    private View topBackground;
    private Guideline backgroundGuideline;
    private View bottomBackground;
    private ImageView customBackground;
    private ImageView serviceLogo;
    private Guideline topGuideline;
    private ResizableImageView topOptionalImage;
    private ImageView bottomOptionalImage;
    private ImageView separator;
    private ImageView additionalLogos;
    private ImageView fakeLogo;
    private ResizableImageView skyline;
    private ImageView carImage;
    private View bottomGradientTop;
    private Guideline bottomGuideline;
    private View bottomGradientBottom;
    /**
     * Templates configuration read in onCreateView; when it is null the default layout is inflated
     * and updateViews changes nothing.
     */
    private TemplatesConfigs templatesConfigs;

    //Helpers
    GetSupportEmailUseCase supportHelper;
    /**
     * Shown or hidden by the login flow through setLoginStatusVisible.
     */
    private View loginStatus;
    @Inject
    LoginFlowStarter splashUseCase;
    @Inject
    UserOnboardingRepository userOnboardingRepository;
    @Inject
    LoginEmailRepository loginEmailRepository;
    @Inject
    EligibilityUseCase eligibilityUseCase;

    /**
     * Inflates the layout named by the templates config, or the default template layout when there
     * is none, and then wires the legacy animated views or the template views depending on
     * eligibility.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        templatesConfigs = ConfigManager.getTemplates2();
        ViewGroup view = (ViewGroup) inflater.inflate(templatesConfigs != null ? templatesConfigs.getOnboardingConfigs().getLayoutId() : R.layout.onboarding_template_layout, container, false);
        header = view.findViewById(R.id.tvHeader);
        subheader = view.findViewById(R.id.tvSubheader);
        getStartedButton = view.findViewById(R.id.btnGetStarted);
        // The click handler is a method reference that returns Unit, so it fits the button's
        // Kotlin function callback.
        getStartedButton.setOnGetStartedClicked(this::onGetStartedClicked);
        loginStatus = view.findViewById(R.id.login_status);

        // Eligible users get the animated pager pages; everyone else gets the template screen, and
        // this same check gates the intro animation in onStart.
        if(eligibilityUseCase.isEligible()){
            initViews(view);
        } else{
            bindViews(view); //New templates
        }

        return view;
    }

    /**
     * Looks up the template views, applies defaults and then styles them from the templates config
     * in updateViews; all lookups must finish before updateViews, which dereferences every one of
     * these fields.
     */
    public void bindViews(ViewGroup view){
        topBackground = view.findViewById(hinwech.neumunster.R.id.bgTop);
        backgroundGuideline = view.findViewById(hinwech.neumunster.R.id.guidelineBG);
        bottomBackground = view.findViewById(hinwech.neumunster.R.id.bgBottom);
        customBackground = view.findViewById(hinwech.neumunster.R.id.ivCustomBackground);

        serviceLogo = view.findViewById(hinwech.neumunster.R.id.ivLogoOfService);
        topGuideline = view.findViewById(hinwech.neumunster.R.id.guidelineForTopPart);
        topOptionalImage = view.findViewById(hinwech.neumunster.R.id.ivTopOptional);
        bottomOptionalImage = view.findViewById(R.id.ivBottomOptional);
        separator = view.findViewById(hinwech.neumunster.R.id.ivSeparator);
        additionalLogos = view.findViewById(R.id.ivAdditionalLogos);
        fakeLogo = view.findViewById(R.id.ivFakeLogoForAnimation);
        skyline = view.findViewById(R.id.ivSkyline);
        carImage = view.findViewById(hinwech.neumunster.R.id.ivCar);
        bottomGradientTop = view.findViewById(R.id.bottomGradientTop);
        bottomGuideline = view.findViewById(R.id.guidelineBottomBG);
        bottomGradientBottom = view.findViewById(R.id.bottomGradientBottom);

        //Set views to default values
        customBackground.setVisibility(View.GONE);
        serviceLogo.setContentDescription(getString(R.string.getStartedLogoAccessibilityLabel,
                getString(via.rider.infra.R.string.app_name)));

        // Does nothing when templatesConfigs is null, so the layout's own defaults remain.
        updateViews();
    }

    /**
     * Applies the templates config to the bound views: guidelines, background colors or image,
     * optional images, separator, header margin, bottom logos, skyline chain style, bottom
     * gradient and a car size scaled to the skyline.
     */
    private void updateViews(){
        if(templatesConfigs != null) {
            // When true, the onboarding-specific background settings are used; otherwise the
            // common settings shared with the splash screen are used.
            boolean customLook = templatesConfigs.getOnboardingConfigs().showCustomBackground();

            //Update background guideline
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) backgroundGuideline.getLayoutParams();
            params.guidePercent = customLook ? templatesConfigs.getOnboardingConfigs().getBackgroundGuidelinePercent() :
                    templatesConfigs.getCommonConfigs().getBackgroundGuidelinePercent();
            backgroundGuideline.setLayoutParams(params);

            //Update background view
            String topBgColorStart = customLook ? templatesConfigs.getOnboardingConfigs().getBackgroundStartColor() :
                    templatesConfigs.getCommonConfigs().getBackgroundStartColor();
            String bottomBgColorEnd = customLook ? templatesConfigs.getOnboardingConfigs().getBackgroundEndColor() :
                    templatesConfigs.getCommonConfigs().getBackgroundEndColor();
            switch (customLook ? templatesConfigs.getOnboardingConfigs().getBackgroundType() :
                    templatesConfigs.getCommonConfigs().getBackgroundType()) {
                // A gradient needs both colors; if either is empty nothing is changed. The top
                // view gets the start-to-end gradient and the bottom view the plain end color, so
                // the bottom section continues the gradient's last color. Color.parseColor throws
                // IllegalArgumentException on an unparsable string.
                case GRADIENT:
                    if (!TextUtils.isEmpty(topBgColorStart) && !TextUtils.isEmpty(bottomBgColorEnd)) {
                        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                                new int[]{Color.parseColor(topBgColorStart), Color.parseColor(bottomBgColorEnd)});
                        topBackground.setBackground(gd);
                        bottomBackground.setBackgroundColor(Color.parseColor(bottomBgColorEnd));
                    }
                    break;
                // Both solid-color types share this branch; each half is painted only when its own
                // color string is non-empty.
                case SOLID_COLOR:
                case TWO_SOLID_COLORS:
                    if (!TextUtils.isEmpty(topBgColorStart)) {
                        topBackground.setBackgroundColor(Color.parseColor(topBgColorStart));
                    }
                    if (!TextUtils.isEmpty(bottomBgColorEnd)) {
                        bottomBackground.setBackgroundColor(Color.parseColor(bottomBgColorEnd));
                    }
                    break;
                // The drawable is looked up by name at run time; getIdentifier returns 0 when no
                // such resource exists, in which case the image view is still made visible but
                // keeps whatever it already shows.
                case IMAGE:
                    int id = getResources().getIdentifier(templatesConfigs.getOnboardingConfigs().showCustomBackground() ? "ic_onboarding_background" :
                            "ic_splash_background", "drawable", ViaRiderApplication.getInstance2().getPackageName());
                    if (id > 0) { //if image exists
                        customBackground.setImageResource(id);
                    }
                    customBackground.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            topOptionalImage.setVisibility(templatesConfigs.getCommonConfigs().showOptionalTopImage() ? View.VISIBLE : View.GONE);
            // The optional image is loaded by name whether or not the view is visible; a missing
            // resource leaves the view's current image.
            int topOptionalImageId = getResources().getIdentifier("ic_optional_top_image", "drawable", ViaRiderApplication.getInstance2().getPackageName());
            if (topOptionalImageId > 0) { //if image exists
                topOptionalImage.setImageResource(topOptionalImageId);
            }

            bottomOptionalImage.setVisibility(templatesConfigs.getCommonConfigs().showOptionalBottomImage() ? View.VISIBLE : View.GONE);
            int bottomOptionalImageId = getResources().getIdentifier("ic_optional_bottom_image", "drawable", ViaRiderApplication.getInstance2().getPackageName());
            if (bottomOptionalImageId > 0) { //if image exists
                bottomOptionalImage.setImageResource(bottomOptionalImageId);
            }

            //Set top guideline
            ConstraintLayout.LayoutParams topGuidelineParams = (ConstraintLayout.LayoutParams) topGuideline.getLayoutParams();
            // The top guideline always uses the onboarding value, whatever customLook is.
            topGuidelineParams.guidePercent = templatesConfigs.getOnboardingConfigs().getTopSectionPercent();
            topGuideline.setLayoutParams(topGuidelineParams);

            //Set service logo
            ConstraintLayout.LayoutParams serviceLogoParams = (ConstraintLayout.LayoutParams) serviceLogo.getLayoutParams();
            serviceLogoParams.matchConstraintPercentHeight = templatesConfigs.getCommonConfigs().getLogoOfServiceHeightPercent();
            serviceLogo.setLayoutParams(serviceLogoParams);

            //Set separator
            separator.setVisibility(templatesConfigs.getOnboardingConfigs().showOptionalSeparator() ? View.VISIBLE : View.GONE);
            int separatorImageId = getResources().getIdentifier("ic_splash_separator", "drawable", ViaRiderApplication.getInstance2().getPackageName());
            separator.setVisibility(templatesConfigs.getOnboardingConfigs().showOptionalSeparator() ? View.VISIBLE : View.GONE);
            if (separatorImageId > 0) { //if image exists
                separator.setImageResource(separatorImageId);
            }
            ConstraintLayout.LayoutParams separatorParams = (ConstraintLayout.LayoutParams) separator.getLayoutParams();
            separatorParams.matchConstraintPercentHeight = templatesConfigs.getCommonConfigs().getSeparatorHeightPercent();
            separator.setLayoutParams(separatorParams);

            //Set header, the top margin is only applied when there is no separator
            ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) header.getLayoutParams();
            int defaultTopMargin = getResources().getDimensionPixelOffset(R.dimen.onboarding_header_margin_top_default);
            int topMargin = 0;
            // With the separator hidden, the header is pushed down by the default margin plus the
            // extra margin; with the separator shown, the header gets a top margin of 0.
            if(!templatesConfigs.getOnboardingConfigs().showOptionalSeparator()){
                topMargin = defaultTopMargin + getResources().getDimensionPixelOffset(R.dimen.dimenHeaderExtraMarginTop);
            }
            layoutParams.setMargins(0, topMargin, 0, 0);
            header.setLayoutParams(layoutParams);

            //Set additional logos
            if(templatesConfigs.getCommonConfigs().showAdditionalLogos()){
                additionalLogos.setVisibility(View.VISIBLE);
                fakeLogo.setVisibility(View.VISIBLE);

                int additionalLogoImageId = getResources().getIdentifier("ic_splash_logos_bottom", "drawable", ViaRiderApplication.getInstance2().getPackageName());
                if(additionalLogoImageId > 0){
                    additionalLogos.setImageResource(additionalLogoImageId);
                    fakeLogo.setImageResource(additionalLogoImageId);
                }else{
                    additionalLogos.setVisibility(View.GONE);
                    fakeLogo.setVisibility(View.GONE);
                }
            } else{
                additionalLogos.setVisibility(View.GONE);
                fakeLogo.setVisibility(View.GONE);
            }

            // Tint and alpha are applied only to additionalLogos, not to fakeLogo.
            if(!TextUtils.isEmpty(templatesConfigs.getOnboardingConfigs().getBottomLogoTintColor())){
                ImageViewCompat.setImageTintList(additionalLogos, ColorStateList.valueOf(Color.parseColor(templatesConfigs.getOnboardingConfigs().getBottomLogoTintColor())));
            }

            if(templatesConfigs.getOnboardingConfigs().getBottomLogoAlpha() != null){
                additionalLogos.setAlpha(templatesConfigs.getOnboardingConfigs().getBottomLogoAlpha());
            }

            //Set additional logo height
            ConstraintLayout.LayoutParams additionalLogosParams = (ConstraintLayout.LayoutParams) additionalLogos.getLayoutParams();
            additionalLogosParams.matchConstraintPercentHeight = templatesConfigs.getCommonConfigs().getAdditionalLogosHeightPercent();
            additionalLogos.setLayoutParams(additionalLogosParams);

            ConstraintLayout.LayoutParams fakeLogoParams = (ConstraintLayout.LayoutParams) fakeLogo.getLayoutParams();
            fakeLogoParams.matchConstraintPercentHeight = templatesConfigs.getCommonConfigs().getAdditionalLogosHeightPercent();
            fakeLogo.setLayoutParams(fakeLogoParams);

            //Update skyline chain style, based on whether the additional bottom logos are moved to the bottom
            ConstraintLayout.LayoutParams skylineParams = (ConstraintLayout.LayoutParams) skyline.getLayoutParams();
            // The skyline chain becomes spread-inside only when the bottom logos are moved and
            // their bias is exactly 1.0f; any other bias, or no move, keeps the plain spread
            // chain.
            if(templatesConfigs.getCommonConfigs().moveAdditionalBottomLogos() && templatesConfigs.getCommonConfigs().getAdditionalBottomLogosBias() == 1.0f){
                skylineParams.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD_INSIDE;
            } else{
                skylineParams.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD;
            }
            skyline.setLayoutParams(skylineParams);

            //Set bottom background
            String bottomBackgroundStart = templatesConfigs.getOnboardingConfigs().getBackgroundBottomStartColor();
            String bottomBackgroundEnd = templatesConfigs.getOnboardingConfigs().getBackgroundBottomEndColor();
            // Both bottom colors must be set; otherwise the bottom gradient views and the bottom
            // guideline keep their layout values.
            if (!TextUtils.isEmpty(bottomBackgroundStart) && !TextUtils.isEmpty(bottomBackgroundEnd)) {
                GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{Color.parseColor(bottomBackgroundStart), Color.parseColor(bottomBackgroundEnd)});
                bottomGradientTop.setBackground(gd);
                bottomGradientBottom.setBackgroundColor(Color.parseColor(bottomBackgroundEnd));

                ConstraintLayout.LayoutParams bottomGuidelineParams = (ConstraintLayout.LayoutParams) bottomGuideline.getLayoutParams();
                bottomGuidelineParams.guidePercent = templatesConfigs.getOnboardingConfigs().getBottomBackgroundGuidelinePercent();
                bottomGuideline.setLayoutParams(bottomGuidelineParams);
            }

            //Set car and skyline images
            int carId = getResources().getIdentifier("car_in_frame", "drawable", ViaRiderApplication.getInstance2().getPackageName());
            int skylineId = getResources().getIdentifier("city_scap", "drawable", ViaRiderApplication.getInstance2().getPackageName());

            // The car is sized only when both named drawables exist, by scaling it with the same
            // factor that stretches the skyline to the screen width. Example: skyline 2000x500,
            // car 400x200, screen 1080 gives width 1080*400/2000 = 216 and height
            // (500*1080/2000)*200/500 = 108.
            if(carId > 0 && skylineId > 0){
                carImage.setImageResource(carId);
                skyline.setImageResource(skylineId);

                Drawable skylineImage = getDrawableById(skylineId);
                Drawable carImageDrawable = getDrawableById(carId);

                double skylineHeight = skylineImage.getIntrinsicHeight();
                double skylineWidth = skylineImage.getIntrinsicWidth();

                double carHeight = carImageDrawable.getIntrinsicHeight();
                double carWidth = carImageDrawable.getIntrinsicWidth();

                double screenWidth = getResources().getDisplayMetrics().widthPixels;

                carImage.getLayoutParams().width = (int) (screenWidth * carWidth / skylineWidth);
                carImage.getLayoutParams().height = (int) ((skylineHeight * screenWidth/skylineWidth)*carHeight/skylineHeight);
            }

            header.setVisibility(templatesConfigs.getOnboardingConfigs().showHeader() ? View.VISIBLE : View.GONE);
            subheader.setVisibility(templatesConfigs.getOnboardingConfigs().showSubheader() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Loads a drawable through the application's resources with no theme, so theme attributes are
     * not resolved.
     */
    public Drawable getDrawableById(int drawableId){
        return ResourcesCompat.getDrawable(ViaRiderApplication.getInstance2().getResources(),drawableId,null);
    }

    /**
     * In the animated mode, starts the intro animation on the first start only; the
     * application-wide splash flags are reset on every start in both modes.
     */
    @Override
    public void onStart() {
        super.onStart();

        if(eligibilityUseCase.isEligible()) {
            if (!animationStarted) {
                animationStarted = true;
                startIntroAnimation();
            }
        }

        resetSplashFlags();
    }

    /**
     * The star loop restarts itself on each end, so it is cancelled here to stop it outliving the
     * fragment.
     */
    @Override
    public void onDestroy() {
        if (starsAnimatorSet != null) {
            starsAnimatorSet.cancel();
        }
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        return LegacyOnboardingFragment.class.getSimpleName();
    }

    /**
     * Binds the animated views, sets their starting alpha and measured sizes, positions clouds,
     * car and wheels from the street and car-body sizes, scrolls both strips to the first page's
     * start and logs the first page impression.
     */
    public void initViews(View view) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // On displays shorter than 801 pixels the subheader is made INVISIBLE, so it keeps its
        // space but is not drawn.
        if (displaymetrics.heightPixels < 801) {
            if (subheader != null)
                subheader.setVisibility(View.INVISIBLE);
        }

        buttonsLayout = view.findViewById(R.id.llButtons);
        pager = view.findViewById(R.id.pager);
        // Keeps four pages on each side of the current one alive, so swiping does not recreate the
        // page fragments.
        pager.setOffscreenPageLimit(4);
        EducationalPagerAdapter adapter = new EducationalPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(pageChangeListener);

        textLayout = view.findViewById(R.id.llText);
        cloudsScroll = view.findViewById(R.id.cloudsScroll);
        streetScroll = view.findViewById(R.id.streetScroll);
        pinAndStarsLayout = view.findViewById(R.id.rlPinAndStars);
        mapPin = view.findViewById(R.id.ivMapPin);
        car = view.findViewById(R.id.ivCar);
        carLayout = view.findViewById(R.id.car);
        carBody = view.findViewById(R.id.ivCarBody);
        wheelLeft = view.findViewById(R.id.ivWheelLeft);
        wheelRight = view.findViewById(R.id.ivWheelRight);
        pointsLayout = view.findViewById(R.id.llPoints);

        indicatorOne =  view.findViewById(R.id.pointOne);
        indicatorTwo =  view.findViewById(R.id.pointTwo);
        indicatorThree =  view.findViewById(R.id.pointThree);
        indicatorFour =  view.findViewById(R.id.pointFour);

        star1 = view.findViewById(R.id.ivStar1);
        star2 = view.findViewById(R.id.ivStar2);
        star3 = view.findViewById(R.id.ivStar3);
        star4 = view.findViewById(R.id.ivStar4);
        star5 = view.findViewById(R.id.ivStar5);

        // Text, page dots and car start at MIN_SCALE alpha; startIntroAnimation later fades them
        // in or makes them opaque.
        textLayout.setAlpha(AppConstants.MIN_SCALE);
        pointsLayout.setAlpha(AppConstants.MIN_SCALE);
        carLayout.setAlpha(AppConstants.MIN_SCALE);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;

        // measure(0, 0) is an unspecified measure pass, giving the natural content size before the
        // real layout has run.
        streetScroll.measure(0, 0);
        streetWidth = streetScroll.getMeasuredWidth();
        int streetHeight = streetScroll.getMeasuredHeight();

        cloudsScroll.measure(0, 0);
        cloudsWidth = cloudsScroll.getMeasuredWidth();
        RelativeLayout.LayoutParams cloudsParams = (RelativeLayout.LayoutParams) cloudsScroll.getLayoutParams();
        // Clouds sit above the street by 78% of the street height and the car by 53%; a 300 px
        // street gives a 234 px clouds margin and a 159 px car margin.
        cloudsParams.setMargins(0, 0, 0, (int) (streetHeight * 0.78));
        cloudsScroll.setLayoutParams(cloudsParams);

        RelativeLayout.LayoutParams carLayoutParams = (RelativeLayout.LayoutParams) carLayout.getLayoutParams();
        carLayoutParams.setMargins(-carLayout.getMeasuredWidth(), 0, 0, (int) (streetHeight * 0.53));
        carLayout.setLayoutParams(carLayoutParams);

        carBody.measure(0, 0);
        int carBodyWidth = carBody.getMeasuredWidth();
        int carBodyHeight = carBody.getMeasuredHeight();

        RelativeLayout.LayoutParams wheelLeftParams = (RelativeLayout.LayoutParams) wheelLeft.getLayoutParams();
        // Wheels are placed by fractions of the car body: for a 200x100 body, the left wheel
        // starts at 20 px, the right at 154 px, both 67 px down. setMarginStart is also set so the
        // offset applies from the start side in RTL layouts.
        int wheelLeftOffset = (int)(carBodyWidth * 0.102);
        wheelLeftParams.setMargins(wheelLeftOffset, (int)(carBodyHeight * 0.67), 0, 0);
        wheelLeftParams.setMarginStart(wheelLeftOffset);
        wheelLeft.setLayoutParams(wheelLeftParams);

        RelativeLayout.LayoutParams wheelRightParams = (RelativeLayout.LayoutParams) wheelRight.getLayoutParams();
        int wheelRightOffset = (int)(carBodyWidth * 0.77);
        wheelRightParams.setMargins(wheelRightOffset, (int)(carBodyHeight * 0.67), 0, 0);
        wheelRightParams.setMarginStart(wheelRightOffset);
        wheelRight.setLayoutParams(wheelRightParams);

        // Both strips start at the same fraction of the street width that scrollStreetToPage uses
        // for page 0 at zero offset, so the first swipe continues from this spot without a jump.
        int scroll = (int)(streetWidth * 0.0327);
        streetScroll.scrollTo(scroll, 0);
        cloudsScroll.scrollTo(scroll, 0);

        positionCar();

        // Pager positions are 0-based and impressions are reported 1-based.
        logger.debug("Log page selected: " + (pager.getCurrentItem() + 1));
        trackPageImpression(pager.getCurrentItem() + 1);
    }

    /**
     * Sends an educational gateway impression for the given 1-based page; new_user is set to Yes
     * only when the repository reports a new user and no last login email is stored.
     */
    public void trackPageImpression(int pageNumber){
        Map<String, String> params = new HashMap<>();
        if(userOnboardingRepository.isNewUser() && TextUtils.isEmpty(loginEmailRepository.getLastLoginEmail())){
            params.put("new_user", "Yes");
        }


        params.put("egw_page_number", String.valueOf(pageNumber));
        AnalyticsEntryPoint.get().analyticsTracker().track(new LegacyAnalyticsEvent("educational_gateway_impression", EventType.Navigation, params));
    }

    /**
     * Fades the text block in over 500 ms; onPageSelected calls it after setting the new page's
     * strings.
     */
    public void showText(){
        fadeInText(500);
    }

    /**
     * Clears four application-wide flags each time the fragment starts.
     */
    private void resetSplashFlags(){
        ViaRiderApplication.getInstance2().setDeepLinkPending(false);
        ViaRiderApplication.getInstance2().setDataSyncPending(false);
        ViaRiderApplication.getInstance2().setVoiceCallActive(false);
        ViaRiderApplication.getInstance2().setDebugOverlayEnabled(false);
    }

    /**
     * Starts a fresh MIN_SCALE to DEFAULT_SCALE fade on the text block unless one is already
     * running; textAnimating is set during the fade so the swipe handler does not fight it.
     */
    private void fadeInText(int animationTime) {
        if (textFadeAnimator != null && textFadeAnimator.isRunning()) {
            return;
        }
        textFadeAnimator = ObjectAnimator.ofFloat(textLayout, "alpha", AppConstants.MIN_SCALE, AppConstants.DEFAULT_SCALE).setDuration(animationTime);
        textFadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                textAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                textAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                textAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                textAnimating = false;
            }
        });
        textFadeAnimator.start();
    }

    /**
     * Fades the pin and stars in over 500 ms; only a normal end forces full alpha and starts the
     * car move, so a cancelled fade leaves the car in place.
     */
    private void fadeInStarsLayout() {
        Animator fadeAnim = ObjectAnimator.ofFloat(pinAndStarsLayout, "alpha", AppConstants.MIN_SCALE, AppConstants.DEFAULT_SCALE).setDuration(500);
        fadeAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                starsAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                pinAndStarsLayout.setAlpha(AppConstants.DEFAULT_SCALE);
                starsAnimating = false;
                moveCarToStart();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                starsAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                starsAnimating = false;
            }
        });
        fadeAnim.start();
    }

    /**
     * Drives the car onto the pin: x moves for 1000 ms from the start, rotation 0 to 90 degrees
     * begins after 300 ms and y moves only after 1000 ms, so the whole set spans 2000 ms. A set
     * that is still running is left alone.
     */
    private void moveCarToStart() {
        if (carAnimatorSet != null && carAnimatorSet.isRunning()) {
            return;
        }

        // End x is 27.8% across the pin minus half the car width; car width / 2 is integer
        // division before the float subtraction.
        float carEndX = mapPin.getMeasuredWidth() * 0.278f - car.getMeasuredWidth() / 2;
        Animator carAnimX = ObjectAnimator.ofFloat(car, "x", car.getX(), carEndX).setDuration(1000);
        Animator carAnimRotation = ObjectAnimator.ofFloat(car, "rotation", 0, 90).setDuration(1000);
        float carEndY = mapPin.getMeasuredHeight() * 0.449f;
        Animator carAnimY = ObjectAnimator.ofFloat(car, "y", car.getY(), carEndY - car.getMeasuredWidth()).setDuration(1000);
        carAnimY.setStartDelay(1000);
        carAnimRotation.setStartDelay(300);

        carAnimatorSet = new AnimatorSet();
        carAnimatorSet.playTogether(carAnimX, carAnimRotation, carAnimY);
        carAnimatorSet.start();
    }

    /**
     * Resets the car to its starting spot on the pin before the page-three animation. Example: a
     * 500x600 pin and a car 40 px high give x = 80 and y = (int)(112.2 - 20) = 92.
     */
    private void positionCar() {
        car.setRotation(0);
        car.measure(0,0);
        mapPin.measure(0,0);
        double pinHeight = mapPin.getMeasuredHeight();
        double pinWidth = mapPin.getMeasuredWidth();

        int carY = (int) (pinHeight * 0.187 - car.getMeasuredHeight()/2);
        int carX = (int) (pinWidth * 0.16);
        car.setX(carX);
        car.setY(carY);
        car.requestLayout();
    }

    /**
     * Plays the one-time intro: clouds and street fade in over 700 ms, text, dots and buttons fade
     * in over 1200 ms after a 600 ms delay, and the car drives in from off-screen to the center
     * while both wheels turn once.
     */
    private void startIntroAnimation() {
        Animator cloudsAlphaAnimator = ObjectAnimator.ofFloat(cloudsScroll, "alpha", AppConstants.MIN_SCALE, AppConstants.DEFAULT_SCALE).setDuration(700);
        Animator streetAlphaAnimator = ObjectAnimator.ofFloat(streetScroll, "alpha", AppConstants.MIN_SCALE, AppConstants.DEFAULT_SCALE).setDuration(700);
        Animator textAlphaAnimator = ObjectAnimator.ofFloat(textLayout, "alpha", AppConstants.MIN_SCALE, AppConstants.DEFAULT_SCALE).setDuration(1200);
        textAlphaAnimator.setStartDelay(600);
        Animator pointsAlphaAnimator = ObjectAnimator.ofFloat(pointsLayout, "alpha", AppConstants.MIN_SCALE, AppConstants.DEFAULT_SCALE).setDuration(1200);
        pointsAlphaAnimator.setStartDelay(600);
        Animator buttonsAlphaAnimator = ObjectAnimator.ofFloat(buttonsLayout, "alpha", AppConstants.MIN_SCALE, AppConstants.DEFAULT_SCALE).setDuration(1200);
        buttonsAlphaAnimator.setStartDelay(600);

        // Measure car width with wheels
        carLayout.measure(0, 0);
        carLayout.setAlpha(AppConstants.DEFAULT_SCALE);

        AnimatorSet collectiveAnimatorSet = new AnimatorSet();
        // LTR starts the car one car width left of the screen; RTL starts it one car width past
        // the right edge. With a 1080 px screen and a 200 px car, that is -200 or 1280, and both
        // end at 1080/2 - 200/2 = 440.
        int startPositionOffset = LayoutDirectionChooser.chooseByLayoutDirection(getContext(), new LayoutDirectionChooser.LayoutChoice<Integer>() {
            // Set start position to the left of left screen edge before animation
            @Override
            public Integer getLtrValue() {
                return carLayout.getMeasuredWidth() * -1;
            }

            // Set start position to the right of right screen edge before animation
            @Override
            public Integer getRtlValue() {
                return screenWidth + carLayout.getMeasuredWidth();
            }
        });

        Animator wheelLeftAnimator = ObjectAnimator.ofFloat(wheelLeft, "rotation", 0, 360).setDuration(1200);
        Animator wheelRightAnimator = ObjectAnimator.ofFloat(wheelRight, "rotation", 0, 360).setDuration(1200);
        Animator carAnimator = ObjectAnimator.ofFloat(carLayout, "x", startPositionOffset, (screenWidth / 2 - carLayout.getMeasuredWidth() / 2)).setDuration(1200);
        collectiveAnimatorSet.playTogether(cloudsAlphaAnimator, streetAlphaAnimator, wheelLeftAnimator, wheelRightAnimator, carAnimator, textAlphaAnimator, pointsAlphaAnimator, buttonsAlphaAnimator);
        collectiveAnimatorSet.start();
    }

    /**
     * Fades the pin and stars with the swipe, only while page three is current, the layer is not
     * fully transparent and its fade-in is not running. With d as DEFAULT_SCALE, swiping forward
     * gives d*20/offset (40 px gives d/2) and swiping back gives d*20/(screenWidth - offset); the
     * result is clamped to MIN_SCALE..DEFAULT_SCALE, and a zero offset gives DEFAULT_SCALE or
     * MIN_SCALE directly, which also avoids dividing by zero.
     */
    private void updateStarsAlpha(int position, int positionOffsetPixels){
        if (pager.getCurrentItem() == Page.PAGE_THREE.ordinal() && pinAndStarsLayout.getAlpha() != 0.0f && !starsAnimating) {
            float alpha = pinAndStarsLayout.getAlpha();
            if (pager.getCurrentItem() == position) {
                if (positionOffsetPixels == 0) {
                    alpha = AppConstants.DEFAULT_SCALE;
                } else {
                    alpha = (AppConstants.DEFAULT_SCALE *20) / positionOffsetPixels;
                }
            } else if (pager.getCurrentItem() > position) {
                if (positionOffsetPixels == 0) {
                    alpha = AppConstants.MIN_SCALE;
                } else {
                    alpha = (AppConstants.DEFAULT_SCALE * 20) / (screenWidth - positionOffsetPixels);
                }
            }
            if (alpha > AppConstants.DEFAULT_SCALE) {
                alpha = AppConstants.DEFAULT_SCALE;
            } else if (alpha < AppConstants.MIN_SCALE) {
                alpha = AppConstants.MIN_SCALE;
            }
            pinAndStarsLayout.setAlpha(alpha);
        }
    }

    /**
     * Same rule as updateStarsAlpha with 50 instead of 20, so the text fades more slowly; with d
     * as DEFAULT_SCALE, a 100 px forward offset gives d/2. It is skipped while the text is at
     * MIN_SCALE or fading in, so text hidden by onPageSelected stays hidden until showText runs.
     */
    private void updateTextAlpha(int position, int positionOffsetPixels){
        if (textLayout.getAlpha() != AppConstants.MIN_SCALE && !textAnimating) {
            float alpha = textLayout.getAlpha();

            if (pager.getCurrentItem() == position) {
                if (positionOffsetPixels == 0) {
                    alpha = AppConstants.DEFAULT_SCALE;
                } else {
                    alpha = (AppConstants.DEFAULT_SCALE * 50) / positionOffsetPixels;
                }
            } else if (pager.getCurrentItem() > position) {
                if (positionOffsetPixels == 0) {
                    alpha = AppConstants.MIN_SCALE;
                } else {
                    alpha = (AppConstants.DEFAULT_SCALE * 50) / (screenWidth - positionOffsetPixels);
                }
            }
            if (alpha > AppConstants.DEFAULT_SCALE) {
                alpha = AppConstants.DEFAULT_SCALE;
            } else if (alpha < AppConstants.MIN_SCALE) {
                alpha = AppConstants.MIN_SCALE;
            }
            textLayout.setAlpha(alpha);
        }
    }

    /**
     * Turns pager events into parallax movement and per-page content; onPageScrolled runs on every
     * swipe frame, so each helper it calls works out its value directly from position and pixel
     * offset.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            updateTextAlpha(position, positionOffsetPixels);
            updateStarsAlpha(position, positionOffsetPixels);
            scrollStreetToPage(position, positionOffsetPixels);
            scrollCloudsToPage(position, positionOffsetPixels);
            rotateWheels(positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            logger.info("Page selected: " + (position + 1));
            // A finishing activity gets no further page updates or impressions.
            if(!getActivity().isFinishing()) {
                trackPageImpression(position + 1);
                // Everything tied to the previous page is reset first: text hidden, running fades,
                // car and star animations cancelled and the pin layer hidden. Only PAGE_THREE
                // turns it back on.
                textLayout.setAlpha(AppConstants.MIN_SCALE);

                if (textFadeAnimator != null && textFadeAnimator.isRunning()) {
                    textFadeAnimator.cancel();
                }
                if (carAnimatorSet != null && carAnimatorSet.isRunning()) {
                    carAnimatorSet.cancel();
                }
                if (starsAnimatorSet != null) {
                    starsAnimatorSet.cancel();
                }
                pinAndStarsLayout.setVisibility(View.INVISIBLE);

                // Maps the pager position to a Page by ordinal; a position greater than the number
                // of Page values maps to PAGE_ONE.
                int internalPosition = position <= Page.values().length ? position : 0;
                Page page = Page.values()[internalPosition];

                updateIndicatorState(page);
                String headerStr = null;
                String subtitleStr = null;

                switch (page) {
                    case PAGE_ONE:
                        headerStr = getResources().getString(R.string.home_first_page_title);
                        subtitleStr = getResources().getString(R.string.home_first_page_description);
                        break;
                    case PAGE_TWO:
                        headerStr = getResources().getString(R.string.home_second_page_title);
                        subtitleStr = getResources().getString(R.string.home_second_page_description);
                        break;
                    case PAGE_THREE:
                        headerStr = getResources().getString(R.string.home_third_page_title);
                        subtitleStr = getResources().getString(R.string.home_third_page_description);
                        positionCar();
                        pinAndStarsLayout.setVisibility(View.VISIBLE);

                        fadeInStarsLayout();
                        animateStars();
                        break;
                    case PAGE_FOUR:
                        headerStr = getResources().getString(R.string.home_fourth_page_title);
                        subtitleStr = getResources().getString(R.string.home_fourth_page_description);
                        break;
                }

                // Text is replaced and faded in only when both strings are non-empty.
                if (!TextUtils.isEmpty(headerStr) && !TextUtils.isEmpty(subtitleStr)) {
                    header.setText(headerStr);
                    subheader.setText(subtitleStr);

                    showText();
                }
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Animates each dot from its current alpha to 1.0 for the selected page or 0.5 for the others
     * over 300 ms, and sets the checked state to match.
     */
    private void updateIndicatorState(Page page){
        AnimatorSet collectiveAnimatorSet = new AnimatorSet();
        Animator alpha1 = ObjectAnimator.ofFloat(indicatorOne, "alpha", indicatorOne.getAlpha(), page == Page.PAGE_ONE ? 1.0f : 0.5f).setDuration(300);
        Animator alpha2 = ObjectAnimator.ofFloat(indicatorTwo, "alpha", indicatorTwo.getAlpha(), page == Page.PAGE_TWO ? 1.0f : 0.5f).setDuration(300);
        Animator alpha3 = ObjectAnimator.ofFloat(indicatorThree, "alpha", indicatorThree.getAlpha(), page == Page.PAGE_THREE ? 1.0f : 0.5f).setDuration(300);
        Animator alpha4 = ObjectAnimator.ofFloat(indicatorFour, "alpha", indicatorFour.getAlpha(), page == Page.PAGE_FOUR ? 1.0f : 0.5f).setDuration(300);

        collectiveAnimatorSet.playTogether(alpha1, alpha2, alpha3, alpha4);
        collectiveAnimatorSet.start();
        indicatorOne.setChecked(Page.PAGE_ONE.equals(page));
        indicatorTwo.setChecked(Page.PAGE_TWO.equals(page));
        indicatorThree.setChecked(Page.PAGE_THREE.equals(page));
        indicatorFour.setChecked(Page.PAGE_FOUR.equals(page));
    }

    /**
     * Clouds move at a third of the swipe distance, offset by the same initial scroll as the
     * street. Example: screenWidth 1000, streetWidth 4000, position 1, offset 500 gives (1000 +
     * 500) / 3 + 130 = 630. In RTL the position is mirrored by subtracting it and the parent width
     * from the clouds width.
     */
    private void scrollCloudsToPage(final int position, final int positionOffsetPixels) {
        int actualScrollPosition = LayoutDirectionChooser.chooseByLayoutDirection(getContext(), new LayoutDirectionChooser.LayoutChoice<Integer>() {
            @Override
            public Integer getLtrValue() {
                return (int) ((position * screenWidth + positionOffsetPixels) / 3.0) + (int) (streetWidth * 0.0327);
            }

            @Override
            public Integer getRtlValue() {
                return cloudsWidth - getLtrValue() - ((View) cloudsScroll.getParent()).getWidth();
            }
        });

        // Positions at or past the clouds width are pinned to cloudsWidth - 1.
        if (actualScrollPosition < cloudsWidth) {
            cloudsScroll.scrollTo(actualScrollPosition, 0);
        } else {
            cloudsScroll.scrollTo(cloudsWidth - 1, 0);
        }
    }

    /**
     * Each of the four page positions maps to a fixed fraction range of the street width, and the
     * swipe offset interpolates across that range. Example: streetWidth 4000, screenWidth 1000,
     * position 1, offset 500 gives start 1160, end 2076 and scroll 1160 + 500 * 916 / 1000 = 1618.
     */
    private void scrollStreetToPage(final int position, final int positionOffsetPixels) {
        double startPartWidth = 0;
        double endPartWidth = 0;
        // Any position other than 0 to 3 leaves both bounds at 0, so the street scrolls to 0 in
        // LTR.
        if (position == 0) {
            startPartWidth = 0.0327 * streetWidth;
            endPartWidth = 0.290 * streetWidth;
        } else if (position == 1) {
            startPartWidth = 0.290 * streetWidth;
            endPartWidth = streetWidth * 0.519;
        } else if (position == 2) {
            startPartWidth = 0.519 * streetWidth;
            endPartWidth = streetWidth * 0.745;
        } else if (position == 3) {
            startPartWidth = 0.745 * streetWidth;
            endPartWidth = streetWidth;
        }

        double part = positionOffsetPixels * (endPartWidth - startPartWidth) / screenWidth;

        // Copied into an effectively final local so the anonymous chooser can read it.
        double finalStartPartWidth = startPartWidth;

        int actualScrollPosition = LayoutDirectionChooser.chooseByLayoutDirection(getContext(), new LayoutDirectionChooser.LayoutChoice<Integer>() {
            @Override
            public Integer getLtrValue() {
                return (int) (finalStartPartWidth + part);
            }

            @Override
            public Integer getRtlValue() {
                return streetWidth - getLtrValue() - ((View) streetScroll.getParent()).getWidth();
            }
        });

        if (actualScrollPosition < streetWidth) {
            streetScroll.scrollTo(actualScrollPosition, 0);
        } else {
            streetScroll.scrollTo(streetWidth - 1, 0);
        }
    }

    /**
     * Rotates both wheel images in proportion to the swipe: a full screen-width swipe is one turn,
     * so a 250 px offset on a 1000 px screen gives 90 degrees, negated in RTL.
     */
    private void rotateWheels(final int positionOffsetPixels) {
        Matrix matrix = new Matrix();
        wheelLeft.setScaleType(ImageView.ScaleType.MATRIX);
        wheelRight.setScaleType(ImageView.ScaleType.MATRIX);

        wheelLeft.measure(0, 0);

        float degree = LayoutDirectionChooser.chooseByLayoutDirection(getContext(), new LayoutDirectionChooser.LayoutChoice<Float>(){
            @Override
            public Float getLtrValue(){
                float degree = positionOffsetPixels * 360.0f / screenWidth;
                return degree;
            }
            @Override
            public Float getRtlValue(){
                return (-1) * getLtrValue();
            }

        });

        // At a zero offset the method returns before the matrix is touched, so the wheels keep
        // their last rotation.
        if(degree == 0){
            return;
        }

        // Both wheels share one matrix rotated about the left wheel's measured center.
        matrix.postRotate(degree, wheelLeft.getMeasuredWidth() / 2, wheelLeft.getMeasuredHeight() / 2);
        wheelLeft.setImageMatrix(matrix);
        wheelRight.setImageMatrix(matrix);

    }

    /**
     * Builds one star twinkle: fade in over 500 ms, then reverse once back to MIN_SCALE. The start
     * delay is nextInt(factor) times a value from 250 to 749 ms, so factor 1 always gives no delay
     * and factor 5 can give up to 4 * 749 = 2996 ms.
     */
    private Animator createStarAnimator(ImageView view, int factor) {
        Animator star3Anim1 = ObjectAnimator.ofFloat(view, "alpha", AppConstants.MIN_SCALE, AppConstants.DEFAULT_SCALE).setDuration(500);
        ((ObjectAnimator) star3Anim1).setRepeatMode(ValueAnimator.REVERSE);
        ((ObjectAnimator) star3Anim1).setRepeatCount(1);
        star3Anim1.setStartDelay(new SecureRandom().nextInt(factor) * (new SecureRandom().nextInt(500) + 250));
        return star3Anim1;
    }

    /**
     * Starts all five twinkles together with different delay factors and keeps the set in
     * starsAnimatorSet, so onPageSelected and onDestroy can cancel it. Each restart calls
     * createStarAnimator only once, so a star's delays are fixed at creation.
     */
    private void animateStars() {
        Animator star3Anim1 = createStarAnimator(star3, 2);
        Animator star1Anim1 = createStarAnimator(star1, 3);
        Animator star5Anim1 = createStarAnimator(star5, 4);
        Animator star2Anim1 = createStarAnimator(star2, 5);
        Animator star4Anim1 = createStarAnimator(star4, 1);

        AnimatorSet animatorSet = new AnimatorSet();
        starsAnimatorSet = animatorSet;
        animatorSet.playTogether(star3Anim1, star1Anim1, star5Anim1, star2Anim1, star4Anim1);
        // Restarts the whole twinkle set until it is cancelled or pinAndStarsLayout's alpha equals
        // MIN_SCALE. A visibility change alone does not stop the loop.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animator) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                if(cancelled || pinAndStarsLayout.getAlpha() == AppConstants.MIN_SCALE){
                    return;
                }
                animatorSet.start();
            }
        });

        animatorSet.start();
    }

    /**
     * Callback handed to the login flow to show the login status view or remove it from the
     * layout.
     */
    private void setLoginStatusVisible(boolean selected) {
        loginStatus.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    /**
     * Animates fakeLogo's alpha from DEFAULT_SCALE down to MIN_SCALE over 1000 ms.
     */
    private void fadeInLogo() {
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(fakeLogo, "alpha", AppConstants.DEFAULT_SCALE, AppConstants.MIN_SCALE).setDuration(1000);
        fadeAnim.start();
    }

    /**
     * Starts the login flow from the host activity, which must be a GetStartedActivity, and passes
     * its proposal deep link; requireActivity throws IllegalStateException when the fragment is
     * not attached.
     */
    private Unit onGetStartedClicked() {

        GetStartedActivity activity = (GetStartedActivity)requireActivity();

        splashUseCase.start(activity, this::setLoginStatusVisible, activity.getProposalDeeplink());
        return Unit.INSTANCE;
    }

    /**
     * Sets a 1000 ms move-and-fade transition for shared elements, and an enter transition that
     * fades in the text, buttons, skyline, bottom gradient and logos while the car slides in from
     * the start edge, the whole set delayed by 1000 ms. After 1000 ms on the main thread, fakeLogo
     * fades out.
     */
    public void setupTransitions(){
        TransitionSet transitions = new TransitionSet();
        Transition moveTransition = TransitionInflater.from(ViaRiderApplication.getInstance2()).inflateTransition(android.R.transition.move);
        moveTransition.setDuration(1000);
        transitions.addTransition(moveTransition);
        transitions.addTransition(new Fade());
        setSharedElementEnterTransition(transitions);

        TransitionSet transitionSet = new TransitionSet();
        Transition fadeIn = new Fade(Fade.IN);
        fadeIn.setDuration(1000);
        fadeIn.addTarget(R.id.buttons);
        fadeIn.addTarget(R.id.tvHeader);
        fadeIn.addTarget(R.id.tvSubheader);
        fadeIn.addTarget(R.id.ivSkyline);
        fadeIn.addTarget(R.id.bottomGradientTop);
        fadeIn.addTarget(R.id.bottomGradientBottom);
        fadeIn.addTarget(R.id.ivAdditionalLogos);

        transitionSet.addTransition(fadeIn);

        Transition slide = new Slide();
        ((Slide)slide).setSlideEdge(Gravity.START);
        slide.setDuration(1000);
        slide.addTarget(R.id.ivCar);
        transitionSet.addTransition(slide);
        transitionSet.setStartDelay(1000);

        setEnterTransition(transitionSet);
        ActivityUtil.scheduleOnMainThread(() ->  fadeInLogo(), 1000);
    }
}
