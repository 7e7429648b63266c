/*
 * API reply carrying a message and an array of error strings.
 */
package com.milafen.encompassvideo.Models;

public class LightMetricApiResponse {
    public String message;
    public String[] errors;
}
