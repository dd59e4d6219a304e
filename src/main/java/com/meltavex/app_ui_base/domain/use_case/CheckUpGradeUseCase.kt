/*
 * Exposes the upgrade check as a suspending callable, passing through UpGradeManager's upgrade
 * info, or null, unchanged.
 */
package com.meltavex.app_ui_base.domain.use_case

import com.meltavex.app_ui_base.domain.model.UpgradeInfo
import com.meltavex.app_ui_base.util.upgrade.UpGradeManager

class CheckUpGradeUseCase(
    private val upGradeManager: UpGradeManager
) {
    suspend operator fun invoke(): UpgradeInfo? {
        return upGradeManager.fetchUpgradeInfo()
    }
}
