/*
 * Contract for a camera-device link: init once with session and streamer callbacks, send JSON data
 * or event values, then close.
 */
package dalladex.lib;

import org.json.JSONObject;

interface DeviceCamConnection {

    public void init(SdkInstance session, LiveStreamer callbacks);

    DeviceCamTransferData.Response sendData(final JSONObject data);

    DeviceCamTransferData.Response sendLMSDKEvent(final int event);

    DeviceCamTransferData.Response sendLMSDKEvent(final String event);

    void close();
}
