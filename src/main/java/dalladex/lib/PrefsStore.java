/*
 * Keeps the library's settings in one private SharedPreferences file, reached through a lazily
 * created singleton. Static helpers read and write typed values, Jackson-serialized objects and
 * keys derived from a type and a model. The username and password are encrypted by native calls,
 * Base64-encoded and stored as strings. Their getters move any older plain values from the legacy
 * keys into the encrypted keys on first read. Most writes go through one shared editor with apply,
 * so they land in memory at once and reach disk asynchronously; remove uses commit instead.
 */
package dalladex.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Utility methods to deal with Shared preferences for lm library
 */
final class PrefsStore {

    /**
     * Created on first use by getInstance and reused for the life of the process; every static
     * helper goes through it.
     */
    private static PrefsStore instance;
    /**
     * Guards the encrypted credential writes and the legacy migration in the getters. Static
     * synchronized methods lock the class object instead, so they do not exclude a thread holding
     * this lock.
     */
    private static final Object lock = new Object();

    private SharedPreferences prefs;
    /**
     * One editor is kept and shared by all writers; every put here is followed at once by apply or
     * commit, so no change waits on a later call.
     */
    private SharedPreferences.Editor editor;

    private PrefsStore(Context context) {
        prefs = context.getSharedPreferences("dalladex_preference", Context.MODE_PRIVATE);
        editor = prefs.edit();

        // A stored version of 0, or no version at all, runs a one-time cleanup that drops the imei
        // entry and marks the file as version 1, so later starts skip it.
        int prefVersion = prefs.getInt("shared_pref_version", 0);
        if (prefVersion == 0) {
            editor.remove("imei").apply();
            editor.putInt("shared_pref_version", 1).apply();
        }
    }

    private static synchronized PrefsStore getInstance(Context context) {
        if (instance == null) {
            // The application context is stored rather than the caller's context, since the
            // singleton lives for the whole process.
            instance = new PrefsStore(context.getApplicationContext());
        }
        return instance;
    }

    static void setUsername(Context context, String value) {
        synchronized (lock) {
            putEncrypted(context, "hawk_username_encrypted", value);
        }
    }

    static void setPassword(Context context, String value) {
        synchronized (lock) {
            putEncrypted(context, "hawk_password_encrypted", value);
        }
    }

    static String getUsername(Context context) {
        // The first read takes no lock; only an empty result takes the lock and reads again, so a
        // value another thread has just migrated is seen and the legacy key is not handled twice.
        String username = getEncrypted(context, "hawk_username_encrypted");
        if (SystemUtil.isNullOrEmpty(username)) {
            synchronized (lock) {
                username = getEncrypted(context, "hawk_username_encrypted");
                if (SystemUtil.isNullOrEmpty(username)) {
                    // Falls back to the plain legacy key. A non-empty value is deleted there,
                    // because putString with null removes the key, and is written again in
                    // encrypted form; setUsername re-enters lock, which Java allows for the same
                    // thread. The legacy value, or an empty string, is returned.
                    String username_legacy = getString(context, "hawk_username", "");
                    if (!SystemUtil.isNullOrEmpty(username_legacy)) {
                        putString(context, "hawk_username", null);
                        setUsername(context, username_legacy);
                    }
                    username = username_legacy;
                }
            }
        }
        return username;
    }

    static String getPassword(Context context) {
        // Same double-checked migration as getUsername, using the password keys.
        String password = getEncrypted(context, "hawk_password_encrypted");
        if (SystemUtil.isNullOrEmpty(password)) {
            synchronized (lock) {
                password = getEncrypted(context, "hawk_password_encrypted");
                if (SystemUtil.isNullOrEmpty(password)) {
                    String password_legacy = getString(context, "hawk_password", "");
                    if (!SystemUtil.isNullOrEmpty(password_legacy)) {
                        putString(context, "hawk_password", null);
                        setPassword(context, password_legacy);
                    }
                    password = password_legacy;
                }
            }
        }
        return password;
    }

    private static void putEncrypted(Context context, String key, String value) {
        // The bytes come from the default charset, the same one getEncrypted uses to rebuild the
        // string. The output buffer is sized by the native library for this input length before
        // encrypting into it.
        byte[] inBuf = value.getBytes(Charset.defaultCharset());
        byte[] outBuf = new byte[NativeLMLibFunc.getEncryptFileSize(inBuf.length)];
        NativeLMLibFunc.performEncrypt(inBuf, inBuf.length, outBuf, outBuf.length);
        // Flag 0 is Base64.DEFAULT, whose output may contain line breaks; getEncrypted decodes
        // with the same flag.
        String s = Base64.encodeToString(outBuf, 0);
        putString(context, key, s);

        // Only the key name goes into the log, not the value.
        AppLogger.getInstance(context).logDebug("SharedPrefUtil", "setEncrypted", "key:" + key);
    }

    private static String getEncrypted(Context context, String key) {
        String s = getString(context, key, "");
        // A missing or empty stored string returns an empty string without calling the native
        // decryptor.
        if (SystemUtil.isNullOrEmpty(s)) {
            return "";
        }

        byte[] inBuf = Base64.decode(s, 0);
        // The decrypted size is computed by the native library from the encrypted bytes, and a
        // buffer of that size becomes the returned string.
        byte[] outBuf = new byte[NativeLMLibFunc.getDecryptFileSize(inBuf)];
        NativeLMLibFunc.performDecrypt(inBuf, inBuf.length, outBuf, outBuf.length);
        return new String(outBuf, Charset.defaultCharset());
    }

    static void putString(Context context, String key, String value) {
        getInstance(context).editor.putString(key, value).apply();
    }

    static void putObject(Context context, String key, Object value) {
        // A null value stays null, and putString with null removes the key, so passing null clears
        // the entry.
        String s = null;

        if (value != null) {
            // Jackson turns the object into a tree and then into compact JSON text, which
            // getObject reads back with readValue.
            JsonNode node = SystemUtil.getJsonMapper().valueToTree(value);
            s = node.toString();
        }

        getInstance(context).editor.putString(key, s).apply();
    }

    static @Nullable <T> T getObject(Context context, String key, Class<T> type) {
        String s = getInstance(context).prefs.getString(key, null);
        if (s != null) {
            // Text that does not parse into the given type throws IOException, which is swallowed,
            // so the caller gets null just as for a missing key.
            try {
                return SystemUtil.getJsonMapper().readValue(s, type);
            } catch (IOException ignored) {
            }
        }

        return null;
    }

    static void putLong(Context context, String key, long value) {
        getInstance(context).editor.putLong(key, value).apply();
    }

    static void putInt(Context context, String key, int value) {
        getInstance(context).editor.putInt(key, value).apply();
    }

    static void putBoolean(Context context, String key, boolean value) {
        getInstance(context).editor.putBoolean(key, value).apply();
    }

    /**
     * Stores the flag and the current adjusted time under paired keys. For type A and model X
     * these are cameraValidityA_X and cameraValidityA_X_date. Each put is applied on its own.
     */
    static void putValidity(Context context, String type, String model, boolean value) {
        getInstance(context).editor.putBoolean(validityKey(type, model), value).apply();
        getInstance(context).editor.putLong(validityDateKey(type, model), SystemUtil.getAdjustedTime()).apply();
    }

    static boolean getValidity(Context context, String type, String model) {
        return getInstance(context).prefs.getBoolean(validityKey(type, model), false);
    }

    /**
     * Returns 0 when putValidity has never run for this pair.
     */
    static long getValidityTimestamp(Context context, String type, String model) {
        return getInstance(context).prefs.getLong(validityDateKey(type, model), 0);
    }

    private static String validityDateKey(String type, String model) {
        return validityKey(type, model) + "_date";
    }

    private static String validityKey(String type, String model) {
        // No separator sits between the prefix and the type, unlike configKey.
        return "cameraValidity" + type + "_" + model;
    }

    /**
     * Like putValidity, the value and its time go under lmConfig_<type>_<model> and the same key
     * with _date appended.
     */
    static void putConfig(Context context, String type, String model, String value) {
        getInstance(context).editor.putString(configKey(type, model), value).apply();
        getInstance(context).editor.putLong(configDateKey(type, model), SystemUtil.getAdjustedTime()).apply();
    }

    static String configKey(String type, String model) {
        return "lmConfig_" + type + "_" + model;
    }

    private static String configDateKey(String type, String model) {
        return configKey(type, model) + "_date";
    }

    static long getConfigDate(Context context, String type, String model) {
        return getInstance(context).prefs.getLong(configDateKey(type, model), 0);
    }

    static long getLong(Context context, String key) {
        return getLong(context, key, 0L);
    }

    static long getLong(Context context, String key, long defaultValue) {
        return getInstance(context).prefs.getLong(key, defaultValue);
    }

    static int getInt(Context context, String key) {
        return getInstance(context).prefs.getInt(key, 0);
    }

    static boolean containsKey(Context context, String key) {
        return getInstance(context).prefs.contains(key);
    }

    static int getInt(Context context, String key, int defaultValue) {
        return getInstance(context).prefs.getInt(key, defaultValue);
    }

    /**
     * A missing key returns null. A present key is read with default 0, which then never applies.
     */
    static @Nullable Integer getIntOrNull(Context context, String key) {
        if (!containsKey(context, key)) {
            return null;
        }

        return getInt(context, key);
    }


    static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    static String getString(Context context, String key, String defaultValue) {
        return getInstance(context).prefs.getString(key, defaultValue);
    }

    static boolean getBoolean(@NonNull Context context, String key) {
        return getInstance(context).prefs.getBoolean(key, false);
    }

    /**
     * A missing key returns null instead of false, so callers can tell unset from false.
     */
    static @Nullable Boolean getBooleanOrNull(@NonNull Context context, String key) {
        if (!containsKey(context, key)) {
            return null;
        }

        return getInstance(context).prefs.getBoolean(key, false);
    }

    static String getFleetId(Context context) {
        return getString(context, "fleet_id", null);
    }

    static String getAssetId(Context context) {
        return getString(context, "asset_id", null);
    }

    static void setRightHandDrive(Context context, boolean rightHandDrive) {
        putBoolean(context, "right_hand_drive", rightHandDrive);
    }

    /**
     * The caller's default is used only when the key was never written; a stored false wins over a
     * default of true.
     */
    static boolean isRightHandDrive(Context context, boolean defaultValue) {
        if (containsKey(context, "right_hand_drive")) {
            return getBoolean(context, "right_hand_drive");
        } else {
            return defaultValue;
        }
    }

    static String getDriverId(Context context) {
        return getString(context, "driver_id", null);
    }

    static void setDriverId(Context context, String driverId) {
        putString(context, "driver_id", driverId);
    }

    static String getDriverName(Context context) {
        return getString(context, "driver_name", null);
    }

    static void setDriverName(Context context, String driverName) {
        putString(context, "driver_name", driverName);
    }

    static int getRegionId(Context context) {
        return getInt(context, "region_id", 1);
    }

    static void setSignModule(Context context, int regionId) {
        putInt(context, "sign_module", regionId);
    }

    static int getSignModule(Context context) {
        return getInt(context, "sign_module", 1);
    }

    static int getMetrics(Context context) {
        return getInt(context, "metrics", 1);
    }

    static long getDataExpiryMillis(Context context) {
        // The day count is widened to long by 24L before the other factors, so large counts do not
        // overflow int. For example, 30 days gives 30 × 86,400,000 = 2,592,000,000 ms, above the
        // int maximum. A missing key gives 0.
        return getInt(context, "data_expiry_days", 0) * 24L * 60L * 60L * 1000L;
    }

    /**
     * Returns the stored connection mode.
     * @param context context instance to get the preferences
     * @return int representing the connection mode; a stored value of 1 is returned as 2
     */
    static int getConnectionMode(Context context) {
        // Defaults to 2 when unset; stored values other than 1, such as 0 or 3, are returned
        // unchanged.
        int connectionMode = getInt(context, "connection_mode", 2);
        if (connectionMode == 1) {
            connectionMode = 2;
        }
        return connectionMode;
    }

    static int getWebApiEndpoint(Context context) {
        return getInt(context, "lm_web_api_endpoint", 2);
    }

    static boolean isLowTransferSpeeds(Context context) {
        return getBoolean(context, "low_transfer_speeds");
    }

    static String getSpeedUnit(Context context) {
        // Only a stored 0 gives kmph; the default 1 and any other number give mph.
        int metrics = getInt(context, "metrics", 1);
        return metrics == 0 ? "kmph" : "mph";
    }

    /**
     * These synchronized methods lock PrefsStore.class, so they serialize with each other and with
     * getInstance, but not with a thread holding lock. A missing timestamp reads as -1.
     */
    static synchronized long getAudioAlertSyncTimestamp(Context context) {
        return getLong(context, "audio_alert_sync_timestamp", -1);
    }

    static synchronized void setAudioAlertSyncTimestamp(Context context, long timestamp) {
        putLong(context, "audio_alert_sync_timestamp", timestamp);
    }

    static synchronized @Nullable String getAssetLanguageCode(Context context) {
        return getString(context, "asset_language_code", null);
    }

    static synchronized @Nullable String getDriverLanguageCode(Context context) {
        // Falls back to tts_language only when driver_language_code is absent; a stored empty
        // string is returned as is.
        String driverLanguageCode = getString(context, "driver_language_code", null);
        if (driverLanguageCode == null) {
            return getString(context, "tts_language", null);
        } else {
            return driverLanguageCode;
        }
    }

    static synchronized String getMediaInscriptionDateFormat(Context context) {
        return getString(context, "media_inscription_date_format", "yyyy-MM-dd");
    }

    static synchronized void setMediaInscriptionDateFormat(Context context, String dateFormat) {
        putString(context, "media_inscription_date_format", dateFormat);
    }

    static void remove(Context context, String key) {
        // Unlike the other writers this uses commit, which writes to disk synchronously on the
        // calling thread; its boolean result is ignored.
        getInstance(context).editor.remove(key).commit();
    }

    static String getRegionName(Context context) {
        // Reads sign_module, not region_id, with default 1. Codes 1 and any code not listed below
        // return US.
        switch (PrefsStore.getInt(context, "sign_module", 1)) {
            case 0:
                return "Vienna";

            case 2:
                return "Canada";

            case 3:
                return "Australia";

            case 4:
                return "Israel";

            default:
                return "US";
        }
    }
}
