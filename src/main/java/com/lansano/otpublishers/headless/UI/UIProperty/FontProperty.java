package com.lansano.otpublishers.headless.UI.UIProperty;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Font of a text element: a typeface registered under fontName, else fontFamily in fontStyle,
 * at fontSize (sp, as a string).
 */
public class FontProperty {
    /**
     * All fields are null until set.
     */
    private String fontName;
    private String fontFamily;
    private String fontStyle;
    /**
     * A string, e.g. "14"; it is not parsed here.
     */
    private String fontSize;

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public String getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(String fontStyle) {
        this.fontStyle = fontStyle;
    }

    public String getFontSize() {
        return fontSize;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * Typeface style for "normal", "bold", "italic" or "bold italic" (any case); any other value
     * keeps the view's current style.
     */
    public static int getTypefaceStyle(TextView view, String style) {
        if (style != null) {
            // Trimmed and lowercased first, so " Bold " gives BOLD.
            switch (style.trim().toLowerCase()) {
                case "normal":
                    return Typeface.NORMAL;
                case "bold":
                    return Typeface.BOLD;
                case "italic":
                    return Typeface.ITALIC;
                case "bold italic":
                // Two more spellings, besides "bold italic", for the same style.
                case "bold_italic":
                case "bolditalic":
                    return Typeface.BOLD_ITALIC;
                // Falls through to the current style below.
                default:
                    break;
            }
        }
        // e.g. a bold view given "medium" stays BOLD. A view without a typeface gives NORMAL.
        Typeface current = view.getTypeface();
        return current != null ? current.getStyle() : Typeface.NORMAL;
    }
}
