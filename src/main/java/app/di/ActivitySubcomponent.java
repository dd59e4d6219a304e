/*
 * Declares the activity-scoped Dagger subcomponent, whose ActivityScoped bindings exist once per
 * activity instance. Through FragmentSubcomponentModule and ViewSubcomponentModule it is the
 * parent of the fragment and view subcomponents. It becomes a child of
 * ActivityRetainedSubcomponent because that component lists ActivitySubcomponentModule.
 */
package app.di;

import androidx.hilt.lifecycle.ViewModelFactoryModules;

import com.meltavex.nas.server.MainActivityEntryPoint;

import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Implementing MainActivityEntryPoint and the Hilt entry-point interfaces lets activity code get
 * its injector, the default ViewModel factories and the builders for fragment and view components
 * from this component.
 */
@Subcomponent(
        modules = {HiltWrapper_ActivityModule.class, HiltWrapper_DefaultViewModelFactories_ActivityModule.class, FragmentSubcomponentModule.class, ViewSubcomponentModule.class, ViewModelFactoryModules.ActivityModule.class}
)
@ActivityScoped
public abstract class ActivitySubcomponent implements MainActivityEntryPoint, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
}
