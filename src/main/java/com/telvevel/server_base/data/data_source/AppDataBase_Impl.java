/*
 * Turns AppDataBase into an open helper. A RoomOpenHelper delegate creates the six tables, stamps
 * the schema hash and runs the registered callbacks on create, open and destructive migration.
 * After a migration, onValidateSchema compares each table's columns and indices with the expected
 * layout through mismatch. TABLES fixes the one table list shared by dropping, clearing and the
 * invalidation tracker. Each DAO accessor builds its app.dao implementation on first use under the
 * instance lock and hands back that same object afterwards.
 */
package com.telvevel.server_base.data.data_source;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.dao.AlbumDaoImpl;
import app.dao.AuthDaoImpl;
import app.dao.FileCatalogDaoImpl;
import app.dao.FileEntityDaoImpl;
import app.dao.MediaDaoImpl;
import app.dao.RoomUserDao;
import app.dao.UserStoreDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The implementation that Room's runtime looks up for AppDataBase: the schema of version 6, its
 * check after a migration, and one instance of each DAO of app.dao. The migrations themselves are
 * added where the database is built.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDataBase_Impl extends AppDataBase {
  // Volatile, so a DAO written inside the synchronized block by one thread is seen fully built by
  // threads that read it without the lock. Each field stays null until its accessor first runs.
  private volatile UserDao _userDao;

  private volatile UserStoreDao _userStoreDao;

  private volatile AlbumDao _albumDao;

  private volatile MediaDao _mediaDao;

  private volatile AuthDao _authDao;

  private volatile FileEntityDao _fileEntityDao;

  private volatile FileCatalogDao _fileCatalogDao;

  // Everything below is wrapped into the one callback that the returned helper runs when the
  // database file is opened.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // The version 6 here must match the @Database version on AppDataBase; the open helper compares
    // it with the file's version to decide between creating, upgrading and a plain open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // Only id and account are required among the user's profile data; the unique index below
        // rejects a second row with the same account.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `avatar` TEXT, `name` TEXT, `phone` TEXT, `account` TEXT NOT NULL, `pwd` TEXT, `isAdmin` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_user_account` ON `user` (`account`)");
        // Albums are unique per owner, space, name and sub_type taken together, so two owners may
        // each have an album with the same name. AlbumDao.insert reports -1 when that combination
        // already exists.
        db.execSQL("CREATE TABLE IF NOT EXISTS `album` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `owner` TEXT NOT NULL, `space` TEXT NOT NULL, `name` TEXT NOT NULL, `sub_type` TEXT NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_album_owner_space_name_sub_type` ON `album` (`owner`, `space`, `name`, `sub_type`)");
        // Allows one row per album and catalog path. Adding the same path to an album again hits
        // the composite key, which insertCrossRef resolves by replacing the row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `album_file_ref` (`album_id` INTEGER NOT NULL, `catalog_path` TEXT NOT NULL, `file_md5` TEXT NOT NULL, `owner` TEXT NOT NULL, `space` TEXT NOT NULL, PRIMARY KEY(`album_id`, `catalog_path`))");
        // Non-unique, since one catalog path can belong to several albums.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_album_file_ref_catalog_path` ON `album_file_ref` (`catalog_path`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_album_file_ref_album_id` ON `album_file_ref` (`album_id`)");
        // Keyed by md5, so files with the same content share one row. The nullable columns from
        // time to previous_sync are the embedded CommonExtraInfo fields, in constructor order.
        db.execSQL("CREATE TABLE IF NOT EXISTS `file_entity` (`md5` TEXT NOT NULL, `path` TEXT NOT NULL, `size` INTEGER NOT NULL, `mine_type` TEXT NOT NULL, `thumbnail_path` TEXT NOT NULL, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `time` INTEGER, `date` TEXT, `latitude` REAL, `longitude` REAL, `real_mime_type` TEXT, `city` TEXT, `orientation` INTEGER, `dataTimeOriginal` TEXT, `digitizedTime` TEXT, `maker` TEXT, `model` TEXT, `imageHeight` INTEGER, `imageWidth` INTEGER, `exposureTime` TEXT, `aperture` TEXT, `isoSpeedRatings` TEXT, `dateTimeDigitized` TEXT, `subSecTime` TEXT, `whiteBalance` TEXT, `focalLength` TEXT, `processingMethod` TEXT, `user_comment` TEXT, `album_string` TEXT, `artist_string` TEXT, `title_string` TEXT, `mimetype_string` TEXT, `duration` INTEGER, `bitrate` INTEGER, `video_width` INTEGER, `video_height` INTEGER, `num_tracks` TEXT, `disc_number` TEXT, `album_artist` TEXT, `author` TEXT, `cd_track_number` TEXT, `capture_frame_rate` TEXT, `compilation` TEXT, `composer` TEXT, `genre` TEXT, `has_audio` INTEGER, `has_video` INTEGER, `video_rotation` INTEGER, `writer` TEXT, `year` TEXT, `closest_sync` TEXT, `closest` TEXT, `previous_sync` TEXT, PRIMARY KEY(`md5`))");
        // time is the one nullable column of file_entity that gets an index.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_file_entity_time` ON `file_entity` (`time`)");
        // Keyed by path alone; no secondary index is created for this table.
        db.execSQL("CREATE TABLE IF NOT EXISTS `file_catalog` (`path` TEXT NOT NULL, `owner` TEXT NOT NULL, `name` TEXT NOT NULL, `dir_path` TEXT NOT NULL, `dir_depth` INTEGER NOT NULL, `file_md5` TEXT NOT NULL, `mime_type` TEXT NOT NULL, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `report_mark` INTEGER NOT NULL, `format_create_time` TEXT NOT NULL, `format_update_time` TEXT NOT NULL, PRIMARY KEY(`path`))");
        // Holds at most one auth row per user and absolute path. absolutePath is also indexed on
        // its own because it is the second key column, and a composite key cannot serve lookups on
        // its second column alone.
        db.execSQL("CREATE TABLE IF NOT EXISTS `store_auth` (`user` TEXT NOT NULL, `owner` TEXT NOT NULL, `absolutePath` TEXT NOT NULL, `relativePath` TEXT NOT NULL, `auth` TEXT NOT NULL, PRIMARY KEY(`user`, `absolutePath`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_store_auth_absolutePath` ON `store_auth` (`absolutePath`)");
        // Room's bookkeeping table. Its single row stores the same hash that is passed to
        // RoomOpenHelper, which checks it on later opens to detect a schema that does not match
        // this one.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row, so running creation again overwrites the hash
        // rather than adding a second row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e0f15ce30efad999e5a7ac4713bb5a76')");
      }

      // Drops every table listed in TABLES, then lets each registered callback react to the
      // destructive migration.
      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        for (String _table : TABLES) {
          db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        }
        // mCallbacks is null when the builder registered no callbacks.
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Runs only for a newly created file, after createAllTables, so callbacks see the empty
      // tables.
      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // mDatabase and the invalidation tracker are set up before the callbacks run, so any queries
      // a callback makes go through a ready database.
      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // Removes Room's FTS sync triggers before migrations run; none of the six entities here is
      // an FTS table.
      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      // After a migration every table must be as createAllTables makes it, or opening fails.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // Holds the first difference found; checking stops at the first table that differs.
        String _mismatch;
        // Capacity 9, one slot per user column.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(9);
        // The column arguments are name, SQL type, NOT NULL, position in the primary key (0 when
        // not part of it), default value and origin. Here id is primary key column 1.
        _columnsUser.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("account", new TableInfo.Column("account", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("pwd", new TableInfo.Column("pwd", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("isAdmin", new TableInfo.Column("isAdmin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // user is compared together with its unique account index.
        if ((_mismatch = mismatch(db, "user", _columnsUser, new TableInfo.Index("index_user_account", true, Arrays.asList("account")))) != null) {
          return new RoomOpenHelper.ValidationResult(false, _mismatch);
        }
        // Five album columns, all NOT NULL; only id belongs to the key.
        final HashMap<String, TableInfo.Column> _columnsAlbum = new HashMap<String, TableInfo.Column>(5);
        _columnsAlbum.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbum.put("owner", new TableInfo.Column("owner", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbum.put("space", new TableInfo.Column("space", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbum.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbum.put("sub_type", new TableInfo.Column("sub_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The index lists its columns in key order, and a different order counts as a difference.
        if ((_mismatch = mismatch(db, "album", _columnsAlbum, new TableInfo.Index("index_album_owner_space_name_sub_type", true, Arrays.asList("owner", "space", "name", "sub_type")))) != null) {
          return new RoomOpenHelper.ValidationResult(false, _mismatch);
        }
        // Five columns: album_id and catalog_path form the key, and the remaining three are
        // required but not part of it.
        final HashMap<String, TableInfo.Column> _columnsAlbumFileRef = new HashMap<String, TableInfo.Column>(5);
        _columnsAlbumFileRef.put("album_id", new TableInfo.Column("album_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // catalog_path is position 2 of the composite key, after album_id.
        _columnsAlbumFileRef.put("catalog_path", new TableInfo.Column("catalog_path", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbumFileRef.put("file_md5", new TableInfo.Column("file_md5", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbumFileRef.put("owner", new TableInfo.Column("owner", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbumFileRef.put("space", new TableInfo.Column("space", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both album_file_ref indices are non-unique, matching createAllTables.
        if ((_mismatch = mismatch(db, "album_file_ref", _columnsAlbumFileRef, new TableInfo.Index("index_album_file_ref_catalog_path", false, Arrays.asList("catalog_path")), new TableInfo.Index("index_album_file_ref_album_id", false, Arrays.asList("album_id")))) != null) {
          return new RoomOpenHelper.ValidationResult(false, _mismatch);
        }
        // 54 columns: the 7 file columns plus the 47 embedded CommonExtraInfo columns.
        final HashMap<String, TableInfo.Column> _columnsFileEntity = new HashMap<String, TableInfo.Column>(54);
        _columnsFileEntity.put("md5", new TableInfo.Column("md5", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("mine_type", new TableInfo.Column("mine_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("thumbnail_path", new TableInfo.Column("thumbnail_path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // From time onward every column may be null, since each CommonExtraInfo field is nullable.
        _columnsFileEntity.put("time", new TableInfo.Column("time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("real_mime_type", new TableInfo.Column("real_mime_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("city", new TableInfo.Column("city", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("orientation", new TableInfo.Column("orientation", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("dataTimeOriginal", new TableInfo.Column("dataTimeOriginal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("digitizedTime", new TableInfo.Column("digitizedTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("maker", new TableInfo.Column("maker", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("model", new TableInfo.Column("model", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("imageHeight", new TableInfo.Column("imageHeight", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("imageWidth", new TableInfo.Column("imageWidth", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("exposureTime", new TableInfo.Column("exposureTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("aperture", new TableInfo.Column("aperture", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("isoSpeedRatings", new TableInfo.Column("isoSpeedRatings", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("dateTimeDigitized", new TableInfo.Column("dateTimeDigitized", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("subSecTime", new TableInfo.Column("subSecTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("whiteBalance", new TableInfo.Column("whiteBalance", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("focalLength", new TableInfo.Column("focalLength", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("processingMethod", new TableInfo.Column("processingMethod", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("user_comment", new TableInfo.Column("user_comment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("album_string", new TableInfo.Column("album_string", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("artist_string", new TableInfo.Column("artist_string", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("title_string", new TableInfo.Column("title_string", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("mimetype_string", new TableInfo.Column("mimetype_string", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("duration", new TableInfo.Column("duration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("bitrate", new TableInfo.Column("bitrate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("video_width", new TableInfo.Column("video_width", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("video_height", new TableInfo.Column("video_height", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("num_tracks", new TableInfo.Column("num_tracks", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("disc_number", new TableInfo.Column("disc_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("album_artist", new TableInfo.Column("album_artist", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("author", new TableInfo.Column("author", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("cd_track_number", new TableInfo.Column("cd_track_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("capture_frame_rate", new TableInfo.Column("capture_frame_rate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("compilation", new TableInfo.Column("compilation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("composer", new TableInfo.Column("composer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("genre", new TableInfo.Column("genre", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Booleans are stored as INTEGER, so has_audio and has_video hold 0 or 1 when set.
        _columnsFileEntity.put("has_audio", new TableInfo.Column("has_audio", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("has_video", new TableInfo.Column("has_video", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("video_rotation", new TableInfo.Column("video_rotation", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("writer", new TableInfo.Column("writer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("year", new TableInfo.Column("year", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("closest_sync", new TableInfo.Column("closest_sync", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("closest", new TableInfo.Column("closest", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileEntity.put("previous_sync", new TableInfo.Column("previous_sync", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // file_entity carries only its time index.
        if ((_mismatch = mismatch(db, "file_entity", _columnsFileEntity, new TableInfo.Index("index_file_entity_time", false, Arrays.asList("time")))) != null) {
          return new RoomOpenHelper.ValidationResult(false, _mismatch);
        }
        // Twelve columns, all NOT NULL, including the two formatted time strings.
        final HashMap<String, TableInfo.Column> _columnsFileCatalog = new HashMap<String, TableInfo.Column>(12);
        _columnsFileCatalog.put("path", new TableInfo.Column("path", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileCatalog.put("owner", new TableInfo.Column("owner", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileCatalog.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileCatalog.put("dir_path", new TableInfo.Column("dir_path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileCatalog.put("dir_depth", new TableInfo.Column("dir_depth", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileCatalog.put("file_md5", new TableInfo.Column("file_md5", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileCatalog.put("mime_type", new TableInfo.Column("mime_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileCatalog.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileCatalog.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileCatalog.put("report_mark", new TableInfo.Column("report_mark", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileCatalog.put("format_create_time", new TableInfo.Column("format_create_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileCatalog.put("format_update_time", new TableInfo.Column("format_update_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No index is passed, because createAllTables makes none for file_catalog.
        if ((_mismatch = mismatch(db, "file_catalog", _columnsFileCatalog)) != null) {
          return new RoomOpenHelper.ValidationResult(false, _mismatch);
        }
        // store_auth has five required text columns.
        final HashMap<String, TableInfo.Column> _columnsStoreAuth = new HashMap<String, TableInfo.Column>(5);
        _columnsStoreAuth.put("user", new TableInfo.Column("user", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStoreAuth.put("owner", new TableInfo.Column("owner", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // absolutePath is key position 2, after user.
        _columnsStoreAuth.put("absolutePath", new TableInfo.Column("absolutePath", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStoreAuth.put("relativePath", new TableInfo.Column("relativePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStoreAuth.put("auth", new TableInfo.Column("auth", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        if ((_mismatch = mismatch(db, "store_auth", _columnsStoreAuth, new TableInfo.Index("index_store_auth_absolutePath", false, Arrays.asList("absolutePath")))) != null) {
          return new RoomOpenHelper.ValidationResult(false, _mismatch);
        }
        // Reached only when all six tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e0f15ce30efad999e5a7ac4713bb5a76");
    // Names the database file after the builder's name, with the callback above handling create,
    // upgrade and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The helper itself comes from the factory held in the configuration.
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  /** Null when the table in db is as expected, else what differs. */
  private static String mismatch(final SupportSQLiteDatabase db, final String table,
      final HashMap<String, TableInfo.Column> columns, final TableInfo.Index... indices) {
    // Builds the expected layout from the given columns and indices, with no foreign keys, since
    // no table here declares any.
    final TableInfo _info = new TableInfo(table, columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(Arrays.asList(indices)));
    // Reads the table's actual columns, keys and indices from the database.
    final TableInfo _existing = TableInfo.read(db, table);
    // For a changed album table, the message is the table name followed by Expected: and Found:,
    // each with its TableInfo text.
    return _info.equals(_existing) ? null : table + "\n Expected:\n" + _info + "\n Found:\n" + _existing;
  }

  // Lists every entity table once; dropping, clearing and the invalidation tracker all go through
  // this order.
  private static final String[] TABLES = {"user", "album", "album_file_ref", "file_entity", "file_catalog", "store_auth"};

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Tracks changes to all six tables, with no shadow tables and no views.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), TABLES);
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless main-thread queries are allowed.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All six DELETE statements commit together or not at all.
      super.beginTransaction();
      // Rows are deleted in TABLES order; no foreign keys exist, so the order meets no constraint.
      for (String _table : TABLES) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      // Without this mark, endTransaction rolls every DELETE back.
      super.setTransactionSuccessful();
    } finally {
      // Runs even when a DELETE throws, so the transaction is always closed.
      super.endTransaction();
      // A full WAL checkpoint writes the cleared pages back to the main file before VACUUM shrinks
      // it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // The first call builds a RoomUserDao and later calls return that same instance. The second null
  // check inside the lock stops two racing threads from each building one.
  @Override
  public UserDao userDao() {
    if (_userDao == null) {
      synchronized (this) {
        if (_userDao == null) {
          _userDao = new RoomUserDao(this);
        }
      }
    }
    // Once the field is set, later calls return here without taking the lock.
    return _userDao;
  }

  // UserStoreDaoImpl is a separate DAO from RoomUserDao, and each keeps its own cached instance.
  @Override
  public UserStoreDao userStoreDao() {
    if (_userStoreDao == null) {
      synchronized (this) {
        if (_userStoreDao == null) {
          _userStoreDao = new UserStoreDaoImpl(this);
        }
      }
    }
    return _userStoreDao;
  }

  // Same pattern, yielding the AlbumDaoImpl behind every AlbumDao call on this database.
  @Override
  public AlbumDao albumDao() {
    if (_albumDao == null) {
      synchronized (this) {
        if (_albumDao == null) {
          _albumDao = new AlbumDaoImpl(this);
        }
      }
    }
    return _albumDao;
  }

  // MediaDaoImpl is built on first use and shared afterwards.
  @Override
  public MediaDao mediaDao() {
    if (_mediaDao == null) {
      synchronized (this) {
        if (_mediaDao == null) {
          _mediaDao = new MediaDaoImpl(this);
        }
      }
    }
    return _mediaDao;
  }

  // AuthDaoImpl is built on the first call and kept.
  @Override
  public AuthDao authDao() {
    if (_authDao == null) {
      synchronized (this) {
        if (_authDao == null) {
          _authDao = new AuthDaoImpl(this);
        }
      }
    }
    return _authDao;
  }

  // FileEntityDaoImpl is likewise created once per database instance.
  @Override
  public FileEntityDao fileEntityDao() {
    if (_fileEntityDao == null) {
      synchronized (this) {
        if (_fileEntityDao == null) {
          _fileEntityDao = new FileEntityDaoImpl(this);
        }
      }
    }
    return _fileEntityDao;
  }

  // FileCatalogDaoImpl is the last of the seven lazily created DAOs.
  @Override
  public FileCatalogDao fileCatalogDao() {
    if (_fileCatalogDao == null) {
      synchronized (this) {
        if (_fileCatalogDao == null) {
          _fileCatalogDao = new FileCatalogDaoImpl(this);
        }
      }
    }
    return _fileCatalogDao;
  }
}
