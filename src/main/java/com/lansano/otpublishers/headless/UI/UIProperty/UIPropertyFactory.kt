/*
 * Combines up to three UIProperty sources into a fresh one, field by field, where each field takes
 * the first non-null value in argument order. Nested icons, texts and fonts merge the same way
 * into newly created objects, so the result holds none of the property objects of its inputs.
 */
package com.lansano.otpublishers.headless.UI.UIProperty

/**
 * Merges UI properties field by field: each field takes the first value set, in argument order.
 */
object UIPropertyFactory {
    fun getIllustrationsUIProperty(first: UIProperty?, second: UIProperty?, common: UIProperty?): UIProperty {
        // Null sources are dropped first. With first and common given and second null, first's
        // values win and common fills only the fields first leaves null.
        val all = listOfNotNull(first, second, common)
        return UIProperty().apply {
            backgroundColor = all.firstNotNullOfOrNull { it.backgroundColor }
            // Stays null only when no source has an icon. Otherwise it is a new icon whose colour
            // may come from one source and whose description from another.
            backIconProperty = all.mapNotNull { it.backIconProperty }.takeIf { it.isNotEmpty() }?.let { icons ->
                IconProperty().apply {
                    color = icons.firstNotNullOfOrNull { it.color }
                    contentDescription = icons.firstNotNullOfOrNull { it.contentDescription }
                }
            }
            detailsSummaryTitleTextProperty = text(all.map { it.detailsSummaryTitleTextProperty })
            detailsSummaryDescriptionTextProperty = text(all.map { it.detailsSummaryDescriptionTextProperty })
            purposeItemTextProperty = text(all.map { it.purposeItemTextProperty })
        }
    }

    private fun text(texts: List<TextProperty?>): TextProperty = TextProperty().apply {
        val list = texts.filterNotNull()
        text = list.firstNotNullOfOrNull { it.text }
        textColor = list.firstNotNullOfOrNull { it.textColor }
        color = list.firstNotNullOfOrNull { it.color }
        textStyle = list.firstNotNullOfOrNull { it.textStyle }
        textAlignment = list.firstNotNullOfOrNull { it.textAlignment }
        show = list.firstNotNullOfOrNull { it.show }
        val fonts = list.mapNotNull { it.fontProperty }
        fontProperty = FontProperty().apply {
            fontName = fonts.firstNotNullOfOrNull { it.fontName }
            fontFamily = fonts.firstNotNullOfOrNull { it.fontFamily }
            fontStyle = fonts.firstNotNullOfOrNull { it.fontStyle }
            fontSize = fonts.firstNotNullOfOrNull { it.fontSize }
        }
    }
}
