/*
 * Binds each repository interface to its implementation in the Hilt singleton component. Each
 * provider returns the injected implementation unchanged, so Dagger must be able to supply every
 * implementation argument itself. The providers carry no scope annotation, so a fresh instance is
 * supplied per injection unless the implementation class is scoped.
 */
package com.telvevel.server_base.di

import com.telvevel.server_base.data.repository.AlbumRepositoryImpl
import com.telvevel.server_base.data.repository.AuthRepositoryImpl
import com.telvevel.server_base.data.repository.FileRepositoryImpl
import com.telvevel.server_base.data.repository.MediaRepositoryImpl
import com.telvevel.server_base.data.repository.UserRepositoryImpl
import com.telvevel.server_base.data.repository.UserStoreRepositoryImpl
import com.telvevel.server_base.domain.repository.AlbumRepository
import com.telvevel.server_base.domain.repository.AuthRepository
import com.telvevel.server_base.domain.repository.FileRepository
import com.telvevel.server_base.domain.repository.MediaRepository
import com.telvevel.server_base.domain.repository.UserRepository
import com.telvevel.server_base.domain.repository.UserStoreRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
class RepositoryModule {

    /**
     * Returning the parameter as its interface type is what lets callers inject FileRepository
     * instead of the concrete class.
     */
    @Provides
    fun provideFileRepository(impl: FileRepositoryImpl): FileRepository {
        return impl
    }

    @Provides
    fun provideAlbumRepository(impl: AlbumRepositoryImpl): AlbumRepository {
        return impl
    }

    /**
     * The MediaRepositoryImpl argument needs an AppDataBase from the graph, because its
     * constructor takes one.
     */
    @Provides
    fun provideMediaRepository(impl: MediaRepositoryImpl): MediaRepository {
        return impl
    }

    @Provides
    fun provideAuthRepository(impl: AuthRepositoryImpl): AuthRepository {
        return impl
    }

    @Provides
    fun provideUserRepository(impl: UserRepositoryImpl): UserRepository {
        return impl
    }

    @Provides
    fun provideUserStoreRepository(impl: UserStoreRepositoryImpl): UserStoreRepository {
        return impl
    }

}
