/*
 * Static helpers shared across the app: a clock anchored to an elapsed-realtime base, device
 * identity lookup, cached storage directories, video codec probing, byte and JSON conversion, and
 * small code-to-value mappings. Identity comes from getDeviceId, which prefers a stored hash, then
 * a SHA-1 of the IMEI or Android ID, then a stored or new random ID, and caches the result for the
 * process. Directory getters build paths under getInternalDir or getExternalDir, create them on
 * demand and cache several in static fields, guarded by the class lock or double-checked locking.
 * setBaseTime must run within 50 ms of class initialization for getAdjustedTime and toWallTime to
 * use the supplied wall clock; otherwise they keep the System.currentTimeMillis value taken at
 * class load. One configured ObjectMapper serves toJson, fromJson and getJsonMapper.
 */
package dalladex.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;

class SystemUtil {
    /**
     * Lazily filled directory paths; once set they are returned unchanged for the rest of the
     * process, even if storage mounts or unmounts later.
     */
    private static String logDir, externalDir, internalDir, rawRecordingDir, audioAlertDir;
    /**
     * Guards the double-checked initialization of deviceId only; imei and the directory caches
     * lock on SystemUtil.class instead.
     */
    private static final Object imeiLock = new Object();
    /**
     * Flips to true on the first accepted setBaseTime call, so the wall-clock anchor can be
     * replaced at most once.
     */
    private static boolean timeInitialized = false;
    private static String imei = null, deviceId = null;
    private static ObjectMapper jsonMapper = null;
    /**
     * Starts as DefaultDeviceProfile until setDeviceProfile installs another; resolveMode and the
     * label resolvers read its mode through the synchronized getter.
     */
    private static DeviceProfile deviceProfile = new DefaultDeviceProfile();

    // fixed time
    private static long baseWallTime = System.currentTimeMillis();
    /**
     * Captured together with baseWallTime at class load, so the pair forms one anchor: wall time
     * at that elapsed-realtime instant. Adjusted time adds elapsed time since then, which keeps
     * running across wall-clock changes.
     */
    private static long baseElapsedTime = SystemClock.elapsedRealtime();
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    private static Handler mainHandler =  new Handler(Looper.getMainLooper());
    /**
     * Feeds nextUniqueId only; idRandom is kept apart for the characters of generated IDs.
     */
    private static Random random = new Random();
    private static Random idRandom = new Random();

    // field-based JSON mapping, tolerant of unknown and missing properties
    static {
        jsonMapper = new ObjectMapper();
        // Fields of any visibility are serialized and filled directly, while getters, setters and
        // creators are ignored, so the JSON shape follows the declared fields.
        jsonMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        jsonMapper.setVisibility(PropertyAccessor.CREATOR, JsonAutoDetect.Visibility.NONE);
        jsonMapper.setVisibility(PropertyAccessor.SETTER, JsonAutoDetect.Visibility.NONE);
        jsonMapper.setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE);
        jsonMapper.configure(DeserializationFeature.FAIL_ON_MISSING_CREATOR_PROPERTIES, false);
        jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        jsonMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
    }

    static boolean setBaseTime(long wallTime){
        // Only the first call, and only one arriving less than 50 ms after class load, is
        // accepted. Example: if the class loaded at elapsed 10000 ms and the call comes at 10030
        // ms it succeeds; at 10060 ms it returns false and the boot-time anchor stays.
        if(!timeInitialized && SystemClock.elapsedRealtime() - baseElapsedTime < 50){
            timeInitialized = true;
            baseWallTime = wallTime;
            // Re-reads elapsed realtime so the new wall time is paired with the moment it was
            // applied, not with class load.
            baseElapsedTime = SystemClock.elapsedRealtime();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Decides whether several AVC codecs can run at once, and also requires at least four CPU
     * cores. Each probe codec is released before returning, and the answer is written to the app
     * log.
     */
    static boolean canHaveMultipleCodecInstances(Context context){
        MediaCodec decoder = null, encoder = null;
        boolean isDecoderCapacityOkay = true, isEncoderCapacityOkay = true;
        // From API 24 the capability record reports the instance limit directly, so a decoder and
        // then an encoder are created only to read getMaxSupportedInstances, which must be at
        // least 4.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                decoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                MediaCodecInfo.CodecCapabilities capabs = decoder.getCodecInfo().getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
                isDecoderCapacityOkay = capabs.getMaxSupportedInstances() >= 4;
            } catch (Exception e) {
                e.printStackTrace();
                isDecoderCapacityOkay = false;
            } finally {
                if (decoder != null) {
                    decoder.release();
                    decoder = null;
                }
            }
            // The encoder is probed only when the decoder passed; otherwise the overall answer is
            // already false.
            if(isDecoderCapacityOkay) {
                try {
                    encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                    MediaCodecInfo.CodecCapabilities capabs = encoder.getCodecInfo().getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
                    isEncoderCapacityOkay = capabs.getMaxSupportedInstances() >= 4;
                } catch (Exception e) {
                    e.printStackTrace();
                    isEncoderCapacityOkay = false;
                } finally {
                    if (encoder != null) {
                        encoder.release();
                    }
                }
            }
        } else {
            // Before API 24 there is no instance limit to read, so the code actually configures
            // and starts two 1280x720 decoders and then two encoders; any failure stops the loop
            // and marks that side as failing.
            int DECODER_INSTANCE_THRESHOLD = 2;
            int ENCODER_INSTANCE_THRESHOLD = 2;
            int width = 1280;
            int height=720;
            ArrayList<MediaCodec> codecs = new ArrayList<>();
            MediaFormat dummyFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            for(int i=0; i<DECODER_INSTANCE_THRESHOLD; i++) {
                decoder = null;
                boolean added = false;
                try {
                    decoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                    // Configuring with no surface and no crypto and then starting is what claims a
                    // real codec slot; creating alone might not.
                    decoder.configure(dummyFormat, null, null, 0);
                    decoder.start();
                    codecs.add(decoder);
                    added = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    isDecoderCapacityOkay = false;
                    break;
                } finally {
                    // codecs kept in the list are stopped and released below
                    if (!added && decoder != null) {
                        decoder.release();
                    }
                }
            }
            if(isDecoderCapacityOkay) {
                MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
                format.setInteger(MediaFormat.KEY_BIT_RATE, 2500000);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, 10);
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
                for (int i = 0; i < ENCODER_INSTANCE_THRESHOLD; i++) {
                    encoder = null;
                    boolean added = false;
                    try {
                        encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                        MediaCodecInfo.CodecCapabilities capabilities = encoder.getCodecInfo().getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
                        // Uses the first color format the encoder lists, because configure fails
                        // without a color format and any format the encoder advertises is
                        // acceptable for this probe.
                        format.setInteger(
                                MediaFormat.KEY_COLOR_FORMAT,
                                capabilities.colorFormats[0]
                        );
                        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                        encoder.start();
                        codecs.add(encoder);
                        added = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        isEncoderCapacityOkay = false;
                        break;
                    } finally {
                        if (!added && encoder != null) {
                            encoder.release();
                        }
                    }
                }
            }
            // Stop and release each sit in their own try, so a failing stop still lets the codec
            // be released and the loop carries on to the next codec.
            for(MediaCodec codec : codecs){
                try{
                    codec.stop();
                } catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    codec.release();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        boolean answer = isDecoderCapacityOkay && isEncoderCapacityOkay && Runtime.getRuntime().availableProcessors() >= 4;
        AppLogger.getInstance(context).logToFile("Util", "canHaveMultipleMediaCodecInstance", "value:" + answer);
        return answer;
    }

    static long getAdjustedTime(){
        // Wall time projected from the anchor: if baseWallTime is 1000000 and 500 ms of elapsed
        // realtime have passed since baseElapsedTime, this returns 1000500.
        return baseWallTime + (SystemClock.elapsedRealtime() - baseElapsedTime);
    }

    /**
     * "low" maps to 0 and "medium" to 1, ignoring case; any other text maps to 2. A null argument
     * throws.
     */
    static int parseQuality(String qualityStr){
        if(qualityStr.equalsIgnoreCase("low")){
            return 0;
        } else if(qualityStr.equalsIgnoreCase("medium")){
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Adds a random int, which may be negative, to System.nanoTime(), so two calls in the same
     * nanosecond still tend to differ; earlier values are not tracked.
     */
    static synchronized  long nextUniqueId(){
        return System.nanoTime() + random.nextInt();
    }

    /**
     * Converts an elapsedRealtime stamp taken elsewhere to wall time with the same anchor as
     * getAdjustedTime.
     */
    static long toWallTime(long elapsedTime){
        return baseWallTime + (elapsedTime - baseElapsedTime);
    }

    static <T> ArrayList<T> toArrayList(T[] array) {
        ArrayList<T> list = new ArrayList<>(array.length);
        for (T elem : array) {
            list.add(elem);
        }
        return list;
    }

    /**
     * Reads four bytes big-endian, wrapping to the start of the buffer past its end. Example:
     * buffer {1,2,3,4} with offset 2 reads 3,4,1,2 and returns 0x03040102.
     */
    static int readInt(byte [] buffer, int offset){
        int value = 0;
        for(int i=offset; i < offset + 4; i++){
            value <<= 8;
            value |= buffer[i % buffer.length] & 0xFF;
        }
        return value;
    }

    static String getDeviceModel(){
        String model = Build.MODEL;
        // Prefixes the manufacturer unless the model already starts with it, case-sensitively:
        // manufacturer "Foo" with model "X1" gives "Foo X1", while model "Foo X1" stays as is.
        if(!model.startsWith(Build.MANUFACTURER)){
            model = Build.MANUFACTURER+" "+model;
        }
        return model;
    }

    /**
     * The first match wins: "alps", then "sprd" (both case-sensitive), then "raven" in any case;
     * only when none matches does enableIOIOSensors choose between the generic and default
     * profiles.
     */
    static DeviceProfile createDeviceProfile(Context context, boolean enableIOIOSensors){
        if (SystemUtil.getDeviceModel().contains("alps")){
            return new AlpsDeviceProfile();
        } else if (SystemUtil.getDeviceModel().contains("sprd")){
            return new SprdDeviceProfile(context);
        } else if (SystemUtil.getDeviceModel().toLowerCase().contains("raven")){
            return new RavenDeviceProfile();
        } else if(enableIOIOSensors){
            return new GenericDeviceProfile();
        } else {
            return new DefaultDeviceProfile();
        }
    }

    static synchronized DeviceProfile getDeviceProfile(){
        return deviceProfile;
    }

    static synchronized void setDeviceProfile(DeviceProfile deviceProfile){
        SystemUtil.deviceProfile = deviceProfile;
    }

    /**
     * Returns the SHA-1 digest as 40 uppercase hex characters, two per byte. If the SHA-1
     * algorithm cannot be obtained, the input comes back unhashed.
     */
    private static String sha1Hex(String toConvert){
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] hash = null;
        if(digest != null){
            try {
                hash = digest.digest(toConvert.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        }
        return toConvert;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    static String getSimSerialHash(Context context){
        TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyManager == null){
            return null;
        }
        String toConvert = null;
        try {
            toConvert = telephonyManager.getSimSerialNumber();
        } catch (SecurityException e){
        }
        if(toConvert != null) {
            toConvert = sha1Hex(toConvert);
        }
        return toConvert;
    }

    /**
     * Same hashing as getSimSerialHash, applied to the Settings.Secure Android ID.
     */
    static String getAndroidIdHash(Context context){
        String toConvert = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(toConvert != null) {
            toConvert = sha1Hex(toConvert);
        }
        return toConvert;
    }

    @SuppressLint("HardwareIds")
    @Nullable
    private static String getAndroidId(Context context){
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID
            );
        } catch (Exception ignore){ }
        return androidId;
    }

    /**
     * Appends a Luhn check digit to a 14-digit IMEI. Walking right to left, every second digit
     * starting from the rightmost is doubled and its decimal digits summed; the check digit is
     * (sum * 9) % 10. Example: "12345678901234" sums to 63, 63 * 9 = 567, so "123456789012347" is
     * returned.
     */
    private static String addImeiCheckDigit(Context context, String imei){
        try {
            if (imei != null && imei.length() != 15 && imei.length() == 14) {
                long imeiNum = Long.parseLong(imei);
                int sum = 0;
                for (int i=14; i>0; i--) {
                    int digit = ((int) (imeiNum % 10));
                    int double_digit = (i % 2 != 0) ? digit : digit * 2;

                    while (double_digit > 0) {
                        sum += double_digit % 10;
                        double_digit /= 10;
                    }
                    imeiNum /= 10;
                }
                int check_digit = (sum*9)%10;
                imei = imei + check_digit;
                String TAG = "checkAndModifyIMEIIfLength14";
                AppLogger.getInstance(context)
                    .logErrorToFile("Util", TAG, "IMEI is 14digits !!!! adding the check-digit: " + imei);

            } else if (imei != null && imei.length() != 15) {
                String TAG = "checkAndModifyIMEIIfLength14";
                AppLogger.getInstance(context)
                    .logErrorToFile("Util",TAG, "IMEI is incorrect !!!! " + imei);
            }
        } catch (Exception e){
            String TAG = "checkAndModifyIMEIIfLength14";
            AppLogger.getInstance(context)
                .logErrorToFile("Util", TAG, "Exception in getting the check-digit " + imei + ", " + e.getMessage());
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * Caches the IMEI under the class lock with a re-check inside; only a non-null result is kept,
     * so a null read is retried on the next call.
     */
    static String getImei(Context context){
        if(imei == null){
            synchronized (SystemUtil.class){
                if(imei == null) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null) {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                imei = telephonyManager.getImei();
                            } else {
                                @SuppressWarnings("deprecation")
                                String deviceIMEI = telephonyManager.getDeviceId();
                                imei = deviceIMEI;
                            }
                            imei = addImeiCheckDigit(context, imei);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        new StringBuilder("getDeviceIMEIWithoutHash: ").append(imei);
        return imei;
    }

    @Nullable
    static String getSerialNumber(){
        synchronized (SystemUtil.class){
            String serial = null;
            try {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    serial = Build.getSerial();
                } else {
                    @SuppressWarnings("deprecation")
                    String deviceSerial = Build.SERIAL;
                    serial = deviceSerial;
                }
            } catch (SecurityException e){
                e.printStackTrace();
            }
            if(serial == null) {
                try {
                    Class<?> clazz = Class.forName("android.os.SystemProperties");
                    Method method = clazz.getMethod("get", String.class, String.class);
                    serial = (String)method.invoke(clazz, "ro.serialno", "");

                    if (serial.equals("")) {
                        serial = (String)method.invoke(clazz, "gsm.sn1", "");
                    }

                    if (serial.equals("")) {
                        serial = (String)method.invoke(clazz, "ril.serialnumber", "");
                    }

                    if (serial.equals("")) {
                        serial = (String)method.invoke(clazz, "sys.serialnumber", "");
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            if ((serial.equals("")) || (serial.equals("unknown"))) {
                serial = null;
            }
            return serial;
        }
    }

    /**
     * Result is fixed for the process after the first call. Order: the stored "imei" preference
     * (already a hash); else SHA-1 of the raw IMEI, read only when the app is not targeting
     * Android 10 rules, or of the Android ID, which is then stored under "imei"; else a stored or
     * newly generated "random_device_id".
     */
    static String getDeviceId(Context context){
        if(deviceId == null){
            synchronized (imeiLock){
                if(deviceId == null){
                    String imeiOrAltId = PrefsStore.getString(context, "imei");
                    if(isNullOrEmpty(imeiOrAltId)){
                        boolean isTargetingQ = isTargetingQ(context);
                        String rawImei = !isTargetingQ ? readImei(context) : null;

                        // calculate the hash and store the hash,
                        if(isNullOrEmpty(rawImei)){
                            rawImei = getAndroidId(context);
                        }
                        boolean saveToDisk = !isNullOrEmpty(rawImei);
                        imeiOrAltId = saveToDisk ? sha1Hex(rawImei) : null;
                        if(saveToDisk){
                            PrefsStore.putString(context, "imei", imeiOrAltId);
                        }
                        if(isNullOrEmpty(imeiOrAltId)){
                            // try reading a previously stored random ID
                            imeiOrAltId = PrefsStore.getString(context, "random_device_id");
                            if(isNullOrEmpty(imeiOrAltId)){
                                // generate a random id and store it.
                                imeiOrAltId = UUID.randomUUID().toString().replace("-", "").toUpperCase() + "RAND";
                                PrefsStore.putString(context, "random_device_id", imeiOrAltId);
                            }
                        }
                    }
                    deviceId = imeiOrAltId;
                }
            }
        }
        return deviceId;
    }

    /**
     * A message mode of 1 overrides the device mode; any other message mode defers to the current
     * profile's mode.
     */
    static int resolveMode(int msgMode){
        int deviceMode = getDeviceProfile().getMode();
        if(msgMode == 1){
            deviceMode = 1;
        }
        return deviceMode;
    }

    /**
     * A message mode of 1 gives "road"; otherwise a device mode of 1 gives "pictureInPicture";
     * otherwise the message label is kept.
     */
    static String resolveLabel(String msgLabel, int msgMode){
        if(msgMode == 1){
            return "road";
        }
        int deviceMode = getDeviceProfile().getMode();
        if(deviceMode == 1){
            return "pictureInPicture";
        } else {
            return msgLabel;
        }
    }

    /**
     * Unlike resolveLabel, a device mode of 1 also yields "road" here, so both mode-1 cases share
     * one label.
     */
    static String resolveLabelAlt(String msgLabel, int msgMode){
        if(msgMode == 1 ||
                getDeviceProfile().getMode() == 1){
            return "road";
        } else {
            return msgLabel;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String readImei(Context context){
        TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return null;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return telephonyManager.getImei();
            } else {
                @SuppressWarnings("deprecation")
                String deviceIMEI = telephonyManager.getDeviceId();
                return deviceIMEI;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True only for API 21 and 22.
     */
    static boolean isLollipop(){
        return android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP ||
                android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    static boolean isOreoOrAbove(){
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    static boolean isQOrAbove(){
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Requires both a device on Android 10 or later and an app targetSdkVersion of at least 29;
     * either alone returns false.
     */
    static boolean isTargetingQ(Context context){
        return isQOrAbove() &&
                context.getApplicationContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q;
    }

    static String getLogDir(Context context){
        if(logDir == null){
            synchronized (SystemUtil.class){
                if(logDir == null){
                    // Built on getInternalDir, so logs stay in app-private internal storage, not
                    // on external storage.
                    logDir = getInternalDir(context) + "/logs";
                    new File(logDir).mkdirs();
                }
            }
        }
        return logDir;
    }

    /**
     * The class lock makes the first directory creation and .nomedia write happen once; the
     * .nomedia file keeps media scanners from indexing the folder's files.
     */
    static synchronized String getInternalDir(Context context){
        if(internalDir == null) {
            internalDir = context.getFilesDir().getAbsolutePath() + File.separator + "dalladex";
            new File(internalDir).mkdirs();
            File file = new File(internalDir + File.separator + ".nomedia");
            if(!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return internalDir;
    }

    /**
     * Not cached: each call builds the path again and calls mkdirs, which is a no-op when the
     * directory already exists.
     */
    static String getTileDataDir(Context context) {
        String dataDir = getInternalDir(context) + File.separator + "tileData";
        File dir = new File(dataDir);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Cached for the process: dalladex under the primary external files dir. If that is
     * unavailable, it falls back to the internal files dir, the same path as getInternalDir. A
     * later mount does not change the cached value.
     */
    static synchronized String getExternalDir(Context context){
        if(externalDir == null) {
            File[] availableDirs = ContextCompat.getExternalFilesDirs(
                    context.getApplicationContext(), null);
            if (availableDirs.length > 0 && availableDirs[0] != null) {
                externalDir = availableDirs[0].getAbsolutePath() + File.separator + "dalladex";
            } else {
                externalDir = context.getFilesDir().getAbsolutePath() + File.separator + "dalladex";
            }
            new File(externalDir).mkdirs();
            File file = new File(externalDir + File.separator + ".nomedia");
            if(!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return externalDir;
    }

    static boolean isCalAmpDevice(){
        return Build.MANUFACTURER.toLowerCase().contains("calamp") && Build.MODEL.toLowerCase().contains("mdt");
    }

    // CalAmp devices keep Wi-Fi Direct discovery working only with saved networks off and a Wi-Fi cycle before each rescan.
    static boolean shouldCycleWifiBeforeScan(){
        // Both Wi-Fi workarounds key off the same device check, so they are always on or off
        // together.
        return isCalAmpDevice();
    }

    static boolean shouldDisableSavedNetworks(){
        return isCalAmpDevice();
    }

    static synchronized String getErrorLogDir(Context context){
        // Lives under the external base dir, unlike getLogDir, which uses internal storage.
        String errorLogDir = getExternalDir(context) + File.separator + "errorLogs";
        File dir = new File(errorLogDir);
        if(!dir.exists()) {
            dir.mkdirs();
        }
        return errorLogDir;
    }

    @Nullable
    static synchronized String getStorageId(@Nullable String storageDir){
        if(storageDir == null){
            return null;
        }
        String storageId = null;
        File dir = new File(storageDir);
        FilenameFilter filenameFilter = (file, s) -> s.contains("storage_id");
        String[] filePaths = dir.list(filenameFilter);
        if(filePaths == null || filePaths.length == 0){
            File file = new File(dir + File.separator + SystemClock.elapsedRealtimeNanos() + "_storage_id");
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            filePaths = new String[]{file.getName()};
        }
        storageId = filePaths[0].split("_")[0];
        return storageId;
    }

    @Nullable
    static synchronized String getExternalRawRecordingDir(Context context){
        File[] availableDirs = ContextCompat.getExternalFilesDirs(
                context.getApplicationContext(), null);
        if (availableDirs.length >= 2 && availableDirs[1] != null) {
            String rawRecordingExternalDir = availableDirs[1].getAbsolutePath() + File.separator +
                     "dalladex" + File.separator + "raw_recording";
            File file = new File(rawRecordingExternalDir);
            if(!file.isDirectory()){
                file.mkdirs();
            }
            File nomedia = new File(rawRecordingExternalDir + File.separator + ".nomedia");
            if(!nomedia.exists()) {
                try {
                    nomedia.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return rawRecordingExternalDir;
        } else {
            return null;
        }
    }

    /**
     * Cached on the first call under the primary external base dir.
     */
    static synchronized String getRawRecordingDir(Context context){
        if(rawRecordingDir == null) {
            String eventDir = getExternalDir(context) + File.separator + "raw_recording";
            File dir = new File(eventDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            rawRecordingDir = dir.getAbsolutePath();
        }
        return rawRecordingDir;
    }

    /**
     * Each call creates the subdirectory if needed and returns its absolute path, with no trailing
     * separator.
     */
    static synchronized String getRawRecordingSubdir(Context context, String subdir){
        String eventDir = getRawRecordingDir(context) + File.separator + subdir + File.separator;
        File dir = new File(eventDir);
        if(!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Only "640x360" maps to 0; "1280x720", null and every other string map to 1.
     */
    static int resolutionToInt(String resolution) {
        if (resolution != null) {
            if(resolution.equals("640x360")){
                return 0;
            } else if(resolution.equals("1280x720")){
                return 1;
            }
        }
        return 1;
    }

    static boolean isNullOrEmpty(String str){
        return str == null || str.length() == 0;
    }

    static void requireNonNull(Object object, String message){
        if(object == null){
            throw new RuntimeException(message);
        }
    }

    /**
     * Null and the empty string both throw; a string of spaces passes.
     */
    static void requireNotEmpty(String object, String message){
        if(isNullOrEmpty(object)){
            throw new RuntimeException(message);
        }
    }

    /**
     * Throws IllegalArgumentException for null or empty input. Otherwise the first two bytes are
     * compared with the gzip magic, stored low byte first; input without it returns the literal
     * "no response" instead of throwing.
     */
    static String gunzip(byte[] bytes) throws IllegalArgumentException, IOException {
        boolean isGzip;
        if(bytes == null || bytes.length == 0){
            throw new IllegalArgumentException("Cannot unzip null or empty bytes");
        }
        isGzip = bytes[0] == (byte) GZIPInputStream.GZIP_MAGIC &&
                bytes[1] == (byte) (GZIPInputStream.GZIP_MAGIC >> 8);
        if(isGzip) {
            StringBuilder outStr = new StringBuilder();
            GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(bytes));
            BufferedReader bf = new BufferedReader(new InputStreamReader(gis, StandardCharsets.UTF_8));
            String line;
            // readLine strips line terminators and nothing is re-inserted, so a multi-line payload
            // comes back as one joined line.
            while ((line = bf.readLine()) != null) {
                outStr.append(line);
            }
            gis.close();
            bf.close();
            return outStr.toString();
        } else {
            return "no response";
        }
    }

    static String readStream(InputStream stream) throws IOException{
        // Decodes with the platform default charset and drops line breaks, as gunzip does; closing
        // the reader also closes the given stream.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder result = new StringBuilder();
        String line = reader.readLine();
        while(line != null){
            result.append(line);
            line = reader.readLine();
        }
        String fetchedResult = result.toString();
        reader.close();
        return fetchedResult;
    }

    static int getShortTimestamp(){
        // Keeps only the low 28 bits of the millisecond clock, so the value is never negative and
        // wraps roughly every 74.6 hours (2^28 ms).
        return (int) (System.currentTimeMillis() & 0xFFFFFFFL);
    }

    static long getElapsedNanos(){
        return SystemClock.elapsedRealtimeNanos();
    }

    static Handler getMainHandler(){
        return mainHandler;
    }

    static void postToMain(Runnable task){
        mainHandler.post(task);
    }

    /**
     * If min exceeds max, the result is min. Example: clampInt(5, 0, 3) returns 3 and clampInt(-2,
     * 0, 3) returns 0.
     */
    static float clampFloat(float value, float min, float max){
        return Math.max(min, Math.min(max, value));
    }

    static int clampInt(int value, int min, int max){
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Null, not-held and already-released locks are ignored, and any exception from release is
     * printed and swallowed.
     */
    static void releaseWakeLock(PowerManager.WakeLock wakeLock){
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    @SuppressLint("WakelockTimeout")
    static PowerManager.WakeLock acquireWakeLock(Context context, String tag){
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock lock = null;
        if(pm != null){
            lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
            lock.acquire();
        }
        return lock;
    }

    /**
     * Sets the Wi-Fi sleep policy to "never" through Settings.System, taking the constants from
     * Settings.Global on API 17 and later and from Settings.System before that.
     */
    static void disableWifiSleep(Context context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Settings.System.putInt(context.getContentResolver(), Settings.Global.WIFI_SLEEP_POLICY,
                    Settings.Global.WIFI_SLEEP_POLICY_NEVER);
            Settings.System.putInt(context.getContentResolver(), Settings.Global.WIFI_SLEEP_POLICY,
                    Settings.Global.WIFI_SLEEP_POLICY_NEVER);
        } else {
            Settings.System.putInt(context.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY,
                    Settings.System.WIFI_SLEEP_POLICY_NEVER);

            Settings.System.putInt(context.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY,
                    Settings.System.WIFI_SLEEP_POLICY_NEVER);
        }
    }

    static int computeBitrate(int width, int fps){
        // Quadratic in width and linear in fps, scaled by 1000. Example: width 2 and fps 10 give
        // (20 + 70 + 10) * 10 + (1400 - 100 + 200) = 2500, times 1000 = 2500000.
        return ((5 * width * width + 35 * width + 10) * fps + (350 * width * width - 50 * width + 200)) * 1000;
    }

    static int boolToInt(boolean value){
        return value ? 1 : 0;
    }

    /**
     * Counts time-gated work due at the adjusted time: 1 if upload stats are pending, plus
     * uploadable trips, retryable files and pending events.
     */
    static int countPending(Context context) {
        Boolean meta =  AppDatabase.getLMFileDao(context)
                .hasPendingUploadStats(getAdjustedTime());
        int pendingEvents = 0;
        if(meta) {
            pendingEvents = 1;
        }
        pendingEvents += AppDatabase.getInstance(context)
                .dataUploadServiceDao().getUploadableTripCount(getAdjustedTime());
        pendingEvents += AppDatabase.getLMFileDao(context)
                .countRetryableFiles(getAdjustedTime());
        return pendingEvents + AppDatabase.getDataAccessObject(context)
                .countPendingEvents(getAdjustedTime(), getAdjustedTime());
    }

    /**
     * Same tallies as countPending but with a value one below Long.MAX_VALUE in place of
     * getAdjustedTime(), and countPendingUploads in place of countRetryableFiles.
     */
    static int countAll(Context context) {
        int pendingMessages = AppDatabase.getInstance(context)
                .dataUploadServiceDao().getUploadableTripCount(9223372036854775806L);
        int pendingUniversalFiles = AppDatabase.getLMFileDao(context)
                .countPendingUploads();
        int pendingEvents = AppDatabase.getDataAccessObject(context)
                .countPendingEvents(9223372036854775806L, 9223372036854775806L);
        return pendingMessages + pendingUniversalFiles + pendingEvents +
                (AppDatabase.getLMFileDao(context)
                        .hasPendingUploadStats(9223372036854775806L) ? 1 : 0);
    }

    /**
     * Math.random() * 62 truncates to an index from 0 to 61, so every one of the 62 letters and
     * digits can be picked; a length of 0 returns "".
     */
    static String randomAlphanumeric(int length) {
        StringBuilder builder = new StringBuilder();
        while (length-- != 0) {
            builder.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
                    .charAt((int) (Math.random() * 62.0)));
        }
        return builder.toString();
    }

    // takes each character independently from the id random source
    private static String randomIdSuffix(int length) {
        StringBuilder builder = new StringBuilder();
        while (length-- != 0) {
            builder.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(idRandom.nextInt(62)));
        }
        return builder.toString();
    }

    static String generateId(int length, Context context) {
        // Concatenates elapsed nanoseconds, the device ID and a random suffix with no separators.
        // Example: nanos 123, device ID "ABC" and length 4 could give "123ABCx9Kq". The total
        // length depends on the nanosecond digits and the device ID.
        return SystemClock.elapsedRealtimeNanos() + getDeviceId(context) + randomIdSuffix(length);
    }

    static ObjectNode createImeiJson(Context context) {
        // The key is "imei", but the value is whatever getDeviceId settled on: a hash or a random
        // ID.
        return JsonNodeFactory.instance.objectNode()
                .put("imei", SystemUtil.getDeviceId(context));
    }

    static String truncate(String value) {
        // Keeps at most the first 100 characters; null becomes "".
        return value != null ? value.substring(0, Math.min(value.length(), 100)) : "";
    }

    /**
     * Captures the full printed trace, including any causes, as a single string.
     */
    static String getStackTrace(Throwable e) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        return writer.toString();
    }

    @Deprecated
    static void deleteRecursively(File fileOrDirectory) {
        File[] children = fileOrDirectory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        if (fileOrDirectory.exists()) {
            fileOrDirectory.delete();
        }
    }

    static String toJsonArray(String data){
        // String.split drops trailing empty pieces and trims nothing: "a,b" gives ["a","b"], "a,
        // b" keeps the space in " b", and "" gives [""].
        String[] values = data.split(",");
        JSONArray jsonArray = new JSONArray();
        for(String csv : values){
            jsonArray.put(csv);
        }
        return jsonArray.toString();
    }

    @Nullable
    static String getSystemProperty(Context context, String key) throws IllegalArgumentException {
        String ret = null;
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //Parameters Types
            @SuppressWarnings("rawtypes")
            Class[] paramTypes= new Class[1];
            paramTypes[0]= String.class;
            @SuppressWarnings("unchecked")
            Method get = SystemProperties.getMethod("get", paramTypes);
            //Parameters
            Object[] params = new Object[1];
            params[0] = new String(key);
            ret = (String) get.invoke(SystemProperties, params);
        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception ignore) { }
        return ret;
    }

    static synchronized File getFirmwareDir(Context context) {
        String rcFirmwareDir = getExternalDir(context) + File.separator + "rc_firmware";
        File dir = new File(rcFirmwareDir);
        if(!dir.exists()) {
            // mkdir creates only the last level; the parent exists because getExternalDir creates
            // it on the line above.
            dir.mkdir();
        }
        return dir;
    }

    @Nullable
    static File findFirmwareFile(Context context, String name) {
        // Returns the first file whose name contains the given text; listFiles order is not
        // defined, so with several matches any one may come back.
        File[] files = getFirmwareDir(context).listFiles((dir, fileName) -> fileName.contains(name));
        if (files != null && files.length > 0 && files[0] != null) {
            return files[0];
        }
        return null;
    }

    static synchronized File getBaseDirFile(Context context) {
        return new File(getExternalDir(context));
    }

    /**
     * Adds a 1x1 overlay window that takes neither focus nor touches and hosts a SurfaceView whose
     * buffer is fixed at width x height. surfaceReadySemaphore is released once the surface
     * exists, so the caller can acquire it to wait. If no WindowManager is returned, the view is
     * not attached and the release does not happen.
     */
    static SurfaceView createPreviewSurface(
            Context context,
            Semaphore surfaceReadySemaphore,
            int width,
            int height) {

        int type;
        // TYPE_APPLICATION_OVERLAY is the overlay type allowed from API 26 on; older releases use
        // TYPE_SYSTEM_OVERLAY. Both require the app to hold overlay permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            //noinspection deprecation
            type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        }

        // Set Layout Parameter of Window
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(1, 1,
                type, flags, PixelFormat.TRANSLUCENT);
        mParams.gravity = Gravity.CENTER;
        mParams.x = 0;
        mParams.y = 0;

        WindowManager wm = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);

        final SurfaceView surface = new SurfaceView(context);
        surface.setVisibility(View.VISIBLE);
        SurfaceHolder surfaceHolder = surface.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                surfaceReadySemaphore.release();
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) { }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) { }
        });

        surface.getHolder().setFixedSize(width, height);
        if(wm != null) {
            wm.addView(surface, mParams);
        }
        return surface;
    }

    static synchronized boolean audioAlertExists(Context context, String fileName){
        String audioAlert = getAudioAlertDir(context) + File.separator + fileName;
        return new File(audioAlert).exists();
    }

    /**
     * Double-checked on the class lock; the result is cached as "<external base>/audio_alerts".
     */
    private static String getAudioAlertDir(Context context) {
        if(audioAlertDir == null){
            synchronized (SystemUtil.class){
                if(audioAlertDir == null){
                    audioAlertDir = getExternalDir(context) + "/audio_alerts";
                    new File(audioAlertDir).mkdirs();
                }
            }
        }
        return audioAlertDir;
    }

    static synchronized String getAudioAlertPath(Context context, String alertName){
        String audioAlert = getAudioAlertDir(context) + File.separator + alertName;
        return new File(audioAlert).getAbsolutePath();
    }

    /**
     * Builds the path "temp_<alertName>" beside the alert itself in the audio alerts dir, creates
     * it as a directory and returns its absolute path.
     */
    static synchronized String getTempAudioDir(Context context, String alertName){
        String audioAlert = getAudioAlertDir(context) + File.separator + "temp_" + alertName;
        File file = new File(audioAlert);
        if(!file.exists()){
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    @Nullable
    static String toTempName(String path, String name){
        // Returns null for a null or empty path. Every occurrence of name is prefixed, not only
        // the last one: "/x/beep/beep.mp3" with name "beep" becomes "/x/temp_beep/temp_beep.mp3".
        if(path == null || path.isEmpty()){
            return null;
        }
        return path.replace(name, "temp_"+name);
    }

    static String getAudioFilePath(Context context, String name, String fileName) {
        // The file name is trimmed and lowercased: name "beep" and fileName " Start.MP3 " give
        // "<alerts>/beep/audio_start.mp3".
        return getAudioAlertPath(context, name) + File.separator + "audio_"+fileName.trim().toLowerCase();
    }

    static String buildAudioPath(String audioCacheDir, String fileName) {
        return audioCacheDir + File.separator + "audio_"+fileName.trim().toLowerCase();
    }

    static int codecToInt(String req) {
        // Only the exact lowercase "h265" maps to 1; "h264" and anything else map to 0, the
        // inverse of codecName.
        switch (req) {
            case "h265": return 1;
            case "h264": return 0;
            default: return 0;
        }
    }

    static int mapQuality(int quality) {
        // 0 to 3 map to themselves, 4 maps to 0 and any other value maps to 1.
        switch (quality) {
            case 0: return 0;
            case 1: return 1;
            case 2: return 2;
            case 3: return 3;
            case 4: return 0;
            default: return 1;
        }
    }

    static String codecName(int codec) {
        switch (codec) {
            case 1: return "h265";
            default: return "h264";
        }
    }

    static int mapLevel(int level) {
        // 1, 2 and 3 map to 2, 3 and 4; 4, 5 and 6 map to 0; 0 and any other value map to 1.
        switch (level) {
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
            case 5:
            case 6:
                return 0;
            case 0:
            default:
                return 1;
        }
    }

    static String transferLevelName(int transferLevel) {
        switch (transferLevel) {
            case 0:  return "TRANSFER_LEVEL_LOW";
            case 1:  return "TRANSFER_LEVEL_MEDIUM";
            case 2:  return "TRANSFER_LEVEL_HIGH";
            default: return "UNKNOWN";
        }
    }

    static int invalidFlag(int state) {
        // Returns 0 for states 1, 2, 3, 4 and 6, and 1 for every other state, including 0 and 5.
        switch (state) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6: return 0;
            default: return 1;
        }
    }

    /**
     * Compresses the whole data array as one zlib stream at best compression; size only sets the
     * starting capacity of the intermediate buffer. The result is written to out without a flush.
     */
    static void deflateTo(
            byte[] data,
            int size,
            BufferedOutputStream out) throws IOException {

        Deflater deflater = new Deflater();
        deflater.setLevel(Deflater.BEST_COMPRESSION);
        deflater.setStrategy(Deflater.FILTERED);
        deflater.setInput(data);

        ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
        // finish() before the loop tells the deflater that all input is present, so deflate keeps
        // emitting until finished() becomes true and the stream trailer is written.
        deflater.finish();
        byte[] buff = new byte[1024];
        while (!deflater.finished()) {
            int n = deflater.deflate(buff);
            baos.write(buff, 0, n);
        }
        byte[] zip = baos.toByteArray();

        out.write(zip, 0, zip.length);
        deflater.end();
        baos.close();
    }

    /**
     * Little-endian: byte i holds bits 8i to 8i+7, so 0x0102 becomes {0x02, 0x01, 0, 0, 0, 0, 0,
     * 0}.
     */
    static byte[] longToBytes(long value) throws IOException {
        byte[] bytes = new byte[8];
        for(int i=0; i<bytes.length; i++){
            bytes[i] = (byte)(value >> (i << 3));
        }
        return bytes;
    }

    static byte[] intToBytes(int value) throws IOException {
        byte[] bytes = new byte[4];
        for(int i=0; i<bytes.length; i++){
            bytes[i] = (byte)(value >> (i << 3));
        }
        return bytes;
    }

    /**
     * Little-endian read of bytes offset to offset+3, the inverse of intToBytes: {0x02, 0x01, 0,
     * 0} gives 0x0102.
     */
    static int bytesToInt(byte[] bytes, int offset) {
        return ((bytes[offset + 3] << 24) & 0xFF000000)
                | ((bytes[offset + 2] << 16) & 0x00FF0000)
                | ((bytes[offset + 1] << 8) & 0x0000FF00)
                | (bytes[offset] & 0x000000FF);
    }

    /**
     * Reads the low half from bytes 8 to 11 and the high half from bytes 12 to 15, so the array
     * needs at least 16 bytes; bytes 0 to 7 are not used.
     */
    static long bytesToLong(byte[] bytes) {
        long low = bytesToInt(bytes, 8);
        long high = bytesToInt(bytes, 12);
        // Masking low stops sign extension of a negative low half from overwriting the high 32
        // bits.
        return (high << 32) | (low & 0xFFFFFFFFL);
    }

    static ObjectMapper getJsonMapper(){
        return jsonMapper;
    }

    /**
     * Returns null when serialization fails; the error is printed, not thrown.
     */
    static String toJson(Object object) {
        String result = null;
        try {
            result = jsonMapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            new StringBuilder()
                    .append("serialize: error serializing:")
                    .append(object);
        }
        return result;
    }

    /**
     * Unlike toJson, parse errors propagate as IOException; unknown properties in the text are
     * ignored by the mapper settings.
     */
    static <T> T fromJson(String text, Class<T> tClass) throws IOException {
        return jsonMapper.readValue(text, tClass);
    }
}
