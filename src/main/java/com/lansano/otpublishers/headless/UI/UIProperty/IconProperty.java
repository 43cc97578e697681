/*
 * Holds an icon's colour string and content description as plain mutable fields.
 * UiPropertyParser.icon fills it from JSON, and UIPropertyFactory merges several of them into a
 * new one.
 */
package com.lansano.otpublishers.headless.UI.UIProperty;

/**
 * An icon's tint colour and its content description.
 */
public class IconProperty {
    private String color;
    private String contentDescription;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
    }
}
