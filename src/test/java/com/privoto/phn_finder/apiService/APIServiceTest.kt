/*
 * Rebuilds the lookup URL's checksum by hand and compares it with the URL's checksum parameter.
 * The checksum is an MD5 over a fixed prefix, then the version, device ID, bundle ID and
 * timestamp, then a trailing constant, in that order.
 */
package com.privoto.phn_finder.apiService

import android.net.Uri
import com.privoto.phn_finder.Utils.Utils
import com.privoto.phn_finder.giveDeviceAnId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class APIServiceTest {
    @Test
    fun locationUrlIsSignedOverVersionDeviceBundleAndTime() {
        val app = RuntimeEnvironment.getApplication()
        // The device ID has to exist before getLocationURL runs, because the URL carries it.
        giveDeviceAnId()
        val url = APIService().getLocationURL(app, "+1 555")
        assertTrue(url, url.startsWith("https://api.lookup-service.example/mobile/query?phone=%2B1+555&vn=1&bundleId=com.privoto.phn_finder&deviceId=3f8a9c2e71d04b65&ts="))
        val query = Uri.parse(url)
        val signed = "get/mobile/query" + query.getQueryParameter("vn") + query.getQueryParameter("deviceId") +
            "com.privoto.phn_finder" + query.getQueryParameter("ts") + "CHECKSUM_SALT"
        assertEquals(Utils.MD5(signed), query.getQueryParameter("checksum"))
        // Pins Utils.MD5 itself to the lowercase hex digest of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.MD5("abc"))
    }
}
