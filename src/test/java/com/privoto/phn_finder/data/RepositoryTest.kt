/*
 * Checks Repository against the bundled city-code data: lookups before and after prepareData,
 * matching by prefix for each country, the zone search filters, and how Utils.openDatabase fails
 * when its target folder is missing. Repository readiness and the Utils paths are global state, so
 * each test sets what it needs, and the path test restores the old values in finally.
 */
package com.privoto.phn_finder.data

import com.privoto.phn_finder.Utils.Utils
import com.privoto.phn_finder.prepareRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun cityNamesComeFromTheBundledPrefixesOnceDataIsPrepared() {
        // Forces the not-ready state, in which a lookup gives "UnKnown" and the city list is null.
        Repository.isReady = false
        assertEquals("UnKnown", Repository.getCityName(app, "USA", "2125550100"))
        assertNull(Repository.getAllCitys("USA"))

        prepareRepository()
        assertEquals("New York", Repository.getCityName(app, "USA", "2125550100"))
        assertEquals("Istanbul (Asia)", Repository.getCityName(app, "TURKEY", "2161234567"))
        assertEquals("Sao Paulo", Repository.getCityName(app, "BRAZIL", "11987654321"))
        // The code must start the number, and an unlisted country knows nothing.
        assertEquals("UnKnown", Repository.getCityName(app, "USA", "5552125555"))
        assertEquals("UnKnown", Repository.getCityName(app, "FRANCE", "140000000"))
        // All nine countries must have a non-empty city list; after preparation getAllCitys
        // returns non-null for each of them, which is why !! is used.
        assertEquals(9, listOf("USA", "BRAZIL", "EGYPT", "GERMANY", "INDIA", "INDONESIA", "ITALY", "SPAIN", "TURKEY")
            .count { Repository.getAllCitys(it)!!.isNotEmpty() })
    }

    @Test
    fun aDatabaseThatCannotBeCopiedFailsWithItsError() {
        // The old paths are kept so that finally restores them even when an assertion fails.
        val (filePath, pathStr) = Utils.filePath to Utils.pathStr
        Utils.filePath = "missing/folder/city_codes.db"
        Utils.pathStr = "missing/folder"
        try {
            assertThrows(IOException::class.java) { Utils.openDatabase(app) }
            // A failed copy must leave no partial file behind at the target path.
            assertFalse(File(Utils.filePath).exists())
        } finally {
            Utils.filePath = filePath
            Utils.pathStr = pathStr
        }
    }

    @Test
    fun zoneSearchMatchesCityNamesAnywhereAndCodesByPrefix() {
        prepareRepository()
        // The name filter is a case-insensitive substring match, so "YORK" finds "New York".
        assertEquals(listOf("New York"), Repository.getZoneCodeAndName("USA", "YORK", null).map { it.city })
        // Codes match as prefixes and come back in data order: "3" gives 305, then 312.
        assertEquals(listOf("305", "312"), Repository.getZoneCodeAndName("USA", null, "3").map { it.phone })
        // When both a name and a code are given, only Berlin entries come back, two of them here.
        assertEquals(listOf("Berlin", "Berlin"), Repository.getZoneCodeAndName("GERMANY", "berlin", "30").map { it.city })
        // An unlisted country gives an empty list, not null.
        assertTrue(Repository.getZoneCodeAndName("FRANCE", "a", "1").isEmpty())
    }
}
