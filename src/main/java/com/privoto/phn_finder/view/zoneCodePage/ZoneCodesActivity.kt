/*
 * Lets the user choose a country from a spinner and then filter that country's cities by zone code
 * or by name. Choosing a country loads all of its cities from Repository. Typing searches within
 * the current country field. Both paths replace the shared adapter's list and then call
 * notifyDataSetChanged. initRecyclerView runs first in onCreate so the adapter is attached before
 * either listener can fire.
 */
package com.privoto.phn_finder.view.zoneCodePage

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import com.privoto.phn_finder.R
import com.privoto.phn_finder.data.CityCode
import com.privoto.phn_finder.data.Repository
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.stateless.UMSLEnvelopeBuild

class ZoneCodesActivity : AppCompatActivity() {
    //用于传给适配器的城市list
    private var cityCodes: ArrayList<CityCode>? = null
    /**
     * The adapter is created once with an empty list; later updates replace its list rather than
     * the adapter itself.
     */
    val adapter: CityListAdapter by lazy {
        CityListAdapter(ArrayList<CityCode>())
    }
    /**
     * Used until a spinner selection overwrites it, and read by the text watcher on every search.
     */
    var country: String = "USA"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zone_codes)
        //初始化城市列表
        initRecyclerView()
        MobclickAgent.onEvent(UMSLEnvelopeBuild.mContext, "zonecode_page")
        //国家选择监听器
        findViewById<Spinner>(R.id.country_spinner_zone_activity).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val rawSelection = resources.getStringArray(R.array.countries)[position]
                // Keeps the text before the first "(" of the chosen array entry. An entry without
                // "(" gives indexOf -1, which substring rejects.
                country = rawSelection.substring(0, rawSelection.indexOf("("))
                //更新城市列表
                cityCodes = Repository.getAllCitys(country)
                // If the repository returns null, the previous list stays, although the notify
                // below still runs.
                cityCodes?.let {
                    adapter.setList(it)
                }
                adapter.notifyDataSetChanged()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }

        val watcher = object : TextWatcher {

            // Both fields are lateinit: input is set in onTextChanged, which TextWatcher calls
            // before afterTextChanged.
            lateinit var cities: ArrayList<CityCode>
            lateinit var input: CharSequence

            override fun afterTextChanged(s: Editable?) {
                val input = input.toString()
                // Empty input keeps the last results instead of restoring the full country list.
                if (input.isEmpty())
                    return

                // The first character picks the query. "21" searches by code and "Ber" searches by
                // name.
                if (input[0] <= '9' && input[0] >= '0') {
                    cities = Repository.getZoneCodeAndName(country, null, input)
                } else {
                    cities = Repository.getZoneCodeAndName(country, input, null)
                }
                adapter.setList(cities)
                adapter.notifyDataSetChanged()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    input = it
                }
            }

        }

        findViewById<EditText>(R.id.zone_input_text).addTextChangedListener(watcher)
    }

    //初始化城市列表的样式
    fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.cities_recyclerview).adapter = adapter
        findViewById<RecyclerView>(R.id.cities_recyclerview).layoutManager = LinearLayoutManager(this)
        // Here the adapter still holds its initial empty list.
        adapter.notifyDataSetChanged()
    }
}
