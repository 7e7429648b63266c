package co.dalladex.locee;

/**
 * A located event (a speed sign) carrying an opaque value for the caller.
 */
public final class Event extends Location {
    private final Object eventValue;

    public Event(double latitude, double longitude, double bearing, double speed, double accuracy, Object eventValue) {
        super(latitude, longitude, (float) bearing, (float) speed, (float) accuracy);
        this.eventValue = eventValue;
    }

    public Object getEventValue() { return eventValue; }
}
