package com.telvevel.server_base;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn
(ServiceComponent.class)
@GeneratedEntryPoint
@OriginatingElement
(topLevelClass = ServerService.class)
public interface ServerServiceInjector{
    // Installed in the service component, this injects the members of each ServerService instance.
    void injectServerService(ServerService serverService);
}
