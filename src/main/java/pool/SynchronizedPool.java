/*
 * Object pool that runs acquire and release under one private lock, so threads sharing it never
 * run the underlying pool operations at once. Capacity and return values come from SimplePool.
 */
package pool;

public class SynchronizedPool extends androidx.core.util.Pools.SimplePool {
    private final Object lock = new Object();

    public SynchronizedPool(int maxPoolSize) {
        super(maxPoolSize);
    }

    @Override
    public boolean release(Object instance) {
        boolean releasedSuccessfully;
        synchronized (this.lock) {
            releasedSuccessfully = super.release(instance);
        }
        return releasedSuccessfully;
    }

    @Override
    public Object acquire() {
        Object acquiredInstance;
        synchronized (this.lock) {
            acquiredInstance = super.acquire();
        }
        return acquiredInstance;
    }
}
