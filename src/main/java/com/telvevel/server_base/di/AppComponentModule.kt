package com.telvevel.server_base.di

import android.content.Context
import android.content.SharedPreferences
import androidx.room.Room
import com.google.gson.Gson
import com.telvevel.server_base.data.data_source.AppDataBase
import com.telvevel.server_base.domain.user_case.device.GetDeviceIdentityUseCase
import com.telvevel.server_base.server.port.PortDispatcher
import com.telvevel.server_base.data.data_source.merge.MIGRATION_4_5
import com.telvevel.server_base.data.data_source.merge.MIGRATION_5_6
import com.telvevel.server_base.server.http.auth.NasJWT
import com.telvevel.server_base.util.GsonSerializer
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.features.json.JsonFeature
import javax.inject.Singleton
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * The server's singletons. app/di's AppComponent calls these methods and keeps one result each.
 */
@Module
@InstallIn(SingletonComponent::class)
class AppComponentModule {

    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): AppDataBase {
        return Room.databaseBuilder(context, AppDataBase::class.java, "nas_server.db")
            .addMigrations(MIGRATION_4_5, MIGRATION_5_6)
            .build()
    }

    /**
     * Coil's image requests pass through it (base AppDelegate). The server app loads its own files
     * and public images and holds no user token, so requests go on as they are.
     */
    @Provides
    @Singleton
    fun provideTokenInterceptor(): Interceptor = Interceptor { chain -> chain.proceed(chain.request()) }

    @Provides
    @Singleton
    fun provideOkHttpClient(): OkHttpClient = OkHttpClient.Builder().build()

    /** The servers' ports, the device identity and the NAS name. */
    @Provides
    @Singleton
    fun providePortDispatcher(getDeviceIdentityUseCase: GetDeviceIdentityUseCase, sp: SharedPreferences): PortDispatcher {
        return PortDispatcher(getDeviceIdentityUseCase, sp)
    }

    /** JSON bodies are read and written with the app's Gson. */
    @Provides
    @Singleton
    fun provideHttpClient(gson: Gson): HttpClient {
        return HttpClient(CIO) {
            install(JsonFeature) {
                serializer = GsonSerializer(gson)
            }
        }
    }

    /** Signs and checks the HTTP API's tokens. */
    @Provides
    @Singleton
    fun provideJwt(@ApplicationContext context: Context, sp: SharedPreferences, gson: Gson): NasJWT {
        return NasJWT(context, sp, gson)
    }
}
