/*
 * Resolves a stable device identifier: the system ANDROID_ID when it can be used, otherwise a JSON
 * value cached in SharedPreferences, then config.json in the shared config directory, and finally
 * a new random UUID. JSON read from the file or newly generated is written back to
 * SharedPreferences, so later calls stop at the cache. A new UUID is also saved to the file. When
 * ANDROID_ID can be used, the chain stops there and nothing is stored.
 */
package com.telvevel.server_base.domain.user_case.device

import android.content.SharedPreferences
import android.provider.Settings

import androidx.core.content.edit

import com.google.gson.Gson
import com.telvevel.server_base.domain.user_case.file.GetShareRootUseCase
import com.telvevel.server_base.model.DeviceIdentifyInfo

import timber.log.Timber

import java.io.File
import java.util.UUID

import util.AppContextHolder

/**
 * 获取设备唯一标识
 */
class GetDeviceIdentityUseCase(
    private val sp: SharedPreferences,
    private val getShareRootUseCase: GetShareRootUseCase,
    private val gson: Gson
) {
    operator fun invoke(): DeviceIdentifyInfo {
        val androidID = Settings.Secure.getString(
            AppContextHolder.get().contentResolver,
            Settings.Secure.ANDROID_ID
        )

        // This one ANDROID_ID value is turned into an empty key, which sends the lookup down the
        // fallback chain just as a null ID does.
        val key = if ("9774d56d682e549c" == androidID) {
            ""
        } else {
            androidID ?: ""
        }

        // The if gives null for an empty key, so the elvis chain tries the preference, then the
        // file, then generation, and stops at the first non-null result.
        return if (key.isNotEmpty()) {
            DeviceIdentifyInfo(key)
        } else {
            null
        } ?: getFromSp()
        ?: getFromFile()
        ?: generateIdentity()
    }

    /**
     * 生成设备唯一标识
     */
    private fun generateIdentity(): DeviceIdentifyInfo {
        val configDir = getShareRootUseCase.getConfigDir()
        val file = File(configDir, CONFIG_FILE_NAME)
        if (!file.exists()) {
            file.createNewFile()
        }
        val identity = DeviceIdentifyInfo(
            identity = UUID.randomUUID().toString()
        )
        val string = gson.toJson(identity)
        // Existing contents of config.json are overwritten, and the same JSON string goes to both
        // the file and the preference, so both later readers parse the same data.
        file.outputStream().use {
            it.write(string.toByteArray())
        }
        sp.edit {
            putString("KEY_DEVICE_IDENTITY", string)
        }
        Timber.tag(GetDeviceIdentityUseCase::class.java.name)
            .d("identity create in file: ${file.absolutePath} ${identity.identity}")
        return identity
    }

    private fun getFromFile(): DeviceIdentifyInfo? {
        val configDir = getShareRootUseCase.getConfigDir()
        val file = File(configDir, CONFIG_FILE_NAME)
        if (!file.exists()) {
            return null
        }
        // An empty file makes fromJson return null, so reading identity throws. That error and
        // malformed JSON are both caught and give null, which lets invoke go on to generate a new
        // identity.
        return try {
            val readText = file.inputStream().use { String(it.readBytes()) }
            val fromJson = gson.fromJson(readText, DeviceIdentifyInfo::class.java)
            val identity = fromJson.identity
            // Copies the raw file text into the preference, so the next invoke is answered by
            // getFromSp.
            sp.edit {
                putString("KEY_DEVICE_IDENTITY", readText)
            }
            Timber.tag(GetDeviceIdentityUseCase::class.java.name)
                .d("identity get in file: ${file.absolutePath} $identity")
            fromJson

        } catch (e: Exception) {
            null
        }
    }


    private fun getFromSp(): DeviceIdentifyInfo? {
        val string = sp.getString("KEY_DEVICE_IDENTITY", null) ?: return null
        Timber.tag(GetDeviceIdentityUseCase::class.java.name)
            .d("identity get in sp: $string")
        return try {
            // Cached JSON that cannot be parsed gives null, and the file is checked next. The bad
            // preference value stays in place.
            gson.fromJson(string, DeviceIdentifyInfo::class.java)
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        const val CONFIG_FILE_NAME = "config.json"
    }
}
