package dalladex.lib;

/**
 * Callback through which detected events are reported and inserted.
 */
interface EventCallBack {

    /**
     * The event is identified here by an int, not by Event's string eventId.
     */
    void reportEvent(int eventId);

    void insertEvent(String CallerFun);
}
