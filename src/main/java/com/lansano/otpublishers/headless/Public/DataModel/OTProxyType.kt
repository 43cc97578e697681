package com.lansano.otpublishers.headless.Public.DataModel

import java.net.URL

/** A URL the SDK fetches, by what it is for, so a proxy domain can serve it. */
sealed class OTProxyType(val url: URL) {
    /**
     * The banner logo's URL.
     */
    class BannerLogo(url: URL) : OTProxyType(url)
}
