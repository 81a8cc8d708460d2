// Stand-in for Facebook Audience Network (see Ad.kt): the callbacks of a native ad.
package com.facebook.ads

interface NativeAdListener {
    fun onMediaDownloaded(ad: Ad)
    fun onError(ad: Ad, adError: AdError)
    fun onAdLoaded(ad: Ad)
    fun onAdClicked(ad: Ad)
    fun onLoggingImpression(ad: Ad)
}
