/*
 * Fixed-capacity stack of reusable instances. release pushes an instance onto items and acquire
 * pops the one released most recently, clearing its slot.
 */
package unnamed;

public class ObjectPool<T> implements Pool<T> {
    /**
     * Returns false when the pool is full; the caller keeps the instance. Duplicates are not
     * checked.
     */
    public boolean release(T instance) {
        if (this.size < this.items.length) {
            this.items[this.size] = instance;
            ++this.size;
            return true;
        } else {
            return false;
        }
    }

    public T acquire() {
        if (this.size > 0) {
            --this.size;
            T result = (T) this.items[this.size];
            this.items[this.size] = null;
            return result;
        }
        return null;
    }

    /**
     * Copies at most min(count, elements.length) elements and drops any that arrive once the pool
     * is full. Example: with capacity 2, size 1 and three elements, only the first is stored.
     */
    public void releaseAll(T[] elements, int count) {
        if (count > elements.length) {
            count = elements.length;
        }

        for (int i = 0; i < count; ++i) {
            T element = elements[i];
            if (this.size < this.items.length) {
                this.items[this.size] = element;

                ++this.size;
            }
        }
    }

    public final Object[] items;
    public int size;

    public ObjectPool(int maxPoolSize) {
        // A capacity of zero or less is rejected, so items always has at least one slot.
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        } else {
            this.items = new Object[maxPoolSize];
        }
    }
}
