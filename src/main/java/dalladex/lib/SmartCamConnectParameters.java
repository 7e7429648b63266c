/*
 * Connection parameters for a smartcam, created through the shared builder and supplying its own
 * SSID pattern.
 */
package dalladex.lib;

/**
 * Holds parameters to connect to a given smartcam.
 */
public class SmartCamConnectParameters extends BaseConnectParameters {
  public static class Builder extends BaseConnectParameters.Builder<Builder> {
    public SmartCamConnectParameters build() {
      return new SmartCamConnectParameters(this);
    }
  }

  private SmartCamConnectParameters(Builder builder) {
    super(builder);
  }

  @Override
  final String getSsidPattern() {
    // Matches "SC", optional digits and an underscore, then 14 or 15 digits; or "SMARTCAM_"
    // followed by 14 or 15 digits.
    return "((SC)([0-9]*_)([0-9]{14,15})|SMARTCAM_[0-9]{14,15})";
  }
}
