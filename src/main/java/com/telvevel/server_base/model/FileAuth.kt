package com.telvevel.server_base.model

/**
 * Access to a path; DirAuth stores the constant name.
 */
enum class FileAuth { NO_ACCESS, READ, WRITE }

/**
 * Only WRITE counts as writable; READ stays read-only.
 */
val FileAuth.isReadOnly
    get() = this == FileAuth.READ

val FileAuth.isWritable
    get() = this == FileAuth.WRITE

/**
 * Any access other than NO_ACCESS allows reading, WRITE included.
 */
val FileAuth.isReadable
    get() = this != FileAuth.NO_ACCESS
