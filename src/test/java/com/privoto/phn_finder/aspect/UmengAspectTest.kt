/*
 * Replaces MobclickAgent's onResume and onPause with a shadow that records each call and its
 * context. The test drives LocatorActivity through resume and pause and checks that each step
 * reports exactly once, with the activity itself as the context.
 */
package com.privoto.phn_finder.aspect

import android.content.Context
import com.privoto.phn_finder.view.LocatorPage.LocatorActivity
import com.umeng.analytics.MobclickAgent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [UmengAspectTest.ShadowMobclickAgent::class], instrumentedPackages = ["com.umeng.analytics"])
class UmengAspectTest {
    /** Records what reaches MobclickAgent's page calls. */
    @Implements(MobclickAgent::class)
    class ShadowMobclickAgent {
        companion object {
            /**
             * The list is static and shared across tests, so it must be cleared before the step
             * being checked.
             */
            val calls = mutableListOf<Pair<String, Context>>()

            @JvmStatic
            @Implementation
            fun onResume(context: Context) {
                calls += "onResume" to context
            }

            @JvmStatic
            @Implementation
            fun onPause(context: Context) {
                calls += "onPause" to context
            }
        }
    }

    @Test
    fun resumingAndPausingAnActivityReportsThatActivity() {
        val controller = Robolectric.buildActivity(LocatorActivity::class.java).create().start()
        // Cleared after create and start, so only the resume and pause below are counted.
        ShadowMobclickAgent.calls.clear()
        controller.resume()
        assertEquals(listOf("onResume" to controller.get()), ShadowMobclickAgent.calls)
        controller.pause()
        assertEquals(listOf("onResume" to controller.get(), "onPause" to controller.get()), ShadowMobclickAgent.calls)
    }
}
