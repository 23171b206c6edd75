/*
 * Checks three library helpers under Robolectric. HexAESCoder must turn text into hex and back,
 * the JSON helpers must read back what toJson wrote, and Preferences writes must reach storage
 * only on commit.
 */
package cn.talrarix.sourdough

import cn.talrarix.sourdough.cache.prefs.Preferences
import cn.talrarix.sourdough.coder.HexAESCoder
import cn.talrarix.sourdough.http.fromJson
import cn.talrarix.sourdough.http.toJson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SourdoughRulesTest {

    data class Room(val name: String, val devices: List<String>)

    @Test
    fun hexAesCoderRoundTripsAndKeepsEmptyText() {
        val coder = HexAESCoder("0123456789abcdef".toByteArray())
        val secret = coder.encrypt("13800000000")
        assertNotEquals("13800000000", secret)
        /**
         * Passes only when every character of the result is a hex digit, ignoring case.
         */
        assertEquals(secret.uppercase(), secret.uppercase().filter { it in "0123456789ABCDEF" })
        assertEquals("13800000000", coder.decrypt(secret))
        assertEquals("", coder.decrypt(""))
    }

    @Test
    fun jsonFormsTheCachesUse() {
        val room = Room("客厅", listOf("a", "b"))
        val json = toJson(room)
        assertEquals(room, fromJson<Room>(json))
        assertEquals(room, json.fromJson<Room>())
        assertEquals(room, fromJson(Room::class, json))
        // Empty JSON gives null rather than throwing.
        assertNull(fromJson<Room>(""))
    }

    @Test
    fun preferencesKeepWritesOnlyAfterCommit() {
        val context = RuntimeEnvironment.getApplication()
        val prefs = Preferences(context, "test-prefs")
        prefs["name"] = "x"
        prefs["count"] = 3
        // A fresh Preferences over the same file still reads the default empty text, which shows
        // the write is pending.
        assertEquals("", Preferences(context, "test-prefs")["name"])
        prefs.commit()
        val again = Preferences(context, "test-prefs")
        assertEquals("x", again["name"])
        // The typed get returns the stored Int instead of the given default.
        assertEquals(3, again.get("count", 0))
        again.clear()
        again.commit()
        // After clear and commit the key is gone, so the default comes back.
        assertEquals("d", Preferences(context, "test-prefs").get("name", "d"))
    }
}
