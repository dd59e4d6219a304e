/*
 * Checks the entered space name and saves it as the device name, which marks first-time setup as
 * done. It writes KEY_DEVICE_NAME and init_flag = true in one edit, and init_flag is the key
 * SplashViewModel reads. It then pushes the name into the port dispatcher's customDeviceName.
 */
package com.meltavex.nas.server.viewmodel

import android.content.SharedPreferences

import androidx.core.content.edit

import com.meltavex.app_ui_base.viewmodel.BaseViewModel
import com.telvevel.server_base.domain.model.UseCaseException
import com.telvevel.server_base.server.port.PortDispatcher

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow

@HiltViewModel
class InitSpaceViewModel @Inject constructor(
    private val sp: SharedPreferences,
    private val portDispatcher: PortDispatcher
) : BaseViewModel() {

    val inputName = MutableStateFlow("")

    @Throws(UseCaseException::class)
    fun saveDeviceName() {
        // inputName starts as an empty string, so an untouched field throws here, while a name
        // made only of spaces passes.
        val name = inputName.value.takeIf {
            it.isNotEmpty()
        } ?: run {
            throw UseCaseException("请输入空间名称")
        }

        sp.edit {
            putString("KEY_DEVICE_NAME", name)
            putBoolean("init_flag", true)
        }
        portDispatcher.customDeviceName.value = name
    }
}
