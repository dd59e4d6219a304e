/*
 * Uses a ContentProvider as an app entry hook: when the provider is created at process start,
 * onCreate hands the Application to the subclass's init. A companion flag plants the Timber debug
 * tree once per process, while a per-instance flag keeps init from running twice on the same
 * provider. The data methods are inert stubs that return null or -1.
 */
package com.telvevel.base.app

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

import timber.log.Timber

/**
 * 用于注入app入口
 */
abstract class BaseLauncher : ContentProvider() {

    companion object {
        private var timberInitFlag = false
    }

    private var initFlag = false
    override fun onCreate(): Boolean {
        if (!timberInitFlag) {
            // Plant the default tree once per process
            Timber.plant(Timber.DebugTree())
            timberInitFlag = true
        }

        Timber.tag("APP_DELEGATE_INIT").d(
            "${this.javaClass.name} -> onCreate context: ${context?.applicationContext}"
        )

        // If the context is missing or is not an Application, onCreate returns false and init is
        // skipped.
        val app: Application = context?.applicationContext as? Application ?: return false

        if (!initFlag) {
            initFlag = true
            init(app)
        }


        return true
    }

    abstract fun init(app: Application)

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return -1
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return -1
    }

}
