package com.telvevel.server_base.model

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
