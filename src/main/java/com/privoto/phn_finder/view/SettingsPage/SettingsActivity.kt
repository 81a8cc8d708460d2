/*
 * Edits three values passed in by the caller (country, floating position and whether incoming
 * calls are shown) and hands them back as the activity result. onCreate first preselects the
 * spinners and the switch from the intent extras, then attaches listeners that keep the country
 * and position fields current. Every exit goes through finish, which packs the switch state and
 * both fields into a RESULT_OK intent. onStop also calls finish, so leaving the screen closes it
 * and returns the values.
 */
package com.privoto.phn_finder.view.SettingsPage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Switch

import com.privoto.phn_finder.R

class SettingsActivity : AppCompatActivity() {

    /**
     * Only written from the intent here, since the value sent back is read from the switch itself.
     */
    var isShowIncoming = true
    lateinit var position :String
    lateinit var country :String
    fun getIntentData(){

        country=intent.getStringExtra("country")
        val countryList=resources.getStringArray(R.array.countries)
        var selectedCountry=0
        for (i in 0 until countryList.size){
            // Matches by prefix because entries carry more text after the name. The loop does not
            // stop at a match, so the last matching entry wins, and index 0 stays when nothing
            // matches.
            if(countryList[i].startsWith(country))
                selectedCountry=i
        }
        findViewById<Spinner>(R.id.country_spinner_settings_activity).setSelection(selectedCountry)



        position =intent.getStringExtra("floatPosition")
        val positionList=resources.getStringArray(R.array.positions)
        var selectedPosition=0
        for (i in 0 until positionList.size){
            // Unlike the country, positions must equal an entry exactly.
            if(positionList[i]== position)
                selectedPosition=i
        }
        findViewById<Spinner>(R.id.position_spinner_settings_activity).setSelection(selectedPosition)


        // Defaults to true when the extra is absent. The switch is only changed when the value is
        // false, so otherwise it keeps its state from the layout.
        isShowIncoming = intent.getBooleanExtra("show incoming",true)
        if(!isShowIncoming){
            findViewById<Switch>(R.id.settings_switch).isChecked=false
        }
    }


    fun init(){
        findViewById<ImageView>(R.id.back_button_settings_activity).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                finish()
            }
        })

        findViewById<Spinner>(R.id.country_spinner_settings_activity).setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val data=resources.getStringArray(R.array.countries)
                val countryName=data[position]
                country=countryName.substring(0,countryName.indexOf("("))
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        })

        findViewById<Spinner>(R.id.position_spinner_settings_activity).setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val data=resources.getStringArray(R.array.positions)
                val positionName=data[position]
                // Qualified because the listener parameter named position shadows the field.
                this@SettingsActivity.position=positionName
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        })

    }

    override fun finish() {
        val intent=Intent()
        // Reads the switch at exit, so the caller gets its current state rather than
        // isShowIncoming.
        intent.putExtra("show incoming",findViewById<Switch>(R.id.settings_switch).isChecked)
        intent.putExtra("country",country)
        intent.putExtra("floatPosition",position)
        setResult(Activity.RESULT_OK,intent)
        super.finish()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        getIntentData()
        init()
    }

    override fun onStop() {
        super.onStop()
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
