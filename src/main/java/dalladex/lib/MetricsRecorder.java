/*
 * Declares a metrics sink that records built events, reports events by numeric type code, sets
 * attributes of several value types or from a whole map, and writes exception events.
 */
package dalladex.lib;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

interface MetricsRecorder {

    Event recordEvent(Event.EventBuilder eventAbstractBuilder);

    void reportEvent(int eventTypeCode);

    void setAttribute(String key, String value);

    void setAttribute(String key, double value);

    void setAttribute(String key, boolean value);

    void setAttribute(String key, LMLocation value);

    void setAttribute(String key, int value);

    void setAttribute(String key, JSONObject value);

    void setAttribute(String key, ArrayList<String> value);

    void setAttribute(Map<String, Object> value);

    void writeExceptionEvent(String type, Throwable t);
}
