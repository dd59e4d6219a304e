package com.telvevel.server_base.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ServiceComponent
import dagger.hilt.android.scopes.ServiceScoped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Bindings of each service component. app/di's AppComponent builds one per ServerService.
 */
@Module
@InstallIn(ServiceComponent::class)
class ServiceModule {

    /** The scope the FTP and SMB servers run their work on; one failed job leaves the others running. */
    @Provides
    @ServiceScoped
    fun provideScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
}
