package viewmodels;

import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;

/**
 * The view-model keys of the activity-retained component. AppComponent's ActivityCImpl.getViewModelKeys
 * lists them, one fully qualified class name per @HiltViewModel.
 */
@Module
@InstallIn(ActivityRetainedComponent.class)
public abstract class KeyModule {
}
