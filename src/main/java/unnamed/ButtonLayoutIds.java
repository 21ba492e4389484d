/*
 * Two fixed integer constants, named as primary and secondary layout ids.
 */
package unnamed;

public final class ButtonLayoutIds {
    public static final int primaryLayout = 2131558471;
    public static final int secondaryLayout = 2131558472;
}
