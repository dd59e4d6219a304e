/*
 * Occupies a loopback port and presets HTTP_PORT to it. It then checks that dispatchPort moves to
 * a higher port, stores that port as the used one, and that the new port can really be bound.
 */
package com.telvevel.server_base.server.port

import android.app.Application
import com.telvevel.server_base.domain.user_case.Nas
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PortDispatcherTest {

    @Test
    fun givesTheNextFreePortWhenItsPortIsTaken() {
        val ports = Nas().ports
        // Backlog 1 on 127.0.0.1. use keeps the port taken while dispatchPort runs and closes it
        // afterwards.
        ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { taken ->
            ports.getUsedPortState(PortDispatcher.HTTP_PORT).value = taken.localPort
            val port = ports.dispatchPort(PortDispatcher.HTTP_PORT)
            assertTrue(port > taken.localPort)
            assertEquals(port, ports.getUsedPort(PortDispatcher.HTTP_PORT))
            ServerSocket(port, 1, InetAddress.getByName("127.0.0.1")).close()
        }
    }
}
