/*
 * Holds whether the user agreed, tied to the app's version code. The stored value is the version
 * code string from the moment of agreement. Agreement therefore reads as true only while that
 * version stays installed, and a version change asks again.
 */
package com.meltavex.app_ui_base.viewmodel

import android.content.SharedPreferences
import android.content.pm.PackageManager
import androidx.core.content.edit
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import utils.AppContext
import utils.StringUtil

@HiltViewModel
class GlobalViewModel @Inject constructor(
    private val sp: SharedPreferences
) : BaseViewModel() {
    private val _agreement = MutableStateFlow(false)
    val agreement: StateFlow<Boolean> = _agreement

    /**
     * This is the version code as text, or "-1" when the package name is blank or the package
     * lookup fails.
     */
    private val appVersion: String = kotlin.run {
        val packageName = AppContext.get().packageName
        var versionCode = -1
        if (!StringUtil.isBlank(packageName)) {
            try {
                val packageInfo = AppContext.get().packageManager
                    .getPackageInfo(packageName, 0)
                if (packageInfo != null) {
                    versionCode = packageInfo.versionCode
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
        versionCode.toString()
    }

    fun agree() {
        sp.edit {
            putString(SP_KEY_AGREEMENT, appVersion)
        }
        _agreement.value = true
    }

    companion object {
        const val SP_KEY_AGREEMENT = "SP_KEY_AGREEMENT"
    }

    init {
        // Both a null and a different stored version give false.
        _agreement.value = sp.getString(SP_KEY_AGREEMENT, null) == appVersion
    }
}
