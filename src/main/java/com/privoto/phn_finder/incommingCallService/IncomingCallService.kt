/*
 * Runs as a foreground service that watches the phone's call state and shows a floating window
 * with the caller's name or number and an area looked up on the device. Ringing fills and shows
 * the window. When the line goes idle, an ad is shown and the window is hidden 3 s later. If the
 * local lookup gave "UnKnown", the number is sent for an online lookup and the answer updates the
 * window. Work from the timers and the network callback reaches the window only through mHandler
 * messages. Bound clients get the instance through LocalBinder and can turn listening off and on
 * with changeShowing.
 */
package com.privoto.phn_finder.incommingCallService

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.provider.Settings
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

import com.privoto.phn_finder.R
import com.privoto.phn_finder.Utils.Utils
import com.privoto.phn_finder.apiService.APIService
import com.privoto.phn_finder.data.Repository
import com.privoto.phn_finder.view.FloatWindow.FloatWindow
import com.privoto.phn_finder.view.mainPage.MainActivity
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.stateless.UMSLEnvelopeBuild

import java.io.IOException
import java.util.Timer
import java.util.TimerTask

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class IncomingCallService : Service() {
    /**
     * Passed to Utils.parseIncomingNumber and Utils.getCountryCode, so it decides how a number
     * without "+" is parsed and prefixed.
     */
    var country = "USA"
    /**
     * Handed to floatWindow.showFloatWindow on each ringing call.
     */
    var position: String = "TOP"

    private var telephonyManager: TelephonyManager? = null
    private var myPhoneStateListener: MyPhoneStateListener? = null
    /**
     * Whether a call-state listener is registered; it starts true because onCreate registers one.
     */
    private var isShowIncoming = true
    private val floatWindow: FloatWindow by lazy {
        FloatWindow(this)
    }
    private val apiService: APIService by lazy {
        APIService()
    }
    /**
     * True means no online lookup is pending. Ringing resets it to true, and a false value makes
     * the next idle state send a request.
     */
    private var isGetResult = true

    private val UPDATE_PERIOD = 600000L
    private val AD_TIME = 3000L
    /**
     * Number of the latest ringing call; the idle branch may prepend a country code to it, and the
     * lookup result is shown against that form.
     */
    private var lastNumber = ""
    private val updateTimer = Timer()

    // what: 0 = lookup result, 1 = hide the window, 2 = refresh the ad cache
    inner class MHandler : Handler() {
        // Runs on the thread that built the handler, the service's main thread, so TimerTask and
        // OkHttp callbacks post here instead of touching the window directly.
        override fun handleMessage(msg: Message?) {
            when (msg?.what) {
                0 -> {
                    // Safe to force because the only sender of what 0 always puts a non-empty
                    // "result" in the bundle.
                    val result = msg.data.getString("result")!!
                    floatWindow.setInfo(lastNumber, result)
                }
                1 -> {
                    floatWindow.hideFloatWindow()
                }
                2 -> {
                    floatWindow.updateAD()
                }
            }
        }
    }

    val mHandler = MHandler()

    inner class LocalBinder : Binder() {
        fun getService(): IncomingCallService {
            return this@IncomingCallService
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        // The ad cache is first refreshed 10 s after binding, then every UPDATE_PERIOD (600000 ms
        // = 10 min), until the service is destroyed.
        updateTimer.schedule(object : TimerTask() {
            override fun run() {
                mHandler.sendEmptyMessage(2)
                Utils.log("自动更新广告缓存开始")
            }
        }, 10000, UPDATE_PERIOD)
        // A new binder is returned on each bind, but getService always yields this one instance.
        return LocalBinder()
    }

    /**
     * On Android O and later the builder needs a channel, so the low-importance channel is created
     * first; older versions build the same notification without one. Tapping either opens
     * MainActivity.
     */
    fun getNotification(): Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                getSystemService(NotificationManager::class.java)
            val notificationChannel =
                NotificationChannel(
                    "mobile.phone.number.locator",
                    "Incomming call listner",
                    NotificationManager.IMPORTANCE_LOW
                )
            notificationChannel.description = ""
            notificationManager!!.createNotificationChannel(notificationChannel)
            val builder =
                Notification.Builder(applicationContext, "mobile.phone.number.locator")
                    .setContentIntent(
                        PendingIntent.getActivity(
                            this,
                            0,
                            Intent(this, MainActivity::class.java),
                            0
                        )
                    )
                    .setLargeIcon(
                        BitmapFactory.decodeResource(
                            this.resources,
                            R.mipmap.ic_launcher
                        )
                    )
                    .setContentTitle("Mobile Number Locator")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentText(resources.getString(R.string.stay_background))
                    .setWhen(System.currentTimeMillis())
            return builder.build()
        } else {
            val builder: Notification.Builder =
                Notification.Builder(applicationContext)
                    .setContentIntent(
                        PendingIntent.getActivity(
                            this,
                            0,
                            Intent(this, MainActivity::class.java),
                            0
                        )
                    )
                    .setLargeIcon(
                        BitmapFactory.decodeResource(
                            this.resources,
                            R.mipmap.ic_launcher
                        )
                    )
                    .setContentTitle("Mobile Number Locator")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentText(resources.getString(R.string.stay_background))
                    .setWhen(System.currentTimeMillis())
            return builder.build()
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Promotes the service to the foreground with notification id 1 before the call listener
        // is registered.
        startForeground(1, getNotification())
        listenToCalls()
    }

    override fun onDestroy() {
        Utils.log("服务销毁")
        // Stops the periodic ad refresh; a cancelled Timer cannot be scheduled again.
        updateTimer.cancel()
        stopListeningToCalls()
        super.onDestroy()
        // Requests a new instance of this service after this one is torn down, so destroying it
        // starts it again.
        startService(Intent(this, IncomingCallService::class.java))

    }

    /**
     * The early return for an unchanged state keeps listenToCalls from replacing
     * myPhoneStateListener while the old one is still registered, which stopListeningToCalls could
     * then never remove.
     */
    fun changeShowing(newState: Boolean) {
        if (newState == isShowIncoming) {
            return
        }
        if (newState) {
            listenToCalls()
            isShowIncoming = true
        } else {
            stopListeningToCalls()
            isShowIncoming = false
        }
    }

    private fun listenToCalls() {
        telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // A fresh listener each time; stopListeningToCalls unregisters whichever one this field
        // holds.
        myPhoneStateListener = MyPhoneStateListener()
        telephonyManager!!.listen(myPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    private fun stopListeningToCalls() {
        // Needs telephonyManager set by listenToCalls, which onCreate runs first. Otherwise the
        // !! throws.
        telephonyManager!!.listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE)
    }

    inner class MyPhoneStateListener : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, number: String?) {
            // Without the call-log permission the system reports no number: it counts as empty.
            val incomingNumber = number ?: ""
            super.onCallStateChanged(state, number)
            when (state) {
                TelephonyManager.CALL_STATE_RINGING -> {
                    isGetResult = true
                    lastNumber = incomingNumber
                    // A non-null result holds two parts that getCityName uses; null leaves the
                    // area as the unknown resource string.
                    val parseNumber = Utils.parseIncomingNumber(incomingNumber, country)
                    var locationArea =
                        resources.getString(R.string.unknown)
                    if (parseNumber != null) {
                        locationArea = Repository.getCityName(
                            this@IncomingCallService,
                            parseNumber[0],
                            parseNumber[1]
                        )
                    }
                    // The window is drawn only below Android M, or on M and later once the overlay
                    // permission is granted. The lookup state below is set either way.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                        || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(
                            applicationContext
                        )
                    ) {
                        val contactName = Repository.getContactName(incomingNumber)
                        // A matching contact name takes the place of the raw number.
                        floatWindow.setInfo(contactName ?: incomingNumber, locationArea)
                        floatWindow.showFloatWindow(position)
                    }
                    // no local match: look the number up online once the call ends
                    if (locationArea == "UnKnown") {
                        isGetResult = false
                    }
                }
                TelephonyManager.CALL_STATE_IDLE -> {
                    // The ad replaces the caller info for AD_TIME (3000 ms). A new Timer per call
                    // then posts message 1 so the hide runs on the main thread.
                    if (floatWindow.isShowing) {
                        floatWindow.showAd()
                        MobclickAgent.onEvent(UMSLEnvelopeBuild.mContext, "show_banner_ad")
                        Timer().schedule(object : TimerTask() {
                            override fun run() {
                                mHandler.sendEmptyMessage(1)
                            }
                        }, AD_TIME)
                    }
                    if (!isGetResult) {
                        // Numbers without "+" get the code for country in front, so the service
                        // receives an international form.
                        if (lastNumber.indexOf("+") == -1) {
                            val prefix = Utils.getCountryCode(country)
                            lastNumber = prefix + lastNumber
                        }
                        apiService.requestLocation(
                            applicationContext,
                            lastNumber,
                            object : Callback {
                                override fun onResponse(call: Call, response: Response) {
                                    // A missing body goes to the parser as null. An empty parsed
                                    // result posts nothing, and the window keeps its local info.
                                    val result =
                                        Utils.parseRequestResult(response.body()?.string())
                                    if (result != "") {
                                        val message = Message()
                                        val bundle = Bundle()
                                        bundle.putString("result", result)
                                        message.data = bundle
                                        message.what = 0
                                        mHandler.sendMessage(message)
                                    }
                                }

                                // Network errors are dropped, so the window keeps the locally
                                // found area.
                                override fun onFailure(call: Call, e: IOException) {
                                }
                            })
                    }
                }
                else -> {
                }
            }
        }
    }
}
