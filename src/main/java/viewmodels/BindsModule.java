package viewmodels;

import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;

/**
 * The view-model bindings of each view-model component. AppComponent's ViewModelCImpl.getHiltViewModelMap
 * maps each class name to its provider.
 */
@Module
@InstallIn(ViewModelComponent.class)
public abstract class BindsModule {
}
