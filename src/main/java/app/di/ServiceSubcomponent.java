package app.di;

import com.meltavex.nas.server.di.ServiceModule;
import com.telvevel.server_base.ServerServiceInjector;

import dagger.Subcomponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Per-service child of RootComponent; ServiceScoped bindings exist once per service instance.
 */
@Subcomponent(
        modules = {ServiceModule.class, com.telvevel.server_base.di.ServiceModule.class}
)
@ServiceScoped
public abstract class ServiceSubcomponent implements ServerServiceInjector, ServiceComponent, GeneratedComponent {
}
