/*
 * Reverse-geocodes a latitude/longitude pair into a LocationInfo with the AMap search SDK. The
 * lookup blocks, so it runs on the IO dispatcher. The result is null when either coordinate is
 * missing or the lookup throws.
 */
package com.telvevel.server_base.domain.user_case.location

import android.content.Context
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.telvevel.server_base.domain.model.LocationInfo
import timber.log.Timber
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetLocationInfoUseCase(private val context: Context) {
    suspend operator fun invoke(
        latitude: Double?,
        longitude: Double?
    ): LocationInfo? {
        // A missing coordinate returns null before any SDK object is created, so no lookup is
        // attempted.
        if (latitude == null) return null
        if (longitude == null) return null
        return try {
            withContext(Dispatchers.IO) {
                // A new GeocodeSearch is built on every call, and getFromLocation blocks the
                // calling thread until the query finishes.
                val geocodeSearch = GeocodeSearch(context)
                val latLonPoint = LatLonPoint(latitude, longitude)
                // 发起逆地理编码
                val regeocodeQuery = RegeocodeQuery(
                    latLonPoint, 200f, "gps"
                )
                // 获取结果
                val result = geocodeSearch.getFromLocation(regeocodeQuery)
                "读取地理位置成功: la:$latitude, lo:$longitude, ${result.city}".also {
                    Timber.tag(TAG).i(it)
                }
                LocationInfo(
                    province = result.province,
                    city = result.city,
                    country = result.country,
                    district = result.district
                )
            }
        } catch (e: Exception) {
            // Any exception is logged and turned into null, so callers see the same null for a
            // failed lookup as for a missing coordinate.
            Timber.tag(TAG).e(e, "读取地理位置失败")
            null
        }
    }

    companion object {
        @JvmStatic
        private val TAG = "LoadMediaInfoUseCase"
    }
}
