/*
 * Declares the ViewScoped component for views, a child of ActivitySubcomponent through
 * ViewSubcomponentModule; it installs no modules.
 */
package app.di;

import dagger.Subcomponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.internal.GeneratedComponent;

@Subcomponent
@ViewScoped
public abstract class ViewSubcomponent implements ViewComponent, GeneratedComponent {
}
