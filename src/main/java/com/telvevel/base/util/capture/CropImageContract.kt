package com.telvevel.base.util.capture

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContract

/**
 * Asks the system crop activity to crop [UriData.from] into [UriData.save]; true when it returns OK.
 * Created by reflection in ActivityResultContractHelper, so it keeps a public no-arg constructor.
 */
class CropImageContract : ActivityResultContract<UriData, Boolean>() {

    override fun createIntent(context: Context, input: UriData): Intent =
        Intent("com.android.camera.action.CROP")
            .setDataAndType(input.from, "image/*")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            .putExtra("crop", "true")
            .putExtra("scale", input.canScale)
            .putExtra("aspectX", input.aspectX)
            .putExtra("aspectY", input.aspectY)
            .putExtra("outputX", input.outPutX)
            .putExtra("outputY", input.outPutY)
            .putExtra("return-data", false)
            .putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
            .putExtra(MediaStore.EXTRA_OUTPUT, input.save)

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean = resultCode == Activity.RESULT_OK
}
