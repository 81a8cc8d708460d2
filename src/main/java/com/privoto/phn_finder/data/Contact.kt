/*
 * Holds one address-book name and number; Repository looks it up by exact number equality.
 */
package com.privoto.phn_finder.data

class Contact {
    constructor(name: String, phone: String) {
        this.name = name
        this.phone = phone
    }

    var name: String
    var phone: String
}
