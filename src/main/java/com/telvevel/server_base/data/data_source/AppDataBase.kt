/*
 * Declares the Room database over six entity tables and the seven DAO accessors that reach them.
 */
package com.telvevel.server_base.data.data_source

import androidx.room.Database
import androidx.room.RoomDatabase
import com.telvevel.protocol.model.StoreUser
import com.telvevel.server_base.model.Album
import com.telvevel.server_base.model.AlbumFileCrossRef
import com.telvevel.server_base.model.DirAuth
import com.telvevel.server_base.model.FileCatalog
import com.telvevel.server_base.model.FileEntity

/**
 * Room finds its implementation as AppDataBase_Impl in this package. Versions 5 and 6 come with
 * the migrations in merge/.
 */
@Database(
    entities = [StoreUser::class, Album::class, AlbumFileCrossRef::class, FileEntity::class, FileCatalog::class, DirAuth::class],
    version = 6
)
/**
 * Version 6 here and the version that AppDataBase_Impl gives its RoomOpenHelper delegate must
 * agree.
 */
abstract class AppDataBase : RoomDatabase() {
    /**
     * Each accessor returns one cached DAO per database instance, built on its first call.
     */
    abstract fun userDao(): UserDao

    abstract fun userStoreDao(): UserStoreDao

    abstract fun albumDao(): AlbumDao

    abstract fun mediaDao(): MediaDao

    abstract fun authDao(): AuthDao

    abstract fun fileEntityDao(): FileEntityDao

    abstract fun fileCatalogDao(): FileCatalogDao
}
