package dalladex.lib;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Objects;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.PositiveOrZero;

/**
 * Event Violation Params
 * <p>
 * It contains parameters to control various aspects of event generation.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class EventViolationConfig
{
    // region Variables

    // Flag Indicates that media should be generated
    private boolean violationMediaFlag = true;

    // Expected duration of the past part of the recording in seconds
    // [Clamped to range [0, 9] by the builder]
    @PositiveOrZero
    private float pastDuration = 9;

    // Expected duration of the future part of the recording in seconds
    // [Clamped to range [1, 50] by the builder]
    @PositiveOrZero
    private float futureDuration = 6f;

    // Resolution id
    // [Clamped to range [0, 2] by the builder]
    @LMConstants.Resolution
    private int resolutionId = 1;

    // Quality value
    // [Clamped to range [0, 10] by the builder]
    @PositiveOrZero
    private int quality = 10;

    // Flag indicates that EDVR can be generated for the event
    private boolean enableForEDVR = true;

    // To Set the media type of the event violation or road data capture.
    // MediaType values must be one of sideBySide, pictureInPicture, driver, road or separate
    // If it's not set then by default sideBySide media type will be set.
    @NotNull
    private  @NonNull
    String mediaType = "sideBySide";

    // Camera used for picture in picture media.
    // PictureInPictureType values must either be road or driver value, otherwise road is set.
    @NotNull
    private  @NonNull
    String pictureInPictureType = "road";


    /**
     * Default is 0. The timestamps take part in equals and hashCode but are left out of toJson and
     * toString.
     */
    private long startTimestamp;

    private long endTimestamp;

    // endregion Variables

    // region Constructors

    // ---------------------------------------------------------------
    // --- Constructors --------------------------------------------
    // ---------------------------------------------------------------

    @JsonCreator
    EventViolationConfig()
    {
        // Keep empty to make jackson happy
    }

    @JsonIgnore
    EventViolationConfig(Builder<?, ?> builder)
    {
        // Clamping examples: past 12 becomes 9, future 0.5 becomes 1, resolution 5 becomes 2,
        // quality -3 becomes 0.
        this.pastDuration = SystemUtil.clampFloat(
                builder.pastDuration, 0.0F, 9.0F);

        this.futureDuration = SystemUtil.clampFloat(
                builder.futureDuration, 1.0F, 50.0F);

        this.resolutionId = SystemUtil.clampInt(builder.resolutionId, 0, 2);
        this.quality = SystemUtil.clampInt(builder.quality, 0, 10);

        // mediaType and pictureInPictureType have already been checked by the builder setters.
        this.violationMediaFlag = builder.violationMediaFlag;
        this.mediaType = builder.mediaType;
        this.pictureInPictureType = builder.pictureInPictureType;
        this.enableForEDVR = builder.enableForEDVR;
        this.startTimestamp = builder.startTimestamp;
        this.endTimestamp = builder.endTimestamp;
    }

    // Copy constructor
    public EventViolationConfig(EventViolationConfig config)
    {
        // Field-by-field copy; the Strings are immutable, so sharing them is harmless.
        this.pastDuration = config.pastDuration;
        this.futureDuration = config.futureDuration;
        this.resolutionId = config.resolutionId;
        this.quality = config.quality;
        this.violationMediaFlag =config.violationMediaFlag;
        this.mediaType = config.mediaType;
        this.pictureInPictureType = config.pictureInPictureType;
        this.enableForEDVR = config.enableForEDVR;
        this.startTimestamp = config.startTimestamp;
        this.endTimestamp = config.endTimestamp;
    }

    // endregion Constructors

    // region Getters/Setters
    @NonNull
    public String getMediaType() {
        return mediaType;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public @NonNull String getPictureInPictureType() {
        return pictureInPictureType;
    }

    public int getPastDuration()
    {
        // The cast truncates toward zero, so 8.7 becomes 8.
        return (int) pastDuration;
    }

    int getDuration()
    {
        // Each part is truncated before the sum, so past 9.5 and future 6.9 give 9 + 6 = 15.
        return getPastDuration() + getFutureDuration();
    }

    public int getFutureDuration()
    {
        return (int) futureDuration;
    }

    public @LMConstants.Resolution
    int getResolutionId()
    {
        return resolutionId;
    }

    public int getQuality()
    {
        return quality;
    }

    int getBitrate()
    {
        // Derived from resolution and quality on each call; it is not stored.
        return SystemUtil.computeBitrate(getResolutionId(), getQuality());
    }

    public boolean getViolationMediaFlag()
    {
        return violationMediaFlag;
    }

    public boolean getEnableForEDVR()
    {
        return enableForEDVR;
    }

    // endregion Getters/Setters

    ObjectNode toJson()
    {
        ObjectNode node = new ObjectNode(JsonNodeFactory.instance);
        node.put("mediaEnabled", getViolationMediaFlag());
        node.put("pastDuration", getPastDuration());
        node.put("futureDuration", getFutureDuration());
        node.put("resolutionId", getResolutionId());
        node.put("quality", getQuality());
        node.put("enableForEDVR", getEnableForEDVR());
        node.put("mediaType", getMediaType());
        node.put("pictureInPictureType", getPictureInPictureType());
        return node;
    }

    @Override
    public String toString()
    {
        return "EventViolationConfig{" +
                "pastDuration=" + pastDuration +
                ", futureDuration=" + futureDuration +
                ", resolutionId=" + resolutionId +
                ", quality=" + quality +
                ", enableForEDVR=" + enableForEDVR +
                '}';
    }

    // region Builder

    // ---------------------------------------------------------------
    // --- Static Factory Methods ----------------------------------
    // ---------------------------------------------------------------

    public static Builder<?, ?> builder()
    {
        // The anonymous subclass makes build() final for this builder.
        return new ConcreteBuilder()
        {
            @Override
            public final EventViolationConfig build()
            {
                return new EventViolationConfig(this);
            }
        };
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof EventViolationConfig))
        {
            return false;
        }
        EventViolationConfig config = (EventViolationConfig) o;
        // Durations are compared after truncation, so 9.2 and 9.7 count as equal.
        return getViolationMediaFlag() == config.getViolationMediaFlag()
                && Float.compare(config.getPastDuration(), getPastDuration()) == 0
                && Float.compare(config.getFutureDuration(), getFutureDuration()) == 0
                && getResolutionId() == config.getResolutionId()
                && getQuality() == config.getQuality()
                && getBitrate() == config.getBitrate()
                && getEnableForEDVR() == config.getEnableForEDVR()
                && getStartTimestamp() == config.getStartTimestamp()
                && getEndTimestamp() == config.getEndTimestamp()
                && Objects.equals(getMediaType(), config.getMediaType())
                && Objects.equals(getPictureInPictureType(), config.getPictureInPictureType());
    }

    @Override
    public int hashCode()
    {
        // Uses the same getters as equals, so equal configs hash alike.
        return Objects.hash(getViolationMediaFlag(), getPastDuration(), getFutureDuration(), getResolutionId(),
                getQuality(), getBitrate(), getEnableForEDVR(), getStartTimestamp(), getEndTimestamp(),
                getMediaType(), getPictureInPictureType());
    }

    // ---------------------------------------------------------------
    // --- Builder Class -------------------------------------------
    // ---------------------------------------------------------------

    public static abstract class Builder<T extends EventViolationConfig, B extends Builder<T, B>>
    {
        // region Variables

        private boolean violationMediaFlag = true;
        private float pastDuration = 9.0F;
        private float futureDuration = 6.0F;
        /**
         * These defaults differ from the fields' own defaults, which Jackson uses: resolutionId 2
         * here instead of 1, and enableForEDVR false here instead of true.
         */
        private int resolutionId = 2;
        private @NonNull String mediaType = "sideBySide";
        private @NonNull String pictureInPictureType = "road";
        private int quality = 10;
        private boolean enableForEDVR = false;
        private long startTimestamp;
        private long endTimestamp;

        // endregion Variables

        public B setViolationMediaFlag(boolean violationMediaFlag)
        {
            this.violationMediaFlag = violationMediaFlag;
            // The unchecked cast holds when B is the concrete subclass itself, as in
            // ConcreteBuilder.
            return (B) this;
        }

        public B setPastDuration(float pastDuration)
        {
            this.pastDuration = pastDuration;
            return (B) this;
        }

        public B setFutureDuration(float futureDuration)
        {
            this.futureDuration = futureDuration;
            return (B) this;
        }

        public B setResolutionId(int resolutionId)
        {
            this.resolutionId = resolutionId;
            return (B) this;
        }

        public B setQuality(int quality)
        {
            this.quality = quality;
            return (B) this;
        }

        /**
         * A null argument also falls back to sideBySide, since Objects.equals treats it as
         * unequal. Matching is case-sensitive.
         */
        public B setMediaType(@NonNull String mediaType)
        {
            /* Here we are verifying the type of the media type value between
             * sideBySide, pictureInPicture, driver, road or separate. If the media type
             * is not from the above listing we set to sideBySide by default.
             */
            this.mediaType = (Objects.equals("sideBySide",mediaType)
                    || Objects.equals("pictureInPicture",mediaType)
                    || Objects.equals("driver",mediaType)
                    || Objects.equals("road",mediaType)
                    || Objects.equals("separate",mediaType))?mediaType:"sideBySide";
            return (B) this;
        }

        /**
         * Null or differently cased values fall back to road.
         */
        B setPictureInPictureType(@NonNull String pictureInPictureType)
        {
            /* Here we are verifying the value of the pictureInPicture value should be
             * either road or driver. If not then by default set to road.
             */
            this.pictureInPictureType =
                    (Objects.equals("driver",pictureInPictureType)
                            || Objects.equals("road",pictureInPictureType))
                    ?pictureInPictureType:"road";
            return (B) this;
        }

        public B setEnableForEDVR(boolean enableForEDVR)
        {
            this.enableForEDVR = enableForEDVR;
            return (B) this;
        }

        public B setEndTimestamp(long endTimestamp)
        {
            this.endTimestamp = endTimestamp;
            return (B) this;
        }

        public B setStartTimestamp(long startTimestamp)
        {
            this.startTimestamp = startTimestamp;
            return (B) this;
        }

        public abstract T build();
    }

    // ---------------------------------------------------------------
    // --- Concrete Builder Class ----------------------------------
    // ---------------------------------------------------------------

    /**
     * This is to trick the extending classes into thinking that `ConcreteBuilder` is
     * actually the concrete type of `B extends Builder` of that specific class.
     */
    static class ConcreteBuilder extends Builder<EventViolationConfig, ConcreteBuilder>
    {

        @Override
        public EventViolationConfig build()
        {
            return new EventViolationConfig(this);
        }
    }

    // endregion Builder

}
