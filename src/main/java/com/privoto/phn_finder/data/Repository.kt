/*
 * Keeps process-wide lookup data in a companion object. prepareData opens the database, loads
 * city-prefix lists for nine countries and starts a thread that loads contacts, then sets isReady
 * and runs the callback. getCityName maps a number to the first city whose prefix it starts with,
 * getZoneCodeAndName filters one country's list by name or code, and getContactName finds a
 * contact by exact number. prepareData must run first, because it also sets appContext, which
 * getCityName uses.
 */
package com.privoto.phn_finder.data

import android.annotation.SuppressLint
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.privoto.phn_finder.R
import com.privoto.phn_finder.Utils.Utils

@SuppressLint("StaticFieldLeak")
class Repository {

    interface Callback {
        fun run()
    }

    companion object {

        /**
         * Set only after all nine lists are loaded, but contacts may still be loading at that
         * point.
         */
        var isReady = false
        private lateinit var db: SQLiteDatabase
        private var usaCitys: ArrayList<CityCode>? = null
        private var brazilCitys: ArrayList<CityCode>? = null
        private var egyptCitys: ArrayList<CityCode>? = null
        private var germanyCitys: ArrayList<CityCode>? = null
        private var indiaCitys: ArrayList<CityCode>? = null
        private var indonesiaCitys: ArrayList<CityCode>? = null
        private var italyCitys: ArrayList<CityCode>? = null
        private var spainCitys: ArrayList<CityCode>? = null
        private var turkeyCitys: ArrayList<CityCode>? = null
        /**
         * Replaced as a whole by the background thread; until that thread finishes it is empty, so
         * getContactName returns null.
         */
        var contacts = ArrayList<Contact>()
            private set
        lateinit var appContext: Context

        /**
         * The database reads run on the caller's thread, and callback.run is called on that same
         * thread before this method returns.
         */
        fun prepareData(context: Context, callback: Callback) {

            db = Utils.openDatabase(context)
            usaCitys = Utils.getAllCitys("USA", db)
            brazilCitys = Utils.getAllCitys("BRAZIL", db)
            egyptCitys = Utils.getAllCitys("EGYPT", db)
            germanyCitys = Utils.getAllCitys("GERMANY", db)
            indiaCitys = Utils.getAllCitys("INDIA", db)
            indonesiaCitys = Utils.getAllCitys("INDONESIA", db)
            italyCitys = Utils.getAllCitys("ITALY", db)
            spainCitys = Utils.getAllCitys("SPAIN", db)
            turkeyCitys = Utils.getAllCitys("TURKEY", db)

            // The thread is started and not awaited, so the callback can fire before contacts is
            // filled.
            Thread(Runnable {
                contacts = Utils.getContacts(context)
            }).start()

            appContext = context
            isReady = true
            callback.run()
        }

        /**
         * The country must match one of the nine uppercase keys exactly; any other key gives null.
         * The stored list itself is returned.
         */
        fun getAllCitys( country: String ): ArrayList<CityCode>? {
            if (!isReady) return null
            return when (country) {
                "INDONESIA" -> indonesiaCitys
                "TURKEY" -> turkeyCitys
                "USA" -> usaCitys
                "EGYPT" -> egyptCitys
                "INDIA" -> indiaCitys
                "ITALY" -> italyCitys
                "SPAIN" -> spainCitys
                "GERMANY" -> germanyCitys
                "BRAZIL" -> brazilCitys
                else -> null
            }
        }

        /**
         * Scans the chosen list in database order and returns the first prefix the number starts
         * with. For example, with prefixes "1" then "12", phone "123" gets the city for "1". The
         * not-ready path uses the context passed in, while every other path uses appContext.
         */
        fun getCityName(context: Context, country: String, phone: String): String {
            if (!isReady) return context.resources.getString(R.string.unknown)

            return when (country) {
                "INDONESIA" -> {
                    indonesiaCitys?.forEach { item ->
                        if (phone.startsWith(item.phone)) {
                            // A return inside the inline forEach exits getCityName itself, not
                            // just the lambda.
                            return item.city
                        }
                    }
                    // Reached when the list is null or no prefix matched.
                    appContext.resources.getString(R.string.unknown)
                }
                "TURKEY" -> {
                    turkeyCitys?.forEach { item ->
                        if (phone.startsWith(item.phone)) {
                            return item.city
                        }
                    }
                    appContext.resources.getString(R.string.unknown)
                }
                "USA" -> {
                    usaCitys?.forEach { item ->
                        if (phone.startsWith(item.phone)) {
                            return item.city
                        }
                    }
                    appContext.resources.getString(R.string.unknown)
                }
                "EGYPT" -> {
                    egyptCitys?.forEach { item ->
                        if (phone.startsWith(item.phone)) {
                            return item.city
                        }
                    }
                    appContext.resources.getString(R.string.unknown)
                }
                "INDIA" -> {
                    indiaCitys?.forEach { item ->
                        if (phone.startsWith(item.phone)) {
                            return item.city
                        }
                    }
                    appContext.resources.getString(R.string.unknown)
                }
                "ITALY" -> {
                    italyCitys?.forEach { item ->
                        if (phone.startsWith(item.phone)) {
                            return item.city
                        }
                    }
                    appContext.resources.getString(R.string.unknown)
                }
                "SPAIN" -> {
                    spainCitys?.forEach { item ->
                        if (phone.startsWith(item.phone)) {
                            return item.city
                        }
                    }
                    appContext.resources.getString(R.string.unknown)
                }
                "GERMANY" -> {
                    germanyCitys?.forEach { item ->
                        if (phone.startsWith(item.phone)) {
                            return item.city
                        }
                    }
                    appContext.resources.getString(R.string.unknown)
                }
                "BRAZIL" -> {
                    brazilCitys?.forEach { item ->
                        if (phone.startsWith(item.phone)) {
                            return item.city
                        }
                    }
                    appContext.resources.getString(R.string.unknown)
                }
                else -> appContext.resources.getString(R.string.unknown)
            }
        }

        /**
         * There is no isReady check; before prepareData the lists are null and an empty list comes
         * back. The name and code filters run independently, so an item matching both is added
         * twice. For example, ("415", "San Jose") with zoneName "san" and code "41" appears twice.
         */
        fun getZoneCodeAndName(country: String, zoneName: String?, code: String?): ArrayList<CityCode> {
            val result = ArrayList<CityCode>()
            val list = when (country) {
                "INDONESIA" -> indonesiaCitys
                "TURKEY" -> turkeyCitys
                "USA" -> usaCitys
                "EGYPT" -> egyptCitys
                "INDIA" -> indiaCitys
                "ITALY" -> italyCitys
                "SPAIN" -> spainCitys
                "GERMANY" -> germanyCitys
                "BRAZIL" -> brazilCitys
                else -> null
            }

            list?.forEach { item ->
                if (zoneName != null) {
                    // Lowercasing both sides makes the name match case-insensitive, so "rome"
                    // finds "Rome".
                    val itemCityValue = if (country == "CHINA") item.city else item.city.toLowerCase()
                    val zoneNameValue = if (country == "CHINA") zoneName else zoneName.toLowerCase()
                    if (itemCityValue.contains(zoneNameValue)) {
                        result.add(item)
                    }
                }
                if (code != null) {
                    if (item.phone.startsWith(code)) {
                        result.add(item)
                    }
                }
            }

            return result
        }

        /**
         * Matches by exact string equality and returns the first hit, so "555 1234" does not match
         * "5551234".
         */
        fun getContactName( phone: String ): String? {
            contacts.forEach { item ->
                if (phone == item.phone) {
                    return item.name
                }
            }
            Utils.log("未在通讯录中找到")
            return null
        }
    }
}
