/*
 * Reads location logs stored as one deflate-compressed block of fixed-size binary records. Each
 * file is inflated, then parsed into JSON objects holding timestamp, latitude, longitude, speed,
 * bearing and accuracy. readLocations opens document URIs and turns each file's records into
 * LMLocation objects; it orders files by their first timestamp and flattens the lists into one.
 * readStoredLocations looks up the trip's "pathInfo" files in the database and appends all their
 * records into one JSON array. The file name decides the record size.
 */
package dalladex.lib;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LocationLogReader {

    /**
     * A single try wraps the whole loop, so the first failing file stops the reading. Files parsed
     * before it are still sorted and returned.
     */
    static List<LMLocation> readLocations(@NonNull Context context, List<Uri> fileList) {
        List<List<LMLocation>> sortedLocations = new ArrayList<>();
        try {
            for (Uri record : fileList) {
                DocumentFile docFile = DocumentFile.fromSingleUri(context, record);
                byte version = versionOfFile(docFile.getName());
                JSONArray locations = new JSONArray();
                // The whole document is read into memory, with its length from DocumentFile cast
                // to int.
                inflateRecords(locations, context.getContentResolver().openInputStream(record), (int) (docFile.length()), version);

                List<LMLocation> calculatedLines = new ArrayList<>();
                for (int i = 0; i < locations.length(); ++i) {
                    LMLocation LMLocation = new LMLocation();
                    JSONObject jsonObject = locations.getJSONObject(i);
                    LMLocation.timestamp = jsonObject.getLong("timeStamp");
                    LMLocation.latitude = Float.parseFloat(jsonObject.getString("lat"));
                    LMLocation.longitude = Float.parseFloat(jsonObject.getString("lon"));
                    LMLocation.speed = jsonObject.getInt("speed");
                    LMLocation.bearing = jsonObject.getInt("bearing");
                    LMLocation.accuracy = jsonObject.getInt("accuracy");
                    calculatedLines.add(LMLocation);
                }
                // Files with no records are left out, so compareByTimestamp can always read
                // element 0.
                if (!calculatedLines.isEmpty()) sortedLocations.add(calculatedLines);
            }
        } catch (IOException | JSONException | DataFormatException e) {
            e.printStackTrace();
        }

        // sort the lines by the first timeStamp
        Collections.sort(sortedLocations, (t1, t2) -> compareByTimestamp(t1,t2));
        // flat the 2D list to a list
        List<LMLocation> results = new ArrayList<>();
        for (List<LMLocation> line: sortedLocations) results.addAll(line);

        return results;
    }

    private static int compareByTimestamp(List<LMLocation> t1, List<LMLocation> t2) {
        long delta = t1.get(0).timestamp - t2.get(0).timestamp;
        if (delta == 0) return 0;
        else if (delta < 0) return -1;
        else return 1;
    }

    /**
     * Each file has its own try, so a broken file is skipped and the rest are still read. Records
     * are appended in the order the database returns them, not sorted.
     */
    static JSONArray readStoredLocations(String tripId, Context context) {
        List<LMFileInfo> recordList = AppDatabase.getDataAccessObject(context).getFileInfosByTripAndCategory(tripId, "pathInfo");

        JSONArray results = new JSONArray();
        for (LMFileInfo record: recordList) {
            if (record.filePath != null) { // path info may be unavailable
                try { 
                    File recordFile = new File(record.filePath);
                    byte version = versionOfFile(recordFile.getName());
                    inflateRecords(results, new FileInputStream(recordFile), (int) recordFile.length(), version);
                } catch (IOException | DataFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return results;
    }

    /**
     * Exactly len bytes are read; readFully throws EOFException if the stream is shorter. The
     * stream is closed even on failure.
     */
    private static void inflateRecords(JSONArray results, InputStream fin, int len, byte version) throws IOException, DataFormatException {
        byte[] compressedData = new byte[len];

        DataInputStream dataInputStream = new DataInputStream(fin);
        try {
            dataInputStream.readFully(compressedData);
        } finally {
            dataInputStream.close();
        }

        Inflater decompressor = new Inflater();
        decompressor.setInput(compressedData);

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(compressedData.length);

        byte[] buff = new byte[1024];
        try {
            while (!decompressor.finished()) {
                int count = decompressor.inflate(buff);
                // Zero output while more input or a dictionary is needed means the stream was cut
                // short. Throwing here stops a loop that would otherwise never end.
                if (count == 0 && (decompressor.needsInput() || decompressor.needsDictionary())) {
                    throw new DataFormatException("Compressed data ended early");
                }
                outputStream.write(buff, 0, count);
            }

            parseRecords(results, outputStream.toByteArray(), version);

            outputStream.close();
        } finally {
            // Frees the Inflater's native resources, whether parsing succeeds or fails.
            decompressor.end();
        }
    }

    private static void parseRecords(JSONArray ret, byte[] Record, byte version) {
        int[] pos = new int[1];
        int i = 0;

        // records are 51 bytes, 52 from version 4 on
        while (i < Record.length) {
            long timeStamp = AdasEngine.readLong(Record, pos);
            int rawLat = readBigEndianInt(Record, pos);
            int rawLon = readBigEndianInt(Record, pos);

            int speed = AdasEngine.readShort(Record, pos);
            int bearing = AdasEngine.readShort(Record, pos);
            int accuracy = AdasEngine.readShort(Record, pos);
            pos[0] += 29;
            i += 51;
            // Files from version 4 on have one extra byte per record, making each record 52 bytes.
            if (version > 3) {
                pos[0]++;
                i++;
            }
            // Coordinates are stored as millionths of a degree; for example, 37774929 becomes
            // 37.774929.
            float lat = rawLat / 1E6F;
            float lon = rawLon / 1E6F;
            try {
                JSONObject locationInfo = new JSONObject();
                locationInfo.put("timeStamp", timeStamp);
                locationInfo.put("lat", lat);
                locationInfo.put("lon", lon);
                locationInfo.put("speed", speed);
                locationInfo.put("bearing", bearing);
                locationInfo.put("accuracy", accuracy);
                ret.put(locationInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static int readBigEndianInt(byte[] byteArray, int[] pos) {
        int result = 0;

        for (int i = 0; i < 4; i++) {
            result <<= 8;
            // Masking with 0xFF stops sign extension; bytes 01 02 03 04 give 0x01020304.
            result |= (int) (byteArray[pos[0]] & 0xFF);
            ++pos[0];
        }
        return result;
    }

    private static byte versionOfFile(String fileName) {
        // Every name not ending in "_v4.bin" is treated as version 3.
        if (fileName.endsWith("_v4.bin")) {
            return 4;
        }
        else {
            return 3;
        }
    }
}
