package com.lansano.otpublishers.headless.UI.UIProperty;

/**
 * Text styling of the preference center that its sub-screens reuse: the summary title and the
 * purpose items.
 */
public class PCUIProperty {
    /**
     * Both start as empty TextProperty objects, so CmpDataProvider can fill their colours in place
     * without a null check.
     */
    private TextProperty summaryTitleTextProperty = new TextProperty();
    private TextProperty purposeItemTextProperty = new TextProperty();

    public TextProperty getSummaryTitleTextProperty() {
        return summaryTitleTextProperty;
    }

    public void setSummaryTitleTextProperty(TextProperty property) {
        this.summaryTitleTextProperty = property;
    }

    public TextProperty getPurposeItemTextProperty() {
        return purposeItemTextProperty;
    }

    public void setPurposeItemTextProperty(TextProperty property) {
        this.purposeItemTextProperty = property;
    }
}
