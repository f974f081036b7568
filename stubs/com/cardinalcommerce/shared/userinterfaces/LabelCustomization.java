// Stand-in for the Cardinal Commerce 3-D Secure SDK that Braintree's three-d-secure module calls (not on Maven Central).
package com.cardinalcommerce.shared.userinterfaces;

public class LabelCustomization {
    private String headingTextColor;
    private String headingTextFontName;
    private int headingTextFontSize;
    private String textColor;
    private String textFontName;
    private int textFontSize;

    public String getHeadingTextColor() { return headingTextColor; }
    public void setHeadingTextColor(String headingTextColor) { this.headingTextColor = headingTextColor; }
    public String getHeadingTextFontName() { return headingTextFontName; }
    public void setHeadingTextFontName(String headingTextFontName) { this.headingTextFontName = headingTextFontName; }
    public int getHeadingTextFontSize() { return headingTextFontSize; }
    public void setHeadingTextFontSize(int headingTextFontSize) { this.headingTextFontSize = headingTextFontSize; }
    public String getTextColor() { return textColor; }
    public void setTextColor(String textColor) { this.textColor = textColor; }
    public String getTextFontName() { return textFontName; }
    public void setTextFontName(String textFontName) { this.textFontName = textFontName; }
    public int getTextFontSize() { return textFontSize; }
    public void setTextFontSize(int textFontSize) { this.textFontSize = textFontSize; }
}
