/*
 * Keeps lane-detection values in PrefsStore and copies them to and from int arrays owned by the
 * caller. Three groups are kept: four lane values plus a dead time, four high-speed lane values,
 * and five persisted lane values with a validity flag at index 19. Two cached booleans are seeded
 * in the constructor and only ever flip to true. Once data is saved in this instance, the checks
 * no longer depend on stored keys. The persist methods need arrays with at least 20 entries; the
 * others need at least 4.
 */
package dalladex.lib;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

final class LanePersistence {

        private Context context = null;
        private boolean highSpeedLaneSet = false, lanePersisting = false;
        /**
         * Fallbacks for the four lane values when a key is missing.
         */
        private final int[] defaultLaneValues = new int[]{100,-28000,-100,100000};

        LanePersistence(Context context) {
            this.context = context;
            highSpeedLaneSet = isHighSpeedLaneSet();
            lanePersisting = hasLanePersistData();
        }

        /**
         * Adds the five persisted values as a lanePersist JSON object only when persisted data
         * exists; isLanePersisting is added on every call.
         */
        final void addLanePersistAttributes(Event.EventBuilder eventBuilder){
            boolean isLanePersist = hasLanePersistData();
            if(isLanePersist){
                JSONObject lanePersistDataObject = new JSONObject();
                try {
                    lanePersistDataObject.put("vanishingX",
                            PrefsStore.getInt(context, "lanepersist_data1"));
                    lanePersistDataObject.put("vanishingY",
                            PrefsStore.getInt(context, "lanepersist_data2"));
                    lanePersistDataObject.put("instantX1",
                            PrefsStore.getInt(context, "lanepersist_data3"));
                    lanePersistDataObject.put("instantX2",
                            PrefsStore.getInt(context, "lanepersist_data4"));
                    lanePersistDataObject.put("laneWidth",
                            PrefsStore.getInt(context, "lanepersist_data5"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                eventBuilder.addAttribute("lanePersist", lanePersistDataObject);
            }
            eventBuilder.addAttribute("isLanePersisting", isLanePersist);
        }

        /**
         * Fills indexes 14 to 18 from storage and sets index 19 to 1 to mark them valid. With no
         * stored data the array is left untouched.
         */
        final void loadLanePersistData(int[] ldwsPreferenceVal) {
            if(hasLanePersistData()) {
                ldwsPreferenceVal[14] = PrefsStore.getInt(context, "lanepersist_data1");
                ldwsPreferenceVal[15] = PrefsStore.getInt(context, "lanepersist_data2");
                ldwsPreferenceVal[16] = PrefsStore.getInt(context, "lanepersist_data3");
                ldwsPreferenceVal[17] = PrefsStore.getInt(context, "lanepersist_data4");
                ldwsPreferenceVal[18] = PrefsStore.getInt(context, "lanepersist_data5");
                ldwsPreferenceVal[19] = 1;
            }
        }

        final void saveLanePersistData(int[] ldwsPreferenceVal) {
            // Only arrays flagged valid at index 19 are written, so an array filled by
            // loadLanePersistData can be saved straight back.
            if(ldwsPreferenceVal[19] == 1) {
                PrefsStore.putInt(context, "lanepersist_data1", ldwsPreferenceVal[14]);
                PrefsStore.putInt(context, "lanepersist_data2", ldwsPreferenceVal[15]);
                PrefsStore.putInt(context, "lanepersist_data3", ldwsPreferenceVal[16]);
                PrefsStore.putInt(context, "lanepersist_data4", ldwsPreferenceVal[17]);
                PrefsStore.putInt(context, "lanepersist_data5", ldwsPreferenceVal[18]);
                lanePersisting = true;
            }
        }

        private boolean hasLanePersistData() {
            // True from the cached flag or once the first key exists; the non-short-circuit |
            // means storage is read on every call.
            return lanePersisting | PrefsStore.containsKey(context, "lanepersist_data1");
        }

        final void saveLaneValues(int[] ldwsPreferenceVal, int deadTime) {
            PrefsStore.putInt(context,"pref_lanVal0", ldwsPreferenceVal[0]);
            PrefsStore.putInt(context,"pref_lanVal1", ldwsPreferenceVal[1]);
            PrefsStore.putInt(context,"pref_lanVal2", ldwsPreferenceVal[2]);
            PrefsStore.putInt(context,"pref_lanVal3", ldwsPreferenceVal[3]);
            // The dead time is stored under the fifth lane key rather than taken from the array.
            PrefsStore.putInt(context,"pref_lanVal4", deadTime);
        }

        final void saveHighSpeedLaneValues(int[] ldwsPreferenceVal) {
            PrefsStore.putInt(context,"pref_highspeed_lanVal0", ldwsPreferenceVal[0]);
            PrefsStore.putInt(context,"pref_highspeed_lanVal1", ldwsPreferenceVal[1]);
            PrefsStore.putInt(context,"pref_highspeed_lanVal2", ldwsPreferenceVal[2]);
            PrefsStore.putInt(context,"pref_highspeed_lanVal3", ldwsPreferenceVal[3]);
            PrefsStore.putBoolean(context,"highspeed_lane_set", true);
            highSpeedLaneSet = true;
        }

        /**
         * Returns the stored dead time, or the passed value when none is stored, because changing
         * the int argument would not reach the caller.
         */
        final int loadLaneValues(int[] ldwsPreferenceVal, int deadTime) {
            ldwsPreferenceVal[0] = PrefsStore.getInt(context,
                    "pref_lanVal0", defaultLaneValues[0]);
            ldwsPreferenceVal[1] = PrefsStore.getInt(context,
                    "pref_lanVal1", defaultLaneValues[1]);
            ldwsPreferenceVal[2] = PrefsStore.getInt(context,
                    "pref_lanVal2", defaultLaneValues[2]);
            ldwsPreferenceVal[3] = PrefsStore.getInt(context,
                    "pref_lanVal3", defaultLaneValues[3]);
            deadTime = PrefsStore.getInt(context,
                    "pref_lanVal4", deadTime);
            return deadTime;
        }

        /**
         * Reads the stored high-speed values, then replaces them with the caller's defaults when
         * none are marked set; the return value says which ones were used. For example, with
         * nothing stored, indexes 0 to 3 become default_ldwsPreferenceVal[0..3] and false is
         * returned.
         */
        final boolean loadHighSpeedLaneValues(int[] ldwsPreferenceVal, int[] default_ldwsPreferenceVal) {
            ldwsPreferenceVal[0] = PrefsStore.getInt(context,
                    "pref_highspeed_lanVal0", defaultLaneValues[0]);
            ldwsPreferenceVal[1] = PrefsStore.getInt(context,
                    "pref_highspeed_lanVal1", defaultLaneValues[1]);
            ldwsPreferenceVal[2] = PrefsStore.getInt(context,
                    "pref_highspeed_lanVal2", defaultLaneValues[2]);
            ldwsPreferenceVal[3] = PrefsStore.getInt(context,
                    "pref_highspeed_lanVal3", defaultLaneValues[3]);
            boolean res = isHighSpeedLaneSet();
            if (!res) {
                ldwsPreferenceVal[0] = default_ldwsPreferenceVal[0];
                ldwsPreferenceVal[1] = default_ldwsPreferenceVal[1];
                ldwsPreferenceVal[2] = default_ldwsPreferenceVal[2];
                ldwsPreferenceVal[3] = default_ldwsPreferenceVal[3];
            }
            return res;
        }

        final boolean isHighSpeedLaneSet() {
            // Any of three signals counts: the cached flag, the stored highspeed_lane_set boolean,
            // or the presence of the first value key.
            return highSpeedLaneSet | PrefsStore.getBoolean(context,"highspeed_lane_set") |
                    PrefsStore.containsKey(context, "pref_highspeed_lanVal0");
        }

    }
