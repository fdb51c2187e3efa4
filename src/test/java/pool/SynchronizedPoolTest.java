/*
 * Checks a pool of maximum size 1. Acquiring from empty gives null, and release keeps one object
 * while refusing a second once full. acquire returns that same object and then null again.
 */
package pool;

import static org.junit.Assert.*;

import org.junit.Test;

public class SynchronizedPoolTest {
    @Test
    public void acquireGivesBackReleasedInstancesUpToMaxSize() {
        SynchronizedPool pool = new SynchronizedPool(1);
        Object a = new Object();
        assertNull(pool.acquire());
        assertTrue(pool.release(a));
        assertFalse(pool.release(new Object()));
        assertSame(a, pool.acquire());
        assertNull(pool.acquire());
    }
}
