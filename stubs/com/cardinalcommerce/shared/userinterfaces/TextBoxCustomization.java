// Stand-in for the Cardinal Commerce 3-D Secure SDK that Braintree's three-d-secure module calls (not on Maven Central).
package com.cardinalcommerce.shared.userinterfaces;

public class TextBoxCustomization {
    private String borderColor;
    private int borderWidth;
    private int cornerRadius;
    private String textColor;
    private String textFontName;
    private int textFontSize;

    public String getBorderColor() { return borderColor; }
    public void setBorderColor(String borderColor) { this.borderColor = borderColor; }
    public int getBorderWidth() { return borderWidth; }
    public void setBorderWidth(int borderWidth) { this.borderWidth = borderWidth; }
    public int getCornerRadius() { return cornerRadius; }
    public void setCornerRadius(int cornerRadius) { this.cornerRadius = cornerRadius; }
    public String getTextColor() { return textColor; }
    public void setTextColor(String textColor) { this.textColor = textColor; }
    public String getTextFontName() { return textFontName; }
    public void setTextFontName(String textFontName) { this.textFontName = textFontName; }
    public int getTextFontSize() { return textFontSize; }
    public void setTextFontSize(int textFontSize) { this.textFontSize = textFontSize; }
}
