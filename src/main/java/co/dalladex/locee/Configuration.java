/*
 * Carries the thresholds that LocationEventEmitter fetches for each location through its
 * ConfigProvider and reads through the getters. Jackson is set to see the private fields and
 * ignore the getters, so the JSON tree from toJsonNode uses the field names as keys. The private
 * no-argument constructor gives Jackson an instance to fill when reading.
 */
package co.dalladex.locee;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Matching and tiling settings of the location event emitter; distances in km.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE)
public final class Configuration {
    /**
     * In the emitter, maxMatchDistanceKm plus accuracyPaddingKm is the match reach, and
     * tileBorderKm shrinks a tile before it may cover the vehicle. tileHalfSideLengthKm plus
     * tilePaddingKm is half the side of a new tile, and minTileWidthKm is the least north-south
     * height of a usable tile. maxOverlapForOldBoxDeletion is a share from 0 to 1, not a distance.
     */
    private double queryCacheHalfTileSizeKm, maxBearingDiffDegrees, maxMatchDistanceKm, tilePaddingKm, tileBorderKm,
            tileHalfSideLengthKm, accuracyPaddingKm, minTileWidthKm, maxOverlapForOldBoxDeletion;

    private Configuration() {}

    public Configuration(double queryCacheHalfTileSizeKm, double maxBearingDiffDegrees, double maxMatchDistanceKm,
                         double tilePaddingKm, double tileBorderKm, double tileHalfSideLengthKm,
                         double accuracyPaddingKm, double minTileWidthKm, double maxOverlapForOldBoxDeletion) {
        this.queryCacheHalfTileSizeKm = queryCacheHalfTileSizeKm;
        this.maxBearingDiffDegrees = maxBearingDiffDegrees;
        this.maxMatchDistanceKm = maxMatchDistanceKm;
        this.tilePaddingKm = tilePaddingKm;
        this.tileBorderKm = tileBorderKm;
        this.tileHalfSideLengthKm = tileHalfSideLengthKm;
        this.accuracyPaddingKm = accuracyPaddingKm;
        this.minTileWidthKm = minTileWidthKm;
        this.maxOverlapForOldBoxDeletion = maxOverlapForOldBoxDeletion;
    }

    public double getQueryCacheHalfTileSizeKm() { return queryCacheHalfTileSizeKm; }
    public double getMaxBearingDiffDegrees() { return maxBearingDiffDegrees; }
    public double getMaxMatchDistanceKm() { return maxMatchDistanceKm; }
    public double getTilePaddingKm() { return tilePaddingKm; }
    public double getTileBorderKm() { return tileBorderKm; }
    public double getTileHalfSideLengthKm() { return tileHalfSideLengthKm; }
    public double getAccuracyPaddingKm() { return accuracyPaddingKm; }
    public double getMinTileWidthKm() { return minTileWidthKm; }
    public double getMaxOverlapForOldBoxDeletion() { return maxOverlapForOldBoxDeletion; }

    /**
     * Builds a fresh ObjectMapper on each call; each of the nine fields becomes a numeric node.
     */
    public JsonNode toJsonNode() {
        return new ObjectMapper().valueToTree(this);
    }
}
