/*
 * Robolectric tests that drive PreActivity through its startup flow and check which fragment sits
 * in R.id.pre_container at each stage. A first launch goes through the guide pager, the permission
 * steps (including the rationale dialog and the app settings screen) and the overlay settings
 * screen, then the loading stage, and ends with MainActivity being started. Later launches with
 * everything granted go straight to the ad. answerPermission stands in for the system permission
 * screen, and awaitMainPage waits for the handover that happens off the main thread.
 */
package com.privoto.phn_finder.view.prePage

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.support.v4.view.ViewPager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder
import com.privoto.phn_finder.R
import com.privoto.phn_finder.Utils.Utils
import com.privoto.phn_finder.data.Repository
import com.privoto.phn_finder.settle
import com.privoto.phn_finder.view.mainPage.MainActivity
import com.privoto.phn_finder.view.prePage.AuthorizationFragment.AuthorizationFragment
import com.privoto.phn_finder.view.prePage.adFragment.AdFragment
import com.privoto.phn_finder.view.prePage.guideFragment.GuideFragment
import com.privoto.phn_finder.view.prePage.loadFragment.LoadFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartupFlowTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Gives null while no fragment is attached to the container.
     */
    private fun shown(activity: PreActivity) = activity.supportFragmentManager.findFragmentById(R.id.pre_container)

    /** Waits for PreActivity's loading thread to hand over to the main page. */
    private fun awaitMainPage(activity: Activity) {
        // Up to 50 rounds of 100 ms each give the loading thread about five seconds. Once the
        // activity is finishing, the remaining rounds do nothing.
        repeat(50) { if (!activity.isFinishing) settle(0).also { Thread.sleep(100) } }
        assertTrue(activity.isFinishing)
        // nextStartedActivity removes the intent from the shadow's queue. The !! throws if the
        // started intent names no component.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /** Answers the last permission request the way the system's permission screen does. */
    private fun answerPermission(activity: PreActivity, granted: Boolean): String {
        val request = shadowOf(activity).lastRequestedPermission
        // Only the first name is answered, so each step is expected to request one permission at a
        // time.
        val permission = request.requestedPermissions[0]
        // The grant goes in before the dispatch, so a permission check inside the result callback
        // already sees it.
        if (granted) shadowOf(app).grantPermissions(permission)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // These extras and the "@android:requestPermissions:" tag are how the framework packs a
        // permission answer into an activity result. Dispatching them this way reaches
        // onRequestPermissionsResult with the request's own code.
        val data = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(result))
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data)
        return permission
    }

    @Test
    fun firstLaunchWalksGuidePermissionStepsAndLoadingToTheMainPage() {
        // setup() runs create, start, postCreate, resume and visible.
        val activity = Robolectric.buildActivity(PreActivity::class.java).setup().get()
        settle(1)
        assertTrue(shown(activity) is GuideFragment)
        val guideButton = activity.findViewById<Button>(R.id.guide_button)
        activity.findViewById<ViewPager>(R.id.guide_viewpager).currentItem = 1
        // Two seconds of main-looper time let any fade of the button run to its end before alpha
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(0f, guideButton.alpha)
        activity.findViewById<ViewPager>(R.id.guide_viewpager).currentItem = 2
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(1f, guideButton.alpha)
        guideButton.performClick()
        settle(1)

        assertTrue(shown(activity) is AuthorizationFragment)
        // The guide's pages went with it.
        assertTrue(activity.supportFragmentManager.fragments.none { it is GuideFragment.ImageFragment })
        val stepButton = activity.findViewById<Button>(R.id.authorization_button)
        stepButton.performClick()
        // A denial shows the dialog, whose OK asks for the same permission again.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true)
        assertEquals(Manifest.permission.READ_PHONE_STATE, answerPermission(activity, false))
        // The cast fails if the most recent dialog is of any other type.
        val dialog = ShadowDialog.getLatestDialog() as NiftyDialogBuilder
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.reasons_for_permission),
            dialog.findViewById<TextView>(com.gitonway.lee.niftymodaldialogeffects.lib.R.id.message).text.toString())
        // The new request made by this click is the one answered just below.
        dialog.findViewById<Button>(com.gitonway.lee.niftymodaldialogeffects.lib.R.id.button1).performClick()
        // Denied for good: the system asks no more, so the app's settings open instead of the dialog.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false)
        assertEquals(Manifest.permission.READ_PHONE_STATE, answerPermission(activity, false))
        assertFalse(dialog.isShowing)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // Each click requests the next missing permission in the order phone state, storage, call
        // log. The step that was denied earlier is asked again first.
        stepButton.performClick()
        assertEquals(Manifest.permission.READ_PHONE_STATE, answerPermission(activity, true))
        stepButton.performClick()
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, answerPermission(activity, true))
        stepButton.performClick()
        assertEquals(Manifest.permission.READ_CALL_LOG, answerPermission(activity, true))
        settle(0)
        // Compares against literal English text, so it depends on the test locale.
        assertEquals("Enable", stepButton.text.toString())

        // The overlay step opens the system settings screen and goes on when it returns.
        stepButton.performClick()
        val overlay = shadowOf(activity).nextStartedActivityForResult
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", overlay.intent.action)
        // Overlay permission is switched on before the result is delivered, because the step is
        // expected to check it when the settings screen returns.
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(activity).receiveResult(overlay.intent, Activity.RESULT_OK, null)
        settle(0)

        assertTrue(shown(activity) is LoadFragment)
        awaitMainPage(activity)
        assertTrue(Repository.isReady)
    }

    /** A later launch with every permission granted, up to the splash ad. */
    private fun launchUntilTheAd() = Robolectric.buildActivity(PreActivity::class.java).also {
        // A saved country, together with the granted permissions and the overlay grant, is what
        // lets this launch skip the guide and authorization steps.
        Utils.setSharedString(app, "settings", arrayOf("country"), arrayOf("USA"))
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CALL_LOG)
        ShadowSettings.setCanDrawOverlays(true)
        it.setup()
        settle(1)
        assertTrue(shown(it.get()) is AdFragment)
    }

    @Test
    fun laterLaunchSkipsGrantedStepsAndShowsTheAdForAdTime() {
        val controller = launchUntilTheAd()
        val activity = controller.get()
        // The title shows the fixed advertiser name of the ad classes.
        assertEquals("Sample advertiser", activity.findViewById<TextView>(R.id.native_ad_title).text.toString())
        controller.pause().resume()
        // One child after pause and resume shows that resuming did not add the ad view a second
        // time.
        assertEquals(1, activity.findViewById<LinearLayout>(R.id.native_ad_container).childCount)
        assertFalse(activity.isFinishing)
        // Three seconds of main-looper time let the ad's display time run out before waiting for
        // the handover.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        awaitMainPage(activity)
    }

    @Test
    fun backDuringTheAdOpensNoMainPage() {
        val controller = launchUntilTheAd()
        controller.get().onBackPressed()
        controller.pause().stop().destroy()
        // Five seconds is past the ad time, so a handover that the back press failed to cancel
        // would have started MainActivity by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        settle(1)
        assertNull(shadowOf(controller.get()).nextStartedActivity)
    }
}
