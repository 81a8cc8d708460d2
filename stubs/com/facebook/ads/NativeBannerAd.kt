// Stand-in for Facebook Audience Network (see Ad.kt): a native banner ad.
package com.facebook.ads

import android.content.Context
import android.view.View

class NativeBannerAd(context: Context, placementId: String) : NativeAdBase(context, placementId) {
    fun registerViewForInteraction(adView: View, adIconView: AdIconView, clickableViews: List<View>) {
        register(clickableViews)
    }
}
