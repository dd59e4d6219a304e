package ntp

import java.net.InetAddress
import java.util.Date
import org.apache.commons.net.ntp.NTPUDPClient

/**
 * Keeps the offset between the device clock and an NTP server (commons-net's client does the
 * exchange). [currentDate] throws until a [requestTime] has succeeded.
 */
class NtpClient {

    var host: String? = null

    @Volatile
    private var offset: Long? = null

    fun requestTime() {
        val client = NTPUDPClient()
        client.setDefaultTimeout(java.time.Duration.ofSeconds(3))
        try {
            client.open()
            val info = client.getTime(InetAddress.getByName(host ?: error("no NTP host")))
            info.computeDetails()
            offset = info.offset ?: error("no offset from $host")
        } finally {
            client.close()
        }
    }

    companion object {
        val instance = NtpClient()

        fun currentDate(): Date =
            Date(System.currentTimeMillis() + (instance.offset ?: error("NTP time not received")))
    }
}
