/*
 * Supplies app-wide Hilt bindings: the Application as Context, a default Gson, and the private
 * SharedPreferences file named "app". No binding is scoped, so each injection of Gson builds a new
 * instance.
 */
package com.telvevel.base.di

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

@InstallIn(SingletonComponent::class)
@Module
internal class AppComponentModule {

    @Provides
    fun provideContext(
        app: Application
    ): Context {
        return app
    }

    @Provides
    fun gson(): Gson {
        return GsonBuilder().create()
    }

    @Provides
    fun provideSp(
        @ApplicationContext app: Context
    ): SharedPreferences {
        return app.getSharedPreferences("app", Context.MODE_PRIVATE)
    }
}
