/*
 * Shows a phone number lookup screen: the country spinner sets the shared country field, and each
 * edit of the number field either shows the unknown text or shows the city that Repository returns
 * for that number in the chosen country. Because both listeners share the country field, each
 * lookup uses the country picked last.
 */
package com.privoto.phn_finder.view.LocatorPage

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import com.privoto.phn_finder.R
import com.privoto.phn_finder.data.Repository
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.stateless.UMSLEnvelopeBuild

class LocatorActivity : AppCompatActivity() {

    private var loadingDialog :AlertDialog ?=null
    /**
     * Holds the name part of the chosen spinner entry, and starts as USA so lookups work before
     * any selection is made.
     */
    private var country:String ="USA"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_locator)

        MobclickAgent.onEvent(UMSLEnvelopeBuild.mContext,"number_tracker_page")

        findViewById<Spinner>(R.id.country_spinner_loactor_activity).setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val data=resources.getStringArray(R.array.countries)
                val countryName=data[position]
                // Keeps only the text before the first '(' of the entry, so an entry shaped like
                // NAME(...) yields NAME, which is the form the checks in afterTextChanged compare
                // against.
                country=countryName.substring(0,countryName.indexOf("("))
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        })


        /**
         *
         * 监听输入框，查询号码所在城市，
         *
         * */
        findViewById<EditText>(R.id.phone_input).addTextChangedListener(
                object :TextWatcher{
                    // Set by onTextChanged, which the platform calls before afterTextChanged on
                    // each edit, so it holds the current text when read there.
                    lateinit var input:CharSequence
                    //输入变化后调
                    override fun afterTextChanged(inputText: Editable?) {
                        // only known countries with enough digits are looked up
                        if( !(country == "USA"&& input.length >= 3 ||
                            country == "BRAZIL"&& input.length >= 1||
                            country == "EGYPT"&& input.length >= 1||
                            country == "GERMANY"&& input.length >= 2 ||
                            country == "INDIA"&& input.length >= 2 ||
                            country == "INDONESIA" && input.length >= 2)){
                            // For example, with USA chosen and 12 typed, the length 2 is below the
                            // minimum of 3, so the unknown text shows and Repository is not
                            // called.
                            findViewById<TextView>(R.id.result_text).text=resources.getString(R.string.unknown)
                            return
                        }
                            // Passes the whole current text rather than only the changed part, and
                            // shows the returned string as it is.
                            val output =Repository.getCityName(this@LocatorActivity, country,inputText.toString())
                            findViewById<TextView>(R.id.result_text).text=output
                    }

                    //文字变换前调用
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        //do nothing...
                    }

                    //输入框变化时调用
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        if(s!=null){
                            input=s
                        }
                    }
                }
        )


    }

}
