package com.privoto.phn_finder.nativeBannerAdView

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.facebook.ads.Ad
import com.facebook.ads.AdChoicesView
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.privoto.phn_finder.R
import com.privoto.phn_finder.Utils.Utils

import java.util.ArrayList

class NativeBannerAdView (val mContext: Context, attrs: AttributeSet)
    : RelativeLayout(mContext, attrs) {
    /**
     * Read only when initNativeBannerAdView creates an ad, so a later change affects only the next
     * load.
     */
    private var placementID = "YOUR_PLACEMENT_ID"
    private lateinit var adView: LinearLayout
    private var nativeBannerAd: NativeBannerAd? = null
    private val handler = Handler()
    private val RETRY_DELAY = 60000L

    init {
        // 加载自定义的布局
        LayoutInflater.from(context).inflate(
            R.layout.native_banner_ad_view,
            this)
    }

    fun setPlacementID(placementID: String) {
        this.placementID = placementID
    }

    // 显示广告
    fun showAd() {
        // With no ad created yet this does nothing, so initNativeBannerAdView must run first. An
        // invalidated ad is not shown; a fresh one is loaded instead, and showAd has to be called
        // again to display it.
        val nativeBannerAd = this.nativeBannerAd
        if (nativeBannerAd != null) {
            if (!nativeBannerAd.isAdInvalidated) {
                inflateAd(nativeBannerAd)
            } else {
                initNativeBannerAdView()
            }
        }
    }

    // 移除广告
    fun removeAd() {
        // initNativeBannerAdView destroys the old ad before a new load starts; the container is
        // cleared after, so no view bound to the destroyed ad stays on screen.
        initNativeBannerAdView()
        findViewById<RelativeLayout>(R.id.native_banner_ad_container).removeAllViews()
    }

    // 初始化横幅广告
    fun initNativeBannerAdView() {
        Utils.log("广告数据更新,当前时间： " + System.currentTimeMillis())
        // The previous ad object is destroyed and replaced here.
        nativeBannerAd?.destroy()
        nativeBannerAd = NativeBannerAd(mContext, placementID)
        nativeBannerAd?.let {
            it.setAdListener(object : NativeAdListener {
                override fun onMediaDownloaded(ad: Ad) {

                }

                // On failure a new ad object replaces the failed one and a new load starts
                // RETRY_DELAY later.
                override fun onError(ad: Ad, adError: AdError) {
                    Utils.log("error: " + adError.errorMessage)
                    // 广告加载失败, 重试
                    handler.postDelayed({ initNativeBannerAdView() }, RETRY_DELAY)
                }

                override fun onAdLoaded(ad: Ad) {
                    Utils.log("横幅广告加载成功")
                }

                override fun onAdClicked(ad: Ad) {

                }

                override fun onLoggingImpression(ad: Ad) {

                }
            })
        }

        nativeBannerAd?.loadAd()
    }

    // 渲染横幅广告
    private fun inflateAd(nativeBannerAd: NativeBannerAd) {
        // Drops the ad's bindings to views from an earlier render before binding it to the new
        // unit.
        nativeBannerAd.unregisterView()

        // Add the Ad view into the ad container.
        val inflater = LayoutInflater.from(mContext)
        // Inflate the Ad view.
        adView = inflater.inflate(
            R.layout.native_banner_ad_unit,
            findViewById<RelativeLayout>(R.id.native_banner_ad_container), false
        ) as LinearLayout
        // Each render adds one more unit to the container; only removeAd clears them.
        findViewById<RelativeLayout>(R.id.native_banner_ad_container).addView(adView)

        // Create native UI using the ad metadata.
        // Add the Ad choices icon
        val adChoicesView = AdChoicesView(mContext, nativeBannerAd, true)
        adView.findViewById<RelativeLayout>(R.id.native_banner_ad_choices_container)
            .addView(adChoicesView, 0)
        // Set the Text.
        adView.findViewById<Button>(R.id.native_banner_ad_call_to_action).text =
            nativeBannerAd.adCallToAction
        adView.findViewById<Button>(R.id.native_banner_ad_call_to_action).visibility =
            if (nativeBannerAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        adView.findViewById<TextView>(R.id.native_banner_ad_title).text = nativeBannerAd.advertiserName
        adView.findViewById<TextView>(R.id.native_banner_ad_social_context).text = nativeBannerAd.adSocialContext
        adView.findViewById<TextView>(R.id.native_banner_ad_sponsored_label).text = nativeBannerAd.sponsoredTranslation

        // Register the Title and CTA button to listen for clicks.
        val clickableViews = ArrayList<View>().also {
            it.add(adView.findViewById<TextView>(R.id.native_banner_ad_title))
            it.add(adView.findViewById<Button>(R.id.native_banner_ad_call_to_action))
        }

        nativeBannerAd.registerViewForInteraction(
            adView, adView.findViewById<AdIconView>(R.id.native_banner_ad_icon_view), clickableViews
        )
    }
}
