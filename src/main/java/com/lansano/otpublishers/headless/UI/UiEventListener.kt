package com.lansano.otpublishers.headless.UI

/**
 * Receives the SDK's screen events by id.
 */
interface UiEventListener {
    /**
     * The listener gets only the id, with no event payload.
     */
    fun refreshOnEvent(eventId: Int)
}
