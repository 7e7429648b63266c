/*
 * Bundles the camera Wi-Fi connection settings built by CameraParamsBuilder. Two serializers write
 * the same seven keys, one into a Jackson tree and one into an org.json object. The passphrase is
 * not among those keys.
 */
package dalladex.lib;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraParams {
    final int connectionMode;
    /**
     * This is the only non-final field, so code in the package can replace the pattern after
     * construction.
     */
    String regex;
    final String passphrase;
    final long timeout;
    final boolean disableAllWifi;

    final boolean stickToOneCamera;
    final boolean skipScanning;
    final boolean soft;

    CameraParams(String regex, int connectionMode, String passphrase, long timeout, boolean disableAllWifi, boolean stickToOneCamera, boolean soft, boolean skipScanning) {
        this.soft = soft;
        this.regex = regex;
        this.connectionMode = connectionMode;
        this.passphrase = passphrase;
        this.timeout = timeout;
        this.disableAllWifi = disableAllWifi;
        this.stickToOneCamera = stickToOneCamera;
        this.skipScanning = skipScanning;
    }

    /**
     * The keys match those of toJsonObject, so either form carries the same settings.
     */
    final JsonNode toJsonNode() {
        JsonNode result = new ObjectNode(JsonNodeFactory.instance);
        ((ObjectNode) result).put("regex", regex);
        ((ObjectNode) result).put("connectionMode", connectionMode);
        ((ObjectNode) result).put("timeout", timeout);
        ((ObjectNode) result).put("disableAllWifi", disableAllWifi);
        ((ObjectNode) result).put("stickToOneCamera", stickToOneCamera);
        ((ObjectNode) result).put("skipScanning", skipScanning);
        ((ObjectNode) result).put("soft", soft);
        return result;
    }

    final JSONObject toJsonObject() {
        JSONObject result = new JSONObject();
        // put on JSONObject declares JSONException. The exception is caught and printed, and
        // whatever keys were already set are still returned.
        try {
            result.put("regex", regex);
            result.put("connectionMode", connectionMode);
            result.put("timeout", timeout);
            result.put("disableAllWifi", disableAllWifi);
            result.put("stickToOneCamera", stickToOneCamera);
            result.put("skipScanning", skipScanning);
            result.put("soft", soft);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
