/*
 * Callback that takes one possibly null value and returns nothing.
 */
package dalladex.lib;

import androidx.annotation.Nullable;

public interface Consumer<T> {
    void accept(@Nullable T t);
}
