/*
 * Exercises the WebDAV handler over real HTTP, with OkHttp talking to one server shared by the
 * whole class and started on first use. The companion's dav helper sends any method with a bearer
 * token and returns the status and the raw body bytes. Its put helper uploads the shared ten bytes
 * with their md5 as a query check. All tests write into the same shares on the same server, so
 * each one uses file names of its own. File access is granted again before every test.
 */
package com.telvevel.server_base.server.webDav.handle

import android.app.Application
import com.telvevel.server_base.domain.user_case.Nas
import com.telvevel.server_base.domain.user_case.grantAllFilesAccess
import com.telvevel.server_base.domain.user_case.md5
import com.telvevel.server_base.server.http.HttpServerTest
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.AfterClass
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** WebDAV on /dav through HttpServerTest's HttpServer on 127.0.0.1 (one for the class), with tokens from /login. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WebDavHandlerTest {
    /**
     * The lazy values chain, so the first dav call starts the server and logs in; stop reads nas,
     * which creates it if no test did.
     */
    companion object {
        // alice (the admin) and bob are stored first, so /login needs no SMS code from the cloud
        private val nas by lazy { Nas().signUp().run { HttpServerTest() } }
        private val admin by lazy { nas.login("alice", "Secret") }
        private val bob by lazy { nas.login("bob", "Pw") }
        private val http = OkHttpClient()
        /**
         * Ten bytes, so listings report a content length of 10, and a range of 2-5 returns "2345".
         */
        private val bytes = "0123456789".toByteArray()

        @AfterClass @JvmStatic fun stop() = nas.stop()

        class Reply(val status: Int, val bytes: ByteArray) {
            val text get() = String(bytes)
            // The non-greedy match takes each href in document order, e.g.
            // "<href>/a/</href><href>/a/b</href>" gives ["/a/", "/a/b"].
            val hrefs get() = Regex("<href>(.*?)</href>").findAll(text).map { it.groupValues[1] }.toList()
        }

        /**
         * Every body is sent as application/json whatever the method, and a null body sends none.
         * The extra headers are set after Authorization, so a pair with that name would replace
         * the token.
         */
        private fun dav(method: String, path: String, body: ByteArray? = null, token: String = admin, vararg headers: Pair<String, String>): Reply {
            val request = Request.Builder().url("http://127.0.0.1:${nas.port}$path")
                .method(method, body?.let { RequestBody.create(MediaType.parse("application/json"), it) })
                .header("Authorization", "Bearer $token")
            headers.forEach { request.header(it.first, it.second) }
            // The response is read in full and then closed; a HEAD reply gives an empty array.
            return http.newCall(request.build()).execute().use { Reply(it.code(), it.body()!!.bytes()) }
        }

        /**
         * The md5 defaults to that of the shared bytes; passing another value makes the check
         * fail.
         */
        private fun put(path: String, token: String = admin, md5: String = md5(bytes)) =
            dav("PUT", "$path?file_md5=$md5", bytes, token)
    }

    @Before
    fun grant() = grantAllFilesAccess()

    @Test
    fun propFindAtDepth0And1() {
        // The collection must exist before the upload into it.
        assertEquals(201, dav("MKCOL", "/dav/share_alice/docs").status)
        put("/dav/share_alice/docs/a.txt")
        // Depth 0 answers for the collection alone, and its href ends with a slash.
        val self = dav("PROPFIND", "/dav/share_alice/docs", headers = arrayOf("Depth" to "0"))
        assertEquals(207, self.status)
        assertEquals(listOf("/dav/share_alice/docs/"), self.hrefs)
        assertTrue(self.text, self.text.contains("<multistatus xmlns=\"DAV:\">") && self.text.contains("<collection>"))
        // Depth 1 adds the direct children after the collection itself.
        val list = dav("PROPFIND", "/dav/share_alice/docs", headers = arrayOf("Depth" to "1"))
        assertEquals(listOf("/dav/share_alice/docs/", "/dav/share_alice/docs/a.txt"), list.hrefs)
        assertTrue(list.text.contains("<getcontentlength>10</getcontentlength>"))
        // a <prop> body names the properties answered
        val asked = "<propfind xmlns=\"DAV:\"><prop><getetag/></prop></propfind>".toByteArray()
        val etag = dav("PROPFIND", "/dav/share_alice/docs/a.txt", asked, headers = arrayOf("Depth" to "0"))
        // The etag is the content md5 in quotes, and only the asked property comes back.
        assertTrue(etag.text.contains("<getetag>\"${md5(bytes)}\"</getetag>") && !etag.text.contains("displayname"))
        // bob's root lists only what he may read
        val root = dav("PROPFIND", "/dav/", token = bob, headers = arrayOf("Depth" to "1")).hrefs
        assertTrue(root.toString(), "/dav/share_bob/" in root && "/dav/share_alice/" !in root)
    }

    @Test
    fun mkcol() {
        // A single MKCOL also creates the missing parent "made".
        assertEquals(201, dav("MKCOL", "/dav/share_alice/made/deep").status)
        assertEquals(listOf("/dav/share_alice/made/deep/"), dav("PROPFIND", "/dav/share_alice/made/deep", headers = arrayOf("Depth" to "0")).hrefs)
    }

    @Test
    fun putThenGetWholeByRangeAndHead() {
        assertEquals(201, put("/dav/share_alice/n.txt").status)
        assertArrayEquals(bytes, dav("GET", "/dav/share_alice/n.txt").bytes)
        // The range is inclusive, so bytes 2 through 5 are four bytes, answered with 206.
        val part = dav("GET", "/dav/share_alice/n.txt", headers = arrayOf("Range" to "bytes=2-5"))
        assertEquals(206 to "2345", part.status to part.text)
        val head = dav("HEAD", "/dav/share_alice/n.txt")
        // HEAD keeps the status of a GET but sends no body bytes.
        assertEquals(200 to 0, head.status to head.bytes.size)
    }

    @Test
    fun namesWithPlusAndQuestionMarkSigns() {
        // Uploaded with a literal plus and read back with %2B, so the plus is not read as a space.
        put("/dav/share_alice/a+b.txt")
        assertArrayEquals(bytes, dav("GET", "/dav/share_alice/a%2Bb.txt").bytes)
        put("/dav/share_alice/q%3F.txt")
        assertArrayEquals(bytes, dav("GET", "/dav/share_alice/q%3F.txt").bytes)
        // Reading "q" finds nothing, so the encoded question mark stayed in the name and did not
        // cut the path.
        assertEquals(202, dav("GET", "/dav/share_alice/q").status)
    }

    @Test
    fun copyAndMove() {
        put("/dav/share_alice/c.txt")
        // The Destination is an absolute URL with host and port.
        val to = "http://127.0.0.1:${nas.port}/dav/share_alice/"
        assertEquals(201, dav("COPY", "/dav/share_alice/c.txt", headers = arrayOf("Destination" to to + "c2.txt")).status)
        assertEquals(201, dav("MOVE", "/dav/share_alice/c2.txt", headers = arrayOf("Destination" to to + "c3.txt")).status)
        assertArrayEquals(bytes, dav("GET", "/dav/share_alice/c.txt").bytes)
        assertArrayEquals(bytes, dav("GET", "/dav/share_alice/c3.txt").bytes)
        // MOVE left nothing at the source.
        assertEquals(202, dav("GET", "/dav/share_alice/c2.txt").status) // UseCaseException 20002: no such file
    }

    @Test
    fun delete() {
        put("/dav/share_alice/d.txt")
        assertEquals(204, dav("DELETE", "/dav/share_alice/d.txt").status)
        assertEquals(202, dav("GET", "/dav/share_alice/d.txt").status)
    }

    @Test
    fun options() {
        // Built by hand because dav() drops the response headers that this test reads.
        val request = Request.Builder().url("http://127.0.0.1:${nas.port}/dav/share_alice/").method("OPTIONS", null)
            .header("Authorization", "Bearer $admin").build()
        http.newCall(request).execute().use {
            assertEquals(listOf<Any?>(200, "1"), listOf(it.code(), it.header("DAV")))
            assertTrue(it.header("Allow")!!.contains("PROPFIND"))
        }
    }

    @Test
    fun errorPaths() {
        put("/dav/share_alice/e.txt")
        // The %2F decodes into a slash, so the path climbs out of "sub" with "..".
        assertEquals(500, dav("GET", "/dav/share_alice/sub/..%2Fe.txt").status)
        // This destination has no port and climbs from share_alice into share_bob.
        val escape = "http://127.0.0.1/dav/share_alice/../share_bob/e.txt"
        assertEquals(500, dav("COPY", "/dav/share_alice/e.txt", headers = arrayOf("Destination" to escape)).status)
        // A wrong md5 is refused with the server's message, and nothing is kept under that name.
        val bad = put("/dav/share_alice/bad.txt", md5 = "00")
        assertTrue(bad.status == 500 && bad.text.contains("文件已损坏"))
        assertEquals(202, dav("GET", "/dav/share_alice/bad.txt").status)
        // Bob is refused writing into alice's share, and he cannot make a collection there either.
        assertTrue(put("/dav/share_alice/x.txt", bob).text.contains("没有写入权限"))
        assertEquals(202, dav("MKCOL", "/dav/share_alice/bobs", token = bob).status)
        // PROPPATCH and LOCK are answered 405.
        assertEquals(405, dav("PROPPATCH", "/dav/share_alice/e.txt", ByteArray(0)).status)
        assertEquals(405, dav("LOCK", "/dav/share_alice/e.txt").status)
    }
}
