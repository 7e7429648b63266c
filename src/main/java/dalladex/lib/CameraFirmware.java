/*
 * Parses a JSON firmware description into fixed fields: version, file name, size, revision date,
 * download URL and an upgrade flag. Public getters expose the descriptive fields, and package
 * getters expose the URL and the flag.
 */
package dalladex.lib;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraFirmware {
  private String swVersion;
  private long fileSize;
  private String revisionDate;
  private String fileName;
  private String url;
  private boolean upgradeNeeded;

  /**
   * Any missing key throws JSONException. filesize is read as a string and then parsed, so a
   * non-numeric value throws NumberFormatException.
   */
  CameraFirmware(String string) throws JSONException {
    JSONObject jsonObject = new JSONObject(string);
    swVersion = jsonObject.getString("swversion");
    url = jsonObject.getString("url");
    // Only "yes", in any letter case, sets the flag. Every other value, including "true", leaves
    // it false.
    upgradeNeeded = jsonObject.getString("upgradeneeded").equalsIgnoreCase("yes");
    fileName = jsonObject.getString("fileName");
    fileSize = Long.valueOf(jsonObject.getString("filesize"));
    revisionDate = jsonObject.getString("revisionDate");
  }

  /**
   * @return swVersion
   */
  public String getSwVersion() {
    return swVersion;
  }

  /**
   * @return fileSize
   */
  public long getFileSize() {
    return fileSize;
  }

  /**
   * @return revisionDate
   */
  public String getRevisionDate() {
    return revisionDate;
  }

  /**
   * @return fileName
   */
  public String getFileName() {
    return fileName;
  }

  /**
   * @return Url where the firmware file is hosted
   */
  final String getUrl() {
    return url;
  }

  /**
   * @return true if the firmware reports that an upgrade is needed;
   * <br>false otherwise
   */
  final boolean isUpgradeNeeded() {
    return upgradeNeeded;
  }

  @Override
  public String toString() {
    return "CameraFirmware{" +
        "swVersion='" + swVersion + '\'' +
        ", fileSize=" + fileSize +
        ", revisionDate='" + revisionDate + '\'' +
        ", fileName='" + fileName + '\'' +
        ", url='" + url + '\'' +
        ", upgradeNeeded=" + upgradeNeeded +
        '}';
  }
}
