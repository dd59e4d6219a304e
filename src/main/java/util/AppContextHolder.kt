package util

import android.app.Application
import android.content.Context

/** The process's Application, read from ActivityThread, so it needs no setting up. */
object AppContextHolder {

    fun getApp(): Application =
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application

    fun get(): Context = getApp()
}
