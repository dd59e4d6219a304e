package app.di;

import com.meltavex.nas.server.viewmodel.ActivityRetainedBindingModule;
import com.meltavex.nas.server.viewmodel.ActivityRetainedProvidesModule;
import com.meltavex.nas.server.viewmodel.ActivityRetainedRepositoryModule;
import com.meltavex.nas.server.viewmodel.ActivityRetainedUseCaseModule;

import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.internal.GeneratedComponent;

import viewmodels.KeyModule;

/**
 * Lives across an activity's configuration changes and is a child of RootComponent through
 * ActivityRetainedSubcomponentModule. It is the parent of both the activity and ViewModel
 * components, so ActivityRetainedScoped bindings are shared by both.
 */
@Subcomponent(
        modules = {KeyModule.class, HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class, ActivityRetainedBindingModule.class, ActivityRetainedProvidesModule.class, ActivityRetainedRepositoryModule.class, ActivitySubcomponentModule.class, ViewModelSubcomponentModule.class, ActivityRetainedUseCaseModule.class}
)
@ActivityRetainedScoped
public abstract class ActivityRetainedSubcomponent implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
}
