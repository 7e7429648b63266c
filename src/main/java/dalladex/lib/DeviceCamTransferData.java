/*
 * Parses comma-separated NAL unit records from a file or stream into the reusable slots of a
 * NalUnit array used as a ring, and hands them out by increasing index through getRecord. position
 * counts successfully parsed lines and picks the slot for the next one, so only the last
 * records.length records stay readable. Request and Response are message bodies for a transfer
 * call, carrying a timestamp plus either a JSON payload or a received flag.
 */
package dalladex.lib;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

final class DeviceCamTransferData {

    static class Response {
        long currentTimeMillis;
        boolean received;

        @JsonCreator
        private Response() {

        }

        public Response(long currentTimeMillis, boolean received) {
            this.currentTimeMillis = currentTimeMillis;
            this.received = received;
        }
    }

    static class Request extends BaseRequest {
        long currentTimeMillis;
        JSONObject jsonObject;
        @JsonCreator
        Request() {

        }

        public Request(long currentTimeMillis, JSONObject jsonObject) {
            this.currentTimeMillis = currentTimeMillis;
            this.jsonObject = jsonObject;
        }
    }

    private NalUnit records[];
    private BufferedReader reader;
    private int position;
    private boolean extended;

    /**
     * The first fileSkipLines lines, such as a header, are consumed here; if the file is shorter,
     * the extra readLine calls just return null.
     */
    DeviceCamTransferData(String filePath, int fileSkipLines, int recordsLength) throws IOException {
        records = NalUnit.createArray(30, recordsLength);
        open(filePath);
        for (int i = 0; i < fileSkipLines; i++) {
            reader.readLine();
        }

    }

    DeviceCamTransferData(InputStream stream) throws IOException {
        records = NalUnit.createArray(30, 0);
        if (reader != null) {
            reader.close();
        }
        reader = new BufferedReader(new InputStreamReader(stream));
    }

    /**
     * Any earlier reader is closed first, and position is not reset, so indexes continue from
     * where the previous source stopped.
     */
    final void open(String filePath) throws IOException {
        closeReader();
        reader = new BufferedReader(new FileReader(filePath));
    }

    /**
     * Columns 0 to 6 are required and columns 7 and 8 are optional; a nine-column line also sets
     * layer and temporalId and sets extended, which then stays true. On an error such as an
     * eight-column line or a header of 200 (outside byte range), the slot may be partly
     * overwritten, position stays put and false is returned.
     */
    private boolean readNextRecord() throws IOException {
        String line = reader.readLine();
        if (line == null) {
            return false;
        }

        try {
            NalUnit slot = records[position % records.length];
            String [] tokens = line.split(",");
            slot.nalHeader = Byte.parseByte(tokens[0]);
            slot.size = Integer.parseInt(tokens[1]);
            slot.presentationTimeUs = Long.valueOf(tokens[2]);
            slot.captureTimeMs = Long.valueOf(tokens[3]);
            slot.location.longitude = Float.valueOf(tokens[4]);
            slot.location.latitude = Float.valueOf(tokens[5]);
            slot.location.speed = Float.valueOf(tokens[6]);

            if (tokens.length > 7) {
                slot.layer = Integer.parseInt(tokens[7]);
                slot.temporalId = Integer.parseInt(tokens[8]);
                extended = true;
            }

            position++;
            return true;
        } catch (Exception e) {
            // Just ignore the error
            e.printStackTrace();
            return false;
        }
    }

    /**
     * At most one line is read per call, so a fresh record comes back only when index equals
     * position. Older indexes come straight from the ring: with 4 slots and position 6,
     * getRecord(1) returns slot 1, which now holds record 5.
     */
    final NalUnit getRecord(int index) throws IOException {
        if (index < position) {
            // Already read, return the buffered record
            return records[index % records.length];
        }
        if (!readNextRecord()) {
            return null;
        }
        return records[index % records.length];
    }

    /**
     * Setting reader to null means getRecord must not be called again until open supplies a new
     * source.
     */
    private void closeReader() {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        reader = null;
    }

    final boolean isExtended() {
        return extended;
    }

    final void close() {
        closeReader();
    }
}
