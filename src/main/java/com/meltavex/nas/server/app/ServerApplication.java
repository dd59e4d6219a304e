/*
 * Serves as the Hilt-enabled application object, which on creation runs the base class setup first
 * and then registers the AlertDialog class with ComposeDialogs.
 */
package com.meltavex.nas.server.app;

import androidx.compose.runtime.internal.StabilityInferred;

import com.meltavex.app_ui_base.dialog.AlertDialog;
import com.telvevel.base.ui.dialog.ComposeDialogs;

import dagger.hilt.android.HiltAndroidApp;

import app.di.BaseApplication;

@HiltAndroidApp
@StabilityInferred
(parameters = 0)
public final class ServerApplication extends BaseApplication{
    public static final int $stable = 0;

    @Override
    public void onCreate(){
        super.onCreate();
        ComposeDialogs.Companion.registerDialog(AlertDialog.class);
    }
}
