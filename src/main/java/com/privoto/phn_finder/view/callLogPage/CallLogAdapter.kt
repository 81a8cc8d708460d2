package com.privoto.phn_finder.view.callLogPage

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.privoto.phn_finder.R
import com.privoto.phn_finder.data.CallLogData

/**
 * Shares the list instance that CallLogActivity fills, so getItemCount reflects rows added since
 * the last refresh.
 */
class CallLogAdapter(var callLogList:ArrayList<CallLogData>):RecyclerView.Adapter<CallLogAdapter.CallLogHolder>() {
    class CallLogHolder(var view:View):RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CallLogHolder {
        return CallLogHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.call_log_item,parent,false))
    }

    override fun getItemCount(): Int {
        return callLogList.size
    }

    override fun onBindViewHolder(holder: CallLogHolder, position: Int) {
        val callLog = callLogList[position]
        with(holder.view){
            findViewById<TextView>(R.id.date_text).text = callLog.date
            findViewById<TextView>(R.id.city_text).text = callLog.zone
            // The cached contact name is preferred; the raw number is shown when there is none.
            if (callLog.name!=null)
                findViewById<TextView>(R.id.number_or_name_text).text = callLog.name
            else
                findViewById<TextView>(R.id.number_or_name_text).text = callLog.number

            // Type values follow CallLog.Calls: 2 outgoing, 3 missed, 5 rejected. Every other
            // type, including incoming, gets the incoming icon.
            var flag = R.drawable.incoming
            when(callLog.type){
                3 -> flag = R.drawable.missed
                2 -> flag = R.drawable.outcoming
                5 -> flag = R.drawable.rejected
            }
            findViewById<ImageView>(R.id.flag_image).setImageResource(flag)
        }
    }
}
