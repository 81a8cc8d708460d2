// Stand-in for Facebook Audience Network (see Ad.kt): the error a listener is given.
package com.facebook.ads

class AdError(val errorMessage: String)
