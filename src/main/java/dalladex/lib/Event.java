/*
 * Defines the stored event record and the builder that assembles its content as JSON. EventBuilder
 * is itself a Jackson ObjectNode: callers chain attribute setters onto it, and event() turns the
 * accumulated tree's JSON text into the value of a new Event with a freshly requested id and the
 * device id. Event is a Room entity for the "events" table, and Jackson reads and writes its
 * fields directly, ignoring getters and setters. getJSONObject() reverses the packing by merging
 * the stored JSON text with the event's name under "eventType".
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event class to hold the current event.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@Entity(tableName = "events")
public class Event {
    /**
     * Priority levels written to the priority column through EventBuilder.setPriority; this class
     * stores the number as given and never compares it.
     */
    static final int PRIORITY_STATE_PANIC = 100;
    static final int PRIORITY_STATE_VIOLATION = 50;
    static final int PRIORITY_STATE_MEDIUM = 10;
    static final int PRIORITY_STATE_LOW = 0;

    /**
     * Primary key of the events table; event() fills it from SystemUtil.generateId, so every built
     * event gets a newly requested id.
     */
    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "event_id")
    String eventId;

    @ColumnInfo
    String name;

    /**
     * JSON text of every attribute collected by the builder, produced by ObjectNode.toString;
     * getJSONObject parses it back.
     */
    @ColumnInfo
    String value;

    @NonNull
    @ColumnInfo(name = "device_id")
    String deviceId;

    /**
     * Raw milliseconds passed to EventBuilder.setTimeStamp, or 0 if that method was never called
     * before event().
     */
    @NonNull
    @ColumnInfo(name = "timestamp")
    long timestamp;

    /**
     * Set only by EventBuilder.makeTripEvent; linkTrip writes a "tripId" key into the JSON but
     * leaves this column null.
     */
    @ColumnInfo(name = "trip_id")
    String tripId;

    /**
     * Position passed to makeTripEvent; it stays 0 for events that were not made trip events.
     */
    @ColumnInfo(name = "event_index")
    int index;

    /**
     * Derived at build time as tripId != null, so it is true only after makeTripEvent was given a
     * non-null id.
     */
    @ColumnInfo(name = "trip_event")
    boolean tripEvent;

    @ColumnInfo(name = "is_public")
    boolean isPublic;

    @ColumnInfo(name = "priority")
    int priority;

    /**
     * event() always creates rows with this set to false.
     */
    @ColumnInfo(name = "uploaded")
    boolean uploaded;

    @JsonCreator
    Event() {
    }

    @Ignore
    public Event(String name, String value, @NonNull String eventId, @NonNull String deviceId, long timestamp,
                 String tripId, int index, boolean tripEvent, boolean isPublic, int priority, boolean uploaded, boolean syncedToCloud) {
        this.name = name;
        this.value = value;
        this.eventId = eventId;
        this.deviceId = deviceId;
        this.timestamp = timestamp;
        this.tripId = tripId;
        this.index = index;
        this.tripEvent = tripEvent;
        this.isPublic = isPublic;
        this.priority = priority;
        this.uploaded = uploaded;
    }

    /**
     * Rebuilds a flat JSON object: "eventType" holds the name, followed by every top-level key of
     * value. It returns null when value cannot be parsed as a JSON object.
     */
    @Nullable
    public JSONObject getJSONObject() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("eventType", name);
            // Parsing value again yields fresh objects, so changes to the returned JSON never
            // reach this event's stored text.
            JSONObject temp = new JSONObject(value);
            Iterator<String> iter = temp.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                // Keys are copied after "eventType" is written, so a top-level "eventType" key
                // inside value replaces the name.
                jsonObject.put(key, temp.get(key));
            }
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return "Event{" +
                ", name='" + name + '\'' +
                ", value='" + value + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", tripId='" + tripId + '\'' +
                ", index=" + index +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Event)) return false;
        Event event = (Event) o;
        // Compares every persisted column. eventId and deviceId use equals directly because both
        // are declared @NonNull; the nullable fields go through Objects.equals.
        return timestamp == event.timestamp &&
                index == event.index &&
                tripEvent == event.tripEvent &&
                isPublic == event.isPublic &&
                priority == event.priority &&
                uploaded == event.uploaded &&
                eventId.equals(event.eventId) &&
                Objects.equals(name, event.name) &&
                Objects.equals(value, event.value) &&
                deviceId.equals(event.deviceId) &&
                Objects.equals(tripId, event.tripId);
    }

    @Override
    public int hashCode() {
        // Hashes the same eleven fields that equals compares, so equal events always produce equal
        // hash codes.
        return Objects.hash(eventId, name, value, deviceId, timestamp, tripId, index, tripEvent, isPublic, priority, uploaded);
    }


    /**
     * Event builder using jackson serialiser. The event's attributes are collected as JSON,
     * such as trip links, locations and image, video or bin file entries, and turned into an
     * {@link Event} by {@link #event()}.
     */
    static class EventBuilder extends ObjectNode {
        /**
         * Used when the event is built to generate its id and read the device id, and by
         * getFileNode to read the region id.
         */
        private final Context context;
        private final String name;
        /**
         * Set by either linkTrip overload; it has no effect on the built Event and is only
         * reported through isTripLinked.
         */
        private boolean tripLinked = false;
        private String tripId;
        private boolean isPublic = false;
        /**
         * Kept as raw millis for the timestamp column, while setTimeStamp also writes it into the
         * JSON as ISO text.
         */
        private long timeStamp;
        private int index;
        private int priority;

        EventBuilder(Context applicationContext, String name) {
            // The shared Jackson node factory creates the child nodes that objectNode() and
            // arrayNode() return.
            super(JsonNodeFactory.instance);
            context = applicationContext;
            this.name = name;
        }

        String getName() {
            return name;
        }

        boolean isPublic() {
            return isPublic;
        }

        /**
         * Marks the event public and records the class's fully qualified name under "classType".
         */
        EventBuilder makePublic(Class classObj) {
            isPublic = true;
            this.addAttribute("classType", classObj.getName());
            return this;
        }

        int getPriority() {
            return priority;
        }

        EventBuilder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        /**
         * Stores the trip id and index for the Event's columns and also copies both into the JSON
         * as "tripId" and "eventIndex".
         */
        EventBuilder makeTripEvent(String tripId, int index) {
            this.tripId = tripId;
            this.index = index;
            addAttribute("tripId", this.tripId);
            addAttribute("eventIndex", this.index);
            return this;
        }

        EventBuilder setTimeStamp(long time) {
            this.timeStamp = time;
            // The JSON gets "timestampUTC" as an ISO string formatted from the same millis that go
            // into the column.
            addAttribute("timestampUTC", TimeFormats.formatIso(timeStamp));
            return this;
        }

        /**
         * Writes "tripId", "fleetId" and "driverId" into the JSON. A later makeTripEvent or
         * linkTrip call overwrites the same "tripId" key, so the last call wins.
         */
        EventBuilder linkTrip(@NonNull Trip trip) {
            tripLinked = true;
            this.addAttribute("tripId", trip.tripId)
                    .addAttribute("fleetId", trip.fleetId)
                    .addAttribute("driverId", trip.driverId);
            return this;
        }

        EventBuilder linkTrip(String tripId, String fleetId, String driverId) {
            tripLinked = true;
            this.addAttribute("tripId", tripId)
                    .addAttribute("fleetId", fleetId)
                    .addAttribute("driverId", driverId);
            return this;
        }

        /**
         * Nests the location as an object under name. A null location produces an empty object,
         * because setLocation then writes nothing.
         */
        EventBuilder addAttribute(String name, LMLocation lmLocation) {
            ObjectNode locationNode = this.objectNode();
            setLocation(locationNode, lmLocation);
            set(name, locationNode);
            return this;
        }

        EventBuilder addAttribute(String name, int value) {
            put(name, value);
            return this;
        }

        /**
         * locations must not be null. Each element becomes one array entry, and any null element
         * becomes an empty object.
         */
        EventBuilder addAttribute(String name, LMLocation[] locations) {

            ArrayNode jsonNodes = this.arrayNode();
            for (int i = 0; i < locations.length; i++) {
                ObjectNode locationNode = this.objectNode();
                setLocation(locationNode, locations[i]);
                jsonNodes.add(locationNode);
            }
            set(name, jsonNodes);
            return this;
        }

        /**
         * Writes the fix's fields into node, or leaves node unchanged when the location is null.
         */
        void setLocation(ObjectNode node, LMLocation lmLocation) {
            if (lmLocation != null) {
                node.put("longitude", lmLocation.longitude);
                node.put("latitude", lmLocation.latitude);
                node.put("altitude", lmLocation.altitude);
                node.put("bearing", lmLocation.bearing);
                node.put("accuracy", lmLocation.accuracy);
                node.put("speed", lmLocation.speed);
                // Age of the fix at build time, computed as adjusted current time minus the fix
                // time; for example, 10000 minus 7500 gives 2500 ms.
                node.put("timeSinceGPSRecordingMillis", SystemUtil.getAdjustedTime() - lmLocation.timestamp);
            }
        }

        /**
         * Writes the location keys at the top level of the event itself rather than under a named
         * attribute.
         */
        EventBuilder setLocation(LMLocation lmLocation) {
            setLocation(this, lmLocation);
            return this;
        }

        EventBuilder addAttribute(String name, JsonNode jsonNode) {
            set(name, jsonNode);
            return this;
        }

        /**
         * Converts any object to a tree with the shared mapper; a null object adds no key at all.
         */
        EventBuilder addObjAttribute(String name, @Nullable Object object) {
            if (object != null) {
                set(name, SystemUtil.getJsonMapper().valueToTree(object));
            }
            return this;
        }

        /**
         * Copies at most length entries. For example, a list of 3 with length 5 gives 3 entries. A
         * null list adds no key.
         */
        EventBuilder addJsonArrayAttribute(String jsonName, @Nullable ArrayList<JSONObject> jsonArray, int length) {
            if (jsonArray != null) {
                length = Math.min(jsonArray.size(), length);
                ArrayNode jsonNodes = this.arrayNode(length);
                ObjectMapper objectMapper = new ObjectMapper();
                for (int i = 0; i < length; i++) {
                    try {
                        // Each JSONObject is re-parsed through its text form. An entry that fails
                        // to parse is skipped, so the array can end up shorter than length.
                        jsonNodes.add(objectMapper.readTree(jsonArray.get(i).toString()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                addAttribute(jsonName, jsonNodes);
            }

            return this;
        }

        /**
         * Converts the org.json object into a Jackson tree through its text. If parsing fails, or
         * the object is null, the key is not set.
         */
        EventBuilder addAttribute(String name, @Nullable JSONObject object) {
            if (object != null) {
                try {
                    set(name, new ObjectMapper().readTree(object.toString()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return this;
        }

        /**
         * noOfValues must not exceed values.length, or the loop runs past the array's end. The
         * same holds for the float overload.
         */
        EventBuilder addAttribute(String name, int[] values, int noOfValues) {
            ArrayNode jsonNodes = this.arrayNode(noOfValues);
            for (int i = 0; i < noOfValues; i++) {
                jsonNodes.add(values[i]);
            }
            addAttribute(name, jsonNodes);
            return this;
        }

        EventBuilder addAttribute(String name, float[] values, int noOfValues) {
            ArrayNode jsonNodes = this.arrayNode(noOfValues);
            for (int i = 0; i < noOfValues; i++) {
                jsonNodes.add(values[i]);
            }
            addAttribute(name, jsonNodes);
            return this;
        }

        EventBuilder addAttribute(String name, ArrayList<String> values) {
            return addAttribute(name, values, values.size());
        }

        EventBuilder addAttribute(String name, ArrayList<String> values, int noOfValues) {
            // The count is clamped to the list's size; for example, a list of 2 with noOfValues 5
            // gives 2 entries.
            ArrayNode jsonNodes = this.arrayNode(Math.min(values.size(), noOfValues));
            for (int i = 0; i < Math.min(values.size(), noOfValues); i++) {
                jsonNodes.add(values.get(i));
            }
            addAttribute(name, jsonNodes);
            return this;
        }

        EventBuilder addAttribute(String name, boolean isBool) {
            put(name, isBool);
            return this;
        }

        EventBuilder addAttribute(String name, String string) {
            put(name, string);
            return this;
        }

        EventBuilder addAttribute(String name, float value) {
            put(name, value);
            return this;
        }

        EventBuilder addAttribute(String name, double value) {
            put(name, value);
            return this;
        }

        EventBuilder addAttribute(String name, long value) {
            put(name, value);
            return this;
        }


        EventBuilder setFrameTimestamp(String timestamp) {
            addAttribute("frameTimeStamp", timestamp);
            return this;
        }

        /**
         * Appends one image entry to the array under the file's targetEventKey, so several media
         * files with the same key accumulate in one list. The image details are added only when
         * they are given.
         */
        EventBuilder setImageFile(@Nullable LMFileInfo lmFileInfo, @Nullable ObjectNode videoEntryMetrics) {
            if (lmFileInfo == null) {
                return this;
            }
            ObjectNode imageFile = getFileNode(lmFileInfo);
            ObjectNode uploadStats = getFileUploadStatsNode(lmFileInfo);
            // getNode creates the array the first time this key is used; later calls reuse the
            // existing array.
            ArrayNode arrayNode = getNode(lmFileInfo.targetEventKey);
            ObjectNode node = this.objectNode();
            node.put("source", lmFileInfo.sourceType);
            node.put("mediaFileIndex", lmFileInfo.fileIndex);
            node.put("mediaType", "IMAGE");
            node.set("mediaFile", imageFile);
            node.set("uploadStats", uploadStats);
            if (videoEntryMetrics != null) {
                node.set("imageDetails", videoEntryMetrics);
            }
            arrayNode.add(node);
            set(lmFileInfo.targetEventKey, arrayNode);
            return this;
        }

        EventBuilder setVideoFile(@Nullable LMFileInfo lmFileInfo, ObjectNode videoEntryMetrics) {
            if (lmFileInfo == null) {
                return this;
            }
            ObjectNode videoFile = getFileNode(lmFileInfo);
            ObjectNode uploadStats = getFileUploadStatsNode(lmFileInfo);
            ArrayNode arrayNode = getNode(lmFileInfo.targetEventKey);
            ObjectNode node = this.objectNode();
            node.put("source", lmFileInfo.sourceType);
            node.put("mediaFileIndex", lmFileInfo.fileIndex);
            node.set("mediaFile", videoFile);
            node.put("mediaType", "VIDEO");
            node.set("uploadStats", uploadStats);
            // Unlike the image case, this set is unconditional, so a null videoEntryMetrics is
            // written as JSON null under "videoDetails".
            node.set("videoDetails", videoEntryMetrics);
            arrayNode.add(node);
            set(lmFileInfo.targetEventKey, arrayNode);
            return this;
        }

        /**
         * A bin file is stored as a single object, not in an array, and its upload status goes
         * under the key plus "UploadStatus"; for a key "k" that is "kUploadStatus".
         */
        EventBuilder setBinFile(@Nullable LMFileInfo lmFileInfo) {
            if (lmFileInfo == null) {
                return this;
            }
            ObjectNode binFileNode = getFileNode(lmFileInfo);
            set(lmFileInfo.targetEventKey, binFileNode);
            set(lmFileInfo.targetEventKey + "UploadStatus", getFileUploadStatsNode(lmFileInfo));
            return this;
        }

        /**
         * Expects any existing value under targetEventKey to be an array; an object stored there,
         * for example by setBinFile, would fail the cast.
         */
        private ArrayNode getNode(String targetEventKey) {
            if (!has(targetEventKey)) {
                set(targetEventKey, arrayNode());
            }
            return (ArrayNode) get(targetEventKey);
        }

        private ObjectNode getFileNode(LMFileInfo info) {
            ObjectNode objectNode = objectNode();
            objectNode.put("fileName", info.fileName);
            objectNode.put("fileType", info.category);
            // The region id is read from the stored preferences at the moment the node is built.
            objectNode.put("regionId", PrefsStore.getRegionId(context));
            return objectNode;
        }

        private ObjectNode getFileUploadStatsNode(LMFileInfo info) {
            ObjectNode node = this.objectNode();
            node.put("status", info.uploadStatus);
            node.put("statusUpdateTimestamp", TimeFormats.formatIso(info.uploadStatusTimestamp));
            // "uploadTimestamp" is included only when the file is marked uploaded and has an
            // upload time.
            if (info.uploaded && info.uploadedTimestamp != null) {
                node.put("uploadTimestamp", TimeFormats.formatIso(info.uploadedTimestamp));
            }
            return node;
        }

        boolean isTripLinked() {
            return tripLinked;
        }

        boolean isTripEvent() {
            // Trip membership depends only on makeTripEvent having set a non-null id; linkTrip
            // does not count.
            return tripId != null;
        }

        int getIndex() {
            return index;
        }

        String getTripId() {
            return tripId;
        }

        /**
         * Each call requests a new id and takes the JSON text of everything added so far, so
         * calling it again after more attributes yields a different event.
         */
        Event event() {
            // Passes 20 and the context to SystemUtil.generateId; the result becomes the primary
            // key.
            String evetID = SystemUtil.generateId(20, context);
            String deviceId = SystemUtil.getDeviceId(context);
            return new Event(name, this.toString(),evetID,deviceId, timeStamp, tripId, index,
                    isTripEvent(), isPublic(), priority, false, false);
        }
    }
}
