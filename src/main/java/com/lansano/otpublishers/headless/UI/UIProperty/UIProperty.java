/*
 * Mutable styling of a details screen, which UiPropertyParser.ui reads from JSON and
 * UIPropertyFactory merges from several sources. The three text properties start as empty
 * TextProperty objects, while the background colour and back icon start null, so a missing icon
 * must be checked for before use.
 */
package com.lansano.otpublishers.headless.UI.UIProperty;

/**
 * Styling of a details screen: background, back icon, summary texts and purpose rows.
 */
public class UIProperty {
    private String backgroundColor;
    /**
     * Null by default, unlike the text properties. UIPropertyFactory leaves it null when no source
     * has an icon, and CmpDataProvider creates one when it applies theme defaults.
     */
    private IconProperty backIconProperty;
    private TextProperty detailsSummaryTitleTextProperty = new TextProperty();
    private TextProperty detailsSummaryDescriptionTextProperty = new TextProperty();
    private TextProperty purposeItemTextProperty = new TextProperty();

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public IconProperty getBackIconProperty() {
        return backIconProperty;
    }

    public void setBackIconProperty(IconProperty backIconProperty) {
        this.backIconProperty = backIconProperty;
    }

    public TextProperty getDetailsSummaryTitleTextProperty() {
        return detailsSummaryTitleTextProperty;
    }

    public void setDetailsSummaryTitleTextProperty(TextProperty property) {
        this.detailsSummaryTitleTextProperty = property;
    }

    public TextProperty getDetailsSummaryDescriptionTextProperty() {
        return detailsSummaryDescriptionTextProperty;
    }

    public void setDetailsSummaryDescriptionTextProperty(TextProperty property) {
        this.detailsSummaryDescriptionTextProperty = property;
    }

    public TextProperty getPurposeItemTextProperty() {
        return purposeItemTextProperty;
    }

    public void setPurposeItemTextProperty(TextProperty property) {
        this.purposeItemTextProperty = property;
    }
}
