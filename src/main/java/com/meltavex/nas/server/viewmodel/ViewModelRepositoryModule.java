/*
 * An abstract, empty Hilt module in the view-model component, contributing no bindings.
 */
package com.meltavex.nas.server.viewmodel;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;

@dagger.Module
@InstallIn
(ViewModelComponent.class)
public abstract class ViewModelRepositoryModule{
}
