/*
 * Makes ViewSubcomponent a child of ActivitySubcomponent, which lists this module.
 */
package app.di;

import dagger.Module;
import dagger.hilt.migration.DisableInstallInCheck;

@Module(
        subcomponents = ViewSubcomponent.class
)
@DisableInstallInCheck
public interface ViewSubcomponentModule {
}
