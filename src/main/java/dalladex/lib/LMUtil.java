package dalladex.lib;

final class LMUtil {
    private LMUtil() {
    }

    static long getAdjustedTime() {
        return SystemUtil.getAdjustedTime();
    }
}
