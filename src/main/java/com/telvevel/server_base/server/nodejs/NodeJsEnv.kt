/*
 * Runs an embedded Node.js runtime on an IO coroutine. On start it creates a node folder in the
 * app cache and copies the bundled node assets into it when the saved config.json is missing,
 * unreadable or outranked by the app version. It then writes config.json with this device's IP,
 * HTTP port, id, token, version and name, and launches main.js through the native library. The
 * version written into that config.json is what the next start compares against. stop cancels the
 * running work.
 */
package com.telvevel.server_base.server.nodejs

import android.content.Context
import android.content.res.AssetManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.telvevel.nodejs.NativeLib
import com.telvevel.server_base.domain.user_case.device.GetDeviceInfoUseCase
import com.telvevel.server_base.domain.user_case.file.GetShareRootUseCase
import com.telvevel.server_base.server.port.PortDispatcher
import com.telvevel.server_base.server.webDav.extra.Dynamic
import timber.log.Timber
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import com.blankj.utilcode.util.NetworkUtils

class NodeJsEnv(
    private val context: Context,
    private val getShareRootUseCase: GetShareRootUseCase,
    private val portDispatcher: PortDispatcher,
    private val getDeviceInfoUseCase: GetDeviceInfoUseCase,
    private val gson: Gson
) {
    /**
     * Blocks a second launch; it is set before the coroutine runs and cleared on failure or by
     * stop.
     */
    private var isEnvStart = false
    /**
     * Scope for the launch; stop cancels only its children, so the scope stays usable for a later
     * start.
     */
    private val mainScope = CoroutineScope(Dispatchers.IO)
    private var currentIp = ""
    private val nodeDir: File by lazy {
        File(context.cacheDir.absolutePath + "/node")
    }
    private val configFile: File by lazy {
        File(nodeDir, "config.json")
    }
    /**
     * Set on every start call, even one that returns early, and read by writeDeviceConfig; an
     * empty value skips the config write.
     */
    private var nasId = ""
    private var nasToken = ""
    /**
     * Holds the last config text written, so identical content is not rewritten; it starts empty,
     * so the first full write always happens.
     */
    private var configContent = ""

    /**
     * 根据config文件的内容和当前版本号，判断是否需要更新配置文件
     */
    private fun checkOverrideFlag(): Boolean {
        val info =
            context.packageManager.getPackageInfo(context.packageName, 0)
        val currentVersion = info.versionName
        Timber.tag("NODE_JS_ENV").i("configFile:${configFile.absolutePath}")

        // With no saved config the assets have not been copied yet, so they must be copied.
        if (!configFile.exists())
            return true
        return try {
            InputStreamReader(FileInputStream(configFile)).use { reader ->
                val content = reader.readText()
                val type = object : TypeToken<Map<String, String>>() {}.type
                // Strips V, drops everything after the first dash and splits on dots, e.g.
                // V1.3.0-beta gives [1, 3, 0].
                val fileVersion = gson.fromJson<Map<String, String>>(content, type)["version"]
                    ?.replace("V", "")?.split("-")
                    ?.firstOrNull()?.split(".")
                val formatCurVersion = currentVersion?.replace("V", "")?.split("-")?.firstOrNull()?.split(".")

                // A config without a version, or a package without a version name, forces a fresh
                // copy.
                if (fileVersion == null || formatCurVersion == null) {
                    return@use true
                }

                // True if the current part is larger than the file's part at any index; e.g.
                // current [1, 3, 0] against file [1, 2, 5] is true at index 1, and equal versions
                // give false.
                val result =
                    (0..(max(formatCurVersion.size, fileVersion.size) - 1).coerceIn(0, null)).any {
                        with(Dynamic) {
                            formatCurVersion.getOrNull(it).toIntDefault(-1) >
                                    fileVersion.getOrNull(it).toIntDefault(-2)
                        }
                    }
                Timber.tag("NODE_JS_ENV").i("fileVersion:${fileVersion}, currentVersion:${formatCurVersion}, result:$result")
                result
            }
        } catch (e: Exception) {
            Timber.tag("NODE_JS_ENV").e(e, "read config error")
            true
        }
    }

    private fun copyFileOrDir(parentFile: File, path: String) {
        val assetManager: AssetManager = context.assets
        // A null listing ends the copy for this path without an error.
        val assets = assetManager.list(path)
            ?: return
        val file = File(parentFile, path)
        // AssetManager lists nothing for a plain file, so an empty listing is copied byte for
        // byte.
        if (assets.isEmpty()) {
            // If it's a file, it won't have any assets "inside" it.
            assetManager.open(path).use { ins ->
                FileOutputStream(file).use { ins.copyTo(it) }
            }
        } else {
            if (!file.exists()) {
                file.mkdirs()
            }
            for (asset in assets) {
                // Children keep the full asset path, so the copied tree mirrors the asset tree
                // under parentFile.
                copyFileOrDir(parentFile, "$path/$asset")
            }
        }
    }

    private fun writeSourceJsFile(nodeDir: File) {
        // The asset folder is named node and goes into nodeDir's parent, the cache directory, so
        // it lands exactly in nodeDir.
        val targetDir = nodeDir.parentFile!!

        copyFileOrDir(targetDir, "node")
    }

    /**
     * The credentials are stored before the guard, so a repeat call while running only changes
     * what the next writeDeviceConfig writes.
     */
    fun start(nasId: String, nasToken: String) {
        this.nasId = nasId
        this.nasToken = nasToken
        if (isEnvStart) return
        isEnvStart = true
        mainScope.launch(Dispatchers.IO) {
            try {
                nodeDir.mkdirs()
                // Assets are copied first so that writeDeviceConfig writes config.json last, over
                // any copy of that file.
                if (checkOverrideFlag()) {
                    writeSourceJsFile(nodeDir)
                    Timber.tag("NODE_JS_ENV").i("写入新的配置和js文件: ${nodeDir.absolutePath}")
                }
                writeDeviceConfig()
                Timber.tag("NODE_JS_ENV").i("start node js env")
                // Arguments follow the node command line: the program name, then the script path.
                val res =
                    NativeLib.startNodeWithArguments(
                        arrayOf(
                            "node",
                            "${nodeDir.absolutePath}/main.js"
                        )
                    )
                Timber.tag("NODE_JS_ENV").i("node js env: $res")
            } catch (e: Exception) {
                Timber.tag("NODE_JS_ENV").e(e, "init node js env failed")
                // Clearing the flag lets a later start try again.
                isEnvStart = false
            }
        }
    }

    fun stop() {
        // Clearing the flag first lets the next start launch a new run.
        isEnvStart = false
        mainScope.coroutineContext.cancelChildren()
    }

    suspend fun writeDeviceConfig() {
        // Without both an id and a token, no config is written.
        val id = nasId.takeIf { it.isNotEmpty() } ?: return
        val token = nasToken.takeIf { it.isNotEmpty() } ?: return
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val version = packageInfo.versionName
        val ip = NetworkUtils.getIPAddress(true)
        val port = portDispatcher.getUsedPort(PortDispatcher.HTTP_PORT)

        // A null device name becomes the text null inside the quotes of the name field.
        val remote = getDeviceInfoUseCase()

        // Same path as the configFile property, from which checkOverrideFlag reads this version
        // back.
        val configFile = File(nodeDir, "config.json")

        // Escape the device name so it cannot break the JSON document
        val content = """
                        {
                          "port": $port,
                          "host": "$ip",
                          "nasId": "$id",
                          "token": "$token",
                          "version": "$version",
                          "name": "${remote.name?.replace("\\", "\\\\")?.replace("\"", "\\\"")}"
                        }
                    """.trimIndent()
        // Unchanged content skips the write; e.g. a second call with the same IP, port and name
        // returns here.
        if (content == configContent) return
        configContent = content
        Timber.tag("NODE_JS_ENV").i("重新写入配置: $content")
        // FileOutputStream truncates the old file, so it ends up holding exactly configContent.
        OutputStreamWriter(FileOutputStream(configFile)).use {
            it.write(configContent)
        }
    }
}
