/*
 * Request for a still image tied to an event, filled either by Jackson through the no-argument
 * constructor or in code through Builder. The builder limits the image type and the
 * picture-in-picture type to known values and replaces anything else with the defaults.
 */
package dalladex.lib;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

public class CaptureImageRequest {
  @JsonProperty(required = true)
  @NotBlank
  @NotNull
  private String eventName;

  private boolean forcePushToCloud;
  @NotNull
  @NonNull
  private String imageType = "sideBySide";

  /**
   * Deserialized values are not limited to the builder's allowed set, because only Builder checks
   * them.
   */
  @NotNull
  @NonNull
  private String pictureInPictureType = "road";

  /**
   * Defaults to 0, both when deserialized without this field and when Builder's setSeverity is
   * never called.
   */
  private int severity;

  @JsonCreator
  CaptureImageRequest() {
  }

  @JsonIgnore
  CaptureImageRequest(Builder builder) {
    this.eventName = builder.eventName;
    this.forcePushToCloud = builder.forcePushToCloud;
    this.severity = builder.severity;
    this.imageType = builder.imageType;
    this.pictureInPictureType = builder.pictureInPictureType;
  }

  public String getEventName() {
    return eventName;
  }

  public int getSeverity() {
    return severity;
  }

  public boolean isForcePushToCloud() {
    return forcePushToCloud;
  }

  @NonNull
  public String getImageType() {
    return imageType;
  }
  @NonNull
  public String getPictureInPictureType() {
    return pictureInPictureType;
  }

  /**
   * Image type is one of sideBySide, pictureInPicture, driver, road, separate
   * Will default to sideBySide if not specified
   */
  public static class Builder {
    private String eventName;
    private boolean forcePushToCloud;
    private int severity;
    @NonNull
    private String imageType = "sideBySide";
    @NonNull
    private String pictureInPictureType = "road";

    public Builder(String eventName) {
      this.eventName = eventName;
    }

    public Builder setForcePushToCloud(boolean forcePushToCloud) {
      this.forcePushToCloud = forcePushToCloud;
      return this;
    }

    public Builder setImageType(@NonNull String imageType) {
      // The match is case-sensitive, so an unknown value such as "Road" falls back to "sideBySide"
      // instead of throwing.
      if (Objects.equals("sideBySide", imageType)
          || Objects.equals("pictureInPicture", imageType)
          || Objects.equals("driver", imageType)
          || Objects.equals("road", imageType)
          || Objects.equals("separate", imageType)) {
        this.imageType = imageType;
      } else {
        this.imageType = "sideBySide";
      }
      return this;
    }

    public Builder setPictureInPictureType(@NonNull String pictureInPictureType) {
      // Only "driver" and "road" are kept, so for example "sideBySide" becomes "road".
      if (Objects.equals("driver", pictureInPictureType) || Objects.equals("road", pictureInPictureType)) {
        this.pictureInPictureType = pictureInPictureType;
      } else {
        this.pictureInPictureType = "road";
      }
      return this;
    }

    public Builder setSeverity(int severity) {
      this.severity = severity;
      return this;
    }

    public CaptureImageRequest build() {
      return new CaptureImageRequest(this);
    }
  }
}
