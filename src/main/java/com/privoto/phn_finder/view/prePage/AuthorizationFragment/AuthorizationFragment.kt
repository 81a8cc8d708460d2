/*
 * Walks the user through a list of permission steps one at a time, showing an image for each step
 * and a button that requests its permission. The host passes the ordered step codes and a
 * completion callback through setArg, and startAuthorization then either finishes at once or wires
 * up the view. Runtime permission results and the overlay-settings result both lead to
 * authorizationGranted, which advances index and calls the callback after the last step. If a step
 * is refused but may be asked again, or the overlay is not enabled, a dialog explains why and
 * repeats the request when OK is pressed.
 */
package com.privoto.phn_finder.view.prePage.AuthorizationFragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.privoto.phn_finder.R
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.stateless.UMSLEnvelopeBuild

class AuthorizationFragment : Fragment(){

    /**
     * These step codes also serve as the request codes for requestPermissions and
     * startActivityForResult, so a result can be matched to its step by the same number.
     */
    companion object {
        val READ_PHONE_STATE = 1
        val RECENT_CALL_LOGS = 2
        val STORGE = 3
        val FLOAT_WINDOW = 4
    }

    var finishCallback :FinishCallback ?= null
    var toAuthorization :ArrayList<Int> ?= null

    val dialogBuilder : NiftyDialogBuilder by lazy { NiftyDialogBuilder.getInstance(activity)}

    /**
     * Position in toAuthorization of the current step; it only grows in authorizationGranted, so
     * it equals the number of steps already granted.
     */
    var index = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_authorization, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        startAuthorization()
    }

    fun initView(){
        // The lambda reads index on each click, so after a step is granted the same button
        // requests the next step.
        view!!.findViewById<Button>(R.id.authorization_button)?.setOnClickListener { requestAuthorization(toAuthorization?.get(index)) }
        changeImage(toAuthorization?.get(index))
    }

    // Records the granted step and moves on to the next one, or finishes after the last
    fun authorizationGranted(){
        when(toAuthorization?.get(index)){
            READ_PHONE_STATE -> MobclickAgent.onEvent(UMSLEnvelopeBuild.mContext, "phone_state_authorizatoin")
            STORGE -> MobclickAgent.onEvent(UMSLEnvelopeBuild.mContext, "storge_authorization")
            RECENT_CALL_LOGS -> MobclickAgent.onEvent(UMSLEnvelopeBuild.mContext, "contacts_authorization")
            FLOAT_WINDOW -> MobclickAgent.onEvent(UMSLEnvelopeBuild.mContext, "float_window")
        }
        // For example, with the list [1, 4], granting phone state makes index 1 and shows the
        // overlay image; granting the overlay makes index 2, which equals size, so the callback
        // runs.
        index++
        if (index == toAuthorization!!.size) {
            finishCallback?.work()
        }else{
            changeImage(toAuthorization!!.get(index))
        }
    }

    fun requestAuthorization(position : Int?){
        // Null or codes outside 1 to 4 match no branch, so nothing is requested.
        when(position){
            READ_PHONE_STATE -> requestMobileStatusAuthorization()
            RECENT_CALL_LOGS -> requestRecentCallLogsAuthorization()
            STORGE -> requestStorgeAuthorization()
            FLOAT_WINDOW -> requestFloatWindow()
        }
    }

    fun requestFloatWindow(){
        // The result of the system overlay settings page comes back through onActivityResult under
        // the FLOAT_WINDOW code.
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity?.packageName))
        startActivityForResult(intent, FLOAT_WINDOW)
    }

    fun requestMobileStatusAuthorization(){
        requestPermissions(arrayOf(Manifest.permission.READ_PHONE_STATE),READ_PHONE_STATE)
    }

    fun requestRecentCallLogsAuthorization(){
        requestPermissions(arrayOf(Manifest.permission.READ_CALL_LOG), RECENT_CALL_LOGS)
    }

    fun requestStorgeAuthorization(){
        requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),STORGE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,grantResults: IntArray) {
        // An empty result, as when a request is interrupted, is ignored and the step stays as it
        // is.
        if(grantResults.size != 0){
            // Only the first entry is checked because each request asks for one permission; the
            // step is taken from index, not from requestCode.
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                authorizationGranted()
            }else if (shouldShowRequestPermissionRationale(permissions[0])) {
                showPermissionDialog(toAuthorization?.get(index))
            }else {
                // Denied for good: the system asks no more, so the app's settings screen is
                // opened, where it can be granted before the step's button is pressed again.
                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity?.packageName)))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The step goes on only when the overlay permission was granted there.
        if(requestCode == FLOAT_WINDOW){
            if (Settings.canDrawOverlays(activity)) authorizationGranted() else showPermissionDialog(FLOAT_WINDOW)
        }
    }

    fun changeImage(position : Int?){

        // A null position arrives when toAuthorization is missing.
        if(position == null)
            return

        when(position){
            READ_PHONE_STATE -> Glide.with(this).load(R.drawable.mobile_status_authorization).into(view!!.findViewById<ImageView>(R.id.authorization_image))
            STORGE -> Glide.with(this).load(R.drawable.storge_authorization).into(view!!.findViewById<ImageView>(R.id.authorization_image))
            RECENT_CALL_LOGS -> Glide.with(this).load(R.drawable.recent_calls_authorization).into(view!!.findViewById<ImageView>(R.id.authorization_image))
            FLOAT_WINDOW -> {
                Glide.with(this).load(R.drawable.float_window_authorization).into(view!!.findViewById<ImageView>(R.id.authorization_image))
                val button = view!!.findViewById<Button>(R.id.authorization_button)
                // Only this step changes the label, and the new text stays for any step shown
                // after it.
                button.setText("Enable")
            }
        }
    }

    fun startAuthorization(){
        // With nothing to ask, the callback runs at once and the view is never wired up.
        if(toAuthorization == null || toAuthorization!!.size == 0){
            finishCallback?.work()
        }else {
            initView()
        }
    }

    /**
     * Must be called before onActivityCreated, because startAuthorization reads both fields there.
     */
    fun setArg(finishCallback : FinishCallback, toAuthorization :ArrayList<Int>){
        this.finishCallback = finishCallback
        this.toAuthorization = toAuthorization
    }

    fun showPermissionDialog(position : Int?){

        // The builder is one lazy instance, so each call reconfigures the same dialog; the
        // listener captures the position it was given.
        dialogBuilder.withButton1Text("OK")
                .withTitle("GPS Phone Tracker")
                .withMessage(resources.getString(R.string.reasons_for_permission))
                .withEffect(Effectstype.Newspager)
                .isCancelableOnTouchOutside(false)
                .setButton1Click(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        dialogBuilder.cancel()
                        requestAuthorization(position)
                    }
                }).show()
    }

    /**
     * The host implements this to continue once every step is granted, or right away when there
     * are no steps.
     */
    interface FinishCallback{
        fun work()
    }

}
