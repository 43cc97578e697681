package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

/**
 * What the TV banner's host does with its controls. onBannerAction gets 11 accept all, 12 reject
 * all, 13 close icon, 15 vendor list, 16 close text.
 */
interface BannerActionListener {
    fun onBannerAction(action: Int)

    /**
     * The manage preferences delegate always passes true.
     */
    fun onShowPreferenceCenter(show: Boolean)
}
