/*
 * Wraps a value so it can be taken once: getValueIfNotHandled returns it on the first call and
 * null on every later call, while peekContent always returns it and never marks it handled.
 */
package com.milafen.encompassvideo.Utility;

public class ObservableEvent<T> {

    private final T eventContent;
    private boolean hasBeenHandled = false;

    public ObservableEvent(T content) {
        this.eventContent = content;
    }

    public final boolean getHasBeenHandled() {
        return this.hasBeenHandled;
    }

    private final void setHasBeenHandled(boolean hasBeenHandled) {
        this.hasBeenHandled = hasBeenHandled;
    }

    public T peekContent() {
        return this.eventContent;
    }

    public final T getValueIfNotHandled() {
        if (this.hasBeenHandled) {
            return null;
        } else {
            this.setHasBeenHandled(true);
            return this.eventContent;
        }
    }
}
