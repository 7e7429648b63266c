/*
 * Moves locally recorded trips and events from a SQLite database under the app's external
 * directory to a cloud HTTP API, then removes rows that have been uploaded. startOldDataTxCheck
 * starts at most one background thread, guarded by a static flag, and that thread builds an
 * uploader, which opens the database and asks for a token when none is stored. The thread then
 * loops up to ten rounds, ten seconds apart, queuing an AuthTask or PostTask and, once a day has
 * passed since the stored cleanup date, a DeleteTask. PostTask copies unmerged trip rows and
 * batches of event rows into trip_event_merged as JSON, then posts those rows one at a time and
 * marks them uploaded when the server accepts them. DeleteTask flags uploaded rows that are old or
 * whose trip row is gone, then deletes every flagged row. PostTask and DeleteTask both hold
 * dbLock, and the loop's end drains all three pools before closing the database.
 */
package dalladex.lib;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come only from runOldDataTx through the private constructor, and each instance owns
 * its own three thread pools and its own database handle.
 */
class CloudDataUploader {
    private Context context = null;
    /**
     * With 3 core threads, a maximum of 4 and this queue of 4, the pool holds at most 8 tasks at
     * once: 3 running, 4 queued, then a fourth thread for the eighth. A ninth submission throws
     * RejectedExecutionException, which the submitting methods catch and only log.
     */
    private BlockingQueue<Runnable> postQueue = new LinkedBlockingQueue<Runnable>(4);
    /**
     * Threads above the core count end after 10 seconds idle; core threads stay until awaitPool
     * shuts the pool down.
     */
    private Executor postExecutor = new ThreadPoolExecutor(3, 4, 10, TimeUnit.SECONDS, postQueue);
    /**
     * Holds only the most recently submitted PostTask; startPostTask replaces it on each call.
     */
    private PostTask postTask = null;

    private BlockingQueue<Runnable> deleteQueue = new LinkedBlockingQueue<Runnable>(4);
    /**
     * Sized like the post pool; runOldDataTx is the only submitter.
     */
    private Executor deleteExecutor = new ThreadPoolExecutor(3, 4, 10, TimeUnit.SECONDS, deleteQueue);

    private BlockingQueue<Runnable> authQueue = new LinkedBlockingQueue<Runnable>(4);
    /**
     * Sized like the post pool; startAuthentication is the only submitter.
     */
    private Executor authExecutor = new ThreadPoolExecutor(3, 4, 10, TimeUnit.SECONDS, authQueue);
    /**
     * Set true by startAuthentication before any request and by requestAuthentication on a 500 or
     * unexpected reply. It is cleared only after a new token has been committed. runOldDataTx
     * reads it each round to choose between authenticating and posting.
     */
    private boolean needsAuth = false;


    /**
     * Both handles start null and are created lazily by openDatabase; closeDatabase nulls them
     * again so the next openDatabase rebuilds them.
     */
    private TripDBHelper dbHelper = null;
    private SQLiteDatabase database = null;
    /**
     * Monitor held for the whole body of PostTask and DeleteTask, so merging, uploading and
     * deleting on one uploader never interleave. AuthTask does not take it.
     */
    private final Object dbLock = new Object();
    /**
     * Static, so it covers every instance in the process. It is set in startOldDataTxCheck and
     * cleared at the very end of runOldDataTx, both under the class lock.
     */
    private static volatile boolean oldDataTxRunning = false;
    /**
     * Loaded lazily inside the runOldDataTx loop. Its "processed_date" entry holds epoch
     * milliseconds as a string. deleteFlaggedRows refreshes that date only when this field is
     * non-null.
     */
    private SharedPreferences deletePrefs  = null;
    /**
     * Number of events per merged JSON row. For example, 120 unmerged events of one trip become
     * three merged rows holding 50, 50 and 20 events.
     */
    private int maxBatchSize = 50;
    /**
     * Holds "x-access-token" as returned by the authenticate endpoint; getAccessToken returns null
     * until this is loaded and a token is stored.
     */
    private SharedPreferences tokenPrefs = null;

    /**
     * Opens the database before the token store is read, and asks for authentication at the end
     * only when no token is stored yet.
     */
    private CloudDataUploader(Context context) {
        this.context = context;
        ((ThreadPoolExecutor)postExecutor).setThreadFactory(LmThreadFactory.getInstance());
        ((ThreadPoolExecutor)authExecutor).setThreadFactory(LmThreadFactory.getInstance());
        ((ThreadPoolExecutor)deleteExecutor).setThreadFactory(LmThreadFactory.getInstance());

        if(database != null) {
            database.close();
            database = null;
        }

        if(dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }

        // Creates the event_main directory so the database file path under it can be opened. The
        // return value of mkdirs is ignored, so an existing directory is not an error.
        File file = new File(getEventDataPath(context) + File.separator);
        file.mkdirs();

        // A failed first open does not fail construction. The constructor carries on while the
        // retry thread runs, and every query method calls openDatabase again on its own.
        try {
            openDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            // Retry opening the database in the background, up to 10 times
            Runnable openDB = () -> {
                boolean dbload = false;
                int count = 0;
                // Each attempt sleeps 500 ms before trying, so ten failures take about 5 seconds.
                // An interrupt ends the loop by setting dbload without a successful open.
                while (!dbload){
                    if(count >= 10){
                        break;
                    }
                    try {
                        Thread.sleep(500);
                        openDatabase();
                        dbload = true;
                    } catch(InterruptedException re) {
                        dbload = true;
                        re.printStackTrace();
                    } catch (Exception ne) {
                        ne.printStackTrace();
                    }
                    count++;
                }
            };

            Thread openDbThread = LmThreadFactory.getInstance().newThread(openDB);
            openDbThread.start();

        }

        // getAccessToken returns null while tokenPrefs is null, so this store must be loaded
        // before the token check below.
        if(tokenPrefs == null)
            tokenPrefs = this.context.getApplicationContext().
                    getSharedPreferences("DB_access_token", Context.MODE_PRIVATE);

        // Passes false so no PostTask is chained. startAuthentication still submits nothing when
        // there is no network or no stored login token, but needsAuth is set either way.
        if(getAccessToken() == null)
            startAuthentication(false);

    }

    // The "lm_cloud_api_url" preference overrides the fixed host, as lm_web_api_url does for getApiBaseUrl.
    private static String getCloudUrl(Context context) {
        // The returned base is joined directly with "trip/details", "trip/events" or
        // "authenticate", so an override needs its trailing slash.
        return PrefsStore.getString(context, "lm_cloud_api_url", "https://api-sdk.example/");
    }

    /**
     * The database lives in this directory, and startOldDataTxCheck treats the directory's
     * existence as the sign that there is local data to send.
     */
    private static String getEventDataPath(Context context) {
        return SystemUtil.getExternalDir(context) + File.separator + "event_main";
    }

    /**
     * shutdown refuses new submissions but lets queued and running tasks finish. A wait of
     * Long.MAX_VALUE ms has no practical limit. An interrupt returns early and restores the
     * thread's interrupt flag.
     */
    private static void awaitPool(Executor executor) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
        pool.shutdown();
        try {
            pool.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Closes the database before its helper and nulls both, so a later openDatabase builds fresh
     * handles instead of reusing closed ones.
     */
    private void closeDatabase(){
        if (database != null) {
            database.close();
            database = null;
        }

        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    /**
     * True when any trip or event row is not uploaded (row_upload_status 0) or not merged
     * (merged_status 0). The count methods return 0 when their query fails, so an unreadable
     * database reads as nothing pending.
     */
    private boolean hasPendingData(){
        return (countPendingTrips() > 0 || countPendingEvents() > 0 || countPendingMerges() > 0);
    }

    /**
     * Returns without doing anything unless four things hold: the allOldDataTx flag (default
     * true), a login token in DB_login, an existing event_main directory and an active network.
     * Exceptions are logged and swallowed.
     */
    static void startOldDataTxCheck(Context context) {

        try {
            Context applicationContext = context.getApplicationContext();

            boolean allOldDataTx = applicationContext
                    .getSharedPreferences("DB_login", Context.MODE_PRIVATE).getBoolean("allOldDataTx", true);

            String accessToken = applicationContext.getSharedPreferences("DB_login",
                    Context.MODE_PRIVATE).getString("login_name_accessToken", null);

            // Holds both conditions. runOldDataTx writes allOldDataTx false once nothing is
            // pending, so later calls stop here until that flag is set true again.
            boolean hasAccessToken = (allOldDataTx && accessToken != null);

            boolean hasDB = false;
            if (hasAccessToken){
                // Only the directory is checked, not the database file inside it.
                hasDB = new File(getEventDataPath(context)).exists();
            }

            // hasDB stays false when there is no login token, so this one test also covers the
            // missing-token and flag-off cases.
            if(!hasDB || !WifiConnector2.hasActiveNetwork(context))
                return;

            // Checking and setting the flag under the class lock means two callers at the same
            // moment still start only one thread. runOldDataTx clears the flag in its finally
            // block.
            synchronized (CloudDataUploader.class) {

                if (!oldDataTxRunning) {
                    oldDataTxRunning = true;
                    Thread t = LmThreadFactory.getInstance().createNamedThread(() -> {
                        runOldDataTx(context);
                    }, "oldTripDataTxThread");
                    t.start();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rounds continue while data is pending, fewer than ten rounds have run and the network is up.
     * Each round queues auth or posting work, may queue a DeleteTask, then sleeps 10 seconds.
     */
    private static void runOldDataTx(Context context) {
        CloudDataUploader cdUploader = new CloudDataUploader(context);
        // With the 10-second sleep, the loop lasts at most about 100 seconds plus the time spent
        // submitting tasks.
        int limit = 10;

        try {
            boolean oldDataPend = cdUploader.hasPendingData();

            // The post-decrement tests 10, 9, ..., 1, so at most ten rounds run. The pending check
            // comes first, so limit drops only in rounds that actually run.
            while (oldDataPend && limit--> 0 && WifiConnector2.hasActiveNetwork(context)) {

                // Any of the three pending kinds leads to the same startPostTask call, because one
                // PostTask both merges and uploads trips and events.
                if (!cdUploader.needsAuth) {
                    if (cdUploader.countPendingTrips() > 0) {
                        cdUploader.startPostTask();
                    } else if (cdUploader.countPendingEvents() > 0) {
                        cdUploader.startPostTask();
                    } else if (cdUploader.countPendingMerges() > 0) {
                        cdUploader.startPostTask();
                    }

                } else {
                    // Passes true so a PostTask is chained once a token is stored. Until then,
                    // needsAuth stays true and each round queues another AuthTask.
                    cdUploader.startAuthentication(true);
                }

                if (cdUploader.deletePrefs == null)
                    cdUploader.deletePrefs = cdUploader.context.getApplicationContext()
                            .getSharedPreferences("delete_db_pref", Context.MODE_PRIVATE);

                Calendar todayFullCal = Calendar.getInstance();

                String last_proc_dateT1 = cdUploader.deletePrefs.getString("processed_date",
                        null);

                // On the first ever run the current time is stored and no cleanup is queued, so
                // the first DeleteTask comes at least a day later.
                if (last_proc_dateT1 == null) {
                    SharedPreferences.Editor prefEdit = cdUploader.deletePrefs.edit();

                    if(prefEdit != null){
                        prefEdit.putString("processed_date", String.valueOf(todayFullCal.getTimeInMillis()));
                        prefEdit.commit();
                    }

                } else {
                    // For example, 30 hours since the stored date gives 108,000,000 / 86,400,000 =
                    // 1, so cleanup is queued, while 20 hours gives 0 and it is skipped. Math.abs
                    // makes a stored date in the future count as elapsed days too.
                    long diff = todayFullCal.getTimeInMillis() - Long.parseLong(last_proc_dateT1);
                    int dayOfYear = (int)Math.abs(diff / (24 * 60 * 60 * 1000));

                    // Clean up uploaded rows at most once a day
                    if (dayOfYear > 0) {
                        try {
                            // processed_date is refreshed only inside deleteFlaggedRows, so rounds
                            // that run before that task finishes still see the old date and queue
                            // further DeleteTasks. Those tasks then run one after another under
                            // dbLock.
                            new DeleteTask(cdUploader).executeOnExecutor(cdUploader.deleteExecutor,
                                    new Void[0]);

                        } catch (RejectedExecutionException r) {
                            r.printStackTrace();
                        }
                    }
                }
                // The pause gives queued tasks time to run before pending data is counted again.
                Thread.sleep(10_000);
                oldDataPend = cdUploader.hasPendingData();
            }
        }catch (InterruptedException ie){
            ie.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }finally {

            // Lets queued and running tasks finish before the database is closed.
            awaitPool(cdUploader.authExecutor);
            // The auth pool is drained first, so an AuthTask that gets a token and calls
            // startPostTask can still submit to the post pool, which is drained only afterwards.
            awaitPool(cdUploader.postExecutor);
            awaitPool(cdUploader.deleteExecutor);

            // Checked only after every pool is drained. allOldDataTx turns false only when nothing
            // is left, so data still pending brings a new thread on the next startOldDataTxCheck.
            if(!cdUploader.hasPendingData()) {
                context.getApplicationContext().getSharedPreferences("DB_login",
                        Context.MODE_PRIVATE).edit().putBoolean("allOldDataTx", false).apply();
            }

            // Runs after the pools have finished, so no task is still using the database when it
            // closes.
            cdUploader.closeDatabase();

            // The flag is cleared last, so a new thread can start only after this one has closed
            // its database.
            synchronized (CloudDataUploader.class) {
                oldDataTxRunning = false;
            }
        }
    }

    /**
     * Runs requestAuthentication on an auth pool thread and passes through whether a PostTask
     * should follow a successful token fetch. The returned status is not used by onPostExecute.
     */
    final static class AuthTask extends AsyncTask<Void, Void, Integer> {

        private CloudDataUploader cloudDataUploader = null;
        private boolean startPostTask = false;

        AuthTask(CloudDataUploader cloudDataUploader, boolean startPostTask) {
            this.cloudDataUploader = cloudDataUploader;
            this.startPostTask = startPostTask;
        }

        @Override
        protected final Integer doInBackground(Void... voids) {
            Thread.currentThread().setName("AuthenticationDBThread-CloudWrite");
            return cloudDataUploader.requestAuthentication(startPostTask);
        }

        @Override
        protected final void onPostExecute(Integer result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Only the latest AuthTask is kept; earlier ones keep running on the pool.
     */
    private AuthTask authTask = null;

    /**
     * needsAuth is set before any check. If no task can be submitted, because there is no network
     * or no login token, runOldDataTx keeps retrying each round.
     */
    private void startAuthentication(boolean startPostTask) {

        needsAuth = true;

        String accessToken = context.getApplicationContext().getSharedPreferences("DB_login",
                Context.MODE_PRIVATE).getString("login_name_accessToken", null);


        // The login token from DB_login is the value requestAuthentication sends as "username", so
        // without it there is no request to make.
        if (WifiConnector2.hasActiveNetwork(context) && accessToken != null) {

            authTask =  new AuthTask(this, startPostTask);

            try {
                // Rejection happens when the auth pool already holds 8 tasks or has been shut
                // down; it is only logged, and needsAuth stays true.
                authTask.executeOnExecutor(authExecutor, new Void[0]);

            } catch (RejectedExecutionException r) {
                r.printStackTrace();
            }
        }
    }

    /**
     * Creates the helper and the writable database only when they are missing, so callers can
     * invoke it before every query without cost. The path is built from the event_main directory.
     */
    private void openDatabase(){

        if(dbHelper == null) {
            // Schema version 4 with four CREATE TABLE IF NOT EXISTS statements. In
            // trip_event_merged, a trip row has c_event_id and c_event_json set to the text
            // "null", and an event batch row has c_trip_json set to "null". Queries in this class
            // match that literal string with = "null", not SQL NULL.
            dbHelper = new TripDBHelper(context.getApplicationContext(), getEventDataPath(context) + File.separator + "trip_db", "trip_db", 4,
                    "CREATE TABLE IF NOT EXISTS trip_table(id INTEGER PRIMARY KEY ,doc_name TEXT,sensor_val TEXT,input_file_name TEXT,trip_date TEXT,and_version TEXT,dev_model TEXT,car_make TEXT,code_version TEXT,device_imei TEXT,event_counter TEXT,start_time TEXT,stop_time TEXT,dvr_rating TEXT,data_file TEXT,event_file TEXT,processing_stage TEXT,c_tripEndFlag TEXT,trip_duration TEXT,trip_distance TEXT,skipped_processing TEXT,trip_rating TEXT,abc_score TEXT,bumpiness_score TEXT,speed_rating TEXT,distraction_rating TEXT,vehicle_mode TEXT,customer_name TEXT,login_name TEXT,app_version_name TEXT,app_version_Id TEXT,camera_option TEXT,app_package_name TEXT,function_mode INTEGER,trip_device_mount_mode INTEGER,time_zone_val INTEGER,tg_events_count TEXT,rec_serv_thread_state_at_initiate FLOAT,rec_serv_thread_state TEXT,trip_continuation_val TEXT,last_reboot TEXT,sim_serial_number TEXT,android_device_ID TEXT,uc_values TEXT,wifi_dash_camera_mode TEXT,vehicle_type TEXT,engine_type TEXT,wifi_cam_connection_params TEXT,wifi_cam_serial_num TEXT,wifi_stream_enc_params TEXT,wifi_stream_skipInstance TEXT,wifi_stream_stats TEXT,wifi_total_stream_skip_val TEXT,encoder_color_format TEXT,decoder_color_format TEXT,data_transfer_mode TEXT,trip_capture_mode TEXT,event_video_params TEXT,organization_account_code TEXT,driver_name TEXT,device_id TEXT,vehicle_id TEXT,sensor_long_term_val TEXT,rearCamSensorParams TEXT,sign_pack_value TEXT,num_attachment_counter TEXT,bin_to_amazon TEXT,auto_start_mode TEXT,sign_long_term_val TEXT,tg_long_term_val TEXT,driver_id TEXT,frame_set TEXT,c_frameSet_driver_details TEXT,frm_value TEXT,time_of_exception TEXT,exception_details TEXT,time_of_h264_file_gen TEXT,raw_stream_details TEXT,time_of_diagnostic_file_gen TEXT,row_upload_status INTEGER,merged_status INTEGER,hb_adas_param TEXT,ha_adas_params TEXT,cornering_adas_params TEXT,ldw_adas_params TEXT,ld_adas_params TEXT,tg_adas_params TEXT,traffic_sign_adas_params TEXT,stop_sign_adas_params TEXT,eva_adas_params TEXT,ei_adas_params TEXT,fc_adas_params TEXT,anomaly_adas_params TEXT,app_install_time TEXT,app_update_time TEXT,data_pending_to_tx INTEGER,can_delete INTEGER,frontCamEventVideoParams TEXT,diagnostic_file_details TEXT)",
                    "CREATE TABLE IF NOT EXISTS event_table(event_id INTEGER PRIMARY KEY,doc_name TEXT,time_stamp TEXT,event_info TEXT,event_video_filename TEXT,event_bin_filename TEXT,detected_event_value TEXT,detected_violation_value TEXT,longitude TEXT,latitude TEXT,bearing TEXT,speed TEXT,altitude TEXT,accuracy TEXT,azimuth TEXT,pitch TEXT,roll TEXT,best_activity TEXT,filtered_activity TEXT,blob_x TEXT,blob_y TEXT,blob_width TEXT,blob_height TEXT,vehicle_depth TEXT,extern_past_duration TEXT,extern_event_duration TEXT,cam_serial_num TEXT,mp4Stats TEXT,s3UploadStats TEXT,tripUploadStats TEXT,event_counter TEXT,media_link_status TEXT,row_upload_status INTEGER,merged_status INTEGER,videoEncodingState TEXT,event_external_str_info TEXT,can_delete INTEGER,local_file_name TEXT)",
                    "CREATE TABLE IF NOT EXISTS trip_event_merged(c_merged_id INTEGER PRIMARY KEY,c_trip_id TEXT,c_event_id TEXT,c_trip_json TEXT,c_event_json TEXT,can_delete INTEGER,row_upload_status INTEGER)",
                    "CREATE TABLE IF NOT EXISTS temp_table(temp_ID INTEGER PRIMARY KEY,temp_json TEXT)",
                    "trip_table", "event_table", "trip_event_merged", "temp_table");
        }

        if(database == null){
            database = dbHelper.getWritableDatabase();
        }
    }

    /**
     * Each entry is put separately, so one failing key is logged and the rest are still copied.
     * JSONObject.put replaces an existing key, so map entries overwrite fields already set under
     * the same name.
     */
    private static final void putAllInto(JSONObject jsonObject, Map<String, String> map) {

        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, String> pair = it.next();
            try {
                jsonObject.put(pair.getKey(), pair.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects text like "{a=1, b=2}": it drops the first and last characters, splits on commas,
     * then on '=', and trims both sides, giving a→1 and b→2. A piece without '=' is skipped, and
     * "x=a=b" keeps only x→a. Null input gives null. Input shorter than two characters makes
     * substring throw, which is caught, so the result is also null.
     */
    private static final Map<String, String> parseFrameSet(String frameSetParams) {

        Map<String, String> map = null;

        try {
            if (frameSetParams != null) {
                frameSetParams = frameSetParams.substring(1, frameSetParams.length() - 1);
                String[] keyValuePairs = frameSetParams.split(",");
                map = new HashMap<String,String>();

                for(String pair : keyValuePairs)                        //iterate over the pairs
                {
                    String[] entry = pair.split("=");                   //split the pairs to get key and value
                    if(entry.length > 1)
                        map.put(entry[0].trim(), entry[1].trim());       //add them to the hashmap and trim whitespaces
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * Drops the first and last characters and puts each comma-separated piece in as a string
     * without trimming, so "[1, 2]" becomes ["1"," 2"] and "[]" becomes [""]. Null input gives
     * null. Input too short for substring returns the empty array already created.
     */
    private static JSONArray parseJsonArray(String jsonParams) {

        JSONArray jArray = null;
        String[] jsonArray = null;

        try {
            if (jsonParams != null) {
                jArray = new JSONArray();
                jsonParams = jsonParams.substring(1, jsonParams.length() - 1);
                jsonArray = jsonParams.split(",");

                for(String entry : jsonArray) {
                    jArray.put(entry);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return jArray;
    }

    /**
     * The subquery picks a single id for doc_name, so at most one trip row is updated even if
     * several share the name. The result is 0 when no trip row has that name.
     */
    private long updateTripTable(String c_trip_id, ContentValues cv) {
        long num_row_affected = 0;

        openDatabase();

        num_row_affected = database.update("trip_table", cv,
                "id = (SELECT id FROM trip_table where doc_name = ?)",
                new String[]{String.valueOf(c_trip_id)});

        if(num_row_affected == 0)
            new StringBuilder().append(c_trip_id).append(" is not present, cannot update[@updateTripTable]???");

        return num_row_affected;
    }

    /**
     * Updates the trip's merged row, the one whose c_event_id is the text "null". If none matched,
     * it inserts cv as a new row. The result is the update count or the new row id, both positive
     * on success; it stays 0 when the insert throws.
     */
    private long updateMergedTripEntry(String tripId, ContentValues cv) {
        long num_row_affected = 0;
        openDatabase();

        num_row_affected = database.update("trip_event_merged", cv,
                "c_event_id = \"null\" and c_trip_id = ?", new String[]{String.valueOf(tripId)});

        if(num_row_affected <= 0) {
            new StringBuilder().append(tripId).append(" is not present, cannot update[@updateMergedTblTripEntry]???");
            try {
                num_row_affected = database.insertOrThrow("trip_event_merged", null, cv);
            }catch (Exception exc) {
                exc.printStackTrace();
            }
        }

        return num_row_affected;
    }

    /**
     * Returns the JSON of one trip row in trip_event_merged that is still unsent, or null when
     * there is none or the query fails. With LIMIT 1 and no ORDER BY, SQLite chooses which pending
     * row comes back.
     */
    private String getPendingTripJson() {
        String tripJson = null;
        Cursor mycursor = null;

        try {
            openDatabase();
            mycursor = database.rawQuery("SELECT * FROM trip_event_merged where c_event_json = \"null\" and row_upload_status == 0 LIMIT 1 ", null);

            if(mycursor.getCount() > 0) {
                mycursor.moveToFirst();
                tripJson = getColumnString(mycursor, "c_trip_json");
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(mycursor);
        }

        return tripJson;
    }

    /**
     * Same as getPendingTripJson, but picks an event batch row, the kind whose c_trip_json is the
     * text "null".
     */
    private String getPendingEventJson() {
        String eventJson = null;
        Cursor mycursor = null;

        try {
            openDatabase();
            mycursor = database.rawQuery("SELECT * FROM trip_event_merged where c_trip_json = \"null\" and row_upload_status == 0 LIMIT 1 ", null);

            if(mycursor.getCount()> 0) {
                mycursor.moveToFirst();
                eventJson = getColumnString(mycursor, "c_event_json");
            }

        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(mycursor);
        }

        return eventJson;
    }

    /**
     * Works as an upsert keyed by trip id and the batch's first event counter. A match gets its
     * JSON replaced and is reset to unsent and not deletable; no match inserts a new row. The
     * result is the update count or the new row id, and stays 0 when the insert throws.
     */
    private long insertMergedJson(String c_trip_id, String c_event_id, String c_event_json,
                                  String c_trip_json) {
        long insertStatus = 0;

        ContentValues cv = new ContentValues();
        cv.put("c_trip_id", c_trip_id);
        cv.put("c_event_id", c_event_id);
        cv.put("c_event_json", c_event_json);
        cv.put("c_trip_json", c_trip_json);
        cv.put("row_upload_status", 0);
        cv.put("can_delete", 0);

        openDatabase();

        // Returns the number of rows changed; 0 here is what makes the method fall back to an
        // insert.
        insertStatus = database.update("trip_event_merged", cv,
                "c_trip_json = \"null\" and c_event_id = \"" + c_event_id + "\" and c_trip_id = \"" + c_trip_id + "\"",
                null);

        if(insertStatus <= 0) {
            new StringBuilder().append(c_trip_id).
                    append(" is not present with eventId ").
                    append(c_event_id).
                    append(" cannot update[@insertMergedJson]???");
            try {
               insertStatus = database.insertOrThrow("trip_event_merged", null, cv);
            }catch (Exception exc) {
                exc.printStackTrace();
            }
        }

        return insertStatus;
    }


    private static void closeCursor(Cursor cursor) {

        if(cursor != null && !cursor.isClosed())
            cursor.close();
    }

    /**
     * Deletes rows flagged can_delete 1 from the trip, event and merged tables. Each delete has
     * its own try, so one failure does not stop the others. The result is -1 if any failed, else
     * 0, never a row count.
     */
    private int deleteFlaggedRows() {

        int result = 0;
        int tripStatus = -1;
        int eventStatus = -1;
        int mergedStatus = -1;

        openDatabase();

        try {
            tripStatus = database.delete("trip_table", "can_delete == 1", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            eventStatus = database.delete("event_table", "can_delete == 1", null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mergedStatus = database.delete("trip_event_merged", "can_delete == 1", null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each status starts at -1 and is overwritten by a successful delete, even one that
        // removes 0 rows, so -1 here means that delete threw.
        if (eventStatus == -1 || tripStatus == -1 || mergedStatus == -1) {
            result = -1;

        } else {

            // processed_date moves forward only after all three deletes succeed, so a failed
            // cleanup is queued again by the next round of runOldDataTx.
            if(deletePrefs != null) {
                Calendar todayFullCal = Calendar.getInstance();

                SharedPreferences.Editor prefEdit = deletePrefs.edit();

                if(prefEdit != null){
                    try {
                        prefEdit.putString("processed_date", String.valueOf(todayFullCal.getTimeInMillis()));
                        prefEdit.commit();

                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }


    /**
     * Flags stale trips, then orphaned merged rows, then deletes everything flagged, all under
     * dbLock so no PostTask merges or uploads in between.
     */
    static final class DeleteTask extends AsyncTask<Void, Void, Integer> {

        private CloudDataUploader cloudDataUploader = null;

        DeleteTask(CloudDataUploader cloudDataUploader) {
            this.cloudDataUploader = cloudDataUploader;
        }

        @Override
        protected final Integer doInBackground(Void... voids) {
            Thread.currentThread().setName("DeleteAsyncThread-CloudWrite");
            synchronized (cloudDataUploader.dbLock) {
                markStaleTripsDeletable(cloudDataUploader);
                markOrphanTripsDeletable(cloudDataUploader);
                return cloudDataUploader.deleteFlaggedRows();
            }
        }

        @Override
        protected final void onPostExecute(Integer result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Returns 0 when the database cannot be opened or the query fails, which callers treat as
     * nothing pending.
     */
    private int countPendingTrips() {
        int count = 0;
        Cursor cursor = null;

        try {
            openDatabase();
            cursor = database.rawQuery("SELECT COUNT(row_upload_status) FROM trip_table where row_upload_status == 0",
                    null);

            cursor.moveToFirst();
            count = cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            closeCursor(cursor);
        }

        return count;
    }

    private int countPendingEvents() {
        int count = 0;
        Cursor cursor = null;

        try {
            openDatabase();
            cursor = database.rawQuery("SELECT COUNT(row_upload_status) FROM event_table where row_upload_status == 0",
                    null);

            cursor.moveToFirst();
            count = cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            closeCursor(cursor);
        }

        return count;
    }

    /**
     * Adds unmerged trip rows and unmerged event rows. If the second query fails, the count from
     * the first is still returned.
     */
    private int countPendingMerges() {
        int count = 0;
        Cursor cursor = null;

        try {
            openDatabase();
            cursor = database.rawQuery("SELECT COUNT(merged_status) FROM trip_table where merged_status == 0",
                    null);

            cursor.moveToFirst();
            count = cursor.getInt(0);

            // The first cursor is closed before the variable is reused, since the finally block
            // only closes the last one.
            closeCursor(cursor);

            cursor = database.rawQuery("SELECT COUNT(merged_status) FROM event_table where merged_status == 0",
                    null);

            cursor.moveToFirst();
            count += cursor.getInt(0);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            closeCursor(cursor);
        }

        return count;
    }

    /**
     * Joining null into the string produces the text "null", so this matches rows whose c_trip_id
     * is that literal text. Without LIMIT, the first row returned is used.
     */
    private String getUnsentTripJson() {

        String tripJson = null;
        Cursor mycursor = null;

        try {
            openDatabase();
            mycursor = database.rawQuery("SELECT * FROM trip_event_merged where c_event_json = \"null\" and row_upload_status == 0 and c_trip_id = \""
                    + null + "\"", null);

            if(mycursor.getCount() > 0) {
                mycursor.moveToFirst();
                tripJson = getColumnString(mycursor, "c_trip_json");
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(mycursor);
        }

        return tripJson;
    }

    /**
     * Builds its query the same way as getUnsentTripJson but limited to one event batch row; a
     * null c_event_json leaves the result null.
     */
    private String getUnsentEventJson() {

        String eventJson = null;
        Cursor mycursor = null;

        try {
            openDatabase();
            mycursor = database.rawQuery("SELECT * FROM trip_event_merged where c_trip_json = \"null\" and row_upload_status == 0 and c_trip_id = \""
                    + null + "\" LIMIT 1 ", null);

            if(mycursor.getCount() > 0) {
                mycursor.moveToFirst();
                String evtJson = getColumnString(mycursor, "c_event_json");
                if(evtJson != null)
                    eventJson = evtJson;
            }

        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(mycursor);
        }

        return eventJson;
    }

    /**
     * Converts the cursor's current row, without moving the cursor, into the object posted to
     * trip/details, with "_id" taken from doc_name. Every value is read as text, so an INTEGER
     * column such as function_mode goes out as a string. The Android JSONObject.put drops a key
     * whose value is null, so null columns are absent from the JSON. vehicle_id is sent under both
     * vehicleId and assetID, and trip_device_mount_mode under both DeviceMounted and
     * tripDeviceMountMode.
     */
    private final static JSONObject tripToJson(Cursor mycursor) {

        JSONObject person = new JSONObject();
        try {

            person.put("_id", getColumnString(mycursor, "doc_name"));
            person.put("DecoderColorFormat", getColumnString(mycursor, "decoder_color_format"));
            person.put("numOfTGEventCallbacks", getColumnString(mycursor, "tg_events_count"));
            person.put("signLongTermVal", getColumnString(mycursor, "sign_long_term_val"));
            person.put("wifiCamConnectionParams", parseJsonArray(getColumnString(mycursor, "wifi_cam_connection_params")));
            person.put("cameraOption", getColumnString(mycursor, "camera_option"));
            person.put("speedRating", getColumnString(mycursor, "speed_rating"));
            person.put("AppVersionId", getColumnString(mycursor, "app_version_Id"));
            person.put("Driver-id", getColumnString(mycursor, "driver_id"));
            person.put("arrayLength", getColumnString(mycursor, "event_counter"));
            person.put("frmValue_0", getColumnString(mycursor, "frm_value"));
            person.put("DeviceMounted", getColumnString(mycursor, "trip_device_mount_mode"));
            person.put("signPackValue", getColumnString(mycursor, "sign_pack_value"));
            person.put("StopTime", getColumnString(mycursor, "stop_time"));
            person.put("tripDuration", getColumnString(mycursor, "trip_duration"));
            person.put("numAttachmentCounter", getColumnString(mycursor, "num_attachment_counter"));
            person.put("androidDeviceID", getColumnString(mycursor, "android_device_ID"));
            person.put("description", getColumnString(mycursor, "input_file_name"));
            person.put("Android-Version", getColumnString(mycursor, "and_version"));
            person.put("deviceId", getColumnString(mycursor, "device_id"));
            person.put("functionMode", getColumnString(mycursor, "function_mode"));
            person.put("OrganizationAccountCode", getColumnString(mycursor, "organization_account_code"));
            person.put("tripDistance", getColumnString(mycursor, "trip_distance"));
            person.put("wifiDashCameraMode", getColumnString(mycursor, "wifi_dash_camera_mode"));
            person.put("UCValues", getColumnString(mycursor, "uc_values"));
            person.put("EncoderColorFormat", getColumnString(mycursor, "encoder_color_format"));
            person.put("skippedProcessing", getColumnString(mycursor, "skipped_processing"));
            person.put("binToAmazon", getColumnString(mycursor, "bin_to_amazon"));
            person.put("distractionRating", getColumnString(mycursor, "distraction_rating"));
            person.put("wifiStreamSkipInstance", getColumnString(mycursor, "wifi_stream_skipInstance"));
            person.put("EventVideoParams", getColumnString(mycursor, "event_video_params"));
            person.put("AppVersionName", getColumnString(mycursor, "app_version_name"));
            person.put("vehicleId", getColumnString(mycursor, "vehicle_id"));
            person.put("assetID", getColumnString(mycursor, "vehicle_id"));
            person.put("Date", getColumnString(mycursor, "trip_date"));
            person.put("sensorLongTermVal", getColumnString(mycursor, "sensor_long_term_val"));
            person.put("tripDeviceMountMode", getColumnString(mycursor, "trip_device_mount_mode"));
            person.put("dataFile", getColumnString(mycursor, "data_file"));
            person.put("autoStartMode", getColumnString(mycursor, "auto_start_mode"));
            person.put("wifiStreamEncParams", getColumnString(mycursor, "wifi_stream_enc_params"));
            person.put("dutyType", getColumnString(mycursor, "vehicle_type"));
            person.put("Car-Make", getColumnString(mycursor, "car_make"));
            person.put("bumpinessRating", getColumnString(mycursor, "bumpiness_score"));
            person.put("eventFile", getColumnString(mycursor, "event_file"));
            person.put("wifiCamSerialNum", getColumnString(mycursor, "wifi_cam_serial_num"));
            person.put("ABCRating", getColumnString(mycursor, "abc_score"));
            person.put("StartTime", getColumnString(mycursor, "start_time"));
            person.put("tgLongTermVal", getColumnString(mycursor, "tg_long_term_val"));
            person.put("engineType", getColumnString(mycursor, "engine_type"));
            person.put("tripEndFlag", getColumnString(mycursor, "c_tripEndFlag"));
            person.put("tripCaptureMode", getColumnString(mycursor, "trip_capture_mode"));
            person.put("vehicleMode", getColumnString(mycursor, "vehicle_mode"));
            person.put("sensorVal", getColumnString(mycursor, "sensor_val"));
            person.put("processingStage", getColumnString(mycursor, "processing_stage"));

            // Stage 0 is reported as stage 1
            try {
                // "0" becomes "1", while "3" stays "3". A null or non-numeric stage throws inside
                // Integer.valueOf, which is caught, so the value put above stays.
                if (Integer.valueOf(getColumnString(mycursor, "processing_stage")).intValue() == 0) {
                    person.put("processingStage", "1");
                }
            }catch(Exception exception){
                exception.printStackTrace();
            }

            person.put("DriverRating", getColumnString(mycursor, "dvr_rating"));
            person.put("Device-IMEI", getColumnString(mycursor, "device_imei"));
            person.put("timeZoneVal", getColumnString(mycursor, "time_zone_val"));
            person.put("wifiStreamStats", getColumnString(mycursor, "wifi_stream_stats"));
            person.put("dataTransferMode", getColumnString(mycursor, "data_transfer_mode"));
            person.put("HBADASParams", getColumnString(mycursor, "hb_adas_param"));
            person.put("HAADASParams", getColumnString(mycursor, "ha_adas_params"));
            person.put("HCADASParams", getColumnString(mycursor, "cornering_adas_params"));
            person.put("LDWADASParams", getColumnString(mycursor, "ldw_adas_params"));
            person.put("LDADASParams",  getColumnString(mycursor, "ld_adas_params"));
            person.put("TGADASParams",  getColumnString(mycursor, "tg_adas_params"));
            person.put("TrafficSignADASParams",  getColumnString(mycursor, "traffic_sign_adas_params"));
            person.put("STOPSignADASParams",  getColumnString(mycursor, "stop_sign_adas_params"));
            person.put("EVADASParams",  getColumnString(mycursor, "eva_adas_params"));
            person.put("EIADASParams",  getColumnString(mycursor, "ei_adas_params"));
            person.put("FCADASParams",  getColumnString(mycursor, "fc_adas_params"));
            person.put("AppPackageName",  getColumnString(mycursor, "app_package_name"));
            person.put("AppInstallTime", getColumnString(mycursor, "app_install_time"));
            person.put("AppUpdateTime", getColumnString(mycursor, "app_update_time"));
            person.put("dataPendingToTx" ,getColumnString(mycursor, "data_pending_to_tx"));
            person.put("FrontCamEventVideoParams" ,getColumnString(mycursor, "frontCamEventVideoParams"));

            person.put("Code-Version", getColumnString(mycursor, "code_version"));
            person.put("wifiTotalStreamSkipVal", getColumnString(mycursor, "wifi_total_stream_skip_val"));
            person.put("TripRating", getColumnString(mycursor, "trip_rating"));
            person.put("Device-Model", getColumnString(mycursor, "dev_model"));
            person.put("customerName", getColumnString(mycursor, "customer_name"));
            person.put("loginName", getColumnString(mycursor, "login_name"));
            person.put("recServThreadStateAtInitiate", getColumnString(mycursor, "rec_serv_thread_state_at_initiate"));
            person.put("recServThreadState", getColumnString(mycursor, "rec_serv_thread_state"));
            person.put("tripContinuationVal", getColumnString(mycursor, "trip_continuation_val"));
            person.put("lastReboot", getColumnString(mycursor, "last_reboot"));
            person.put("simSerialNumber", getColumnString(mycursor, "sim_serial_number"));
            person.put("DriverName", getColumnString(mycursor, "driver_name"));
            person.put("rearCamSensorParams", getColumnString(mycursor, "rearCamSensorParams"));

            // The frame_set pairs are merged in first and the driver-details pairs second, so the
            // second set wins on a shared key. Both override same-named fields set earlier, and
            // the fields put after this point override them in turn.
            Map<String, String> frameSetParmas = parseFrameSet(getColumnString(mycursor, "frame_set"));

            if(frameSetParmas != null)
                putAllInto(person, frameSetParmas);

            frameSetParmas = parseFrameSet(getColumnString(mycursor, "c_frameSet_driver_details"));

            if(frameSetParmas != null)
                putAllInto(person, frameSetParmas);

            person.put("timeOfException", getColumnString(mycursor, "time_of_exception"));
            person.put("exceptionDetails", getColumnString(mycursor, "exception_details"));
            person.put("timeOfH264FileGen", getColumnString(mycursor, "time_of_h264_file_gen"));
            person.put("rawStreamDetails", getColumnString(mycursor, "raw_stream_details"));
            person.put("timeOfDiagnosticFileGen", getColumnString(mycursor, "time_of_diagnostic_file_gen"));
            person.put("AnomalyADASParams", getColumnString(mycursor, "anomaly_adas_params"));
            person.put("diagnosticFileDetails", getColumnString(mycursor, "diagnostic_file_details"));

        }catch (JSONException e) {
            // A JSONException stops filling the object, and whatever was put before it is
            // returned.
            e.printStackTrace();
        }

        return person;
    }

    /**
     * Looks the column up by name on each call and returns its value as text; there is no check
     * that the column exists.
     */
    private static String getColumnString(Cursor mycursor, String key) {
        return mycursor.getString(mycursor.getColumnIndex(key));
    }

    // Returns 1 when the server accepted the trip, -1 on a rejection or error, -2 on any non-201 response
    private int uploadTripDetails(String mJsonResponse) {

        System.currentTimeMillis();
        String urlString = getCloudUrl(context) + "trip/details";
        HttpURLConnection urlConnection = null;
        int txStatus = -1;

        try {
            URL mUrl = new URL(urlString);
            // On API 19 and below, this replaces the process-wide default SSL socket factory with
            // a TlsSocketFactory before connecting, which affects every later HttpsURLConnection
            // in the process.
            if (Build.VERSION.SDK_INT <= 19) {
                HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
            }

            urlConnection = (HttpURLConnection) mUrl.openConnection();
            // A 15 s connect timeout and a 10 s read timeout, so one stalled request holds dbLock
            // for at most about 25 s.
            urlConnection.setReadTimeout(10000 /*milliseconds*/);
            urlConnection.setConnectTimeout(15000 /* milliseconds */);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            // runTripUploadStep checks that the token is non-null before calling this method.
            urlConnection.setRequestProperty("x-access-token", getAccessToken());
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            // Getting the output stream already opens the connection, so the body is sent here;
            // the later connect() call has no further effect.
            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(mJsonResponse);
            writer.flush();
            writer.close();
            os.close();

            //start the connection.
            urlConnection.connect();
            BufferedReader bufferedReader = null;

            int responseCode = urlConnection.getResponseCode();

            switch (responseCode){

                case 201:
                {
                    bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;

                    try{

                        while ((line = bufferedReader.readLine()) != null) {
                            stringBuilder.append(line);
                        }
                    }catch(Exception e) {
                        e.printStackTrace();
                    }finally{
                        bufferedReader.close();
                    }

                    String jsonResponseString = stringBuilder.toString();
                    JSONObject JsonObject = new JSONObject(jsonResponseString);
                    String id = null;
                    long updateMrgTbl = -1;
                    long result = -1;

                    // A reply without "ok" makes getBoolean throw, which the outer catch turns
                    // into -1.
                    if (JsonObject.getBoolean("ok")) {
                        id = JsonObject.getString("id");

                        // The reply's id must equal the "_id" of the JSON that was sent, which
                        // tripToJson took from doc_name. A mismatch leaves updateMrgTbl at -1, so
                        // the result is -1 and the row stays pending.
                        if(id != null && id.equals(new JSONObject(mJsonResponse).optString("_id"))){
                            ContentValues cv = new ContentValues();
                            cv.put("row_upload_status", 1);
                            // The trip row is marked uploaded only when the merged row update
                            // touched something. txStatus below is 1 only when the merged row
                            // update touched something.
                            updateMrgTbl = updateMergedTripEntry(id, cv);

                            if(updateMrgTbl > 0) {
                                result = updateTripTable(id, cv);
                            }

                            if(result != 1 || updateMrgTbl != 1) {

                                new StringBuilder().append("Something is wrong at upDateTripTableOnSuccess[???] : ").
                                        append(result).
                                        append("; ").
                                        append(updateMrgTbl);
                            }

                        }
                        // For example, ok true with a matching id and a merged update of 1 gives
                        // 1, while a merged update of 0 gives -1 even though the server accepted
                        // the trip.
                        txStatus = updateMrgTbl > 0 ? 1 : -1;
                    }else {
                        txStatus = -1;
                    }

                    break;
                }

                // Starts a new token fetch that chains a PostTask, and returns -2, which stops the
                // current upload loop; the row stays unsent for that later PostTask.
                case 403:
                    startAuthentication(true);
                    txStatus = -2;
                    break;

                default:
                    txStatus = -2;
            }

        } catch (Exception e) {
            // Network failures, JSON parse failures and a missing "id" all end here with -1.
            e.printStackTrace();
            txStatus = -1;
        } finally {

            // Disconnects on every path, whether the upload succeeded or failed.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return txStatus;
    }

    /**
     * Null before tokenPrefs is loaded or before the first successful authentication stores a
     * token.
     */
    private String getAccessToken(){

        if(tokenPrefs == null)
            return null;

        return tokenPrefs.getString("x-access-token", null);
    }

    /**
     * All four flags are set true by the only constructor, so each run merges trips and events and
     * then uploads both, always taking the pending-row queries.
     */
    static final class PostTask extends AsyncTask<Void,  Void, Integer> {

        private CloudDataUploader cloudDataUploader = null;
        private boolean uploadTrips = false;
        private boolean mergeTrips = false;
        private boolean mergeEvents = false;
        private boolean uploadEnabled = true;

        PostTask(CloudDataUploader cloudDataUploader) {
            this.cloudDataUploader = cloudDataUploader;
            uploadTrips = true;
            mergeTrips = true;
            mergeEvents = true;
            uploadEnabled = true;
        }

        @Override
        protected final Integer doInBackground(Void... params) {
            Thread.currentThread().setName("PostEventDataThread-CloudWrite");
            synchronized (cloudDataUploader.dbLock) {

                // One-element holders let the step methods hand back the row-found marker and the
                // success flag for each pass.
                String[] statsHolder = new String[2];
                boolean[] currentTxStats = new boolean[1];

                // Merging runs before uploading, so rows added since the last run are turned into
                // merged JSON rows first.
                if(mergeTrips){
                    markTripsMerged(cloudDataUploader);
                }

                if(mergeEvents){
                    mergeEventsByTrip(cloudDataUploader);
                }

                // Merging does not need the network; only the upload loops that follow do.
                // doInBackground returns -1 on every path.
                if(!uploadEnabled || !WifiConnector2.hasActiveNetwork(cloudDataUploader.context)){
                    return -1;
                }

                // Keep sending trips while there are some left and the last upload did not fail
                if(mergeTrips) {
                    // Seeded with "1" to enter the loop. runTripUploadStep writes "1" only when it
                    // found a row. For example, with three trips that all upload, passes one to
                    // three return "1", and the fourth finds none, returns "-1" and ends the loop.
                    statsHolder[0] = "1";

                    while (statsHolder[0].equalsIgnoreCase("1")) {
                        currentTxStats[0] = true;

                        statsHolder = runTripUploadStep(cloudDataUploader, uploadTrips, statsHolder, currentTxStats);

                        // A failed upload ends the loop at once rather than retrying the same row,
                        // which stays unsent.
                        if (!currentTxStats[0]) {
                            break;
                        }
                    }
                }

                if(mergeEvents){
                    int response = 1;

                    // runEventUploadStep returns 1 whenever it found a row, so only currentTxStats
                    // stops the loop after a failed upload.
                    while (response == 1) {
                        currentTxStats[0] = true;

                        response = runEventUploadStep(cloudDataUploader, uploadTrips, currentTxStats);

                        if (!currentTxStats[0]) {
                            break;
                        }
                    }
                }

                return -1;
            }
        }

        @Override
        protected final void onPostExecute(Integer result) {
            result.intValue();
            super.onPostExecute(result);
        }
    }

    /**
     * Posts the login token from DB_login as "username". On a 200 reply it stores the returned
     * "x-access-token" and clears needsAuth. It returns 0 for 200, 401 and 500, and -1 for any
     * other reply or an exception.
     */
    private int requestAuthentication(boolean startPostTask) {

        String accessToken = context.getApplicationContext().getSharedPreferences("DB_login",
                Context.MODE_PRIVATE).getString("login_name_accessToken", null);
        JSONObject personObj = new JSONObject();

        try {
            // startAuthentication submits only with a non-null login token, so "username" is
            // present in the body.
            personObj.put("username", accessToken);

        } catch(JSONException e){
            e.printStackTrace();
        }

        System.currentTimeMillis();
        URL mUrl;
        HttpURLConnection urlConnection = null;
        int txStatus = 0;

        try {
            mUrl = new URL(getCloudUrl(context) + "authenticate");

            if (Build.VERSION.SDK_INT <= 19) {
                HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
            }

            urlConnection = (HttpURLConnection) mUrl.openConnection();
            urlConnection.setReadTimeout(10000 /*milliseconds*/);
            urlConnection.setConnectTimeout(15000 /* milliseconds */);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(personObj.toString());
            writer.flush();
            writer.close();
            os.close();

            //start the connection.
            urlConnection.connect();
            BufferedReader bufferedReader = null;

            int responseCode = urlConnection.getResponseCode();

            switch (responseCode){

                case 200:
                {
                    bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;

                    try{

                        while ((line = bufferedReader.readLine()) != null) {
                            stringBuilder.append(line);
                        }

                    }catch(Exception e)
                    {
                        e.printStackTrace();

                    }finally{
                        bufferedReader.close();
                    }

                    String jsonResponseString = stringBuilder.toString();

                    JSONObject JsonObject = new JSONObject(jsonResponseString);
                    // A reply without this key makes getString throw, which the outer catch turns
                    // into -1 without storing anything.
                    accessToken = JsonObject.getString("x-access-token");

                    if(tokenPrefs != null) {
                        SharedPreferences.Editor prefEdit = tokenPrefs.edit();

                        if (prefEdit != null) {
                            prefEdit.putString("x-access-token", accessToken);
                            // commit writes synchronously, so the chained PostTask below already
                            // sees the new token. needsAuth stays true when tokenPrefs is null,
                            // because nothing was stored.
                            prefEdit.commit();
                            needsAuth = false;

                            // Runs on the auth thread, but the PostTask itself runs on the post
                            // pool.
                            if (startPostTask)
                                startPostTask();
                        }
                    }
                    break;
                }

                // needsAuth is left as it was, normally true from startAuthentication, so
                // runOldDataTx asks for a token again next round.
                case 401:
                    break;

                case 500:
                    needsAuth = true;
                    break;
                default:
                    needsAuth = true;
                    txStatus = -1;
            }

        } catch (Exception e) {
            e.printStackTrace();
            txStatus = -1;
        } finally {

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return txStatus;
    }

    /**
     * For len 3 it returns "?,?,?", and the capacity (3 << 1) - 1 = 5 is exactly that length. len
     * below 1 throws.
     */
    private static final String makePlaceholders(int len) {

        if (len < 1) {
            throw new RuntimeException("No placeholders");

        } else {
            StringBuilder sb = new StringBuilder((len << 1) - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * Does not call openDatabase, so it depends on the caller having opened the database, as
     * mergeEventsByTrip does. It returns -1 without touching the table for a null or empty list.
     */
    private long markEventsMerged(ArrayList<String> counter, String docName) {
        ContentValues cv = null;

        long num_row_affected = -1;

        if (counter != null && counter.size() > 0) {
            cv = new ContentValues();

            cv.put("merged_status", 1);

            int len = counter.size();
            String[] args = counter.toArray(new String[len]);

            num_row_affected = database.update("event_table", cv,
                    "event_counter IN (" + makePlaceholders(len) +
                           ") and doc_name = \"" + docName + "\"", args);
        }

        return num_row_affected;
    }

    // Returns 1 when the server accepted the events, -1 on a rejection or error, -2 on any non-201 response
    private int uploadTripEvents(String eventJson) {

        System.currentTimeMillis();
        String urlString = getCloudUrl(context) + "trip/events";
        HttpURLConnection urlConnection = null;
        int txStatus = -1;

        try {
            URL mUrl = new URL(urlString);
            if (Build.VERSION.SDK_INT <= 19) {
                HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
            }

            urlConnection = (HttpURLConnection) mUrl.openConnection();
            urlConnection.setReadTimeout(10000 /*milliseconds*/);
            urlConnection.setConnectTimeout(15000 /* milliseconds */);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("x-access-token", getAccessToken());
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(eventJson);
            writer.flush();
            writer.close();
            os.close();

            //start the connection.
            urlConnection.connect();
            BufferedReader bufferedReader = null;

            int responseCode = urlConnection.getResponseCode();

            switch (responseCode){

                case 201:
                {
                    bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;

                    try{

                        while ((line = bufferedReader.readLine()) != null) {
                            stringBuilder.append(line);
                        }

                    }catch(Exception e) {
                        e.printStackTrace();
                    }finally{
                        bufferedReader.close();
                    }

                    String jsonResponseString = stringBuilder.toString();
                    JSONObject JsonObject = new JSONObject(jsonResponseString);
                    String id = null;
                    JSONArray eventcounter;

                    // The result becomes 1 once the reply says ok, even when markEventsUploaded
                    // matches no rows. A missing "eventCounters" or "id" makes the getters throw,
                    // and the result is -1.
                    if (JsonObject.getBoolean("ok")) {
                        eventcounter = JsonObject.getJSONArray("eventCounters");
                        id = JsonObject.getString("id");

                        if(eventcounter != null && id != null){
                            markEventsUploaded(eventcounter, id);
                        }
                        txStatus = 1;

                    }else {
                        txStatus = -1;
                    }
                    break;
                }

                case 403:
                    startAuthentication(true);
                    txStatus = -2;
                    break;

                default:
                    txStatus = -2;
            }

        } catch (Exception e) {
            e.printStackTrace();
            txStatus = -1;
        } finally {

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return txStatus;
    }

    /**
     * Turns the reply's counters into query arguments and marks matching rows uploaded. A counter
     * that is not a JSON string makes the cast throw ClassCastException, which propagates to the
     * catch in uploadTripEvents. An empty array makes makePlaceholders throw, which that catch
     * also turns into -1.
     */
    private void markEventsUploaded(JSONArray eventCounter, String docName) {

        if(eventCounter != null) {

            int status = 1;
            int len = eventCounter.length();

            String[] counter = new String[len];

            try {
                for (int i = 0; i < len; i++) {
                    counter[i] = (String) eventCounter.get(i);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                status = -1;
            }

            if (status == 1) {

                ContentValues cv = new ContentValues();
                cv.put("row_upload_status", 1);

                // The event counters are bound first, the trip id last
                String[] args = new String[len + 1];
                System.arraycopy(counter, 0, args, 0, len);
                args[len] = docName;

                // A batch row's c_event_id is the first event counter of its batch, so the merged
                // row is marked only when the reply's counters include that first counter.
                int updateCount = database.update("trip_event_merged", cv,
                        "c_trip_json = \"null\" and c_event_id IN (" + makePlaceholders(len) +
                                ") and c_trip_id = ?",
                        args);

                // The event table is updated only when a merged row matched, reusing the same
                // arguments: the counters fill the IN list and the trip id binds to doc_name.
                if (updateCount > 0) {
                    ContentValues cvEvent = new ContentValues();
                    cvEvent.put("row_upload_status", 1);

                    database.update("event_table", cvEvent,
                            "event_counter IN (" + makePlaceholders(len) +
                                    ") and doc_name = ?",
                            args);
                }
            }

            len = eventCounter.length();
        }
    }

    /**
     * A new PostTask is created on each call. If the pool is full or already shut down, the
     * rejection is only logged and the data stays pending for a later task.
     */
    private void startPostTask() {

        postTask = new PostTask(this);

        try {
            postTask.executeOnExecutor(postExecutor, new Void[0]);

        } catch (RejectedExecutionException r) {
            r.printStackTrace();
        }
    }

    /**
     * For each trip with merged_status 0, it writes the trip JSON into trip_event_merged as an
     * unsent trip row and then marks the trip merged. A trip row that is back at merged_status 0
     * has its existing merged row overwritten and made unsent again.
     */
    private static void markTripsMerged(CloudDataUploader cloudDataUploader) {

        Cursor cursor = null;

        try {
            cloudDataUploader.openDatabase();

            cursor = cloudDataUploader.database.rawQuery("SELECT * FROM trip_table where merged_status == 0" , null);

            if(cursor.getCount() > 0) {

                cursor.moveToFirst();

                String tripDocName;
                long mergeResult = -1;

                do {
                    tripDocName = getColumnString(cursor, "doc_name");

                    String tripJson = tripToJson(cursor).toString();

                    ContentValues cv = new ContentValues();
                    cv.put("c_trip_id", tripDocName);
                    cv.put("c_event_id", "null");
                    cv.put("c_event_json", "null");
                    cv.put("c_trip_json", tripJson);
                    cv.put("row_upload_status", 0);
                    cv.put("can_delete", 0);

                    mergeResult = cloudDataUploader.updateMergedTripEntry(tripDocName, cv);

                    // merged_status is set only after the merged row was written, so a failed
                    // upsert is retried by the next PostTask.
                    if(mergeResult > 0){
                        ContentValues cvTrip = new ContentValues();
                        cvTrip.put("merged_status", 1);

                        cloudDataUploader.updateTripTable(tripDocName, cvTrip);
                    }

                }while (cursor.moveToNext());

                // closeCursor skips an already closed cursor, so the second close in finally is
                // harmless.
                closeCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            closeCursor(cursor);
        }
    }

    /**
     * First collects the distinct doc_name values of unmerged events. Then, for each name, it
     * groups that trip's unmerged events into JSON objects keyed by event counter, writes each
     * group as a merged row and marks those events merged.
     */
    private static void mergeEventsByTrip(CloudDataUploader cloudDataUploader) {
        Cursor cursor = null;
        String eventsJson = null;
        String[] eventId = null;

        try {
            cloudDataUploader.openDatabase();

            // The cursor is closed before batching starts, so only the doc_name strings carry
            // over.
            cursor = cloudDataUploader.database.rawQuery("SELECT DISTINCT doc_name from event_table where merged_status == 0" , null);

            int size = cursor.getCount();

            if(size > 0){
                eventId = new String[size];
                cursor.moveToFirst();
                int i = 0;
                do {
                    eventId[i] = getColumnString(cursor, "doc_name");
                    i += 1;
                }while (cursor.moveToNext());

            }else{
                eventId = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            closeCursor(cursor);
        }

        if (eventId != null) {
            String counter = null;
            Cursor eventCursor = null;
            // Events are merged in batches of maxBatchSize, keyed by event counter
            JSONObject peopleArray = null;
            JSONObject jObject = null;
            long mergedCount = 0;
            ArrayList<String> counterArray = null;
            int peopleArrayCount = 0;

            for (int j = 0; j < eventId.length; j++) {

                try {
                    String eventDocName = eventId[j];

                    eventCursor = cloudDataUploader.database.rawQuery("SELECT * FROM event_table where merged_status == 0 and doc_name = \""
                            + eventDocName + "\"", null);

                    if (eventCursor.getCount() > 0) {

                        eventCursor.moveToFirst();
                        String docName = null;
                        docName = getColumnString(eventCursor, "doc_name");
                        counter = null;
                        peopleArrayCount = 0;
                        counterArray = null;

                        do {

                            if(counterArray == null) {
                                counterArray = new ArrayList<>();
                            }

                            // A null peopleArray marks the start of a batch. Its first event
                            // counter becomes the batch key, stored as c_event_id and matched by
                            // insertMergedJson and markEventsUploaded.
                            if(peopleArray == null){
                                counter = getColumnString(eventCursor, "event_counter");
                                peopleArray = new JSONObject();
                                peopleArray.put("_id", docName);
                            }

                            String eventCounter = getColumnString(eventCursor, "event_counter");
                            jObject = new JSONObject();

                            jObject.put("timeStamp", getColumnString(eventCursor, "time_stamp"));
                            jObject.put("event", getColumnString(eventCursor, "event_info"));
                            jObject.put("externalEventName", getColumnString(eventCursor, "event_external_str_info"));
                            jObject.put("eventVideoFilename", getColumnString(eventCursor, "event_video_filename"));
                            jObject.put("eventBinFilename", getColumnString(eventCursor, "event_bin_filename"));
                            jObject.put("detectedEventValue", getColumnString(eventCursor, "detected_event_value"));
                            jObject.put("detectedViolationValue", getColumnString(eventCursor, "detected_violation_value"));
                            jObject.put("longitude", getColumnString(eventCursor, "longitude"));
                            jObject.put("latitude", getColumnString(eventCursor, "latitude"));
                            jObject.put("bearing", getColumnString(eventCursor, "bearing"));
                            jObject.put("speed", getColumnString(eventCursor, "speed"));
                            jObject.put("altitude", getColumnString(eventCursor, "altitude"));
                            jObject.put("accuracy", getColumnString(eventCursor, "accuracy"));
                            jObject.put("azimuth", getColumnString(eventCursor, "azimuth"));
                            jObject.put("pitch", getColumnString(eventCursor, "pitch"));
                            jObject.put("roll", getColumnString(eventCursor, "roll"));
                            jObject.put("bestActivity", getColumnString(eventCursor, "best_activity"));
                            jObject.put("filteredActivity", getColumnString(eventCursor, "filtered_activity"));
                            jObject.put("eventCounter", getColumnString(eventCursor, "event_counter"));
                            jObject.put("mediaLinkStatus", getColumnString(eventCursor, "media_link_status"));
                            jObject.put("localFileName", getColumnString(eventCursor, "local_file_name"));
                            jObject.put("externEventDuration", getColumnString(eventCursor, "extern_event_duration"));
                            jObject.put("externPastDuration", getColumnString(eventCursor, "extern_past_duration"));
                            jObject.put("camSerialNum", getColumnString(eventCursor, "cam_serial_num"));
                            jObject.put("mp4Stats", parseJsonArray(getColumnString(eventCursor, "mp4Stats")));
                            jObject.put("s3UploadStats", parseJsonArray(getColumnString(eventCursor, "s3UploadStats")));
                            jObject.put("tripUploadStats", parseJsonArray(getColumnString(eventCursor, "tripUploadStats")));
                            jObject.put("vehicleDepth", getColumnString(eventCursor, "vehicle_depth"));
                            jObject.put("blobHeight", getColumnString(eventCursor, "blob_height"));
                            jObject.put("blobWidth", getColumnString(eventCursor, "blob_width"));
                            jObject.put("blobX", getColumnString(eventCursor, "blob_x"));
                            jObject.put("blobY", getColumnString(eventCursor, "blob_y"));
                            jObject.put("videoEncodingState", getColumnString(eventCursor, "videoEncodingState"));

                            // Events are keyed by their counter, so two events with the same
                            // counter in one batch leave only the later object, while counterArray
                            // lists both.
                            peopleArray.put(eventCounter, jObject);
                            counterArray.add(getColumnString(eventCursor, "event_counter"));
                            peopleArrayCount += 1;

                            // With 120 events this flushes after events 50 and 100, and the tail
                            // block below writes the remaining 20.
                            if (peopleArrayCount >= cloudDataUploader.maxBatchSize) {
                                eventsJson = peopleArray.toString();

                                if (eventsJson != null) {
                                    // The trip name goes in as c_trip_id, the batch's first
                                    // counter as c_event_id, and the text "null" as c_trip_json,
                                    // making this an event batch row.
                                    mergedCount = cloudDataUploader.insertMergedJson(eventDocName, counter, eventsJson, "null");

                                    // Events are marked merged only when the merged row was
                                    // written, so a failed write leaves them for the next run.
                                    if(mergedCount > 0){
                                        cloudDataUploader.markEventsMerged(counterArray, docName);
                                    }
                                }

                                peopleArrayCount = 0;
                                counterArray = null;
                                peopleArray = null;
                            }

                        } while (eventCursor.moveToNext());

                        // Writes the last partial batch, the one with fewer than maxBatchSize
                        // events.
                        if (peopleArray != null) {
                            eventsJson = peopleArray.toString();

                            if (eventsJson != null) {
                                mergedCount = cloudDataUploader.insertMergedJson(eventDocName, counter, eventsJson, "null");

                                if(mergedCount > 0){
                                    cloudDataUploader.markEventsMerged(counterArray, docName);
                                }
                            }
                            peopleArray = null;
                        }

                        closeCursor(eventCursor);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    closeCursor(eventCursor);
                }
            }
        }
    }

    /**
     * Fetches one unsent trip JSON, records in statsHolder whether one was found, and uploads it
     * if the network and a token are available. currentTxStats ends false on any failure.
     */
    private static String[] runTripUploadStep(CloudDataUploader cloudDataUploader, boolean pendingOnly,
                                              String[] statsHolder, boolean[] currentTxStats) {

        statsHolder[0] = "-1";
        String tripJson = null;

        if (pendingOnly) {
            tripJson = cloudDataUploader.getPendingTripJson();

            if (tripJson != null) {
                statsHolder[0] = "1";
            }

        } else {

            tripJson = cloudDataUploader.getUnsentTripJson();

            if (tripJson != null) {
                statsHolder[0] = "1";
            }
        }

        statsHolder[1] = tripJson;

        // & binds tighter than &&, so this reads (flag & network) && token != null, and it is true
        // only when all three hold. The network check runs even when the flag is already false.
        currentTxStats[0] = currentTxStats[0] &
                WifiConnector2.hasActiveNetwork(cloudDataUploader.context) &&
                cloudDataUploader.getAccessToken() != null;

        if(tripJson != null && currentTxStats[0]){

            int status = cloudDataUploader.uploadTripDetails(tripJson);

            // Any status other than 1 stops the loop and leaves the row pending for a later task.
            if(status != 1){
                currentTxStats[0] = false;
            }
        }

        return statsHolder;
    }

    /**
     * Returns 1 when an event row was found, whatever the upload result, and -1 when none was
     * left; upload failure is reported only through currentTxStats.
     */
    private static int runEventUploadStep(CloudDataUploader cloudDataUploader, boolean pendingOnly,
                                          boolean[] currentTxStats) {
        String eventJson = null;

        if (pendingOnly) {
            eventJson = cloudDataUploader.getPendingEventJson();

        } else {
            eventJson = cloudDataUploader.getUnsentEventJson();
        }

        currentTxStats[0] = currentTxStats[0] &
                WifiConnector2.hasActiveNetwork(cloudDataUploader.context) &&
                cloudDataUploader.getAccessToken() != null;

        if(eventJson != null && currentTxStats[0]){
            int status = cloudDataUploader.uploadTripEvents(eventJson);

            if(status != 1){
                currentTxStats[0] = false;
            }
        }

        return eventJson != null ? 1 : -1;
    }

    /**
     * Looks at uploaded trips. When one is old enough and has no unsent events, it sets can_delete
     * on the trip row, its uploaded events and its uploaded merged rows.
     */
    private static void markStaleTripsDeletable(CloudDataUploader cloudDataUploader){
        Cursor cursor = null;

        cloudDataUploader.openDatabase();

        try {
            ContentValues cv = null;

            cursor = cloudDataUploader.database.rawQuery("SELECT trip_date,doc_name from trip_table where row_upload_status == 1", null);

            if(cursor.getCount() > 0){

                Calendar todayFullCal = Calendar.getInstance();
                // trip_date is read as yyyy-MM-dd, which parses to local midnight of that day, so
                // the age is counted from the start of the trip's day.
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");

                Calendar tempTrip = Calendar.getInstance();

                String tripDateStr = null;
                String docName = null;

                cursor.moveToFirst();

                do{
                    tripDateStr = getColumnString(cursor, "trip_date");
                    docName = getColumnString(cursor, "doc_name");

                    boolean isDateParsed = false;

                    try {
                        tempTrip.setTime(fmt.parse(tripDateStr));
                        isDateParsed = true;
                    } catch (ParseException e) {
                        // An unparsable date counts as zero days old
                    }

                    int dayOfYear = 0;

                    if(isDateParsed){
                        long diff = todayFullCal.getTimeInMillis() - tempTrip.getTimeInMillis();
                        // For example, 50 hours after the trip's midnight gives 180,000,000 /
                        // 86,400,000 = 2, which qualifies, while 47 hours gives 1, which does not.
                        // The trip must therefore be at least two whole days old.
                        dayOfYear = (int)Math.abs(diff / (24 * 60 * 60 * 1000));
                    }

                    int remainingEvents = -1;
                    Cursor cur = null;

                    // Only uploaded trips older than a day with no pending events are flagged for deletion
                    if(dayOfYear > 1){
                        try{

                            cur = cloudDataUploader.database.rawQuery("SELECT COUNT(row_upload_status) FROM event_table where row_upload_status == 0 and doc_name = \""
                                            + docName + "\"", null);

                            cur.moveToFirst();
                            remainingEvents = cur.getInt(0);
                        }catch (Exception e) {
                            // A failed count becomes -1, so the trip is not flagged.
                            remainingEvents = -1;
                        } finally {
                            closeCursor(cur);
                        }

                        // Any event still unsent keeps the whole trip and its rows from being
                        // flagged.
                        if(remainingEvents == 0) {
                            cv = new ContentValues();
                            cv.put("can_delete", 1);

                            cloudDataUploader.database.update("trip_table", cv,
                                    "row_upload_status == 1 and doc_name = \"" + docName + "\"",
                                    null);

                            cloudDataUploader.database.update("event_table", cv,
                                    "row_upload_status == 1 and doc_name = \"" + docName + "\"",
                                    null);

                            cloudDataUploader.database.update("trip_event_merged", cv,
                                    "row_upload_status == 1 and c_trip_id = \"" + docName + "\"",
                                    null);

                            cv = null;
                        }
                    }

                }while(cursor.moveToNext());
            }

        }catch (Exception e) {
            // Errors stop the pass silently
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * For each trip id of an uploaded merged row not yet flagged, it checks whether trip_table
     * still has that doc_name. If not, it flags that trip's uploaded merged rows for deletion.
     */
    private static void markOrphanTripsDeletable(CloudDataUploader cloudDataUploader){

        Cursor eventCursor = null;

        cloudDataUploader.openDatabase();

        try {
            // Rows already flagged by markStaleTripsDeletable have can_delete 1 and are left out.
            eventCursor = cloudDataUploader.database.rawQuery("SELECT DISTINCT c_trip_id from trip_event_merged where row_upload_status == 1 and can_delete == 0" , null);

            if(eventCursor.getCount() > 0) {

                eventCursor.moveToFirst();

                boolean hasParentEntry = false;
                Cursor tCursor = null;

                do {
                    String tripDocName = getColumnString(eventCursor, "c_trip_id");

                    try {
                        tCursor = cloudDataUploader.database.rawQuery("SELECT doc_name from trip_table where doc_name = \""
                                + tripDocName + "\"" , null);

                        tCursor.moveToFirst();

                        hasParentEntry = tCursor.getCount() == 0 ? false : true;

                    } catch (Exception ex) {
                        // A failed lookup counts as the trip row being present, so nothing is
                        // flagged for that id.
                        hasParentEntry = true;
                    } finally {
                        closeCursor(tCursor);
                    }

                    // Merged rows whose trip row is gone can be deleted
                    if (!hasParentEntry) {

                        ContentValues cv = new ContentValues();
                        cv.put("can_delete", 1);

                        cloudDataUploader.database.update("trip_event_merged", cv,
                                "row_upload_status == 1 and c_trip_id = \"" + tripDocName + "\"",
                                null);

                        cv = null;
                    }

                } while(eventCursor.moveToNext());
            }

        } catch (Exception e) {
            // Errors stop the pass silently
        }finally {
            closeCursor(eventCursor);
        }
    }
}
