/*
 * Pairs a fixed key and value with two int fields that both start at 0. One is a completion flag
 * that markCompleted can only set to 1. The other is a state code that setState may set to any
 * value.
 */
package dalladex.lib;

final class RequestState {

    private final String key;
    private final String value;

    private int completed;
    private int state;

    RequestState(String key, String value) {

        this.key = key;
        this.value = value;

        completed = 0;
        state = 0;
    }

    final String getKey() { return key; }

    final String getValue() { return value; }

    final int getCompleted() { return completed; }

    final void markCompleted() { completed = 1; }

    final int getState() { return state; }

    final void setState(int state) { this.state = state; }
}
