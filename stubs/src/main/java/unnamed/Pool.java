// Stand-in for the constraint-layout solver's Pools.Pool interface.
package unnamed;

public interface Pool<T> {
    T acquire();

    boolean release(T instance);
}
