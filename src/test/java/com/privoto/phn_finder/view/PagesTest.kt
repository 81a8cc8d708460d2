/*
 * Exercises the locator, zone code, call log and settings pages, each built as an activity on its
 * own with prepared repository data or a fake content provider. The locator and zone code tests
 * type into the input and switch the country spinner. The call log test feeds 105 rows and checks
 * that the list is cut to 100, with names or numbers, places, dates and type icons. The settings
 * test checks that the passed extras preselect the controls and that the back button returns the
 * new choices with RESULT_OK.
 */
package com.privoto.phn_finder.view

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.CallLog
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import com.privoto.phn_finder.R
import com.privoto.phn_finder.RowsProvider
import com.privoto.phn_finder.prepareRepository
import com.privoto.phn_finder.settle
import com.privoto.phn_finder.view.LocatorPage.LocatorActivity
import com.privoto.phn_finder.view.SettingsPage.SettingsActivity
import com.privoto.phn_finder.view.callLogPage.CallLogActivity
import com.privoto.phn_finder.view.zoneCodePage.ZoneCodesActivity
import com.privoto.phn_finder.visibleTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PagesTest {
    /**
     * Advancing the looper lets the spinner's selection listener run before the test types again.
     */
    private fun select(spinner: Spinner, position: Int) {
        spinner.setSelection(position)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    @Test
    fun locatorShowsTheCityOnceTheCountrysMinimumLengthIsReached() {
        prepareRepository()
        val activity = Robolectric.buildActivity(LocatorActivity::class.java).setup().get()
        settle(0)
        val input = activity.findViewById<EditText>(R.id.phone_input)
        val result = activity.findViewById<TextView>(R.id.result_text)
        // Two digits are below the default country's minimum length, so the result stays
        // "UnKnown".
        input.setText("21")
        assertEquals("UnKnown", result.text.toString())
        input.setText("2125550100")
        assertEquals("New York", result.text.toString())
        // At spinner index 3 a single digit is still too short, and "30" resolves to Berlin.
        select(activity.findViewById(R.id.country_spinner_loactor_activity), 3)
        input.setText("3")
        assertEquals("UnKnown", result.text.toString())
        input.setText("30")
        assertEquals("Berlin", result.text.toString())
        // At index 1 the leading "21" of the number resolves to Rio de Janeiro.
        select(activity.findViewById(R.id.country_spinner_loactor_activity), 1)
        input.setText("21987654321")
        assertEquals("Rio de Janeiro", result.text.toString())
    }

    @Test
    fun zoneCodesListTheCountryAndFilterDigitsByCodeAndLettersByCity() {
        prepareRepository()
        val activity = Robolectric.buildActivity(ZoneCodesActivity::class.java).setup().get()
        settle(0)
        val list = activity.findViewById<RecyclerView>(R.id.cities_recyclerview)
        // With no filter the list holds every city of the default country, 8 of them.
        assertEquals(8, list.adapter!!.itemCount)
        val input = activity.findViewById<EditText>(R.id.zone_input_text)
        input.setText("3")
        settle(0)
        // Digits filter by code prefix, and each row adds its city and then its code to the
        // visible texts.
        assertEquals(listOf("Miami", "305", "Chicago", "312"), visibleTexts(list))
        input.setText("san")
        settle(0)
        // Letters filter by city name regardless of case, so "san" finds San Francisco.
        assertEquals(listOf("San Francisco", "415"), visibleTexts(list))
        select(activity.findViewById(R.id.country_spinner_zone_activity), 4)
        // Choosing another country reloads the list, 6 cities for index 4.
        assertEquals(6, list.adapter!!.itemCount)
    }

    /**
     * The rows below fill these columns in the same order: duration, type, date, number, cached
     * name.
     */
    class CallLogProvider : RowsProvider(arrayOf(CallLog.Calls.DURATION, CallLog.Calls.TYPE, CallLog.Calls.DATE,
        CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME), {
        val noon = 1773576000000L // 2026-03-15 12:00 UTC
        /**
         * The first four rows use types 1, 3, 2 and 5, each one day older than the last; the 101
         * older filler rows push the total past 100.
         */
        listOf<Array<Any?>>(arrayOf(30, 1, noon, "+12125550100", "Alice"), arrayOf(0, 3, noon - 86400000, "3055550100", null),
            arrayOf(12, 2, noon - 2 * 86400000, "+4930123456", null), arrayOf(0, 5, noon - 3 * 86400000, "+447700900000", null)) +
            (1..101).map { arrayOf<Any?>(5, 1, noon - (3 + it) * 86400000L, "7135550100", null) }
    })

    @Test
    fun callLogListsTheLatestHundredCallsWithPlaceAndTypeIcon() {
        prepareRepository()
        val provider = Robolectric.setupContentProvider(CallLogProvider::class.java, CallLog.AUTHORITY)
        val activity = Robolectric.buildActivity(CallLogActivity::class.java,
            Intent().putExtra("country", "USA")).setup().get()
        settle(1)
        val list = activity.findViewById<RecyclerView>(R.id.recyclervire_call_log)
        // Only 100 of the 105 rows are listed.
        assertEquals(100, list.adapter!!.itemCount)
        val rows = (0 until 4).map { list.getChildAt(it) }
        // A cached name replaces the number; a "+" number is placed by its own country code, so
        // "+4930…" shows Berlin on a USA page, while the unlisted "+44" shows "UnKnown".
        assertEquals(listOf("Alice", "New York", "2026-03-15"), visibleTexts(rows[0]))
        assertEquals(listOf("3055550100", "Miami", "2026-03-14"), visibleTexts(rows[1]))
        assertEquals(listOf("+4930123456", "Berlin", "2026-03-13"), visibleTexts(rows[2]))
        assertEquals(listOf("+447700900000", "UnKnown", "2026-03-12"), visibleTexts(rows[3]))
        // Follows the CallLog type codes: 1 incoming, 3 missed, 2 outgoing, 5 rejected.
        assertEquals(listOf(R.drawable.incoming, R.drawable.missed, R.drawable.outcoming, R.drawable.rejected),
            rows.map { shadowOf(it.findViewById<ImageView>(R.id.flag_image).drawable).createdFromResId })
        // The page must close the cursor it read.
        assertTrue(provider.lastCursor!!.isClosed)
    }

    @Test
    fun settingsShowThePassedValuesAndReturnTheChosenOnes() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java, Intent().putExtra("country", "INDIA")
            .putExtra("floatPosition", "CENTER").putExtra("show incoming", false)).setup().get()
        settle(0)
        val country = activity.findViewById<Spinner>(R.id.country_spinner_settings_activity)
        val position = activity.findViewById<Spinner>(R.id.position_spinner_settings_activity)
        val switch = activity.findViewById<Switch>(R.id.settings_switch)
        // The spinner shows "NAME(+code)" labels while the extra carries only the name.
        assertEquals("INDIA(+91)", country.selectedItem)
        assertEquals("CENTER", position.selectedItem)
        assertFalse(switch.isChecked)

        // Index 8 is TURKEY and position index 1 is BOTTOM, as the result below confirms.
        select(country, 8)
        select(position, 1)
        switch.isChecked = true
        // The result is set and the page finishes only when the back button is clicked.
        activity.findViewById<ImageView>(R.id.back_button_settings_activity).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals("TURKEY", result.getStringExtra("country"))
        assertEquals("BOTTOM", result.getStringExtra("floatPosition"))
        assertTrue(result.getBooleanExtra("show incoming", false))
    }
}
