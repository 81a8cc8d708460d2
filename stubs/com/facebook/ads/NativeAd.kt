// Stand-in for Facebook Audience Network (see Ad.kt): a native ad with media.
package com.facebook.ads

import android.content.Context
import android.view.View

class NativeAd(context: Context, placementId: String) : NativeAdBase(context, placementId) {
    fun registerViewForInteraction(adView: View, mediaView: MediaView, adIconView: AdIconView, clickableViews: List<View>) {
        register(clickableViews)
    }
}
