/*
 * Reports whether space setup has finished by reading init_flag, which InitSpaceViewModel sets to
 * true.
 */
package com.meltavex.nas.server.viewmodel

import android.content.SharedPreferences

import com.meltavex.app_ui_base.viewmodel.BaseViewModel

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

@HiltViewModel
class SplashViewModel @Inject constructor(
    private val sp: SharedPreferences,
) : BaseViewModel() {

    val initFlag: Boolean
        get() {
            // Read again on each access, and a missing key means false.
            return sp.getBoolean("init_flag", false)
        }
}
