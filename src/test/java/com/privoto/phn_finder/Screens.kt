package com.privoto.phn_finder

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf

/** Runs the main looper, and lets background threads finish, until nothing is left to do. */
fun settle(seconds: Int = 2) {
    repeat(seconds * 10) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(100)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** The texts a user sees on a view tree, in layout order. */
fun visibleTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    view is TextView && view.text.isNotEmpty() && view.alpha > 0f -> listOf(view.text.toString())
    else -> emptyList()
}

fun describeScreen(activity: Activity): String {
    val fragments = (activity as? FragmentActivity)?.supportFragmentManager?.fragments
        ?.filter { it.isVisible }?.joinToString { it.javaClass.simpleName }
    return "Screen: ${activity.javaClass.simpleName}" + (if (fragments.isNullOrEmpty()) "" else " showing $fragments") +
        "\nTexts: " + visibleTexts(activity.window.decorView)
}
