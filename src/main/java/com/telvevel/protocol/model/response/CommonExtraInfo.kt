package com.telvevel.protocol.model.response

import android.os.Parcelable
import androidx.room.ColumnInfo
import kotlinx.parcelize.Parcelize

/**
 * Media details of a file, embedded as columns of file_entity. All fields are optional; the
 * constructor order is the one the DAO reads the columns in.
 */
@Parcelize
data class CommonExtraInfo(
    @ColumnInfo(name = "time") val time: Long? = null,
    @ColumnInfo(name = "date") val date: String? = null,
    @ColumnInfo(name = "latitude") val latitude: Double? = null,
    @ColumnInfo(name = "longitude") val longitude: Double? = null,
    @ColumnInfo(name = "real_mime_type") val realMimeType: String? = null,
    @ColumnInfo(name = "city") val city: String? = null,
    @ColumnInfo(name = "orientation") val orientation: Int? = null,
    @ColumnInfo(name = "dataTimeOriginal") val dataTimeOriginal: String? = null,
    @ColumnInfo(name = "digitizedTime") val digitizedTime: String? = null,
    @ColumnInfo(name = "maker") val maker: String? = null,
    @ColumnInfo(name = "model") val model: String? = null,
    @ColumnInfo(name = "imageHeight") val imageHeight: Int? = null,
    @ColumnInfo(name = "imageWidth") val imageWidth: Int? = null,
    @ColumnInfo(name = "exposureTime") val exposureTime: String? = null,
    @ColumnInfo(name = "aperture") val aperture: String? = null,
    @ColumnInfo(name = "isoSpeedRatings") val isoSpeedRatings: String? = null,
    @ColumnInfo(name = "dateTimeDigitized") val dateTimeDigitized: String? = null,
    @ColumnInfo(name = "subSecTime") val subSecTime: String? = null,
    @ColumnInfo(name = "whiteBalance") val whiteBalance: String? = null,
    @ColumnInfo(name = "focalLength") val focalLength: String? = null,
    @ColumnInfo(name = "processingMethod") val processingMethod: String? = null,
    @ColumnInfo(name = "user_comment") val userComment: String? = null,
    @ColumnInfo(name = "album_string") val albumString: String? = null,
    @ColumnInfo(name = "artist_string") val artistString: String? = null,
    @ColumnInfo(name = "title_string") val titleString: String? = null,
    @ColumnInfo(name = "mimetype_string") val mimetypeString: String? = null,
    @ColumnInfo(name = "duration") val duration: Long? = null,
    @ColumnInfo(name = "bitrate") val bitrate: Int? = null,
    @ColumnInfo(name = "video_width") val videoWidth: Int? = null,
    @ColumnInfo(name = "video_height") val videoHeight: Int? = null,
    @ColumnInfo(name = "num_tracks") val numTracks: String? = null,
    @ColumnInfo(name = "disc_number") val discNumber: String? = null,
    @ColumnInfo(name = "album_artist") val albumArtist: String? = null,
    @ColumnInfo(name = "author") val author: String? = null,
    @ColumnInfo(name = "cd_track_number") val cdTrackNumber: String? = null,
    @ColumnInfo(name = "capture_frame_rate") val captureFrameRate: String? = null,
    @ColumnInfo(name = "compilation") val compilation: String? = null,
    @ColumnInfo(name = "composer") val composer: String? = null,
    @ColumnInfo(name = "genre") val genre: String? = null,
    @ColumnInfo(name = "has_audio") val hasAudio: Boolean? = null,
    @ColumnInfo(name = "has_video") val hasVideo: Boolean? = null,
    @ColumnInfo(name = "video_rotation") val videoRotation: Int? = null,
    @ColumnInfo(name = "writer") val writer: String? = null,
    @ColumnInfo(name = "year") val year: String? = null,
    @ColumnInfo(name = "closest_sync") val closestSync: String? = null,
    @ColumnInfo(name = "closest") val closest: String? = null,
    @ColumnInfo(name = "previous_sync") val previousSync: String? = null,
) : Parcelable
