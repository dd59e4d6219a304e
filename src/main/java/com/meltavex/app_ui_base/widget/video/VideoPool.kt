/*
 * Binds a growing list of VideoHolders to data keys on demand and frees them once their key leaves
 * the loading map. getHolder binds a key, loadNext prepares newly bound holders and recycles stale
 * ones, pauseAll pauses loaded ones, and destroy ends every controller. All four methods catch
 * exceptions, getHolder returning null.
 */
package com.meltavex.app_ui_base.widget.video

import android.content.Context

/**
 * 视频池。
 *
 * 视频池可以分配一个 [VideoHolder] 给一条数据。
 */
class VideoPool(private val context: Context) {
    /**
     * The list never shrinks: a freed holder keeps its slot and controller, marked by a null key.
     */
    private val pools: MutableList<VideoHolder> = mutableListOf()

    fun destroy() {
        try {
            pools.forEach {
                it.controller.destroy()
            }
        } catch (e: Exception) {

        }
    }

    fun getHolder(
        key: Any?,
        source: Any? = key,
        create: Boolean = false
    ): VideoHolder? {
        try {
            var exist = pools.find { it.key == key }
            // Only a repeat lookup sets loaded, so a holder just created here stays unloaded.
            exist?.loaded = true
            if (exist == null && create) {
                // Reuse a free holder, or add a new one when none is free
                val empty = pools.indexOfFirst { it.key == null }
                exist = if (empty == -1) {
                    VideoHolder(context).also { pools.add(it) }
                } else {
                    pools[empty]
                }
                exist.key = key
                exist.source = source
                // Makes the next loadNext call prepare this holder with source.
                exist.nextToLoad = true
            }
            return exist
        } catch (e: Exception) {
            return null
        }
    }

    fun loadNext(allLoad: Map<*, *>) {
        try {
            pools.forEach {
                val source = allLoad[it.key]
                // A key missing from allLoad, or mapped to null, frees the holder for reuse by
                // getHolder.
                if (source == null) {
                    it.key = null
                    it.loaded = false
                    it.nextToLoad = false
                    it.controller.recycle()
                } else {
                    // Holders prepared earlier are skipped, so running playback is not prepared
                    // again.
                    if (it.nextToLoad) {
                        it.controller.prepare(source)
                        it.nextToLoad = false
                    }
                }
            }
        } catch (e: Exception) {

        }
    }

    fun pauseAll() {
        try {
            pools.filter { it.loaded }
                .forEach {
                    it.controller.pause()
                }
        } catch (e: Exception) {

        }
    }
}
