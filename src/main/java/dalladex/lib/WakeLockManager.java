/*
 * Holds process-wide power, keyguard and Wi-Fi locks in static fields so every caller shares one
 * set. acquireWakeLocks drops the ap and wd locks, then takes a screen-waking full wake lock: on
 * Samsung devices running Android N or later under the wd tag, also disabling the keyguard, and
 * elsewhere under the ap tag; it then makes sure the fw full lock is held and replaces the
 * high-performance Wi-Fi lock. acquireApWakeLock drops the ap, wd and fw locks and switches to one
 * partial wake lock, while releaseAllLocks lets everything go. Each step sits in its own try block
 * so one failing lock does not stop the others.
 */
package dalladex.lib;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;

final class WakeLockManager
{
    /**
     * Each lock field is null when not taken; a lock that fails to be created or acquired is reset
     * to null.
     */
    private static PowerManager.WakeLock apWakeLock = null;   
    private static PowerManager.WakeLock wdWakeLock = null;
    private static PowerManager.WakeLock fwWakeLock = null;    
    
    /**
     * Set to 1 when acquireWakeLocks disables the keyguard and back to 0 once restoreKeyguard
     * re-enables it.
     */
    private static int keyguardDisabled = 0;
    
    /**
     * The keyguard lock object used to disable the keyguard, kept so the same object re-enables it.
     */
    private static KeyguardManager.KeyguardLock keyguardLock = null;
    
    /**
     * elapsedRealtime milliseconds of the last SwitchScreenOn report; starting at -1 makes the
     * first check see a gap of about the device uptime.
     */
    private static long lastScreenOnReportTime = -1L;
    /**
     * Counts passes through the Samsung branch since acquireApWakeLock last reset it; above 3, a
     * showing keyguard alone is enough to trigger the report.
     */
    static int screenOnCount = 0;
    
    private static void restoreKeyguard(Context context)
    {
        // Re-enable the keyguard that was disabled while the wd lock was held
        if(keyguardDisabled == 1){
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // Falls back to a new KeyguardLock under the wd tag when none was stored, so the flag
            // can still be cleared.
            KeyguardManager.KeyguardLock kl = keyguardLock != null ? keyguardLock : km.newKeyguardLock(wdTag);
            if (kl != null) {
                kl.reenableKeyguard();
                keyguardDisabled = 0;
            }
        }
    }
    
    /**
     * Each release runs in its own try, so a failure in one still lets the remaining locks go.
     */
    static void releaseAllLocks(Context ctx)
    {
        try { releaseApAndWdLocks(ctx.getApplicationContext()); } catch (Exception e) { e.printStackTrace(); }
        try { ctx.getApplicationContext(); releaseFwLock(); } catch (Exception e) { e.printStackTrace(); }
        try { releaseWifiLock(); } catch (Exception e) { e.printStackTrace(); }
    }
    
    /**
     * The keyguard is restored only when the wd lock was still held at release, pairing with the
     * disable done when it was taken.
     */
    private static void releaseApAndWdLocks(Context ctx)
    {
        if (apWakeLock != null)
        {
            if (apWakeLock.isHeld())
            {
                try { apWakeLock.release(); } catch (Exception ex) { ex.printStackTrace(); }
            }
            // The reference is cleared whether or not the lock was held, so the next acquire
            // builds a fresh lock.
            apWakeLock = null;
        }
        if (wdWakeLock != null)
        {
            if (wdWakeLock.isHeld())
            {
                try { wdWakeLock.release(); } catch (Exception ex) { ex.printStackTrace(); }
                restoreKeyguard(ctx);
            }    
            wdWakeLock = null;
        }
    }
    
    private static void releaseFwLock()
    {
        if (fwWakeLock != null)
        {
            if (fwWakeLock.isHeld())
            {
                try { fwWakeLock.release(); } catch (Exception ex) { ex.printStackTrace(); }
            }
            fwWakeLock = null;
        }
    }
    
    static void acquireWakeLocks(Context ctx, int screenOn, EventReporter2 reporter)
    {
        int ssidValue = -1;
        // Only a screenOn of 2 reads preferences; the stored value is used only if its flag is
        // true, otherwise ssidValue stays -1.
        if(screenOn == 2) {
            SharedPreferences pref = ctx.getSharedPreferences("cameraConfPref", Context.MODE_PRIVATE);
            boolean processedSsidValue = pref.getBoolean("pref_storeWDSSIDVaryingFlag", false);
            if(processedSsidValue) {
                ssidValue = pref.getInt("pref_storeWDSSIDVaryingValue", -1);
            }
        }
        
        // Both ap and wd are dropped first so that only the one chosen below ends up held.
        try { releaseApAndWdLocks(ctx.getApplicationContext()); }  catch (Exception ex) { ex.printStackTrace(); }
        
        try {
            Context appCtx = ctx.getApplicationContext();
            
            boolean isSamsung = Build.MANUFACTURER.toLowerCase().contains("samsung");
            boolean isNewerOS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

            // On Samsung devices with Android N and above only the wd lock is used
            if(isSamsung && isNewerOS) {
                if(wdWakeLock == null || !wdWakeLock.isHeld()) {
                     try {
                        PowerManager pm1 = (PowerManager) appCtx.getSystemService(appCtx.POWER_SERVICE);                    
                        boolean samsungAutoField = false;
                        // Only the stored value -2, read when screenOn is 2, enables the screen-on
                        // report below.
                        if(screenOn == 2 && ssidValue == -2) {
                             samsungAutoField = true;
                        }
                        if(isSamsung && isNewerOS) {
                            try {
                                pm1.isInteractive();
                            } catch (Exception e) {}
                            
                            boolean deviceLocked = true;
                            
                            try {
                                KeyguardManager myKM1 = (KeyguardManager) appCtx.getSystemService(Context.KEYGUARD_SERVICE);
                                deviceLocked = myKM1.isDeviceLocked(); 
                            } catch (Exception e) {
                                // A failed query counts as locked, which favours reporting.
                                deviceLocked = true;
                            }
                            
                            boolean keyguardLocked = true;
                            
                            try {
                                KeyguardManager myKM2 = (KeyguardManager) appCtx.getSystemService(Context.KEYGUARD_SERVICE);
                                keyguardLocked = myKM2.isKeyguardLocked(); 
                            } catch (Exception e) {
                            }
                            
                            try {
                                KeyguardManager myKM3 = (KeyguardManager) appCtx.getSystemService(Context.KEYGUARD_SERVICE);
                                myKM3.isDeviceSecure(); 
                            } catch (Exception e) {
                            }
                            
                            screenOnCount++;
                            
                            // Reports when the device is locked, or once more than 3 passes have
                            // been counted while the keyguard is showing.
                            if(samsungAutoField && isSamsung && isNewerOS && (deviceLocked == true || (screenOnCount > 3 && keyguardLocked == true))) {
                                long currentTimeReported = SystemClock.elapsedRealtime();
                                // Example: last report at 100000 ms, now 105000 ms gives 5 and no
                                // report; at 112000 ms it gives 12, so the event is sent and the
                                // timestamp moves. Integer division truncates, so 10.9 s counts as
                                // 10 and is skipped.
                                int timeDiff = (int) ((currentTimeReported - lastScreenOnReportTime) / 1000);
                                if(timeDiff > 10) {
                                    if(reporter != null) {
                                        //SwitchScreenOn: Device is Samsung and >= Nougat and Auto Mode and Screen is locked
                                        reporter.reportEvent(appCtx, -8004, "SwitchScreenOn");
                                    }
                                    lastScreenOnReportTime = currentTimeReported;
                                }                            
                                wdWakeLock = pm1.newWakeLock( PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, wdTag);
                            } else {
                                wdWakeLock = pm1.newWakeLock( PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, wdTag);
                            }
                        } else {
                            wdWakeLock = pm1.newWakeLock( PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, wdTag);
                        }
                        KeyguardManager km = (KeyguardManager) appCtx.getSystemService(Context.KEYGUARD_SERVICE);
                        // One KeyguardLock object is kept so restoreKeyguard re-enables the
                        // keyguard through the same object that disabled it.
                        if (keyguardLock == null) {
                            keyguardLock = km.newKeyguardLock(wdTag);
                        }
                        KeyguardManager.KeyguardLock kl = keyguardLock;
                        if (kl != null) {
                            kl.disableKeyguard();
                            keyguardDisabled = 1;
                        }
                        if (wdWakeLock != null && !wdWakeLock.isHeld())
                        {
                            // Acquired without a timeout, so it stays held until
                            // releaseApAndWdLocks lets it go.
                            wdWakeLock.acquire();
                        }
                    } catch (Exception ex) { 
                        ex.printStackTrace();
                        wdWakeLock = null;         
                    }   
                    
                }    
            } else {
                if (apWakeLock == null || (apWakeLock != null && !apWakeLock.isHeld())) 
                {
                    try {
                        PowerManager pm = (PowerManager) appCtx.getSystemService(appCtx.POWER_SERVICE);
                        // Off the Samsung path the same screen-waking full lock is taken, under
                        // the ap tag and without touching the keyguard.
                        apWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, apTag);
                        if (apWakeLock != null && !apWakeLock.isHeld())
                        {
                            apWakeLock.acquire();
                        }
                    } catch (Exception ex) { 
                        ex.printStackTrace();
                        apWakeLock = null; 
                    }
                }
            }    
            

            // The fw lock is not released earlier in this method, so repeated calls keep one held
            // fw lock instead of stacking new ones.
            if (fwWakeLock == null || (fwWakeLock != null && !fwWakeLock.isHeld()))
            {
                try
                {
                    PowerManager pm = (PowerManager) appCtx.getSystemService(appCtx.POWER_SERVICE);
                    fwWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, fwTag);
                    if (fwWakeLock != null && !fwWakeLock.isHeld())
                    {
                        fwWakeLock.acquire();
                    }
                }
                catch (Exception ex) { ex.printStackTrace(); fwWakeLock = null; }
            }
            
            
            
        } catch (Exception ex) { ex.printStackTrace(); }
        
        try
        {
            // The Wi-Fi lock is released and created again on every call, unlike the fw lock.
            releaseWifiLock();
        } catch (Exception ex) { ex.printStackTrace(); }
        
        try { acquireWifiLock(ctx.getApplicationContext()); } catch (Exception ex) { ex.printStackTrace(); }
    }

    private static WifiManager.WifiLock wifiLock = null;

    static void releaseWifiLock()
    {
        if (wifiLock != null)
        {
            if (wifiLock.isHeld())
            {
                try { wifiLock.release(); } catch (Exception ex) { ex.printStackTrace(); }
            }
            wifiLock = null;
        }
    }
    
    static void acquireWifiLock(Context ctx)
    {
        // Created only when missing or not held, so a Wi-Fi lock already held is kept.
        if (wifiLock == null || (wifiLock != null && !wifiLock.isHeld())) 
        {
            try
            {
                WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "dalladex:NetworkUtilsWifiLock");
                if (wifiLock != null && !wifiLock.isHeld())
                {
                    wifiLock.acquire();
                }
            }
            catch (Exception ex) { ex.printStackTrace(); wifiLock = null; } 
        } 
    }
    
    static void acquireApWakeLock(Context ctx)
    {
        // Resetting the count makes the more-than-3 rule start afresh the next time
        // acquireWakeLocks runs.
        screenOnCount = 0;
        
        try { releaseApAndWdLocks(ctx.getApplicationContext()); } catch (Exception ex) { ex.printStackTrace(); }
        try { ctx.getApplicationContext(); releaseFwLock(); } catch (Exception ex) { ex.printStackTrace(); }
        
        try
        {
            if (apWakeLock == null || (apWakeLock != null && !apWakeLock.isHeld())) 
            {
                try
                {
                    PowerManager pm = (PowerManager) ctx.getSystemService(ctx.POWER_SERVICE);
                    // A partial wake lock keeps the CPU running without turning the screen on; it
                    // uses the base tag.
                    apWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, baseTag);
                    if (apWakeLock != null && !apWakeLock.isHeld())
                    {
                        apWakeLock.acquire();
                    }
                }
                catch (Exception ex) { ex.printStackTrace(); apWakeLock = null; }
            }
        }
        catch (Exception ex) { ex.printStackTrace(); }
    }
    
    /**
     * These tags name the wake locks to the system; the wd tag also names the keyguard lock.
     */
    private static String apTag = "dalladex:wifiCameraServiceAP";
    private static String wdTag = "dalladex:wifiCameraServiceWD";
    private static String fwTag = "dalladex:wifiCameraServiceFW";
    private static String baseTag = "dalladex:wifiCameraService";
    
    static String tagPrefix = "";
    static String tagSuffix = "";
    static boolean enabled = false;
}
