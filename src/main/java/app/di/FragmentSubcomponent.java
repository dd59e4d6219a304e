/*
 * Declares the fragment-scoped subcomponent, a child of ActivitySubcomponent through
 * FragmentSubcomponentModule. It parents ViewWithFragmentSubcomponent and exposes the default
 * ViewModel factories and the builder for views tied to a fragment.
 */
package app.di;

import androidx.hilt.lifecycle.ViewModelFactoryModules;

import dagger.Subcomponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.internal.GeneratedComponent;

@Subcomponent(
        modules = {ViewWithFragmentSubcomponentModule.class, ViewModelFactoryModules.FragmentModule.class}
)
@FragmentScoped
public abstract class FragmentSubcomponent implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
}
