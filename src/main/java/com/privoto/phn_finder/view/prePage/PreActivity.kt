/*
 * Runs the launch flow: a first-run guide, a permission request, a data load and an optional
 * native ad, then MainActivity. onCreate shows the guide when no country is saved, and otherwise
 * goes straight to init. init shows the authorization fragment for missing permissions, or calls
 * prepareData directly. prepareData shows the loading fragment and loads repository data on a
 * background thread. The ad callback and the load callback meet through isAdShown, isLoadFinished
 * and adLoadTime, so whichever finishes second schedules the move to MainActivity.
 */
package com.privoto.phn_finder.view.prePage

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.privoto.phn_finder.R
import com.privoto.phn_finder.Utils.Utils
import com.privoto.phn_finder.view.mainPage.MainActivity
import com.privoto.phn_finder.view.prePage.AuthorizationFragment.AuthorizationFragment
import com.privoto.phn_finder.view.prePage.adFragment.AdFragment
import com.privoto.phn_finder.view.prePage.guideFragment.GuideFragment
import com.privoto.phn_finder.view.prePage.loadFragment.LoadFragment
import com.privoto.phn_finder.data.Repository
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.commonsdk.stateless.UMSLEnvelopeBuild

import java.lang.ref.WeakReference

class PreActivity : AppCompatActivity() {
    /**
     * Cleared once state is saved, because committing a fragment transaction after that throws
     * IllegalStateException, and set again when the activity starts.
     */
    private var isAlive:Boolean = true
    /**
     * One instance is reused for the whole launch flow; setPro gives it this activity and the
     * callback that reports a loaded ad.
     */
    var adFragment: AdFragment = AdFragment()
    private var isAdShown:Boolean = false
    private var isLoadFinished:Boolean = false
    /**
     * waitTime is how long to wait for an ad after the data is ready; adTime is the shortest time
     * a shown ad stays up.
     */
    private val waitTime:Long = 4000
    private val adTime:Long = 3000
    /**
     * Set by MHandler when the ad fragment is shown, and read against adTime when loading
     * finishes.
     */
    private var adLoadTime:Long = 0
    private lateinit var mHandler:MHandler
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pre)
        mHandler = MHandler(this)
        UMConfigure.init(this.applicationContext,"YOUR_UMENG_APPKEY","Google Play",UMConfigure.DEVICE_TYPE_PHONE,null)
        MobclickAgent.onEvent(UMSLEnvelopeBuild.mContext, "in")
        adFragment.setPro(this,object :AdFragment.CallBack{
            override fun run() {
                // Message 0 routes the ad display through MHandler, which checks that the activity
                // is still alive before showing the fragment.
                mHandler.sendEmptyMessage(0)
            }
        })
        if (firstIn())
        {
            val guideFragment = GuideFragment()
            guideFragment.setButtonListener(View.OnClickListener {
                MobclickAgent.onEvent(UMSLEnvelopeBuild.mContext, "guide_confirm")
                init()
            })
            showFragment(guideFragment, R.id.pre_container)
        }
        else
            init()
    }

    /**
     * A null fragment is ignored; otherwise the fragment replaces whatever is in the container.
     */
    fun showFragment(newFragment:Fragment?,container:Int)
    {
        if (newFragment == null) return
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(container,newFragment)
        transaction.commit()
    }

    fun init() {
        val permissions = checkAllPermission()
        // For example, if only the overlay permission is missing, the list holds FLOAT_WINDOW and
        // the authorization fragment is shown; its callback then calls prepareData.
        if (permissions.size != 0)
        {
            val authorizationFragment = AuthorizationFragment()
            authorizationFragment.setArg(object : AuthorizationFragment.FinishCallback {
                override fun work() {
                    prepareData()
                }
            }, permissions )
            showFragment(authorizationFragment, R.id.pre_container)
        }
        else
        {
            prepareData()
        }
    }

    private fun checkAllPermission(): ArrayList<Int> {
        //检查权限
        var permissionArr:ArrayList<Int> = ArrayList<Int>()
        // Below M, no runtime permission or overlay check is made, so the list is empty and
        // prepareData runs at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return permissionArr
        } else {
            if (checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionArr.add(AuthorizationFragment.READ_PHONE_STATE)
            }
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionArr.add(AuthorizationFragment.STORGE)
            }
            if (checkSelfPermission(android.Manifest.permission.READ_CALL_LOG)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionArr.add(AuthorizationFragment.RECENT_CALL_LOGS)
            }
            if (!checkFloatPermission())
            {
                permissionArr.add(AuthorizationFragment.FLOAT_WINDOW)
            }
            return permissionArr
        }
    }

    fun firstIn():Boolean{
        // The saved country is "none" only when no value is stored, which marks a first run.
        val country = Utils.getSharedString(applicationContext,"settings", arrayOf("country"), arrayOf("none"))[0]
        if (country=="none")
            return true
        else
            return false
    }

    fun checkFloatPermission():Boolean{
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if(!Settings.canDrawOverlays(applicationContext)){
                return false
            }else{
                return true
            }
        }else{
            return true
        }
    }

    fun prepareData()
    {
        // No ad is loaded on a first run.
        if (!firstIn())
            adFragment.loadNativeAd()
        showFragment(LoadFragment(),R.id.pre_container)
        Thread(object :Runnable{
            override fun run() {
               Repository.prepareData(applicationContext, object : Repository.Callback{
                   override fun run() {
                       Utils.log("数据加载完成")
                       isLoadFinished = true
                       // firstIn is checked again once loading finishes; when it is true, the ad
                       // wait is skipped.
                       if (firstIn())
                           gotoMainActivity()
                       else
                       {
                           if (isAdShown)
                           {
                               // For example, if the ad has been shown for 1200 ms when the data
                               // is ready, the move waits another 1800 ms.
                               val loadPassTime = System.currentTimeMillis()-adLoadTime
                               Utils.log("已过加载时间"+loadPassTime)
                               if (loadPassTime>=adTime)
                                   gotoMainActivity()
                               else
                                   mHandler.postDelayed({gotoMainActivity()},adTime-loadPassTime)
                           }
                           else
                           {
                               // If an ad arrives within these 4000 ms, MHandler schedules the
                               // move itself, and this callback does nothing.
                               mHandler.postDelayed({
                                   if (!isAdShown)
                                       gotoMainActivity()
                               },waitTime)
                           }
                       }
                   }
               })
            }
        }).start()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        isAlive = false
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        isAlive = true
    }

    /**
     * Does nothing once the activity is finishing, so MainActivity opens once, and not after the
     * user has left.
     */
    fun gotoMainActivity()
    {
        if (isFinishing || isDestroyed) return
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun finish() {
        // Marks the ad fragment as not alive both here and in onDestroy, since finish can come
        // first.
        adFragment.setAlive(false)
        super.finish()
    }

    override fun onDestroy() {
        adFragment.setAlive(false)
        // Drops pending ad messages and delayed gotoMainActivity posts, so none of them runs after
        // destroy.
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object {
        /**
         * Declared in the companion with a weak reference, so queued messages don't keep a
         * destroyed activity reachable.
         */
        class MHandler(preActivity: PreActivity):Handler(){
            val weakReference:WeakReference<PreActivity> = WeakReference(preActivity)
            override fun handleMessage(msg: Message?) {
                if (msg?.what==0)
                {
                    Utils.log("广告加载完成")
                    val activity = weakReference.get()
                    // Showing the fragment is skipped once state is saved, but adLoadTime and
                    // isAdShown are still set so the timers go on.
                    if (activity!=null && activity.isAlive) {
                        activity.showFragment(activity.adFragment,R.id.pre_container)
                    }
                    MobclickAgent.onEvent(UMSLEnvelopeBuild.mContext, "show_pre_ad")
                    activity?.adLoadTime = System.currentTimeMillis()
                    activity?.isAdShown = true
                    // When the data is already loaded, the full adTime is counted from the moment
                    // the ad is shown.
                    if (activity != null && activity.isLoadFinished)
                    {
                        postDelayed({
                            activity.gotoMainActivity()
                        },activity.adTime)
                    }
                }
            }
        }
    }
}
