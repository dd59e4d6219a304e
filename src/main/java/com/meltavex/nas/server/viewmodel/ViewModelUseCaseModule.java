/*
 * An abstract, empty Hilt module installed in the view-model component, without bindings.
 */
package com.meltavex.nas.server.viewmodel;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;

@dagger.Module
@InstallIn
(ViewModelComponent.class)
public abstract class ViewModelUseCaseModule{
}
