// Stand-in for the Cardinal Commerce 3-D Secure SDK that Braintree's three-d-secure module calls (not on Maven Central).
package com.cardinalcommerce.shared.userinterfaces;

import com.cardinalcommerce.shared.models.enums.ButtonType;

import java.util.EnumMap;
import java.util.Map;

/**
 * Has setters only, unlike the real class, which also has getters, so nothing here reads these
 * styles back.
 */
public class UiCustomization {
    private final Map<ButtonType, ButtonCustomization> buttons = new EnumMap<>(ButtonType.class);
    private LabelCustomization labelCustomization;
    private TextBoxCustomization textBoxCustomization;
    private ToolbarCustomization toolbarCustomization;

    public void setButtonCustomization(ButtonCustomization customization, ButtonType type) { buttons.put(type, customization); }
    public void setLabelCustomization(LabelCustomization customization) { labelCustomization = customization; }
    public void setTextBoxCustomization(TextBoxCustomization customization) { textBoxCustomization = customization; }
    public void setToolbarCustomization(ToolbarCustomization customization) { toolbarCustomization = customization; }
}
