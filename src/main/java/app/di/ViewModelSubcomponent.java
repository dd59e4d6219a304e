/*
 * Declares the ViewModel-scoped subcomponent, a child of ActivityRetainedSubcomponent through
 * ViewModelSubcomponentModule. Because of that parent, ActivityRetainedScoped bindings are visible
 * to every ViewModel.
 */
package app.di;

import com.meltavex.nas.server.viewmodel.ViewModelBindingModule;
import com.meltavex.nas.server.viewmodel.ViewModelProvidesModule;
import com.meltavex.nas.server.viewmodel.ViewModelRepositoryModule;
import com.meltavex.nas.server.viewmodel.ViewModelUseCaseModule;

import dagger.Subcomponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.internal.GeneratedComponent;

import viewmodels.BindsModule;

/**
 * ViewModelFactoriesEntryPoint lets HiltViewModelFactory read the ViewModel bindings from this
 * component; ViewModelScoped values live once per ViewModel.
 */
@Subcomponent(
        modules = {BindsModule.class, HiltWrapper_HiltViewModelFactory_ViewModelModule.class, ViewModelBindingModule.class, ViewModelProvidesModule.class, ViewModelRepositoryModule.class, ViewModelUseCaseModule.class}
)
@ViewModelScoped
public abstract class ViewModelSubcomponent implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
}
