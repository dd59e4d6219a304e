/*
 * Builds one wiring of repositories and use cases over a single database inside the Robolectric
 * application, so every use case a test calls sees the same rows, preferences and ports.
 * Properties are set up top to bottom, so each one may only use those above it: ports needs
 * shareRoot and sp, paths needs ports through userStore, and login and write need both. Members
 * written as functions return a new use case on each call, but always over the same db, sp and
 * ports. The init block comes after all the properties and grants storage access. signUp, put and
 * album, together with the top-level md5, png and failure helpers, shorten the steps the tests
 * repeat.
 */
package com.telvevel.server_base.domain.user_case

import android.app.AppOpsManager
import android.app.Application
import android.content.Context
import android.os.Environment
import android.os.Process
import android.os.storage.StorageManager
import com.google.gson.Gson
import com.telvevel.protocol.model.response.LoginParam
import com.telvevel.server_base.data.repository.*
import com.telvevel.server_base.di.AppComponentModule
import com.telvevel.server_base.domain.model.UseCaseException
import com.telvevel.server_base.domain.user_case.album.*
import com.telvevel.server_base.domain.user_case.device.*
import com.telvevel.server_base.domain.user_case.file.*
import com.telvevel.server_base.domain.user_case.file.entity.GetFileEntityUseCase
import com.telvevel.server_base.domain.user_case.file.media.*
import com.telvevel.server_base.domain.user_case.file.operation.*
import com.telvevel.server_base.domain.user_case.file.permission.*
import com.telvevel.server_base.domain.user_case.location.GetLocationInfoUseCase
import com.telvevel.server_base.domain.user_case.user.*
import com.telvevel.server_base.server.PathsManager
import com.telvevel.server_base.server.http.auth.NasJWT
import com.telvevel.server_base.server.port.PortDispatcher
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.StorageVolumeBuilder

/** The use cases built as app/di/AppComponent builds them, over the database of AppComponentModule. */
class Nas {
    val context: Application = RuntimeEnvironment.getApplication()
    /**
     * One preferences file is handed to the device identity, the port dispatcher, device info and
     * the JWT signer, so a value written by one of them is what the others read.
     */
    val sp = context.getSharedPreferences("app", Context.MODE_PRIVATE)!!
    val gson = Gson()
    /**
     * All six repositories below wrap this one database, so a row written by one use case is
     * visible to every other; RemoteServerUseCaseTest closes it after each test.
     */
    val db = AppComponentModule().provideDatabase(context)
    val userRepo = UserRepositoryImpl(db)
    val userStoreRepo = UserStoreRepositoryImpl(db)
    val fileRepo = FileRepositoryImpl(db)
    val albumRepo = AlbumRepositoryImpl(db)
    val authRepo = AuthRepositoryImpl(db)
    val mediaRepo = MediaRepositoryImpl(db)

    /**
     * A function, so each caller gets its own GetShareRootUseCase, always over the same context
     * and preferences.
     */
    fun shareRoot() = GetShareRootUseCase(context, sp)
    /**
     * Built once and shared: deviceIdentity and the ports it holds are the values that deviceInfo
     * and the remote tests compare against.
     */
    val ports = PortDispatcher(GetDeviceIdentityUseCase(sp, shareRoot(), gson), sp)
    fun userStore() = GetUserStoreUseCase(userRepo, userStoreRepo, ports, shareRoot())
    /**
     * A single instance, because FilePermissionUseCaseTest reads its auth list after adding a
     * grant and needs to see the same object the permission checks use.
     */
    val paths = PathsManager(shareRoot(), userStore(), GetAuthUseCase(authRepo))
    fun permission() = FilePermissionUseCase(context, paths, shareRoot())
    fun filePath() = GetFilePathUseCase(shareRoot())
    fun entity() = GetFileEntityUseCase(fileRepo, ports)
    fun mkdir() = MkdirUseCase(permission(), filePath(), fileRepo)
    fun deviceInfo() = GetDeviceInfoUseCase(context, ports, GetAdminUserUseCase(userRepo), sp)
    fun mediaInfo() = LoadMediaInfoUseCase(GetLocationInfoUseCase(context))
    /**
     * Built once, with userStore() called twice; the two GetUserStoreUseCase objects share the
     * same repositories, ports and share root.
     */
    val login = LoginAndRegisterUseCase(
        LoginUseCase(userRepo, NasJWT(context, sp, gson)), RegisterUseCase(userRepo), userRepo, deviceInfo(),
        InitUserStoreUseCase(mkdir(), albumRepo), userStore(), paths, UserStatusManager(userStore(), shareRoot())
    )
    /**
     * The write path behind put. Its arguments cover the permission check, path resolution, entity
     * lookup, thumbnail, media info, album classification and mkdir, all over the shared
     * repositories.
     */
    val write = WriteFileUseCase(
        context, shareRoot(), permission(), filePath(), entity(), CreateThumbnailUseCase(shareRoot(), CompressImageUseCase()),
        mediaInfo(), AutoClassifyAlbumUseCase(albumRepo), mkdir(), albumRepo, fileRepo
    )
    val read = ReadFileUseCase(permission(), filePath(), fileRepo, shareRoot())

    init {
        // Runs only after every property above is set, because it is declared last. It mounts
        // primary storage if none exists and allows the all-files app-op.
        grantAllFilesAccess()
    }

    /** alice logs in first and becomes the admin; she adds the member bob. */
    fun signUp() = apply {
        // Uses runBlocking because login is suspend. alice's login must come first because the
        // next call names her as the registering admin. The passwords Secret and Pw are the ones
        // later tests log in with; apply returns this, so Nas().signUp() chains.
        runBlocking {
            login(LoginParam("alice", "Secret", false, null, null))
            login.registerAccountByAdmin("alice", "bob", "Bob", "Pw")
        }
    }

    /**
     * md5 defaults to the real digest of bytes, so the checksum matches unless a test passes its
     * own value. rule is handed to write unchanged; FileJobsTest uses 2 to keep both files on a
     * name clash.
     */
    suspend fun put(user: String, path: String, bytes: ByteArray, md5: String? = md5(bytes), rule: Int = 0) =
        write(user, path, rule, inputMd5 = md5) { writeBytes(bytes) }

    /**
     * Searches the owner's share_<owner> space only; first throws NoSuchElementException if no
     * album there has that subType.
     */
    suspend fun album(owner: String, subType: String) =
        albumRepo.getAllAlbum(owner, "share_$owner").first { it.album?.subType == subType }
}

/** The phone's shared storage, as the system mounts it. */
fun mountSharedStorage(app: Application = RuntimeEnvironment.getApplication()) =
    shadowOf(app.getSystemService(StorageManager::class.java)).addStorageVolume(StorageVolumeBuilder("primary",
        ShadowEnvironment.addExternalDir("emulated"), "storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build())

/** All-files access as the system gives it (on the shared storage): the app-op that the user turns on in the system settings. */
fun grantAllFilesAccess(app: Application = RuntimeEnvironment.getApplication()) {
    // Mounts a volume only when none exists, so a second Nas in the same test does not add primary
    // storage twice.
    if (app.getSystemService(StorageManager::class.java)!!.storageVolumes.isEmpty()) mountSharedStorage(app)
    // Sets the MANAGE_EXTERNAL_STORAGE op to MODE_ALLOWED for this app's uid and package. That op
    // is what the all-files-access switch controls.
    shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
}

/**
 * %02x keeps the leading zero and prints a Byte as its unsigned value, so 0x0a gives "0a", -1
 * gives "ff", and every digest is 32 lowercase hex characters.
 */
fun md5(bytes: ByteArray) = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

/** A PNG of the given size and colour. */
fun png(width: Int, height: Int, rgb: Int = 0x3366cc): ByteArray = ByteArrayOutputStream().also {
    // TYPE_INT_RGB has no alpha channel, so the PNG holds only the colour given.
    val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
    // Adding x makes every column a different colour. For width 10 the blue byte runs from 0xcc to
    // 0xd5; at x = 52 it carries into green, giving 0x336700.
    for (x in 0 until width) for (y in 0 until height) image.setRGB(x, y, rgb + x)
    ImageIO.write(image, "png", it)
}.toByteArray()

/** The message of the UseCaseException that the block throws. */
fun failure(block: suspend () -> Unit): String? = try {
    // runBlocking lets the suspend block run from plain test code. A normal finish returns null,
    // and any exception other than UseCaseException still fails the test.
    runBlocking { block() }
    null
} catch (e: UseCaseException) {
    e.msg
}
