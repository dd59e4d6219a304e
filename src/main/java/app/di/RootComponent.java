/*
 * Declares the root singleton Dagger component, built from the application, context, repository
 * and fragment-context modules. ActivityRetainedSubcomponentModule and ServiceSubcomponentModule
 * make it the parent of the activity-retained and service subcomponents. The activity, fragment,
 * view and ViewModel components hang below those.
 */
package app.di;

import com.meltavex.app_ui_base.di.AppModule;
import com.telvevel.base.app.AppDelegate;
import com.telvevel.base.di.AppComponentModule;
import com.telvevel.server_base.di.RepositoryModule;

import dagger.Component;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Implementing ApplicationEntryPoint and the Hilt builder entry points lets the application inject
 * itself. It also lets Hilt's managers create retained-activity and service children from this
 * component.
 */
@Component(
        modules = {AppComponentModule.class, com.telvevel.server_base.di.AppComponentModule.class, AppModule.class, ApplicationContextModule.class, HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class, RepositoryModule.class, ActivityRetainedSubcomponentModule.class, ServiceSubcomponentModule.class}
)
public abstract class RootComponent
        implements ApplicationEntryPoint, AppDelegate.AppModuleEntryPoint, FragmentGetContextFix.FragmentGetContextFixEntryPoint,
          HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
            ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent {
}
