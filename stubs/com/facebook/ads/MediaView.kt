// Stand-in for Facebook Audience Network (see Ad.kt): where an ad's image or video goes.
package com.facebook.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class MediaView(context: Context, attrs: AttributeSet) : View(context, attrs)
