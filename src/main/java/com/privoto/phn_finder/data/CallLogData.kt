/*
 * Mutable record for one call-log entry, holding the number, an optional contact name, date text,
 * a numeric type and a zone label.
 */
package com.privoto.phn_finder.data

class CallLogData {
    constructor(number: String, name: String?, date: String, type: Int, zone: String) {
        this.number = number
        this.name = name
        this.date = date
        this.type = type
        this.zone = zone
    }

    var number: String
    var type = 0
    var name: String?
    var date: String
    var zone: String
}
