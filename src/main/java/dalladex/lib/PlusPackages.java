/*
 * Records which known add-on package names appear in a list, storing one boolean flag per name
 * alongside the list itself.
 */
package dalladex.lib;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.List;

public class PlusPackages {
  private boolean hasDVRPackage;
  private boolean hasEDVRPackage;
  private boolean hasGSensorPackage;
  private boolean hasADASPackage;
  private boolean hasDMSPackage;
  private List<String> packages;


  /**
   * Leaves every flag false and packages null.
   */
  @JsonCreator
  PlusPackages() {

  }

  /**
   * Flags are computed once, by exact case-sensitive equality; for example ["DVR", "ADAS"] sets
   * only the DVR and ADAS flags, because "EDVR" is a separate string. A null list throws
   * NullPointerException.
   */
  PlusPackages(List<String> packages) {
    this.packages = packages;
    hasDVRPackage = packages.contains("DVR");
    hasEDVRPackage = packages.contains("EDVR");
    hasGSensorPackage = packages.contains("G-sensor");
    hasADASPackage = packages.contains("ADAS");
    hasDMSPackage = packages.contains("DMS");

  }

  public List<String> getPackages() {
    return packages;
  }

  public boolean isHasDVRPackage() {
    return hasDVRPackage;
  }

  public boolean isHasEDVRPackage() {
    return hasEDVRPackage;
  }

  public boolean isHasGSensorPackage() {
    return hasGSensorPackage;
  }

  public boolean isHasADASPackage() {
    return hasADASPackage;
  }

  public boolean isHasDMSPackage() {
    return hasDMSPackage;
  }
}
