/*
 * NoopCloseable.of gives back one shared instance whatever its arguments, a null request included,
 * and close() on it does not throw.
 */
package io;

import static org.junit.Assert.*;

import org.junit.Test;

public class NoopCloseableTest {
    @Test
    public void sharesOneQuietInstance() {
        NoopCloseable closeable = NoopCloseable.of(true, new CloseRequest() { });
        assertSame(closeable, NoopCloseable.of(false, null));
        closeable.close();
    }
}
