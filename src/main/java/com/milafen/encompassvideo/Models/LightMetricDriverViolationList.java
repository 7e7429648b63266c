/*
 * A page of violation rows with its limit and skip values.
 */
package com.milafen.encompassvideo.Models;

public class LightMetricDriverViolationList {
    public int limit;
    public int skip;
    public LightMetricDriverViolation[] rows;
}
