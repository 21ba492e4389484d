/*
 * Deprecated contract for an object that exposes a size and a settable string value.
 */
package unnamed;

@Deprecated
public interface LegacyValueHolder {

    @Deprecated
    int size();

    @Deprecated
    void setValue(String v);
}
