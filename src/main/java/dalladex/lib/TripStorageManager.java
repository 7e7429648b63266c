/*
 * Answers queries about stored trips, their events and their routes, running each database read on
 * a private background looper thread. getTrips and getTripDetails hand their results back on the
 * main thread through SystemUtil.postToMain. Both event queries call their callback on the
 * background thread, and getTripRoute calls it from the task posted to AdasEngine. One instance
 * per process is built from the application context and holds three DAOs from AppDatabase plus a
 * Jackson mapper that turns stored event JSON into TripEvent objects.
 */
package dalladex.lib;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripStorageManager {

    private static TripStorageManager instance;

    private Context context;
    private ObjectMapper mapper;
    private Handler handler;

    private TripDAO tripDAO;
    private DataAccessObject dao;
    private LMFileDAO fileDao;


    /**
     * These names are matched against stored events: getTripDetails counts them and
     * getViolationEventsForTrip lists them, so adding a name here changes both results.
     */
    static final HashSet<String> violationEvents = new HashSet<>();
    static {
        violationEvents.add("Traffic-STOP-Sign-Violated");
        violationEvents.add("Traffic-Speed-Violated");
        violationEvents.add("SpeedLimitCrossed");
        violationEvents.add("Lane-Drift-Found");
        violationEvents.add("Lane-Departure-Found");
        violationEvents.add("Tail-Gating-Detected");
        violationEvents.add("Cornering");
        violationEvents.add("Harsh-Braking");
        violationEvents.add("Harsh-Acceleration");
        violationEvents.add("Anomaly");
        violationEvents.add("Custom-Triggered");
    }

    /**
     * Keeps the application context rather than the caller's, so the singleton never holds on to a
     * shorter-lived context such as an activity.
     */
    public static synchronized TripStorageManager getInstance(Context ctx) {
        if(instance == null) {
            instance = new TripStorageManager(ctx.getApplicationContext());
        }
        return instance;
    }

    private TripStorageManager(Context ctx) {
        this.context = ctx;

        this.mapper = new ObjectMapper();
        HandlerThread backgroundThread = LmThreadFactory.getInstance().createHandlerThread("TripStorageManager");
        // The thread must be started before getLooper is called, because getLooper returns null
        // for a thread that is not alive.
        backgroundThread.start();
        this.handler = new Handler(backgroundThread.getLooper());

        this.tripDAO = AppDatabase.getTripDao(ctx);
        this.dao = AppDatabase.getDataAccessObject(ctx);
        this.fileDao = AppDatabase.getLMFileDao(ctx);
    }

    public void getTrips(Consumer<List<Trip>> tripCallback) {
        handler.post(() -> {
            // Fleet and driver ids are read from PrefsStore when the task runs, not when getTrips
            // is called.
            List<Trip> trips = tripDAO.getTripsWithStoredData(PrefsStore.getFleetId(context), PrefsStore.getDriverId(context));
            SystemUtil.postToMain(() -> {
                tripCallback.accept(trips);
            });
        });
    }

    public void getTripDetails(@NonNull String tripId, Consumer<TripDetails> callback) {
        handler.post(() -> {
            Trip trip = tripDAO.getClosedAndStoredTrip(tripId);
            // A null from the DAO is passed on as a null result, still delivered on the main
            // thread.
            if (trip == null) {
                SystemUtil.postToMain(() -> {
                    callback.accept(null);
                });
                return;
            }
            TripDetails tripDetails = new TripDetails();
            tripDetails.fleetId = trip.fleetId;
            tripDetails.assetId = trip.assetId;
            tripDetails.tripId = trip.tripId;
            tripDetails.driverId = trip.driverId;
            float distanceInKms = trip.tripDistance;
            // The stored distance is treated as kilometres and scaled to miles, so 10 km gives
            // 6.213.
            float distanceInmiles = distanceInKms * 0.6213f;
            tripDetails.tripDistance = distanceInmiles;
            tripDetails.tripStartTime = TimeFormats.formatIso(trip.tripStartTime);
            tripDetails.tripStopTime = trip.tripStopTime != null ? TimeFormats.formatIso(trip.tripStopTime.longValue()) : "";
            tripDetails.violationEventCount = dao.countEventsByNames(tripId, violationEvents.toArray(new String[]{}));

            LMLocation firstLocation = new LMLocation();
            // reset() gives the fields that setLocationAttributes does not touch a known value
            // before the six stored attributes are applied.
            firstLocation.reset();
            setLocationAttributes(tripId, "firstLocation", firstLocation);

            LMLocation lastLocation = new LMLocation();
            lastLocation.reset();
            setLocationAttributes(tripId, "lastLocation", lastLocation);
            tripDetails.tripStartLocation = firstLocation;
            tripDetails.tripStopLocation = lastLocation;

            SystemUtil.postToMain(() -> {
                callback.accept(tripDetails);
            });
        });
    }

    /**
     * Reads six attributes named as the prefix, a dot and the field name, such as
     * "firstLocation.latitude". A missing attribute becomes 0, and a stored value that is not a
     * number makes Float.parseFloat throw.
     */
    private void setLocationAttributes(String tripId, String prefix, LMLocation lmLocation) {
        String val = dao.getTripAttributeValue(tripId, prefix + ".speed");
        lmLocation.speed = parseFloat(val);
        lmLocation.latitude = parseFloat(dao.getTripAttributeValue(tripId, prefix + ".latitude"));
        lmLocation.longitude = parseFloat((dao.getTripAttributeValue(tripId, prefix + ".longitude")));
        lmLocation.altitude = parseFloat(dao.getTripAttributeValue(tripId, prefix + ".altitude"));
        lmLocation.accuracy = parseFloat(dao.getTripAttributeValue(tripId, prefix + ".accuracy"));
        lmLocation.bearing = parseFloat(dao.getTripAttributeValue(tripId, prefix + ".bearing"));
    }

    private float parseFloat(String val) {
        if(val == null) {
            return 0f;
        }
        return Float.parseFloat(val);
    }

    /**
     * Unlike getTrips, the callback runs on the background thread, and it receives null rather
     * than a list when no stored value parses.
     */
    public void getEventsForTrip(@NonNull String tripId, Consumer<List<Callback.TripEvent>> callback) {
        handler.post(() -> {
            DataAccessObject dao = AppDatabase.getDataAccessObject(context);
            String[] eventTypeValues = dao.getPublicEventValues(tripId);
            List<Callback.TripEvent> events = parseEventValues(eventTypeValues);

            callback.accept(events);
        });
    }

    public void getViolationEventsForTrip(@NonNull String tripId, Consumer<List<Callback.TripEvent>> callback) {
        handler.post(() -> {
            DataAccessObject dao = AppDatabase.getDataAccessObject(context);
            String[] eventTypeValues = dao.getPublicEventValuesByNames(tripId, violationEvents.toArray(new String[0]));
            List<Callback.TripEvent> events = parseEventValues(eventTypeValues);

            callback.accept(events);
        });
    }

    /**
     * Each stored string must be a JSON object, and any that fail to parse are skipped with a
     * stack trace. The remaining objects are joined into one array and mapped to TripEvent[] in a
     * single pass, so a mapping failure on any entry makes the whole result null. For example, two
     * strings of which one is malformed give a one-element list, and no valid strings give null
     * rather than an empty list.
     */
    private List<Callback.TripEvent> parseEventValues(String[] eventTypeValues) {
        JSONArray array = new JSONArray();
        for(String etv : eventTypeValues) {
            try {
                array.put(new JSONObject(etv));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (array.length() == 0) {
            return null;
        }
        try {
            String json = array.toString();
            Callback.TripEvent[] events = mapper.readValue(json, Callback.TripEvent[].class);
            return Arrays.asList(events);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void getTripRoute(Context ctx, String tripId, Consumer<JSONArray> callback) {
        // Arguments are checked on the caller's thread, so bad input fails there before any work
        // is posted.
        SystemUtil.requireNonNull((Object) ctx, "context cannot be null");
        SystemUtil.requireNotEmpty(tripId, "tripId is null or empty");
        AdasEngine.post(() -> {
            new LocationLogReader();
            JSONArray lc = LocationLogReader.readStoredLocations(tripId, ctx);
            callback.accept(lc);
        });
    }

    private void close() {
        // Quitting the looper ends the background thread, and tasks posted afterwards do not run.
        handler.getLooper().quit();
    }

}
