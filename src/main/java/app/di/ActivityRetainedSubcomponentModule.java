package app.di;

import dagger.Module;
import dagger.hilt.migration.DisableInstallInCheck;

/**
 * Listed in AppComponent2's modules, which makes ActivityRetainedSubcomponent its child.
 */
@Module(
        subcomponents = ActivityRetainedSubcomponent.class
)
@DisableInstallInCheck
public interface ActivityRetainedSubcomponentModule {
}
