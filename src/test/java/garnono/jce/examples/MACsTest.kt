/*
 * Checks that MACs.run writes the MAC beside the input file.
 */
package garnono.jce.examples

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import javax.crypto.Mac

class MACsTest {

    @Test
    fun writesTheMacBesideTheFile() {
        val file = File.createTempFile("mac", ".bin").apply { writeText("nas") }
        assertTrue(MACs().run("HmacSHA256", "SunJCE", file.path))
        // Only the length is compared, against HmacSHA256's MAC length.
        assertEquals(Mac.getInstance("HmacSHA256").macLength.toLong(), File(file.path + ".HmacSHA256").length())
    }
}
