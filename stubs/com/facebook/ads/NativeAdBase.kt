// Stand-in for Facebook Audience Network (see Ad.kt): what native and native banner ads share.
// loadAd reports onAdLoaded on the main thread; registered views report clicks to the listener.
package com.facebook.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

open class NativeAdBase(val context: Context, val placementId: String) : Ad {
    private var listener: NativeAdListener? = null
    private var registeredViews: List<View> = emptyList()
    var isAdInvalidated = false
        private set

    /**
     * These texts are fixed and given even before loading, unlike the real SDK, which returns the
     * loaded ad's own content.
     */
    val advertiserName: String get() = "Sample advertiser"
    val adSocialContext: String get() = "Placeholder ad"
    val adCallToAction: String get() = "Learn more"
    val sponsoredTranslation: String get() = "Sponsored"
    val adBodyText: String get() = "An ad from the stand-in ad service."

    fun setAdListener(listener: NativeAdListener) {
        this.listener = listener
    }

    override fun loadAd() {
        Handler(Looper.getMainLooper()).post {
            if (!isAdInvalidated) {
                listener?.onAdLoaded(this)
            }
        }
    }

    override fun destroy() {
        unregisterView()
        isAdInvalidated = true
    }

    fun hasCallToAction(): Boolean = true

    fun unregisterView() {
        registeredViews.forEach { it.setOnClickListener(null) }
        registeredViews = emptyList()
    }

    protected fun register(clickableViews: List<View>) {
        registeredViews = clickableViews
        clickableViews.forEach { view -> view.setOnClickListener { listener?.onAdClicked(this) } }
        listener?.onLoggingImpression(this)
    }
}
