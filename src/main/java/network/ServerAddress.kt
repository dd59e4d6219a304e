package network

/**
 * The address the servers bind. By default every interface, as the HTTP server binds; the system
 * property `nas.server.host` sets another one (tests point it at 127.0.0.1).
 */
object ServerAddress {
    fun host(): String = System.getProperty("nas.server.host", "0.0.0.0")
}
