/*
 * Makes ViewWithFragmentSubcomponent a child of FragmentSubcomponent, which lists this module.
 */
package app.di;

import dagger.Module;
import dagger.hilt.migration.DisableInstallInCheck;

@Module(
        subcomponents = ViewWithFragmentSubcomponent.class
)
@DisableInstallInCheck
public interface ViewWithFragmentSubcomponentModule {
}
