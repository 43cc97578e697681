package com.lansano.otpublishers.headless.Public.DataModel

import java.net.URL

/** What the host app configures for the SDK's downloads. */
object OTCustomConfigurator {
    /** A host name that serves the SDK's downloads in place of their own hosts; null for none. */
    var proxyDomain: String? = null

    /** The URL with its host replaced by the proxy domain, or null when none is configured. */
    fun getProxyDomainURLString(type: OTProxyType): String? {
        // An empty domain counts as none.
        val domain = proxyDomain?.takeIf { it.isNotEmpty() } ?: return null
        // Only the host changes. Protocol, port (-1 when none was given, so none is added) and
        // file, meaning path plus query, are kept.
        return URL(type.url.protocol, domain, type.url.port, type.url.file).toString()
    }
}
