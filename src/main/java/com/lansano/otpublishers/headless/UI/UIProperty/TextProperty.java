/*
 * Mutable holder of one text's content and style strings, filled by UiPropertyParser.text and
 * merged field by field by UIPropertyFactory.text. Every field starts null except fontProperty, so
 * callers can read the font without a null check unless a setter has stored null there.
 */
package com.lansano.otpublishers.headless.UI.UIProperty;

/**
 * Text of a UI element with its styling. show is "true" or "false" for optional texts.
 */
public class TextProperty {
    private String text;
    private String textColor;
    private String color;
    private String textStyle;
    private String textAlignment;
    /**
     * Kept as a string rather than a boolean; null means the data gave no value.
     */
    private String show;
    /**
     * Starts as an empty FontProperty, but setFontProperty can still store null, which
     * UIPropertyFactory.text skips through mapNotNull.
     */
    private FontProperty fontProperty = new FontProperty();

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(String textStyle) {
        this.textStyle = textStyle;
    }

    public String getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(String textAlignment) {
        this.textAlignment = textAlignment;
    }

    public String getShow() {
        return show;
    }

    public void setShow(String show) {
        this.show = show;
    }

    public FontProperty getFontProperty() {
        return fontProperty;
    }

    public void setFontProperty(FontProperty fontProperty) {
        this.fontProperty = fontProperty;
    }
}
