/*
 * Deletes media entries through MediaStore and returns how many went away, or -1 when consent
 * could not be obtained. From Android R on, one system delete request covers the whole list; below
 * that, each Uri is deleted on its own, and on Q a RecoverableSecurityException leads to a consent
 * prompt and one retry. Consent prompts need the context to be an Activity.
 */
package com.telvevel.base.ui.widget.image

import android.app.Activity
import android.app.RecoverableSecurityException
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import com.telvevel.base.util.result.startForResult
import timber.log.Timber

suspend fun deleteMedia(
    context: Context,
    uriList: List<Uri>
):Int{
    if(uriList.isEmpty())return 0

    // From Android R on, deleting requires the user's consent via a system dialog
    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
        Timber.tag("DELETE_MEDIA").i("request del permission: ${uriList.joinToString { it.toString() }}")
        val request = MediaStore.createDeleteRequest(context.contentResolver, uriList)

        val activity = (context as? Activity) ?: run {
            Timber.tag("DELETE_MEDIA").i("no request ($context)")
            return -1
        }

        // A null result and any result code other than RESULT_OK both give -1.
        val res = activity.startForResult(
            IntentSenderRequest.Builder(request.intentSender).build(),
            ActivityResultContracts.StartIntentSenderForResult()
        ) ?: run {
            Timber.tag("DELETE_MEDIA").i("no request ($context)")
            return -1
        }

        if(res.resultCode!= Activity.RESULT_OK){
            return -1
        }
        // The system has deleted what the user approved.
        return uriList.size
    }
    // Each delete returns its own row count, so three Uris where one fails unrecovered sum to 2
    // when each removes one row.
    return uriList.sumOf {
        delMediaByStore(context, it)
    }
}

private suspend fun delMediaByStore(
    context: Context,
    uri: Uri
):Int{
    return try {
        context.contentResolver.delete(uri, null, null)
    } catch (e: Exception) {
        // The retry sits outside the try, so an exception from the second delete reaches the
        // caller.
        if(handlePermission(context, e)) context.contentResolver.delete(uri, null, null) else 0
    }
}

private suspend fun handlePermission(context: Context,e:Exception):Boolean{

    // Only a RecoverableSecurityException on Q or later carries an action the user can approve;
    // any other failure counts the Uri as 0.
    if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q || e !is RecoverableSecurityException)return false

    val res = (context as? Activity)?.startForResult(
        IntentSenderRequest.Builder(e.userAction.actionIntent.intentSender).build(),
        ActivityResultContracts.StartIntentSenderForResult()
    )
    return res?.resultCode==Activity.RESULT_OK
}
