/*
 * Checks that FileHashing.run(algorithm, provider, path) writes the Base64 digest to path plus "."
 * plus algorithm and returns true. It also checks that an unknown provider or a missing input
 * returns false and writes no file.
 */
package garnono.jce.examples

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.security.MessageDigest
import java.util.Base64

class FileHashingTest {

    @Test
    fun writesTheBase64DigestBesideTheFile() {
        val file = File.createTempFile("hash", ".bin").apply { writeText("nas") }
        assertTrue(FileHashing().run("SHA-1", "SUN", file.path))
        // the input file is closed again
        assertFalse(file.canonicalPath in File("/proc/self/fd").listFiles()!!.mapNotNull { runCatching { it.canonicalPath }.getOrNull() })
        val expected = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest("nas".toByteArray()))
        assertEquals(expected, File(file.path + ".SHA-1").readText())
    }

    @Test
    fun anUnknownProviderOrAMissingFileHashesNothing() {
        val file = File.createTempFile("hash", ".bin")
        assertFalse(FileHashing().run("SHA-1", "NO_SUCH_PROVIDER", file.path))
        assertFalse(File(file.path + ".SHA-1").exists())
        val missing = File(file.path + ".missing")
        assertFalse(FileHashing().run("SHA-1", "SUN", missing.path))
        assertFalse(File(missing.path + ".SHA-1").exists())
    }
}
