package com.telvevel.server_base.domain.user_case.remote

import android.content.Context
import com.google.gson.Gson
import com.telvevel.server_base.domain.repository.FileRepository
import com.telvevel.server_base.model.FileCatalogReport
import com.telvevel.server_base.server.port.PortDispatcher
import io.ktor.client.HttpClient

/**
 * Reports the file records that carry report_mark to the cloud with the device's token, then
 * clears their mark. Does nothing before the device has a token.
 */
class ReportUseCase(
    private val context: Context,
    private val fileRepository: FileRepository,
    private val client: HttpClient,
    private val portDispatcher: PortDispatcher,
    private val gson: Gson
) {
    suspend operator fun invoke() {
        val token = context.cloudSp().getString(RemoteServerUseCase.KEY_DEVICE_REMOTE_TOKEN, null) ?: return
        val records = fileRepository.getAllFileRecordWithReport().filter { it.reportMark != 0 }
        if (records.isEmpty()) return
        client.cloudPost("/file/report", mapOf("records" to records), token)
        fileRepository.updateReportStatus(*records.map { FileCatalogReport(it.path, 0) }.toTypedArray())
    }
}
