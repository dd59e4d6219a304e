/*
 * Makes FragmentSubcomponent a child of ActivitySubcomponent, which lists this module.
 */
package app.di;

import dagger.Module;
import dagger.hilt.migration.DisableInstallInCheck;

@Module(
        subcomponents = FragmentSubcomponent.class
)
@DisableInstallInCheck
public interface FragmentSubcomponentModule {
}
