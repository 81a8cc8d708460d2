/*
 * Builds a signed phone-lookup URL and sends it as an asynchronous GET through OkHttp.
 * requestLocation chains the two steps: getLocationURL gathers the app version, package name,
 * Android ID and current millisecond time, and hashes them into a checksum. doGet then queues the
 * request, so the caller's Callback gets the response later on OkHttp's thread.
 */
package com.privoto.phn_finder.apiService

import android.content.Context
import com.privoto.phn_finder.Utils.Utils
import java.net.URLEncoder
import java.util.Date
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request

class APIService {

    // The system property phn_finder.api.host points the lookups elsewhere, e.g. at stubs/lookupserver.
    private val host = System.getProperty("phn_finder.api.host") ?: "https://api.lookup-service.example"

    fun requestLocation(mContext: Context, phone: String, callback: Callback) {
        val url: String = getLocationURL(mContext, phone)
        Utils.log("url: $url")
        doGet(url, callback)
    }

    /**
     * Makes a new OkHttpClient on every call; enqueue returns at once.
     */
    fun doGet(url: String, callback: Callback) {
        //创建OKHttpClient对象
        val mOkHttpClient = OkHttpClient()
        //创建一个Request
        val request: Request = Request.Builder()
            .url(url)
            .get()
            .build()
        //new call
        val call = mOkHttpClient.newCall(request)
        //请求加入调度
        call.enqueue(callback)
    }

    fun getLocationURL(mContext: Context, phone: String): String {
        val vn: String = Utils.getVersion(mContext)
        val bundleId: String = mContext.packageName
        val deviceId: String = Utils.getAndroidID(mContext)
        // The same ts goes into both the hash and the query, so the two always agree.
        val ts: Long = Date().time
        val checksum: String = Utils.MD5("get/mobile/query" + vn + deviceId + bundleId + ts + "CHECKSUM_SALT")
        // Only the phone is URL-encoded; the other values go into the query as they are.
        val encodedPhone: String = URLEncoder.encode(phone, "UTF-8")
        return "$host/mobile/query?phone=$encodedPhone&vn=$vn&bundleId=$bundleId&deviceId=$deviceId&ts=$ts&checksum=$checksum"
    }
}
