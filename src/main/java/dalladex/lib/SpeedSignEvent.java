/*
 * Immutable speed-sign record: all five fields are set once by the constructor and exposed only
 * through getters.
 */
package dalladex.lib;

final class SpeedSignEvent {

    private long timestamp;
    private int speed;
    private boolean enabled;
    private String label;
    private boolean repeated;

    SpeedSignEvent(long timestamp, int speed, boolean enabled, String label, boolean repeated) {
        this.timestamp = timestamp;
        this.speed = speed;
        this.enabled = enabled;
        this.label = label;
        this.repeated = repeated;
    }

    final long getTimestamp() {
        return timestamp;
    }

    /**
     * LoceeTileManager forwards an event only when this exceeds 5.
     */
    final int getSpeed() {
        return speed;
    }

    final boolean isEnabled() {
        return enabled;
    }

    final String getLabel() {
        return label;
    }

    final boolean isRepeated() {
        return repeated;
    }
}
