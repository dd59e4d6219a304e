/*
 * An empty Hilt module for the activity-retained component, providing nothing yet declared.
 */
package com.meltavex.nas.server.viewmodel;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;

@dagger.Module
@InstallIn
(ActivityRetainedComponent.class)
public final class ActivityRetainedProvidesModule{
}
