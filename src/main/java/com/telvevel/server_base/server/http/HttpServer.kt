/*
 * Runs the app's Ktor HTTP server on Netty. startService launches a coroutine that asks
 * PortDispatcher for a port and builds the engine with JSON, JWT auth, status pages, WebSockets,
 * routes, range support and optional gzip. It then blocks in start until the engine stops. The
 * engine is kept in server so stopService can shut it down from another thread. stopService does
 * nothing until startService has assigned the engine, and each startService call builds a new
 * engine and replaces that reference.
 */
package com.telvevel.server_base.server.http

import android.os.Build
import com.google.gson.Gson
import com.telvevel.server_base.server.http.auth.NasJWT
import com.telvevel.server_base.server.http.auth.nasJwt
import com.telvevel.server_base.server.http.routing.MainRouting
import com.telvevel.server_base.server.http.status_page.default
import com.telvevel.server_base.server.http.websocket.WebSocket
import com.telvevel.server_base.server.http.websocket.default
import com.telvevel.server_base.server.port.PortDispatcher
import com.telvevel.server_base.util.writeFileIO
import timber.log.Timber
import io.ktor.application.install
import io.ktor.auth.Authentication
import io.ktor.features.CallLogging
import io.ktor.features.Compression
import io.ktor.features.ContentNegotiation
import io.ktor.features.DefaultHeaders
import io.ktor.features.PartialContent
import io.ktor.features.StatusPages
import io.ktor.features.excludeContentType
import io.ktor.features.gzip
import io.ktor.gson.GsonConverter
import io.ktor.http.ContentType
import io.ktor.routing.IgnoreTrailingSlash
import io.ktor.routing.Routing
import io.ktor.server.engine.ApplicationEngine
import io.ktor.server.engine.embeddedServer
import io.ktor.server.engine.stop
import io.ktor.server.netty.Netty
import io.ktor.websocket.WebSockets
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import network.ServerAddress

class HttpServer(
    private val portDispatcher: PortDispatcher,
    private val mainRouting: MainRouting,
    private val webSocket: WebSocket,
    private val gson: Gson,
    private val nasJWT: NasJWT
) {
    companion object {
        const val TAG = "HTTP_SERVER"
    }

    /**
     * Null until the first successful build. It is written by the startup coroutine and read by
     * stopService.
     */
    private var server: ApplicationEngine? = null
    private val scope = CoroutineScope(Dispatchers.IO)
    fun startService() {
        // The given dispatcher replaces the scope's Dispatchers.IO for this coroutine. That
        // coroutine then stays busy for the server's whole lifetime, because start below waits.
        scope.launch(Dispatchers.writeFileIO) {
            try {
                val port = portDispatcher.dispatchPort(PortDispatcher.HTTP_PORT)
                // The assignment happens before start, so the reference is already set while start
                // blocks. If port dispatch or the build throws, server keeps its previous value.
                server = embeddedServer(Netty, port = port, host = ServerAddress.host(),
                    module = {
                        install(DefaultHeaders) {
                            header("Server", "mobile_nas")
                        }
                        install(CallLogging)
                        install(ContentNegotiation) {
                            register(ContentType.Application.Json, GsonConverter(gson))
                        }
                        install(IgnoreTrailingSlash)
                        install(StatusPages) {
                            default()
                        }
                        install(Authentication) {
                            nasJwt(nasJWT)
                        }
                        install(WebSockets) {
                            default()
                        }
                        install(Routing) {
                            // Both route sets are added to the same Routing tree: the main routes
                            // first, then the WebSocket routes.
                            mainRouting.invoke(this)
                            webSocket.invoke(this)
                        }
                        install(PartialContent) {}
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            install(Compression) {
                                gzip()
                                // Video responses are excluded from gzip, so they are sent as
                                // stored alongside PartialContent range handling.
                                excludeContentType(ContentType.Video.Any)
                            }
                        }
                    })
                // Passing true makes this call block until the engine stops.
                server?.start(true)
            } catch (e: Exception) {
                // Startup failures are only logged; nothing is rethrown to whoever called
                // startService.
                Timber.tag(TAG).e(e)
            }
        }
    }

    fun stopService() {
        // Allows up to 5000 ms for active calls to finish and 5000 ms overall before the engine is
        // forced down. With a null server this is a no-op.
        server?.stop(5000, 5000, TimeUnit.MILLISECONDS)
    }
}
