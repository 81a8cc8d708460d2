package com.privoto.phn_finder

import android.content.Intent
import com.privoto.phn_finder.view.prePage.PreActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command: launches PreActivity as the launcher does, runs its main looper until
 * the screen waits for the user, and prints the screen and its visible texts.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val activity = Robolectric.buildActivity(PreActivity::class.java, launch).setup().get()
        settle()
        println(describeScreen(activity))
    }
}
