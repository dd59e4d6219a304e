/*
 * A Hilt entry point installed in the activity component; its single method lets Hilt inject
 * dependencies into a MainActivity instance.
 */
package com.meltavex.nas.server;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn
(ActivityComponent.class)
@GeneratedEntryPoint
@OriginatingElement
(topLevelClass = MainActivity.class)
public interface MainActivityEntryPoint{
    void injectMainActivity(MainActivity mainActivity);
}
