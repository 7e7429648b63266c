/*
 * Mutable pair of ints whose equality and hash come only from the two values, so equal pairs match
 * as map or set keys.
 */
package dalladex.lib;

import java.util.Objects;

final class IntPair {

  /**
   * Changing a field of a pair already stored in a hash collection leaves it filed under its old
   * hash.
   */
  int first;
  int second;

  IntPair(int first, int second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof IntPair)) return false;

    IntPair intPair = (IntPair) o;
      return first == intPair.first &&
              second == intPair.second;
  }

  @Override
  public final int hashCode() {

    return Objects.hash(first, second);
  }
}
