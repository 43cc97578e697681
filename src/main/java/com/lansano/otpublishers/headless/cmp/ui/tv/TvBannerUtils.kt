package com.lansano.otpublishers.headless.cmp.ui.tv

import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

object TvBannerUtils {
    /** A banner button and its buttonOrder. */
    class ArrangedButton(val button: Button, val order: Int)

    /** The buttons of the last arrangeButtons call, in display order. */
    var buttons: List<ArrangedButton> = emptyList()
        /**
         * Only arrangeButtons replaces the list.
         */
        private set

    /**
     * Puts the buttons into layout by ascending order (equal orders keep the given order), ahead of
     * the layout's own children: in the bottom row they share its width, in the right column each
     * fills it. The close text is not arranged: it stays in the close frame.
     */
    fun arrangeButtons(layout: LinearLayout, buttons: List<Pair<Button, Int>>, atBottom: Boolean, closeText: Button) {
        // sortedBy is stable, so orders [2, 1, 2] for A, B, C give B, A, C.
        this.buttons = buttons.sortedBy { it.second }.map { ArrangedButton(it.first, it.second) }
        this.buttons.forEachIndexed { index, entry ->
            (entry.button.parent as? ViewGroup)?.removeView(entry.button)
            val params = if (atBottom) {
                // A width of 0 with weight 1 splits the row equally between the buttons.
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            } else {
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            // Inserting at index keeps the buttons ahead of the layout's own children, in sorted
            // order.
            layout.addView(entry.button, index, params)
        }
    }
}
