/*
 * Request for an event video clip, either deserialized by Jackson through the no-argument
 * constructor or built in code through Builder. Building copies the given EventViolationConfig
 * into a new one whose picture-in-picture type is replaced by the builder's value. As a result,
 * the request's own field and its config hold the same type.
 */
package dalladex.lib;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import javax.validation.constraints.NotNull;

public class CaptureEventVideoRequest {
  @JsonProperty(required = true)
  @NotNull
  private String eventName;

  @JsonProperty(required = true)
  @NotNull
  private EventViolationConfig eventViolationConfig;

  private boolean forcePushToCloud;

  /** control what to be recorded, "road" by default */
  @NonNull
  @NotNull
  private String pictureInPictureType = "road";

  /**
   * A deserialized request without this field gets 0, while Builder defaults it to 10.
   */
  private int severity;

  @JsonCreator
  CaptureEventVideoRequest() {
  }

  @JsonIgnore
  private CaptureEventVideoRequest(Builder builder) {
    this.eventName = builder.eventName;
    // Each field is copied through a new builder, so later changes to the caller's config do not
    // reach this request. If setEventViolationConfig was given null, these getter calls throw
    // NullPointerException.
    this.eventViolationConfig = EventViolationConfig.builder()
        .setViolationMediaFlag(builder.eventViolationConfig.getViolationMediaFlag())
        .setPastDuration(builder.eventViolationConfig.getPastDuration())
        .setFutureDuration(builder.eventViolationConfig.getFutureDuration())
        .setResolutionId(builder.eventViolationConfig.getResolutionId())
        .setQuality(builder.eventViolationConfig.getQuality())
        .setMediaType(builder.eventViolationConfig.getMediaType())
        .setPictureInPictureType(builder.pictureInPictureType)// setting EventViolationConfig picture in picture type to builder value
        .setEnableForEDVR(builder.eventViolationConfig.getEnableForEDVR())
        .setStartTimestamp(builder.eventViolationConfig.getStartTimestamp())
        .setEndTimestamp(builder.eventViolationConfig.getEndTimestamp())
        .build();
    this.forcePushToCloud = builder.forcePushToCloud;
    this.severity = builder.severity;
    this.pictureInPictureType = builder.pictureInPictureType;
  }

  public String getEventName() {
    return eventName;
  }

  public EventViolationConfig getEventViolationConfig() {
    return eventViolationConfig;
  }

  public int getSeverity() {
    return severity;
  }

  public boolean isForcePushToCloud() {
    return forcePushToCloud;
  }

  @NonNull
  public String getPictureInPictureType() {
    return pictureInPictureType;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof CaptureEventVideoRequest)) return false;
    CaptureEventVideoRequest that = (CaptureEventVideoRequest) o;
    // equals and hashCode use the same four values and leave out the pictureInPictureType field,
    // so the two stay consistent with each other.
    return isForcePushToCloud() == that.isForcePushToCloud() &&
        getSeverity() == that.getSeverity() &&
        Objects.equals(getEventName(), that.getEventName()) &&
        Objects.equals(getEventViolationConfig(), that.getEventViolationConfig());
  }

  @Override
  public int hashCode() {
    return Objects.hash(getEventName(), getEventViolationConfig(), isForcePushToCloud(), getSeverity());
  }

  /**
   * Also sets EventViolationConfig.PictureInPictureType to the requested picture in picture type,
   * which is "road" by default
   */
  public static class Builder {
    private final String eventName;
    private boolean forcePushToCloud = false;
    private EventViolationConfig eventViolationConfig = EventViolationConfig.builder().build();
    /**
     * Default severity when setSeverity is never called.
     */
    private int severity = 10;

    @NonNull
    private String pictureInPictureType = "road";

    public Builder(String eventName) {
      this.eventName = eventName;
    }

    public Builder setForcePushToCloud(boolean forcePushToCloud) {
      this.forcePushToCloud = forcePushToCloud;
      return this;
    }

    public Builder setEventViolationConfig(EventViolationConfig eventViolationConfig) {
      this.eventViolationConfig = eventViolationConfig;
      return this;
    }

    /**
     * Unlike CaptureImageRequest, this setter does no checking: any string is stored and also
     * copied into the config.
     */
    public Builder setPictureInPictureType(@NonNull String pictureInPictureType) {
      this.pictureInPictureType = pictureInPictureType;
      return this;
    }

    public Builder setSeverity(int severity) {
      this.severity = severity;
      return this;
    }

    public CaptureEventVideoRequest build() {
      return new CaptureEventVideoRequest(this);
    }
  }
}
