/*
 * Reads comma-separated capture samples line by line from a file in the app's private files
 * directory and turns each line into a new CaptureVideo2. The constructor opens the file and
 * consumes its header line, so readSample starts at the first data row. getCurrentSample returns
 * the most recently parsed sample and reads one only when none exists yet; close releases the
 * reader.
 */
package dalladex.lib;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

final class DeviceCamCheckAlive {

    private String filePath;
    private CaptureVideo2 [] samples;
    private BufferedReader reader;
    private CaptureVideo2 lastSample;

    static class Request extends BaseRequest {

        boolean value = true;

        @JsonCreator
        Request() {

        }

    }

    static class Response {
        boolean alive;

        private Response() {

        }

        Response(boolean alive) {
            this.alive = alive;
        }
    }

    DeviceCamCheckAlive(Context context, String filename) throws IOException {
        filePath = context.getFilesDir() + "/" + filename;

        reader = new BufferedReader(new FileReader(filePath));
        samples = new CaptureVideo2[10];

        for (int i = 0; i < samples.length; i++) {
            samples[i] = new CaptureVideo2();
        }

        // Skip the header line
        reader.readLine();
    }

    final CaptureVideo2 readSample() throws IOException {
        // Column 0 is ignored and columns 1 to 4 become startTimestamp, pastSeconds, futureSeconds
        // and speed, so "x,1000,2.5,3.0,12" gives 1000, 2.5, 3.0 and 12.0. At end of file it
        // returns null and keeps the previous lastSample; a short or non-numeric row throws.
        String line = reader.readLine();
        if (line == null) {
            return null;
        }
        lastSample = new CaptureVideo2();
        String [] tokens = line.split(",");
        lastSample.startTimestamp = Long.parseLong(tokens[1]);
        lastSample.pastSeconds = Float.parseFloat(tokens[2]);
        lastSample.futureSeconds = Float.parseFloat(tokens[3]);
        lastSample.speed = Float.parseFloat(tokens[4]);
        return lastSample;
    }

    final CaptureVideo2 getCurrentSample() throws IOException {
        if (lastSample != null) {
            return lastSample;
        }
        return readSample();
    }

    /**
     * An IOException from closing is printed and swallowed.
     */
    final void close() {
        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
