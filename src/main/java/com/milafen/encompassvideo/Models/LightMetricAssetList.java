/*
 * Wraps an asset array, keeping the array given to the constructor as it is.
 */
package com.milafen.encompassvideo.Models;

public class LightMetricAssetList {

    public LightMetricAssetList(LightMetricAsset[] assets) {
        this.assets = assets;
    }

    public LightMetricAsset[] assets;
}
