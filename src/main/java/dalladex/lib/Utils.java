package dalladex.lib;

import java.io.IOException;

// Short forms of the SystemUtil helpers used by the streaming and capture classes.
final class Utils {
    private Utils() {
    }

    static long getAdjustedTime() {
        return SystemUtil.getAdjustedTime();
    }

    static long getCurrentTime() {
        return SystemUtil.getAdjustedTime();
    }

    static String getDebugMediaDataTransferName(int level) {
        return SystemUtil.transferLevelName(level);
    }

    static DeviceProfile getDeviceProfile() {
        return SystemUtil.getDeviceProfile();
    }

    static String getStackTrace(Throwable e) {
        return SystemUtil.getStackTrace(e);
    }

    static byte[] intToBytes(int value) throws IOException {
        return SystemUtil.intToBytes(value);
    }

    static byte[] longToBytes(long value) throws IOException {
        return SystemUtil.longToBytes(value);
    }
}
