/*
 * Pairs a dialing-prefix string with a city name; Repository matches numbers by startsWith on
 * phone.
 */
package com.privoto.phn_finder.data

class CityCode {

    var phone: String
    var city: String

    constructor(phone: String, city: String) {
        this.phone = phone
        this.city = city
    }
}
