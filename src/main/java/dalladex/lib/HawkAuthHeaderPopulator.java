/*
 * Extends the base header set with SDK build and version headers. For requests to the product's
 * API hosts it also adds a Hawk Authorization header. That header carries the stored username as
 * id, a timestamp in seconds corrected by the server time skew, a six-character uppercase nonce,
 * and a MAC from DisconnectDeviceCam.buildHawkAuthHeader over the password, time, URI, nonce,
 * method and optional ext value. Encrypted requests supply that ext value by natively encrypting a
 * random 16-character nonce salted with the timestamp.
 */
package dalladex.lib;

import android.content.Context;
import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Locale;

final class HawkAuthHeaderPopulator extends AppHeaderPopulator {

  private InstallAPK apkInstaller;

  HawkAuthHeaderPopulator(Context context) {
    super(context);
    AppLogger.getInstance(context);
    apkInstaller = new InstallAPK(context);
    new DisconnectDeviceCam();
  }

  @Override
  public final void populateAllHeaders(RequestBuilder request, HttpURLConnection connection) {
    super.populateAllHeaders(request, connection);
    connection.setRequestProperty("X-LM-SDK-Build", String.valueOf(DriverMonitor.currentSDKVersionCode()));
    connection.setRequestProperty("X-LM-SDK-Version", DriverMonitor.currentSDKVersion());
    URL url = connection.getURL();
    if (isApiHost(url)) {
      // The one truncated value serves as ts, as MAC input and as the encryption salt, so all
      // three agree.
      long currentTime = (SystemUtil.getAdjustedTime() + apkInstaller.getServerTimeSkew()) / 1000L; // time in seconds
      String nonce = SystemUtil.randomAlphanumeric(6).toUpperCase(Locale.ROOT);
      String signature = "";
      String sdkEnvelope = "";
      String sdkSignature = "";
      String[] sdkAuthMaterial = new String[2];
      int sdkRes = -1;
      if (request.isEncrypt()) {
        final String salt = String.valueOf(currentTime);
        final String sdkNonce = SystemUtil.randomAlphanumeric(16);
        byte[] sdkNonceBytes = sdkNonce.getBytes(Charset.defaultCharset());
        sdkAuthMaterial[0] = HexEncoder.toHex(sdkNonceBytes, sdkNonceBytes.length);
        byte[] saltBytes = salt.getBytes(Charset.defaultCharset());
        byte[] sdkBuffer = new byte[saltBytes.length + sdkNonceBytes.length];
        // The output buffer is salt length plus nonce length; for example, 10 salt digits and 16
        // nonce bytes give 26. A return of -1 means failure and leaves the second hex part null.
        sdkRes = NativeLMLibFunc.performLMWebEncrypt(sdkNonceBytes, sdkNonceBytes.length, saltBytes, saltBytes.length, sdkBuffer, sdkBuffer.length);
        if (sdkRes != -1) {
          sdkAuthMaterial[1] = HexEncoder.toHex(sdkBuffer, sdkRes);
        }
        // Unless both hex parts exist, no ext is sent and sdkEnvelope stays empty for the MAC as
        // well.
        int authLen = sdkAuthMaterial[0] == null || sdkAuthMaterial[1] == null ? -1 : sdkRes;
        if (authLen != -1) {
          sdkEnvelope = "sdk:" + sdkAuthMaterial[0] + ":" + sdkAuthMaterial[1];
          // The leading quote closes the nonce value, so the header reads nonce="…",
          // ext="sdk:<nonceHex>:<cipherHex>", mac="…".
          sdkSignature = "\", ext=\"" + sdkEnvelope;
        }
      }
      final String userName = PrefsStore.getUsername(context);
      final String password = PrefsStore.getPassword(context);
      try {
        signature = DisconnectDeviceCam.buildHawkAuthHeader(
            password, currentTime, url.toURI(), nonce, connection.getRequestMethod(), sdkEnvelope);

        String header = "Hawk id=\"" + userName + "\""
            + ", ts=\"" + currentTime + "\", nonce=\"" + nonce + sdkSignature + "\", ";
        header += "mac=\"" + signature + "\"";
        connection.setRequestProperty("Authorization", header);
      } catch (URISyntaxException e) {
        e.printStackTrace();
      }
    }
  }

  // Signs the product's API hosts and the host of the SDK's API base URL (SensorFusion.getApiBaseUrl,
  // which the lm_web_api_url preference may point elsewhere).
  private boolean isApiHost(URL url) {
    String host = url.getHost();
    if (host == null) {
      return false;
    }
    host = host.toLowerCase(Locale.ROOT);
    // The dot prefix lets only real subdomains match, so a.fleetcam.example passes but
    // xfleetcam.example does not. A base URL without a host never matches the third test.
    return host.equals("fleetcam.example") || host.endsWith(".fleetcam.example")
        || host.equalsIgnoreCase(Uri.parse(SensorFusion.getApiBaseUrl(context)).getHost());
  }
}
