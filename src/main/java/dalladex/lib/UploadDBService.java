/*
 * Started service that, on each start command, runs a full WAL checkpoint of the app's Room
 * database on a named background thread. It then starts the on-demand file upload service with the
 * database file name plus the extras the caller passed. startUpload is the entry point that copies
 * the caller's bundle into the start intent. Nothing can bind, and any failure is only printed.
 */
package dalladex.lib;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.sqlite.db.SimpleSQLiteQuery;

/**
 * Checkpoints the database's WAL file fully and then hands the database file
 * over to the on-demand file upload service.
 */
public class UploadDBService extends Service {

    static void startUpload(Context context, Bundle bundle) {
        Intent intent = new Intent(context, UploadDBService.class);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start spawns its own thread, so overlapping start commands can checkpoint and
        // upload concurrently.
        LmThreadFactory.getInstance().createNamedThread(() -> uploadDatabase(intent), "UploadDBService").start();
        return super.onStartCommand(intent, flags, startId);
    }

    private void uploadDatabase(Intent intent) {

        try {
            AppDatabase body = AppDatabase.getInstance(this);

            String pragmaDDL = "pragma wal_checkpoint(full)";

            SimpleSQLiteQuery simpleSQLiteQuery = new SimpleSQLiteQuery(pragmaDDL);

            // The pragma runs when its cursor is first read.
            Cursor cursor = body.query(simpleSQLiteQuery);
            cursor.moveToFirst();
            cursor.close();

            Bundle bundle = new Bundle();
            bundle.putString("relativePath", AppDatabase.DATABASE_NAME);
            // Caller extras are added after relativePath, so an extra with that same key would
            // replace the database name.
            bundle.putAll(intent.getExtras());

            FileUploadOnDemandService.startUploadService(this, bundle);
        } catch (Exception e) {
            // Any failure, including in the checkpoint query, is printed, and no upload is
            // started.
            e.printStackTrace();
        }
    }
}
