/*
 * Pins three string helpers in Utils: splitting an incoming number into a country and a local
 * number, mapping a country name to its dialing code, and turning a lookup answer into a country,
 * state and city line.
 */
package com.privoto.phn_finder.Utils

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class UtilsTest {
    @Test
    fun incomingNumbersSplitIntoCountryAndLocalNumber() {
        // A leading "+" with a known code picks the country and ignores the fallback; a number
        // without "+" keeps the fallback country.
        assertArrayEquals(arrayOf("USA", "2025550100"), Utils.parseIncomingNumber("+12025550100", "INDIA"))
        assertArrayEquals(arrayOf("INDIA", "9876543210"), Utils.parseIncomingNumber("+919876543210", "USA"))
        assertArrayEquals(arrayOf("ITALY", "0612345678"), Utils.parseIncomingNumber("+390612345678", "USA"))
        assertArrayEquals(arrayOf("BRAZIL", "11987654321"), Utils.parseIncomingNumber("11987654321", "BRAZIL"))
        // An unlisted code gives null, and so does anything placed before the "+".
        assertNull(Utils.parseIncomingNumber("+447700900000", "USA"))
        assertNull(Utils.parseIncomingNumber("00+12025550100", "USA"))
    }

    @Test
    fun countryCodesMatchExactUpperCaseNames() {
        assertEquals("+90", Utils.getCountryCode("TURKEY"))
        assertEquals("+1", Utils.getCountryCode("USA"))
        // Matching is exact and case-sensitive, so lowercase and unlisted names both give an empty
        // string.
        assertEquals("", Utils.getCountryCode("usa"))
        assertEquals("", Utils.getCountryCode("ITALY"))
    }

    @Test
    fun lookupAnswersParseIntoCountryStateAndCity() {
        assertEquals("United Kingdom England London",
            Utils.parseRequestResult("""{"State":"England","City":"London","Country":"United Kingdom","Status":"ok"}"""))
        // Missing fields become empty strings, so the three parts always join with two spaces; a
        // trailing comma still parses.
        assertEquals("France  Paris", Utils.parseRequestResult("""{"Country":"France","City":"Paris",}"""))
        assertEquals("  ", Utils.parseRequestResult("""{"Status":"unknown number"}"""))
        assertEquals("", Utils.parseRequestResult(null))
    }
}
