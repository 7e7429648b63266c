/*
 * Enumerates two authentication types, CLIENT and DEVICE, with no extra state or behaviour.
 */
package dalladex.lib;

public enum AuthType {
  CLIENT,
  DEVICE
}
