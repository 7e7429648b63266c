/*
 * Groups record types that Jackson can build through private no-argument constructors: an event
 * that holds a JSON object with its timestamp, and a flag type with no fields.
 */
package dalladex.lib;

import com.fasterxml.jackson.annotation.JsonCreator;

import org.json.JSONObject;

final class JsonRecords {

    final static class JsonEventRecord extends HeaderHolder {
        long timestamp;
        JSONObject json;

        // used by Jackson for deserialization
        @JsonCreator
        private JsonEventRecord() {
        }

        JsonEventRecord(JSONObject json, long timestamp) {
            this.json = json;
            this.timestamp = timestamp;
        }
    }

    int count;

    static final class TimestampFlag {

        // used by Jackson for deserialization
        @JsonCreator
        private TimestampFlag() {
        }

        public TimestampFlag(long now, boolean b) {

        }
    }
}
