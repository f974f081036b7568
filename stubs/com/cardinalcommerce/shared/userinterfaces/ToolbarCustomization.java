// Stand-in for the Cardinal Commerce 3-D Secure SDK that Braintree's three-d-secure module calls (not on Maven Central).
package com.cardinalcommerce.shared.userinterfaces;

public class ToolbarCustomization {
    private String backgroundColor;
    private String buttonText;
    private String headerText;
    private String textColor;
    private String textFontName;
    private int textFontSize;

    public String getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(String backgroundColor) { this.backgroundColor = backgroundColor; }
    public String getButtonText() { return buttonText; }
    public void setButtonText(String buttonText) { this.buttonText = buttonText; }
    public String getHeaderText() { return headerText; }
    public void setHeaderText(String headerText) { this.headerText = headerText; }
    public String getTextColor() { return textColor; }
    public void setTextColor(String textColor) { this.textColor = textColor; }
    public String getTextFontName() { return textFontName; }
    public void setTextFontName(String textFontName) { this.textFontName = textFontName; }
    public int getTextFontSize() { return textFontSize; }
    public void setTextFontSize(int textFontSize) { this.textFontSize = textFontSize; }
}
