package dalladex.lib;

final class NamedThreadCreator {
    private NamedThreadCreator() {
    }

    static LmThreadFactory getInstance() {
        return LmThreadFactory.getInstance();
    }
}
