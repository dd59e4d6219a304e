/*
 * Resolves the share root from a folder name kept in SharedPreferences and builds fixed subfolders
 * beneath it, creating each one if it is missing. Every directory getter calls invoke again, so a
 * changed preference takes effect on the next call rather than being cached.
 */
package com.telvevel.server_base.domain.user_case.file

import android.content.Context
import android.content.SharedPreferences
import com.telvevel.base.util.file.getStorageDir
import java.io.File

class GetShareRootUseCase(
    private val context: Context,
    private val sp: SharedPreferences
) {
    operator fun invoke(): String {
        // Falls back to "/" when getStorageDir returns null, so the subfolders would then sit
        // directly under the filesystem root.
        return context.getStorageDir(getRootDirName())?.absolutePath ?: "/"
    }

    fun getRootDirName(): String {
        return sp.getString("KEY_ROOT_SHARE", "0nas_share") ?: "0nas_share"
    }

    /**
     * 获取头像保存文件夹
     */
    fun getAvatarDir(): File {
        return File(invoke() + "/common_avatar").also { if (!it.exists()) it.mkdirs() }
    }

    /**
     * 获取缩略图保存文件夹
     */
    fun getThumbnailDir(): File {
        return File(invoke() + "/entity/common_thumbnail").also { if (!it.exists()) it.mkdirs() }
    }

    fun getDirByMimeType(mimeType: String?): File {
        // A null mime type uses the folder name file, and the mime string is used as a path, so
        // image/png gives the nested entity/image/png.
        return File(invoke() + "/entity/${mimeType ?: "file"}").also { if (!it.exists()) it.mkdirs() }
    }

    /**
     * 保存配置文件的路径
     */
    fun getConfigDir(): File {
        return File(invoke() + "/.config").also { if (!it.exists()) it.mkdirs() }

    }
}
