/*
 * Takes a camera photo into an app-specific file, optionally crops it through CropImageContract,
 * and returns an InputStream of the result. It returns null for a null activity, a cancelled
 * capture or a failed crop. Cropping writes to a MediaStore Pictures entry on Android Q and later,
 * otherwise to a second app-specific file.
 */
package com.telvevel.base.util.capture

import android.app.Activity
import android.content.ContentValues
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import com.telvevel.base.util.result.startForResult
import com.telvevel.base.util.time.currentTime
import java.io.File
import java.io.FileInputStream

suspend fun takePicture(
    activity: Activity?,
    crop: Boolean = true,
    canScale: Boolean = true,
    aspectX: Int = 1,
    aspectY: Int = 1,
    outPutX: Int = 200,
    outPutY: Int = 200,
) = activity?.run {
    // One timestamp names both files, so IMG_<time>.jpg pairs with IMG_<time>_CROP.jpg.
    val time = currentTime
    val imgFile = File(getExternalFilesDir("capture"), "IMG_${time}.jpg")
    if (!imgFile.exists()) imgFile.createNewFile()
    // The authority must match a FileProvider declared as packageName plus .content.FileProvider,
    // or getUriForFile throws.
    val uri = FileProvider.getUriForFile(
        this,
        "${application.packageName}.content.FileProvider",
        imgFile
    )
    // Suspends until the camera returns; TakePicture reports true only when it saved an image to
    // uri.
    val takeResult = startForResult(uri, ActivityResultContracts.TakePicture())
    if (takeResult.not()) return@run null
    if (crop.not()) return@run FileInputStream(imgFile)
    val cropFileName = "IMG_${time}_CROP.jpg"
    val cropFile: File
    val out = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        cropFile = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), cropFileName)
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DATA, cropFile.absolutePath)
        values.put(MediaStore.Images.Media.DISPLAY_NAME, cropFileName)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        // insert may return null, which ends the call with null below.
        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
    } else {
        cropFile = File(getExternalFilesDir("capture"), cropFileName)
        if (!cropFile.exists()) cropFile.createNewFile()
        FileProvider.getUriForFile(
            this,
            "${application.packageName}.content.FileProvider",
            cropFile
        )
    }
    out ?: return@run null
    val cropResult =
        startForResult(UriData(uri, out, canScale, aspectX, aspectY, outPutX, outPutY), CropImageContract())
    // The raw photo is deleted once cropping ends, whether or not it succeeded.
    imgFile.delete()
    // A failed crop gives null.
    if (cropResult.not()) return@run null
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) contentResolver.openInputStream(out)
    else FileInputStream(cropFile)
}
