/*
 * Tests of GPSParser and GPSParserTools on track.mp4, plain.mp4 and a missing file. They check
 * that each record becomes a fix with its id, status, speed, angle and converted position, and
 * that isEmpty marks short records and zero positions. They also check that GPSParser gives an
 * empty list where GPSParserTools gives null, and that the two parsers return the same ids. A
 * temporary file holding a single status-V record shows that only GPSParser's hasGps accepts it.
 */
package com.solnevo.camera.gpsparser

import com.lzx.camera.gpsparser.GPSParserTools
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class GpsParserTest {
    private val track = "src/test/resources/track.mp4"
    private val plain = "src/test/resources/plain.mp4"

    @Test
    fun `each record of the gps box becomes a fix in the map's coordinates`() {
        assertTrue(GPSParser.hasGps(track))
        val fixes = GPSParser.parse(track)
        // The fourth record is short, so its id keeps the empty default.
        assertEquals(listOf("1", "2", "3", "", "5", "6"), fixes.map { it.id })
        with(fixes[0]) {
            assertEquals('A', status)
            assertEquals(10.5f, speed)
            assertEquals(90f, angle)
            assertEquals(22.540396, latitude, 1e-6)
            assertEquals(114.063007, longitude, 1e-6)
            assertFalse(isEmpty())
        }
        // the short record keeps every default; the 0.0 one is a fix without a position
        assertTrue(fixes[3].isEmpty())
        assertEquals('V', fixes[4].status)
        assertTrue(fixes[4].isEmpty())
    }

    @Test
    fun `a file without a gps box, or no file, has no track`() {
        for (path in listOf(plain, "src/test/resources/none.mp4")) {
            assertFalse(GPSParser.hasGps(path))
            // GPSParser answers an empty list, while GPSParserTools answers null.
            assertTrue(GPSParser.parse(path).isEmpty())
            assertFalse(GPSParserTools.hasGps(path))
            assertNull(GPSParserTools.parse(path))
        }
    }

    @Test
    fun `GPSParserTools gives the same records, and has GPS only with a fix of status A`() {
        // Only the ids are compared, in order.
        assertArrayEquals(GPSParser.parse(track).map { it.id }.toTypedArray(),
            GPSParserTools.parse(track)!!.map { it.id }.toTypedArray())
        assertTrue(GPSParserTools.hasGps(track))

        // The eighth field is V, so this record has no valid fix.
        val records = "1,8,30,1,2026,12,16,V,N,E,22.5431,114.0579,0,0,0,0,0".toByteArray()
        // The box is a big-endian 4-byte size (8 header bytes plus the 52-byte record, so 60),
        // then the type "gps ", and it is appended after plain.mp4's bytes.
        val noFix = File.createTempFile("nofix", ".mp4").apply { deleteOnExit() }
        noFix.writeBytes(File(plain).readBytes() +
            ByteBuffer.allocate(8).putInt(8 + records.size).put("gps ".toByteArray()).array() + records)
        assertTrue(GPSParser.hasGps(noFix.path))
        // GPSParser finds the box, but GPSParserTools needs a fix with status A.
        assertFalse(GPSParserTools.hasGps(noFix.path))
    }
}
