/*
 * Writes three images for bob with set local creation times, two in one month and one in the month
 * before. It then checks how GetMediaListUseCase groups them by month and by year, and how it
 * pages the ungrouped list.
 */
package com.telvevel.server_base.domain.user_case.brower

import android.app.Application
import com.telvevel.protocol.model.response.GroupType
import com.telvevel.protocol.model.response.GroupedRemoteFileData
import com.telvevel.protocol.model.response.RemoteFile
import com.telvevel.server_base.domain.user_case.Nas
import com.telvevel.server_base.domain.user_case.png
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GetMediaListUseCaseTest {

    @Test
    fun groupedAndPaged() = runBlocking {
        val nas = Nas().signUp()
        val jan = 1_704_153_600_000L // 2024-01-02 UTC
        val feb = 1_706_832_000_000L // 2024-02-02 UTC
        // Widths 10, 11 and 12 give each file different bytes. Each is written through nas.write
        // with no md5 passed.
        listOf(jan, feb, feb + 3_600_000).forEachIndexed { i, time ->
            val image = png(10 + i, 10)
            nas.write("bob", "/share_bob/$i.png", inputMd5 = null, localCreateTime = time) { writeBytes(image) }
        }
        val media = GetMediaListUseCase(nas.entity(), nas.mediaRepo)
        val months = media("bob", null, null, GroupType.MONTH.value, 0, 10).map { it as GroupedRemoteFileData }
        // Months come newest first: the month holding two files, then the month holding one.
        assertEquals(listOf(2024 to 2, 2024 to 1), months.map { it.year to it.month })
        assertEquals(listOf(2, 1), months.map { it.count })
        assertEquals(listOf(3), media("bob", null, null, GroupType.YEAR.value, 0, 10).map { (it as GroupedRemoteFileData).count })
        // Group type 0 returns plain RemoteFile items. With a page size of 2, pages 0, 1 and 2
        // hold 2, 1 and 0 files, and the set size shows no file appears on two pages.
        val pages = (0..2).map { page -> media("bob", null, null, 0, page, 2).map { (it as RemoteFile).path } }
        assertEquals(listOf(2, 1, 0), pages.map { it.size })
        assertEquals(3, pages.flatten().toSet().size)
    }
}
