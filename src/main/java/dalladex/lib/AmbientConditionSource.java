/*
 * Declares one query reporting whether ambient conditions are dark.
 */
package dalladex.lib;

interface AmbientConditionSource {
    boolean isAmbientConditionDark();
}
