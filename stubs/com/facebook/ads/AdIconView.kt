// Stand-in for Facebook Audience Network (see Ad.kt): where an ad's icon goes.
package com.facebook.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdIconView(context: Context, attrs: AttributeSet) : View(context, attrs)
