/*
 * Binds each CallLogData in the given list to a call_log_item row, showing its date, zone, name or
 * number, and a call-type icon. The list is the caller's own instance and its size is read on
 * every getItemCount call. Rows the caller adds show up only after it notifies the adapter.
 */
package com.privoto.phn_finder.view.callLogPage

import android.provider.CallLog
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.privoto.phn_finder.R
import com.privoto.phn_finder.data.CallLogData

class CallLogAdapter(var callLogList:ArrayList<CallLogData>):RecyclerView.Adapter<CallLogAdapter.CallLogHolder>() {
    /**
     * The holder keeps only the root view, so the child views are looked up by id on each bind.
     */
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
            // The cached contact name is shown when present; when it is null, the raw number is
            // shown instead.
            if (callLog.name!=null)
                findViewById<TextView>(R.id.number_or_name_text).text = callLog.name
            else
                findViewById<TextView>(R.id.number_or_name_text).text = callLog.number

            // Every type but missed, outgoing and rejected, incoming included, gets the incoming
            // icon.
            var flag = R.drawable.incoming
            when(callLog.type){
                CallLog.Calls.MISSED_TYPE -> flag = R.drawable.missed
                CallLog.Calls.OUTGOING_TYPE -> flag = R.drawable.outcoming
                CallLog.Calls.REJECTED_TYPE -> flag = R.drawable.rejected
            }
            findViewById<ImageView>(R.id.flag_image).setImageResource(flag)
        }
    }
}
