/*
 * Application base class that owns the singleton dependency graph and injects the
 * ServerApplication subclass at startup. A ComponentSupplier builds an AppComponent from freshly
 * created modules, ApplicationComponentManager holds it, and generatedComponent() hands it out.
 * onCreate casts that component to ApplicationEntryPoint to inject this object before the
 * platform's onCreate runs.
 */
package app.di;

import android.app.Application;

import androidx.annotation.CallSuper;

import com.meltavex.app_ui_base.di.AppModule;
import com.meltavex.nas.server.app.ServerApplication;
import com.telvevel.base.di.AppComponentModule;
import com.telvevel.server_base.di.RepositoryModule;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;
import dagger.internal.Preconditions;

public abstract class BaseApplication extends Application implements GeneratedComponentManagerHolder {

    /**
     * Final and created with the object, so every call to componentManager() returns the same
     * manager and thus the same component.
     */
    private final ApplicationComponentManager componentManager =
            new ApplicationComponentManager(new ComponentSupplier() {
                @Override
                public Object get() {
                    // Builds the singleton component from its modules
                    ApplicationContextModule applicationContextModule =
                            Preconditions.checkNotNull(new ApplicationContextModule(BaseApplication.this));
                    AppComponentModule appComponentModule = new AppComponentModule();
                    // Fully qualified because this second AppComponentModule has the same simple
                    // name as the one imported from another package.
                    com.telvevel.server_base.di.AppComponentModule serverAppComponentModule =
                            new com.telvevel.server_base.di.AppComponentModule();
                    AppModule appModule = new AppModule();
                    Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
                    RepositoryModule repositoryModule = new RepositoryModule();
                    return new AppComponent(appComponentModule, serverAppComponentModule, appModule,
                            applicationContextModule, repositoryModule);
                }
            });

    @Override
    public final ApplicationComponentManager componentManager() {
        return this.componentManager;
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    /**
     * Subclasses must call this through super. Injection runs first, so their own onCreate code
     * sees injected fields. The cast throws ClassCastException if the application is not a
     * ServerApplication.
     */
    @CallSuper
    @Override
    public void onCreate() {
        ((ApplicationEntryPoint) generatedComponent()).inject(
                (ServerApplication) UnsafeCasts.unsafeCast(this));
        super.onCreate();
    }
}
