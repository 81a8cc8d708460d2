/*
 * Gathers app-wide helpers on one singleton: opening a city-code SQLite database copied from
 * assets, listing a table's rows, SharedPreferences access through parallel arrays, contact and
 * device lookups, and parsing of phone numbers and lookup results. getAllCitys queries whatever
 * database it is given, such as the one openDatabase returns. The two path fields are the only
 * shared state. parseIncomingNumber yields uppercase country names that getCountryCode maps back
 * to dialing prefixes.
 */
package com.privoto.phn_finder.Utils

import android.content.Context
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.provider.ContactsContract
import android.provider.Settings
import android.util.TypedValue

import com.privoto.phn_finder.data.CityCode
import com.privoto.phn_finder.data.Contact

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

object Utils {

    /**
     * Only pathStr is created before the asset copy, and mkdir makes a single level, so filePath
     * must stay a direct child of pathStr.
     */
    var filePath = "data/data/com.privoto.phn_finder/city_codes.db"
    var pathStr = "data/data/com.privoto.phn_finder"

    /**
     * Copies the bundled city_codes.db asset to filePath on first call, then calls itself again so
     * the open happens through the exists branch. The copy is written to a temporary file that is
     * renamed when whole, and a failed copy throws its IOException.
     */
    fun openDatabase(context : Context): SQLiteDatabase {
        println("filePath:${filePath}")
        val file = File(filePath)
        if (file.exists()) {
            log("存在数据库")
            return SQLiteDatabase.openOrCreateDatabase(file, null)
        } else {
            val path = File(pathStr)
            log("pathStr=$path")
            // The mkdir result is only logged; it is false when the directory already exists, and
            // the copy is attempted either way.
            if (path.mkdir()) {
                log("创建成功")
            } else {
                log("创建失败")
            }

            try {
                val input = context.assets.open("city_codes.db")
                val tmp = File("$filePath.tmp")
                val fos = FileOutputStream(tmp)

                val buffer = ByteArray(1024)
                // read returns -1 at end of stream, which ends the loop, and each pass writes only
                // the len bytes just read, so a short final chunk adds no stale buffer bytes.
                var len = input.read(buffer)
                while (len > 0) {
                    log("写入数据中...")
                    fos.write(buffer, 0, len)
                    len = input.read(buffer)
                }

                // 关闭文件流
                fos.flush()
                fos.close()
                input.close()
                if (!tmp.renameTo(file)) throw IOException("cannot rename $tmp to $file")
            } catch (e: IOException) {
                e.printStackTrace()
                throw e
            }

            return openDatabase(context)
        }
    }

    /**
     * Reads every row of the table named by country, taking column 0 as the city and column 1 as
     * the code. The loop moves on only after the first pass and stops once the row just read is
     * the last, so a one-row table gives one entry and an empty table gives an empty list.
     */
    fun getAllCitys(country: String, sqlDatabase: SQLiteDatabase): ArrayList<CityCode> {
        val results = ArrayList<CityCode>()
        val cursor = sqlDatabase.query(country, null, null, null, null, null, null)

        if (cursor.moveToFirst()) {
            var isFirst = true
            do {
                if (isFirst) {
                    isFirst = false
                } else
                    cursor.moveToNext()

                val city = cursor.getString(0)
                val code = cursor.getString(1)

                // The code from column 1 is passed first and the city from column 0 second.
                results.add(CityCode(code, city))
            } while (!cursor.isLast)
        }
        cursor.close()
        return results
    }

    fun getDate(date: String): String {
        // The input is epoch milliseconds as text, formatted in the default time zone; a
        // non-numeric string makes toLong throw NumberFormatException.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return simpleDateFormat.format(Date(date.toLong()))
    }

    /**
     * keyName and defaultValue are parallel arrays read index by index, with results in key order;
     * defaultValue must be at least as long as keyName.
     */
    fun getSharedString(context: Context, fileName: String, keyName: Array<String>, defaultValue: Array<String>): ArrayList<String> {
        val results = ArrayList<String>()
        val settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        for (i in keyName.indices) {
            results.add(settings.getString(keyName[i], defaultValue[i]))
        }
        return results
    }

    /**
     * All keys go into one editor, and apply updates memory at once while writing to disk in the
     * background.
     */
    fun setSharedString(context: Context, fileName: String, keyName: Array<String>, newValue: Array<String>) {
        val edit = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit()
        for (i in keyName.indices)
            edit.putString(keyName[i], newValue[i])
        edit.apply()
    }

    /**
     * Boolean counterpart of getSharedString, with the same parallel-array rule.
     */
    fun getSharedBoolean(context: Context, fileName: String, keyName: Array<String>, defaultValue: Array<Boolean>): ArrayList<Boolean> {
        val results = ArrayList<Boolean>()
        val settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        for (i in keyName.indices) {
            results.add(settings.getBoolean(keyName.get(i), defaultValue.get(i)))
        }
        return results
    }

    fun setSharedBoolean(context: Context, fileName: String, keyName: Array<String>, newValue: Array<Boolean>) {
        val edit = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit()
        for (i in keyName.indices)
            edit.putBoolean(keyName.get(i), newValue.get(i))
        edit.apply()
    }


    fun dpToPx(dpValue: Float, mContext: Context): Int {
        val displayMetrics = mContext.resources.displayMetrics
        // toInt truncates: 10dp at density 1.5 gives 15, but 1dp gives 1 from 1.5.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, displayMetrics).toInt()
    }

    /**
     * Any exception, such as a SecurityException without contacts permission, is swallowed, and
     * the contacts read so far are returned. The cursor is closed either way.
     */
    fun getContacts(mContext: Context): ArrayList<Contact> {
        val contacts = ArrayList<Contact>()
        try {
            // Queries phone rows, so a person with two numbers yields two entries with the same
            // name.
            val cursor = mContext.contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, null, null, null)

            try {
                while (cursor.moveToNext()) {
                    val name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                    // Spaces and hyphens are stripped, so "555-123 4567" becomes "5551234567"; a
                    // leading + or parentheses stay.
                    val number = cursor.getString(
                            cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).filterNot {
                        it == ' ' || it == '-'
                    }
                    contacts.add(Contact(name, number))
                }
            } finally {
                cursor.close()
            }
        } catch (e: Exception) {
        }
        return contacts
    }

    fun getAndroidID(context: Context): String {
        return Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    }

    /**
     * Finds each key case-insensitively and takes its value by position: it starts three
     * characters past the key and ends one character before the next comma. For "Country":"US",
     * the start skips 7 letters plus the 3 characters of ":" and the end drops the closing quote,
     * giving US. A missing key or comma leaves that part empty while both spaces remain.
     */
    fun parseRequestResult(result: String?): String {
        log("raw: " + result)
        if (result == null) return ""

        var country = ""
        var state = ""
        var city = ""

        val countryIndex1 = result.indexOf("Country", 0, true)
        val countryIndex2 = result.indexOf(",", countryIndex1, true)
        if (countryIndex1 != -1 && countryIndex2 > countryIndex1)
            country = result.substring(countryIndex1 + 10, countryIndex2 - 1)


        val cityIndex1 = result.indexOf("City", 0, true)
        val cityIndex2 = result.indexOf(",", cityIndex1, true)
        if (cityIndex1 != -1 && cityIndex2 > cityIndex1)
            city = result.substring(cityIndex1 + 7, cityIndex2 - 1)

        val stateIndex1 = result.indexOf("State", 0, true)
        val stateIndex2 = result.indexOf(",", stateIndex1, true)
        if (stateIndex1 != -1 && stateIndex2 > stateIndex1)
            state = result.substring(stateIndex1 + 8, stateIndex2 - 1)

        return country + " " + state + " " + city

    }

    /**
     * Returns the 32-character lowercase hex digest of the UTF-8 bytes; each byte is masked to
     * 0..255 and padded to two digits, so 0x0a becomes "0a". Without MD5 support the result is
     * empty.
     */
    fun MD5(raw: String): String {

        try {
            // 创建具有指定算法名称的信息摘要
            val messageDigest = MessageDigest.getInstance("MD5")
            // 使用指定的字节数组对摘要进行最后更新，然后完成摘要计算
            val resultByte = messageDigest.digest(raw.toByteArray())
            // 将得到的字节数组变成字符串返回
            val sb = StringBuilder()
            for (b in resultByte) {
                val i = b.toInt() and 0xff
                if (i < 0x10) {
                    sb.append(0)
                }
                sb.append(Integer.toHexString(i))
            }
            return sb.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        return ""
    }

    fun log(content: String) {

    }

    /**
     * Matches exact uppercase names only; any other text, including ITALY from
     * parseIncomingNumber, gives an empty string.
     */
    fun getCountryCode(country :String) : String {
        when(country) {
            "INDONESIA" -> return "+62"
            "TURKEY" -> return "+90"
            "USA" -> return "+1"
            "EGYPT" -> return "+20"
            "INDIA" -> return "+91"
            "SPAIN" -> return "+34"
            "ARGENTINA" -> return "+54"
            "GERMANY" -> return "+49"
            "BRAZIL" -> return "+55"
            else -> return ""
        }
    }

    /**
     * Returns a country name and the digits after its prefix. A + anywhere sends the number to the
     * ordered prefix checks, where +1 wins first; an unlisted prefix returns null, and no +
     * returns defaultCountry with the number unchanged. "+919876543210" gives ["INDIA",
     * "9876543210"].
     */
    fun parseIncomingNumber (rawNumber : String, defaultCountry : String) : Array<String>? {
        if (rawNumber.indexOf("+") != -1){
            // USA
            if (rawNumber.startsWith("+1")) {
                return arrayOf("USA",rawNumber.substring(2))
            }
            // India
            else if (rawNumber.startsWith("+91")){
                return arrayOf("INDIA",rawNumber.substring(3))
            }
            // Brazil
            else if (rawNumber.startsWith("+55")){
                return arrayOf("BRAZIL",rawNumber.substring(3))
            }
            // Indonesia
            else if (rawNumber.startsWith("+62")){
                return arrayOf("INDONESIA",rawNumber.substring(3))
            }
            // Germany
            else if (rawNumber.startsWith("+49")){
                return arrayOf("GERMANY",rawNumber.substring(3))
            }
            // Egypt
            else if (rawNumber.startsWith("+20")){
                return arrayOf("EGYPT",rawNumber.substring(3))
            }
            // Italy
            else if (rawNumber.startsWith("+39")){
                return arrayOf("ITALY",rawNumber.substring(3))
            }
            // Spain
            else if (rawNumber.startsWith("+34")){
                return arrayOf("SPAIN",rawNumber.substring(3))
            }
            // Turkey
            else if (rawNumber.startsWith("+90")){
                return arrayOf("TURKEY",rawNumber.substring(3))
            }

            else return null
        }
        else {
            return arrayOf(defaultCountry,rawNumber)
        }
    }

    /**
     * Returns versionCode as text, or "100" when the package lookup throws NameNotFoundException.
     */
    fun getVersion(context: Context) : String {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            "100"
        }

    }


}
