/*
 * Single-method callback through which the emitter hands out tile requests, loads and deletions.
 */
package co.dalladex.locee;

public interface Consumer<T> {
    void accept(T t);
}
