/*
 * Makes a screen reader's click on a TV banner control call the banner's action listener instead
 * of the view's own click handling. The base delegate intercepts ACTION_CLICK and hands the
 * fragment's current listener to a lambda. Each subclass fixes that lambda to a single call: an
 * onBannerAction code as listed in BannerActionListener, or opening the preference centre.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

/**
 * An accessibility click on a banner control makes the same listener call as its D-pad centre in
 * BannerTvFragment.onKey.
 */
abstract class BannerControlAccessibilityDelegate(
    private val fragment: BannerTvFragment,
    private val onClick: (BannerActionListener) -> Unit
) : View.AccessibilityDelegate() {
    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            // The listener is read at click time, so one set after the delegate was created is
            // still used. With no listener, the click is consumed and nothing happens.
            fragment.actionListener?.let(onClick)
            return true
        }
        // Every other action, such as focus, keeps the platform's handling.
        return super.performAccessibilityAction(host, action, args)
    }
}

class AcceptAccessibilityDelegate(fragment: BannerTvFragment) :
    BannerControlAccessibilityDelegate(fragment, { it.onBannerAction(11) })

class RejectAccessibilityDelegate(fragment: BannerTvFragment) :
    BannerControlAccessibilityDelegate(fragment, { it.onBannerAction(12) })

class BannerCloseAccessibilityDelegate(fragment: BannerTvFragment) :
    BannerControlAccessibilityDelegate(fragment, { it.onBannerAction(13) })

class VendorListAccessibilityDelegate(fragment: BannerTvFragment) :
    BannerControlAccessibilityDelegate(fragment, { it.onBannerAction(15) })

class CloseTextAccessibilityDelegate(fragment: BannerTvFragment) :
    BannerControlAccessibilityDelegate(fragment, { it.onBannerAction(16) })

class ManagePrefAccessibilityDelegate(fragment: BannerTvFragment) :
    BannerControlAccessibilityDelegate(fragment, { it.onShowPreferenceCenter(true) })
