package com.telvevel.server_base.model

/**
 * 文件目录
 */
class FileRecord(
    /** 媒体信息 */
    val catalog: FileCatalog,
    /** 文件信息 */
    val entity: FileEntity
)
