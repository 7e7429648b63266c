/*
 * Groups six device-report records, each a plain holder of fields with defaults, and prints them
 * as one string. Every record is an inner, non-static class instance created by the constructor.
 * Each record's toString ends with a newline, so the combined string runs over several lines.
 */
package dalladex.lib;

final class DeviceInfoSet {
    /**
     * Field initializers run before the constructor body, so the null initializers below do not
     * undo these assignments, and every record is non-null after construction.
     */
    DeviceInfoSet() {
        this.status = new StatusInfo();
        this.deviceInfo = new DeviceInfo2();
        this.deviceImageInfo = new DeviceImageInfo();
        this.diskSetInfo = new DiskSetInfo();
        this.gSensorInfo = new GSensorInfo();
        this.blKeyInfo = new BLKeyInfo();
    }

    StatusInfo     status = null;

    DeviceInfo2  deviceInfo = null;
    DeviceImageInfo deviceImageInfo = null;
    DiskSetInfo diskSetInfo = null;
    GSensorInfo gSensorInfo = null;
    BLKeyInfo   blKeyInfo = null;

    @Override
    public final String toString() {
        // Records print in this order: device info, disk settings, G-sensor, image settings,
        // status, key settings, which differs from the field order.
        return deviceInfo.toString() + " " + diskSetInfo.toString() + " " +
                gSensorInfo.toString() + " " +
                deviceImageInfo.toString() + " " +
                status.toString() + " " + blKeyInfo.toString();
    }

     /**
      * The private type code is fixed per record and appears only in toString; DeviceInfo2 prints
      * a literal 0 instead, and StatusInfo has no code.
      */
     final class GSensorInfo {
        private int type = 2;
        boolean enabled;
        int level;

         @Override
         public final String toString() {
             return "GSensorInfo ( type: " + type + " enabled: " + enabled + " level: " + level + " )\n";
         }
    }

     /**
      * Defaults are overwriting on, packageTime 60, recoderMode 0 and audio off.
      */
     final class DiskSetInfo {
        private int type = 4;
        boolean isOverWrite = true;
        int packageTime = 60;
        int recoderMode;
        boolean enableAudio;

         @Override
         public final String toString() {
             return "DiskSetInfo ( type :" + type + " isOverWrite: " + isOverWrite + " packageTime: " + packageTime + " recoderMode: " + recoderMode + " enableAudio: " + enableAudio + " )\n";
         }
    }

     final class DeviceImageInfo {
        private int type = 1;
        int mainRes;
        int subRes;
        int quality;
        int encType;
        boolean isTimeODSOpen = true;
        String userODS;

         @Override
         public final String toString() {
             return "DeviceImageInfo ( type: " + type + " mainRes: " + mainRes
                     + " subRes : " + subRes + " quality: " + quality + " encType: " + encType
                     + " isTimeODSOpen: " + isTimeODSOpen + " UserODS: " + userODS + " )\n";
         }
    }

    final class DeviceInfo2 {
        String sn;
        String devType;
        String hwVersion;
        String swVersion;
        String releaseDate;

        @Override
        public final String toString() {
            return "DeviceInfo ( type : 0 sn: " + sn + " devType: " + devType
                    + " hwVersion: " + hwVersion + " swVersion: " + swVersion
                    + " releaseDate: " + releaseDate + " )\n";
        }
    }

    /**
     * Defaults are keyAction 0, captionSize 1 and videoLength 10; unlike the other records, this
     * one prints in a braces format.
     */
    final class BLKeyInfo {
        private int type = 7;
        int keyAction = 0;
        int captionSize = 1;
        int videoLength = 10;

        @Override
        public final String toString() {
            return "BLKeyInfo{" +
                    "type=" + type +
                    ", keyAction=" + keyAction +
                    ", captionSize=" + captionSize +
                    ", videoLength=" + videoLength +
                    "}\n";
        }
    }

    final class StatusInfo {
        boolean isRecording;
        boolean isDiskExit;
        int       diskSize;
        int       diskUsed;
        int battery;

        @Override
        public final String toString() {
            return "StatusInfo( " +
                    " isRecod: " + isRecording +
                    " isDiskExit: " + isDiskExit +
                    " diskSize: " + diskSize +
                    " diskUsed: " + diskUsed +
                    " battery: " + battery + ")\n";
        }
    }
}
