/*
 * Gives Robolectric tests an activity that lets Hilt's view-model factory build GlobalViewModel
 * without the app's full dependency graph. The first generatedComponent call creates one Component
 * over this activity's private "app" preferences, and later calls return that same object.
 * Component serves as the entry point, the view-model component builder and the built component at
 * once, so every step of the factory's build chain leads back to it. Its view-model map then
 * supplies GlobalViewModel, backed by those preferences.
 */
package com.meltavex.app_ui_base;

import android.content.SharedPreferences;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.meltavex.app_ui_base.viewmodel.GlobalViewModel;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.internal.GeneratedComponent;
import dagger.hilt.internal.GeneratedComponentManager;

/**
 * Test host context: its component answers hiltViewModel() for GlobalViewModel (built on the "app"
 * preferences), the part of the app's graph (app/di, still excluded) that common() needs.
 */
public class GraphActivity extends ComponentActivity implements GeneratedComponentManager<Object> {
    /**
     * Created on first request and kept, so every lookup from this activity reaches one component
     * and one preferences object.
     */
    private Component component;

    @Override
    public Object generatedComponent() {
        // The tests read and pre-set consent through getSharedPreferences("app", MODE_PRIVATE), so
        // this name and mode must stay matched with them.
        if (component == null) component = new Component(getSharedPreferences("app", MODE_PRIVATE));
        return component;
    }

    /**
     * Each builder method returns this object, so the factory's chain of savedStateHandle,
     * viewModelLifecycle and build ends where it began, and getHiltViewModelMap is then asked of
     * the same instance.
     */
    static final class Component implements GeneratedComponent, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
            ViewModelComponentBuilder, ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint {
        private final SharedPreferences sp;

        Component(SharedPreferences sp) {
            this.sp = sp;
        }

        @Override
        public Set<String> getViewModelKeys() {
            // GlobalViewModel's class name is the only key, so it is the one view model offered
            // through this component.
            return Collections.singleton(GlobalViewModel.class.getName());
        }

        @Override
        public ViewModelComponentBuilder getViewModelComponentBuilder() {
            return this;
        }

        /**
         * The handle is dropped because the GlobalViewModel built below takes only the
         * preferences.
         */
        @Override
        public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
            return this;
        }

        @Override
        public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle lifecycle) {
            return this;
        }

        @Override
        public ViewModelComponent build() {
            return this;
        }

        @Override
        public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
            // Each provider call makes a new GlobalViewModel over the same preferences, so consent
            // stored through one is seen by any other built on that file.
            return Collections.singletonMap(GlobalViewModel.class.getName(), () -> new GlobalViewModel(sp));
        }
    }
}
