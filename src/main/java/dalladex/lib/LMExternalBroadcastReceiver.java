/*
 * Lets a privileged sender drive the library at runtime by broadcasting a text command. register
 * attaches one receiver per process to the application context, and a static flag stops it from
 * being added again. onReceive first maps the "message" extra to an int code and then acts on that
 * code in a second switch: it either requests a device shutdown and then flushes the log, only
 * flushes the log, toggles the persisted trip-simulation flag, or starts the config fetch service.
 */
package dalladex.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LMExternalBroadcastReceiver extends BroadcastReceiver {

    /**
     * The receiver is registered on the application context, so it stays tied to the process
     * rather than to the caller's activity or service.
     */
    static void register(Context c) {
        if(registered) {
            return;
        }
        IntentFilter mFilter = new IntentFilter("dalladex.lib.send_message");
        // Only a sender holding DUMP (the shell, the system) may send these commands
        c.getApplicationContext()
                .registerReceiver(new LMExternalBroadcastReceiver(), mFilter, "android.permission.DUMP", null);

        // The flag is set only after registerReceiver returns. If that call throws, a later call
        // will try to register again.
        registered = true;
    }

    /**
     * Because the flag is static, it lasts for the life of the process and starts false again
     * after a restart.
     */
    private static boolean registered = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        final Context appCtx = context.getApplicationContext();
        // The action is checked again even though the filter already limits which broadcasts
        // arrive.
        if("dalladex.lib.send_message".equals(intent.getAction())) {
            String message = intent.getStringExtra("message");
            if(message == null) {
                AppLogger.getInstance(appCtx).logToFile("LMExternalBroadcastRec", "onReceive", "no message");

            } else {
                // Any unrecognised message leaves the code at -1, which matches no case below. For
                // example, "foo" is ignored without any log entry.
                int what = -1;

                switch (message) {
                    case "print_log":
                        what = 1;
                        break;

                    case "shutdown":
                        what = 0;
                        break;

                    case "simulate_trip_from_file":
                        what = 2;
                        break;

                    case "disable_simulate_trip_from_file":
                        what = 3;
                        break;
                    case "initiate_config_fetch":
                        what = 4;
                        break;
                }
                switch (what) {
                    case 0:
                        PowerManager pm = (PowerManager) appCtx.getSystemService(Context.POWER_SERVICE);
                        try {
                            // PowerManager.shutdown is not public API, so it is invoked via reflection
                            Method s = PowerManager.class.getMethod("shutdown",
                                    boolean.class, String.class, boolean.class);
                            // Any reflection failure is only printed. Execution then continues
                            // into the log-flush case in every outcome.
                            s.invoke(pm, false, null, true);
                        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                            e.printStackTrace();
                        }
                        // falls through: the log is printed after a shutdown request too
                    case 1:
                        // The preference is only ever set to true here. No command in this
                        // receiver clears it.
                        PrefsStore.putBoolean(appCtx, "print_log_to_public_file", true);
                        AppLogger.getInstance(appCtx).flushFile();
                        break;

                    case 2:
                        AppLogger.logError("LMExternalBroadcastRec", "onReceive", "Enabled simulate trip from file");
                        // The flag is stored in preferences, so it survives process restarts until
                        // the disable_simulate_trip_from_file message stores false.
                        PrefsStore.putBoolean(appCtx, "simulate_trip_from_file", true);
                        break;

                    case 3:
                        AppLogger.logError("LMExternalBroadcastRec", "onReceive", "Disabled simulate trip from file");
                        PrefsStore.putBoolean(appCtx, "simulate_trip_from_file", false);
                        break;
                    case 4:
                        AppLogger.logError("LMExternalBroadcastRec", "onReceive", "initiate_config_fetch");
                        // The config fetch is started with the application context, so it does not
                        // depend on the component that sent the broadcast.
                        ConfigFetchService.start(appCtx);
                        break;
                }
            }
        }
    }

}
