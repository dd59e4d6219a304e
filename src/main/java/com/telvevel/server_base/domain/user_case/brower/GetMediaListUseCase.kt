/*
 * Returns a user's media for one space, either as year or month groups or as a paged flat list,
 * depending on the type code. Both paths send repository records through GetFileEntityUseCase,
 * drop any record it cannot map, and log the elapsed time.
 */
package com.telvevel.server_base.domain.user_case.brower

import android.os.SystemClock
import com.telvevel.protocol.model.response.GroupType
import com.telvevel.protocol.model.response.GroupedRemoteFileData
import com.telvevel.server_base.domain.repository.MediaRepository
import com.telvevel.server_base.domain.user_case.file.entity.GetFileEntityUseCase
import timber.log.Timber

class GetMediaListUseCase(
    private val getFileEntityUseCase: GetFileEntityUseCase,
    private val mediaRepository: MediaRepository
) {
    /**
     * 获取文件列表，支持按相册筛选和按年/月聚合
     * @param user 用户
     * @param space 空间，为空时使用 "share_" + user
     * @param albumId 相册ID
     * @param type 分组类型
     * @param page 页码
     * @param pageSize 每页数量
     */
    suspend operator fun invoke(
        user: String,
        space: String?,
        albumId: Long?,
        type: Int,
        page: Int,
        pageSize: Int
    ): List<Any> {
        val spaceName = space ?: "share_$user"
        // Uptime at entry, which both branches subtract from to log how long the call took.
        val start = SystemClock.uptimeMillis()
        Timber.tag("GetMediaListUseCase").i("获取列表参数 -> user:$user, space:$space, albumId:$albumId, type:$type, page:$page, pageSize:$pageSize")

        // An unknown type code gives null here and falls through to the flat-list branch.
        val groupType = GroupType.values().find { it.value == type }
        return when (groupType) {
            // getMediaGroup is passed 1 for MONTH and 0 for YEAR as its last argument.
            GroupType.YEAR, GroupType.MONTH -> {
                // 按年/月分组
                val groups = mediaRepository.getMediaGroup(user, "/$spaceName", albumId, if (groupType == GroupType.MONTH) 1 else 0)
                Timber.tag("GetMediaListUseCase").i("按年/月分组(album:$albumId): ${groups.joinToString { "{date:${it.formatDate},count:${it.itemCount}}" }}")
                // Each group is represented only by its mapped catalog entity, and groups whose
                // catalog does not map are left out.
                groups.mapNotNull { group ->
                    val firstEntity = getFileEntityUseCase.map(group.catalog) ?: return@mapNotNull null
                    // Each dash-separated part of formatCreateTime fills year, month and day in
                    // order. A part that is missing or not numeric falls back to the entity's own
                    // value, so a two-part string takes its day from firstEntity.day.
                    val parts = group.catalog.formatCreateTime.split("-")
                    val y = parts.getOrNull(0)?.toIntOrNull() ?: firstEntity.year
                    val m = parts.getOrNull(1)?.toIntOrNull() ?: firstEntity.month
                    val d = parts.getOrNull(2)?.toIntOrNull() ?: firstEntity.day
                    GroupedRemoteFileData(
                        y, m, d,
                        group.albumId, group.itemCount,
                        listOf(firstEntity)
                    )
                }.apply {
                    Timber.tag("GetMediaListUseCase").i("time = ${SystemClock.uptimeMillis() - start}, size: ${this.size}")
                }
            }
            else -> {
                // The offset is page * pageSize, so page 0 starts at offset 0, and page 2 with
                // pageSize 50 starts at offset 100.
                val list = mediaRepository.getMediaList(user, "/$spaceName", albumId, page * pageSize, pageSize)
                list.mapNotNull { media ->
                    getFileEntityUseCase.map(media)
                }.apply {
                    Timber.tag("GetMediaListUseCase").i("time = ${SystemClock.uptimeMillis() - start}, size: ${this.size}")
                }
            }
        }
    }
}
