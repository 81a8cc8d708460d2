// Stand-in for Facebook Audience Network, an ad service that can't be had here: only the members
// the app calls. No network; ads load at once with fixed placeholder content.
package com.facebook.ads

interface Ad {
    fun loadAd()
    fun destroy()
}
