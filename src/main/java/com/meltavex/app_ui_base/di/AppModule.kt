package com.meltavex.app_ui_base.di

import android.content.Context
import com.meltavex.app_ui_base.util.upgrade.UpGradeManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * The UI library's singletons. app/di's AppComponent calls these methods and keeps one result each.
 */
@Module
@InstallIn(SingletonComponent::class)
class AppModule {

    @Provides
    @Singleton
    fun provideUpgradeManager(@ApplicationContext context: Context): UpGradeManager = UpGradeManager(context)
}
