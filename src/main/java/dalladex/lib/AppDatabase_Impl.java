/*
 * Sets up the app's SQLite store through Room: it creates nineteen tables plus Room's own
 * bookkeeping table, checks that the tables on disk match the layout written here, and hands out
 * one lazily built DAO object per DAO type. RoomOpenHelper drives the lifecycle through the
 * delegate below. For a new file it calls createAllTables and then onCreate. For a destructive
 * migration it calls dropAllTables and then recreates the tables. After creation or migration it
 * runs onValidateSchema, and on each open it runs onOpen. The invalidation tracker watches the
 * same nineteen table names that clearAllTables empties, and every DAO getter uses this instance
 * both as its lock and as the database handed to the DAO it builds.
 */
package dalladex.lib;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database behind AppDatabase. The CREATE TABLE statements, the DROP list, the DELETE
 * list, the validation blocks and the tracker's table list all name the same nineteen tables. A
 * table added to or removed from only some of these lists leaves them out of step: a table missing
 * from the tracker never notifies observers, and a table missing from clearAllTables keeps its
 * rows.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field starts null and is filled at most once by its getter under synchronized(this).
  // The field is volatile so a thread on the unlocked fast path sees either null or a fully built
  // DAO, never a half-published one.
  private volatile DataAccessObject _dataAccessObject;

  // Cached RouteFileDAO, built on first call to routeFileDao() and reused after that.
  private volatile RouteFileDAO _routeFileDao;

  // Cached DBCleanUpDao, built on first call to dbCleanUpDao().
  private volatile DBCleanUpDao _dBCleanUpDao;

  // Cached LMFileDAO, built on first call to lmFileDao().
  private volatile LMFileDAO _lMFileDAO;

  // Cached TripDAO, built on first call to tripDao().
  private volatile TripDAO _tripDAO;

  // Cached DataUploadServiceDao, built on first call to dataUploadServiceDao().
  private volatile DataUploadServiceDao _dataUploadServiceDao;

  // Cached RecordedFileAccessObject, built on first call to recordedFileAccessObject().
  private volatile RecordedFileAccessObject _recordedFileAccessObject;

  // Cached LanguagePackDao, built on first call to languagePackDao().
  private volatile LanguagePackDao _languagePackDao;

  // Cached AudioAlertDao, built on first call to audioAlertDao().
  private volatile AudioAlertDao _audioAlertDao;

  // Builds the SQLite open helper that Room uses for every connection. The RoomOpenHelper callback
  // wraps the delegate below, so the delegate decides how tables are created, dropped and
  // validated. The helper itself comes from the factory in the supplied configuration.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 88 passed to Delegate is the schema version Room records for this layout. The two
    // strings passed after the delegate are the identity hashes that RoomOpenHelper compares with
    // the hash stored in room_master_table. The first must stay equal to the one written in
    // createAllTables, or opening an existing file reports a schema mismatch.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(88) {
      // Runs on an empty database file, and again after dropAllTables during a destructive
      // migration. IF NOT EXISTS lets a table that is already present survive without error. The
      // column lists here must agree one for one with the TableInfo blocks in onValidateSchema,
      // because validation runs right after creation.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // One row per trip, keyed by trip_id alone, so inserting a second row with the same
        // trip_id conflicts. The first_location_* and last_location_* groups store two location
        // snapshots as flat columns. Every column in both groups is NOT NULL, so a trip with no
        // location yet still needs numbers (for example 0.0) in all sixteen of them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `trip` (`trip_id` TEXT NOT NULL, `request_id` TEXT NOT NULL, `update_index` INTEGER NOT NULL, `device_id` TEXT, `client_device_id` TEXT, `asset_id` TEXT, `fleet_id` TEXT, `camera_type` TEXT NOT NULL, `ridecam_plus_plan` TEXT, `driver_id` TEXT, `trip_distance` REAL NOT NULL, `trip_start_time` INTEGER NOT NULL, `trip_stop_time` INTEGER, `dvr` INTEGER NOT NULL, `event_count` INTEGER NOT NULL, `edvr` INTEGER NOT NULL, `time_lapse` INTEGER NOT NULL, `finished` INTEGER NOT NULL, `time_zone_offset` INTEGER NOT NULL, `time_zone_id` TEXT, `version_name` TEXT NOT NULL, `version_id` INTEGER NOT NULL, `source_count` INTEGER NOT NULL, `collage_mode` INTEGER NOT NULL, `recorder_frame_rate` INTEGER NOT NULL, `duty_type` TEXT NOT NULL, `packages` TEXT NOT NULL, `metadata` TEXT, `did_start_trip_automatically` INTEGER NOT NULL, `notification_token` TEXT, `ignition_id` TEXT, `ignition_trip_index` INTEGER NOT NULL, `first_location_longitude` REAL NOT NULL, `first_location_latitude` REAL NOT NULL, `first_location_speed` REAL NOT NULL, `first_location_bearing` REAL NOT NULL, `first_location_altitude` REAL NOT NULL, `first_location_accuracy` REAL NOT NULL, `first_location_hasSpeed` INTEGER NOT NULL, `first_location_timestamp` INTEGER NOT NULL, `last_location_longitude` REAL NOT NULL, `last_location_latitude` REAL NOT NULL, `last_location_speed` REAL NOT NULL, `last_location_bearing` REAL NOT NULL, `last_location_altitude` REAL NOT NULL, `last_location_accuracy` REAL NOT NULL, `last_location_hasSpeed` INTEGER NOT NULL, `last_location_timestamp` INTEGER NOT NULL, PRIMARY KEY(`trip_id`))");
        // The key is the pair (file_id, trip_id), so one file_id may appear once per trip. For
        // example ("f1", "tripA") and ("f1", "tripB") can coexist, but a second ("f1", "tripA")
        // conflicts.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `recorded_files` (`ready` INTEGER NOT NULL, `file_id` TEXT NOT NULL, `start_ts` INTEGER NOT NULL, `trip_id` TEXT NOT NULL, `end_ts` INTEGER NOT NULL, `ins_file_path` TEXT, `stream_file_path` TEXT, `acc_file_path` TEXT, `dvr` INTEGER NOT NULL, `size` INTEGER NOT NULL, `storage_id` TEXT NOT NULL, `internal_storage` INTEGER NOT NULL, `swap_u_v` INTEGER NOT NULL, `time_lapse` INTEGER NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`file_id`, `trip_id`))");
        // row_id is declared INTEGER and is the only primary-key column, so SQLite treats it as an
        // alias for the rowid. Unlike dvr_request, there is no AUTOINCREMENT, so after deletes
        // SQLite may hand out a freed id again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `event_video` (`row_id` INTEGER NOT NULL, `file_name` TEXT NOT NULL, `acc_file_name` TEXT, `trip_id` TEXT, `stream_file_id` TEXT, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `resolutionId` INTEGER NOT NULL, `bitrate` INTEGER NOT NULL, `extra_inscription` TEXT, `metrics` INTEGER NOT NULL, `time_zone_offset` INTEGER NOT NULL, `time_zone_id` TEXT, `retry_count` INTEGER NOT NULL, `next_attempt_timestamp` INTEGER NOT NULL, `event_index` INTEGER NOT NULL, `video_generated` INTEGER NOT NULL, `video_delete_time` INTEGER NOT NULL, `media_category` INTEGER NOT NULL, `meta_data` TEXT, `timelapse_capture_interval` INTEGER NOT NULL, `timelapse_display_interval` REAL NOT NULL, `type` TEXT NOT NULL, `picture_in_picture_type` TEXT NOT NULL, PRIMARY KEY(`row_id`))");
        // The widest file table, with 37 columns. NOT NULL columns such as upload_status, metadata
        // and file_size must always be written. Nullable timestamps such as uploaded_timestamp and
        // first_upload_attempt_timestamp can stay NULL until the matching step happens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lm_file_info` (`id` INTEGER NOT NULL, `file_name` TEXT NOT NULL, `file_path` TEXT, `device_id` TEXT NOT NULL, `upload` INTEGER NOT NULL, `ready` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, `allow_only_direct_upload` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `content_type` TEXT, `category` TEXT, `region_id` INTEGER NOT NULL, `trip_id` TEXT, `dropped` INTEGER NOT NULL, `media_category` INTEGER NOT NULL, `target_event_index` INTEGER, `target_event_key` TEXT, `source_type` TEXT, `file_index` INTEGER NOT NULL, `upload_status` TEXT NOT NULL, `upload_status_reason` TEXT, `upload_status_message` TEXT, `upload_status_timestamp` INTEGER NOT NULL, `last_updated_upload_status_timestamp` INTEGER, `uploaded_timestamp` INTEGER, `first_upload_attempt_timestamp` INTEGER, `attempt_count` INTEGER, `upload_from_smartcam_attempt_count` INTEGER NOT NULL, `network_type` TEXT, `signal_strength` INTEGER, `network_sub_type` TEXT, `metadata` TEXT NOT NULL, `file_size` INTEGER NOT NULL, `time_taken_for_upload` INTEGER NOT NULL, `total_data_uploaded_size` INTEGER NOT NULL, `total_time_taken_for_upload` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Events are keyed by event_id text. trip_id is nullable, so an event need not belong to a
        // trip, while device_id is required.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `events` (`event_id` TEXT NOT NULL, `name` TEXT, `value` TEXT, `device_id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `trip_id` TEXT, `event_index` INTEGER NOT NULL, `trip_event` INTEGER NOT NULL, `is_public` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, PRIMARY KEY(`event_id`))");
        // The three-part key (trip_id, name, count) lets one trip hold several attributes with the
        // same name, told apart by count. For example, ("t1", "speed", 0) and ("t1", "speed", 1)
        // are two rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `trip_att` (`trip_id` TEXT NOT NULL, `name` TEXT NOT NULL, `count` INTEGER NOT NULL, `value` TEXT, `type` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`trip_id`, `name`, `count`))");
        // AUTOINCREMENT makes SQLite track the highest id ever issued in sqlite_sequence, so ids
        // of deleted rows are not reused. A plain DELETE FROM, as clearAllTables runs, leaves that
        // counter in place, so new ids keep counting up from the old maximum.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dvr_request` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `notification_id` TEXT, `trip_id` TEXT, `file_name` TEXT, `file_path` TEXT, `acc_file_name` TEXT, `acc_file_path` TEXT, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `resolutionId` INTEGER NOT NULL, `bitrate` INTEGER NOT NULL, `extra_inscription` TEXT, `metrics` INTEGER NOT NULL, `time_zone_offset` INTEGER NOT NULL, `time_zone_id` TEXT, `retry_count` INTEGER NOT NULL, `message` TEXT, `status` INTEGER NOT NULL, `last_uploaded_status` INTEGER NOT NULL, `acc_upload_status` INTEGER NOT NULL, `meta_data` TEXT, `event_index` INTEGER, `video_quality` INTEGER NOT NULL, `is_timelapse` INTEGER NOT NULL, `timelapse_capture_interval` INTEGER NOT NULL, `timelapse_display_interval` REAL NOT NULL, `video_type` TEXT NOT NULL, `picture_in_picture_type` TEXT NOT NULL, `request_type` TEXT NOT NULL)");
        // Each tile row stores a latitude/longitude bounding box, an optional local file_path, and
        // three timestamps. The timestamps and version are all NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tile_info` (`tile_id` INTEGER NOT NULL, `lat_min` REAL NOT NULL, `lon_min` REAL NOT NULL, `lat_max` REAL NOT NULL, `lon_max` REAL NOT NULL, `file_path` TEXT, `download_timestamp` INTEGER NOT NULL, `last_update_timestamp` INTEGER NOT NULL, `next_update_timestamp` INTEGER NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`tile_id`))");
        // Keyed by request_id, so each failed request has a single row whose attempt fields are
        // overwritten rather than appended.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `failed_http_request` (`request_id` TEXT NOT NULL, `last_attempt_timestamp` INTEGER NOT NULL, `next_attempt_timestamp` INTEGER NOT NULL, `attempt_count` INTEGER NOT NULL, `last_attempt_response_code` INTEGER NOT NULL, `drop_request` INTEGER NOT NULL, PRIMARY KEY(`request_id`))");
        // Per-trip upload bookkeeping keyed by id text. The boolean-like flags are stored as NOT
        // NULL INTEGERs (0 or 1 as written by Room for booleans).
        _db.execSQL("CREATE TABLE IF NOT EXISTS `trip_metadata` (`id` TEXT NOT NULL, `uploaded_device_id` TEXT, `should_upload` INTEGER NOT NULL, `should_upload_post_upload_stats` INTEGER NOT NULL, `should_do_continuous_update` INTEGER NOT NULL, `events_attributes_deleted` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `upload_state` INTEGER NOT NULL, `next_update_time_stamp` INTEGER NOT NULL, `is_upload_stats_done` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // One row per trip_id with the update_index last recorded, so a repeated insert for the
        // same trip conflicts on the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `synced_trips` (`trip_id` TEXT NOT NULL, `update_index` INTEGER NOT NULL, PRIMARY KEY(`trip_id`))");
        // Single-column table: a row exists for an event_id or it does not.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `synced_events` (`event_id` TEXT NOT NULL, PRIMARY KEY(`event_id`))");
        // Single-column table keyed by filename, used as a membership set.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `synced_files` (`filename` TEXT NOT NULL, PRIMARY KEY(`filename`))");
        // Keyed by the integer file_id, with one status timestamp per file.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `client_files` (`file_id` INTEGER NOT NULL, `upload_status_timestamp` INTEGER NOT NULL, PRIMARY KEY(`file_id`))");
        // Keyed by ssid, so the table holds at most one row per network name. The password column
        // is nullable, while net_id and timestamp are required.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `wifi_access_points` (`ssid` TEXT NOT NULL, `password` TEXT, `timestamp` INTEGER NOT NULL, `net_id` INTEGER NOT NULL, PRIMARY KEY(`ssid`))");
        // The key is (trip_id, file_index). name is not part of the key, so two rows for the same
        // trip and index conflict even when their names differ.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `route_file_info` (`trip_id` TEXT NOT NULL, `name` TEXT NOT NULL, `file_index` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, PRIMARY KEY(`trip_id`, `file_index`))");
        // created_at and approved_at are TEXT columns, not INTEGER timestamps, so they are
        // compared as strings in SQL. globally_approved is the only NOT NULL column besides the
        // key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `downloaded_software` (`software_id` TEXT NOT NULL, `semver` TEXT, `device_model` TEXT, `download_link` TEXT, `created_at` TEXT, `globally_approved` INTEGER NOT NULL, `approved_at` TEXT, `file_path` TEXT, PRIMARY KEY(`software_id`))");
        // One row per language_code, with three required audio-file fields.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `language_pack` (`language_code` TEXT NOT NULL, `audio_files_modified_timestamp` INTEGER NOT NULL, `audio_files_requested_timestamp` INTEGER NOT NULL, `audio_files_downloaded` INTEGER NOT NULL, PRIMARY KEY(`language_code`))");
        // Second AUTOINCREMENT table. As with dvr_request, ids are not reused after deletes, and
        // file_id and language_code are required for every alert.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `custom_audio_alert` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `file_id` TEXT NOT NULL, `language_code` TEXT NOT NULL, `description` TEXT, `cloud_file_name` TEXT, `local_file_path` TEXT)");
        // Room's own bookkeeping table. It is neither validated, tracked nor cleared with the app
        // tables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE with the fixed id 42 keeps exactly one row, overwritten on each
        // creation. The stored hash must match the first hash passed to RoomOpenHelper, or the
        // next open treats the file as having an unknown schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2743169e80df0f902f0b8c3796a7a354')");
      }

      // Called by RoomOpenHelper for a destructive migration, before createAllTables rebuilds the
      // schema, so all data in the nineteen tables is lost. room_master_table is not dropped here;
      // its single row is overwritten by the INSERT OR REPLACE in createAllTables.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // IF EXISTS keeps the drop sequence going when a table was never created, for example when
        // migrating from a schema that lacked it.
        _db.execSQL("DROP TABLE IF EXISTS `trip`");
        _db.execSQL("DROP TABLE IF EXISTS `recorded_files`");
        _db.execSQL("DROP TABLE IF EXISTS `event_video`");
        _db.execSQL("DROP TABLE IF EXISTS `lm_file_info`");
        _db.execSQL("DROP TABLE IF EXISTS `events`");
        _db.execSQL("DROP TABLE IF EXISTS `trip_att`");
        _db.execSQL("DROP TABLE IF EXISTS `dvr_request`");
        _db.execSQL("DROP TABLE IF EXISTS `tile_info`");
        _db.execSQL("DROP TABLE IF EXISTS `failed_http_request`");
        _db.execSQL("DROP TABLE IF EXISTS `trip_metadata`");
        _db.execSQL("DROP TABLE IF EXISTS `synced_trips`");
        _db.execSQL("DROP TABLE IF EXISTS `synced_events`");
        _db.execSQL("DROP TABLE IF EXISTS `synced_files`");
        _db.execSQL("DROP TABLE IF EXISTS `client_files`");
        _db.execSQL("DROP TABLE IF EXISTS `wifi_access_points`");
        _db.execSQL("DROP TABLE IF EXISTS `route_file_info`");
        _db.execSQL("DROP TABLE IF EXISTS `downloaded_software`");
        _db.execSQL("DROP TABLE IF EXISTS `language_pack`");
        _db.execSQL("DROP TABLE IF EXISTS `custom_audio_alert`");
        // mCallbacks holds the callbacks registered on the database builder and may be null when
        // none were added. Each callback gets onDestructiveMigration after the tables are gone, in
        // registration order.
        if (mCallbacks != null) {
          // The size is read once before the loop, so each registered callback is called once per
          // drop.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a new file, purely to forward the event to registered
      // callbacks. It performs no SQL of its own.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Same null guard and ordering as in dropAllTables: no callbacks means nothing happens
        // here.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs each time a connection is opened, after any creation or migration has finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open connection on the database object before anything else, so code that
        // runs next, including the tracker setup and the user callbacks, can use it.
        mDatabase = _db;
        // Sets up Room's change tracking on this connection. It must come before the user
        // callbacks, so writes they make are already observed.
        internalInitInvalidationTracker(_db);
        // Callbacks run last, in registration order, and see a database whose tracker is already
        // live.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before any migration step. It removes the triggers Room uses to keep full-text-search
      // tables in sync, so migrations can alter tables without those triggers firing.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing is done after migration. Validation is run separately by RoomOpenHelper through
      // onValidateSchema.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Checks the tables one at a time in the order below, building the expected TableInfo from
      // the column map and reading the real one from the database. It returns a failed result at
      // the first table that differs, so later tables are not checked. It returns a passing result
      // only when all nineteen match.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The map's initial capacity matches the trip table's 48 columns. Each Column gives, in
        // order: the name, the declared SQLite type, whether it is NOT NULL, its 1-based position
        // in the primary key (0 when it is not a key column), no default value, and a marker that
        // the definition comes from an entity.
        final HashMap<String, TableInfo.Column> _columnsTrip = new HashMap<String, TableInfo.Column>(48);
        // trip_id is the only key column, so its position is 1. Every other column in this table
        // uses 0.
        _columnsTrip.put("trip_id", new TableInfo.Column("trip_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("request_id", new TableInfo.Column("request_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("update_index", new TableInfo.Column("update_index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // notNull is false here because device_id is declared without NOT NULL. Flipping either
        // side alone makes the comparison below fail.
        _columnsTrip.put("device_id", new TableInfo.Column("device_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("client_device_id", new TableInfo.Column("client_device_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("asset_id", new TableInfo.Column("asset_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("fleet_id", new TableInfo.Column("fleet_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("camera_type", new TableInfo.Column("camera_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("ridecam_plus_plan", new TableInfo.Column("ridecam_plus_plan", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("driver_id", new TableInfo.Column("driver_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("trip_distance", new TableInfo.Column("trip_distance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("trip_start_time", new TableInfo.Column("trip_start_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // trip_stop_time is the nullable INTEGER in this table, matching the CREATE statement, so
        // a trip can be stored before it has a stop time.
        _columnsTrip.put("trip_stop_time", new TableInfo.Column("trip_stop_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("dvr", new TableInfo.Column("dvr", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("event_count", new TableInfo.Column("event_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("edvr", new TableInfo.Column("edvr", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("time_lapse", new TableInfo.Column("time_lapse", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("finished", new TableInfo.Column("finished", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("time_zone_offset", new TableInfo.Column("time_zone_offset", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("time_zone_id", new TableInfo.Column("time_zone_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("version_name", new TableInfo.Column("version_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("version_id", new TableInfo.Column("version_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("source_count", new TableInfo.Column("source_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("collage_mode", new TableInfo.Column("collage_mode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("recorder_frame_rate", new TableInfo.Column("recorder_frame_rate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("duty_type", new TableInfo.Column("duty_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("packages", new TableInfo.Column("packages", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("metadata", new TableInfo.Column("metadata", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("did_start_trip_automatically", new TableInfo.Column("did_start_trip_automatically", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("notification_token", new TableInfo.Column("notification_token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("ignition_id", new TableInfo.Column("ignition_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("ignition_trip_index", new TableInfo.Column("ignition_trip_index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The sixteen first_location_* and last_location_* entries mirror the flattened columns of
        // the CREATE statement. Every one must be listed, or the table read from disk has extra
        // columns and validation fails.
        _columnsTrip.put("first_location_longitude", new TableInfo.Column("first_location_longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("first_location_latitude", new TableInfo.Column("first_location_latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("first_location_speed", new TableInfo.Column("first_location_speed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("first_location_bearing", new TableInfo.Column("first_location_bearing", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("first_location_altitude", new TableInfo.Column("first_location_altitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("first_location_accuracy", new TableInfo.Column("first_location_accuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("first_location_hasSpeed", new TableInfo.Column("first_location_hasSpeed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("first_location_timestamp", new TableInfo.Column("first_location_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("last_location_longitude", new TableInfo.Column("last_location_longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("last_location_latitude", new TableInfo.Column("last_location_latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("last_location_speed", new TableInfo.Column("last_location_speed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("last_location_bearing", new TableInfo.Column("last_location_bearing", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("last_location_altitude", new TableInfo.Column("last_location_altitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("last_location_accuracy", new TableInfo.Column("last_location_accuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("last_location_hasSpeed", new TableInfo.Column("last_location_hasSpeed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrip.put("last_location_timestamp", new TableInfo.Column("last_location_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets declare that the table has no foreign keys and no indexes. An index added to
        // the real table without a matching entry here makes the expected and actual infos differ.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrip = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrip = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrip = new TableInfo("trip", _columnsTrip, _foreignKeysTrip, _indicesTrip);
        // Reads the live column, foreign-key and index layout of the trip table from the database
        // for comparison.
        final TableInfo _existingTrip = TableInfo.read(_db, "trip");
        // A mismatch here stops validation at the first table. Room then reports the message built
        // next instead of opening the database.
        if (! _infoTrip.equals(_existingTrip)) {
          // The message names the table and its entity, then prints both layouts. For example, a
          // missing trip_stop_time column would show it under Expected but not under Found.
          return new RoomOpenHelper.ValidationResult(false, "trip(dalladex.lib.Trip).\n"
                  + " Expected:\n" + _infoTrip + "\n"
                  + " Found:\n" + _existingTrip);
        }
        // Capacity 15 matches the recorded_files column count.
        final HashMap<String, TableInfo.Column> _columnsRecordedFiles = new HashMap<String, TableInfo.Column>(15);
        _columnsRecordedFiles.put("ready", new TableInfo.Column("ready", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // file_id has key position 1 and trip_id position 2, matching the order in PRIMARY
        // KEY(`file_id`, `trip_id`).
        _columnsRecordedFiles.put("file_id", new TableInfo.Column("file_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedFiles.put("start_ts", new TableInfo.Column("start_ts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Second part of the composite key. Swapping the positions 1 and 2 between these two
        // columns would no longer match the declared key order.
        _columnsRecordedFiles.put("trip_id", new TableInfo.Column("trip_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedFiles.put("end_ts", new TableInfo.Column("end_ts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedFiles.put("ins_file_path", new TableInfo.Column("ins_file_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedFiles.put("stream_file_path", new TableInfo.Column("stream_file_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedFiles.put("acc_file_path", new TableInfo.Column("acc_file_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedFiles.put("dvr", new TableInfo.Column("dvr", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedFiles.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedFiles.put("storage_id", new TableInfo.Column("storage_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedFiles.put("internal_storage", new TableInfo.Column("internal_storage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedFiles.put("swap_u_v", new TableInfo.Column("swap_u_v", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedFiles.put("time_lapse", new TableInfo.Column("time_lapse", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedFiles.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indexes, same as the CREATE statement for recorded_files.
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecordedFiles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecordedFiles = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecordedFiles = new TableInfo("recorded_files", _columnsRecordedFiles, _foreignKeysRecordedFiles, _indicesRecordedFiles);
        // Live layout of recorded_files for the comparison below.
        final TableInfo _existingRecordedFiles = TableInfo.read(_db, "recorded_files");
        // A mismatch here means trip passed and recorded_files is the first table to differ.
        if (! _infoRecordedFiles.equals(_existingRecordedFiles)) {
          return new RoomOpenHelper.ValidationResult(false, "recorded_files(dalladex.lib.RecordedFileInfo).\n"
                  + " Expected:\n" + _infoRecordedFiles + "\n"
                  + " Found:\n" + _existingRecordedFiles);
        }
        // Capacity 24 matches the event_video column count.
        final HashMap<String, TableInfo.Column> _columnsEventVideo = new HashMap<String, TableInfo.Column>(24);
        // row_id is the single key column, in position 1.
        _columnsEventVideo.put("row_id", new TableInfo.Column("row_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("file_name", new TableInfo.Column("file_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("acc_file_name", new TableInfo.Column("acc_file_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("trip_id", new TableInfo.Column("trip_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("stream_file_id", new TableInfo.Column("stream_file_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("end_time", new TableInfo.Column("end_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The column name resolutionId is camel case, unlike the other columns. It must match the
        // CREATE statement exactly, because the map is keyed and compared by name.
        _columnsEventVideo.put("resolutionId", new TableInfo.Column("resolutionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("bitrate", new TableInfo.Column("bitrate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("extra_inscription", new TableInfo.Column("extra_inscription", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("metrics", new TableInfo.Column("metrics", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("time_zone_offset", new TableInfo.Column("time_zone_offset", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("time_zone_id", new TableInfo.Column("time_zone_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("retry_count", new TableInfo.Column("retry_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("next_attempt_timestamp", new TableInfo.Column("next_attempt_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("event_index", new TableInfo.Column("event_index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("video_generated", new TableInfo.Column("video_generated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("video_delete_time", new TableInfo.Column("video_delete_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("media_category", new TableInfo.Column("media_category", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("meta_data", new TableInfo.Column("meta_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("timelapse_capture_interval", new TableInfo.Column("timelapse_capture_interval", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // timelapse_display_interval is the only REAL in this table. The type string must stay
        // REAL on both sides.
        _columnsEventVideo.put("timelapse_display_interval", new TableInfo.Column("timelapse_display_interval", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventVideo.put("picture_in_picture_type", new TableInfo.Column("picture_in_picture_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indexes for event_video.
        final HashSet<TableInfo.ForeignKey> _foreignKeysEventVideo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEventVideo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEventVideo = new TableInfo("event_video", _columnsEventVideo, _foreignKeysEventVideo, _indicesEventVideo);
        // Live layout of event_video for the comparison below.
        final TableInfo _existingEventVideo = TableInfo.read(_db, "event_video");
        // On mismatch the message names event_video and its entity, then prints both layouts.
        if (! _infoEventVideo.equals(_existingEventVideo)) {
          return new RoomOpenHelper.ValidationResult(false, "event_video(dalladex.lib.EventVideo).\n"
                  + " Expected:\n" + _infoEventVideo + "\n"
                  + " Found:\n" + _existingEventVideo);
        }
        // Capacity 37 matches the lm_file_info column count.
        final HashMap<String, TableInfo.Column> _columnsLmFileInfo = new HashMap<String, TableInfo.Column>(37);
        // id is the integer key column, in position 1.
        _columnsLmFileInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("file_name", new TableInfo.Column("file_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("file_path", new TableInfo.Column("file_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("device_id", new TableInfo.Column("device_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("upload", new TableInfo.Column("upload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("ready", new TableInfo.Column("ready", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("allow_only_direct_upload", new TableInfo.Column("allow_only_direct_upload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("content_type", new TableInfo.Column("content_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("region_id", new TableInfo.Column("region_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("trip_id", new TableInfo.Column("trip_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("dropped", new TableInfo.Column("dropped", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("media_category", new TableInfo.Column("media_category", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // target_event_index is a nullable INTEGER, so notNull is false and a missing target is
        // stored as NULL rather than 0.
        _columnsLmFileInfo.put("target_event_index", new TableInfo.Column("target_event_index", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("target_event_key", new TableInfo.Column("target_event_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("source_type", new TableInfo.Column("source_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("file_index", new TableInfo.Column("file_index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("upload_status", new TableInfo.Column("upload_status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("upload_status_reason", new TableInfo.Column("upload_status_reason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("upload_status_message", new TableInfo.Column("upload_status_message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("upload_status_timestamp", new TableInfo.Column("upload_status_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("last_updated_upload_status_timestamp", new TableInfo.Column("last_updated_upload_status_timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("uploaded_timestamp", new TableInfo.Column("uploaded_timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("first_upload_attempt_timestamp", new TableInfo.Column("first_upload_attempt_timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // attempt_count is nullable here, while upload_from_smartcam_attempt_count on the next
        // line is NOT NULL. Each flag must follow its own CREATE column.
        _columnsLmFileInfo.put("attempt_count", new TableInfo.Column("attempt_count", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("upload_from_smartcam_attempt_count", new TableInfo.Column("upload_from_smartcam_attempt_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("network_type", new TableInfo.Column("network_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("signal_strength", new TableInfo.Column("signal_strength", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("network_sub_type", new TableInfo.Column("network_sub_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // metadata is NOT NULL in lm_file_info, unlike the nullable metadata column in trip. Each
        // table's map follows its own CREATE statement.
        _columnsLmFileInfo.put("metadata", new TableInfo.Column("metadata", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("file_size", new TableInfo.Column("file_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("time_taken_for_upload", new TableInfo.Column("time_taken_for_upload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("total_data_uploaded_size", new TableInfo.Column("total_data_uploaded_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLmFileInfo.put("total_time_taken_for_upload", new TableInfo.Column("total_time_taken_for_upload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indexes for lm_file_info.
        final HashSet<TableInfo.ForeignKey> _foreignKeysLmFileInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLmFileInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLmFileInfo = new TableInfo("lm_file_info", _columnsLmFileInfo, _foreignKeysLmFileInfo, _indicesLmFileInfo);
        // Live layout of lm_file_info for the comparison below.
        final TableInfo _existingLmFileInfo = TableInfo.read(_db, "lm_file_info");
        // On mismatch, validation stops here and later tables such as events are not checked.
        if (! _infoLmFileInfo.equals(_existingLmFileInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "lm_file_info(dalladex.lib.LMFileInfo).\n"
                  + " Expected:\n" + _infoLmFileInfo + "\n"
                  + " Found:\n" + _existingLmFileInfo);
        }
        // Capacity 11 matches the events column count.
        final HashMap<String, TableInfo.Column> _columnsEvents = new HashMap<String, TableInfo.Column>(11);
        // event_id is the text key column, in position 1.
        _columnsEvents.put("event_id", new TableInfo.Column("event_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("device_id", new TableInfo.Column("device_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // trip_id is nullable here, matching the CREATE statement.
        _columnsEvents.put("trip_id", new TableInfo.Column("trip_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("event_index", new TableInfo.Column("event_index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("trip_event", new TableInfo.Column("trip_event", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("is_public", new TableInfo.Column("is_public", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvents.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indexes for events.
        final HashSet<TableInfo.ForeignKey> _foreignKeysEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEvents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEvents = new TableInfo("events", _columnsEvents, _foreignKeysEvents, _indicesEvents);
        // Live layout of events for the comparison below.
        final TableInfo _existingEvents = TableInfo.read(_db, "events");
        // On mismatch the message names events and its entity.
        if (! _infoEvents.equals(_existingEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "events(dalladex.lib.Event).\n"
                  + " Expected:\n" + _infoEvents + "\n"
                  + " Found:\n" + _existingEvents);
        }
        // Capacity 7 matches the trip_att column count.
        final HashMap<String, TableInfo.Column> _columnsTripAtt = new HashMap<String, TableInfo.Column>(7);
        // Key positions 1, 2 and 3 on trip_id, name and count follow PRIMARY KEY(`trip_id`,
        // `name`, `count`). Reordering the declared key without updating these positions breaks
        // validation.
        _columnsTripAtt.put("trip_id", new TableInfo.Column("trip_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripAtt.put("name", new TableInfo.Column("name", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        // count is the third key column, so its position is 3 even though its type is INTEGER and
        // the others are TEXT.
        _columnsTripAtt.put("count", new TableInfo.Column("count", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripAtt.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripAtt.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripAtt.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripAtt.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indexes for trip_att.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTripAtt = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTripAtt = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTripAtt = new TableInfo("trip_att", _columnsTripAtt, _foreignKeysTripAtt, _indicesTripAtt);
        // Live layout of trip_att for the comparison below.
        final TableInfo _existingTripAtt = TableInfo.read(_db, "trip_att");
        // On mismatch the message names trip_att and its entity.
        if (! _infoTripAtt.equals(_existingTripAtt)) {
          return new RoomOpenHelper.ValidationResult(false, "trip_att(dalladex.lib.TripAttribute).\n"
                  + " Expected:\n" + _infoTripAtt + "\n"
                  + " Found:\n" + _existingTripAtt);
        }
        // Capacity 29 matches the dvr_request column count.
        final HashMap<String, TableInfo.Column> _columnsDvrRequest = new HashMap<String, TableInfo.Column>(29);
        // id has key position 1. Column info carries no AUTOINCREMENT flag, so that keyword in the
        // CREATE statement is not part of this comparison.
        _columnsDvrRequest.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("notification_id", new TableInfo.Column("notification_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("trip_id", new TableInfo.Column("trip_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("file_name", new TableInfo.Column("file_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("file_path", new TableInfo.Column("file_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("acc_file_name", new TableInfo.Column("acc_file_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("acc_file_path", new TableInfo.Column("acc_file_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("end_time", new TableInfo.Column("end_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("resolutionId", new TableInfo.Column("resolutionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("bitrate", new TableInfo.Column("bitrate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("extra_inscription", new TableInfo.Column("extra_inscription", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("metrics", new TableInfo.Column("metrics", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("time_zone_offset", new TableInfo.Column("time_zone_offset", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("time_zone_id", new TableInfo.Column("time_zone_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("retry_count", new TableInfo.Column("retry_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("last_uploaded_status", new TableInfo.Column("last_uploaded_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("acc_upload_status", new TableInfo.Column("acc_upload_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("meta_data", new TableInfo.Column("meta_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // event_index is nullable in dvr_request but NOT NULL in event_video. Each map follows its
        // own CREATE statement.
        _columnsDvrRequest.put("event_index", new TableInfo.Column("event_index", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("video_quality", new TableInfo.Column("video_quality", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("is_timelapse", new TableInfo.Column("is_timelapse", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("timelapse_capture_interval", new TableInfo.Column("timelapse_capture_interval", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("timelapse_display_interval", new TableInfo.Column("timelapse_display_interval", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("video_type", new TableInfo.Column("video_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("picture_in_picture_type", new TableInfo.Column("picture_in_picture_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvrRequest.put("request_type", new TableInfo.Column("request_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indexes for dvr_request.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDvrRequest = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDvrRequest = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDvrRequest = new TableInfo("dvr_request", _columnsDvrRequest, _foreignKeysDvrRequest, _indicesDvrRequest);
        // Live layout of dvr_request for the comparison below.
        final TableInfo _existingDvrRequest = TableInfo.read(_db, "dvr_request");
        // On mismatch the message names dvr_request and its entity.
        if (! _infoDvrRequest.equals(_existingDvrRequest)) {
          return new RoomOpenHelper.ValidationResult(false, "dvr_request(dalladex.lib.DVRRequest).\n"
                  + " Expected:\n" + _infoDvrRequest + "\n"
                  + " Found:\n" + _existingDvrRequest);
        }
        // Capacity 10 matches the tile_info column count.
        final HashMap<String, TableInfo.Column> _columnsTileInfo = new HashMap<String, TableInfo.Column>(10);
        // tile_id is the integer key, in position 1.
        _columnsTileInfo.put("tile_id", new TableInfo.Column("tile_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // The four bounding-box columns are NOT NULL REALs on both sides.
        _columnsTileInfo.put("lat_min", new TableInfo.Column("lat_min", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTileInfo.put("lon_min", new TableInfo.Column("lon_min", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTileInfo.put("lat_max", new TableInfo.Column("lat_max", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTileInfo.put("lon_max", new TableInfo.Column("lon_max", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTileInfo.put("file_path", new TableInfo.Column("file_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTileInfo.put("download_timestamp", new TableInfo.Column("download_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTileInfo.put("last_update_timestamp", new TableInfo.Column("last_update_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTileInfo.put("next_update_timestamp", new TableInfo.Column("next_update_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTileInfo.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indexes for tile_info.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTileInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTileInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTileInfo = new TableInfo("tile_info", _columnsTileInfo, _foreignKeysTileInfo, _indicesTileInfo);
        // Live layout of tile_info for the comparison below.
        final TableInfo _existingTileInfo = TableInfo.read(_db, "tile_info");
        // On mismatch the message names tile_info and its entity.
        if (! _infoTileInfo.equals(_existingTileInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "tile_info(dalladex.lib.LMTileInfo).\n"
                  + " Expected:\n" + _infoTileInfo + "\n"
                  + " Found:\n" + _existingTileInfo);
        }
        // Capacity 6 matches the failed_http_request column count.
        final HashMap<String, TableInfo.Column> _columnsFailedHttpRequest = new HashMap<String, TableInfo.Column>(6);
        // request_id is the text key, in position 1.
        _columnsFailedHttpRequest.put("request_id", new TableInfo.Column("request_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedHttpRequest.put("last_attempt_timestamp", new TableInfo.Column("last_attempt_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedHttpRequest.put("next_attempt_timestamp", new TableInfo.Column("next_attempt_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedHttpRequest.put("attempt_count", new TableInfo.Column("attempt_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedHttpRequest.put("last_attempt_response_code", new TableInfo.Column("last_attempt_response_code", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedHttpRequest.put("drop_request", new TableInfo.Column("drop_request", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indexes for failed_http_request.
        final HashSet<TableInfo.ForeignKey> _foreignKeysFailedHttpRequest = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFailedHttpRequest = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFailedHttpRequest = new TableInfo("failed_http_request", _columnsFailedHttpRequest, _foreignKeysFailedHttpRequest, _indicesFailedHttpRequest);
        // Live layout of failed_http_request for the comparison below.
        final TableInfo _existingFailedHttpRequest = TableInfo.read(_db, "failed_http_request");
        // On mismatch the message names failed_http_request and its entity.
        if (! _infoFailedHttpRequest.equals(_existingFailedHttpRequest)) {
          return new RoomOpenHelper.ValidationResult(false, "failed_http_request(dalladex.lib.FailedHTTPRequest).\n"
                  + " Expected:\n" + _infoFailedHttpRequest + "\n"
                  + " Found:\n" + _existingFailedHttpRequest);
        }
        // Capacity 10 matches the trip_metadata column count.
        final HashMap<String, TableInfo.Column> _columnsTripMetadata = new HashMap<String, TableInfo.Column>(10);
        // id is the text key, in position 1. uploaded_device_id on the next line is the only
        // nullable column.
        _columnsTripMetadata.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripMetadata.put("uploaded_device_id", new TableInfo.Column("uploaded_device_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripMetadata.put("should_upload", new TableInfo.Column("should_upload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripMetadata.put("should_upload_post_upload_stats", new TableInfo.Column("should_upload_post_upload_stats", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripMetadata.put("should_do_continuous_update", new TableInfo.Column("should_do_continuous_update", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripMetadata.put("events_attributes_deleted", new TableInfo.Column("events_attributes_deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripMetadata.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripMetadata.put("upload_state", new TableInfo.Column("upload_state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripMetadata.put("next_update_time_stamp", new TableInfo.Column("next_update_time_stamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTripMetadata.put("is_upload_stats_done", new TableInfo.Column("is_upload_stats_done", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indexes for trip_metadata.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTripMetadata = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTripMetadata = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTripMetadata = new TableInfo("trip_metadata", _columnsTripMetadata, _foreignKeysTripMetadata, _indicesTripMetadata);
        // Live layout of trip_metadata for the comparison below.
        final TableInfo _existingTripMetadata = TableInfo.read(_db, "trip_metadata");
        // On mismatch the message names trip_metadata and its entity.
        if (! _infoTripMetadata.equals(_existingTripMetadata)) {
          return new RoomOpenHelper.ValidationResult(false, "trip_metadata(dalladex.lib.TripMetadata).\n"
                  + " Expected:\n" + _infoTripMetadata + "\n"
                  + " Found:\n" + _existingTripMetadata);
        }
        // Two columns: the trip_id key and its update_index.
        final HashMap<String, TableInfo.Column> _columnsSyncedTrips = new HashMap<String, TableInfo.Column>(2);
        _columnsSyncedTrips.put("trip_id", new TableInfo.Column("trip_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedTrips.put("update_index", new TableInfo.Column("update_index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncedTrips = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncedTrips = new HashSet<TableInfo.Index>(0);
        // Expected layout for synced_trips with no foreign keys or indexes.
        final TableInfo _infoSyncedTrips = new TableInfo("synced_trips", _columnsSyncedTrips, _foreignKeysSyncedTrips, _indicesSyncedTrips);
        final TableInfo _existingSyncedTrips = TableInfo.read(_db, "synced_trips");
        // On mismatch the message names synced_trips and its entity.
        if (! _infoSyncedTrips.equals(_existingSyncedTrips)) {
          return new RoomOpenHelper.ValidationResult(false, "synced_trips(dalladex.lib.SyncedTrip).\n"
                  + " Expected:\n" + _infoSyncedTrips + "\n"
                  + " Found:\n" + _existingSyncedTrips);
        }
        // A single key column, so the expected layout is just event_id in position 1.
        final HashMap<String, TableInfo.Column> _columnsSyncedEvents = new HashMap<String, TableInfo.Column>(1);
        _columnsSyncedEvents.put("event_id", new TableInfo.Column("event_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncedEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncedEvents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSyncedEvents = new TableInfo("synced_events", _columnsSyncedEvents, _foreignKeysSyncedEvents, _indicesSyncedEvents);
        final TableInfo _existingSyncedEvents = TableInfo.read(_db, "synced_events");
        // On mismatch the message names synced_events and its entity.
        if (! _infoSyncedEvents.equals(_existingSyncedEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "synced_events(dalladex.lib.SyncedEvent).\n"
                  + " Expected:\n" + _infoSyncedEvents + "\n"
                  + " Found:\n" + _existingSyncedEvents);
        }
        // A single key column, filename, in position 1.
        final HashMap<String, TableInfo.Column> _columnsSyncedFiles = new HashMap<String, TableInfo.Column>(1);
        _columnsSyncedFiles.put("filename", new TableInfo.Column("filename", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncedFiles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncedFiles = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSyncedFiles = new TableInfo("synced_files", _columnsSyncedFiles, _foreignKeysSyncedFiles, _indicesSyncedFiles);
        final TableInfo _existingSyncedFiles = TableInfo.read(_db, "synced_files");
        // On mismatch the message names synced_files and its entity.
        if (! _infoSyncedFiles.equals(_existingSyncedFiles)) {
          return new RoomOpenHelper.ValidationResult(false, "synced_files(dalladex.lib.SyncedFile).\n"
                  + " Expected:\n" + _infoSyncedFiles + "\n"
                  + " Found:\n" + _existingSyncedFiles);
        }
        // file_id is an INTEGER key here, unlike the TEXT file_id columns in recorded_files and
        // custom_audio_alert.
        final HashMap<String, TableInfo.Column> _columnsClientFiles = new HashMap<String, TableInfo.Column>(2);
        _columnsClientFiles.put("file_id", new TableInfo.Column("file_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientFiles.put("upload_status_timestamp", new TableInfo.Column("upload_status_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClientFiles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClientFiles = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClientFiles = new TableInfo("client_files", _columnsClientFiles, _foreignKeysClientFiles, _indicesClientFiles);
        final TableInfo _existingClientFiles = TableInfo.read(_db, "client_files");
        // On mismatch the message names client_files and its entity.
        if (! _infoClientFiles.equals(_existingClientFiles)) {
          return new RoomOpenHelper.ValidationResult(false, "client_files(dalladex.lib.ClientFile).\n"
                  + " Expected:\n" + _infoClientFiles + "\n"
                  + " Found:\n" + _existingClientFiles);
        }
        // Capacity 4 matches the wifi_access_points column count.
        final HashMap<String, TableInfo.Column> _columnsWifiAccessPoints = new HashMap<String, TableInfo.Column>(4);
        // ssid is the text key, in position 1. password on the next line is the only nullable
        // column.
        _columnsWifiAccessPoints.put("ssid", new TableInfo.Column("ssid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWifiAccessPoints.put("password", new TableInfo.Column("password", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWifiAccessPoints.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWifiAccessPoints.put("net_id", new TableInfo.Column("net_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWifiAccessPoints = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWifiAccessPoints = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWifiAccessPoints = new TableInfo("wifi_access_points", _columnsWifiAccessPoints, _foreignKeysWifiAccessPoints, _indicesWifiAccessPoints);
        final TableInfo _existingWifiAccessPoints = TableInfo.read(_db, "wifi_access_points");
        // On mismatch the message names wifi_access_points and its entity.
        if (! _infoWifiAccessPoints.equals(_existingWifiAccessPoints)) {
          return new RoomOpenHelper.ValidationResult(false, "wifi_access_points(dalladex.lib.WIFIAccessPoint).\n"
                  + " Expected:\n" + _infoWifiAccessPoints + "\n"
                  + " Found:\n" + _existingWifiAccessPoints);
        }
        // Capacity 5 matches the route_file_info column count.
        final HashMap<String, TableInfo.Column> _columnsRouteFileInfo = new HashMap<String, TableInfo.Column>(5);
        // trip_id is key position 1 and file_index position 2, while name stays at 0. This matches
        // PRIMARY KEY(`trip_id`, `file_index`).
        _columnsRouteFileInfo.put("trip_id", new TableInfo.Column("trip_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteFileInfo.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // file_index is the second key column, so its position is 2.
        _columnsRouteFileInfo.put("file_index", new TableInfo.Column("file_index", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteFileInfo.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteFileInfo.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRouteFileInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRouteFileInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRouteFileInfo = new TableInfo("route_file_info", _columnsRouteFileInfo, _foreignKeysRouteFileInfo, _indicesRouteFileInfo);
        final TableInfo _existingRouteFileInfo = TableInfo.read(_db, "route_file_info");
        // On mismatch the message names route_file_info and its entity.
        if (! _infoRouteFileInfo.equals(_existingRouteFileInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "route_file_info(dalladex.lib.RouteFileInfo).\n"
                  + " Expected:\n" + _infoRouteFileInfo + "\n"
                  + " Found:\n" + _existingRouteFileInfo);
        }
        // Capacity 8 matches the downloaded_software column count.
        final HashMap<String, TableInfo.Column> _columnsDownloadedSoftware = new HashMap<String, TableInfo.Column>(8);
        // software_id is the text key. globally_approved is the only other NOT NULL column.
        _columnsDownloadedSoftware.put("software_id", new TableInfo.Column("software_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadedSoftware.put("semver", new TableInfo.Column("semver", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadedSoftware.put("device_model", new TableInfo.Column("device_model", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadedSoftware.put("download_link", new TableInfo.Column("download_link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadedSoftware.put("created_at", new TableInfo.Column("created_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadedSoftware.put("globally_approved", new TableInfo.Column("globally_approved", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadedSoftware.put("approved_at", new TableInfo.Column("approved_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadedSoftware.put("file_path", new TableInfo.Column("file_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadedSoftware = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownloadedSoftware = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDownloadedSoftware = new TableInfo("downloaded_software", _columnsDownloadedSoftware, _foreignKeysDownloadedSoftware, _indicesDownloadedSoftware);
        final TableInfo _existingDownloadedSoftware = TableInfo.read(_db, "downloaded_software");
        // On mismatch the message names downloaded_software and its entity.
        if (! _infoDownloadedSoftware.equals(_existingDownloadedSoftware)) {
          return new RoomOpenHelper.ValidationResult(false, "downloaded_software(dalladex.lib.DownloadedSoftware).\n"
                  + " Expected:\n" + _infoDownloadedSoftware + "\n"
                  + " Found:\n" + _existingDownloadedSoftware);
        }
        // Capacity 4 matches the language_pack column count.
        final HashMap<String, TableInfo.Column> _columnsLanguagePack = new HashMap<String, TableInfo.Column>(4);
        // language_code is the text key, in position 1, and the three audio fields are NOT NULL
        // INTEGERs.
        _columnsLanguagePack.put("language_code", new TableInfo.Column("language_code", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLanguagePack.put("audio_files_modified_timestamp", new TableInfo.Column("audio_files_modified_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLanguagePack.put("audio_files_requested_timestamp", new TableInfo.Column("audio_files_requested_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLanguagePack.put("audio_files_downloaded", new TableInfo.Column("audio_files_downloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLanguagePack = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLanguagePack = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLanguagePack = new TableInfo("language_pack", _columnsLanguagePack, _foreignKeysLanguagePack, _indicesLanguagePack);
        final TableInfo _existingLanguagePack = TableInfo.read(_db, "language_pack");
        // On mismatch the message names language_pack and its entity.
        if (! _infoLanguagePack.equals(_existingLanguagePack)) {
          return new RoomOpenHelper.ValidationResult(false, "language_pack(dalladex.lib.LanguagePack).\n"
                  + " Expected:\n" + _infoLanguagePack + "\n"
                  + " Found:\n" + _existingLanguagePack);
        }
        // Capacity 6 matches the custom_audio_alert column count.
        final HashMap<String, TableInfo.Column> _columnsCustomAudioAlert = new HashMap<String, TableInfo.Column>(6);
        // id is key position 1. As with dvr_request, AUTOINCREMENT is not part of the compared
        // info.
        _columnsCustomAudioAlert.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomAudioAlert.put("file_id", new TableInfo.Column("file_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomAudioAlert.put("language_code", new TableInfo.Column("language_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomAudioAlert.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomAudioAlert.put("cloud_file_name", new TableInfo.Column("cloud_file_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomAudioAlert.put("local_file_path", new TableInfo.Column("local_file_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCustomAudioAlert = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCustomAudioAlert = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCustomAudioAlert = new TableInfo("custom_audio_alert", _columnsCustomAudioAlert, _foreignKeysCustomAudioAlert, _indicesCustomAudioAlert);
        final TableInfo _existingCustomAudioAlert = TableInfo.read(_db, "custom_audio_alert");
        // Last table checked. On mismatch the message names custom_audio_alert and its entity.
        if (! _infoCustomAudioAlert.equals(_existingCustomAudioAlert)) {
          return new RoomOpenHelper.ValidationResult(false, "custom_audio_alert(dalladex.lib.CustomAudioAlert).\n"
                  + " Expected:\n" + _infoCustomAudioAlert + "\n"
                  + " Found:\n" + _existingCustomAudioAlert);
        }
        // Reached only when all nineteen tables matched, so the database can be opened.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "2743169e80df0f902f0b8c3796a7a354", "980f4192791d5b741809acbbbc919efd");
    // Wraps the file name and the Room callback into the framework helper's configuration. With
    // the framework SQLite helper, a null name means an in-memory database instead of a file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory chosen on the database builder creates the actual helper. Room opens it later
    // and the callback above runs at that point, not here.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Creates the tracker Room uses to notify observers when tables change. Only the listed names
  // are watched, so a query on a table left out of this list never gets change notifications.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty because no table here has a full-text-search shadow table to map back to its main
    // table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // Empty because no database views are declared, so no view depends on these tables.
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The nineteen names match the tables in createAllTables. room_master_table is left out, so it
    // is never tracked.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "trip","recorded_files","event_video","lm_file_info","events","trip_att","dvr_request","tile_info","failed_http_request","trip_metadata","synced_trips","synced_events","synced_files","client_files","wifi_access_points","route_file_info","downloaded_software","language_pack","custom_audio_alert");
  }

  // Deletes every row of the nineteen app tables in one transaction, then reclaims disk space. The
  // table definitions and room_master_table stay as they are.
  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the deletes and the VACUUM below can block for
    // a long time.
    super.assertNotMainThread();
    // Getting the writable database may open the file first, running any creation, migration and
    // onOpen steps before the deletes.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Goes through the database object's beginTransaction rather than the raw connection, so
      // Room's own transaction handling, including change tracking, takes part.
      super.beginTransaction();
      // The order of the deletes does not matter because no table declares foreign keys. If one
      // DELETE throws, the success flag below is never set and the finally block rolls all of them
      // back.
      _db.execSQL("DELETE FROM `trip`");
      _db.execSQL("DELETE FROM `recorded_files`");
      _db.execSQL("DELETE FROM `event_video`");
      _db.execSQL("DELETE FROM `lm_file_info`");
      _db.execSQL("DELETE FROM `events`");
      _db.execSQL("DELETE FROM `trip_att`");
      _db.execSQL("DELETE FROM `dvr_request`");
      _db.execSQL("DELETE FROM `tile_info`");
      _db.execSQL("DELETE FROM `failed_http_request`");
      _db.execSQL("DELETE FROM `trip_metadata`");
      _db.execSQL("DELETE FROM `synced_trips`");
      _db.execSQL("DELETE FROM `synced_events`");
      _db.execSQL("DELETE FROM `synced_files`");
      _db.execSQL("DELETE FROM `client_files`");
      _db.execSQL("DELETE FROM `wifi_access_points`");
      _db.execSQL("DELETE FROM `route_file_info`");
      _db.execSQL("DELETE FROM `downloaded_software`");
      _db.execSQL("DELETE FROM `language_pack`");
      _db.execSQL("DELETE FROM `custom_audio_alert`");
      // Marks the transaction as committed. This point is reached only when all nineteen deletes
      // succeeded.
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction in every case: it commits when the success flag was set and rolls
      // back otherwise, for example after an exception in a DELETE.
      super.endTransaction();
      // A full write-ahead-log checkpoint writes the logged changes into the main file before
      // VACUUM. The returned cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller had its own outer transaction open,
      // the connection is still in a transaction after endTransaction and the VACUUM is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Lazy getter using double-checked locking. The first read happens without a lock. Only when the
  // field is null does the getter lock on this database, check again and build the DAO, so
  // concurrent first callers all get one shared instance.
  @Override
  DataAccessObject dataAccessObject() {
    // Fast path: once the field is set, no locking happens on later calls.
    if (_dataAccessObject != null) {
      return _dataAccessObject;
    } else {
      // Locks on this database object. Every DAO getter below uses the same lock, so first calls
      // to different getters wait for each other briefly.
      synchronized(this) {
        // Second check inside the lock. If threads A and B both saw null, A builds the DAO and B,
        // entering after A, finds it set and skips building a second one.
        if(_dataAccessObject == null) {
          // Passes this database to the DAO, so every query it runs uses this instance's open
          // helper and tracker.
          _dataAccessObject = new DataAccessObject_Impl(this);
        }
        // Returns the field rather than a local variable, so callers who lost the race still get
        // the instance built by the winner.
        return _dataAccessObject;
      }
    }
  }

  // Same double-checked lazy pattern, caching a single RouteFileDAO per database instance.
  @Override
  RouteFileDAO routeFileDao() {
    if (_routeFileDao != null) {
      return _routeFileDao;
    } else {
      synchronized(this) {
        if(_routeFileDao == null) {
          // Built once with this database as its backing store.
          _routeFileDao = new RouteFileDAO_Impl(this);
        }
        return _routeFileDao;
      }
    }
  }

  // Same double-checked lazy pattern for the DBCleanUpDao.
  @Override
  DBCleanUpDao dbCleanUpDao() {
    if (_dBCleanUpDao != null) {
      return _dBCleanUpDao;
    } else {
      synchronized(this) {
        if(_dBCleanUpDao == null) {
          // Built once with this database as its backing store.
          _dBCleanUpDao = new DBCleanUpDao_Impl(this);
        }
        return _dBCleanUpDao;
      }
    }
  }

  // Same double-checked lazy pattern for the LMFileDAO.
  @Override
  LMFileDAO lmFileDao() {
    if (_lMFileDAO != null) {
      return _lMFileDAO;
    } else {
      synchronized(this) {
        if(_lMFileDAO == null) {
          // Built once with this database as its backing store.
          _lMFileDAO = new LMFileDAO_Impl(this);
        }
        return _lMFileDAO;
      }
    }
  }

  // Same double-checked lazy pattern for the TripDAO.
  @Override
  TripDAO tripDao() {
    if (_tripDAO != null) {
      return _tripDAO;
    } else {
      synchronized(this) {
        if(_tripDAO == null) {
          // Built once with this database as its backing store.
          _tripDAO = new TripDAO_Impl(this);
        }
        return _tripDAO;
      }
    }
  }

  // Same double-checked lazy pattern for the DataUploadServiceDao.
  @Override
  DataUploadServiceDao dataUploadServiceDao() {
    if (_dataUploadServiceDao != null) {
      return _dataUploadServiceDao;
    } else {
      synchronized(this) {
        if(_dataUploadServiceDao == null) {
          // Built once with this database as its backing store.
          _dataUploadServiceDao = new DataUploadServiceDao_Impl(this);
        }
        return _dataUploadServiceDao;
      }
    }
  }

  // Same double-checked lazy pattern for the RecordedFileAccessObject.
  @Override
  RecordedFileAccessObject recordedFileAccessObject() {
    if (_recordedFileAccessObject != null) {
      return _recordedFileAccessObject;
    } else {
      synchronized(this) {
        if(_recordedFileAccessObject == null) {
          // Built once with this database as its backing store.
          _recordedFileAccessObject = new RecordedFileAccessObject_Impl(this);
        }
        return _recordedFileAccessObject;
      }
    }
  }

  // Same double-checked lazy pattern for the LanguagePackDao.
  @Override
  LanguagePackDao languagePackDao() {
    if (_languagePackDao != null) {
      return _languagePackDao;
    } else {
      synchronized(this) {
        if(_languagePackDao == null) {
          // Built once with this database as its backing store.
          _languagePackDao = new LanguagePackDao_Impl(this);
        }
        return _languagePackDao;
      }
    }
  }

  // Same double-checked lazy pattern for the AudioAlertDao, the last of the nine cached DAOs.
  @Override
  AudioAlertDao audioAlertDao() {
    if (_audioAlertDao != null) {
      return _audioAlertDao;
    } else {
      synchronized(this) {
        if(_audioAlertDao == null) {
          // Built once with this database as its backing store. Later calls return the same object
          // through the volatile fast path.
          _audioAlertDao = new AudioAlertDao_Impl(this);
        }
        return _audioAlertDao;
      }
    }
  }
}
