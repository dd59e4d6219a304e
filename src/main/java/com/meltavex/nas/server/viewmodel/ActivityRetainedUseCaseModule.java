/*
 * An empty Hilt module in the activity-retained component, declaring no bindings.
 */
package com.meltavex.nas.server.viewmodel;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;

@dagger.Module
@InstallIn
(ActivityRetainedComponent.class)
public final class ActivityRetainedUseCaseModule{
}
