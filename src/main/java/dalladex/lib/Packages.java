/*
 * Records once, at construction, whether a list of package names contains the exact strings DVR,
 * EDVR and Video.
 */
package dalladex.lib;

import java.util.List;

public class Packages {

    private final List<String> packages;

    private final boolean hasDVRPackage ;
    private final boolean hasEDVRPackage ;
    private final boolean hasVideoPackage ;

    Packages(List<String> packages) {
        // The list is kept as given, so later changes show in getPackages but not in the flags.
        this.packages = packages;
        hasDVRPackage = packages.contains("DVR");
        hasEDVRPackage = packages.contains("EDVR");
        hasVideoPackage = packages.contains("Video");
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

    public boolean isHasVideoPackage() {
        return hasVideoPackage;
    }

}
