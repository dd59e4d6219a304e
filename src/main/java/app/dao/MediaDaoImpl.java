/*
 * Builds the media queries by joining SQL fragments held in constants. Each query is made of a
 * base (file_catalog alone, or joined with album_file_ref), the image/video filter, path, album
 * and owner filters, and then paging, newest-first order or per-date grouping. Each public method
 * passes its arguments in exactly the order its fragments place the placeholders. Rows are read
 * with FileCatalogDaoImpl's mappers, or with readGroup for the per-date groups, and are run
 * through RoomQueries. Each public query has an overload that adds the owner filter.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;

import com.telvevel.server_base.data.data_source.MediaDao;
import com.telvevel.server_base.model.FileCatalog;
import com.telvevel.server_base.model.FileCatalogCount;
import com.telvevel.server_base.model.GroupedFileRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.coroutines.Continuation;

/**
 * Room DAO for the images and videos of file_catalog. "Below path" means below the directory
 * path, which is given without its trailing '/'. Lists come newest first by create_time.
 */
public final class MediaDaoImpl implements MediaDao {
  private static final String FROM = " FROM file_catalog";

  /**
   * The inner join drops files that have no album_file_ref row, and the ALBUM fragment then
   * narrows the result to one album.
   */
  private static final String JOIN = " FROM file_catalog INNER JOIN album_file_ref ON file_catalog.path=album_file_ref.catalog_path";

  /**
   * LIKE with 'image/%' and 'video/%' matches by MIME prefix, and SQLite's LIKE ignores ASCII
   * case.
   */
  private static final String MEDIA = " WHERE (file_catalog.mime_type LIKE 'image/%' OR file_catalog.mime_type LIKE 'video/%')";

  /**
   * The '/' appended to the bound path keeps sibling names out: with path "/a", "/a/x.jpg" matches
   * but "/ab/x.jpg" does not.
   */
  private static final String UNDER = " AND instr(file_catalog.path, ? || '/')=1";

  private static final String ALBUM = " AND album_file_ref.album_id=?";

  private static final String OWNER = " AND file_catalog.owner=?";

  /**
   * Drops files that any of the given albums references; RoomQueries.in expands (?*) to one
   * placeholder per album id.
   */
  private static final String OUTSIDE = " AND file_catalog.path NOT IN (SELECT catalog_path FROM album_file_ref WHERE album_id IN (?*))";

  private static final String ROWS = "SELECT file_catalog.*";

  /**
   * Binds limit before offset, so callers pass them in that order even though their own parameters
   * list offset first.
   */
  private static final String PAGE = " ORDER BY file_catalog.create_time DESC LIMIT ? OFFSET ?";

  private static final String NEWEST = " ORDER BY file_catalog.create_time DESC LIMIT 1";

  // One row per date string. With MAX as the only min/max aggregate, SQLite takes the bare
  // file_catalog columns from the newest row of each group.
  private static final String BY_DATE = " GROUP BY formatDate ORDER BY formatDate DESC";

  public final RoomDatabase __db;

  public MediaDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
  }

  /**
   * albumId is pasted into the SQL as text, either a column name or NULL, and is not bound. The
   * strftime format is the first placeholder, so every grouped query binds format first; for
   * example, "%Y-%m" yields one group per month.
   */
  private static String groups(final String albumId) {
    return "SELECT file_catalog.*, strftime(?, file_catalog.format_create_time) AS formatDate, COUNT(*) AS group_item_count, "
        + albumId + " AS album_id, MAX(file_catalog.create_time)";
  }

  private static GroupedFileRecord readGroup(final Cursor cursor) {
    // album_id is read as null when the query selected NULL for it, which is the case without an
    // album.
    final int _cursorIndexOfAlbumId = CursorUtil.getColumnIndexOrThrow(cursor, "album_id");
    return new GroupedFileRecord(
        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "formatDate")),
        cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "group_item_count")),
        cursor.isNull(_cursorIndexOfAlbumId) ? null : cursor.getLong(_cursorIndexOfAlbumId),
        FileCatalogDaoImpl.__entityCursorConverter_comTelvevelServerBaseModelFileCatalog(cursor));
  }

  private static Object[] withAlbums(final List<Long> albums, final Object... args) {
    // Fixed arguments come first and album ids after, because OUTSIDE is the last filter that
    // binds: path "/a", user "u" and albums [3, 7] give ["/a", "u", 3, 7].
    final List<Object> _args = new ArrayList<Object>(Arrays.asList(args));
    _args.addAll(albums);
    return _args.toArray();
  }

  private Object groupList(final String sql, final Continuation<? super List<GroupedFileRecord>> $completion,
      final Object... args) {
    return RoomQueries.list(__db, RoomQueries.statement(sql, args), MediaDaoImpl::readGroup, $completion);
  }

  private Object mediaList(final String sql, final Continuation<? super List<FileCatalog>> $completion,
      final Object... args) {
    return RoomQueries.list(__db, RoomQueries.statement(sql, args),
        FileCatalogDaoImpl::__entityCursorConverter_comTelvevelServerBaseModelFileCatalog, $completion);
  }

  @Override
  public Object getMediaGroupInAlbum(final String path, final long albumId, final String format,
      final Continuation<? super List<GroupedFileRecord>> $completion) {
    // Arguments follow the placeholders: format in the select list, then the album id, then the
    // path.
    return groupList(groups("album_file_ref.album_id") + JOIN + MEDIA + ALBUM + UNDER + BY_DATE, $completion,
        format, albumId, path);
  }

  @Override
  public Object getMediaGroupInAlbum(final String user, final String path, final long albumId,
      final String format, final Continuation<? super List<GroupedFileRecord>> $completion) {
    return groupList(groups("album_file_ref.album_id") + JOIN + MEDIA + ALBUM + UNDER + OWNER + BY_DATE, $completion,
        format, albumId, path, user);
  }

  @Override
  public Object getMediaGroup(final String path, final String format,
      final Continuation<? super List<GroupedFileRecord>> $completion) {
    // Without the join, album_id is selected as NULL.
    return groupList(groups("NULL") + FROM + MEDIA + UNDER + BY_DATE, $completion, format, path);
  }

  @Override
  public Object getMediaGroup(final String user, final String path, final String format,
      final Continuation<? super List<GroupedFileRecord>> $completion) {
    return groupList(groups("NULL") + FROM + MEDIA + UNDER + OWNER + BY_DATE, $completion, format, path, user);
  }

  @Override
  public Object getMedia(final String path, final int offset, final int limit,
      final Continuation<? super List<FileCatalog>> $completion) {
    // One page of media below path, newest first; the arguments run path, limit, offset.
    return mediaList(ROWS + FROM + MEDIA + UNDER + PAGE, $completion, path, limit, offset);
  }

  @Override
  public Object getMedia(final String user, final String path, final int offset, final int limit,
      final Continuation<? super List<FileCatalog>> $completion) {
    return mediaList(ROWS + FROM + MEDIA + UNDER + OWNER + PAGE, $completion, path, user, limit, offset);
  }

  @Override
  public Object getMediaInAlbum(final String path, final long albumId, final int offset, final int limit,
      final Continuation<? super List<FileCatalog>> $completion) {
    // The album id binds before path because ALBUM comes before UNDER in the SQL.
    return mediaList(ROWS + JOIN + MEDIA + ALBUM + UNDER + PAGE, $completion, albumId, path, limit, offset);
  }

  @Override
  public Object getMediaInAlbum(final String user, final String path, final long albumId, final int offset,
      final int limit, final Continuation<? super List<FileCatalog>> $completion) {
    return mediaList(ROWS + JOIN + MEDIA + ALBUM + UNDER + OWNER + PAGE, $completion, albumId, path, user, limit, offset);
  }

  @Override
  public Object recentlyFirstMedia(final String path, final List<Long> albums,
      final Continuation<? super FileCatalog> $completion) {
    // The newest media file below path that none of the given albums references, or null when
    // there is none.
    final String _sql = RoomQueries.in(ROWS + FROM + MEDIA + UNDER + OUTSIDE + NEWEST, albums);
    return RoomQueries.first(__db, RoomQueries.statement(_sql, withAlbums(albums, path)),
        FileCatalogDaoImpl::__entityCursorConverter_comTelvevelServerBaseModelFileCatalog, $completion);
  }

  @Override
  public Object recentlyFirstMedia(final String user, final String path, final List<Long> albums,
      final Continuation<? super FileCatalog> $completion) {
    final String _sql = RoomQueries.in(ROWS + FROM + MEDIA + UNDER + OWNER + OUTSIDE + NEWEST, albums);
    return RoomQueries.first(__db, RoomQueries.statement(_sql, withAlbums(albums, path, user)),
        FileCatalogDaoImpl::__entityCursorConverter_comTelvevelServerBaseModelFileCatalog, $completion);
  }

  @Override
  public Object recentlyMediaCount(final String path, final List<Long> albums,
      final Continuation<? super FileCatalogCount> $completion) {
    // COUNT(*) always returns one row, so the count is never null; it is 0 when nothing matches.
    final String _sql = RoomQueries.in("SELECT COUNT(*) AS count" + FROM + MEDIA + UNDER + OUTSIDE, albums);
    return RoomQueries.first(__db, RoomQueries.statement(_sql, withAlbums(albums, path)),
        FileCatalogDaoImpl::readCount, $completion);
  }

  @Override
  public Object recentlyMediaCount(final String user, final String path, final List<Long> albums,
      final Continuation<? super FileCatalogCount> $completion) {
    final String _sql = RoomQueries.in("SELECT COUNT(*) AS count" + FROM + MEDIA + UNDER + OWNER + OUTSIDE, albums);
    return RoomQueries.first(__db, RoomQueries.statement(_sql, withAlbums(albums, path, user)),
        FileCatalogDaoImpl::readCount, $completion);
  }
}
