/*
 * Holds the two template sections of the configuration, read by Jackson from the common and
 * onboarding keys. Neither section has a default, so either getter returns null when its key is
 * missing. Fields inside CommonConfigs have no initializers. An absent number therefore reads as
 * 0, an absent flag as false, and an absent background type or color as null.
 */
package via.rider.configurations;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/** Look of the splash and onboarding screens of a white-label build. */
public class TemplatesConfigs implements Serializable {
    public enum BackgroundType {
        @JsonProperty("gradient") GRADIENT,
        @JsonProperty("solid_color") SOLID_COLOR,
        @JsonProperty("two_solid_colors") TWO_SOLID_COLORS,
        @JsonProperty("image") IMAGE
    }

    /** Settings the splash and onboarding screens share unless onboarding sets its own. */
    public static class CommonConfigs implements Serializable {
        @JsonProperty("background_type")
        private BackgroundType backgroundType;
        /**
         * Read as a plain float with no range check here, so the value is kept exactly as the file
         * gives it.
         */
        @JsonProperty("background_guideline_percent")
        private float backgroundGuidelinePercent;
        /**
         * Both colors are kept as the raw JSON strings; nothing in this class parses or validates
         * them.
         */
        @JsonProperty("background_start_color")
        private String backgroundStartColor;
        @JsonProperty("background_end_color")
        private String backgroundEndColor;
        @JsonProperty("show_optional_top_image")
        private boolean showOptionalTopImage;
        @JsonProperty("show_optional_bottom_image")
        private boolean showOptionalBottomImage;
        @JsonProperty("logo_of_service_height_percent")
        private float logoOfServiceHeightPercent;
        @JsonProperty("separator_height_percent")
        private float separatorHeightPercent;
        @JsonProperty("show_additional_logos")
        private boolean showAdditionalLogos;
        @JsonProperty("additional_logos_height_percent")
        private float additionalLogosHeightPercent;
        @JsonProperty("move_additional_bottom_logos")
        private boolean moveAdditionalBottomLogos;
        /**
         * Like the other numeric settings, an absent bias reads as 0 rather than any neutral
         * value.
         */
        @JsonProperty("additional_bottom_logos_bias")
        private float additionalBottomLogosBias;

        public BackgroundType getBackgroundType() {
            return backgroundType;
        }

        public float getBackgroundGuidelinePercent() {
            return backgroundGuidelinePercent;
        }

        public String getBackgroundStartColor() {
            return backgroundStartColor;
        }

        public String getBackgroundEndColor() {
            return backgroundEndColor;
        }

        public boolean showOptionalTopImage() {
            return showOptionalTopImage;
        }

        public boolean showOptionalBottomImage() {
            return showOptionalBottomImage;
        }

        public float getLogoOfServiceHeightPercent() {
            return logoOfServiceHeightPercent;
        }

        public float getSeparatorHeightPercent() {
            return separatorHeightPercent;
        }

        public boolean showAdditionalLogos() {
            return showAdditionalLogos;
        }

        public float getAdditionalLogosHeightPercent() {
            return additionalLogosHeightPercent;
        }

        public boolean moveAdditionalBottomLogos() {
            return moveAdditionalBottomLogos;
        }

        public float getAdditionalBottomLogosBias() {
            return additionalBottomLogosBias;
        }
    }

    /**
     * Has no default, so getCommonConfigs() is null when common is missing.
     */
    @JsonProperty("common")
    private CommonConfigs commonConfigs;
    /**
     * Also null when the onboarding key is missing.
     */
    @JsonProperty("onboarding")
    private OnboardingConfigs onboardingConfigs;

    public CommonConfigs getCommonConfigs() {
        return commonConfigs;
    }

    public OnboardingConfigs getOnboardingConfigs() {
        return onboardingConfigs;
    }
}
