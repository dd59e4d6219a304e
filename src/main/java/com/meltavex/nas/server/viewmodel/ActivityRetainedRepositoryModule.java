/*
 * An empty Hilt module installed in the activity-retained component, with no bindings declared.
 */
package com.meltavex.nas.server.viewmodel;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;

@dagger.Module
@InstallIn
(ActivityRetainedComponent.class)
public final class ActivityRetainedRepositoryModule{
}
