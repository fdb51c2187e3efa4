/*
 * A Closeable that does nothing. of ignores both arguments and always returns the one shared
 * instance, whose close has no effect.
 */
package io;

import java.io.Closeable;

public final class NoopCloseable implements Closeable {
    private static final NoopCloseable EMPTY = new NoopCloseable(false, null);

    private NoopCloseable(boolean enabled, CloseTarget target) {
    }

    public static NoopCloseable of(boolean enabled, CloseRequest request) {
        return EMPTY;
    }

    @Override
    public final void close() {
    }
}
