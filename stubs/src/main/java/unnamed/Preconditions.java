// Stand-in for Play services' Preconditions (com.google.android.gms.common.internal.Preconditions),
// as the Firebase event bus (com.google.firebase.components.EventBus) imports it.
package unnamed;

public final class Preconditions {
    public static <T> T checkNotNull(T reference) {
        if (reference == null) throw new NullPointerException("null reference");
        return reference;
    }
}
