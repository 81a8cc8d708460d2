// Stand-in for Facebook Audience Network (see Ad.kt): the AdChoices mark beside an ad.
package com.facebook.ads

import android.content.Context
import android.widget.TextView

class AdChoicesView(context: Context, ad: NativeAdBase, expandable: Boolean) : TextView(context) {
    init {
        text = "AdChoices"
    }
}
