/*
 * Wires the application's object graph: a root component that caches app-wide singletons, plus a
 * tree of child components for retained activities, activities, fragments, views, ViewModels and
 * the background service. Each cached binding is a SwitchingProvider picked by an integer id and
 * wrapped in DoubleCheck, so the first get() builds the object and later calls return that same
 * instance. The new...UseCase helpers instead build a fresh object on every call. Child components
 * keep a reference to AppComponent and read shared singletons through its provider fields, so
 * service, activity and ViewModel code see the same PortDispatcher, SharedPreferences and
 * database. The constructor must finish initialize() before any provider is read, and each builder
 * needs its required Activity, Fragment, View, Service or SavedStateHandle before build().
 */
package app.di;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.gson.Gson;
import com.meltavex.app_ui_base.di.AppModule;
import com.meltavex.app_ui_base.domain.use_case.CheckUpGradeUseCase;
import com.meltavex.app_ui_base.domain.use_case.SaveImageToLocalUseCase;
import com.meltavex.app_ui_base.util.upgrade.UpGradeManager;
import com.meltavex.app_ui_base.viewmodel.GlobalViewModel;
import com.meltavex.nas.server.MainActivity;
import com.meltavex.nas.server.TestUseCase;
import com.meltavex.nas.server.app.ServerApplication;
import com.meltavex.nas.server.viewmodel.InitSpaceViewModel;
import com.meltavex.nas.server.viewmodel.MainViewModel;
import com.meltavex.nas.server.viewmodel.OfficialGroupViewModel;
import com.meltavex.nas.server.viewmodel.SplashViewModel;
import com.telvevel.server_base.ServerService;
import com.telvevel.server_base.data.data_source.AppDataBase;
import com.telvevel.server_base.data.repository.AlbumRepositoryImpl;
import com.telvevel.server_base.data.repository.AuthRepositoryImpl;
import com.telvevel.server_base.data.repository.FileRepositoryImpl;
import com.telvevel.server_base.data.repository.MediaRepositoryImpl;
import com.telvevel.server_base.data.repository.UserRepositoryImpl;
import com.telvevel.server_base.data.repository.UserStoreRepositoryImpl;
import com.telvevel.server_base.di.AppComponentModule;
import com.telvevel.server_base.di.RepositoryModule;
import com.telvevel.server_base.di.ServiceModule;
import com.telvevel.server_base.domain.repository.AlbumRepository;
import com.telvevel.server_base.domain.repository.AuthRepository;
import com.telvevel.server_base.domain.repository.FileRepository;
import com.telvevel.server_base.domain.repository.MediaRepository;
import com.telvevel.server_base.domain.repository.UserRepository;
import com.telvevel.server_base.domain.repository.UserStoreRepository;
import com.telvevel.server_base.domain.user_case.album.AddRemoteFileToAlbumUseCase;
import com.telvevel.server_base.domain.user_case.album.AutoClassifyAlbumUseCase;
import com.telvevel.server_base.domain.user_case.album.DeleteAlbumUseCase;
import com.telvevel.server_base.domain.user_case.album.GetAlbumUseCase;
import com.telvevel.server_base.domain.user_case.album.PostAlbumUseCase;
import com.telvevel.server_base.domain.user_case.album.RemoveRemoteFileFromAlbumUseCase;
import com.telvevel.server_base.domain.user_case.brower.GetMediaListUseCase;
import com.telvevel.server_base.domain.user_case.client.GetClientAppUseCase;
import com.telvevel.server_base.domain.user_case.device.GetDeviceIdentityUseCase;
import com.telvevel.server_base.domain.user_case.device.GetDeviceInfoUseCase;
import com.telvevel.server_base.domain.user_case.file.GetFilePathUseCase;
import com.telvevel.server_base.domain.user_case.file.GetShareRootUseCase;
import com.telvevel.server_base.domain.user_case.file.entity.GetFileEntityUseCase;
import com.telvevel.server_base.domain.user_case.file.media.CompressImageUseCase;
import com.telvevel.server_base.domain.user_case.file.media.CreateThumbnailUseCase;
import com.telvevel.server_base.domain.user_case.file.media.LoadMediaInfoUseCase;
import com.telvevel.server_base.domain.user_case.file.operation.DeleteFileUseCase;
import com.telvevel.server_base.domain.user_case.file.operation.MkdirUseCase;
import com.telvevel.server_base.domain.user_case.file.operation.MoveFileUseCase;
import com.telvevel.server_base.domain.user_case.file.operation.ReadFileUseCase;
import com.telvevel.server_base.domain.user_case.file.operation.WriteFileUseCase;
import com.telvevel.server_base.domain.user_case.file.permission.FilePermissionUseCase;
import com.telvevel.server_base.domain.user_case.file.permission.GetAuthUseCase;
import com.telvevel.server_base.domain.user_case.location.GetLocationInfoUseCase;
import com.telvevel.server_base.domain.user_case.location.LocationUseCase;
import com.telvevel.server_base.domain.user_case.remote.RemoteServerUseCase;
import com.telvevel.server_base.domain.user_case.remote.ReportUseCase;
import com.telvevel.server_base.domain.user_case.user.GetAdminUserUseCase;
import com.telvevel.server_base.domain.user_case.user.GetUserStoreUseCase;
import com.telvevel.server_base.domain.user_case.user.InitUserStoreUseCase;
import com.telvevel.server_base.domain.user_case.user.LoginAndRegisterUseCase;
import com.telvevel.server_base.domain.user_case.user.LoginUseCase;
import com.telvevel.server_base.domain.user_case.user.RegisterUseCase;
import com.telvevel.server_base.domain.user_case.user.UpdatePasswordUseCase;
import com.telvevel.server_base.domain.user_case.user.UpdateUserInfoUseCase;
import com.telvevel.server_base.domain.user_case.user.UserStatusManager;
import com.telvevel.server_base.server.PathsManager;
import com.telvevel.server_base.server.broadcast.BroadCastServer;
import com.telvevel.server_base.server.ftp.FTPServer;
import com.telvevel.server_base.server.http.HttpServer;
import com.telvevel.server_base.server.http.auth.NasJWT;
import com.telvevel.server_base.server.http.routing.MainRouting;
import com.telvevel.server_base.server.http.websocket.WebSocket;
import com.telvevel.server_base.server.nodejs.NodeJsEnv;
import com.telvevel.server_base.server.port.PortDispatcher;
import com.telvevel.server_base.server.smb.CifsServer;
import com.telvevel.server_base.server.webDav.handle.PropFindUseCase;
import com.telvevel.server_base.server.webDav.handle.WebDavHandler;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.ktor.client.HttpClient;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Root component. It holds the five modules that supply bindings and one cached provider per
 * app-wide singleton. Its RootComponent overrides expose the OkHttp client, the token interceptor,
 * and the builders from which activity-retained and service components are created.
 */
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppComponent extends RootComponent {
  // Passed into every SwitchingProvider and child builder, so nested classes reach the modules and
  // cached providers through one shared reference.
  public final AppComponent self = this;

  // The module instances come from the constructor and are not null-checked there, so a null
  // module would only fail on the first get() of a binding it supplies.
  public final AppComponentModule appComponentModule;

  public final AppModule appModule;

  // Needs the fully qualified type because its simple name clashes with the imported
  // appComponentModule type. It supplies Context, SharedPreferences and Gson (ids 3, 4 and 6).
  public final com.telvevel.base.di.AppComponentModule baseComponentModule;

  // Holds the Application. Ids 3 and 4 read either the Application or its context from here.
  public final ApplicationContextModule contextModule;

  // Supplies the repository interfaces. Each provide method receives an Impl constructed on the
  // shared AppDataBase.
  public final RepositoryModule repositoryModule;

  // Each Provider field below is assigned once in initialize() as a DoubleCheck wrapper. The
  // object behind it is built on the first get() and reused for the life of this component. Until
  // initialize() runs, the field is null.
  public Provider<Interceptor> tokenInterceptorProvider;

  public Provider<OkHttpClient> okHttpClientProvider;

  public Provider<Context> contextProvider;

  public Provider<UpGradeManager> upgradeManagerProvider;

  public Provider<SharedPreferences> spProvider;

  public Provider<Gson> gsonProvider;

  public Provider<PortDispatcher> portDispatcherProvider;

  public Provider<AppDataBase> databaseProvider;

  public Provider<UserRepository> userRepositoryProvider;

  public Provider<UserStoreRepository> userStoreRepositoryProvider;

  public Provider<UserStatusManager> userStatusManagerProvider;

  public Provider<HttpClient> httpClientProvider;

  public Provider<LocationUseCase> locationUseCaseProvider;

  public Provider<FileRepository> fileRepositoryProvider;

  public Provider<RemoteServerUseCase> remoteServerUseCaseProvider;

  public Provider<AuthRepository> authRepositoryProvider;

  public Provider<PathsManager> pathsManagerProvider;

  public Provider<NasJWT> jwtProvider;

  public Provider<AlbumRepository> albumRepositoryProvider;

  // Cached separately so that the MediaRepository binding (id 19) is handed this one instance
  // instead of a newly constructed MediaRepositoryImpl.
  public Provider<MediaRepositoryImpl> mediaRepositoryImplProvider;

  public Provider<MediaRepository> mediaRepositoryProvider;

  // Only stores the modules and creates lazy providers. No binding is built here, so each object's
  // construction cost is paid at its first get().
  public AppComponent(com.telvevel.base.di.AppComponentModule baseComponentModule, AppComponentModule appComponentModule, AppModule appModule, ApplicationContextModule contextModule, RepositoryModule repositoryModule) {

    this.appComponentModule = appComponentModule;
    this.appModule = appModule;
    this.baseComponentModule = baseComponentModule;
    this.contextModule = contextModule;
    this.repositoryModule = repositoryModule;
    // Has to run before any getter or child component reads a provider field; otherwise those
    // reads would hit null fields.
    initialize();
  }

  @SuppressWarnings("unchecked")
  private void initialize() {
    // Assignment order follows dependencies, not id numbers: Context (id 3) comes before
    // UpGradeManager (id 2), and AppDataBase (id 9) comes before the repositories. Because
    // SwitchingProvider defers all work to get(), nothing is constructed during this method.
    this.tokenInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<Interceptor>(self, 0));
    this.okHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(self, 1));
    this.contextProvider = DoubleCheck.provider(new SwitchingProvider<Context>(self, 3));
    this.upgradeManagerProvider = DoubleCheck.provider(new SwitchingProvider<UpGradeManager>(self, 2));
    this.spProvider = DoubleCheck.provider(new SwitchingProvider<SharedPreferences>(self, 4));
    this.gsonProvider = DoubleCheck.provider(new SwitchingProvider<Gson>(self, 6));
    this.portDispatcherProvider = DoubleCheck.provider(new SwitchingProvider<PortDispatcher>(self, 5));
    this.databaseProvider = DoubleCheck.provider(new SwitchingProvider<AppDataBase>(self, 9));
    this.userRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<UserRepository>(self, 8));
    this.userStoreRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<UserStoreRepository>(self, 10));
    this.userStatusManagerProvider = DoubleCheck.provider(new SwitchingProvider<UserStatusManager>(self, 7));
    this.httpClientProvider = DoubleCheck.provider(new SwitchingProvider<HttpClient>(self, 12));
    this.locationUseCaseProvider = DoubleCheck.provider(new SwitchingProvider<LocationUseCase>(self, 13));
    this.fileRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<FileRepository>(self, 14));
    // RemoteServerUseCase (id 11) is assigned after the HttpClient, LocationUseCase and
    // FileRepository fields that its case reads.
    this.remoteServerUseCaseProvider = DoubleCheck.provider(new SwitchingProvider<RemoteServerUseCase>(self, 11));
    this.authRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AuthRepository>(self, 16));
    this.pathsManagerProvider = DoubleCheck.provider(new SwitchingProvider<PathsManager>(self, 15));
    this.jwtProvider = DoubleCheck.provider(new SwitchingProvider<NasJWT>(self, 17));
    this.albumRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AlbumRepository>(self, 18));
    this.mediaRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<MediaRepositoryImpl>(self, 20));
    this.mediaRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MediaRepository>(self, 19));
  }

  // Assigns nothing; ServerApplication receives no members from this component.
  @Override
  public void inject(ServerApplication serverApplication) {
  }

  // An empty set means nothing contributes a value to this library flag, so its default behaviour
  // applies.
  @Override
  public Set<Boolean> getDisableFragmentGetContextFix() {
    return ImmutableSet.<Boolean>of();
  }

  // Returns a new GetDeviceInfoUseCase, wrapping a new GetAdminUserUseCase, on every call. Only
  // the Context, PortDispatcher, UserRepository and SharedPreferences inside are shared
  // singletons. The first call can trigger construction of PortDispatcher (id 5) and the database
  // chain.
  public final GetDeviceInfoUseCase newGetDeviceInfoUseCase() {
    return new GetDeviceInfoUseCase(contextProvider.get(), portDispatcherProvider.get(), new GetAdminUserUseCase(userRepositoryProvider.get()), spProvider.get());
  }

  // Unscoped like the other new...UseCase helpers. Each call returns a distinct instance over the
  // shared Context and SharedPreferences, so holders never share this object.
  public final GetShareRootUseCase newGetShareRootUseCase() {
    return new GetShareRootUseCase(contextProvider.get(), spProvider.get());
  }

  // The first call pulls AppDataBase (id 9) in through both repositories. Each result also gets
  // its own GetShareRootUseCase.
  public final GetUserStoreUseCase newGetUserStoreUseCase() {
    return new GetUserStoreUseCase(userRepositoryProvider.get(), userStoreRepositoryProvider.get(), portDispatcherProvider.get(), newGetShareRootUseCase());
  }

  @Override
  public OkHttpClient okHttpClient() {
    return okHttpClientProvider.get();
  }

  @Override
  public Interceptor tokenInterceptor() {
    return tokenInterceptorProvider.get();
  }

  @Override
  public ActivityRetainedComponentBuilder retainedComponentBuilder() {
    return new ActivityRetainedComponentBuilderImpl(self);
  }

  @Override
  public ServiceComponentBuilder serviceComponentBuilder() {
    return new ServiceComponentBuilderImpl(self);
  }

  // Needs no input, so build() can be called immediately. Each build creates a separate
  // ActivityRetainedComponentImpl.
  public static final class ActivityRetainedComponentBuilderImpl implements ActivityRetainedComponentBuilder {
    public final AppComponent appComponent;

    public ActivityRetainedComponentBuilderImpl(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ActivityRetainedComponent build() {
      return new ActivityRetainedComponentImpl(appComponent);
    }
  }

  // Collects the Service required for a service component. service(null) throws
  // NullPointerException, and build() with no service set throws IllegalStateException.
  public static final class ServiceComponentBuilderImpl implements ServiceComponentBuilder {
    public Service service;

    public final AppComponent appComponent;

    public ServiceComponentBuilderImpl(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ServiceComponentBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public ServiceComponent build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      // Each component gets a new ServiceModule, so every service component asks its own module
      // for the coroutine scope.
      return new ServiceComponentImpl(appComponent, new ServiceModule(), service);
    }
  }

  // Retained scope that outlives activity recreation. It is the parent handed to activity and
  // ViewModel components so that they share its lifecycle.
  public static final class ActivityRetainedComponentImpl extends ActivityRetainedSubcomponent {
    public final ActivityRetainedComponentImpl self = this;

    public final AppComponent appComponent;

    /**
     * DoubleCheck keeps one lifecycle per retained component, so every
     * getActivityRetainedLifecycle() caller gets the same object.
     */
    public Provider<ActivityRetainedLifecycle> lifecycleProvider;

    public ActivityRetainedComponentImpl(AppComponent appComponent) {
      this.appComponent = appComponent;
      initialize();

    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      this.lifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(appComponent, self, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilderImpl(appComponent, self);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return lifecycleProvider.get();
    }

    /**
     * Keeps no state and never reads its arguments. get() always asks the lifecycle module
     * factory, since this component has a single cached binding.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      public SwitchingProvider(AppComponent appComponent,
          ActivityRetainedComponentImpl activityRetainedComponentImpl, int id) {
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();
      }
    }
  }

  // Service scope. It builds the servers and use cases for ServerService from app-wide singletons
  // plus one coroutine scope cached per component.
  public static final class ServiceComponentImpl extends ServiceSubcomponent {
    public final ServiceComponentImpl self = this;

    public final AppComponent appComponent;

    public final ServiceModule serviceModule;

    /**
     * One scope per service component; FTPServer and CifsServer receive the same CoroutineScope
     * object.
     */
    public Provider<CoroutineScope> coroutineScopeProvider;

    public ServiceComponentImpl(AppComponent appComponent, ServiceModule serviceModuleParam,
        Service serviceParam) {
      this.appComponent = appComponent;
      this.serviceModule = serviceModuleParam;

      initialize();

    }

    /**
     * Returns a fresh instance per call, over the shared FileRepository and PortDispatcher.
     */
    public final GetFileEntityUseCase newGetFileEntityUseCase() {
      return new GetFileEntityUseCase(appComponent.fileRepositoryProvider.get(), appComponent.portDispatcherProvider.get());
    }

    public final GetFilePathUseCase newGetFilePathUseCase() {
      return new GetFilePathUseCase(appComponent.newGetShareRootUseCase());
    }

    /**
     * Each call builds a new FilePermissionUseCase with a new GetShareRootUseCase behind it. The
     * many call sites in injectServerService therefore each hold their own copy, all over the
     * shared PathsManager.
     */
    public final FilePermissionUseCase newFilePermissionUseCase() {
      return new FilePermissionUseCase(appComponent.contextProvider.get(), appComponent.pathsManagerProvider.get(), appComponent.newGetShareRootUseCase());
    }

    /**
     * Combines its own new FilePermissionUseCase and GetFilePathUseCase with the shared
     * FileRepository.
     */
    public final MkdirUseCase newMkdirUseCase() {
      return new MkdirUseCase(newFilePermissionUseCase(), newGetFilePathUseCase(), appComponent.fileRepositoryProvider.get());
    }

    /**
     * Builds its own nested MkdirUseCase, so a MoveFileUseCase does not share its mkdir helper
     * with the ones passed to WebDavHandler or InitUserStoreUseCase.
     */
    public final MoveFileUseCase newMoveFileUseCase() {
      return new MoveFileUseCase(newFilePermissionUseCase(), newMkdirUseCase(), appComponent.fileRepositoryProvider.get());
    }

    /**
     * Depends on the AlbumRepository singleton as well as the file repository.
     */
    public final DeleteFileUseCase newDeleteFileUseCase() {
      return new DeleteFileUseCase(newFilePermissionUseCase(), appComponent.fileRepositoryProvider.get(), appComponent.albumRepositoryProvider.get());
    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      this.coroutineScopeProvider = DoubleCheck.provider(new SwitchingProvider<CoroutineScope>(appComponent, self, 0));
    }

    @Override
    public void injectServerService(ServerService serverService) {
      // The FTP and SMB servers each get their own FilePermissionUseCase but share the scope,
      // PathsManager and PortDispatcher.
      serverService._ftpServer = new FTPServer(coroutineScopeProvider.get(), appComponent.pathsManagerProvider.get(), appComponent.portDispatcherProvider.get(), newFilePermissionUseCase());
      serverService._smbServer = new CifsServer(appComponent.contextProvider.get(), coroutineScopeProvider.get(), appComponent.pathsManagerProvider.get(), appComponent.portDispatcherProvider.get(), newFilePermissionUseCase(), appComponent.newGetDeviceInfoUseCase());
      // Builds the whole HTTP stack in one expression. MainRouting receives login and
      // registration, device info, media listing, a WebDavHandler built from file operation use
      // cases, album use cases, user updates, client app lookup and remote-server access.
      // HttpServer adds the port dispatcher, a WebSocket tied to the shared UserStatusManager,
      // Gson and the JWT helper. Java evaluates arguments left to right, so the user repository
      // and NasJWT singletons are resolved before the WebDAV pieces.
      serverService._httpServer = new HttpServer(appComponent.portDispatcherProvider.get(), new MainRouting(new LoginAndRegisterUseCase(new LoginUseCase(appComponent.userRepositoryProvider.get(), appComponent.jwtProvider.get()), new RegisterUseCase(appComponent.userRepositoryProvider.get()), appComponent.userRepositoryProvider.get(), appComponent.newGetDeviceInfoUseCase(), new InitUserStoreUseCase(newMkdirUseCase(), appComponent.albumRepositoryProvider.get()), appComponent.newGetUserStoreUseCase(), appComponent.pathsManagerProvider.get(), appComponent.userStatusManagerProvider.get()), appComponent.newGetDeviceInfoUseCase(), new GetMediaListUseCase(newGetFileEntityUseCase(), appComponent.mediaRepositoryProvider.get()), new WebDavHandler(newDeleteFileUseCase(), new WriteFileUseCase(appComponent.contextProvider.get(), appComponent.newGetShareRootUseCase(), newFilePermissionUseCase(), newGetFilePathUseCase(), newGetFileEntityUseCase(), new CreateThumbnailUseCase(appComponent.newGetShareRootUseCase(), new CompressImageUseCase()), new LoadMediaInfoUseCase(new GetLocationInfoUseCase(appComponent.contextProvider.get())), new AutoClassifyAlbumUseCase(appComponent.albumRepositoryProvider.get()), newMkdirUseCase(), appComponent.albumRepositoryProvider.get(), appComponent.fileRepositoryProvider.get()), newMoveFileUseCase(), newMkdirUseCase(), new ReadFileUseCase(newFilePermissionUseCase(), newGetFilePathUseCase(), appComponent.fileRepositoryProvider.get(), appComponent.newGetShareRootUseCase()), new PropFindUseCase(newFilePermissionUseCase(), appComponent.fileRepositoryProvider.get()), appComponent.gsonProvider.get(), appComponent.remoteServerUseCaseProvider.get()), appComponent.newGetUserStoreUseCase(), new UpdatePasswordUseCase(appComponent.userRepositoryProvider.get()), new UpdateUserInfoUseCase(appComponent.userRepositoryProvider.get(), appComponent.newGetShareRootUseCase(), new CompressImageUseCase(), appComponent.portDispatcherProvider.get(), appComponent.fileRepositoryProvider.get(), new LoadMediaInfoUseCase(new GetLocationInfoUseCase(appComponent.contextProvider.get())), newGetFilePathUseCase()), new GetAlbumUseCase(appComponent.albumRepositoryProvider.get(), appComponent.fileRepositoryProvider.get(), appComponent.mediaRepositoryProvider.get(), newGetFileEntityUseCase(), appComponent.newGetUserStoreUseCase()), new PostAlbumUseCase(appComponent.newGetUserStoreUseCase(), appComponent.albumRepositoryProvider.get()), new DeleteAlbumUseCase(appComponent.albumRepositoryProvider.get()), new AddRemoteFileToAlbumUseCase(newFilePermissionUseCase(), appComponent.albumRepositoryProvider.get(), appComponent.fileRepositoryProvider.get()), new RemoveRemoteFileFromAlbumUseCase(newFilePermissionUseCase(), appComponent.albumRepositoryProvider.get()), new GetClientAppUseCase(appComponent.contextProvider.get()), appComponent.remoteServerUseCaseProvider.get(), newDeleteFileUseCase(), newMoveFileUseCase(), appComponent.userStatusManagerProvider.get()), new WebSocket(appComponent.userStatusManagerProvider.get()), appComponent.gsonProvider.get(), appComponent.jwtProvider.get());
      serverService._broadCastServer = new BroadCastServer(appComponent.portDispatcherProvider.get(), appComponent.newGetDeviceInfoUseCase(), appComponent.spProvider.get(), appComponent.gsonProvider.get());
      serverService._nodeEnv = new NodeJsEnv(appComponent.contextProvider.get(), appComponent.newGetShareRootUseCase(), appComponent.portDispatcherProvider.get(), appComponent.newGetDeviceInfoUseCase(), appComponent.gsonProvider.get());
      // This is the same PortDispatcher object the servers above received, so any state it keeps
      // is shared between the service and every server.
      serverService.portDispatcher = appComponent.portDispatcherProvider.get();
      serverService.remoteServerUseCase = appComponent.remoteServerUseCaseProvider.get();
      // Unlike the shared objects around it, this is yet another new GetDeviceInfoUseCase,
      // separate from the ones passed to the servers.
      serverService.getDeviceInfoUseCase = appComponent.newGetDeviceInfoUseCase();
      serverService.locationUseCase = appComponent.locationUseCaseProvider.get();
      serverService.sp = appComponent.spProvider.get();
    }

    /**
     * Single-binding provider. get() always calls serviceModule.provideScope() and throws
     * NullPointerException if the result is null. The id and appComponent arguments are not kept.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      public final ServiceComponentImpl serviceComponentImpl;

      public SwitchingProvider(AppComponent appComponent, ServiceComponentImpl serviceComponentImpl,
          int id) {
        this.serviceComponentImpl = serviceComponentImpl;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        return (T) Preconditions.checkNotNullFromProvides(serviceComponentImpl.serviceModule.provideScope());
      }
    }
  }

  // ViewModel scope. It maps each ViewModel class name to a provider that builds a new instance
  // from app singletons. A new ViewModelCImpl is created per ViewModelCBuilderImpl.build().
  public static final class ViewModelCImpl extends ViewModelSubcomponent {
    public final ViewModelCImpl self = this;

    public final AppComponent appComponent;

    public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    /**
     * These providers are not wrapped in DoubleCheck, so every get() constructs a new ViewModel.
     * Keeping an instance across recreation is left to the AndroidX ViewModel store that calls the
     * factory.
     */
    public Provider<GlobalViewModel> globalViewModelProvider;

    public Provider<InitSpaceViewModel> initSpaceViewModelProvider;

    public Provider<MainViewModel> mainViewModelProvider;

    public Provider<OfficialGroupViewModel> officialGroupViewModelProvider;

    public Provider<SplashViewModel> splashViewModelProvider;

    public ViewModelCImpl(AppComponent appComponent,
        ActivityRetainedComponentImpl activityRetainedComponentImpl,
        SavedStateHandle savedStateHandleParam) {
      this.appComponent = appComponent;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;

      initialize();

    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      // Ids 0 to 4 must match the cases in SwitchingProvider.get() below. A mismatched id would
      // hand back the wrong type or throw AssertionError.
      this.globalViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponentImpl, self, 0);
      this.initSpaceViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponentImpl, self, 1);
      this.mainViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponentImpl, self, 2);
      this.officialGroupViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponentImpl, self, 3);
      this.splashViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponentImpl, self, 4);
    }

    @Override
    public Map<String, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      return ImmutableMap.<String, javax.inject.Provider<ViewModel>>of("com.meltavex.app_ui_base.viewmodel.GlobalViewModel", ((Provider) globalViewModelProvider), "com.meltavex.nas.server.viewmodel.InitSpaceViewModel", ((Provider) initSpaceViewModelProvider), "com.meltavex.nas.server.viewmodel.MainViewModel", ((Provider) mainViewModelProvider), "com.meltavex.nas.server.viewmodel.OfficialGroupViewModel", ((Provider) officialGroupViewModelProvider), "com.meltavex.nas.server.viewmodel.SplashViewModel", ((Provider) splashViewModelProvider));
    }

    /**
     * Builds one ViewModel per get(), chosen by id. It reaches app singletons through
     * viewModelCImpl.appComponent, not through the appComponent constructor argument, which is not
     * stored.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      public final ViewModelCImpl viewModelCImpl;

      public final int id;

      public SwitchingProvider(AppComponent appComponent,
          ActivityRetainedComponentImpl activityRetainedComponentImpl,
          ViewModelCImpl viewModelCImpl, int id) {
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // com.meltavex.app_ui_base.viewmodel.GlobalViewModel 
          return (T) new GlobalViewModel(viewModelCImpl.appComponent.spProvider.get());

          case 1: // com.meltavex.nas.server.viewmodel.InitSpaceViewModel 
          return (T) new InitSpaceViewModel(viewModelCImpl.appComponent.spProvider.get(), viewModelCImpl.appComponent.portDispatcherProvider.get());

          case 2: // com.meltavex.nas.server.viewmodel.MainViewModel 
          // MainViewModel shares UserStatusManager, PortDispatcher, SharedPreferences and
          // RemoteServerUseCase with the service side. Its CheckUpGradeUseCase and TestUseCase are
          // new for each ViewModel.
          return (T) new MainViewModel(viewModelCImpl.appComponent.userStatusManagerProvider.get(), new CheckUpGradeUseCase(viewModelCImpl.appComponent.upgradeManagerProvider.get()), viewModelCImpl.appComponent.portDispatcherProvider.get(), new TestUseCase(), viewModelCImpl.appComponent.spProvider.get(), viewModelCImpl.appComponent.remoteServerUseCaseProvider.get());

          case 3: // com.meltavex.nas.server.viewmodel.OfficialGroupViewModel 
          // The only case that passes Context, wrapped in a fresh SaveImageToLocalUseCase.
          return (T) new OfficialGroupViewModel(new SaveImageToLocalUseCase(viewModelCImpl.appComponent.contextProvider.get()));

          case 4: // com.meltavex.nas.server.viewmodel.SplashViewModel 
          return (T) new SplashViewModel(viewModelCImpl.appComponent.spProvider.get());

          // Any id outside 0 to 4 fails immediately with an AssertionError carrying the id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Activity scope. It injects MainActivity and exposes the ViewModel keys and factories through
  // which activities and their fragments get ViewModels under the retained parent.
  public static final class ActivityCImpl extends ActivitySubcomponent {
    public final ActivityCImpl self = this;

    public final AppComponent appComponent;

    public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    public ActivityCImpl(AppComponent appComponent,
        ActivityRetainedComponentImpl activityRetainedComponentImpl, Activity activityParam) {
      this.appComponent = appComponent;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      mainActivity.upgradeUseCase = new CheckUpGradeUseCase(appComponent.upgradeManagerProvider.get());
    }

    /**
     * Builds a new factory on each call, with this component's ViewModel keys and
     * a fresh ViewModel builder for the same retained component.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilderImpl(appComponent, activityRetainedComponentImpl));
    }

    @Override
    public Set<String> getViewModelKeys() {
      return ImmutableSet.<String>of(Preconditions.checkNotNullFromProvides("com.meltavex.app_ui_base.viewmodel.GlobalViewModel"), Preconditions.checkNotNullFromProvides("com.meltavex.nas.server.viewmodel.InitSpaceViewModel"), Preconditions.checkNotNullFromProvides("com.meltavex.nas.server.viewmodel.MainViewModel"), Preconditions.checkNotNullFromProvides("com.meltavex.nas.server.viewmodel.OfficialGroupViewModel"), Preconditions.checkNotNullFromProvides("com.meltavex.nas.server.viewmodel.SplashViewModel"));
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilderImpl(appComponent, activityRetainedComponentImpl, self);
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilderImpl(appComponent, activityRetainedComponentImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilderImpl(appComponent, activityRetainedComponentImpl, self);
    }
  }

  // Keeps none of its constructor arguments and exposes no bindings of its own.
  public static final class ViewCImpl extends ViewSubcomponent {
    public ViewCImpl(AppComponent appComponent,
        ActivityRetainedComponentImpl activityRetainedComponentImpl, ActivityCImpl activityCImpl,
        View viewParam) {
    }
  }

  // Fragment scope. It resolves nothing itself and forwards ViewModel factory requests to its
  // activity component.
  public static final class FragmentCImpl extends FragmentSubcomponent {
    public final FragmentCImpl self = this;

    public final AppComponent appComponent;

    public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    public final ActivityCImpl activityCImpl;

    public FragmentCImpl(AppComponent appComponent,
        ActivityRetainedComponentImpl activityRetainedComponentImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.appComponent = appComponent;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentComponentBuilderImpl(appComponent, activityRetainedComponentImpl, activityCImpl, self);
    }
  }

  // Like ViewCImpl, it keeps none of its constructor arguments.
  public static final class ViewWithFragmentCImpl extends ViewWithFragmentSubcomponent {
    public ViewWithFragmentCImpl(AppComponent appComponent,
        ActivityRetainedComponentImpl activityRetainedComponentImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
    }
  }

  // Collects SavedStateHandle and ViewModelLifecycle. build() checks only the handle: it still
  // succeeds with the lifecycle unset, but throws IllegalStateException when the handle is unset.
  public static final class ViewModelCBuilderImpl implements ViewModelComponentBuilder {
    public SavedStateHandle savedStateHandle;

    public ViewModelLifecycle viewModelLifecycle;

    public final AppComponent appComponent;

    public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    public ViewModelCBuilderImpl(AppComponent appComponent,
        ActivityRetainedComponentImpl activityRetainedComponentImpl) {
      this.appComponent = appComponent;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
    }

    @Override
    public ViewModelComponent build() {
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      return new ViewModelCImpl(appComponent, activityRetainedComponentImpl, savedStateHandle);
    }

    @Override
    public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle lifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(lifecycle);
      return this;
    }
  }

  // Requires a View. view(null) throws NullPointerException, and build() without a view throws
  // IllegalStateException.
  public static final class ViewCBuilderImpl implements ViewComponentBuilder {
    public View view;

    public final AppComponent appComponent;

    public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    public final ActivityCImpl activityCImpl;

    public ViewCBuilderImpl(AppComponent appComponent,
        ActivityRetainedComponentImpl activityRetainedComponentImpl, ActivityCImpl activityCImpl) {
      this.appComponent = appComponent;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewComponent build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(appComponent, activityRetainedComponentImpl, activityCImpl, view);
    }

    @Override
    public ViewComponentBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }
  }

  // Same contract as ViewCBuilderImpl, except that the fragment component is also passed to the
  // built object.
  public static final class ViewWithFragmentComponentBuilderImpl implements ViewWithFragmentComponentBuilder {
    public View view;

    public final AppComponent appComponent;

    public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    public final ActivityCImpl activityCImpl;

    public final FragmentCImpl fragmentCImpl;

    public ViewWithFragmentComponentBuilderImpl(AppComponent appComponent,
        ActivityRetainedComponentImpl activityRetainedComponentImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.appComponent = appComponent;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentComponent build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(appComponent, activityRetainedComponentImpl, activityCImpl, fragmentCImpl, view);
    }

    @Override
    public ViewWithFragmentComponentBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }
  }

  // Requires a Fragment before build(). Each build yields a FragmentCImpl under this builder's
  // activity component.
  public static final class FragmentCBuilderImpl implements FragmentComponentBuilder {
    public Fragment fragment;

    public final AppComponent appComponent;

    public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    public final ActivityCImpl activityCImpl;

    public FragmentCBuilderImpl(AppComponent appComponent,
        ActivityRetainedComponentImpl activityRetainedComponentImpl, ActivityCImpl activityCImpl) {
      this.appComponent = appComponent;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentComponent build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(appComponent, activityRetainedComponentImpl, activityCImpl, fragment);
    }

    @Override
    public FragmentComponentBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }
  }

  // Requires an Activity before build(). The activity is null-checked here, but ActivityCImpl does
  // not keep it.
  public static final class ActivityCBuilderImpl implements ActivityComponentBuilder {
    public Activity activity;

    public final AppComponent appComponent;

    public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    public ActivityCBuilderImpl(AppComponent appComponent,
        ActivityRetainedComponentImpl activityRetainedComponentImpl) {
      this.appComponent = appComponent;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
    }

    @Override
    public ActivityComponentBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public ActivityComponent build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(appComponent, activityRetainedComponentImpl, activity);
    }
  }

  // Builds the root bindings by id and reads dependencies through the cached provider fields. For
  // example, resolving UserStatusManager (id 7) builds a GetUserStoreUseCase, which gets
  // UserRepository (id 8), which gets AppDataBase (id 9), which gets Context (id 3); each is
  // cached on first use. Module results pass through checkNotNullFromProvides, which throws
  // NullPointerException on null. Ids 7, 11, 13, 15 and 20 construct classes directly and have no
  // such check.
  public static final class SwitchingProvider<T> implements Provider<T> {
    public final AppComponent appComponent;

    public final int id;

    public SwitchingProvider(AppComponent appComponent, int id) {
      this.appComponent = appComponent;
      this.id = id;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
      switch (id) {
        case 0: // okhttp3.Interceptor 
        return (T) Preconditions.checkNotNullFromProvides(appComponent.appComponentModule.provideTokenInterceptor());

        case 1: // okhttp3.OkHttpClient 
        return (T) Preconditions.checkNotNullFromProvides(appComponent.appComponentModule.provideOkHttpClient());

        case 2: // com.meltavex.app_ui_base.util.upgrade.UpGradeManager 
        return (T) Preconditions.checkNotNullFromProvides(appComponent.appModule.provideUpgradeManager(appComponent.contextProvider.get()));

        case 3: // android.content.Context 
        // Context is baseComponentModule's result for the Application held by contextModule. Id 4
        // instead passes contextModule's application context straight to provideSp, so
        // SharedPreferences does not depend on the Context binding.
        return (T) Preconditions.checkNotNullFromProvides(appComponent.baseComponentModule.provideContext(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.contextModule)));

        case 4: // android.content.SharedPreferences 
        return (T) Preconditions.checkNotNullFromProvides(appComponent.baseComponentModule.provideSp(ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.contextModule)));

        case 5: // com.telvevel.server_base.server.port.PortDispatcher 
        // PortDispatcher gets its own GetDeviceIdentityUseCase over SharedPreferences, a new
        // share-root use case and Gson. The SharedPreferences singleton is passed twice, once
        // inside and once directly.
        return (T) Preconditions.checkNotNullFromProvides(appComponent.appComponentModule.providePortDispatcher(new GetDeviceIdentityUseCase(appComponent.spProvider.get(), appComponent.newGetShareRootUseCase(), appComponent.gsonProvider.get()), appComponent.spProvider.get()));

        case 6: // com.google.gson.Gson 
        return (T) Preconditions.checkNotNullFromProvides(appComponent.baseComponentModule.gson());

        case 7: // com.telvevel.server_base.domain.user_case.user.UserStatusManager 
        return (T) new UserStatusManager(appComponent.newGetUserStoreUseCase(), appComponent.newGetShareRootUseCase());

        case 8: // com.telvevel.server_base.domain.repository.UserRepository 
        // Each repository binding (ids 8, 10, 14, 16 and 18) wraps a new Impl over the one
        // AppDataBase. Because each binding is cached, each Impl is constructed only once.
        return (T) Preconditions.checkNotNullFromProvides(appComponent.repositoryModule.provideUserRepository(new UserRepositoryImpl(appComponent.databaseProvider.get())));

        case 9: // com.telvevel.server_base.data.data_source.AppDataBase 
        return (T) Preconditions.checkNotNullFromProvides(appComponent.appComponentModule.provideDatabase(appComponent.contextProvider.get()));

        case 10: // com.telvevel.server_base.domain.repository.UserStoreRepository 
        return (T) Preconditions.checkNotNullFromProvides(appComponent.repositoryModule.provideUserStoreRepository(new UserStoreRepositoryImpl(appComponent.databaseProvider.get())));

        case 11: // com.telvevel.server_base.domain.user_case.remote.RemoteServerUseCase 
        // Takes the most dependencies of any root case: Context, the Ktor HttpClient,
        // LocationUseCase, PortDispatcher, Gson and, through a new ReportUseCase, FileRepository.
        // Its first get() may therefore build much of the graph.
        return (T) new RemoteServerUseCase(appComponent.contextProvider.get(), appComponent.httpClientProvider.get(), appComponent.newGetUserStoreUseCase(), appComponent.newGetDeviceInfoUseCase(), appComponent.locationUseCaseProvider.get(), appComponent.portDispatcherProvider.get(), new ReportUseCase(appComponent.contextProvider.get(), appComponent.fileRepositoryProvider.get(), appComponent.httpClientProvider.get(), appComponent.portDispatcherProvider.get(), appComponent.gsonProvider.get()), appComponent.gsonProvider.get());

        case 12: // io.ktor.client.HttpClient 
        // The Ktor client receives the shared Gson instance.
        return (T) Preconditions.checkNotNullFromProvides(appComponent.appComponentModule.provideHttpClient(appComponent.gsonProvider.get()));

        case 13: // com.telvevel.server_base.domain.user_case.location.LocationUseCase 
        return (T) new LocationUseCase(appComponent.httpClientProvider.get(), appComponent.gsonProvider.get());

        case 14: // com.telvevel.server_base.domain.repository.FileRepository 
        return (T) Preconditions.checkNotNullFromProvides(appComponent.repositoryModule.provideFileRepository(new FileRepositoryImpl(appComponent.databaseProvider.get())));

        case 15: // com.telvevel.server_base.server.PathsManager 
        // Combines a share-root use case, a user-store use case and a new GetAuthUseCase over
        // AuthRepository (id 16).
        return (T) new PathsManager(appComponent.newGetShareRootUseCase(), appComponent.newGetUserStoreUseCase(), new GetAuthUseCase(appComponent.authRepositoryProvider.get()));

        case 16: // com.telvevel.server_base.domain.repository.AuthRepository 
        return (T) Preconditions.checkNotNullFromProvides(appComponent.repositoryModule.provideAuthRepository(new AuthRepositoryImpl(appComponent.databaseProvider.get())));

        case 17: // com.telvevel.server_base.server.http.auth.NasJWT 
        // Built from Context, SharedPreferences and Gson. Because it is cached, LoginUseCase and
        // HttpServer receive the same NasJWT.
        return (T) Preconditions.checkNotNullFromProvides(appComponent.appComponentModule.provideJwt(appComponent.contextProvider.get(), appComponent.spProvider.get(), appComponent.gsonProvider.get()));

        case 18: // com.telvevel.server_base.domain.repository.AlbumRepository 
        return (T) Preconditions.checkNotNullFromProvides(appComponent.repositoryModule.provideAlbumRepository(new AlbumRepositoryImpl(appComponent.databaseProvider.get())));

        case 19: // com.telvevel.server_base.domain.repository.MediaRepository 
        // Does not construct an implementation; it hands the module the MediaRepositoryImpl cached
        // under id 20.
        return (T) Preconditions.checkNotNullFromProvides(appComponent.repositoryModule.provideMediaRepository(appComponent.mediaRepositoryImplProvider.get()));

        case 20: // com.telvevel.server_base.data.repository.MediaRepositoryImpl 
        return (T) new MediaRepositoryImpl(appComponent.databaseProvider.get());

        // An unknown id throws AssertionError carrying the id.
        default: throw new AssertionError(id);
      }
    }
  }
}
