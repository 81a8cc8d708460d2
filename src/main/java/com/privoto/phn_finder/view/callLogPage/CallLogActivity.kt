/*
 * Shows up to the 100 most recent device calls in a list, each tagged with a city looked up from
 * its number. onCreate sets up the RecyclerView with an adapter over callLogList, then starts a
 * background thread that runs getData and reads the call log newest first. Each row is handed to
 * the main thread through mHandler.post, so callLogList is only changed on the main thread.
 * Refresh messages with what = 1 make the handler call notifyDataSetChanged. Posts and messages
 * share one queue in order, so each refresh sees every row posted before it.
 */
package com.privoto.phn_finder.view.callLogPage

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.CallLog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.privoto.phn_finder.R
import com.privoto.phn_finder.Utils.Utils
import com.privoto.phn_finder.data.CallLogData
import com.privoto.phn_finder.data.Repository
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.stateless.UMSLEnvelopeBuild

class CallLogActivity:AppCompatActivity(){
    var callLogList:ArrayList<CallLogData> = ArrayList<CallLogData>()
    lateinit var country:String
    lateinit var adapter:CallLogAdapter
    /**
     * Created during construction on the main thread, so its handler runs on the main looper.
     */
    var mHandler:MHandler = MHandler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_log)
        MobclickAgent.onEvent(UMSLEnvelopeBuild.mContext,"call_log_page")
        // country must be set before the background thread starts, because getData passes it to
        // the number parser.
        country = intent.getStringExtra("country")
        init()
        // The call log query runs off the main thread. Rows are handed to mHandler, which adds
        // them to callLogList and refreshes the adapter on the main thread.
        Thread(object :Runnable{
            override fun run() {
                getData()
            }
        }).start()
    }

    fun init()
    {
        val manager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclervire_call_log).layoutManager = manager
        // The adapter keeps this same list instance, so rows added later appear once the adapter
        // is notified.
        adapter = CallLogAdapter(callLogList)
        findViewById<RecyclerView>(R.id.recyclervire_call_log).adapter= adapter
    }

    fun getData()
    {
        val cursor = contentResolver.query(CallLog.Calls.CONTENT_URI,arrayOf(CallLog.Calls.DURATION,
                CallLog.Calls.TYPE,
                CallLog.Calls.DATE,
                CallLog.Calls.NUMBER,
                CallLog.Calls.CACHED_NAME),
                null,null,"${CallLog.Calls.DATE} DESC")
        var count = 0
        // Reads at most the 100 most recent calls, refreshing the list every 10 entries
        while (cursor!= null && cursor.moveToNext() && count<100)
        {
            val type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE))
            val duration = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION))
            val date = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE))
            val number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER))
            val name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME))
            val parsedNumber = Utils.parseIncomingNumber(number,country)
            // parsedNumber supplies the country and number to the city lookup. When the number
            // cannot be parsed, the localized unknown text is shown instead.
            val cityName=if(parsedNumber!=null)Repository.getCityName(this,parsedNumber[0],parsedNumber[1]) else resources.getString(R.string.unknown)

            // The count goes up before the modulo check, so the first refresh comes after the
            // tenth row and not before any row is added.
            count++
            mHandler.post { callLogList.add(CallLogData(number,name,Utils.getDate(date).split(" ")[0],type,cityName)) }
            // Each refresh is queued after the posts for its rows; for example, the tenth post is
            // followed by a message that shows rows 1 to 10.
            if (count%10==0)mHandler.sendEmptyMessage(1)
        }
        cursor?.close()
        // Shows the rows left after the last multiple of ten, for example rows 91 to 95 of 95. It
        // also runs when the cursor is null, which leaves the list empty.
        mHandler.sendEmptyMessage(1)
    }

    fun showError(){

    }

    inner class MHandler:Handler()
    {
        override fun handleMessage(msg: Message?) {
            if (msg?.what==1)
            {
                adapter.notifyDataSetChanged()
            }
            super.handleMessage(msg)
        }
    }


}
