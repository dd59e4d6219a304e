/*
 * Computes a file's path relative to the share root, always with one leading slash, and tests
 * whether a path's first folder is common_share.
 */
package com.telvevel.server_base.domain.user_case.file

import java.io.File

class GetFilePathUseCase(
    private val getShareRootUseCase: GetShareRootUseCase
) {
    fun getRelativePath(file: File): String {
        return "/${
            file.absolutePath.replaceFirst(
                getShareRootUseCase(),
                "",
                false
            ).trimStart('/')
        }"
    }

    /**
     * 确认共享文件夹下全局可见文件夹下的文件
     * 第一个文件夹名为 common_share
     */
    fun isCommonShareSpace(path: String): Boolean {
        // The leading slash is optional, so both common_share/x and /common_share/x match.
        return path.removePrefix("/").split("/").getOrNull(0) == "common_share"
    }
}
