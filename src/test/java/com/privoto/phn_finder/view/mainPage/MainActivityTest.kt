/*
 * Checks MainActivity with an IncomingCallService registered for binding. Each button must open
 * its page with extras built from the default settings. A settings result must be copied into the
 * bound service and saved to preferences, and a new main page must read it back.
 */
package com.privoto.phn_finder.view.mainPage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.widget.Button
import com.privoto.phn_finder.R
import com.privoto.phn_finder.Utils.Utils
import com.privoto.phn_finder.registerIncomingCallService
import com.privoto.phn_finder.settle
import com.privoto.phn_finder.view.LocatorPage.LocatorActivity
import com.privoto.phn_finder.view.SettingsPage.SettingsActivity
import com.privoto.phn_finder.view.callLogPage.CallLogActivity
import com.privoto.phn_finder.view.zoneCodePage.ZoneCodesActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The shadow pops the next started intent, so consecutive calls each get the intent from their
     * own click.
     */
    private fun open(activity: MainActivity, button: Int): Intent {
        activity.findViewById<Button>(button).performClick()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun mainPageOpensEachPageWithItsExtras() {
        // Registered before setup, so the activity's bindService connects to a real service
        // instance.
        registerIncomingCallService()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(LocatorActivity::class.java.name, open(activity, R.id.locator_button).component!!.className)
        assertEquals(ZoneCodesActivity::class.java.name, open(activity, R.id.zone_codes_button).component!!.className)
        val callLog = open(activity, R.id.call_log_button)
        assertEquals(CallLogActivity::class.java.name, callLog.component!!.className)
        // Nothing is saved yet, so the defaults "USA", "TOP" and true are what the page passes on.
        assertEquals("USA", callLog.getStringExtra("country"))

        activity.findViewById<Button>(R.id.settings_button).performClick()
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SettingsActivity::class.java.name, settings.intent.component!!.className)
        assertEquals("USA", settings.intent.getStringExtra("country"))
        assertEquals("TOP", settings.intent.getStringExtra("floatPosition"))
        assertEquals(true, settings.intent.getBooleanExtra("show incoming", false))
    }

    @Test
    fun settingsResultIsSavedAndReachesTheBoundService() {
        val service = registerIncomingCallService()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets the bind callback run before the result arrives, so updateService finds the
        // service.
        settle(0)
        activity.findViewById<Button>(R.id.settings_button).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        // receiveResult calls onActivityResult with this request's code.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("country", "INDIA")
            .putExtra("floatPosition", "BOTTOM").putExtra("show incoming", false))

        assertEquals("INDIA", service.country)
        assertEquals("BOTTOM", service.position)
        val telephony = service.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // With "show incoming" false, the service stops listening and its flags drop to
        // LISTEN_NONE.
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(telephony).eventFlags)
        assertEquals(listOf("INDIA", "BOTTOM"),
            Utils.getSharedString(app, "settings", arrayOf("country", "floatPosition"), arrayOf("", "")))
        // The defaults given are the opposites of the expected values, so a pass proves the stored
        // value was read.
        assertEquals(listOf(false), Utils.getSharedBoolean(app, "settings", arrayOf("show incoming"), arrayOf(true)))

        // A relaunched main page starts from the saved settings.
        val relaunched = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("INDIA", open(relaunched, R.id.call_log_button).getStringExtra("country"))
    }
}
