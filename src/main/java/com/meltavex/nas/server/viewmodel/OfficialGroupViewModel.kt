/*
 * Hilt view model whose only member is a publicly exposed, injected SaveImageToLocalUseCase, with
 * no state or logic of its own.
 */
package com.meltavex.nas.server.viewmodel

import com.meltavex.app_ui_base.domain.use_case.SaveImageToLocalUseCase
import com.meltavex.app_ui_base.viewmodel.BaseViewModel

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

@HiltViewModel
class OfficialGroupViewModel @Inject constructor(
    val saveImageToLocalUseCase: SaveImageToLocalUseCase
) : BaseViewModel()
