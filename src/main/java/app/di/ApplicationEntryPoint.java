/*
 * Entry point in the singleton component that lets the application object receive its member
 * injections; RootComponent implements it.
 */
package app.di;

import com.meltavex.nas.server.app.ServerApplication;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(SingletonComponent.class)
@OriginatingElement(
        topLevelClass = ServerApplication.class
)
@GeneratedEntryPoint
public interface ApplicationEntryPoint {
    void inject(ServerApplication application);
}
