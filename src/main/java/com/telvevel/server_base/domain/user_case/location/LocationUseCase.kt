/*
 * Looks up a location for the public IP address this client is seen from, and keeps the result for
 * later reads. Calling the use case first asks a list of IP-echo services for the public address,
 * stopping at the first one whose reply parses. It then sends that address to an IP geolocation
 * service. Only a reply with status 1 updates currentLocationInfo; any other outcome is logged and
 * leaves the earlier value in place.
 */
package com.telvevel.server_base.domain.user_case.location

import android.annotation.SuppressLint
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.telvevel.server_base.domain.model.AMapLocationResponse
import com.telvevel.server_base.domain.model.LocationInfo
import timber.log.Timber
import io.ktor.client.HttpClient
import io.ktor.client.request.get

class LocationUseCase(private val client: HttpClient, private val gson: Gson) {

    /**
     * Null until the first successful lookup; a failed lookup keeps the last good value.
     */
    var currentLocationInfo: LocationInfo? = null
        private set

    // Tries each provider in turn until one yields a public IP address.
    private tailrec suspend fun getIpAddress(
        apis: List<Pair<String, (String) -> String?>>, index: Int = 0
    ): String? {
        // Running past the end of the list ends the recursion with null.
        val (url, transform) = apis.getOrNull(index) ?: return null
        return try {
            val response = client.get<String>(url)
            // Parsing runs inside the try, so a malformed body or a null result both fall through
            // to the next provider.
            transform(response) ?: getIpAddress(apis, index + 1)
        } catch (e: Exception) {
            getIpAddress(apis, index + 1)
        }
    }

    @SuppressLint("MissingPermission")
    suspend operator fun invoke() {

        val allIpProviders = listOf(
            "http://pv.sohu.com/cityjson?ie=utf-8" to { rep: String ->
                val json = rep.split("=").lastOrNull()
                // Takes the text after the last '=' as the JSON body.
                if (json != null) gson.fromJson<Map<String, String>?>(json, object : TypeToken<Map<String, String>>() {}.type)?.get("cip")
                else null
            },
            "http://whois.pconline.com.cn/ipJson.jsp?json=true" to { rep: String ->
                gson.fromJson<Map<String, String>?>(rep, object : TypeToken<Map<String, String>>() {}.type)?.get("ip")
            }
        )
        val ip = getIpAddress(allIpProviders)
        if (ip.isNullOrEmpty()) {
            Timber.tag(LOG_TAG).d("获取location失败，无法获取公网ip")
        } else {
            val url =
                "https://restapi.amap.com/v5/ip?key=YOUR_AMAP_API_KEY&type=4&ip=${ip}"
            // Errors from this request are not caught here and reach the caller of invoke.
            val data = client.get<AMapLocationResponse>(url)
            val status = data.status
            if (status != 1) {
                Timber.tag(LOG_TAG).d("获取location失败($ip), data=$data")
            } else {
                Timber.tag(LOG_TAG).d("获取location成功($ip), data=$data")
                currentLocationInfo = LocationInfo(
                    data.province ?: "unknown",
                    data.city ?: "unknown",
                    data.country ?: "unknown",
                    data.district ?: "unknown",
                )
            }
        }
    }

    companion object {
        private const val LOG_TAG = "LocationUseCase"
    }
}
