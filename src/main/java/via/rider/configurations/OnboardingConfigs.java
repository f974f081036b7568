/*
 * Holds onboarding screen settings that Jackson builds from a JSON object with snake_case keys
 * through the annotated constructor. The same key names are repeated on the accessors for
 * Jackson's use. getLayoutId turns the configured layout name into a resource id each time it is
 * called. showHeader and showSubheader treat a missing value as true. Apart from the layout name,
 * the accessors return stored values unchanged.
 */
package via.rider.configurations;

import android.content.res.Resources;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import hinwech.neumunster.R;

import java.io.Serializable;

import via.rider.ViaRiderApplication;

public class OnboardingConfigs implements Serializable {
    private final float backgroundGuidelinePercent;
    private final float bottomBackgroundGuidelinePercent;
    private final String backgroundStartColor;
    private final String backgroundEndColor;
    private final String backgroundBottomStartColor;
    private final String backgroundBottomEndColor;
    private final TemplatesConfigs.BackgroundType backgroundType;
    private float topSectionPercent;
    private boolean showOptionalSeparator;
    private boolean showCustomBackground;
    private String layoutName;
    private final String bottomLogoTintColor;
    /**
     * Boxed so that an absent alpha stays null, and the getter passes that null on.
     */
    private final Float bottomLogoAlpha;
    /**
     * Null means the key was absent; showHeader and showSubheader read that as true.
     */
    private final Boolean showHeader;
    private final Boolean showSubheader;

    /**
     * With Jackson's default settings, a primitive float or boolean whose key is absent arrives as
     * 0 or false, while a boxed value stays null.
     */
    @JsonCreator
    public OnboardingConfigs(
            @JsonProperty(value = "layout_name") String layoutName,
            @JsonProperty(value = "show_optional_separator") boolean showOptionalSeparator,
            @JsonProperty(value = "top_section_percent") float topSectionPercent,
            @JsonProperty(value = "show_custom_background") boolean showCustomBackground,
            @JsonProperty(value = "background_type") TemplatesConfigs.BackgroundType backgroundType,
            @JsonProperty(value = "background_guideline_percent") float backgroundGuidelinePercent,
            @JsonProperty(value = "bottom_background_guideline_percent") float bottomBackgroundGuidelinePercent,
            @JsonProperty(value = "background_start_color") String backgroundStartColor,
            @JsonProperty(value = "background_end_color") String backgroundEndColor,
            @JsonProperty(value = "background_bottom_start_color") String backgroundBottomStartColor,
            @JsonProperty(value = "background_bottom_end_color") String backgroundBottomEndColor,
            @JsonProperty(value = "bottom_logo_tint_color") String bottomLogoTintColor,
            @JsonProperty(value = "bottom_logo_alpha") Float bottomLogoAlpha,
            @JsonProperty(value = "show_onboarding_header") Boolean showHeader,
            @JsonProperty(value = "show_onboarding_subheader") Boolean showSubheader) {
        this.layoutName = layoutName;
        this.showOptionalSeparator = showOptionalSeparator;
        this.topSectionPercent = topSectionPercent;
        this.showCustomBackground = showCustomBackground;
        this.backgroundType = backgroundType;
        this.backgroundGuidelinePercent = backgroundGuidelinePercent;
        this.bottomBackgroundGuidelinePercent = bottomBackgroundGuidelinePercent;
        this.backgroundStartColor = backgroundStartColor;
        this.backgroundEndColor = backgroundEndColor;
        this.backgroundBottomStartColor = backgroundBottomStartColor;
        this.backgroundBottomEndColor = backgroundBottomEndColor;
        this.bottomLogoTintColor = bottomLogoTintColor;
        this.bottomLogoAlpha = bottomLogoAlpha;
        this.showHeader = showHeader;
        this.showSubheader = showSubheader;
    }

    @JsonProperty(value = "background_bottom_end_color")
    public String getBackgroundBottomEndColor() {
        return backgroundBottomEndColor;
    }

    @JsonProperty(value = "background_bottom_start_color")
    public String getBackgroundBottomStartColor() {
        return backgroundBottomStartColor;
    }

    @JsonProperty(value = "background_end_color")
    public String getBackgroundEndColor() {
        return backgroundEndColor;
    }

    @JsonProperty(value = "background_guideline_percent")
    public float getBackgroundGuidelinePercent() {
        return backgroundGuidelinePercent;
    }

    @JsonProperty(value = "background_start_color")
    public String getBackgroundStartColor() {
        return backgroundStartColor;
    }

    /**
     * Null when the background_type key is absent.
     */
    @JsonProperty(value = "background_type")
    public TemplatesConfigs.BackgroundType getBackgroundType() {
        return backgroundType;
    }

    @JsonProperty(value = "bottom_background_guideline_percent")
    public float getBottomBackgroundGuidelinePercent() {
        return bottomBackgroundGuidelinePercent;
    }

    @JsonProperty(value = "bottom_logo_alpha")
    public Float getBottomLogoAlpha() {
        return bottomLogoAlpha;
    }

    @JsonProperty(value = "bottom_logo_tint_color")
    public String getBottomLogoTintColor() {
        return bottomLogoTintColor;
    }

    /**
     * Looks the name up among the layout resources of the running app's package; getIdentifier
     * returns 0 when no layout has that name. A null or empty name falls back to the built-in
     * onboarding template.
     */
    public int getLayoutId() {
        Resources res = ViaRiderApplication.getInstance().getResources();
        if (!TextUtils.isEmpty(layoutName)) {
            return res.getIdentifier(layoutName, "layout", ViaRiderApplication.getInstance().getPackageName());
        } else {
            return R.layout.onboarding_template_layout;
        }
    }

    @JsonProperty(value = "top_section_percent")
    public float getTopSectionPercent() {
        return topSectionPercent;
    }

    /**
     * This accessor has no get prefix, so its JSON key comes from the annotation.
     */
    @JsonProperty(value = "show_custom_background")
    public boolean showCustomBackground() {
        return showCustomBackground;
    }

    @JsonProperty(value = "show_onboarding_header")
    public boolean showHeader() {
        // Null or true gives true; only an explicit false hides the header.
        return showHeader == null || showHeader;
    }

    @JsonProperty(value = "show_optional_separator")
    public boolean showOptionalSeparator() {
        return showOptionalSeparator;
    }

    @JsonProperty(value = "show_onboarding_subheader")
    public boolean showSubheader() {
        // Defaults like showHeader: only an explicit false returns false.
        return showSubheader == null || showSubheader;
    }
}
