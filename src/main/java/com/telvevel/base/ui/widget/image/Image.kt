/*
 * Provides Compose image helpers and the app-wide Coil loader setup. ResImage draws a drawable
 * resource, optionally tinted. paintUrlImage builds a Coil painter from any data; for a string
 * with a scheme it first tries a cache-only request and switches to a normal request only when
 * that one ends in error. initImageLoader builds one loader with video-frame, SVG and GIF or
 * animated-image decoders, Timber logging and an OkHttp client carrying the given interceptor,
 * then installs it as Coil's default loader.
 */
package com.telvevel.base.ui.widget.image

import android.content.Context
import android.os.Build
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import coil.Coil
import coil.ComponentRegistry
import coil.ImageLoader
import coil.compose.ImagePainter
import coil.compose.LocalImageLoader
import coil.compose.rememberImagePainter
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.decode.SvgDecoder
import coil.decode.VideoFrameDecoder
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.util.CoilUtils
import coil.util.Logger
import timber.log.Timber
import okhttp3.Interceptor
import okhttp3.OkHttpClient

@Composable
fun ResImage(
    modifier: Modifier = Modifier,
    @DrawableRes res: Int,
    contentScale: ContentScale = ContentScale.Crop,
    tintColor: Color? = null
){
    // A null tint leaves colorFilter null, so the drawable keeps its own colors;
    // contentDescription is always null, so accessibility services skip the image.
    Image(
        painter = painterResource(id = res),
        contentDescription = null,
        modifier = modifier,
        contentScale = contentScale,
        colorFilter = tintColor?.let { ColorFilter.tint(tintColor) }
    )
}

@Composable
fun paintUrlImage(
    data: Any?
):ImagePainter{
    return when {
        data is String -> {

            val pattern = "[a-zA-Z]+://[^\\s]*".toRegex()

            when {
                pattern.matches(data) -> {
                    // Load only from the local caches first, without hitting the network
                    val imageLoader = LocalImageLoader.current
                    val cachedPainter = rememberImagePainter(
                        ImageRequest.Builder(LocalContext.current)
                            .data(data)
                            .apply {
                                // With network disabled and disk and memory enabled, this request
                                // succeeds only for an image fetched before; a first-time URL ends
                                // in error.
                                networkCachePolicy(CachePolicy.DISABLED)
                                diskCachePolicy(CachePolicy.ENABLED)
                                memoryCachePolicy(CachePolicy.ENABLED)
                            }.build(),
                        imageLoader = imageLoader,
                        onExecute = ImagePainter.ExecuteCallback.Default
                    )

                    // Fall back to a regular request when the cached load fails
                    if(cachedPainter.state is ImagePainter.State.Error){
                        // state is read during composition, so once the cached load turns into
                        // Error the composable recomposes and this second painter, using the
                        // loader's default policies, fetches from the network.
                        rememberImagePainter(
                            ImageRequest.Builder(LocalContext.current)
                                .data(data).build(),
                            imageLoader = imageLoader,
                            onExecute = ImagePainter.ExecuteCallback.Default
                            )
                    }else{
                        cachedPainter
                    }

                }
                else -> {
                    val imageLoader = LocalImageLoader.current
                    rememberImagePainter(
                        ImageRequest.Builder(LocalContext.current)
                            .data(data).build(),
                        imageLoader = imageLoader,
                        onExecute = ImagePainter.ExecuteCallback.Default
                    )
                }
            }
        }
        else -> {
            // Non-string data, including null, skips the cache-first attempt and goes straight to
            // a plain request.
            val imageLoader = LocalImageLoader.current
            rememberImagePainter(
                ImageRequest.Builder(LocalContext.current)
                    .data(data).build(),
                imageLoader = imageLoader,
                onExecute = ImagePainter.ExecuteCallback.Default
            )

        }
    }
}

fun initImageLoader(context: Context, tokenInterceptor: Interceptor) {

    val imageLoader = ImageLoader.Builder(context)
        .componentRegistry {
            add(VideoFrameDecoder(context))
            add(SvgDecoder(context))
            // API 28 and later decode GIF and animated images through the platform ImageDecoder;
            // older versions fall back to GifDecoder.
            if (Build.VERSION.SDK_INT >= 28) {
                add(ImageDecoderDecoder(context))
            } else {
                add(GifDecoder())
            }
        }.diskCachePolicy(CachePolicy.ENABLED)
        .memoryCachePolicy(CachePolicy.ENABLED)
        .logger(object : Logger{
            override var level: Int = 0

            override fun log(tag: String, priority: Int, message: String?, throwable: Throwable?) {
                // Each Coil log line goes to Timber under a tag prefixed with MEDIA_, keeping
                // Coil's priority and throwable.
                Timber.tag("MEDIA_$tag").log(priority, throwable, message)
            }
        })
        .okHttpClient(
            OkHttpClient.Builder()
            .cache(CoilUtils.createDefaultCache(context))
            .addInterceptor(tokenInterceptor).build()
        )

    // The interceptor runs on the network calls made through this loader's client, whose cache is
    // Coil's default disk cache; the built loader then replaces Coil's singleton.
    Coil.setImageLoader(imageLoader.build())
}
