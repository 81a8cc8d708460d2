/*
 * Shows a loading indicator and, once a Facebook Audience Network native ad is available and the
 * fragment resumes, fills its container with the ad's text, media, icon and AdChoices view. The
 * host calls setPro first to supply the context and callback, then loadNativeAd, which creates the
 * NativeAd and attaches a listener. A load of the current ad triggers the callback, while a
 * failure posts a delayed reload through the shared handler. onResume renders whatever nativeAd
 * holds through inflateAd, so a load must have started before the first resume. onDestroy releases
 * the ad, and isActivityAlive, set from outside, gates both the callback and the retries.
 */
package com.privoto.phn_finder.view.prePage.adFragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.ads.Ad
import com.facebook.ads.AdChoicesView
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.privoto.phn_finder.R
import com.privoto.phn_finder.Utils.Utils
import com.wang.avi.AVLoadingIndicatorView

class AdFragment : Fragment() {
    /**
     * Assigned only in setPro; loadNativeAd and inflateAd both read it, so either one throws if
     * setPro has not run.
     */
    lateinit var mContext: Context
    private lateinit var nativeAd: NativeAd
    private lateinit var adView: LinearLayout
    /**
     * Created with no looper argument, so it is bound to the thread that constructs the fragment,
     * and retries run there.
     */
    private val handler = Handler()
    /**
     * Starts true, so retries and the callback work until the host calls setAlive(false).
     */
    private var isActivityAlive = true
    lateinit var mCallBack: CallBack
    private val PLACEMENT_ID: String = "YOUR_PLACEMENT_ID"
    private val RETRY_DELAY: Long = 1000

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_ad, container, false)
        view.findViewById<AVLoadingIndicatorView>(R.id.load_av).show()
        return view
    }

    /**
     * Both fields are lateinit, so this must run before loadNativeAd and before the fragment first
     * resumes.
     */
    fun setPro(context: Context, callback: CallBack) {
        this.mContext = context
        this.mCallBack = callback
    }

    /**
     * Setting this to false stops the delayed retries from onError and the callback in onAdLoaded.
     */
    fun setAlive(isActivityAlive: Boolean) {
        this.isActivityAlive = isActivityAlive
    }

    override fun onResume() {
        inflateAd(nativeAd)
        super.onResume()
    }

    fun loadNativeAd() {
        // Each call, including each retry from onError, destroys and replaces nativeAd.
        if (::nativeAd.isInitialized) nativeAd.destroy()
        nativeAd = NativeAd(mContext, PLACEMENT_ID)
        nativeAd.setAdListener(object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad) {
                Utils.log("Native ad finished downloading all assets.")
            }

            // Each failure retries once, RETRY_DELAY later.
            override fun onError(ad: Ad, adError: AdError) {
                Utils.log("Native ad failed to load: " + adError.errorMessage)
                // Retry while the screen is still alive
                handler.postDelayed({
                    if (isActivityAlive)
                        loadNativeAd()
                }, RETRY_DELAY)
            }

            override fun onAdLoaded(ad: Ad) {
                // Any ad's listener reads the field, not its own ad, so an event for a replaced ad
                // is dropped and the callback runs only for the latest one.
                if (nativeAd != ad) {
                    return
                }

                if (isActivityAlive)
                    mCallBack.run()
            }

            override fun onAdClicked(ad: Ad) {
                Utils.log("Native ad clicked!")
            }

            override fun onLoggingImpression(ad: Ad) {
                Utils.log("Native ad impression logged!")
            }


        })
        Utils.log("开始加载广告")
        // Returns at once; success or failure arrives later through the listener set above.
        nativeAd.loadAd()
    }

    override fun onDestroy() {
        // Guarded because the fragment can be destroyed before any load has started.
        if (::nativeAd.isInitialized) nativeAd.destroy()
        super.onDestroy()
    }

    /**
     * Uses the ad passed in but looks views up through this fragment's view, so onCreateView must
     * have run; each view!! throws otherwise.
     */
    fun inflateAd(nativeAd: NativeAd) {
        // Drops any earlier registration of this ad, so the registration at the end binds only the
        // views inflated in this call.
        nativeAd.unregisterView()

        // Add the Ad view into the ad container.
        val inflater = LayoutInflater.from(mContext)
        // Inflate the Ad view.
        adView = inflater.inflate(
            R.layout.native_ad_layout,
            view!!.findViewById<LinearLayout>(R.id.native_ad_container),
            false
        ) as LinearLayout
        // Replaces the ad view of an earlier call, so a resumed fragment shows the ad once.
        view!!.findViewById<LinearLayout>(R.id.native_ad_container).removeAllViews()
        view!!.findViewById<LinearLayout>(R.id.native_ad_container).addView(adView)

        // Create native UI using the ad metadata.
        val adChoicesView = AdChoicesView(mContext, nativeAd, true)
        // This and the lookups below search the fragment's view, and they find the views of
        // native_ad_layout only because adView was added to the container just above.
        view!!.findViewById<LinearLayout>(R.id.ad_choices_container).addView(adChoicesView, 0)

        // Set the Text.
        view!!.findViewById<TextView>(R.id.native_ad_title).text = nativeAd.advertiserName
        view!!.findViewById<TextView>(R.id.native_ad_body).text = nativeAd.adBodyText
        view!!.findViewById<TextView>(R.id.native_ad_social_context).text =
            nativeAd.adSocialContext
        // INVISIBLE keeps the button's space in the layout, so the layout does not shift between
        // ads with and without a call to action.
        view!!.findViewById<Button>(R.id.native_ad_call_to_action).visibility =
            if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        view!!.findViewById<Button>(R.id.native_ad_call_to_action).text =
            nativeAd.adCallToAction
        view!!.findViewById<TextView>(R.id.native_ad_sponsored_label).text =
            nativeAd.sponsoredTranslation

        // Views that react to clicks on the ad
        val clickableViews: MutableList<View> = ArrayList()
        clickableViews.add(view!!.findViewById<TextView>(R.id.native_ad_title))
        clickableViews.add(view!!.findViewById<Button>(R.id.native_ad_call_to_action))
        nativeAd.registerViewForInteraction(
            adView,
            view!!.findViewById<MediaView>(R.id.native_ad_media),
            view!!.findViewById<AdIconView>(R.id.native_ad_icon),
            clickableViews
        )

    }

    /**
     * Implemented by the host; run is called once for each load of the current ad while
     * isActivityAlive is true.
     */
    interface CallBack {
        fun run()
    }
}
