package dalladex.lib;

final class Checks {
    private Checks() {
    }

    static void requireNonNull(Object object, String message) {
        SystemUtil.requireNonNull(object, message);
    }
}
