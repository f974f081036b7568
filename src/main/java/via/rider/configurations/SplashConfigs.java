/*
 * Holds splash screen settings that Jackson reads from snake_case JSON keys: a layout name, a
 * separator flag and a pulsing-animation flag. getLayoutId resolves the name to a layout resource
 * id each time it is called. It uses the splash template when the name is null or empty, and
 * returns 0 when no layout has that name.
 */
package via.rider.configurations;

import android.content.res.Resources;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import hinwech.neumunster.R;

import java.io.Serializable;

import via.rider.ViaRiderApplication;

public class SplashConfigs implements Serializable {
    private String layoutName;
    private boolean showOptionalSeparator;
    private boolean hasPulsingAnimation;

    /**
     * With Jackson's default settings, a boolean key that is absent arrives as false.
     */
    @JsonCreator
    public SplashConfigs(
            @JsonProperty(value = "layout_name") String layoutName,
            @JsonProperty(value = "show_optional_separator") boolean showOptionalSeparator,
            @JsonProperty(value = "has_pulsing_animation") boolean hasPulsingAnimation){
        this.layoutName = layoutName;
        this.showOptionalSeparator = showOptionalSeparator;
        this.hasPulsingAnimation = hasPulsingAnimation;
    }

    public int getLayoutId() {
        Resources res = ViaRiderApplication.getInstance().getResources();
        if (!TextUtils.isEmpty(layoutName)) {
            return res.getIdentifier(layoutName, "layout", ViaRiderApplication.getInstance().getPackageName());
        } else {
            return R.layout.splash_template_layout;
        }
    }

    @JsonProperty(value = "has_pulsing_animation")
    public boolean hasPulsingAnimation() {
        return hasPulsingAnimation;
    }

    @JsonProperty(value = "show_optional_separator")
    public boolean showOptionalSeparator() {
        return showOptionalSeparator;
    }
}
