/*
 * Decides which FileAuth level a user gets on a path under shared storage. invoke first requires
 * the app's storage permission, then turns the path into a normalized path relative to the share
 * root. It then checks rules in a fixed order: avatars, thumbnails, admins, the root, the common
 * share space, the user's own share_ space, and finally the stored grants in pathsManager.auth.
 * The first rule that matches returns, so earlier rules override later ones.
 */
package com.telvevel.server_base.domain.user_case.file.permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import timber.log.Timber
import com.telvevel.server_base.domain.model.UseCaseException
import com.telvevel.server_base.domain.user_case.file.GetShareRootUseCase
import com.telvevel.server_base.model.DirAuth
import com.telvevel.server_base.model.FileAuth
import com.telvevel.server_base.server.PathsManager

class FilePermissionUseCase(
    private val context: Context,
    private val pathsManager: PathsManager,
    private val getShareRootUseCase: GetShareRootUseCase,
) {
    // A fresh tagged logger is obtained for every message
    private val logger get() = Timber.tag("FilePermissionUseCase")

    /**
     * Strips the share root prefix and normalizes the rest, so with a share root of /root,
     * /root/share_bob/a/../b/ becomes /share_bob/b; paths outside the root are normalized as
     * given.
     */
    private fun getRelativePath(path: String): String {
        var relativePath =
            if (path.startsWith(pathsManager.shareRootPath)) {
                path.substring(
                    pathsManager.shareRootPath.length
                )
            } else {
                path
            }
        relativePath = normalizeSegments(relativePath)
        relativePath = if (relativePath.startsWith("/")) relativePath else "/$relativePath"
        relativePath =
            if (relativePath == "/" || !relativePath.endsWith("/")) {
                relativePath
            } else {
                relativePath.substring(
                    0, relativePath.lastIndex
                )
            }
        return relativePath
    }

    /**
     * Drops empty and . segments and lets .. remove the previous segment, never climbing above /;
     * an empty or all-dot path yields /.
     */
    private fun normalizeSegments(path: String): String {
        val segments = ArrayDeque<String>()
        for (segment in path.split("/")) {
            when (segment) {
                "", "." -> Unit
                ".." -> segments.removeLastOrNull()
                else -> segments.addLast(segment)
            }
        }
        return segments.joinToString("/", prefix = "/")
    }

    /**
     * base goes through the same normalization; a match is either equality or a child path, so /a
     * covers /a/b but not /ab, and a base of / covers everything.
     */
    private fun isWithin(path: String, base: String): Boolean {
        val normalizedBase = getRelativePath(base)
        return normalizedBase == "/" || path == normalizedBase || path.startsWith("$normalizedBase/")
    }

    /**
     * Returns the name after share_ in the first segment, so /share_bob/x gives bob; returns null
     * when that segment lacks the prefix.
     */
    private fun getSpaceOwner(path: String): String? {
        return path.let {
            if (it.startsWith("/")) it.substring(1) else it
        }.split("/")
            .getOrNull(0)
            ?.let {
                if (it.startsWith("share_")) {
                    it
                } else {
                    null
                }
            }?.substring(6)
    }

    private fun isCommonShareSpace(path: String): Boolean {
        return path.let {
            if (it.startsWith("/")) it.substring(1) else it
        }.split("/")
            .getOrNull(0) == "common_share"
    }

    operator fun invoke(path: String, user: String): FileAuth {
        // From API 30 all-files access is required; earlier versions check the
        // WRITE_EXTERNAL_STORAGE runtime grant.
        val havePermission = if (Build.VERSION.SDK_INT >= 30) {
            Environment.isExternalStorageManager()
        } else {
            context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }
        if (!havePermission) throw UseCaseException("")
        val isAdmin = pathsManager.isAdmin(user)
        val relativePath = getRelativePath(path)

        if (relativePath.trimStart('/').startsWith("common_avatar")) {
            logger.d("$user, $path")
            return FileAuth.READ
        }

        if (relativePath.trimStart('/').startsWith("common_thumbnail")) {
            // Skip the "/common_thumbnail" prefix
            val file = relativePath.substring(17).trim('/')
            // The first segment under the thumbnail directory names the owner, so
            // /common_thumbnail/bob/x.jpg is readable only by bob and admins.
            val thumbnailOwner = file.split("/").firstOrNull()
            return if (isAdmin || user == thumbnailOwner) {
                logger.d("$user, $thumbnailOwner, $path):缩略图仅自己可读")
                return FileAuth.READ
            } else {
                logger.d("$user, $thumbnailOwner, $path):缩略图不可读")
                FileAuth.NO_ACCESS
            }
        }

        if (isAdmin) {
            logger.d("$user, $path")
            return FileAuth.WRITE
        }

        if (relativePath == "/") {
            logger.d("$user, $path")
            return FileAuth.READ
        }

        if (isCommonShareSpace(relativePath)) {
            logger.d("$user, $path):共享空间可读可写")
            return FileAuth.WRITE
        }
        // A user can only read the top of their own space, /share_user, but can write anything
        // inside it.
        if (user == getSpaceOwner(relativePath)) {
            if (relativePath == "/share_$user") {
                logger.d("$user, $path):空间所有者可读")
                return FileAuth.READ
            } else {
                logger.d("$user, $path):空间所有者可写")
                return FileAuth.WRITE
            }
        }
        // Among the user's stored grants that cover this path, the one with the longest
        // relativePath wins, so a grant on /a/b overrides one on /a; its auth string must name a
        // FileAuth constant or valueOf throws.
        pathsManager.auth.value.filter {
            it.user == user && isWithin(relativePath, it.relativePath)
        }.sortedBy { it.relativePath.length }.lastOrNull()?.auth?.let {
            return FileAuth.valueOf(it)
        }
        logger.d("$user, $path")
        return FileAuth.NO_ACCESS
    }
}
