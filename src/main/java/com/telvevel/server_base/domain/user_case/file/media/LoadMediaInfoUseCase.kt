/*
 * Builds a CommonExtraInfo for a media file: capture time, GPS coordinates with a city from
 * GetLocationInfoUseCase, dimensions, and camera or stream tags. invoke first checks the header
 * bytes for a known still-image format. If none matches, it asks MediaMetadataRetriever for a MIME
 * type and then either treats the file as an image or as audio or video. Stills other than GIF are
 * read through ExifInterface in loadImageInfo, and audio and video through the retriever in
 * loadMediaInfo. GIFs and unrecognised files get only a time, and defaultTime fills in wherever no
 * usable timestamp is found.
 */
package com.telvevel.server_base.domain.user_case.file.media

import android.annotation.SuppressLint
import android.media.MediaMetadataRetriever
import android.webkit.MimeTypeMap
import androidx.exifinterface.media.ExifInterface
import com.telvevel.base.util.time.formatTime
import com.telvevel.base.util.time.getCurrentTime
import com.telvevel.protocol.model.response.CommonExtraInfo
import com.telvevel.server_base.domain.user_case.location.GetLocationInfoUseCase
import com.telvevel.server_base.server.webDav.extra.Dynamic
import timber.log.Timber
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Holds no state besides the injected location lookup; each invoke creates and releases its own
 * MediaMetadataRetriever.
 */
class LoadMediaInfoUseCase(private val getLocationInfoUseCase: GetLocationInfoUseCase) {


    /**
     * Turns an EXIF degrees, minutes, seconds rational triple into decimal degrees, or null when
     * either the value or its hemisphere reference is null or empty. For example "37/1,30/1,36/1"
     * with ref "N" gives 37 + 30/60 + 36/3600 = 37.51, and with ref "S" gives -37.51.
     */
    private fun convertRationalLatLonToFloat(
        rationalString: String?,
        ref: String?
    ): Double? {
        if (rationalString == null || rationalString.isEmpty()) return null
        if (ref == null || ref.isEmpty()) return null

        // Only the first three comma-separated parts are read, each as numerator/denominator; any
        // further parts are ignored.
        val parts = rationalString.split(",")
        try {
            var result = 0.0

            var l = parts[0].split("/")
            result += (l[0].trim().toDouble()) / (l[1].trim().toDouble())

            l = parts[1].split("/")
            result += ((l[0].trim().toDouble()) / (l[1].trim().toDouble())) / 60

            l = parts[2].split("/")
            result += ((l[0].trim().toDouble()) / (l[1].trim().toDouble())) / 3600

            // South and west references are negative; any other non-empty reference, not only "N"
            // or "E", keeps the value positive.
            if (ref == "S" || ref == "W") {
                return -result
            } else {
                return result
            }
        } catch (e: NumberFormatException) {
            // Neither loadImageInfo nor invoke catches this, so unparseable GPS text reaches the
            // caller of invoke.
            throw IllegalArgumentException()
        } catch (e: ArrayIndexOutOfBoundsException) {
            throw IllegalArgumentException()
        }
    }

    companion object {
        /**
         * Hex prefixes matched against the uppercase hex string that getImageFormat builds from
         * the header bytes, so they must stay uppercase to match the %02X output.
         */
        const val pngBytes = "89504E47"
        const val jpgBytes = "FFD8FF"
        const val bmpBytes = "424D"
        const val webpBytes = "52494646" // "WEBP"的RIFF头部
        const val webpFormat = "57454250" // bytes 8 to 11 of a RIFF file: "WEBP", not "WAVE" or "AVI "
        const val gifBytes = "474946" // "GIF"的文件头
    }

    /**
     * Opening the stream is outside the IOException handler of the overload it calls, so a missing
     * or unreadable file throws from here rather than giving null.
     */
    private fun getImageFormat(filePath: File): String? {
        FileInputStream(filePath).use { fis ->
            return getImageFormat(fis)
        }
    }

    /**
     * Sniffs the format from at most the first 12 bytes and closes the stream. A read failure is
     * logged and gives null.
     */
    private fun getImageFormat(inputStream: InputStream): String? {
        return try {
            inputStream.use {
                // BMP头部至少是2个字节
                val headerBytes = ByteArray(12)
                // A file shorter than 12 bytes leaves the remaining bytes at zero, so only real
                // leading bytes can match a prefix.
                inputStream.read(headerBytes, 0, headerBytes.size)
                // Each byte becomes two uppercase hex digits, so the 12 header bytes give a
                // 24-character string.
                val headerHex = buildString {
                    headerBytes.forEach {
                        val hex = String.format("%02X", it)
                        append(hex)
                    }
                }


                // The first matching prefix wins and null means no known still-image format, which
                // sends invoke on to MediaMetadataRetriever.
                return when {
                    headerHex.startsWith(pngBytes) -> "png"
                    headerHex.startsWith(jpgBytes) -> "jpg"
                    headerHex.startsWith(bmpBytes) -> "bmp"
                    // With a 24-character string, endsWith checks bytes 8 to 11, which is why 12
                    // bytes are read rather than only the longest prefix.
                    headerHex.startsWith(webpBytes) && headerHex.endsWith(webpFormat) -> "webp"
                    headerHex.startsWith(gifBytes) -> "gif"
                    else -> null
                }.apply {
                    Timber.tag("LoadMediaInfoUseCase").i("读取图片格式 -> $headerHex, match:$this")
                }
            }
        } catch (e: IOException) {
            Timber.tag("LoadMediaInfoUseCase").e(e, "读取图片格式失败")
            null
        }
    }

    @SuppressLint("SimpleDateFormat")
    private suspend fun loadImageInfo(
        file: File, mimeType: String, defaultTime: Long
    ): CommonExtraInfo {
        // The constructor reads the file itself, and any IOException it throws is not caught here.
        val exifInterface = ExifInterface(file.absolutePath)

        val dateTime = exifInterface.getAttribute("DateTime")
        // A missing DateTime tag makes the !! throw a NullPointerException, which falls back to
        // defaultTime without logging; other parse failures are logged, then fall back.
        val time = try {
            // The EXIF text has no zone, so it is read in the device's default time zone.
            val dateFormat = SimpleDateFormat("yyyy:MM:dd HH:mm:ss")
            dateFormat.parse(dateTime!!)?.time
        } catch (e: Exception) {
            if (e !is NullPointerException) {
                Timber.tag("LoadMediaInfoUseCase").e(e, "读取时间错误($dateTime)")
            }
            defaultTime
        }

        val orientation = exifInterface.getAttribute("Orientation")?.toIntOrNull()

        // Mirrored and transposed orientation values all map to 0, so only the three pure
        // rotations change the reported size.
        val orientationDeg = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }

        val w = exifInterface.getAttribute("ImageWidth")?.toIntOrNull()
        val h = exifInterface.getAttribute("ImageLength")?.toIntOrNull()

        // For a quarter turn the stored axes are swapped, so ImageWidth 4000 and ImageLength 3000
        // with ORIENTATION_ROTATE_90 report width 3000 and height 4000.
        val horizontal = orientationDeg == 90 || orientationDeg == 270
        val width = if (horizontal) {
            h
        } else {
            w
        }

        val height = if (horizontal) {
            w
        } else {
            h
        }

        val la = exifInterface.getAttribute("GPSLatitude")
        val lo = exifInterface.getAttribute("GPSLongitude")
        val laRef = exifInterface.getAttribute("GPSLatitudeRef")
        val loRef = exifInterface.getAttribute("GPSLongitudeRef")
        Timber.tag("LoadMediaInfoUseCase").i("图片位置信息: la:$la - $laRef, lo:$lo - $loRef")
        // Each coordinate is null when its tag or its reference is absent, and the pair is passed
        // on even when one or both are null.
        val latitude = convertRationalLatLonToFloat(la, laRef)
        val longitude = convertRationalLatLonToFloat(lo, loRef)

        val locationInfo = getLocationInfoUseCase.invoke(latitude, longitude)

        return CommonExtraInfo(
            time = time,
            date = time.formatTime("yyyy-MM-dd HH:mm:ss"),
            latitude = latitude,
            longitude = longitude,
            realMimeType = mimeType,
            city = locationInfo?.let {
                it.city
            },
            orientation = orientationDeg,
            dataTimeOriginal = exifInterface.getAttribute("DateTimeOriginal"),
            digitizedTime = exifInterface.getAttribute("DateTimeDigitized"),
            maker = exifInterface.getAttribute("Make"),
            model = exifInterface.getAttribute("Model"),
            imageWidth = width,
            imageHeight = height,
            exposureTime = exifInterface.getAttribute("ExposureTime"),
            aperture = exifInterface.getAttribute("ApertureValue"),
            isoSpeedRatings = exifInterface.getAttribute("PhotographicSensitivity"),
            dateTimeDigitized = exifInterface.getAttribute("DateTimeDigitized"),
            subSecTime = exifInterface.getAttribute("SubSecTime"),
            whiteBalance = exifInterface.getAttribute("WhiteBalance"),
            focalLength = exifInterface.getAttribute("FocalLength"),
            processingMethod = exifInterface.getAttribute("GPSProcessingMethod"),
            userComment = exifInterface.getAttribute("UserComment")
        )
    }

    private suspend fun loadMediaInfo(
        mmr: MediaMetadataRetriever,
        imgFormat: String?,
        defaultTime: Long
    ): CommonExtraInfo {
        // The date tag is converted to epoch millis by formatMediaDate, and a missing, unparseable
        // or non-positive value falls back to defaultTime.
        val videoDateStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE)
        val time = videoDateStr.formatMediaDate() ?: defaultTime

        // 按最后一个正负号拆分位置字符串
        val coordinates: Array<Double?>? =
            mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION)?.trimEnd('/')?.let {
                // Splits at the last '+' or '-', so "+37.5-122.2/" gives 37.5 and -122.2. When the
                // only sign is the leading one, the first half is empty, it parses to null and the
                // pair is dropped.
                var splitIndex: Int
                // Scans back from the end for the last sign character, which separates the
                // latitude part from the longitude part.
                var lastIndex = it.length - 1
                while (lastIndex >= 0 && !(it[lastIndex] == '+')
                    && !(it[lastIndex] == '-')
                ) {
                    --lastIndex
                }
                splitIndex = lastIndex

                arrayOf(
                    it.substring(0, splitIndex).toDoubleOrNull(),
                    it.substring(splitIndex).toDoubleOrNull()
                ).let { l ->
                    if (l[0] == null || l[1] == null) {
                        null
                    } else {
                        l
                    }
                }
            }

        // A missing or unparseable has-video flag counts as false, which makes the MIME prefix
        // below "audio".
        val isVideo = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO)
            ?.let { Dynamic.toBoolOrNull(it) } ?: false

        // ISO 6709 gives the latitude first.
        val longitude = coordinates?.getOrNull(1)
        val latitude = coordinates?.getOrNull(0)

        // Called even when the location tag is missing, in which case both coordinates are null.
        val locationInfo = getLocationInfoUseCase.invoke(latitude, longitude)

        // imgFormat here is the extension derived from the retriever's MIME type, so an mp4 with a
        // video track gives "video/mp4" and an mp3 gives "audio/mp3". Missing duration becomes 0,
        // and missing bitrate, width or height become -1.
        return CommonExtraInfo(
            time = time,
            date = time.formatTime("yyyy-MM-dd HH:mm:ss"),
            latitude = latitude,
            longitude = longitude,
            realMimeType = if (imgFormat == "gif") "image/gif" else (if (isVideo) "video" else "audio") + "/" + imgFormat,
            city = locationInfo?.let {
                locationInfo.city
            },
            duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
                ?: 0L,
            mimetypeString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE),
            bitrate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)?.toIntOrNull()
                ?: -1,
            videoHeight = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                ?.toIntOrNull() ?: -1,
            videoWidth = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                ?.toIntOrNull() ?: -1,
            videoRotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                ?.toIntOrNull(),
            captureFrameRate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE),
            cdTrackNumber = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER),
            discNumber = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DISC_NUMBER),
            albumArtist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST),
            author = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_AUTHOR),
            artistString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
            composer = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER),
            albumString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
            numTracks = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS),
            genre = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE),
            titleString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
            writer = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_WRITER),
            year = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR),

            hasVideo = isVideo,
            hasAudio = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)
                ?.let { Dynamic.toBoolOrNull(it) } ?: false,
            compilation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPILATION),

            closestSync = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
            closest = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_AUTHOR),
            previousSync = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER),
        )
    }

    /**
     * Member extension on a nullable String that tries two patterns in turn. A null receiver
     * throws a NullPointerException inside each try, so null input, text that matches neither
     * pattern, and results at or before the epoch all give null.
     */
    @SuppressLint("SimpleDateFormat")
    fun String?.formatMediaDate(): Long? {
        val time = try {
            val dateFmt1 =
                SimpleDateFormat("yyyyMMdd'T'HHmmss.SSS Z", Locale.getDefault())
            // The literal Z is rewritten to " UTC" so that the Z pattern field, which follows a
            // space, has a zone name to parse.
            dateFmt1.parse(this!!.replace("Z", " UTC"))?.time
        } catch (e: Exception) {
            try {
                // 备用格式
                val dateFmt2 = SimpleDateFormat("yyyy MM dd.SSS Z", Locale.getDefault())
                dateFmt2.parse(this!!.replace("Z", " UTC"))?.time
            } catch (e: Exception) {
                null
            }
        }
        return if (time == null || time <= 0) {
            null
        } else {
            time
        }
    }

    /**
     * Runs the whole detection and extraction path. The retriever is created up front and released
     * in finally, whether or not a data source was ever set on it.
     */
    suspend operator fun invoke(file: File, defaultTime: Long = getCurrentTime()): CommonExtraInfo {
        val mmr = MediaMetadataRetriever()

        try {

            // Header sniffing comes first; the retriever is only consulted when no known image
            // prefix matches.
            var imageFormat = getImageFormat(file)

            val videoMimeType = if (imageFormat == null) {
                try {
                    // This is the only place a data source is set, and videoMimeType can be
                    // non-null only after it succeeds, so loadMediaInfo always gets a configured
                    // retriever.
                    mmr.setDataSource(file.absolutePath)
                    val aboutAVMimeType = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)

                    // An image format missed by the header check is moved into imageFormat as an
                    // extension such as "heic", leaving videoMimeType null so the image path
                    // handles it.
                    if (aboutAVMimeType?.startsWith("image/") == true) {
                        imageFormat = MimeTypeMap.getSingleton().getExtensionFromMimeType(aboutAVMimeType)
                        null
                    } else {
                        // Gives null when the MIME type is null or has no known extension, in
                        // which case the file drops through to the time-only branch below.
                        MimeTypeMap.getSingleton().getExtensionFromMimeType(aboutAVMimeType)
                    }
                } catch (e: Exception) {
                    Timber.tag("LoadMediaInfoUseCase").e(e, "读取视频格式失败")
                    null
                }
            } else {
                null
            }

            Timber.tag("LoadMediaInfoUseCase").i("加载文件的具体格式: ${imageFormat ?: videoMimeType} -> ${file.absolutePath}")
            // Audio or video takes priority. Otherwise GIFs and unrecognised files skip EXIF
            // reading, and every other image format goes through loadImageInfo.
            val commonExtraInfo = if (videoMimeType != null) {
                loadMediaInfo(mmr, videoMimeType, defaultTime)
            } else {
                when (imageFormat) {
                    "gif" -> {
                        CommonExtraInfo(
                            time = defaultTime,
                            realMimeType = "image/gif"
                        )
                    }

                    null -> {
                        CommonExtraInfo(time = defaultTime)
                    }

                    else -> {
                        loadImageInfo(file, "image/$imageFormat", defaultTime)
                    }
                }
            }

            Timber.tag("LoadMediaInfoUseCase")
                .i("读取文件信息(${file.absolutePath})\n$commonExtraInfo")

            return commonExtraInfo
        } finally {
            // Release runs even when an exception escapes, such as an IOException from
            // ExifInterface or an IllegalArgumentException from the GPS parsing.
            mmr.release()
        }
    }
}
