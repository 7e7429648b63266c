/*
 * Routes event recording, exception reporting and numeric event reports to static EventReporter
 * helpers with the stored context, and gives the base recorder fixed version values.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.NonNull;

final class AnalyticsReporter extends BaseDataRecorder {

    AnalyticsReporter(@NonNull Context c) {
        super(c, null);
    }

    @Override
    public final Event recordEvent(Event.EventBuilder builder) {
        return EventReporter.insertEvent(context, builder);
    }

    @Override
    protected final int getVersionCode() {
        return 70021;
    }

    @Override
    protected final String getVersionName() {
        return "4.0.0";
    }

    @Override
    public final void writeExceptionEvent(String stacktrace, Throwable throwable) {
        // The eleventh and later exceptions counted by the inherited counter are dropped without
        // being recorded.
        if (exceptionCounter.incrementAndGet() > 10) {
            return;
        }

        recordEvent(EventReporter.exceptionEventBuilder(context, stacktrace, throwable));
    }

    @Override
    public final void reportEvent(int i) {
        EventReporter.reportEvent(i);
    }
}
