/*
 * Runs Upload Diagnostics from the drawer twice. With the stub backend up, the test checks the
 * success toast and a single uploaded zip. That zip must hold the planted error log byte for byte,
 * the SQLite database and the current error log. With the backend stopped, a failure toast must
 * appear. uploadDiagnostics counts toasts before the menu action and waits for a new one, so each
 * call checks only its own result.
 */
package com.milafen.encompassvideo;

import static com.milafen.encompassvideo.testutil.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stubs.backend.Backend;

/** The drawer's Upload Diagnostics packs the database and the error logs and uploads the pack in chunks. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() { stopBackend(); }

    @Test
    public void thePackArrivesWholeAndAFailureIsToldByItsToast() throws IOException {
        MainActivity a = startSignedIn();
        Backend b = startBackend();
        // a rolled-over error log, large and random enough to need several 32 KB chunks
        byte[] backupLog = new byte[100_000];
        // A fixed seed gives the same bytes every run; 100,000 bytes at 32,768 per chunk need four
        // chunks, three full and one of 1,696 bytes.
        new Random(7).nextBytes(backupLog);
        File temp = new File(ctx.getFilesDir(), "temp");
        temp.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(temp, "errorlog2026001120000.txt"))) { out.write(backupLog); }

        uploadDiagnostics(a, R.string.diagnostics_success);
        // All chunks must have been joined into one upload, keyed by its path.
        assertEquals(1, b.diagnosticUploads().size());
        Map.Entry<String, byte[]> pack = b.diagnosticUploads().entrySet().iterator().next();
        assertTrue(pack.getKey().endsWith("/EncVideoDiagnosticPack.zip"));
        Map<String, byte[]> files = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(pack.getValue()))) {
            // readAllBytes reads to the end of the current entry, so each file's content is
            // collected in full.
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) files.put(e.getName(), zip.readAllBytes());
        }
        assertArrayEquals(backupLog, files.get("errorlog2026001120000.txt"));
        // A SQLite file starts with this 15-character header, so the database was packed as a real
        // file.
        assertTrue(new String(files.get("encompassvideo.db"), 0, 15).equals("SQLite format 3"));
        assertTrue(files.containsKey("encvideoerrlog.txt"));

        // With the backend down the upload fails, and only its toast is checked.
        stopBackend();
        uploadDiagnostics(a, R.string.diagnostics_failure);
    }

    private void uploadDiagnostics(MainActivity a, int toast) {
        int toasts = ShadowToast.shownToastCount();
        a.navigationView.getMenu().performIdentifierAction(R.id.menu_action_upload_diagnostics, 0);
        assertTrue(waitFor(() -> ShadowToast.shownToastCount() > toasts));
        assertEquals(ctx.getString(toast), ShadowToast.getTextOfLatestToast());
    }
}
