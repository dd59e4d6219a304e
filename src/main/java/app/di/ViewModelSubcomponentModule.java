/*
 * Makes ViewModelSubcomponent a child of ActivityRetainedSubcomponent, which lists this module.
 */
package app.di;

import dagger.Module;
import dagger.hilt.migration.DisableInstallInCheck;

@Module(
        subcomponents = ViewModelSubcomponent.class
)
@DisableInstallInCheck
public interface ViewModelSubcomponentModule {
}
