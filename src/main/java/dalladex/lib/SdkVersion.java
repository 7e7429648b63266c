package dalladex.lib;

final class SdkVersion {
    private SdkVersion() {
    }

    static boolean isLollipop() {
        return SystemUtil.isLollipop();
    }
}
