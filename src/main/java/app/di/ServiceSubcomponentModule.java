package app.di;

import dagger.Module;
import dagger.hilt.migration.DisableInstallInCheck;

/**
 * Listed in RootComponent's modules, which makes ServiceSubcomponent its child.
 */
@Module(
        subcomponents = ServiceSubcomponent.class
)
@DisableInstallInCheck
public interface ServiceSubcomponentModule {
}
