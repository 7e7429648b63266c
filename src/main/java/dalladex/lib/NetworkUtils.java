/*
 * Keeps the device awake, with the screen on and the keyguard disabled on some devices, and keeps
 * Wi-Fi in high-performance mode while a capture service runs. All locks live in static fields, so
 * every caller shares one set. acquireLocks swaps the AP or WD wake lock for a new one, adds the
 * FW wake lock and replaces the Wi-Fi lock, while acquireApWakeLock drops those wake locks and
 * takes one partial lock instead. releaseAllLocks undoes either path, and each release nulls its
 * field, so the next acquire builds a new lock object. Most failures are printed and swallowed
 * rather than thrown.
 */
package dalladex.lib;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;

public class NetworkUtils {
    /**
     * Holds either a partial, CPU-only lock tagged serviceLockTag (from acquireApWakeLock) or a
     * full, screen-waking lock tagged apLockTag (from acquireLocks on devices outside the Samsung,
     * API 24+ case).
     */
    private static PowerManager.WakeLock apWakeLock = null;
    /**
     * Set only by acquireLocks on Samsung devices at API 24 or later; releasing it while held also
     * re-enables the keyguard.
     */
    private static PowerManager.WakeLock wdWakeLock = null;
    /**
     * Full wake lock that acquireLocks takes on every device type.
     */
    private static PowerManager.WakeLock fwWakeLock = null;
    /**
     * High-performance Wi-Fi lock; acquireLocks always releases it and creates a new one.
     */
    private static WifiManager.WifiLock wifiLock = null;
    private static String apLockTag = "dalladex:wifiCameraServiceAP";
    private static String wdLockTag = "dalladex:wifiCameraServiceWD";
    private static String serviceLockTag = "dalladex:wifiCameraService";
    private static String firmwareLockTag = "dalladex:wifiCameraServiceFW";
    static String lastSsid = "";
    static String ssidValue = "";
    /**
     * Counts passes through the Samsung branch of acquireLocks since acquireApWakeLock last reset
     * it to 0; after more than three passes, a locked keyguard alone is enough to report the
     * screen switch.
     */
    static int attemptCount = 0;
    static boolean sleepPolicyApplied = false;
    /**
     * Elapsed-realtime milliseconds of the last SwitchScreenOn report. With the initial -1 the
     * first check sees about curTime/1000 seconds, so at curTime 5000 the result is (5000+1)/1000
     * = 5 and no report is made.
     */
    private static long lastScreenOnTime = -1;

    /**
     * Stores the never-sleep Wi-Fi policy value through the context's content resolver; the same
     * write happens on every API level.
     */
    static void setWifiSleepPolicy(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            android.provider.Settings.System.putInt(context.getContentResolver(),
                    android.provider.Settings.Global.WIFI_SLEEP_POLICY,
                    android.provider.Settings.Global.WIFI_SLEEP_POLICY_NEVER);
            android.provider.Settings.System.putInt(context.getContentResolver(),
                    android.provider.Settings.Global.WIFI_SLEEP_POLICY,
                    android.provider.Settings.Global.WIFI_SLEEP_POLICY_NEVER);
        } else {
            android.provider.Settings.System.putInt(context.getContentResolver(),
                    android.provider.Settings.Global.WIFI_SLEEP_POLICY,
                    android.provider.Settings.Global.WIFI_SLEEP_POLICY_NEVER);
            android.provider.Settings.System.putInt(context.getContentResolver(),
                    android.provider.Settings.Global.WIFI_SLEEP_POLICY,
                    android.provider.Settings.Global.WIFI_SLEEP_POLICY_NEVER);
        }
    }

    /**
     * Only acquireLocks sets this to 1, after disabling the keyguard; reenableKeyguard acts only
     * at 1 and resets it to 0, so repeated releases re-enable the keyguard at most once.
     */
    private static int keyguardState = 0; //0 = unset/enabled, 1 = disabled
    /**
     * Builds a new KeyguardLock under wdLockTag, the same tag acquireLocks used to disable the
     * keyguard.
     */
    private static void reenableKeyguard(Context context) {
        if (keyguardState == 1) {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock(wdLockTag);
            if (keyguardLock != null) {
                keyguardLock.reenableKeyguard();
                keyguardState = 0;
            }
        }
    }

    /**
     * Each release sits in its own try block, so a failure in one still lets the others run.
     */
    static void releaseAllLocks(Context context) {
        try {
            releaseApAndWdLocks(context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            context.getApplicationContext();
            releaseFwWakeLock();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            releaseWifiLock();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fields are set to null even when release throws, so the next acquire starts from a new lock
     * rather than a half-released one.
     */
    private static void releaseApAndWdLocks(Context context) {
        if (apWakeLock != null) {
            if (apWakeLock.isHeld()) {
                try {
                    apWakeLock.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            apWakeLock = null;
        }
        if (wdWakeLock != null) {
            if (wdWakeLock.isHeld()) {
                try {
                    wdWakeLock.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs only when the WD lock was still held, tying the keyguard re-enable to that
                // lock's lifetime.
                reenableKeyguard(context);
            }
            wdWakeLock = null;
        }
    }

    private static void releaseFwWakeLock() {
        if (fwWakeLock != null) {
            if (fwWakeLock.isHeld()) {
                try {
                    fwWakeLock.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            fwWakeLock = null;
        }
    }


    static void releaseWifiLock() {
        if (wifiLock != null) {
            if (wifiLock.isHeld()) {
                try {
                    wifiLock.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            wifiLock = null;
        }
    }

    /**
     * Does nothing while the current Wi-Fi lock is held; otherwise creates and acquires a new one,
     * leaving the field null if anything throws.
     */
    static void acquireWifiLock(Context context) {
        if (wifiLock == null || (!wifiLock.isHeld())) {
            try {
                WifiManager wifiMgr = (WifiManager) (context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
                wifiLock = wifiMgr.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF,
                        "dalladex:NetworkUtilsWifiLock"
                );
                if (wifiLock != null) {
                    if (!wifiLock.isHeld()) {
                        wifiLock.acquire();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                wifiLock = null;
            }
        }
    }

    /**
     * Resets attemptCount, drops the AP, WD and FW wake locks, then takes a partial wake lock that
     * keeps only the CPU running; the Wi-Fi lock is left as it is.
     */
    static void acquireApWakeLock(Context context) {
        attemptCount = 0;
        try {
            releaseApAndWdLocks(context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            context.getApplicationContext();
            releaseFwWakeLock();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if ((apWakeLock == null) || ((apWakeLock != null) && (!apWakeLock.isHeld()))) {
                try {
                    apWakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, serviceLockTag);
                    if (apWakeLock != null) {
                        if (!apWakeLock.isHeld()) {
                            apWakeLock.acquire();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    apWakeLock = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * wifiCaptureMode 2 is the only mode that reads preferences; the stored value is used only
     * when the matching flag is true, and -1 means none was read.
     */
    static void acquireLocks(Context context, int wifiCaptureMode) {
        int storeWDSSIDVaryingValue = -1;
        if (wifiCaptureMode == 2) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("cameraConfPref", 0);
            if (sharedPreferences.getBoolean("pref_storeWDSSIDVaryingFlag", false)) {
                storeWDSSIDVaryingValue = sharedPreferences.getInt("pref_storeWDSSIDVaryingValue", -1);
            }
        }


        try {
            releaseApAndWdLocks(context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            context = context.getApplicationContext();
            // Manufacturer is lower-cased so any capitalisation of the name matches.
            Boolean isSamsung = Build.MANUFACTURER.toLowerCase().contains("samsung");
            Boolean isOreoAndroid7Plus = Build.VERSION.SDK_INT >= 24;

            // After releaseApAndWdLocks the WD and AP fields are null, so the branch chosen here
            // always creates a new wake lock.
            if (isSamsung && isOreoAndroid7Plus) {
                if ((wdWakeLock == null) || ((wdWakeLock != null) && (!wdWakeLock.isHeld()))) {
                    try {
                        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                        boolean storeSwitchScreenOn = false;


                        // The screen-switch case applies only in mode 2 with a stored preference
                        // value of -2.
                        if (wifiCaptureMode == 2) {
                            if (storeWDSSIDVaryingValue == -2) {
                                storeSwitchScreenOn = true;
                            }
                        }
                        Boolean iSamsung = Build.MANUFACTURER.toLowerCase().contains("samsung");
                        Boolean isOreoAndroidPlus = Build.VERSION.SDK_INT >= 24;


                        if (iSamsung && isOreoAndroidPlus) {
                            try {
                                // This is a sanity check
                                pm.isInteractive();
                            } catch (Exception ignored) {
                            }
                            // Both default to true, so a device whose keyguard query throws is
                            // treated as locked.
                            boolean deviceLocked = true;
                            boolean deviceLockedUnAuthorized = true;
                            try {
                                deviceLocked = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isDeviceLocked();
                            } catch (Exception ignored) {
                            }
                            try {
                                deviceLockedUnAuthorized = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
                            } catch (Exception ignored) {
                            }

                            try {
                                // This is a sanity check
                                ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isDeviceSecure();
                            } catch (Exception ignored) {
                            }

                            attemptCount++;
                            // Reports when the switch flag is set and either the device is locked
                            // or, after more than three attempts, only the keyguard is locked; for
                            // example attemptCount 4, isDeviceLocked false and isKeyguardLocked
                            // true gives a report.
                            if ((isSamsung) && (storeSwitchScreenOn) && (
                                    (deviceLocked) || ((attemptCount > 3) && (deviceLockedUnAuthorized)))) {
                                long curTime = SystemClock.elapsedRealtime();
                                // Integer seconds since the last report; for example (25000 -
                                // 12000) / 1000 = 13, which is over 10, so a report is made.
                                int elapsedSec = (int) ((curTime - lastScreenOnTime) / 1000);
                                // Report the screen switch at most once per 10 seconds
                                if (elapsedSec > 10) {
                                    EventReporter.insertAndReportEvent(context, -8004, "SwitchScreenOn");
                                    lastScreenOnTime = curTime;
                                }
                            }
                            // ACQUIRE_CAUSES_WAKEUP makes acquiring this full wake lock turn the
                            // screen on.
                            wdWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, wdLockTag);
                        } else {
                            wdWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, wdLockTag);
                        }

                        // The keyguard is disabled before the wake lock is acquired; setting
                        // keyguardState to 1 tells the release path to re-enable it.
                        KeyguardManager.KeyguardLock keyguardLock = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock(wdLockTag);
                        if (keyguardLock != null) {
                            keyguardLock.disableKeyguard();
                            keyguardState = 1;
                        }

                        // acquire the wake lock if it is not held yet
                        if ((wdWakeLock != null) && (!wdWakeLock.isHeld())) {
                            wdWakeLock.acquire();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        wdWakeLock = null;
                    }
                }
            } else {
                // Other devices get a full, screen-waking lock in the AP field instead of the WD
                // field, and the keyguard is left alone.
                if ((apWakeLock == null) || ((apWakeLock != null) && (!apWakeLock.isHeld()))) {
                    try {
                        apWakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, apLockTag);
                        if (apWakeLock != null) {
                            if (!apWakeLock.isHeld()) {
                                apWakeLock.acquire();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        apWakeLock = null;
                    }
                }
            }
            // The FW lock is not released at the start of this method, so one still held from an
            // earlier call is kept rather than replaced.
            if ((fwWakeLock == null) || ((fwWakeLock != null) && (!fwWakeLock.isHeld()))) {
                try {
                    fwWakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, firmwareLockTag);
                    if (fwWakeLock != null) {
                        if (!fwWakeLock.isHeld()) {
                            fwWakeLock.acquire();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fwWakeLock = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Releasing first forces acquireWifiLock to build a new lock, because it skips the
            // work while a lock is held.
            releaseWifiLock();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            acquireWifiLock(context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
