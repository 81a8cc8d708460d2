/*
 * Drives IncomingCallService end to end through shadowed system services: a fake contacts
 * provider, a bound service, the main page that pushes saved settings into it, and a
 * TelephonyManager whose call state each test sets. A ringing call should open an overlay window
 * showing the contact name and the city. When a call whose city is unknown ends, the service looks
 * the number up online against a local LookupServer; at call end the window also shows a banner ad
 * and then closes. Two tests check that switching showing off, or destroying the service, stops
 * listening so that later calls open no window.
 */
package com.privoto.phn_finder.incommingCallService

import android.content.Context
import android.os.Looper
import android.provider.ContactsContract
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import com.privoto.phn_finder.R
import com.privoto.phn_finder.RowsProvider
import com.privoto.phn_finder.Utils.Utils
import com.privoto.phn_finder.giveDeviceAnId
import com.privoto.phn_finder.prepareRepository
import com.privoto.phn_finder.registerIncomingCallService
import com.privoto.phn_finder.settle
import com.privoto.phn_finder.view.mainPage.MainActivity
import com.privoto.phn_finder.visibleTexts
import lookupserver.LookupServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class IncomingCallServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var service: IncomingCallService

    /**
     * Every query gets the same single contact back, whatever number is asked for.
     */
    class ContactsProvider : RowsProvider(arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.Phone.NUMBER), { listOf(arrayOf<Any?>("John Smith", "212-555 0100")) })

    /** The service as the main page starts it, with the given settings saved. */
    private fun startFromMainPage(position: String) {
        // Registered before the service exists, so the service's contact queries reach this
        // provider.
        Robolectric.setupContentProvider(ContactsProvider::class.java, ContactsContract.AUTHORITY)
        prepareRepository()
        // Saved before MainActivity is built, because onCreate reads these values and pushes them
        // to the bound service.
        Utils.setSharedString(app, "settings", arrayOf("country", "floatPosition"), arrayOf("USA", position))
        // Must run before the activity binds, so that bindService hands out this instance's
        // binder.
        service = registerIncomingCallService()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // One second lets the bind callback run and deliver the settings.
        settle(1)
    }

    /**
     * A getter, so it reads the current service each time rather than one captured before
     * startFromMainPage.
     */
    private val telephony get() = shadowOf(service.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)

    /**
     * Picks, among the views added to the service's window manager, the one holding the number
     * text; null when no overlay is attached.
     */
    private fun window(): View? = Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(Context.WINDOW_SERVICE)).views
        .firstOrNull { it.findViewById<View>(R.id.float_number_text) != null }

    private fun call(number: String?) {
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, number)
        // settle(0) skips the sleep loop and idles the main looper once.
        settle(0)
    }

    @Before
    fun allowOverlays() = ShadowSettings.setCanDrawOverlays(true)

    @Test
    fun ringingCallShowsContactNameAndCityAtTheChosenPosition() {
        startFromMainPage("BOTTOM")
        call("2125550100")
        val window = window()!!
        assertEquals("John Smith", window.findViewById<TextView>(R.id.float_number_text).text.toString())
        assertEquals("New York", window.findViewById<TextView>(R.id.float_city_text).text.toString())
        val metrics = DisplayMetrics().also { (service.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(it) }
        val statusBar = app.resources.getDimensionPixelSize(app.resources.getIdentifier("status_bar_height", "dimen", "android"))
        // The expected y for BOTTOM is screen height minus 140 dp minus the status bar; with an
        // 800 px screen, density 1 and a 24 px bar, 800 − 140 − 24 = 636.
        assertEquals(metrics.heightPixels - Utils.dpToPx(140f, app) - statusBar, (window.layoutParams as WindowManager.LayoutParams).y)
        // Without the call-log permission the system gives no number.
        call(null)
        assertEquals("", window.findViewById<TextView>(R.id.float_number_text).text.toString())
        assertEquals("UnKnown", window.findViewById<TextView>(R.id.float_city_text).text.toString())
    }

    @Test
    fun numberUnknownLocallyIsLookedUpOnlineWhenTheCallEnds() {
        giveDeviceAnId()
        val server = LookupServer(0).apply { start() }
        // Points the API host at the local server; it is cleared in finally so later tests get the
        // default host again.
        System.setProperty("phn_finder.api.host", "http://127.0.0.1:${server.port}")
        try {
            startFromMainPage("TOP")
            // This number has no city in the local data, so the window first shows "UnKnown".
            call("6465550123")
            val city = window()!!.findViewById<TextView>(R.id.float_city_text)
            assertEquals("UnKnown", city.text.toString())
            telephony.setCallState(TelephonyManager.CALL_STATE_IDLE, "")
            // Polls up to 50 times, 100 ms apart, for about five seconds in all, while the text
            // still reads "UnKnown".
            repeat(50) { if (city.text.toString() == "UnKnown") settle(0).also { Thread.sleep(100) } }
            assertEquals("United States New York Manhattan", city.text.toString())
            // After the lookup the number appears with its country code prefixed.
            assertEquals("+16465550123", window()!!.findViewById<TextView>(R.id.float_number_text).text.toString())
        } finally {
            System.clearProperty("phn_finder.api.host")
            server.stop()
        }
    }

    @Test
    fun callEndShowsTheBannerAdThenHidesTheWindow() {
        startFromMainPage("CENTER")
        service.mHandler.sendEmptyMessage(2) // what the refresh timer sends
        call("2125550100")
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE, "")
        settle(0)
        val ads = window()!!.findViewById<RelativeLayout>(R.id.native_banner_ad_container)
        assertEquals(1, ads.childCount)
        assertTrue(visibleTexts(ads).contains("Sample advertiser"))
        // Real time has to pass before the delayed removal is due; idling the looper afterwards
        // runs it, which detaches the window and empties the ad container.
        Thread.sleep(3300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, window())
        assertEquals(0, ads.childCount)
    }

    @Test
    fun showingSwitchStopsAndRestartsListeningOnce() {
        startFromMainPage("TOP")
        service.changeShowing(false)
        call("2125550100")
        assertEquals(null, window())
        service.changeShowing(true)
        val listener = telephony.listener
        // A second enable while already listening must keep the same listener rather than register
        // a new one.
        service.changeShowing(true)
        assertSame(listener, telephony.listener)
        call("2125550100")
        assertTrue(window()!!.isShown)
    }

    @Test
    fun destroyedServiceStopsListening() {
        startFromMainPage("TOP")
        // Called directly, as the system would call it when stopping the service.
        service.onDestroy()
        call("2125550100")
        assertEquals(null, window())
    }
}
