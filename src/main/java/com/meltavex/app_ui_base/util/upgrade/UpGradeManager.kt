/*
 * Wraps the Bugly Beta upgrade SDK so callers can suspend until an upgrade check answers.
 * Construction starts a job that reads the channel from manifest meta-data, picks an app key by
 * package name, configures Beta and registers one inner listener for upgrade, state and download
 * events. fetchUpgradeInfo parks each caller's continuation in a shared list, waits for that job,
 * then asks Beta to check. The listener's onUpgrade resumes every parked continuation and empties
 * the list, while a ten-second timer fails any continuation still listed.
 */
package com.meltavex.app_ui_base.util.upgrade

import android.content.Context
import android.content.pm.PackageManager

import com.meltavex.app_ui_base.domain.model.UpgradeInfo
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.download.DownloadListener
import com.tencent.bugly.beta.download.DownloadTask
import com.tencent.bugly.beta.upgrade.UpgradeListener
import com.tencent.bugly.beta.upgrade.UpgradeStateListener

import timber.log.Timber

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class UpGradeManager(private val context: Context) {

    /**
     * Runs the init job on Dispatchers.IO, while the check and listener launches override it with
     * Dispatchers.Main.
     */
    private val mainScope = CoroutineScope(Dispatchers.IO)

    /**
     * Holds callers waiting for the next onUpgrade. An entry leaves when onUpgrade clears the list
     * or when its own timeout removes it, and the timeout relies on this to tell whether a result
     * already came.
     */
    internal val continuations = mutableListOf<Continuation<UpgradeInfo?>>()

    private val listener = InnerListener()

    /**
     * Starts at construction, so init runs once per instance. fetchUpgradeInfo joins it, so
     * checkUpgrade runs only after init has finished or failed.
     */
    private var initJob: Job = mainScope.launch {
        init()
    }

    private suspend fun init() {
        try {
            val pkgName = context.packageName
            Timber.tag("UpGradeManager").i("package name: $pkgName")
            // getApplicationInfo throws for an unknown package, and a null metaData makes
            // getString throw. Either lands in the catch below before any Beta setting is made.
            val bundle = context
                .packageManager
                .getApplicationInfo(pkgName, PackageManager.GET_META_DATA)
                .metaData
            val channel = bundle.getString("channel")
            // Any other package name gets a null key, which is still passed to Bugly.init.
            val key = when (pkgName) {
                "com.snowskunk.nas.client" -> "YOUR_CLIENT_BUGLY_APP_ID"
                "com.snowskunk.nas.server" -> "YOUR_SERVER_BUGLY_APP_ID"
                else -> null
            }
            Timber.tag("UpGradeManager").i("init bugly, key:$key, channel:$channel")
            Beta.autoInit = true
            Beta.autoDownloadOnWifi = true
            Beta.initDelay = 0L
            // Turns off automatic checks, leaving the check to fetchUpgradeInfo.
            Beta.autoCheckUpgrade = false
            Beta.upgradeListener = listener
            Beta.upgradeStateListener = listener
            Beta.downloadListener = listener
            Bugly.setAppChannel(context, channel)
            Bugly.init(context, key, false)
            // Keeps the init job alive 100 ms after Bugly.init, so any waiting fetch starts that
            // much later.
            delay(100L)
        } catch (e: Exception) {
            // Failures are only logged, and initJob still completes, so waiting fetches go ahead
            // with the check.
            Timber.tag("UpGradeManager").e(e, "初始化失败")
        }
    }

    /**
     * lets call upgrade
     */
    suspend fun fetchUpgradeInfo(): UpgradeInfo? {
        // Nothing resumes here. The result comes from InnerListener.onUpgrade or from the timeout
        // below, whichever reaches this continuation first.
        return suspendCoroutine { cont ->
            continuations.add(cont)
            mainScope.launch(Dispatchers.Main) {
                try {
                    initJob.join()
                    Timber.tag("UpGradeManager").i("获取升级信息")
                    Beta.checkUpgrade(true, true)
                    // If onUpgrade arrives within the 10000 ms, it has already cleared the list
                    // and the check below finds nothing. Otherwise the caller gets an exception.
                    delay(10000L)
                    // 10초후 타임아웃처리
                    if (continuations.contains(cont)) {
                        try {
                            // The empty catch absorbs a failing resume, such as one on an already
                            // resumed continuation.
                            cont.resumeWithException(Exception("请求超时"))
                        } catch (e: Exception) {
                        }
                        continuations.remove(cont)
                    }
                } catch (e: Exception) {
                    Timber.tag("UpGradeManager").e(e, "suspend 升级信息失败")
                }
            }
        }
    }

    /**
     * One object fills all three Beta listener roles, so every event reaches this manager's scope
     * and continuation list.
     */
    inner class InnerListener : UpgradeListener,
        UpgradeStateListener, DownloadListener {

        override fun onUpgrade(
            ret: Int,
            strategy: com.tencent.bugly.beta.UpgradeInfo?,
            isManual: Boolean,
            isSilence: Boolean
        ) {
            Timber.tag("UpGradeManager").i("收到更新策略: $strategy")
            mainScope.launch(Dispatchers.Main) {
                // A ret of -1 fails every waiting caller with the same exception. Any other ret
                // resumes each caller with the same mapped strategy.
                if (ret == -1) {
                    continuations.forEach {
                        try {
                            it.resumeWithException(java.lang.Exception("请求失败"))
                        } catch (e: Exception) {
                        }
                    }
                } else {
                    strategy.let { info ->
                        continuations.forEach {
                            // Copies the fourteen strategy fields one for one, in constructor
                            // order, into the app's own UpgradeInfo model.
                            try {
                                // No strategy (no newer version) answers null.
                                val upgradeInfo = if (info == null) null else UpgradeInfo(
                                    info.id,
                                    info.title,
                                    info.newFeature,
                                    info.publishTime,
                                    info.publishType,
                                    info.upgradeType,
                                    info.popTimes,
                                    info.popInterval,
                                    info.versionCode,
                                    info.versionName,
                                    info.apkMd5,
                                    info.apkUrl,
                                    info.fileSize,
                                    info.imageUrl
                                )

                                it.resume(upgradeInfo)
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
                // Clearing after resuming makes pending timeouts find their continuations gone and
                // skip. A later fetch then starts with an empty list.
                continuations.clear()
            }
        }

        /**
         * This and the remaining callbacks only log, so upgrade state and download progress never
         * reach callers.
         */
        override fun onUpgradeSuccess(flag: Boolean) {
            Timber.tag("UpGradeManager").i("onUpgradeSuccess: $flag")
        }

        override fun onUpgrading(flag: Boolean) {
            Timber.tag("UpGradeManager").i("onUpgrading: $flag")
        }

        override fun onDownloadCompleted(flag: Boolean) {
            Timber.tag("UpGradeManager").i("onDownloadCompleted: $flag")
        }

        override fun onUpgradeNoVersion(flag: Boolean) {
            Timber.tag("UpGradeManager").i("onUpgradeNoVersion: $flag")
        }

        override fun onUpgradeFailed(flag: Boolean) {
            Timber.tag("UpGradeManager").i("onUpgradeFailed: $flag")
        }

        override fun onReceive(task: DownloadTask?) {
            Timber.tag("UpGradeManager").i("download onReceive")
        }

        override fun onCompleted(task: DownloadTask?) {
            Timber.tag("UpGradeManager").i("download onCompleted")
        }

        override fun onFailed(task: DownloadTask?, code: Int, message: String?) {
            Timber.tag("UpGradeManager").i("download onFailed: $code, $message")
        }
    }
}
