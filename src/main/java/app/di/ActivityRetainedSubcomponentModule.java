package app.di;

import dagger.Module;
import dagger.hilt.migration.DisableInstallInCheck;

/**
 * Listed in RootComponent's modules, which makes ActivityRetainedSubcomponent its child.
 */
@Module(
        subcomponents = ActivityRetainedSubcomponent.class
)
@DisableInstallInCheck
public interface ActivityRetainedSubcomponentModule {
}
