package dalladex.lib;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Objects;

import javax.validation.constraints.PositiveOrZero;

/**
 * A class for representing the base family of {@link ViolationConfiguration} objects, which group
 * together settings that depend on the type of event configured.
 * <p>
 *
 * The sub-classes are described in the documentation below.
 *
 * @see EventViolationConfig
 */
public class ViolationConfiguration extends EventViolationConfig {
    private boolean enabled = true;

    /**
     * This no-arg constructor is the one Jackson uses. The field initializers therefore supply the
     * value of any key that is missing from the JSON, so enabled defaults to true.
     */
    @JsonCreator
    ViolationConfiguration() { }

    /**
     * Marked ignored so that Jackson does not treat the builder-taking constructor as a creator.
     * Objects built by the builder come only through this path.
     */
    @JsonIgnore
    ViolationConfiguration(Builder<?, ?> builder) {
        super(builder);
        this.enabled = builder.enabled;
    }

    /**
     * Returns {@code true} if this event should be detected, {@code false} otherwise.
     *
     * @return {@code true} if this event should be detected, {@code false} otherwise.
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    ObjectNode toJson() {
        // The parent's keys are written first and "enabled" is put afterwards. If the parent ever
        // wrote an "enabled" key, ObjectNode.put would replace it with this value.
        ObjectNode root = super.toJson();
        root.put("enabled", isEnabled());
        return root;
    }

    /**
     * Returns {@code true} if this object is the same as the {@link Object} provided, {@code false}
     * otherwise.
     *
     * @param o  Object to compare against
     * @return {@code true} if this object is the same as the {@link Object} provided, {@code false}
     * otherwise.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof lets every subclass pass this check. Each subclass then adds its own type
        // check and compares its own fields on top of this result.
        if (!(o instanceof ViolationConfiguration)) return false;
        // The inherited fields are compared before enabled. A difference in the parent's state
        // returns false without reading this class's field.
        if(!super.equals(o)) return false;
        ViolationConfiguration that = (ViolationConfiguration) o;
        // The cast is guaranteed by the instanceof check above.
        return isEnabled() == that.isEnabled();
    }

    /**
     * Returns the hash code for this violation configuration.
     *
     * @return the hash code for this violation configuration.
     */
    @Override
    public int hashCode() {
        // The parent's hash is chained in so that every field compared in equals also contributes
        // here. Any new field compared in equals must be added to this call too.
        return Objects.hash(super.hashCode(), isEnabled());
    }

    /**
     * A base class for constructing a {@link ViolationConfiguration} object.
     *
     * Events are enabled by default.
     * <p>
     * Some parameters are inherited whereas others are defined to only apply for certain types of
     * events.
     *
     * @param <T>  Specific type of violation configuration implementation each inheriting class will
     *            return.
     * @param <B>  Actual implementation class to return to enable the builder pattern.
     *
     * @see ViolationConfiguration
     * @see EventViolationConfig.Builder
     */
    public abstract static class Builder<T extends ViolationConfiguration,
            B extends Builder<T, B>> extends EventViolationConfig.Builder<T, B> {
        private boolean enabled = true;

        Builder() { }

        /**
         * Set whether to detect this event, defaults to {@code true}.
         *
         * @param enabled {@code true} if this event should be detected and reported, {@code false}
         *                            otherwise
         * @return a Builder for a {@link ViolationConfiguration} objects
         */
        public B setEnabled(boolean enabled) {
            this.enabled = enabled;
            // This unchecked cast holds only because every concrete builder declares itself as B.
            // For example, HarshAcceleration.Builder extends Builder<HarshAcceleration, Builder>,
            // so chained calls keep the subclass type and its extra setters.
            return (B) this;
        }

        /**
         * Builds a new immutable {@link ViolationConfiguration}.
         *
         * @return a new immutable {@link ViolationConfiguration}
         */
        @Override
        public abstract T build();
    }

    /**
     * A violation type controling the behavior of rapid acceleration detection.
     *
     * @see EventViolationConfig
     * @see ViolationConfiguration
     */
    public static class HarshAcceleration extends ViolationConfiguration {
        @PositiveOrZero
        private float threshold = 4.5f;

        @JsonCreator
        HarshAcceleration() { }

        @JsonIgnore
        HarshAcceleration(Builder builder) {
            super(builder);
            // The threshold is a primitive copied at construction. Setter calls made on the same
            // builder after build() do not change an object that has already been built.
            this.threshold = builder.threshold;
        }

        /**
         * Returns the amount of force applied to the accelerometer before initiating rapid
         * acceleration detection.
         *
         * @return the amount of force applied to the accelerometer before initiating rapid
         * acceleration detection.
         */
        public float getThreshold() {
            return this.threshold;
        }

        @Override
        ObjectNode toJson() {
            // Runs after the parent's keys are in place, so "threshold" overwrites any "threshold"
            // key the parent might have written.
            ObjectNode root = super.toJson();
            root.put("threshold", getThreshold());
            return root;
        }

        /**
         * Returns {@code true} if this object is the same as the {@link Object} provided,
         * {@code false} otherwise.
         *
         * @param o  Object to compare against
         * @return {@code true} if this object is the same as the {@link Object} provided,
         * {@code false} otherwise.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof HarshAcceleration)) return false;
            if(!super.equals(o)) return false;
            HarshAcceleration harshAcceleration = (HarshAcceleration) o;
            // Float.compare is used rather than == so that equals agrees with hashCode, which
            // hashes the boxed Float. Both treat NaN as equal to itself and treat 0.0f and -0.0f
            // as different.
            return Float.compare(harshAcceleration.getThreshold(), this.getThreshold()) == 0;
        }

        /**
         * Returns the hash code for this harsh acceleration violation configuration.
         *
         * @return the hash code for this violation configuration.
         */
        @Override
        public int hashCode() {
            // The threshold is boxed to Float by Objects.hash, which matches the Float.compare
            // semantics used in equals.
            return Objects.hash(super.hashCode(), this.getThreshold());
        }

        /**
         * Returns a new builder for a harsh acceleration violation configuration.
         *
         * @return a new builder for a {@link HarshAcceleration} object.
         */
        public static Builder builder() {
            // Each call returns a new builder. Its build() is final and creates a new
            // HarshAcceleration from the builder's current state, so one builder can produce
            // several independent objects.
            return new Builder() {
                @Override
                public final HarshAcceleration build() {
                    return new HarshAcceleration(this);
                }
            };
        }

        /**
         * A class to construct a {@link HarshAcceleration} object with the specified arguments.
         * <p>
         *
         * A harsh acceleration configuration has a minimum past duration of {@value 5} and a
         * minimum future duration of {@value 2}.
         *
         * @see ViolationConfiguration
         * @see ViolationConfiguration.Builder
         */
        public abstract static class Builder extends ViolationConfiguration.Builder<
                HarshAcceleration, Builder> {
            private float threshold = 4.5f;

            /**
             * Sets the minimum amount of g-force applied to the accelerometer which will cause
             * an event to occur, must be {@code >= 1.0}.
             *
             * @param threshold the amount of force to be applied before initiating rapid
             *                  acceleration detection.
             * @return a Builder for a {@link ViolationConfiguration} objects
             */
            public Builder setThreshold(float threshold) {
                // Only a lower bound of 1.0 is applied. For example, 0.5 becomes 1.0 and 6.0 stays
                // 6.0, so a built object never has a threshold below 1.0.
                this.threshold = Math.max(1.0f, threshold);
                return this;
            }

            /**
             * Sets the amount of time in seconds before the specified offset to include in the
             * video, value is clamped to {@value 5} at minimum.
             *
             * @param pastDuration the amount of time in seconds before the specified offset to
             *                     include in the video
             * @return a Builder for a {@link HarshAcceleration} object
             */
            @Override
            public Builder setPastDuration(float pastDuration) {
                // Only a lower bound of 5 is applied. For example, 2 becomes 5 and 8 stays 8.
                return super.setPastDuration(Math.max(5.0f, pastDuration));
            }

            /**
             * Sets the amount of time to capture after the specified offset. This is useful for
             * shorten or forgoing unimportant details in favor of reducing data. Value is clamped
             * to {@value 2} at minimum.
             *
             * @param futureDuration the amount of time in seconds to record after the event.
             * @return a Builder for a {@link HarshAcceleration} object
             */
            @Override
            public Builder setFutureDuration(float futureDuration) {
                // Only a lower bound of 2 is applied. For example, 0.5 becomes 2 and 4 stays 4.
                return super.setFutureDuration(Math.max(2.0f, futureDuration));
            }

            @Override
            public abstract HarshAcceleration build();
        }
    }

    /**
     * A violation type controlling the behavior of hard braking detection.
     *
     * @see EventViolationConfig
     * @see ViolationConfiguration
     */
    public static class HardBraking extends ViolationConfiguration {
        @PositiveOrZero
        private float threshold = 4.5f;

        @JsonCreator
        HardBraking() { }

        @JsonIgnore
        HardBraking(Builder builder) {
            super(builder);
            this.threshold = builder.threshold;
        }

        /**
         * Returns the amount of force applied to the accelerometer before initiating hard
         * braking detection.
         *
         * @return the amount of force applied to the accelerometer before initiating hard
         * braking detection.
         */
        public float getThreshold() {
            return this.threshold;
        }

        @Override
        ObjectNode toJson() {
            ObjectNode root = super.toJson();
            root.put("threshold", getThreshold());
            return root;
        }

        /**
         * Returns {@code true} if this object is the same as the {@link Object} provided,
         * {@code false} otherwise.
         *
         * @param o  Object to compare against
         * @return {@code true} if this object is the same as the {@link Object} provided,
         * {@code false} otherwise.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof HardBraking)) return false;
            if(!super.equals(o)) return false;
            HardBraking hardBraking = (HardBraking) o;
            // Float.compare is used rather than == so that equals agrees with the boxed-Float hash
            // in hashCode on NaN and on 0.0f versus -0.0f.
            return Float.compare(hardBraking.getThreshold(), this.getThreshold()) == 0;
        }

        /**
         * Returns the hash code for this hard braking violation configuration.
         *
         * @return the hash code for this violation configuration.
         */
        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), this.getThreshold());
        }

        /**
         * Returns a new builder for a hard braking violation configuration.
         *
         * @return a new builder for a {@link HardBraking} object.
         */
        public static Builder builder() {
            // Each call returns a new builder whose final build() creates a new HardBraking from
            // the builder's current state.
            return new Builder() {
                @Override
                public final HardBraking build() {
                    return new HardBraking(this);
                }
            };
        }

        /**
         * A class to construct a {@link HardBraking} object with the specified arguments.
         * <p>
         *
         * A hard braking configuration has a minimum past duration of {@value 5} and a minimum
         * future duration of {@value 2}.
         *
         * @see ViolationConfiguration
         * @see ViolationConfiguration.Builder
         */
        public abstract static class Builder extends ViolationConfiguration.Builder<
                HardBraking, Builder> {
            private float threshold = 4.5f;

            /**
             * Sets the minimum amount of g-force applied to the accelerometer which will cause
             * an event to occur, must be {@code >= 1.0}.
             *
             * @param threshold the amount of force to be applied before initiating hard braking
             *                  detection.
             * @return a Builder for a {@link HardBraking} object
             */
            public Builder setThreshold(float threshold) {
                // Only a lower bound of 1.0 is applied. For example, 0.5 becomes 1.0 and 6.0 stays
                // 6.0.
                this.threshold = Math.max(1.0f, threshold);
                return this;
            }

            /**
             * Sets the amount of time in seconds before the specified offset to include in the
             * video, value is clamped to {@value 5} at minimum.
             *
             * @param pastDuration the amount of time in seconds before the specified offset to
             *                     include in the video
             * @return a Builder for a {@link HardBraking} object
             */
            @Override
            public Builder setPastDuration(float pastDuration) {
                // Only a lower bound of 5 is applied. For example, 2 becomes 5 and 8 stays 8.
                return super.setPastDuration(Math.max(5.0f, pastDuration));
            }

            /**
             * Sets the amount of time to capture after the specified offset. This is useful for
             * shorten or forgoing unimportant details in favor of reducing data. Value is clamped
             * to {@value 2} at minimum.
             *
             * @param futureDuration the amount of time in seconds to record after the event.
             * @return a Builder for a {@link HardBraking} object
             */
            @Override
            public Builder setFutureDuration(float futureDuration) {
                // Only a lower bound of 2 is applied. For example, 0.5 becomes 2 and 4 stays 4.
                return super.setFutureDuration(Math.max(2.0f, futureDuration));
            }

            @Override
            public abstract HardBraking build();
        }
    }

    /**
     * A violation type controlling the behavior of anomaly detection.
     *
     * @see EventViolationConfig
     * @see ViolationConfiguration
     */
    public static class Anomaly extends ViolationConfiguration {
        /**
         * Anomaly adds no fields, so the inherited equals, hashCode and toJson cover all of its
         * state.
         */
        @JsonCreator
        Anomaly() { }

        @JsonIgnore
        Anomaly(Builder builder) {
            super(builder);
        }

        /**
         * Returns a new builder for an anomaly detection violation configuration.
         *
         * @return a new builder for a {@link Anomaly} object.
         */
        public static Builder builder() {
            return new Builder() {
                @Override
                public final Anomaly build() {
                    return new Anomaly(this);
                }
            };
        }

        /**
         * A class to construct a {@link Anomaly} object with the specified arguments.
         * <p>
         *
         * An anomaly detection configuration has a minimum past duration of {@value 5} and a
         * minimum future duration of {@value 2}.
         *
         * @see ViolationConfiguration
         * @see ViolationConfiguration.Builder
         */
        public abstract static class Builder extends ViolationConfiguration.Builder<
                Anomaly, Builder> {
            /**
             * Sets the amount of time in seconds before the specified offset to include in the
             * video, value is clamped to {@value 5} at minimum.
             *
             * @param pastDuration the amount of time in seconds before the specified offset to
             *                     include in the video
             * @return a Builder for a {@link Anomaly} object
             */
            @Override
            public Builder setPastDuration(float pastDuration) {
                return super.setPastDuration(Math.max(5.0f, pastDuration));
            }

            /**
             * Sets the amount of time to capture after the specified offset. This is useful for
             * shorten or forgoing unimportant details in favor of reducing data. Value is clamped
             * to {@value 2} at minimum.
             *
             * @param futureDuration the amount of time in seconds to record after the event.
             * @return a Builder for a {@link Anomaly} object
             */
            @Override
            public Builder setFutureDuration(float futureDuration) {
                return super.setFutureDuration(Math.max(2.0f, futureDuration));
            }

            @Override
            public abstract Anomaly build();
        }
    }

    /**
     * A violation type controlling the behavior of lane departure detection.
     *
     * @see EventViolationConfig
     * @see ViolationConfiguration
     */
    public static class LaneDeparture extends ViolationConfiguration {
        /**
         * LaneDeparture adds no fields, so the inherited equals, hashCode and toJson cover all of
         * its state.
         */
        @JsonCreator
        LaneDeparture() { }

        @JsonIgnore
        LaneDeparture(Builder builder) {
            super(builder);
        }

        /**
         * Returns a new builder for a lane departure violation configuration.
         *
         * @return a new builder for a {@link LaneDeparture} object.
         */
        public static Builder builder() {
            return new Builder() {
                @Override
                public final LaneDeparture build() {
                    return new LaneDeparture(this);
                }
            };
        }

        /**
         * A class to construct a {@link LaneDeparture} object with the specified arguments.
         * <p>
         *
         * A lane departure configuration has a minimum past duration of {@value 3} and a minimum
         * future duration of {@value 3}.
         *
         * @see ViolationConfiguration
         * @see ViolationConfiguration.Builder
         */
        public abstract static class Builder extends ViolationConfiguration.Builder<
                LaneDeparture, Builder> {
            /**
             * Sets the amount of time in seconds before the specified offset to include in the
             * video, value is clamped to {@value 3} at minimum.
             *
             * @param pastDuration the amount of time in seconds before the specified offset to
             *                     include in the video
             * @return a Builder for a {@link LaneDeparture} object
             */
            @Override
            public Builder setPastDuration(float pastDuration) {
                // The lower bound here is 3, not the 5 used by most other types. For example, 1
                // becomes 3 and 6 stays 6.
                return super.setPastDuration(Math.max(3.0f, pastDuration));
            }

            /**
             * Sets the amount of time to capture after the specified offset. This is useful for
             * shorten or forgoing unimportant details in favor of reducing data. Value is clamped
             * to {@value 3} at minimum.
             *
             * @param futureDuration the amount of time in seconds to record after the event.
             * @return a Builder for a {@link LaneDeparture} object
             */
            @Override
            public Builder setFutureDuration(float futureDuration) {
                // The lower bound here is 3, not the 2 used by most other types. For example, 1
                // becomes 3 and 5 stays 5.
                return super.setFutureDuration(Math.max(3.0f, futureDuration));
            }

            @Override
            public abstract LaneDeparture build();
        }
    }

    /**
     * A violation type controlling the behavior of lane drift detection.
     *
     * @see EventViolationConfig
     * @see ViolationConfiguration
     */
    public static class LaneDrift extends ViolationConfiguration {
        /**
         * LaneDrift adds no fields, so the inherited equals, hashCode and toJson cover all of its
         * state.
         */
        @JsonCreator
        LaneDrift() { }

        @JsonIgnore
        LaneDrift(Builder builder) {
            super(builder);
        }

        /**
         * Returns a new builder for a lane drift detection violation configuration.
         *
         * @return a new builder for a {@link LaneDrift} object.
         */
        public static Builder builder() {
            return new Builder() {
                @Override
                public final LaneDrift build() {
                    return new LaneDrift(this);
                }
            };
        }

        /**
         * A class to construct a {@link LaneDrift} object with the specified arguments.
         * <p>
         *
         * A lane drift configuration has a minimum past duration of {@value 5} and a minimum
         * future duration of {@value 2}.
         *
         * @see ViolationConfiguration
         * @see ViolationConfiguration.Builder
         */
        public abstract static class Builder extends ViolationConfiguration.Builder<
                LaneDrift, Builder> {
            /**
             * Sets the amount of time in seconds before the specified offset to include in the
             * video, value is clamped to {@value 5} at minimum.
             *
             * @param pastDuration the amount of time in seconds before the specified offset to
             *                     include in the video
             * @return a Builder for a {@link LaneDrift} object
             */
            @Override
            public Builder setPastDuration(float pastDuration) {
                return super.setPastDuration(Math.max(5.0f, pastDuration));
            }

            /**
             * Sets the amount of time to capture after the specified offset. This is useful for
             * shorten or forgoing unimportant details in favor of reducing data. Value is clamped
             * to {@value 2} at minimum.
             *
             * @param futureDuration the amount of time in seconds to record after the event.
             * @return a Builder for a {@link LaneDrift} object
             */
            @Override
            public Builder setFutureDuration(float futureDuration) {
                return super.setFutureDuration(Math.max(2.0f, futureDuration));
            }

            @Override
            public abstract LaneDrift build();
        }
    }

    /**
     * A violation type controlling the behavior of cornering detection.
     *
     * @see EventViolationConfig
     * @see ViolationConfiguration
     */
    public static class Cornering extends ViolationConfiguration {
        @PositiveOrZero
        private float threshold = 4.5f;

        @JsonCreator
        Cornering() { }

        @JsonIgnore
        Cornering(Builder builder) {
            super(builder);
            this.threshold = builder.threshold;
        }

        /**
         * Returns the amount of force applied to the accelerometer before initiating
         * cornering detection.
         *
         * @return the amount of force applied to the accelerometer before initiating
         * cornering detection.
         */
        public float getThreshold() {
            return this.threshold;
        }

        /**
         * Returns {@code true} if this object is the same as the {@link Object} provided,
         * {@code false} otherwise.
         *
         * @param o  Object to compare against
         * @return {@code true} if this object is the same as the {@link Object} provided,
         * {@code false} otherwise.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Cornering)) return false;
            if(!super.equals(o)) return false;
            Cornering cornering = (Cornering) o;
            // Float.compare is used rather than == so that equals agrees with the boxed-Float hash
            // in hashCode on NaN and on 0.0f versus -0.0f.
            return Float.compare(cornering.getThreshold(), this.getThreshold()) == 0;
        }

        /**
         * Returns the hash code for this cornering violation configuration.
         *
         * @return the hash code for this violation configuration.
         */
        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), this.getThreshold());
        }

        @Override
        ObjectNode toJson() {
            ObjectNode root = super.toJson();
            root.put("threshold", getThreshold());
            return root;
        }

        /**
         * Returns a new builder for a cornering detection violation configuration.
         *
         * @return a new builder for a {@link Cornering} object.
         */
        public static Builder builder() {
            return new Builder() {
                @Override
                public final Cornering build() {
                    return new Cornering(this);
                }
            };
        }

        /**
         * A class to construct a {@link Cornering} object with the specified arguments.
         * <p>
         *
         * A cornering configuration has a minimum past duration of {@value 5} and a minimum
         * future duration of {@value 2}.
         *
         * @see ViolationConfiguration
         * @see ViolationConfiguration.Builder
         */
        public abstract static class Builder extends ViolationConfiguration.Builder<
                Cornering, Builder> {
            private float threshold = 4.5f;

            /**
             * Sets the minimum amount of g-force applied to the accelorometer which will cause
             * an event to occur, must be {@code >= 1.0}.
             *
             * @param threshold the amount of force to be applied before initiating cornering
             *                  detection.
             * @return a Builder for a {@link Cornering} object
             */
            public Builder setThreshold(float threshold) {
                // Only a lower bound of 1.0 is applied. For example, 0.5 becomes 1.0 and 6.0 stays
                // 6.0.
                this.threshold = Math.max(1.0f, threshold);
                return this;
            }

            /**
             * Sets the amount of time in seconds before the specified offset to include in the
             * video, value is clamped to {@value 5} at minimum.
             *
             * @param pastDuration the amount of time in seconds before the specified offset to
             *                     include in the video
             * @return a Builder for a {@link Cornering} object
             */
            @Override
            public Builder setPastDuration(float pastDuration) {
                return super.setPastDuration(Math.max(5.0f, pastDuration));
            }

            /**
             * Sets the amount of time to capture after the specified offset. This is useful for
             * shorten or forgoing unimportant details in favor of reducing data. Value is clamped
             * to {@value 2} at minimum.
             *
             * @param futureDuration the amount of time in seconds to record after the event.
             * @return a Builder for a {@link Cornering} object
             */
            @Override
            public Builder setFutureDuration(float futureDuration) {
                return super.setFutureDuration(Math.max(2.0f, futureDuration));
            }

            @Override
            public abstract Cornering build();
        }
    }

    /**
     * A violation type controlling the behavior of speeding detection.
     *
     * @see EventViolationConfig
     * @see ViolationConfiguration
     */
    public static class Speeding extends ViolationConfiguration {
        @PositiveOrZero
        private float speedAllowance = 5.0f;
        private boolean captureImageInsteadOfVideo = false;
        private boolean ignoreSchoolZoneSpeeding = true;
        @PositiveOrZero
        private int minimumPostedSpeedEnforced = 0;

        @JsonCreator
        Speeding() { }

        @JsonIgnore
        Speeding(Builder builder) {
            super(builder);
            this.speedAllowance = builder.speedAllowance;
            this.captureImageInsteadOfVideo = builder.captureImageInsteadOfVideo;
            this.ignoreSchoolZoneSpeeding = builder.ignoreSchoolZoneSpeeding;
            // All four values are primitives copied from the builder at construction. Later setter
            // calls on the builder do not reach an object that has already been built.
            this.minimumPostedSpeedEnforced = builder.minimumPostedSpeedEnforced;
        }

        /**
         * Returns the amount of speed above the posted speed limit which is allowed before
         * notifying the user of speeding.
         *
         * @return the amount of speed above the posted speed limit which is allowed before
         * notifying the user of speeding.
         */
        public float getSpeedAllowance() {
            return this.speedAllowance;
        }

        /**
         * Returns {@code true} if only a picture should be taken, {@code false} otherwise.
         *
         * @return {@code true} if only a picture should be taken, {@code false} otherwise.
         */
        public boolean isCaptureImageInsteadOfVideo() {
            return this.captureImageInsteadOfVideo;
        }

        /**
         * Returns {@code true} if speeding in school zones should be ignored.
         *
         * @return {@code true} if speeding in school zones should be ignored.
         */
        public boolean isIgnoreSchoolZoneSpeeding() {
            return this.ignoreSchoolZoneSpeeding;
        }

        /**
         * Returns the minimum posted speed at which speeding is enforced.
         *
         * @return the minimum posted speed at which speeding is enforced.
         */
        public int getMinimumPostedSpeedEnforced() {
            return this.minimumPostedSpeedEnforced;
        }

        /**
         * Returns pre-incident duration to use for speeding violations. This value is set to a
         * constant of {@value 9} seconds.
         *
         * @return pre-incident duration to use for speeding violations.
         */
        @Override
        public int getPastDuration() {
            // Returns 9 whatever past duration the base class holds, including for an object read
            // from JSON with another value. For speeding, callers therefore never see a past
            // duration other than 9.
            return 9;
        }

        @Override
        ObjectNode toJson() {
            ObjectNode root = super.toJson();
            // The allowance is written under the key "threshold", the same key the acceleration,
            // braking and cornering types use for a g-force. A reader of the JSON has to know the
            // event type to read this number as a speed allowance.
            root.put("threshold", getSpeedAllowance());
            return root;
        }

        /**
         * Returns {@code true} if this object is the same as the {@link Object} provided,
         * {@code false} otherwise.
         *
         * @param o  Object to compare against
         * @return {@code true} if this object is the same as the {@link Object} provided,
         * {@code false} otherwise.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Speeding)) return false;
            if(!super.equals(o)) return false;
            Speeding speeding = (Speeding) o;
            // The float allowance goes through Float.compare to stay consistent with its boxed
            // hash. The booleans and the int are compared with ==. Every field compared here also
            // has to appear in hashCode.
            return Float.compare(speeding.getSpeedAllowance(), this.getSpeedAllowance()) == 0
                    && isCaptureImageInsteadOfVideo() == speeding.isCaptureImageInsteadOfVideo()
                    && isIgnoreSchoolZoneSpeeding() == speeding.isIgnoreSchoolZoneSpeeding()
                    && getMinimumPostedSpeedEnforced() == speeding.getMinimumPostedSpeedEnforced();
        }

        /**
         * Returns the hash code for this speeding violation configuration.
         *
         * @return the hash code for this violation configuration.
         */
        @Override
        public int hashCode() {
            // Hashes exactly the four fields that equals compares, together with the parent's
            // hash, so equal objects always produce equal hashes.
            return Objects.hash(super.hashCode(), this.getSpeedAllowance(),
                    this.isCaptureImageInsteadOfVideo(), this.isIgnoreSchoolZoneSpeeding(),
                    this.getMinimumPostedSpeedEnforced());
        }

        /**
         * Returns a new builder for a speeding detection violation configuration.
         *
         * @return a new builder for a {@link Speeding} object.
         */
        public static Builder builder() {
            return new Builder() {
                @Override
                public final Speeding build() {
                    return new Speeding(this);
                }
            };
        }

        /**
         * A class to construct a {@link Speeding} object with the specified arguments.
         * <p>
         *
         * A speeding configuration has a fixed past duration of {@value 9} and a minimum future
         * duration of {@value 1}.
         *
         * @see ViolationConfiguration
         * @see ViolationConfiguration.Builder
         */
        public abstract static class Builder extends ViolationConfiguration.Builder<
                Speeding, Builder> {
            private float speedAllowance = 5.0f;
            private boolean captureImageInsteadOfVideo = false;
            private boolean ignoreSchoolZoneSpeeding = true;
            private int minimumPostedSpeedEnforced = 0;

            /**
             * Sets the amount to exceed the posted speed sign in which the driver will be notified
             * of the speeding, must be {@code >= 0}. This is bounded by {@value 40}.
             *
             * @param speedAllowance the amount to exceed the posted speed sign in which the driver
             *                          will be notified of the speeding
             * @return a Builder for a {@link Speeding} object
             */
            public Builder setSpeedAllowance(float speedAllowance) {
                // Clamped to the range 0 to 40, with 40 promoted to float. For example, -3 becomes
                // 0, 12.5 stays 12.5 and 55 becomes 40.
                this.speedAllowance = Math.min(40, Math.max(0.0f, speedAllowance));
                return this;
            }

            /**
             * Sets {@code true} if only an image should be taken of the incident.
             *
             * @param captureImageInsteadOfVideo {@code true} if only a picture should be taken,
             *                                   {@code false} otherwise
             * @return a Builder for a {@link Speeding} object
             */
            public Builder setCaptureImageInsteadOfVideo(boolean captureImageInsteadOfVideo) {
                this.captureImageInsteadOfVideo = captureImageInsteadOfVideo;
                return this;
            }

            /**
             * Sets whether speeding in school zones should be ignored.
             *
             * @param ignoreSchoolZoneSpeeding {@code true} if speeding in school zones should be
             *                                 ignored
             * @return a Builder for a {@link Speeding} object
             */
            public Builder setIgnoreSchoolZoneSpeeding(boolean ignoreSchoolZoneSpeeding) {
                this.ignoreSchoolZoneSpeeding = ignoreSchoolZoneSpeeding;
                return this;
            }

            /**
             * Sets the minimum posted speed at which speeding is enforced.
             *
             * @param minimumPostedSpeedEnforced the minimum posted speed at which speeding is
             *                                   enforced
             * @return a Builder for a {@link Speeding} object
             */
            public Builder setMinimumPostedSpeedEnforced(int minimumPostedSpeedEnforced) {
                // Stored as given, so a negative value is kept as is.
                this.minimumPostedSpeedEnforced = minimumPostedSpeedEnforced;
                return this;
            }

            /**
             * Sets the amount of time in seconds before the specified offset to include in the
             * video, value is clamped to a hard-coded {@value 9} second delay.
             *
             * @param pastDuration the amount of time in seconds before the specified offset to
             *                     include in the video
             * @return a Builder for a {@link Speeding} object
             */
            @Override
            public Builder setPastDuration(float pastDuration) {
                // The argument is discarded and 9 is always passed on, so setPastDuration(2) and
                // setPastDuration(30) both store 9. This keeps the stored value in step with
                // getPastDuration, which returns 9 no matter what is stored.
                return super.setPastDuration(9.0f);
            }

            /**
             * Sets the amount of time to capture after the specified offset. This is useful for
             * shorten or forgoing unimportant details in favor of reducing data. Value is clamped
             * to {@value 1} at minimum.
             *
             * @param futureDuration the amount of time in seconds to record after the event.
             * @return a Builder for a {@link Speeding} object
             */
            @Override
            public Builder setFutureDuration(float futureDuration) {
                // Only a lower bound of 1 is applied, which is lower than the 2 used by most
                // types. For example, 0 becomes 1 and 3 stays 3.
                return super.setFutureDuration(Math.max(1.0f, futureDuration));
            }

            @Override
            public abstract Speeding build();
        }
    }

    /**
     * A violation type controlling the behavior of stop sign detection.
     *
     * @see EventViolationConfig
     * @see ViolationConfiguration
     */
    public static class StopSign extends ViolationConfiguration {
        @PositiveOrZero
        private float allowedMaximumSpeed = 5.0f;

        @JsonCreator
        StopSign() { }

        @JsonIgnore
        StopSign(Builder builder) {
            super(builder);
            this.allowedMaximumSpeed = builder.allowedMaximumSpeed;
        }

        /**
         * Returns the maximum speed allowed when passing a stop sign.
         *
         * @return the maximum speed allowed when passing a stop sign.
         */
        public float getAllowedMaximumSpeed() {
            return this.allowedMaximumSpeed;
        }

        /**
         * Returns pre-incident duration to use for stop sign violations. This value is set to a
         * constant of {@value 9} seconds.
         *
         * @return pre-incident duration to use for stop sign violations.
         */
        @Override
        public int getPastDuration() {
            // Returns 9 whatever past duration the base class holds, including for an object read
            // from JSON with another value, so stop sign violations always report 9.
            return 9;
        }

        @Override
        ObjectNode toJson() {
            ObjectNode root = super.toJson();
            // The allowed maximum speed is written under the shared key "threshold", so its
            // meaning depends on the event type rather than on the key.
            root.put("threshold", this.getAllowedMaximumSpeed());
            return root;
        }

        /**
         * Returns {@code true} if this object is the same as the {@link Object} provided,
         * {@code false} otherwise.
         *
         * @param o  Object to compare against
         * @return {@code true} if this object is the same as the {@link Object} provided,
         * {@code false} otherwise.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof StopSign)) return false;
            if(!super.equals(o)) return false;
            StopSign stopSign = (StopSign) o;
            // Float.compare is used rather than == so that equals agrees with the boxed-Float hash
            // in hashCode.
            return Float.compare(stopSign.getAllowedMaximumSpeed(), this.getAllowedMaximumSpeed()
            ) == 0;
        }

        /**
         * Returns the hash code for this stop sign violation configuration.
         *
         * @return the hash code for this violation configuration.
         */
        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), this.getAllowedMaximumSpeed());
        }

        /**
         * Returns a new builder for a stop sign detection violation configuration.
         *
         * @return a new builder for a {@link StopSign} object.
         */
        public static Builder builder() {
            return new Builder() {
                @Override
                public final StopSign build() {
                    return new StopSign(this);
                }
            };
        }

        /**
         * A class to construct a {@link StopSign} object with the specified arguments.
         * <p>
         *
         * A stop sign configuration has a fixed past duration of {@value 9} and a minimum future
         * duration of {@value 1}.
         *
         * @see ViolationConfiguration
         * @see ViolationConfiguration.Builder
         */
        public abstract static class Builder extends ViolationConfiguration.Builder<
                StopSign, Builder> {
            private float allowedMaximumSpeed = 5.0f;

            /**
             * Sets the maximum speed allowed when passing a stop sign, must be
             * {@code >= 0.5}. This is bounded by {@value 20.0}.
             *
             * @param allowedMaximumSpeed the maximum speed allowed when passing a stop sign
             * @return a Builder for a {@link StopSign} object
             */
            public Builder setAllowedMaximumSpeed(float allowedMaximumSpeed) {
                // Clamped to the range 0.5 to 20.0. For example, 0 becomes 0.5, 7.5 stays 7.5 and
                // 25 becomes 20.0.
                this.allowedMaximumSpeed = Math.min(20.0f, Math.max(0.5f, allowedMaximumSpeed));
                return this;
            }

            /**
             * Sets the amount of time in seconds before the specified offset to include in the
             * video, value is clamped to a hard-coded {@value 9} second delay.
             *
             * @param pastDuration the amount of time in seconds before the specified offset to
             *                     include in the video
             * @return a Builder for a {@link StopSign} object
             */
            @Override
            public Builder setPastDuration(float pastDuration) {
                // The argument is discarded and 9 is always passed on, so any input, for example 3
                // or 20, stores 9. This matches getPastDuration, which returns 9 regardless of the
                // stored value.
                return super.setPastDuration(9.0f);
            }

            /**
             * Sets the amount of time to capture after the specified offset. This is useful for
             * shorten or forgoing unimportant details in favor of reducing data. Value is clamped
             * to {@value 1} at minimum.
             *
             * @param futureDuration the amount of time in seconds to record after the event.
             * @return a Builder for a {@link StopSign} object
             */
            @Override
            public Builder setFutureDuration(float futureDuration) {
                // Only a lower bound of 1 is applied. For example, 0 becomes 1 and 3 stays 3.
                return super.setFutureDuration(Math.max(1.0f, futureDuration));
            }

            @Override
            public abstract StopSign build();
        }
    }

    /**
     * A violation type controlling the behavior of tail gating warning detection.
     *
     * @see EventViolationConfig
     * @see ViolationConfiguration
     */
    public static class TailGating extends ViolationConfiguration {
        @PositiveOrZero
        private float sensitivity = 1.0f;
        private boolean captureImageForTailGatingWarning = true;

        @JsonCreator
        TailGating() { }

        @JsonIgnore
        TailGating(Builder builder) {
            super(builder);
            this.sensitivity = builder.sensitivity;
            this.captureImageForTailGatingWarning = builder.captureImageForTailGatingWarning;
        }

        /**
         * Returns how sensitive the tail-gating detection should be, adjusting the threshold
         * before a warning is emitted.
         *
         * @return how sensitive the tail-gating detection should be, adjusting the threshold
         * before a warning is emitted.
         */
        public float getSensitivity() {
            return this.sensitivity;
        }

        /**
         * Returns {@code true} if an image should be captured for a tail gating warning,
         * {@code false} otherwise.
         *
         * @return {@code true} if an image should be captured for a tail gating warning,
         * {@code false} otherwise.
         */
        public boolean isCaptureImageForTailGatingWarning() {
            return this.captureImageForTailGatingWarning;
        }

        @Override
        ObjectNode toJson() {
            ObjectNode root = super.toJson();
            // The sensitivity, a value from 1.0 to 4.0 when set through the builder, is written
            // under the shared key "threshold".
            root.put("threshold", this.getSensitivity());
            return root;
        }


        /**
         * Returns {@code true} if this object is the same as the {@link Object} provided,
         * {@code false} otherwise.
         *
         * @param o  Object to compare against
         * @return {@code true} if this object is the same as the {@link Object} provided,
         * {@code false} otherwise.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof TailGating)) return false;
            if(!super.equals(o)) return false;
            TailGating that = (TailGating) o;
            // The float sensitivity goes through Float.compare to stay consistent with its boxed
            // hash, and the boolean is compared with ==.
            return Float.compare(that.getSensitivity(), this.getSensitivity()) == 0
                    && isCaptureImageForTailGatingWarning() == that
                    .isCaptureImageForTailGatingWarning();
        }

        /**
         * Returns the hash code for this tail gating violation configuration.
         *
         * @return the hash code for this violation configuration.
         */
        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), this.getSensitivity(),
                    this.isCaptureImageForTailGatingWarning());
        }

        /**
         * Returns a new builder for a tail gating detection violation configuration.
         *
         * @return a new builder for a {@link TailGating} object.
         */
        public static Builder builder() {
            return new Builder() {
                @Override
                public final TailGating build() {
                    return new TailGating(this);
                }
            };
        }

        /**
         * A class to construct a {@link TailGating} object with the specified arguments.
         * <p>
         *
         * A tail gating configuration has a minimum past duration of {@value 5} and a minimum
         * future duration of {@value 2}.
         *
         * @see ViolationConfiguration
         * @see ViolationConfiguration.Builder
         */
        public abstract static class Builder extends ViolationConfiguration.Builder<
                TailGating, Builder> {
            private float sensitivity = 1.0f;
            private boolean captureImageForTailGatingWarning = true;

            /**
             * Sets the sensitivity of the tail gating detection, must be {@code >= 1.0}. This is
             * bounded by {@value 4.0}.
             *
             * @param sensitivity the sensitivity of the tail gating detection
             * @return a Builder for a {@link TailGating} object
             */
            public Builder setSensitivity(float sensitivity) {
                // Clamped to the range 1.0 to 4.0. For example, 0.2 becomes 1.0, 2.5 stays 2.5 and
                // 6 becomes 4.0. The default of 1.0 sits at the lower bound.
                this.sensitivity = Math.min(4.0f, Math.max(1.0f, sensitivity));
                return this;
            }

            /**
             * Sets {@code true} if an image should be captured for a tail gating warning.
             *
             * @param captureImageForTailGatingWarning {@code true} if an image should be
             *                                         captured, {@code false} otherwise
             * @return a Builder for a {@link TailGating} object
             */
            public Builder setCaptureImageForTailGatingWarning(
                    boolean captureImageForTailGatingWarning) {
                this.captureImageForTailGatingWarning = captureImageForTailGatingWarning;
                return this;
            }

            /**
             * Sets the amount of time in seconds before the specified offset to include in the
             * video, value is clamped to {@value 5} at minimum.
             *
             * @param pastDuration the amount of time in seconds before the specified offset to
             *                     include in the video
             * @return a Builder for a {@link TailGating} object
             */
            @Override
            public Builder setPastDuration(float pastDuration) {
                // Only a lower bound of 5 is applied. For example, 2 becomes 5 and 8 stays 8.
                return super.setPastDuration(Math.max(5.0f, pastDuration));
            }

            /**
             * Sets the amount of time to capture after the specified offset. This is useful for
             * shorten or forgoing unimportant details in favor of reducing data. Value is clamped
             * to {@value 2} at minimum.
             *
             * @param futureDuration the amount of time in seconds to record after the event.
             * @return a Builder for a {@link TailGating} object
             */
            @Override
            public Builder setFutureDuration(float futureDuration) {
                return super.setFutureDuration(Math.max(2.0f, futureDuration));
            }

            @Override
            public abstract TailGating build();
        }
    }

    /**
     * A violation type controlling the behavior of upper speed limit detection.
     *
     * @see EventViolationConfig
     * @see ViolationConfiguration
     */
    public static class UpperSpeedLimit extends ViolationConfiguration {
        @PositiveOrZero
        private int speedLimit = 75;
        private boolean captureImageInsteadOfVideo = false;

        @JsonCreator
        UpperSpeedLimit() { }

        @JsonIgnore
        UpperSpeedLimit(Builder builder) {
            super(builder);
            // Both values are primitives copied at construction, so later builder calls do not
            // affect this object.
            this.speedLimit = builder.speedLimit;
            this.captureImageInsteadOfVideo = builder.captureImageInsteadOfVideo;
        }

        /**
         * Returns the speed above which the user is notified of the upper limit being
         * surpassed.
         *
         * @return the speed above which the user is notified of the upper limit being
         * surpassed.
         */
        public int getSpeedLimit() {
            return this.speedLimit;
        }

        /**
         * Returns {@code true} if only a picture should be taken, {@code false} otherwise.
         *
         * @return {@code true} if only a picture should be taken, {@code false} otherwise.
         */
        public boolean isCaptureImageInsteadOfVideo() {
            return this.captureImageInsteadOfVideo;
        }

        @Override
        ObjectNode toJson() {
            ObjectNode root = super.toJson();
            // The speed limit is an int, so it is written as an integer node, for example 75
            // rather than 75.0. The other types write float values under this same key.
            root.put("threshold", this.getSpeedLimit());
            return root;
        }

        /**
         * Returns {@code true} if this object is the same as the {@link Object} provided,
         * {@code false} otherwise.
         *
         * @param o  Object to compare against
         * @return {@code true} if this object is the same as the {@link Object} provided,
         * {@code false} otherwise.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof UpperSpeedLimit)) return false;
            if(!super.equals(o)) return false;
            UpperSpeedLimit that = (UpperSpeedLimit) o;
            // Both fields are primitives compared with ==. Any field added to this comparison must
            // also be added to hashCode.
            return getSpeedLimit() == that.getSpeedLimit()
                    && isCaptureImageInsteadOfVideo() == that.isCaptureImageInsteadOfVideo();
        }

        /**
         * Returns the hash code for this upper speed limit violation configuration.
         *
         * @return the hash code for this violation configuration.
         */
        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), this.getSpeedLimit(),
                    this.isCaptureImageInsteadOfVideo());
        }

        /**
         * Returns a new builder for an upper speed limit detection violation configuration.
         *
         * @return a new builder for a {@link UpperSpeedLimit} object.
         */
        public static Builder builder() {
            return new Builder() {
                @Override
                public final UpperSpeedLimit build() {
                    return new UpperSpeedLimit(this);
                }
            };
        }

        /**
         * A class to construct a {@link UpperSpeedLimit} object with the specified arguments.
         * <p>
         *
         * An upper speed limit configuration has a minimum past duration of {@value 5} and a
         * minimum future duration of {@value 2}.
         *
         * @see ViolationConfiguration
         * @see ViolationConfiguration.Builder
         */
        public abstract static class Builder extends ViolationConfiguration.Builder<
                UpperSpeedLimit, Builder> {
            private int speedLimit = 75;
            private boolean captureImageInsteadOfVideo = false;

            /**
             * Sets the speed limit above which the user is notified of the speeding, must be
             * {@code >= 5}.
             *
             * @param allowedMaximumSpeed the speed above which the user is notified of the
             *                            speeding
             * @return a Builder for a {@link UpperSpeedLimit} object
             */
            public Builder setSpeedLimit(int allowedMaximumSpeed) {
                // Only a lower bound of 5 is applied, with no upper bound. For example, 3 becomes
                // 5 and 120 stays 120.
                this.speedLimit = Math.max(5, allowedMaximumSpeed);
                return this;
            }

            /**
             * Sets {@code true} if only an image should be taken of the incident.
             *
             * @param captureImageInsteadOfVideo {@code true} if only a picture should be taken,
             *                                   {@code false} otherwise
             * @return a Builder for a {@link UpperSpeedLimit} object
             */
            public Builder setCaptureImageInsteadOfVideo(boolean captureImageInsteadOfVideo) {
                this.captureImageInsteadOfVideo = captureImageInsteadOfVideo;
                return this;
            }

            /**
             * Sets the amount of time in seconds before the specified offset to include in the
             * video, value is clamped to {@value 5} at minimum.
             *
             * @param pastDuration the amount of time in seconds before the specified offset to
             *                     include in the video
             * @return a Builder for a {@link UpperSpeedLimit} object
             */
            @Override
            public Builder setPastDuration(float pastDuration) {
                // Only a lower bound of 5 is applied. For example, 2 becomes 5 and 8 stays 8.
                return super.setPastDuration(Math.max(5.0f, pastDuration));
            }

            /**
             * Sets the amount of time to capture after the specified offset. This is useful for
             * shorten or forgoing unimportant details in favor of reducing data. Value is clamped
             * to {@value 2} at minimum.
             *
             * @param futureDuration the amount of time in seconds to record after the event.
             * @return a Builder for a {@link UpperSpeedLimit} object
             */
            @Override
            public Builder setFutureDuration(float futureDuration) {
                return super.setFutureDuration(Math.max(2.0f, futureDuration));
            }

            @Override
            public abstract UpperSpeedLimit build();
        }
    }

    /**
     * A violation type controlling the behavior of distracted driving detection.
     *
     * @see EventViolationConfig
     * @see ViolationConfiguration
     */
    public static class DistractedDriving extends ViolationConfiguration {
        /**
         * DistractedDriving adds no fields. Its only change is the fixed picture-in-picture type,
         * so the inherited equals and hashCode cover all of its state.
         */
        @JsonCreator
        DistractedDriving() { }

        @JsonIgnore
        DistractedDriving(Builder builder) {
            super(builder);
        }

        /**
         * Returns a new builder for a distracted driving detection violation configuration.
         *
         * @return a new builder for a {@link DistractedDriving} object.
         */
        public static Builder builder() {
            return new Builder() {
                @Override
                public final DistractedDriving build() {
                    return new DistractedDriving(this);
                }
            };
        }

        /**
         * Returns the picture-in-picture type used for distracted driving violations, which is
         * always the driver view.
         *
         * @return the picture-in-picture type used for distracted driving violations.
         */
        @Override
        @NonNull
        public String getPictureInPictureType() {
            // Always "driver", whatever the base class holds for this setting, whether it came
            // from a builder or from JSON. The returned value is therefore never null.
            return "driver";
        }

        /**
         * A class to construct a {@link DistractedDriving} object with the specified arguments.
         * <p>
         *
         * A distracted driving configuration has a minimum past duration of {@value 5} and a
         * minimum future duration of {@value 2}.
         *
         * @see ViolationConfiguration
         * @see ViolationConfiguration.Builder
         */
        public abstract static class Builder extends ViolationConfiguration.Builder<
                DistractedDriving, Builder> {
            /**
             * Sets the amount of time in seconds before the specified offset to include in the
             * video, value is clamped to {@value 5} at minimum.
             *
             * @param pastDuration the amount of time in seconds before the specified offset to
             *                     include in the video
             * @return a Builder for a {@link DistractedDriving} object
             */
            @Override
            public Builder setPastDuration(float pastDuration) {
                // Only a lower bound of 5 is applied. For example, 2 becomes 5 and 8 stays 8.
                return super.setPastDuration(Math.max(5.0f, pastDuration));
            }

            /**
             * Sets the amount of time to capture after the specified offset. This is useful for
             * shorten or forgoing unimportant details in favor of reducing data. Value is clamped
             * to {@value 2} at minimum.
             *
             * @param futureDuration the amount of time in seconds to record after the event.
             * @return a Builder for a {@link DistractedDriving} object
             */
            @Override
            public Builder setFutureDuration(float futureDuration) {
                // Only a lower bound of 2 is applied. For example, 0.5 becomes 2 and 4 stays 4.
                return super.setFutureDuration(Math.max(2.0f, futureDuration));
            }

            @Override
            public abstract DistractedDriving build();
        }
    }
}
