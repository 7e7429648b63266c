/*
 * Declares no fields, so binding the featuretoggles resource through Gson yields an instance that
 * carries no values.
 */
package com.milafen.encompassvideo.Configuration;

public class FeatureToggles {

    public FeatureToggles() { }
}
