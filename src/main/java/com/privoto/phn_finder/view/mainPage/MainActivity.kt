/*
 * Main menu screen that reads the saved country, overlay position and incoming-display flag from
 * the "settings" preferences, writes them straight back, and wires four buttons to the locator,
 * zone code, call log and settings pages. It starts IncomingCallService and then binds to it. Once
 * the binding arrives, and again whenever the settings page returns RESULT_OK, updateService
 * copies the current values into the service. Settings results are saved before they are pushed,
 * so a relaunched main page reads the same values back. The presenter is created and started in
 * onCreate and detached in onDestroy, after the service is unbound.
 */
package com.privoto.phn_finder.view.mainPage

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.support.v7.app.AppCompatActivity
import android.widget.Button

import com.privoto.phn_finder.R
import com.privoto.phn_finder.Utils.Utils
import com.privoto.phn_finder.incommingCallService.IncomingCallService
import com.privoto.phn_finder.view.LocatorPage.LocatorActivity
import com.privoto.phn_finder.view.SettingsPage.SettingsActivity
import com.privoto.phn_finder.view.callLogPage.CallLogActivity
import com.privoto.phn_finder.view.zoneCodePage.ZoneCodesActivity
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.stateless.UMSLEnvelopeBuild

/**
 * Main page: opens the other pages, keeps the settings in the "settings" file and hands them to
 * IncomingCallService, which it starts and binds.
 */
class MainActivity : AppCompatActivity(), MainContract.View {
    /**
     * Assigned through setPresenter at the start of onCreate; being lateinit, any access before
     * that throws.
     */
    private lateinit var presenter: MainContract.Presenter
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; while it is null,
     * updateService pushes nothing, and the next connection pushes the values current at that
     * moment.
     */
    private var incomingCallService: IncomingCallService? = null
    /**
     * Loaded in onCreate with the defaults "USA" and "TOP", then replaced only by a settings
     * result.
     */
    lateinit var country: String
    lateinit var position: String
    /**
     * Starts true, the same default used when "show incoming" is read from preferences.
     */
    var isShowIncoming = true

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // The cast expects the service's own LocalBinder; a binder of any other type throws
            // ClassCastException here.
            incomingCallService = (binder as IncomingCallService.LocalBinder).getService()
            // Pushes the values already loaded in onCreate, because the connection callback
            // arrives after onCreate has run.
            updateService()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // The system calls this when the service is lost unexpectedly, not on unbindService.
            incomingCallService = null
        }
    }

    override fun setPresenter(presenter: MainContract.Presenter) {
        this.presenter = presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setPresenter(MainPresenter(this))
        presenter.start(this)
        MobclickAgent.onEvent(UMSLEnvelopeBuild.mContext, "main_page")

        // Values come back in key order, so index 0 is the country and index 1 the position; on a
        // first launch they are "USA" and "TOP".
        val strings = Utils.getSharedString(this, "settings", arrayOf("country", "floatPosition"), arrayOf("USA", "TOP"))
        country = strings[0]
        position = strings[1]
        isShowIncoming = Utils.getSharedBoolean(this, "settings", arrayOf("show incoming"), arrayOf(true))[0]
        // Saving the country ends the first-launch guide.
        saveSettings()

        findViewById<Button>(R.id.locator_button).setOnClickListener {
            startActivity(Intent(this, LocatorActivity::class.java))
        }
        findViewById<Button>(R.id.zone_codes_button).setOnClickListener {
            startActivity(Intent(this, ZoneCodesActivity::class.java))
        }
        findViewById<Button>(R.id.call_log_button).setOnClickListener {
            startActivity(Intent(this, CallLogActivity::class.java).putExtra("country", country))
        }
        findViewById<Button>(R.id.settings_button).setOnClickListener {
            val intent = Intent(this, SettingsActivity::class.java)
            intent.putExtra("country", country)
            intent.putExtra("floatPosition", position)
            intent.putExtra("show incoming", isShowIncoming)
            // The request code lets onActivityResult pick out this result; the three extra keys
            // must match the ones read there.
            startActivityForResult(intent, SETTINGS_REQUEST)
        }

        val serviceIntent = Intent(this, IncomingCallService::class.java)
        // Starting before binding keeps the service alive after onDestroy unbinds; a
        // BIND_AUTO_CREATE binding alone would end with its last client.
        startService(serviceIntent)
        bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result or one without data leaves all three values unchanged.
        if (requestCode == SETTINGS_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            // Each missing extra keeps its current value; a result carrying only country "INDIA"
            // changes the country and keeps the position.
            country = data.getStringExtra("country") ?: country
            position = data.getStringExtra("floatPosition") ?: position
            isShowIncoming = data.getBooleanExtra("show incoming", isShowIncoming)
            // Saving first keeps the preferences equal to what the service is given.
            saveSettings()
            updateService()
        }
    }

    private fun saveSettings() {
        Utils.setSharedString(this, "settings", arrayOf("country", "floatPosition"), arrayOf(country, position))
        Utils.setSharedBoolean(this, "settings", arrayOf("show incoming"), arrayOf(isShowIncoming))
    }

    private fun updateService() {
        incomingCallService?.let {
            it.country = country
            it.position = position
            it.changeShowing(isShowIncoming)
        }
    }

    override fun onDestroy() {
        unbindService(connection)
        presenter.detachView()
        super.onDestroy()
    }

    companion object {
        const val SETTINGS_REQUEST = 1
    }
}
