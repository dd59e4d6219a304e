package com.meltavex.app_ui_base.domain.model

/**
 * The upgrade strategy that Bugly reports, copied field by field (see UpGradeManager).
 * upgradeType 2 is a forced upgrade.
 */
data class UpgradeInfo(
    val id: String?,
    val title: String?,
    val newFeature: String?,
    val publishTime: Long,
    val publishType: Int,
    val upgradeType: Int,
    val popTimes: Int,
    val popInterval: Long,
    val versionCode: Int,
    val versionName: String?,
    val apkMd5: String?,
    val apkUrl: String?,
    val fileSize: Long,
    val imageUrl: String?,
)
