/*
 * Streams the client APK from the app's assets into a Ktor write channel and closes the asset
 * stream once the copy ends.
 */
package com.telvevel.server_base.domain.user_case.client

import android.content.Context

import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.copyTo
import io.ktor.utils.io.core.use
import io.ktor.utils.io.jvm.javaio.toByteReadChannel

class GetClientAppUseCase(private val context: Context) {

    suspend operator fun invoke(channel: ByteWriteChannel) {
        context.assets.open("app_client-release.apk").use {
            it.toByteReadChannel().copyTo(channel)
        }
    }
}
