/*
 * Shows one zonecode_view row per CityCode, with the city in city_textview and the phone code in
 * code_textview. The list is held by reference and swapped whole through setList. Both
 * getItemCount and onBindViewHolder read whichever list is current, so callers must call
 * notifyDataSetChanged after each swap.
 */
package com.privoto.phn_finder.view.zoneCodePage

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.privoto.phn_finder.R
import com.privoto.phn_finder.data.CityCode

//城市列表的适配器
class CityListAdapter(cityList: ArrayList<CityCode>) : RecyclerView.Adapter<CityListAdapter.CityHolder>() {

    //城市list
    var cityList: ArrayList<CityCode> = cityList


    /**
     * Replaces the reference without copying it and without notifying; the caller has to notify so
     * the RecyclerView picks up the new size.
     */
    fun setList(cityList: ArrayList<CityCode>) {
        this.cityList = cityList
    }

    class CityHolder(view: View) : RecyclerView.ViewHolder(view) {
        var view: View = view
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.zonecode_view, parent, false)
        return CityHolder(view)
    }

    //有多少条列表
    override fun getItemCount(): Int {
        return cityList.size
    }

    //绑定数据
    override fun onBindViewHolder(holder: CityHolder, position: Int) {
        (holder.view.findViewById<TextView>(R.id.city_textview))?.let {
            // The position must fall within the list that was current at the last notify.
            it.text = cityList[position].city
        }
        (holder.view.findViewById<TextView>(R.id.code_textview))?.let {
            it.text = cityList[position].phone
        }

    }

    /**
     * Returns the default type, so every row shares one layout.
     */
    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }
}
