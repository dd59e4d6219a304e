/*
 * An empty Hilt module for the service component; it declares no bindings, only a constant field.
 */
package com.meltavex.nas.server.di;

import androidx.compose.runtime.internal.StabilityInferred;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;

@dagger.Module
@InstallIn
(ServiceComponent.class)
@StabilityInferred
(parameters = 0)
public final class ServiceModule{
    public static final int $stable = 0;
}
