package com.privoto.phn_finder

import android.app.Activity
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.privoto.phn_finder.data.Repository
import com.privoto.phn_finder.incommingCallService.IncomingCallService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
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

/** Loads the bundled data on this thread, as PreActivity's loading thread does. */
fun prepareRepository() = Repository.prepareData(RuntimeEnvironment.getApplication(), object : Repository.Callback {
    override fun run() {}
})

/** Creates IncomingCallService and lets bindService hand out its binder, as the system does. */
fun registerIncomingCallService(): IncomingCallService {
    val app = RuntimeEnvironment.getApplication()
    val service = Robolectric.buildService(IncomingCallService::class.java).create().get()
    shadowOf(app).setComponentNameAndServiceForBindService(
        ComponentName(app, IncomingCallService::class.java), service.onBind(Intent()))
    return service
}

/** A content provider answering every query with the given rows, for the providers the app reads. */
open class RowsProvider(private val columns: Array<String>, private val rows: () -> List<Array<Any?>>) : ContentProvider() {
    var lastCursor: Cursor? = null
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor =
        MatrixCursor(columns).apply { rows().forEach { addRow(it) } }.also { lastCursor = it }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

/** A phone has an ANDROID_ID, which Settings.System hands on from Settings.Secure; Robolectric's has none. */
fun giveDeviceAnId() {
    Settings.System.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "3f8a9c2e71d04b65")
}
