/*
 * Holds per-state settings for a notification light, keyed by the state strings: one map of
 * colours and pulse timing, and one map of indicator LEDs. A Builder starts with a default entry
 * in both maps for each of the seven states and lets callers replace entries. build() then passes
 * both maps to the private constructor, which copies every entry into fresh HashMaps. Jackson can
 * instead create the object and its nested types through the no-argument constructors marked
 * @JsonCreator.
 */
package dalladex.lib;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.PositiveOrZero;

public class NotificationLEDConfiguration {

    /**
     * State keys used in both maps; the default priorities run from 100 for STATE_SHUTTING_DOWN
     * down to 94.
     */
    public static final String STATE_SHUTTING_DOWN = "STATE_SHUTTING_DOWN";
    public static final String STATE_NO_POWER = "STATE_NO_POWER";
    public static final String STATE_IGNITION_OFF = "STATE_IGNITION_OFF";
    public static final String STATE_IDLE = "STATE_IDLE";
    public static final String STATE_DEVICE_CONNECTED = "STATE_DEVICE_CONNECTED";
    public static final String STATE_MASTER_TRIP_MONITORING = "STATE_MASTER_TRIP_MONITORING";
    public static final String STATE_TRIP_MONITORING = "STATE_TRIP_MONITORING";

    public static final String MODE_CONSTANT = "MODE_CONSTANT";
    public static final String MODE_PULSE = "MODE_PULSE";
    
    /**
     * Indicator values overlap the colour constants: NETWORK equals COLOR_BLUE, POWER equals
     * COLOR_RED and GPS equals COLOR_GREEN, so COLOR_RED in an indicator array is the same value
     * as INDICATOR_LED_POWER; only ALARM has a value of its own.
     */
    public static final int INDICATOR_LED_NETWORK =  0xFF0000FF;
    public static final int INDICATOR_LED_POWER =  0xFFFF0000;
    public static final int INDICATOR_LED_GPS =  0xFF00FF00;
    public static final int INDICATOR_LED_ALARM =  0xAA0000FF;

    public final static int COLOR_BLACK =  0xFF000000;

    public final static int COLOR_WHITE =  0xFFFFFFFF;

    public final static int COLOR_RED =  0xFFFF0000;

    public final static int COLOR_GREEN =  0xFF00FF00;

    public final static int COLOR_BLUE =  0xFF0000FF;

    public final static int COLOR_CYAN =  0xFF00FFFF;

    public final static int COLOR_MAGENTA =  0xFFFF00FF;

    public final static int COLOR_YELLOW =  0xFFFFFF00;

    /**
     * Lint-only type annotations: they limit which constants callers may pass to annotated
     * parameters and fields, but nothing checks the values at run time.
     */
    @StringDef({STATE_SHUTTING_DOWN, STATE_NO_POWER, STATE_IGNITION_OFF, STATE_IDLE, STATE_DEVICE_CONNECTED,
            STATE_MASTER_TRIP_MONITORING, STATE_TRIP_MONITORING})
    @interface State {}

    @StringDef({MODE_CONSTANT, MODE_PULSE})
    @interface Mode {}

    @IntDef({COLOR_BLACK, COLOR_WHITE, COLOR_RED, COLOR_GREEN, COLOR_BLUE, COLOR_CYAN, COLOR_MAGENTA, COLOR_YELLOW})
    @interface Color {}

    @IntDef({INDICATOR_LED_NETWORK, INDICATOR_LED_POWER, INDICATOR_LED_GPS, INDICATOR_LED_ALARM})
    @interface IndicatorLED {}

    /**
     * Keyed by state; each field stays null when the map given to the private constructor was
     * empty.
     */
    Map<String, Configuration> configurationMap;
    Map<String, IndicatorConfiguration> indicatorConfigurationMap;

    private NotificationLEDConfiguration(Map<String, Configuration> configurationMap, Map<String, IndicatorConfiguration> indicatorConfigurationMap) {
        // An empty source leaves the field null rather than holding an empty map. Non-empty
        // sources are copied entry by entry through the copy constructors, so later set calls on
        // the Builder do not reach this object.
        if (configurationMap.size() > 0) {
            this.configurationMap = new HashMap<>();
            Iterator itMap = configurationMap.keySet().iterator();
            while (itMap.hasNext()) {
                String key = (String) itMap.next();
                this.configurationMap.put(key, new Configuration(configurationMap.get(key)));
            }
        }
        if (indicatorConfigurationMap.size() > 0) {
            this.indicatorConfigurationMap = new HashMap<>();
            Iterator itMap2 = indicatorConfigurationMap.keySet().iterator();
            while (itMap2.hasNext()) {
                String key = (String) itMap2.next();
                this.indicatorConfigurationMap.put(key, new IndicatorConfiguration(indicatorConfigurationMap.get(key)));
            }
        }
    }

    @JsonCreator
    private NotificationLEDConfiguration()
    {
        // For json
    }

    /**
     * Each Builder owns its own maps and fills them with defaults when it is constructed, so every
     * state has an entry in both maps unless a setter replaces it.
     */
    static public class Builder {
        private final Map<String, Configuration> configurationMap = new HashMap<String, Configuration>();
        private final Map<String, IndicatorConfiguration> indicatorConfigurationMap = new HashMap<>();

        public Builder() {
            initConfigurationMap();
            initIndicatorConfigurationMap();
        }

        /* Initialises configuration map for NotificationLEDConfiguration
         */
        private void initConfigurationMap() {
            // Every state pulses its colour for 500 and then black; shutdown, no-power,
            // ignition-off and idle hold black for 500, while the connected and both trip states
            // hold it for 15000.
            configurationMap.put(STATE_SHUTTING_DOWN, new Configuration(100, MODE_PULSE, COLOR_RED, 500, COLOR_BLACK, 500));
            configurationMap.put(STATE_NO_POWER, new Configuration(99, MODE_PULSE, COLOR_RED, 500, COLOR_BLACK, 500));
            configurationMap.put(STATE_IGNITION_OFF, new Configuration(98, MODE_PULSE, COLOR_YELLOW, 500, COLOR_BLACK, 500));
            configurationMap.put(STATE_IDLE, new Configuration(97, MODE_PULSE, COLOR_WHITE, 500, COLOR_BLACK, 500));
            configurationMap.put(STATE_DEVICE_CONNECTED, new Configuration(96, MODE_PULSE, COLOR_GREEN, 500, COLOR_BLACK, 15000));
            configurationMap.put(STATE_TRIP_MONITORING, new Configuration(95, MODE_PULSE, COLOR_BLUE, 500, COLOR_BLACK, 15000));
            configurationMap.put(STATE_MASTER_TRIP_MONITORING, new Configuration(94, MODE_PULSE, COLOR_CYAN, 500, COLOR_BLACK, 15000));
        }

        private void initIndicatorConfigurationMap() {
            // Shutdown and no-power give only pulse colours; the other states give only constant
            // lists. Here trip monitoring (96) and master trip monitoring (95) rank above device
            // connected (94), the reverse of the order in the colour map.
            indicatorConfigurationMap.put(STATE_SHUTTING_DOWN, new IndicatorConfiguration(100, 500, null, new int[]{COLOR_RED}));
            indicatorConfigurationMap.put(STATE_NO_POWER, new IndicatorConfiguration(99, 500, null, new int[]{COLOR_RED}));
            indicatorConfigurationMap.put(STATE_IGNITION_OFF, new IndicatorConfiguration(98, 500, new int[]{INDICATOR_LED_GPS}, null));
            indicatorConfigurationMap.put(STATE_IDLE, new IndicatorConfiguration(97, 500, new int[]{COLOR_RED, INDICATOR_LED_GPS}, null));
            indicatorConfigurationMap.put(STATE_TRIP_MONITORING, new IndicatorConfiguration(96, 500, new int[]{INDICATOR_LED_NETWORK}, null));
            indicatorConfigurationMap.put(STATE_MASTER_TRIP_MONITORING, new IndicatorConfiguration(95, 500, new int[]{INDICATOR_LED_NETWORK}, null));
            indicatorConfigurationMap.put(STATE_DEVICE_CONNECTED, new IndicatorConfiguration(94, 500, new int[]{COLOR_RED, INDICATOR_LED_NETWORK, INDICATOR_LED_GPS}, null));
        }

        /**
         * Replaces any default for the state; the key is not checked at run time, so a string
         * outside State adds a new entry.
         */
        public Builder setConfiguration(@State String state, Configuration configuration) {
            configurationMap.put(state, configuration);
            return this;
        }

        public Builder setIndicatorConfiguration(@State String state, IndicatorConfiguration indicatorConfiguration) {
            indicatorConfigurationMap.put(state, indicatorConfiguration);
            return this;
        }

        /**
         * Can be called more than once; each call copies the Builder's current maps into a new
         * object.
         */
        public NotificationLEDConfiguration build() {
            return new NotificationLEDConfiguration(configurationMap, indicatorConfigurationMap);
        }
    }

    static public class Configuration {
        public Configuration(int priority, @Mode final String mode, @Color int color,
                             int pulseColorDuration, @Color int color2, int pulseColor2Duration) {
            this.priority = priority;
            this.mode = mode;
            this.color = color;
            // Both durations from this public constructor go through SystemUtil.clampInt with
            // bounds 10 and 20000.
            this.pulseColorDuration = SystemUtil.clampInt(pulseColorDuration, 10, 20000);
            this.color2 = color2;
            this.pulseColor2Duration = SystemUtil.clampInt(pulseColor2Duration, 10, 20000);
        }

        /**
         * Field-by-field copy used by the outer constructor; the durations are taken as stored and
         * are not clamped again, and the JSON constructor skips the clamp too.
         */
        private Configuration(Configuration config) {
            this.priority = config.priority;
            this.mode = config.mode;
            this.color = config.color;
            this.pulseColorDuration = config.pulseColorDuration;
            this.color2 = config.color2;
            this.pulseColor2Duration = config.pulseColor2Duration;
        }
        @JsonCreator
        private Configuration()
        {
            // For json
        }
        @NotNull
        Integer priority;
        @NotNull
        @Mode String mode;
        @NotNull
        @Color Integer color;
        @PositiveOrZero
        int pulseColorDuration;
        @Color int color2;
        @PositiveOrZero
        int pulseColor2Duration;
    }

    static public class IndicatorConfiguration {
        /**
         * A null array is skipped, which leaves that field at its null initializer, so a caller
         * can give constant colours, pulse colours or both.
         */
        public IndicatorConfiguration(int priority, int pulseColorDuration, @IndicatorLED int[] constantColors, @IndicatorLED int[] pulseColors) {
            this.priority = priority;
            this.pulseColorDuration = SystemUtil.clampInt(pulseColorDuration, 10, 20000);

            if (constantColors != null)
                this.constantColors = constantColors;

            if (pulseColors != null)
                this.pulseColors = pulseColors;
        }

        /**
         * Copies the array references, so the copy and the source share the same constantColors
         * and pulseColors arrays.
         */
        private IndicatorConfiguration(IndicatorConfiguration indicatorConfig) {
            this.priority = indicatorConfig.priority;
            this.pulseColorDuration = indicatorConfig.pulseColorDuration;
            this.constantColors = indicatorConfig.constantColors;
            this.pulseColors = indicatorConfig.pulseColors;
        }
        @JsonCreator
        private IndicatorConfiguration()
        {
            // For json
        }

        @NotNull
        Integer priority;
        @IndicatorLED int[] constantColors = null;
        @PositiveOrZero
        int pulseColorDuration;
        @IndicatorLED int[] pulseColors = null;
    }
}
